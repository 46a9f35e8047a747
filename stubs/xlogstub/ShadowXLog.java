package xlogstub;

import com.norlelor.video.log.XLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native side of the maker's file log (com.norlelor.video.log.XLog): init opens
 * the log file at the given path for appending, write appends, sync flushes, release closes.
 */
@Implements(XLog.class)
public class ShadowXLog {
    private static String sPath = null;
    private static OutputStream sOut = null;

    @Implementation
    protected static synchronized boolean init(String path, int keepDays, boolean enableLogcat) {
        try {
            release();
            sPath = path;
            sOut = new BufferedOutputStream(new FileOutputStream(path, true));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static synchronized boolean logExists() {
        return sPath != null && new File(sPath).exists();
    }

    @Implementation
    protected static void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        write(bytes, bytes.length);
    }

    @Implementation
    protected static synchronized void write(byte[] bytes, int len) {
        if (sOut == null) {
            return;
        }
        try {
            sOut.write(bytes, 0, len);
        } catch (IOException e) {
            // a failed write is dropped, as a full disk would drop it
        }
    }

    @Implementation
    protected static synchronized void sync() {
        try {
            if (sOut != null) {
                sOut.flush();
            }
        } catch (IOException e) {
            // nothing to flush to
        }
    }

    @Implementation
    protected static synchronized void release() {
        try {
            if (sOut != null) {
                sOut.close();
            }
        } catch (IOException e) {
            // already closed
        }
        sOut = null;
    }

    @Implementation
    protected static int getpid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        return Integer.parseInt(name.substring(0, name.indexOf('@')));
    }
}
