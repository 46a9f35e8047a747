/*
 * Reads a count and indexed entries from private preferences. The count defaults to 0 and a
 * missing entry to null, so with nothing stored a reader gets no entries.
 */
package tv.ixrerix.ptqy.security.fingerprint.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cloud DNS addresses kept in the "fingerprint" preferences: "cloudIpNum" of them, under
 * "cloudIp0", "cloudIp1", ...
 */
public class PrefUtils {
    private static final String PREF_NAME = "fingerprint";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getCloudIpNum(Context context) {
        return prefs(context).getInt("cloudIpNum", 0);
    }

    public static String getCloudIp(Context context, int index) {
        // Keys are built by concatenation, so index 2 reads "cloudIp2".
        return prefs(context).getString("cloudIp" + index, null);
    }
}
