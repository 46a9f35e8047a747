/*
 * Plays the host side of the plug-in in Robolectric. It builds a resumed host Activity with a
 * FrameLayout content view and creates Cocos2dxActivity by class name. It drives attach, onCreate,
 * onStart and onResume in that order, then gives the video SurfaceViews their surfaces.
 * ChildInterface is the object passed to attach, and it counts the calls the plug-in makes back
 * into it. Each reflective call is followed by draining the main looper, so posted work has run
 * before the next step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import crashreceiver.CrashReceiver;
import engine.Engine;
import fileserver.FileServer;

import java.io.File;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the host launcher (not in this project): a host Activity whose content is a
 * FrameLayout, a childInterface, attach and the lifecycle calls by reflection, the SurfaceViews'
 * surfaces (the compositor's part) and the device's storage figures. Run as the README's start:
 *   mvn -q test -Dtest=HostLauncher -Dengine.calls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class HostLauncher {
    /** The host's object that the plug-in calls by reflection. */
    public static class ChildInterface {
        /**
         * The counters let tests assert how often the plug-in called back into the host.
         */
        public int closeLoadingCalls;
        public int exitAppCalls;
        public int restartHomeCalls;
        /**
         * Returned by upgradeInformation; run sets a JSON value before replaying the engine calls.
         */
        public String upgrade = "";

        public void closeLoading() {
            closeLoadingCalls++;
            System.out.println("[host] closeLoading: the host closes its loading screen");
        }

        public void exitApp() {
            exitAppCalls++;
            System.out.println("[host] exitApp");
        }

        public String upgradeInformation() {
            System.out.println("[host] upgradeInformation -> " + upgrade);
            return upgrade;
        }

        public void restartHome() {
            restartHomeCalls++;
            System.out.println("[host] restartHome");
        }
    }

    public Activity host;
    public FrameLayout container;
    public Object plugin;
    public final ChildInterface child = new ChildInterface();

    /** Starts the host Activity with these extras and attaches the plug-in through onResume. */
    public static HostLauncher start(Intent intent) throws Exception {
        HostLauncher h = new HostLauncher();
        // Registers fixed block counts for the data and external storage directories, so code that
        // reads their sizes gets the same figures on every run.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * 1024, 4 * 1024, 4 * 1024);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, intent);
        // The host is fully resumed before the plug-in is attached.
        h.host = controller.create().start().resume().get();
        h.container = new FrameLayout(h.host);
        h.host.setContentView(h.container);

        h.plugin = Class.forName("org.cocos2dx.lib.Cocos2dxActivity").newInstance();
        // The types must match attach's declared signature exactly, because call looks methods up
        // with getDeclaredMethod.
        h.call("attach", new Class<?>[] {Activity.class, FrameLayout.class, Object.class}, h.host, h.container, h.child);
        // The cast makes null a single argument rather than a null varargs array.
        h.call("onCreate", new Class<?>[] {android.os.Bundle.class}, (Object) null);
        h.call("onStart", new Class<?>[0]);
        h.call("onResume", new Class<?>[0]);
        // Surfaces come after onResume, because the views exist only once onCreate has added them
        // to the container.
        h.createSurfaces();
        for (int i = 0; i < h.container.getChildCount(); i++) {
            View v = h.container.getChildAt(i);
            System.out.println("[host] container view " + i + ": " + v.getClass().getName());
        }
        return h;
    }

    /**
     * The compositor's part: creates each video SurfaceView's surface and gives it a size. The GL
     * view gets none, since no EGL runs here.
     */
    public void createSurfaces() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            // GLSurfaceView is also a SurfaceView, so it is excluded explicitly.
            if (v instanceof SurfaceView && !(v instanceof GLSurfaceView)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                // Copying the callbacks to an array keeps the loop independent of callbacks added
                // or removed while it runs.
                for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    cb.surfaceCreated(holder);
                    // Every video surface gets format 0 and a size of 1920x1080.
                    cb.surfaceChanged(holder, 0, 1920, 1080);
                }
            }
        }
        // Drains the main looper so work posted from the surface callbacks runs before start
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Calls a lifecycle or attach method of the plug-in by reflection, as a host does. */
    public void call(String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> c = plugin.getClass();
        Method m = null;
        // Walks up from the concrete class, because the methods may be declared only on a
        // superclass. If no class declares the name, getSuperclass reaches null and the next
        // lookup throws a NullPointerException.
        while (m == null) {
            try {
                m = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
        // Required because attach and the lifecycle methods are protected.
        m.setAccessible(true);
        System.out.println("[host] " + name);
        m.invoke(plugin, args);
        // Drains the main looper so anything the call posted has run before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the lifecycle in reverse: pause, then stop, then destroy.
     */
    public void stop() throws Exception {
        call("onPause", new Class<?>[0]);
        call("onStop", new Class<?>[0]);
        call("onDestroy", new Class<?>[0]);
    }

    /** The README's start: the host's extras, then the engine calls from -Dengine.calls. */
    @Test
    public void run() throws Exception {
        CrashReceiver receiver = new CrashReceiver();
        System.setProperty("crashreporter.url", receiver.url());
        FileServer files = new FileServer(new File("src/test/resources/www"));
        System.setProperty("engine.server", files.url());
        HostLauncher h = start(exampleIntent());
        // The upgrade value holds an ampersand and escaped double quotes inside a JSON string
        // value.
        h.child.upgrade = "{\"version\":\"2.0\",\"note\":\"new games & \\\"fixes\\\"\"}";
        String calls = System.getProperty("engine.calls");
        // With no property or an empty one, no engine calls run, but the plug-in is still started
        // and stopped.
        if (calls != null && calls.length() > 0) {
            Engine.runFile(calls);
        }
        for (Intent sent : shadowOf(h.host.getApplication()).getBroadcastIntents()) {
            System.out.println("[host] broadcast sent: " + sent.getAction() + " " + sent.getExtras());
        }
        Intent started;
        // Takes the recorded started activities one at a time until the queue is empty.
        while ((started = shadowOf(h.host).getNextStartedActivity()) != null) {
            System.out.println("[host] activity started: " + started + " " + started.getData());
        }
        // The plug-in is stopped before the receiver and the file server are shut down.
        h.stop();
        receiver.stop();
        files.stop();
    }

    /** The extras a host hands the plug-in (README, Start). */
    public static Intent exampleIntent() {
        // Supplies openid open-1 and accesstoken token-1, which AccountSdkWapperTest expects back
        // from the account getters, and the billing package name that its answers carry.
        return new Intent()
                .putExtra("openid", "open-1")
                .putExtra("accesstoken", "token-1")
                .putExtra("packagename", "com.partner.billing")
                .putExtra("fingerprint", "fp-1")
                .putExtra("uuid", "uuid-1")
                .putExtra("envinfo", "{\"env\":\"tv\"}")
                .putExtra("pingbackdata", "{\"p1\":\"3_31_312\"}")
                .putExtra("isalone", true)
                .putExtra("openapkjson", "{\"page\":\"home\"}")
                .putExtra("pingbackextend", "{\"ext\":\"1\"}")
                .putExtra("smstype", 2)
                .putExtra("smsday", 7);
    }
}
