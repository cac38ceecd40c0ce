/*
 * Runs one app inside Robolectric from a command line and prints what it shows. main starts the
 * content server and points the JVM's HTTP proxy at it, optionally starts the TV, then has
 * JUnitCore run Launch.launch, whose runner builds the Android environment that exists only during
 * that call. Launch keeps the opened screens as a stack of ActivityControllers: open pauses the
 * current screen and pushes the next, run drives the main looper, turns started intents into new
 * screens and pops finished ones, and felt turns sound and vibration starts into log lines.
 * HostCamera hands Launch the camera the app opened. The exit status is the test's outcome.
 */
package com.pelranor.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

/**
 * "Start the app" from a command line: a plain main() that has JUnitCore run one method under
 * RobolectricTestRunner, the app's host here. Its name matches none of surefire's test patterns.
 * It sets up the host (an SD card; Wi-Fi up with the loopback address 127.0.0.1 unless
 * -Dapp.wifi=false; a 16:9 phone display, turned for the screens the manifest declares landscape;
 * a surface for each SurfaceView; media that plays; a camera that sees the QR code -Dapp.qr=TEXT)
 * and the stand-ins (the content and portal server on loopback, -Dserver.port,
 * reached by the hosts fixed in the code through the JVM's proxy setting; with -Dapp.tv=true a TV
 * on -Dtv.host, default 127.0.0.2, with its adb daemon on -Dtv.adb.port, default 5555), starts the
 * manifest's Application and its MAIN/LAUNCHER activity (or -Dapp.activity=FQCN), and runs the main
 * looper, following the screens the app opens. -Dapp.do="click:ID,touch:ID[:DX:DY],wait:SECONDS,key:back,wifi:off,..."
 * acts on the screen on top (a view id name; a dialog's views too; touch: a finger down and up on the
 * view's centre, or DX,DY pixels from it). After -Dapp.seconds it prints the
 * view tree of the screen on top.
 */
public class AppMain {
    public static void main(String[] args) throws Exception {
        // Both app.this and app.module must be set, because equals is called on the first one's
        // value.
        if (!System.getProperty("app.this").equals(System.getProperty("app.module"))) {
            return;     // a module built only because the app chosen with -Dapp.module needs it
        }
        ContentServer server = new ContentServer(ContentServer.defaultDataFile());
        // With the default port 0 the system picks a free port. The proxy is set afterwards from
        // getPort, so it always names the port actually bound.
        server.start(Integer.getInteger("server.port", 0));
        Host.proxy(server.getPort());
        System.out.println("[app] content and portal stand-in at " + server.baseUrl());
        if (Boolean.getBoolean("app.tv")) {
            TvStandIn tv = new TvStandIn(System.getProperty("tv.host", "127.0.0.2"), Integer.getInteger("tv.port", 0),
                    Integer.getInteger("tv.discovery.port", 9988));
            tv.setAdbPort(Integer.getInteger("tv.adb.port", 5555));
            TvStandIn.startWithOptions(tv);
        }
        // Request.method selects only Launch.launch, and JUnitCore runs it under Launch's @RunWith
        // runner. Any exception in launch becomes a failure here rather than escaping main.
        Result r = new JUnitCore().run(Request.method(Launch.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Each failure's trace has already been printed. The status is 0 only when launch ran
        // without failures.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** the host's camera (Robolectric's), remembered when the app opens it */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * Static, so the camera the app opened is visible to Launch. It is never cleared, so once
         * a camera has been opened every later screen sees it.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to ShadowCamera.open so Robolectric still creates the camera, then stores
            // the result before returning it.
            return opened = ShadowCamera.open();
        }
    }

    /**
     * The shadows entry makes Robolectric route Camera's static open through HostCamera.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = HostCamera.class)
    public static class Launch {
        /**
         * The head of the deque, where push, peek and pop act, is the screen on top. The last
         * element is the first activity launched.
         */
        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
        /**
         * Not final: open empties it after delivering one frame, so the QR code is seen only once.
         */
        private String qr = System.getProperty("app.qr", "");
        /**
         * Filled by the create listener with every MediaPlayer the app makes. felt scans it.
         */
        private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
        /**
         * States seen at the previous felt call, so each sound or vibration is reported only when
         * it starts.
         */
        private boolean playing, vibrating;

        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // Set before any activity is built, so the first screen already sees the chosen Wi-Fi
            // state.
            Host.wifi(app, Boolean.parseBoolean(System.getProperty("app.wifi", "true")));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Total, free and available counts are equal, so the whole card reads as free.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // 400 MB free
            // The second argument is the preparation delay. Zero lets prepare complete at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // every sound: 200 ms
            // Registered before the app runs, so no player it creates is missed.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

            // The package limits resolution to the app's own activities. The same intent is then
            // handed to the activity as its launch intent.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String name = System.getProperty("app.activity", "");
            if (name.isEmpty()) {
                // Without -Dapp.activity the manifest must declare a MAIN/LAUNCHER activity,
                // because ri is dereferenced directly.
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                name = ri.activityInfo.name;
            }
            System.out.println("[app] " + app.getClass().getName() + " started, launching " + name);
            open(Class.forName(name), intent);
            // Steps are separated by commas. An empty app.do splits into one empty step that
            // matches no branch, so run(1) still runs once. Example: "click:ok,wait:2" runs the
            // loop 1 s, clicks, runs 1 s, then 2 s.
            for (String step : System.getProperty("app.do", "").split(",")) {
                // One second of the run loop before each step lets the screen opened by the
                // previous step come to the top first.
                run(1);
                if (step.startsWith("click:")) {
                    View v = find(step.substring(6));
                    System.out.println("[app] click " + step.substring(6) + (v == null ? ": not on screen" : ""));
                    if (v != null) {
                        v.performClick();
                    }
                } else if (step.startsWith("touch:")) {
                    // "touch:btn:10:-5" splits into four parts. An offset is applied only when
                    // both DX and DY are given, so "touch:btn:10" touches the centre. Example: a
                    // view at (100,200) in its window, sized 80x40, has its centre at (140,220);
                    // with 10:-5 the touch lands at (150,215).
                    String[] t = step.split(":");
                    View v = find(t[1]);
                    System.out.println("[app] touch " + step.substring(6) + (v == null ? ": not on screen" : ""));
                    if (v != null) {
                        int[] at = new int[2];
                        v.getLocationInWindow(at);
                        float x = at[0] + v.getWidth() / 2f + (t.length > 3 ? Float.parseFloat(t[2]) : 0);
                        float y = at[1] + v.getHeight() / 2f + (t.length > 3 ? Float.parseFloat(t[3]) : 0);
                        long down = SystemClock.uptimeMillis();
                        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                        // 100 ms of main-looper time passes between down and up, so the app sees a
                        // press that lasts rather than an instant one.
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                    }
                } else if (step.startsWith("wifi:")) {   // the Wi-Fi goes down or comes back, and the phone says so
                    System.out.println("[app] Wi-Fi " + step.substring(5));
                    // Any value other than "on" turns Wi-Fi off.
                    Host.wifi(app, step.equals("wifi:on"));
                    // Host.wifi only changes what the managers report. The broadcast tells the
                    // app's receivers that the state changed.
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                } else if (step.startsWith("wait:")) {
                    // The wait comes on top of the one second that precedes every step.
                    run(Integer.parseInt(step.substring(5)));
                } else if (step.equals("key:back")) {   // a press of the Back key, to the window on top
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // A showing dialog takes the key instead of the screen beneath it.
                    Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
                    // The window's callback is its Activity or Dialog, so the key goes through
                    // their own key handling, down then up, as a real press would.
                    window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
            // Three seconds unless -Dapp.seconds is given. The tree is printed after that.
            run(Integer.getInteger("app.seconds", 3));
            // A dialog that is still showing is printed before the screen behind it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[app] dialog on top:");
                dump(dialog.getWindow().getDecorView(), "");
            }
            System.out.println("[app] screen " + top().getClass().getSimpleName() + ":");
            dump(top().getWindow().getDecorView(), "");
        }

        private Activity top() {
            // Valid only after open has pushed the first screen, since peek on an empty deque
            // gives null.
            return screens.peek().get();
        }

        private void open(Class<?> cls, Intent intent) throws Exception {
            // The previous screen is paused and stopped but kept in the deque, so run can restart
            // it when the new one finishes.
            if (!screens.isEmpty()) {
                System.out.println("[app] " + top().getClass().getSimpleName() + " opened " + cls.getSimpleName());
                screens.peek().pause().stop();
            }
            // Turned before building, so the new activity is created with the display its manifest
            // entry asks for.
            turn(cls);
            // setup runs create, start, postCreate, resume and visible, so the view tree exists
            // for surfaces right after.
            screens.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
            surfaces(top().getWindow().getDecorView());
            // A frame is sent only here, when a screen opens, and only if a camera is open by
            // then. So the screen must open the camera during its own setup or after an earlier
            // screen has.
            if (HostCamera.opened != null && !qr.isEmpty()) {   // one preview frame
                Camera.Size size = HostCamera.opened.getParameters().getPreviewSize();
                System.out.println("[app] the camera sees the QR code \"" + qr + "\"");
                // The NV21 bytes are sized to the preview size the app set, and are passed to the
                // preview callback the app registered.
                Shadows.shadowOf(HostCamera.opened).invokePreviewCallback(Host.qrFrame(qr, size.width, size.height));
                qr = "";
            }
        }

        /** the phone held as the manifest declares the screen: a 16:9 display, landscape turned */
        private static void turn(Class<?> cls) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // Only SCREEN_ORIENTATION_LANDSCAPE itself counts. Any other value, sensorLandscape
            // for one, gets the portrait display.
            int orientation = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).screenOrientation;
            RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
        }

        /** the display gives each SurfaceView its surface */
        private static void surfaces(View v) {
            if (v instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) v).getHolder();
                // Only the callbacks registered on Robolectric's fake holder by this time are
                // called, and only surfaceCreated, with the view's own holder.
                for (SurfaceHolder.Callback callback : Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            } else if (v instanceof ViewGroup) {
                // Recurses through the tree as it stands when the screen opens. SurfaceViews added
                // later get no surface.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    surfaces(((ViewGroup) v).getChildAt(i));
                }
            }
        }

        /** the app's run loop: the main looper, the screens it opens, the screens that finish */
        private void run(int seconds) throws Exception {
            // Bounded by wall-clock time. Each pass advances the looper 50 ms and sleeps at least
            // 50 ms, so run(3) makes at most 60 passes and at most about 3 s of looper time.
            long end = System.currentTimeMillis() + 1000L * seconds;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                felt();
                Activity top = top();
                // getNextStartedActivity takes the intent off Robolectric's list, so each start is
                // handled once. Starts made through the application context are checked when the
                // screen itself started nothing.
                Intent next = Shadows.shadowOf(top).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                // Only intents with an explicit component in the app's own package become screens.
                // Implicit intents and other packages' activities are just printed.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(top.getPackageName())) {
                    // The started intent itself is passed, so the new screen sees its extras.
                    open(Class.forName(next.getComponent().getClassName()), next);
                } else if (next != null) {
                    System.out.println("[app] " + top.getClass().getSimpleName() + " started " + next);
                }
                // Pops every finishing screen but never the last one. When the screen beneath is
                // not finishing, its orientation is restored and it is restarted and resumed. When
                // it is finishing too, the next pass of this loop pops it.
                while (screens.size() > 1 && top().isFinishing()) {
                    System.out.println("[app] " + top().getClass().getSimpleName() + " finished");
                    screens.pop().pause().stop().destroy();
                    if (!top().isFinishing()) {
                        turn(top().getClass());
                        screens.peek().restart().resume();
                    }
                }
                // Real time also passes, so threads outside the main looper, such as the content
                // server's, can make progress.
                Thread.sleep(50);
            }
        }

        /** what the phone's speaker and vibrator do, as they start */
        private void felt() {
            boolean p = false;
            for (ShadowMediaPlayer sound : sounds) {
                // True if any player the app created is in STARTED at this moment.
                p |= sound.getState() == ShadowMediaPlayer.State.STARTED;
            }
            if (p && !playing) {
                System.out.println("[app] the phone plays a sound");
            }
            ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
            // Reported once per start: vibrating carries over the state from the last call.
            if (vibrator.isVibrating() && !vibrating) {
                System.out.println("[app] the phone vibrates for " + vibrator.getMilliseconds() + " ms");
            }
            playing = p;
            vibrating = vibrator.isVibrating();
        }

        private View find(String idName) {
            // The name is looked up among the app's own ids. The showing dialog is searched first,
            // so an id present in both resolves to the dialog's view.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return v != null ? v : top().findViewById(id);
        }

        private static void dump(View v, String indent) {
            // Views that are invisible or gone are left out along with everything inside them.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // Views without a positive id print no id. The entry name is the id's name without its
            // package or type.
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
