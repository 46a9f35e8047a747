/*
 * Returns the ANR traces file by running cat on it in a child process, keeping output only up to
 * the trace size limit in LogRecordSetting.
 */
package com.norlelor.report.sdk.helper;

import android.content.Context;

import com.norlelor.report.sdk.config.LogRecordSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TraceHelper {
  
  private static String readCommandOutput(Context context, String[] cmd, String workDirectory) throws IOException {
    InputStream in = null;
    StringBuilder log = new StringBuilder();
    try {
      ProcessBuilder builder = new ProcessBuilder(cmd);
      if (workDirectory != null) {
        builder.directory(new File(workDirectory));
      }
      // With stderr merged, a cat error such as a missing file comes back as text, not as an
      // exception.
      builder.redirectErrorStream(true);
      Process process = builder.start();
      in = process.getInputStream();
      byte[] re = new byte[1024];
      int count;
      // The limit is checked before each append, so the result can overshoot by one chunk: at 900
      // characters with a 1000 limit, a full 1024-byte read still gets appended.
      while ((count = in.read(re)) != -1) {
        // output beyond the configured trace size limit is read but not kept
        if (log.length() < LogRecordSetting.getUploadTraceRecordMaxSize(context)) {
          log.append(new String(re, 0, count, "UTF-8"));
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return log.toString();
  }
  
  
  public static String getTraceString(Context context) {
    String logStr = "";
    String[] textCat = new String[2];
    textCat[0] = "/system/bin/cat";
    textCat[1] = "/data/anr/traces.txt";
    try {
      logStr = readCommandOutput(context, textCat, "/system/bin");
    } catch (Exception e) {
      e.printStackTrace();
      // logStr is still empty here, so the result is just " read trace file exception".
      logStr += " read trace file exception";
    }
    return logStr;
  }
 
  
}
