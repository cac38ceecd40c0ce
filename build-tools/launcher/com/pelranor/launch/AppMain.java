package com.pelranor.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

/**
 * "Start the app" from a command line: a plain main() that has JUnitCore run one method under
 * RobolectricTestRunner, the app's host here. Its name matches none of surefire's test patterns.
 * It sets up the host (an SD card; Wi-Fi up with the loopback address 127.0.0.1 unless
 * -Dapp.wifi=false) and the stand-ins (the content and portal server on loopback, -Dserver.port,
 * reached by the hosts fixed in the code through the JVM's proxy setting; with -Dapp.tv=true a TV
 * on -Dtv.host, default 127.0.0.2, with its adb daemon on -Dtv.adb.port, default 5555), starts the
 * manifest's Application and its MAIN/LAUNCHER activity (or -Dapp.activity=FQCN), and runs the main
 * looper, following the screens the app opens. -Dapp.do="click:ID,wait:SECONDS,key:back,..." acts
 * on the screen on top (a view id name; a dialog's views too). After -Dapp.seconds it prints the
 * view tree of the screen on top.
 */
public class AppMain {
    public static void main(String[] args) throws Exception {
        if (!System.getProperty("app.this").equals(System.getProperty("app.module"))) {
            return;     // a module built only because the app chosen with -Dapp.module needs it
        }
        ContentServer server = new ContentServer(ContentServer.defaultDataFile());
        server.start(Integer.getInteger("server.port", 0));
        Host.proxy(server.getPort());
        System.out.println("[app] content and portal stand-in at " + server.baseUrl());
        if (Boolean.getBoolean("app.tv")) {
            TvStandIn tv = new TvStandIn(System.getProperty("tv.host", "127.0.0.2"), Integer.getInteger("tv.port", 0),
                    Integer.getInteger("tv.discovery.port", 9988));
            tv.setAdbPort(Integer.getInteger("tv.adb.port", 5555));
            tv.start();
        }
        Result r = new JUnitCore().run(Request.method(Launch.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Host.wifi(app, Boolean.parseBoolean(System.getProperty("app.wifi", "true")));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // 400 MB free

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String name = System.getProperty("app.activity", "");
            if (name.isEmpty()) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                name = ri.activityInfo.name;
            }
            System.out.println("[app] " + app.getClass().getName() + " started, launching " + name);
            open(Class.forName(name), intent);
            for (String step : System.getProperty("app.do", "").split(",")) {
                run(1);
                if (step.startsWith("click:")) {
                    View v = find(step.substring(6));
                    System.out.println("[app] click " + step.substring(6) + (v == null ? ": not on screen" : ""));
                    if (v != null) {
                        v.performClick();
                    }
                } else if (step.startsWith("wait:")) {
                    run(Integer.parseInt(step.substring(5)));
                } else if (step.equals("key:back")) {   // a press of the Back key, to the window on top
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
                    window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
            run(Integer.getInteger("app.seconds", 3));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[app] dialog on top:");
                dump(dialog.getWindow().getDecorView(), "");
            }
            System.out.println("[app] screen " + top().getClass().getSimpleName() + ":");
            dump(top().getWindow().getDecorView(), "");
        }

        private Activity top() {
            return screens.peek().get();
        }

        private void open(Class<?> cls, Intent intent) {
            if (!screens.isEmpty()) {
                System.out.println("[app] " + top().getClass().getSimpleName() + " opened " + cls.getSimpleName());
                screens.peek().pause().stop();
            }
            screens.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        }

        /** the app's run loop: the main looper, the screens it opens, the screens that finish */
        private void run(int seconds) throws Exception {
            long end = System.currentTimeMillis() + 1000L * seconds;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Activity top = top();
                Intent next = Shadows.shadowOf(top).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(top.getPackageName())) {
                    open(Class.forName(next.getComponent().getClassName()), next);
                } else if (next != null) {
                    System.out.println("[app] " + top.getClass().getSimpleName() + " started " + next);
                }
                while (screens.size() > 1 && top().isFinishing()) {
                    System.out.println("[app] " + top().getClass().getSimpleName() + " finished");
                    screens.pop().pause().stop().destroy();
                    if (!top().isFinishing()) {
                        screens.peek().restart().resume();
                    }
                }
                Thread.sleep(50);
            }
        }

        private View find(String idName) {
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return v != null ? v : top().findViewById(id);
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = v.getId() > 0 ? " id/" + v.getResources().getResourceEntryName(v.getId()) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println("[app] " + indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
