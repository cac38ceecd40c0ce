package com.pelranor.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowEnvironment;

import com.pelranor.stubs.server.ContentServer;

/**
 * "Start the app" from a command line: a plain main() that has JUnitCore run one method under
 * RobolectricTestRunner, the app's host here. It starts the manifest's Application and its
 * MAIN/LAUNCHER activity (or -Dapp.activity=FQCN), runs the main looper for -Dapp.seconds, and
 * prints the view tree of the activity on top. Its name matches none of surefire's test patterns.
 * Before the app starts it sets up its host and the stand-ins: an SD card, and the content and
 * portal server stand-in on loopback (-Dserver.port, default any free port), which the hosts fixed
 * in the code reach through the JVM's proxy setting.
 */
public class AppMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(Launch.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ContentServer server = new ContentServer(ContentServer.defaultDataFile());
            server.start(Integer.getInteger("server.port", 0));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.out.println("[app] content and portal stand-in at " + server.baseUrl());
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            String name = System.getProperty("app.activity", "");
            if (name.isEmpty()) {
                ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                name = ri.activityInfo.name;
            }
            System.out.println("[app] " + RuntimeEnvironment.getApplication().getClass().getName() + " started, launching " + name);
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 3);
            while (System.currentTimeMillis() < end) {      // the app's run loop
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            Intent next;
            while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("[app] " + activity.getClass().getSimpleName() + " started " + next);
            }
            dump(activity.getWindow().getDecorView(), "");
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
