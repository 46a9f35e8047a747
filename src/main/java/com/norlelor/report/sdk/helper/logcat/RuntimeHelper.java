/*
 * Runs external commands such as logcat through Runtime.exec. It either copies their output into a
 * caller's stream or collects it, up to a size cap, as one string. Every run goes through
 * getProcess, which logs the arguments and turns the list into the String[] that exec needs.
 * Processes are ended with destroy, which kills by a pid parsed from the Process's toString text
 * and falls back to Process.destroy() when no pid is found.
 */
package com.norlelor.report.sdk.helper.logcat;

import android.util.Log;

import com.norlelor.report.sdk.helper.FileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimeHelper {
    /**
     * Creates a real T[] through reflection because a generic array can't be built with new, and
     * exec needs a String[].
     */
    private static <T> T[] toTypedArray(List<T> data, Class<T> type) {
        T[] array = (T[]) Array.newInstance(type, data.size());
        for (int i = 0; i < data.size(); i++) {
            array[i] = data.get(i);
        }
        return array;
    }

    /**
     * Kills by the pid parsed from the Process string. It falls back to destroy() if killProcess
     * throws or no pid can be parsed.
     */
    public static void destroy(Process process) {
        if (process != null) {
            int pid = getProcessId(process);
            if (pid != 0) {
                try {
                    android.os.Process.killProcess(pid);
                } catch (Exception e) {
                    try {
                        process.destroy();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                process.destroy();
            }
        }
    }

    /**
     * Blocks until the command's output is fully copied, then ends the process in the finally
     * block even if the copy throws. cacheOutputStream is left open for the caller. If exec fails,
     * its IOException propagates before any copying starts.
     */
    public static void execNormaInputStream(List<String> args, OutputStream cacheOutputStream) throws IOException {
        Log.i("LogRecord/RuntimeHelper", "args = " + args);
        Process process = getProcess(args);
        InputStream inputStream = process.getInputStream();
        try {
            FileHelper.writeInputStreamToOutputStream(inputStream, cacheOutputStream);
        } finally {
            if (process != null) {
                destroy(process);
            }
        }
    }

    public static BufferedReader getBufferReader(Process process) {
        return new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
    }

    public static InputStream getInputStream(Process process) {
        Log.v("LogRecord/RuntimeHelper", "getInputStream");
        return process.getInputStream();
    }

    public static List<String> getLogcatArgs() {
        // Returns a fresh, growable list on each call. Arrays.asList alone is fixed-size, and
        // callers append flags such as "-d".
        return new ArrayList<String>(Arrays.asList("logcat", "-v", "threadtime"));
    }

    public static String getLogcatBuffer() {
        Log.i("LogRecord/RuntimeHelper", "getLogcatBufferStr");
        StringBuilder sb = new StringBuilder();
        Process logcatProcess = null;
        BufferedReader reader = null;
        try {
            try {
                List<String> args = getLogcatArgs();
                // "-d" makes logcat dump the current buffer and exit, so readLine eventually
                // returns null and the loop ends.
                args.add("-d");
                logcatProcess = getProcess(args);
                reader = getBufferReader(logcatProcess);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else if (sb.length() >= 1048576) {
                        Log.v("LogRecord/RuntimeHelper", "sb.length() more than 1M");
                        break;
                    } else {
                        sb.append(line).append("\n");
                    }
                }
                destroy(logcatProcess);
                Log.v("LogRecord/RuntimeHelper", "destroyed dump logcat process");
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.v("LogRecord/RuntimeHelper", "unexpected exception", e);
                    }
                }
            } catch (IOException ioException) {
                Log.v("LogRecord/RuntimeHelper", "unexpected exception", ioException);
                destroy(logcatProcess);
                Log.v("LogRecord/RuntimeHelper", "destroyed dump logcat process");
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        Log.v("LogRecord/RuntimeHelper", "unexpected exception", e2);
                    }
                }
            }
            return sb.toString();
        } catch (Throwable th) {
            destroy(logcatProcess);
            Log.v("LogRecord/RuntimeHelper", "destroyed dump logcat process");
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    Log.v("LogRecord/RuntimeHelper", "unexpected exception", e3);
                }
            }
            throw th;
        }
    }

    public static Process getProcess(List<String> args) throws IOException {
        Log.i("LogRecord/RuntimeHelper", "args = " + args);
        return Runtime.getRuntime().exec(toTypedArray(args, String.class));
    }

    public static int getProcessId(Process process) {
        // Takes the text between the first "=" and the first "]"; for example, "Process[pid=1234]"
        // gives 1234. Any index or parse failure returns 0, which destroy treats as no pid.
        String text = process.toString();
        try {
            int indexBegin = text.indexOf("=") + 1;
            int end = text.indexOf("]");
            String pid = text.substring(indexBegin, end);
            return Integer.parseInt(pid);
        } catch (Exception e) {
            return 0;
        }
    }
}
