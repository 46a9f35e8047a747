package com.qidun.tvapi;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Stand-in for the vendor's signing library (no registry serves it): qdsc answers the SHA-256 of
 * the app's package name and its input, as lowercase hex.
 */
public class NativeTmcPlayer {

    public String qdsc(Context context, String info) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes("UTF-8"));
            digest.update((byte) 0);
            byte[] sum = digest.digest(info.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : sum) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
