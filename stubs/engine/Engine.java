package engine;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHttpDownloader;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Cocos2d-x game engine (native code, not in this project). It runs engine
 * calls read from a file, one a line, on the GL thread as the engine does, and prints what each
 * returns; its shadows print what Java hands to the engine's natives.
 *
 * A line is a public static method by class and method name, then optionally its arguments as
 * a JSON array (strings, numbers, booleans):
 *   org.cocos2dx.javascript.JavascriptsUtils.getDirFolderPath ["tok"]
 * "wait MS" lets the engine and the main thread run for MS milliseconds; "#" starts a comment;
 * "${server}" stands for the system property engine.server (the local file server's address).
 */
public class Engine {
    private static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    public static void print(String line) {
        printed.add(line);
        System.out.println("[engine] " + line);
    }

    /** Everything printed so far. */
    public static List<String> printed() {
        return new ArrayList<String>(printed);
    }

    public static void runFile(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                line = line.replace("${server}", System.getProperty("engine.server", ""));
                if (line.startsWith("wait ")) {
                    idle(Long.parseLong(line.substring(5).trim()));
                } else {
                    call(line);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Runs one engine call on the GL thread, keeping the main looper running while it waits,
     * prints "call -> result" and returns the result.
     */
    public static Object call(String line) {
        int space = line.indexOf(' ');
        final String name = space < 0 ? line : line.substring(0, space);
        final Object[] result = new Object[1];
        try {
            final JSONArray args = space < 0 ? new JSONArray() : new JSONArray(line.substring(space + 1));
            int dot = name.lastIndexOf('.');
            final Method method = find(Class.forName(name.substring(0, dot)), name.substring(dot + 1), args.length());
            final CountDownLatch done = new CountDownLatch(1);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = method.invoke(null, convert(method.getParameterTypes(), args));
                    } catch (Throwable e) {
                        result[0] = e.getCause() != null ? e.getCause() : e;
                    } finally {
                        done.countDown();
                    }
                }
            });
            while (!done.await(5, TimeUnit.MILLISECONDS)) {
                runMainLooper();
            }
        } catch (Exception e) {
            result[0] = e;
        }
        String shown = String.valueOf(result[0]);
        if (shown.length() > 600) {
            shown = shown.substring(0, 600) + "... (" + shown.length() + " chars)";
        }
        print(line + " -> " + shown);
        idle(50);
        return result[0];
    }

    /** Lets posted work on the main looper and the GL thread run for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            runMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        runMainLooper();
    }

    private static void runMainLooper() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowLooper.idleMainLooper();
        }
    }

    private static Method find(Class<?> cls, String name, int count) throws NoSuchMethodException {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == count) {
                return m;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + count + " arguments");
    }

    private static Object[] convert(Class<?>[] types, JSONArray args) throws Exception {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                out[i] = args.getInt(i);
            } else if (types[i] == long.class) {
                out[i] = args.getLong(i);
            } else if (types[i] == float.class) {
                out[i] = (float) args.getDouble(i);
            } else if (types[i] == double.class) {
                out[i] = args.getDouble(i);
            } else if (types[i] == boolean.class) {
                out[i] = args.getBoolean(i);
            } else {
                out[i] = args.isNull(i) ? null : args.getString(i);
            }
        }
        return out;
    }

    /** The engine's side of Cocos2dxHttpDownloader: prints each download result. */
    @Implements(Cocos2dxHttpDownloader.class)
    public static class ShadowHttpDownloader {
        @Implementation
        protected static void nativeOnFinishWithSize(int taskId, int callbackId, int errorCode, String errorMessage, int size, byte[] data) {
            print("download result: task " + taskId + " callback " + callbackId + " error " + errorCode + " size " + size
                    + " bytes " + (data == null ? 0 : data.length));
        }

        @Implementation
        protected static void nativeOnFinish(int taskId, int callbackId, int errorCode, String errorMessage, byte[] data) {
            print("download result: task " + taskId + " callback " + callbackId + " error " + errorCode + " message "
                    + errorMessage + " data " + (data == null ? null : new String(data, Charset.forName("UTF-8"))));
        }
    }

    /** The engine's side of Cocos2dxJavascriptJavaBridge: prints each script it is given. */
    @Implements(Cocos2dxJavascriptJavaBridge.class)
    public static class ShadowJavascriptJavaBridge {
        @Implementation
        protected static int evalString(String value) {
            // The script is only printed here and 0 is returned every time; in Cocos2d-x,
            // evalString hands the string to the engine's JavaScript engine to run, so no script
            // given here takes effect.
            print("evalString: " + value);
            return 0;
        }
    }
}
