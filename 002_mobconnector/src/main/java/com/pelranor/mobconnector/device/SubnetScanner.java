/*
 * Finds hosts on the phone's Wi-Fi /24 that accept a TCP connection on the adb port, and reports
 * each one to the listener as a DeviceInfo2. init must come before getLocalAddress or scanSubnet,
 * since both read the stored Context. scanSubnet probes all 254 addresses on 32 pool threads, so
 * onHostFound runs on pool threads, possibly at the same time. onScanFinished runs on the calling
 * thread once the pool ends or its one-minute wait runs out. Each found host gets a second probe
 * on the Xiaomi port before it is reported.
 */
package com.pelranor.mobconnector.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for TVs that accept adb over the network (port 5555) on the phone's own /24.
 */
public final class SubnetScanner {
	private static final int ADB_PORT = 5555;
	// the Xiaomi TV's install port
	private static final int XIAOMI_PORT = 6095;
	/**
	 * Connect timeout in milliseconds. With 32 threads, 254 silent hosts take about 8 rounds of
	 * 300 ms, near 2.4 s, plus up to 300 ms more per found host for the second probe.
	 */
	private static final int TIMEOUT = 300;
	private static SubnetScanner instance;
	private Context context;
	/**
	 * Each use copies it into a local first, so the null check and the call see the same listener
	 * even if init runs meanwhile.
	 */
	private volatile ScanListener listener;

	private SubnetScanner() {
	}

	public static SubnetScanner getInstance() {
		if (instance == null) {
			instance = new SubnetScanner();
		}
		return instance;
	}

	public void init(Context context, ScanListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The phone's Wi-Fi IPv4 address, dotted.
	 */
	public String getLocalAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		// The low byte is the first octet, so 0x0A01A8C0 gives 192.168.1.10. An address of 0 gives
		// 0.0.0.0.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * Blocks until every address x.y.z.1 to x.y.z.254 has been tried. Each host that accepts a
	 * connection on 5555 goes to onHostFound, then onScanFinished is called once.
	 */
	public void scanSubnet() {
		String local = getLocalAddress();
		// Keeps everything up to and including the last dot, for example "192.168.1.", so the loop
		// only appends the host number.
		String prefix = local.substring(0, local.lastIndexOf('.') + 1);
		ExecutorService pool = Executors.newFixedThreadPool(32);
		for (int i = 1; i < 255; i++) {
			final String host = prefix + i;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					if (isOpen(host, ADB_PORT)) {
						ScanListener l = listener;
						if (l != null) {
							l.onHostFound(newDevice(host));
						}
					}
				}
			});
		}
		pool.shutdown();
		try {
			pool.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ScanListener l = listener;
		if (l != null) {
			l.onScanFinished();
		}
	}

	private static DeviceInfo2 newDevice(String host) {
		DeviceInfo2 info = new DeviceInfo2();
		String[] parts = host.split("\\.");
		info.setIpValue(Integer.parseInt(parts[0]) | Integer.parseInt(parts[1]) << 8
				| Integer.parseInt(parts[2]) << 16 | Integer.parseInt(parts[3]) << 24);
		info.setIp(host);
		info.setName(host);
		info.setPort(ADB_PORT);
		info.setTv(true);
		info.setOnline(true);
		// replaced by the TV's own report once its connector runs
		info.setStale(true);
		info.setXiaomi(isOpen(host, XIAOMI_PORT));
		return info;
	}

	/**
	 * Any failure to connect, whether refused, unreachable or timed out, counts as closed, and the
	 * socket is closed either way.
	 */
	private static boolean isOpen(String host, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
