package com.pelranor.mobconnector;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The phone the tests run the app on: its Wi-Fi, the content stand-in, and TVs on the loopback network. */
public final class Phone {

	/** Wi-Fi up, no TV or game known or current, the content stand-in answering every host */
	public static ContentServer start() throws Exception {
		Host.wifi(RuntimeEnvironment.getApplication(), true);
		MyJniManager m = MyJniManager.getInstance();
		m.setCurTvInfo(null);
		m.setCurGameInfo(null);
		m.clearList();
		return Host.start(0);
	}

	/** a TV stand-in on 127.0.0.2, announcing itself often and games started at once; the phone has listed it on return */
	public static TvStandIn tv() throws Exception {
		System.setProperty("tv.announce.ms", "200");
		System.setProperty("tv.start.ms", "0");
		final TvStandIn tv = new TvStandIn("127.0.0.2", 0, Integer.getInteger("tv.discovery.port", 9988));
		tv.start();
		Host.waitFor(() -> find(tv.port()) != null);
		return tv;
	}

	/** the phone's list entry of the device on that port */
	public static DeviceInfo2 find(int port) {
		// a copy: the native side adds to the list on its own thread
		for (DeviceInfo2 d : MyJniManager.getInstance().getTvInfos().toArray(new DeviceInfo2[0])) {
			if (d.getPort() == port) {
				return d;
			}
		}
		return null;
	}

	/** the TV connected and current, as after the connect screen */
	public static DeviceInfo2 connect(TvStandIn tv) throws Exception {
		final DeviceInfo2 d = find(tv.port());
		MyJniManager.getInstance().connectServer(d.getIp(), d.getPort(), d.getType());
		// The wait needs both conditions: the current device must be this very entry, and its
		// connected flag must be set.
		Host.waitFor(() -> MyJniManager.getInstance().getCurInfo() == d && d.isConnected());
		return d;
	}

	/** start() before each test, its ContentServer in server; after it, the TVs tv() started and the server are stopped */
	public static final class Rule extends ExternalResource {
		public ContentServer server;
		private final List<TvStandIn> tvs = new ArrayList<TvStandIn>();

		@Override
		protected void before() throws Exception {
			server = start();
		}

		/** Phone.tv(), stopped after the test */
		public TvStandIn tv() throws Exception {
			TvStandIn tv = Phone.tv();
			tvs.add(tv);
			return tv;
		}

		@Override
		protected void after() {
			// TVs started by calling Phone.tv directly, not through this rule, are not tracked
			// here and must be stopped by the caller.
			for (TvStandIn tv : tvs) {
				tv.stop();
			}
			server.stop();
		}
	}
}
