/*
 * Runs a logcat child process and exposes its output as raw bytes for the caller to read. The
 * process id is saved through LogRecordSetting so that the next construction can find and kill a
 * logcat left over from an earlier run. Before killing that saved id, the code checks /proc to
 * confirm the id still belongs to a logcat process. killQuietly ends the current process and
 * closes its stream.
 */
package com.norlelor.report.sdk.core.log.reader;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.helper.logcat.RuntimeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogcatReader {

    private static final String LOG_TAG = "LogRecord/LogcatReader";

    private InputStream logcatInput;
    private Process logcatProcess;

    /**
     * Kills the logcat process left from a previous run, starts a new one
     * and remembers its pid.
     */
    public LogcatReader(Context context) throws IOException {
        // Kills the previous logcat before starting a new one, so earlier runs do not keep extra
        // readers alive.
        killLastPid(context);
        logcatProcess = RuntimeHelper.getProcess(RuntimeHelper.getLogcatArgs());
        logcatInput = RuntimeHelper.getInputStream(logcatProcess);
        int pid = RuntimeHelper.getProcessId(logcatProcess);
        Log.v(LOG_TAG, "pid = " + pid);
        // Overwrites the saved id, so only the newest process is tracked for the next cleanup.
        saveLastPid(context, pid);
        
        
    }
    
    /**
     * The first line of /proc/<pid>/status is the process name line. The result is true only if
     * that line contains "logcat", so an id reused by another process is not killed. A missing
     * file or a read error gives false.
     */
    private boolean isLogcatPid(int pid){
        boolean ret = false;
        File file = new File("/proc/" + pid +"/status"); 
        if(!file.exists()){
            Log.v(LOG_TAG, "file is not exists()"); 
        }else{
            FileInputStream input = null;
            InputStreamReader reader = null;
            BufferedReader buffReader = null;
            try {
                input = new FileInputStream(file);
                reader = new InputStreamReader(input);
                buffReader = new BufferedReader(reader);
                String processName = buffReader.readLine();
                Log.v(LOG_TAG, "processName = " +processName);
                if(null != processName && processName.contains("logcat")){
                    ret = true;
                }else{
                    ret = false;
                }
                
            } catch (Exception e) {
                e.printStackTrace(); 
            }finally{ 
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (buffReader != null) {
                        buffReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } 
        }
        Log.v(LOG_TAG, "isExist = " + ret); 
        return ret;
    }
    
    public void killLastPid(Context context) {
        killLogcatProcess(context);
    }
    
    public void killLogcatProcess(Context context){
        try {
            Log.v(LOG_TAG, "killLogcatProcess start");
            int pid = LogRecordSetting.getLastLogcatPid(context);
			// -1 means no process id has been saved.
			if (pid == -1) {
				Log.v(LOG_TAG, "pid == -1");
				Log.v(LOG_TAG, "killLogcatProcess end");
				return;
			}
            if(isLogcatPid(pid)){ 
                android.os.Process.killProcess(pid);
            }
            Log.v(LOG_TAG, "killLogcatProcess end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the process, then closes its stream and logs any close error. The saved id is not
     * cleared; the next constructor's /proc check skips it once the process is gone.
     */
    public void killQuietly() {
        if (logcatProcess != null) {
            Log.v(LOG_TAG, "mLogcatProcess = " + logcatProcess.toString());
            RuntimeHelper.destroy(logcatProcess);
            Log.v(LOG_TAG, "killed logcat process");
        }
        if (logcatInput != null) {
            try {
                logcatInput.close();
            } catch (IOException e) {
                Log.v(LOG_TAG, "unexpected exception", e);
            }
        }
    }

    /**
     * Blocks until output is available and reads up to data.length bytes. Returns the count, or -1
     * at end of stream as InputStream.read specifies.
     */
    public int readContent(byte[] data) throws IOException {
        return logcatInput.read(data);
    }
    
    public void saveLastPid(Context context, int pid){
        LogRecordSetting.saveLastLogcatPid(context, pid);
    }
}
