/*
 * xor casts the context to Context and cycles the package-name bytes by position, so byte 9 with a
 * 7-byte key uses key[2]. saveData overwrites the file. fetchData returns null on I/O errors or
 * bad Base64.
 */
package securestore;

import android.content.Context;
import android.util.Base64;

import com.lordaza.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the maker's native secure storage behind com.lordaza.Utils, taking its arguments
 * as JavascriptsUtils passes them: saveData(context, path, data) stores the data, transformed,
 * in the file at path; fetchData(context, path) reads it back (null when there is none);
 * encryptData and decryptData are a reversible transform (XOR with the package name, Base64).
 */
@Implements(Utils.class)
public class ShadowSecureUtils {

    @Implementation
    protected static boolean saveData(Object context, String path, String data) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(encryptData(context, data).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static String fetchData(Object context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < bytes.length) {
                    off += in.read(bytes, off, bytes.length - off);
                }
            } finally {
                in.close();
            }
            return decryptData(context, new String(bytes, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static String encryptData(Object context, String text) {
        try {
            return Base64.encodeToString(xor(context, text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static String decryptData(Object context, String text) {
        try {
            return new String(xor(context, Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(Object context, byte[] data) {
        byte[] key = ((Context) context).getPackageName().getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
