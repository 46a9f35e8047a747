/*
 * Collects diagnostic text into a caller-supplied OutputStream for a report upload: a stored log
 * file (or a live logcat dump in its place), a trace string, and arbitrary strings, each capped by
 * the upload size limit from LogRecordSetting. writeLogFileToOutputStream and
 * writeTraceFileToOutputStream each frame their payload between start and end separators from
 * Constants, and the lower-level copy helpers do the byte transfer. Separately, it reads a bounded
 * head or tail of a file as a UTF-8 string, trims strings, wraps strings as streams, lists
 * directory entries and deletes directory trees recursively. I/O errors are printed and swallowed,
 * so callers get partial output rather than exceptions.
 */
package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.helper.logcat.RuntimeHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileHelper {
    private static final String TAG = "LogRecord/FileHelper";

    /**
     * Runs logcat through RuntimeHelper with the shared argument list and pipes its output
     * straight into the stream; an IOException is only printed, so the stream may get nothing.
     */
    private static void writeLogcatToOutputStream(OutputStream outputStream) {
        List<String> args = RuntimeHelper.getLogcatArgs();
        args.add("-d");//dump目前显示log后退出
        try {
            RuntimeHelper.execNormaInputStream(args, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, children before the directory itself, because a non-empty directory
     * cannot be removed. It stops at the first failure and returns false, leaving the remaining
     * entries in place. A null file counts as success. For a plain file, listFiles returns null,
     * so only the final delete runs. It is synchronized on the class, sharing that lock with
     * writeFileToOutputStream.
     */
    public synchronized static boolean deleteFile(File file) {
        if (file == null) {
            return true;
        }
        try {
            File[] files = file.listFiles();
            if (files != null) {
                File[] children = files;
                int count = files.length;
                for (int index = 0; index < count; ++index) {
                    File item = children[index];
                    if (!item.isDirectory()) {
                        if (!item.delete()) {
                            return false;
                        }
                    } else if (!deleteFile(item)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return file.delete();
    }

    /**
     * Unlike the File overload, a path that does not exist yields false instead of true.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return deleteFile(file);
    }

    /**
     * Returns "EOF" for a null file, for an unknown frontorLast, and when reading fails before a
     * result is set.
     */
    public static String getAssignFile(File file, long filesizebyte, int frontorLast) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        BufferedReader bufferedReader = null;
        RandomAccessFile raf = null;
        InputStreamReader inputStreamReader = null;
        String result = "EOF";

        Charset cs;
        CharsetDecoder cd;
        cs = Charset.forName("UTF-8");
        cd = cs.newDecoder();
        if (file == null) {
            return result;
        }
        long sizelong = file.length();
        Log.v(TAG, "sizebyte.length = " + sizelong);
        // Whole-file path: lines are re-joined with "\n", so CRLF endings become LF and a trailing
        // newline is always added.
        if (sizelong <= filesizebyte) {
            try {
                inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                Log.v(TAG, "getAssignFile length = " + sb.toString().length());
                return sb.toString();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        // Larger than the limit: maps exactly filesizebyte bytes, either the tail (1) or the head
        // (0). For a 5000-byte file with limit 2000 and mode 1, the mapping covers offsets 3000 to
        // 4999.
        try {
            MappedByteBuffer inputBuffer;
            if (frontorLast == 1) {
                Log.v(TAG, " frontorLast =  1  read  last");
                long startOffset = sizelong - filesizebyte;
                raf = new RandomAccessFile(file, "r");
                inputBuffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, startOffset, filesizebyte);
                raf.close();
                raf.getChannel().close();
            } else if (frontorLast == 0) {
                Log.v(TAG, " frontorLast =  0  read  front");
                raf = new RandomAccessFile(file, "r");
                inputBuffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, filesizebyte);
                raf.close();

                raf.getChannel().close();
            } else {
                return result;
            }
            // newDecoder reports malformed input by throwing. If the window splits a multi-byte
            // UTF-8 sequence, the exception is caught and the method returns "EOF".
            result = cd.decode(inputBuffer).toString();
            if (result != null && !result.equals("")) {
                Log.v(TAG, " resultStr.length = " + result.length());
            } else {
                // An empty decode becomes a single space, keeping the result non-empty for
                // callers.
                result = " ";
                Log.v(TAG, " resultStr is null ");
            }
            if (frontorLast == 0) {
                Log.v(TAG, " resultStr = " + result);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Copies the directory listing into a mutable list. A null listing, as for a non-directory or
     * an unreadable one, gives an empty immutable list instead.
     */
    public static List<File> getLogFiles(File logDir) {
        File[] files = logDir.listFiles();
        if (files != null) {
            List<File> fileList = new ArrayList<>();
            for (File logFile : files) {
                fileList.add(logFile);
            }
            return fileList;
        }
        return Collections.emptyList();
    }

    // filesizebyte is given in kilobytes
    public static String getSizeString(String resultStr, long filesizebyte) {
        // Null maps to a single space, the same placeholder used when trimming fails.
        if (resultStr == null) {
            resultStr = " ";
            return resultStr;
        } else {
            // Keeps the last filesizebyte*1024 characters, counted in chars rather than bytes.
            // With limit 2 and a 3000-char string, it returns substring(952), the final 2048
            // chars.
            long sizelong = resultStr.length();
            if (sizelong <= filesizebyte * 1024L) {
                return resultStr;
            } else {
                try {
                    String front = resultStr.substring(
                        (int) (resultStr.length() - filesizebyte * 1024L),
                        resultStr.length());
                    return front;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return " ";
                }
            }
        }
    }

    /**
     * Encodes as UTF-8. If that fails, the stream carries a fixed error message encoded in the
     * platform default charset.
     */
    public static InputStream getStringInputStream(String resultStr) {
        byte[] buf;
        try {
            buf = resultStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            buf = "change str to json format utf-8 fail".getBytes();
            e.printStackTrace();
        }
        ByteArrayInputStream bs = new ByteArrayInputStream(buf);
        return bs;
    }

    /**
     * Dispatches on size. A file within filesizebyte bytes is copied whole. Otherwise mode 1
     * copies from the tail offset onward, mode 0 copies leading 1 KB chunks, and any other mode
     * writes nothing. A null file writes nothing.
     */
    public synchronized static void writeFileToOutputStream(File file, long filesizebyte,
                                                            int frontorLast, OutputStream out) {
        RandomAccessFile raf = null;
        byte[] rafByte = new byte[1024];
        int len = 0;
        BufferedReader bufferedReader = null;
        if (file != null) {
            long sizelong = file.length();
            Log.v(TAG, "sizebyte.length = " + sizelong);
            try {
                if (sizelong <= filesizebyte) {
                    // writeInputStreamToOutputStream closes the FileInputStream it is given.
                    writeInputStreamToOutputStream(new FileInputStream(file), out);
                }
                else if (frontorLast == 1) {
                    Log.v(TAG, " frontorLast =  1  read  last");
                    long startOffset = sizelong - filesizebyte;
                    raf = new RandomAccessFile(file, "r");
                    // Positions at the start of the last filesizebyte bytes;
                    // writeRAFToOutputStream then applies its own cap from LogRecordSetting.
                    raf.seek(startOffset);
                    writeRAFToOutputStream(raf, out);
                }
                else if (frontorLast == 0) {
                    Log.v(TAG, " frontorLast =  0  read  front");
                    raf = new RandomAccessFile(file, "r");
                    len = raf.read(rafByte);

                    // A chunk is written only if the file pointer after reading it is still within
                    // the limit, so output stops at a whole-chunk boundary. With a 2500-byte
                    // limit, two chunks (2048 bytes) are written and the third read is dropped.
                    while (len != -1) {

                        if (raf.getFilePointer() > filesizebyte) {
                            break;
                        }
                        Log.v(TAG, "raf.getFilePointer() = " + raf.getFilePointer());
                        Log.v(TAG, "filesizebyte = " + filesizebyte);
                        out.write(rafByte, 0, len);
                        len = raf.read(rafByte);
                    }
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks and closes the input but not the output, which is returned for
     * chaining.
     */
    public static OutputStream writeInputStreamToOutputStream(InputStream inputStream, OutputStream out) {
        int len;
        byte[] buff = new byte[1024];

        int counts = 0;
        try {
            boolean maxsize = true;

            len = inputStream.read(buff);
            while (len != -1) {
                out.write(buff, 0, len);
                len = inputStream.read(buff);
                // The count is updated only after the next read. The first chunk is never counted,
                // so up to about one extra buffer beyond the setting's maximum can be written
                // before the loop stops.
                counts += len;
                maxsize = counts <= LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize();
                if (maxsize == false) {
                    break;
                }
            }

        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    /**
     * Frames the log section between the logcat start and end separators. Inside the frame goes
     * either the tail of the log file, capped at the upload maximum, or a live logcat dump. The
     * dump is used when the file is missing or empty, or when the setting says to upload only the
     * buffer.
     */
    public static void writeLogFileToOutputStream(Context context, OutputStream out, String logPath) {
        Log.v(TAG, "writeLogFileToOutputStream ");
        boolean isLogcatFileExist;
        String logcatprocessRecord = "";
        File file;
        writeStringToOutputStream(Constants.SEPARATOR_LOGCAT_START, out);
        file = new File(logPath);
        Log.v(TAG, "mMapLog file.path() = " + file.getAbsolutePath());
        boolean isUploadOnlyBuffer = LogRecordSetting.isUploadOnlyBuffer(context);
        Log.v(TAG, "isUploadOnlyBuffer = " + isUploadOnlyBuffer);
        if (file != null && file.exists() && !isUploadOnlyBuffer) {
            if (file.length() > 0) {
                Log.v(TAG, "mMapLog file.length() = " + file.length());
                try {
                    writeFileToOutputStream(file, LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize(), 1, out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // When the file was copied but the logcat reader is reported as not existing, an
                // explanatory line and a fresh logcat dump are appended after the file contents.
                isLogcatFileExist = LogRecordSetting.getInstance().getLogcatReaderExist(context);
                if (!isLogcatFileExist) {
                    Log.v(TAG, "writeLogcatProcessToOutputStream , beacuse  LogcatReader is not Exist ");
                    logcatprocessRecord = "writeLogcatProcessToOutputStream , beacuse  LogcatReader is not Exist \n";
                    writeStringToOutputStream(logcatprocessRecord, out);
                    writeLogcatToOutputStream(out);
                }
            } else {
                Log.v(TAG, "writeLogcatProcessToOutputStream , beacuse mMapLog file.length() = " + file.length());
                writeLogcatToOutputStream(out);
            }
        } else {
            Log.v(TAG, isUploadOnlyBuffer ? " JsonParseUtils.isUploadOnlyBuffer() is true" : " mMapLog file is not exist");
            writeLogcatToOutputStream(out);
        }
        writeStringToOutputStream(Constants.SEPARATOR_LOGCAT_END, out);

    }

    /**
     * Copies from the current file position to EOF in 1 KB chunks, stopping once the counted bytes
     * exceed the upload maximum. It does not close the file; writeFileToOutputStream does that in
     * its finally block.
     */
    public static void writeRAFToOutputStream(RandomAccessFile raf, OutputStream out) {
        byte[] rafByte = new byte[1024];
        int len = 0;
        int count = 0;
        try {
            len = raf.read(rafByte);
            while (len != -1) {
                out.write(rafByte, 0, len);
                len = raf.read(rafByte);
                count += len;
                boolean maxsize = count <= LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize();
                if (maxsize == false) {
                    break;
                }

            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static OutputStream writeStringToOutputStream(String outputStr, OutputStream out) {
        // The cap is applied to character count before UTF-8 encoding, so the bytes written can
        // exceed it. When it is exceeded, only the last maximum-many chars are kept; with a
        // maximum of 1000 and a 1500-char string, writing starts at index 500.
        boolean maxsize = outputStr.length() <= LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize();
        if (!maxsize) {
            outputStr = outputStr.substring((int) (outputStr.length() - LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize()));

        }
        try {
            out.write(outputStr.getBytes("UTF-8"));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Each of the three writes is trimmed independently, so the separators survive even when the
     * trace string is cut to its tail.
     */
    public static void writeTraceFileToOutputStream(final Context context, OutputStream out) {
        writeStringToOutputStream(Constants.SEPARATOR_TRACE_START, out);
        writeStringToOutputStream(TraceHelper.getTraceString(context), out);
        writeStringToOutputStream(Constants.SEPARATOR_TRACE_END, out);
    }

}
