/*
 * Builds the GET URL by reflection over the bean's own declared instance fields, then opens a
 * connection only to learn the response code.
 */
package com.qualafen.crashreporter.utils;

import android.util.Log;

import com.qualafen.crashreporter.anno.MessageAnnotation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a report bean to its annotation's requestUrl as a GET whose parameters are the bean's
 * fields, URL-encoded when the annotation's isEncode says so. The system property
 * "crashreporter.url", when set, replaces the annotation's URL.
 */
public class MessageDelivery {
    private static final String TAG = "Xcrash.deliver";

    private static String buildUrl(Object bean) throws Exception {
        MessageAnnotation anno = bean.getClass().getAnnotation(MessageAnnotation.class);
        // The annotation must be present. The system property, if set, wins over requestUrl.
        StringBuilder sb = new StringBuilder(System.getProperty("crashreporter.url", anno.requestUrl()));
        // Starts with '?' unless the base already has a query, in which case it starts with '&'. A
        // base "p?x=1" with fields a and b gives "p?x=1&a=..&b=..".
        char sep = sb.indexOf("?") < 0 ? '?' : '&';
        for (Field field : bean.getClass().getDeclaredFields()) {
            // Static fields are not sent as parameters.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Private fields need setAccessible before get.
            field.setAccessible(true);
            Object value = field.get(bean);
            // A null value is sent as an empty parameter, "name=".
            String text = value == null ? "" : value.toString();
            sb.append(sep).append(field.getName()).append('=')
                    .append(anno.isEncode() ? URLEncoder.encode(text, "UTF-8") : text);
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * Returns the HTTP status, or -1 when the report could not be sent.
     */
    public static int deliver(Object bean) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl(bean)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request; the body is never read.
            int code = conn.getResponseCode();
            conn.disconnect();
            Log.d(TAG, "delivered " + bean.getClass().getSimpleName() + ": " + code);
            return code;
        } catch (Exception e) {
            Log.e(TAG, "deliver failed: " + e);
            return -1;
        }
    }
}
