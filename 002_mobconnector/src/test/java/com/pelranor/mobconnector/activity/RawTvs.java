/*
 * Static helpers shared by the connect-screen tests. They wait for the app's start to unpack adb
 * and the downloader apk, and read and write the files under files/adb-tv where each TV's state is
 * kept. They also find a host's row and its button in the TV tab's list, and clear the shared
 * listeners between tests.
 */
package com.pelranor.mobconnector.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.device.AdbHelper;
import com.pelranor.mobconnector.device.AdbInstaller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The connect screen's TVs for the tests: what the adb stand-in keeps of a TV, the TV tab's rows, the dialogs' titles. */
final class RawTvs {

	/** waits until the app's start (StartupTask) has put adb and TvDownLoader.apk into its files */
	static void awaitAdb() throws Exception {
		final File files = RuntimeEnvironment.getApplication().getFilesDir();
		// All three must hold at once: the helper's path is the unpacked adb, that file is
		// executable, and the apk is non-empty.
		Host.waitFor(() -> new File(files, "adb").getAbsolutePath().equals(AdbHelper.getBinaryPath())
				&& new File(files, "adb").canExecute() && new File(files, "TvDownLoader.apk").length() > 0);
	}

	/** a file of what the adb stand-in keeps of the TV on host (its knobs, packages, last started activity, commands) */
	static File tvFile(String host, String name) {
		// One folder per host; the parent folders are created so that write succeeds for a host
		// seen for the first time.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "adb-tv/" + host + "/" + name);
		f.getParentFile().mkdirs();
		return f;
	}

	static String read(File f) throws Exception {
		// A file not yet written reads as empty text, so callers need no existence check.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	static void write(File f, String text) throws Exception {
		// Replaces the whole file, creating it if it is missing.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** the TV tab's row of the host, once the list has it */
	static int awaitRow(final ConnectActivity a, final String host) throws Exception {
		Host.waitFor(() -> row(a, host) >= 0);
		// Scans again after the wait, so the index matches the list as it is at that moment.
		return row(a, host);
	}

	static int row(ConnectActivity a, String host) {
		// Returns -1 while the fragment has no list yet or the host is absent; the first matching
		// row wins.
		if (a.tvFragment.getDevices() == null) {
			return -1;
		}
		for (int i = 0; i < a.tvFragment.getDevices().size(); i++) {
			if (host.equals(((DeviceInfo2) a.tvFragment.getDevices().get(i)).getHost())) {
				return i;
			}
		}
		return -1;
	}

	/** the row's button as the list binds it */
	static Button button(ListView list, int row) {
		// A null convertView makes the adapter bind a new row view, so the button shows the
		// current data, not what is on screen.
		return (Button) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_btn_connect_tv);
	}

	static ListView tvList(ConnectActivity a) {
		return (ListView) a.tvFragment.getView().findViewById(R.id.search_result_list);
	}

	/** after a test: the screens it opened hear no more from the TVs (callbacks would reach them during the next test's start) */
	static void forgetScreens() {
		// Clearing every listener on the shared JNI manager, and the installer's callback, keeps a
		// finished screen from being called back.
		MyJniManager m = MyJniManager.getInstance();
		m.setNewInfoListener(null);
		m.setConnectListener(null);
		m.setGetNewGameListener(null);
		m.setUseStateListener(null);
		AdbInstaller.setCallback(null);
	}

	/** runs what the main looper has due */
	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.title)).getText().toString();
	}
}
