/*
 * Drives the script-facing helpers of JavascriptsUtils and DeviceUtils through Engine.call after
 * HostLauncher has started the host with its example intent, then checks each answer or side
 * effect. Each call is one string: the class prefix, the method name and, where needed, a JSON
 * array of arguments. Quotes inside argument strings are therefore escaped twice, once for Java
 * and once for the array. h.child is where hostControl sets the upgrade text and reads how often
 * restartHome and exitApp were called.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import engine.Engine;
import host.HostLauncher;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Script commands, called as the engine calls them, after the start. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptsUtilsTest {
    /**
     * js() joins this prefix to every method name; the trailing dot lets the method name follow
     * directly.
     */
    private static final String JS = "org.cocos2dx.javascript.JavascriptsUtils.";
    private HostLauncher h;

    /**
     * Runs before each test, so every test gets its own started host in h.
     */
    @Before
    public void start() throws Exception {
        h = HostLauncher.start(HostLauncher.exampleIntent());
    }

    private static Object js(String call) {
        return Engine.call(JS + call);
    }

    @Test
    public void networkAndProcessFacts() {
        assertEquals(true, js("isNetworkConnected"));
        assertEquals(0, js("getNetSpeed"));
        // getDirFolderPath takes a name and returns a directory that already exists and whose last
        // segment is "app_" plus that name, so "tok" gives ".../app_tok".
        String dir = (String) js("getDirFolderPath [\"tok\"]");
        assertTrue(dir.endsWith("app_tok"));
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void hostGivenAppFacts() {
        assertEquals("fp-1", js("getFingerPrint"));
        assertEquals("uuid-1", js("getUUID"));
        assertEquals("{\"env\":\"tv\"}", js("getEnvInfo"));
        assertEquals("{\"p1\":\"3_31_312\"}", js("getPingbackData"));
        assertEquals(true, js("getApkIsAlone"));
        assertEquals("1", js("getVersionCode"));
        assertEquals("1.0", js("getVersionName"));
        assertEquals(2, js("getAppSmsType"));
        assertEquals(7, js("getAppSmsDay"));
        assertEquals(1, js("getAppOnStartTimes"));
        assertEquals("{\"page\":\"home\"}", js("getOpenAPKJsonStr"));
        assertEquals("{\"ext\":\"1\"}", js("getPingbackExtend"));
    }

    @Test
    public void playHistoryAndAccountData() throws Exception {
        // Album 101 gets two records. The later one (tvId 3, timeStamp 3000) replaces the earlier,
        // so only two albums remain and that record is listed first. The "not json" record is
        // dropped without an exception reaching the test.
        js("sendHistoryRecord [\"{\\\"albumId\\\":101,\\\"tvId\\\":1,\\\"timeStamp\\\":1000}\"]");
        js("sendHistoryRecord [\"{\\\"albumId\\\":102,\\\"tvId\\\":2,\\\"timeStamp\\\":2000}\"]");
        js("sendHistoryRecord [\"{\\\"albumId\\\":101,\\\"tvId\\\":3,\\\"timeStamp\\\":3000}\"]");
        js("sendHistoryRecord [\"not json\"]");
        JSONArray all = new JSONArray((String) js("getAllHistoryData"));
        assertEquals(2, all.length());
        assertEquals(3, all.getJSONObject(0).getInt("tvId"));
        // Deletion is by albumId given as a string; "101" removes that album's remaining entry and
        // leaves 102.
        js("deleteLocalRecord [\"101\"]");
        all = new JSONArray((String) js("getAllHistoryData"));
        assertEquals(1, all.length());
        assertEquals(102, all.getJSONObject(0).getInt("albumId"));
        js("clearLocalRecord");
        assertEquals("[]", js("getAllHistoryData"));

        // A second update for P00001 overwrites the first. A value with an apostrophe comes back
        // unchanged through getAllAccountData's JSON.
        js("updateCookie [\"P00001\", \"c1\"]");
        js("updateCookie [\"P00001\", \"c2\"]");
        js("updateCookie [\"uid\", \"u'1\"]");
        JSONObject account = new JSONObject((String) js("getAllAccountData"));
        assertEquals("c2", account.getString("P00001"));
        assertEquals("u'1", account.getString("uid"));
    }

    @Test
    public void broadcastsToPartnerApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The second argument, 42, arrives as the long extra "timestamp", and the JSON string is
        // passed on untouched as "gitvchild_cmd_ex".
        js("sendPlayBroadcast [\"{\\\"tvId\\\":7}\", 42]");
        js("setPlayRecordItem [\"{\\\"albumId\\\":101,\\\"tvId\\\":201,\\\"baseTitle\\\":\\\"Cats\\\",\\\"basePic\\\":\\\"p\\\",\\\"timeStamp\\\":1000,\\\"content\\\":30}\"]");
        // This record lacks tvId, timeStamp and content, and the count of two broadcasts below
        // shows it sends nothing.
        js("setPlayRecordItem [\"{\\\"albumId\\\":101,\\\"baseTitle\\\":\\\"Cats\\\"}\"]");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(JavascriptsUtils.JIMI_PLAYER_BROADCAST_ACTION, sent.get(0).getAction());
        assertEquals("{\"tvId\":7}", sent.get(0).getStringExtra("gitvchild_cmd_ex"));
        assertEquals(42L, sent.get(0).getLongExtra("timestamp", 0));
        Intent record = sent.get(1);
        assertEquals(JavascriptsUtils.JIMI_HISTORY_BROADCAST_ACTION, record.getAction());
        assertEquals("201", record.getStringExtra("videoId"));
        // The record's timeStamp of 1000 arrives multiplied by 1000, while content 30 arrives
        // unchanged as playTime 30.
        assertEquals(1000000L, record.getLongExtra("historyAddTime", 0));
        assertEquals(30L, record.getLongExtra("playTime", 0));
    }

    @Test
    public void secureData() {
        assertEquals(true, js("saveSafeData [\"tok\", \"secret-1\"]"));
        assertEquals("secret-1", js("fetchSafeData [\"tok\"]"));
        assertEquals("", js("fetchSafeData [\"other\"]"));
        // Names that climb out of the directory with ".." are refused on save and read back as
        // empty, the same as an unknown name.
        assertEquals(false, js("saveSafeData [\"../escape\", \"x\"]"));
        assertEquals("", js("fetchSafeData [\"../../tok\"]"));
        // Only the round trip is checked: the encrypted text differs from the input and decrypts
        // back to it.
        String enc = (String) js("encryptSafeData [\"hello\"]");
        assertNotEquals("hello", enc);
        assertEquals("hello", js("decryptSafeData [\"" + enc + "\"]"));
    }

    @Test
    public void hostControl() throws Exception {
        // The upgrade text holds an ampersand and escaped quotes, so the round trip below shows
        // both survive being encoded into a script line.
        h.child.upgrade = "{\"v\":\"2 & \\\"x\\\"\"}";
        js("requestUpgradeInfo");
        // The answer comes back later as an evalString line in the printed log, so the test idles
        // before looking; the last matching line wins.
        Engine.idle(300);
        String script = null;
        for (String line : Engine.printed()) {
            if (line.startsWith("evalString:") && line.contains("\"upgradeinfo\"")) {
                script = line;
            }
        }
        // The encoded text starts after the 16 characters of "upgradeinfo", " (quote, the
        // 11-letter word, quote, comma, space, quote) and ends before the closing ")}.
        String encoded = script.substring(script.indexOf("\"upgradeinfo\", \"") + 16, script.indexOf("\")}"));
        assertEquals(h.child.upgrade, js("decodeUpgradeInfo [\"" + encoded + "\"]"));

        js("startHome");
        js("exitApp");
        assertEquals(1, h.child.restartHomeCalls);
        assertEquals(1, h.child.exitAppCalls);
        // After restart the count is checked only once h.stop() has run, and it has then reached
        // 2.
        js("restart");
        h.stop();
        assertEquals(2, h.child.restartHomeCalls);
    }

    @Test
    public void qdscSignsItsInput() {
        // The result is 64 characters long. The second argument does not change it, while a
        // different info string does.
        String a = (String) js("getQdsc [\"info-a\", \"1\"]");
        assertEquals(64, a.length());
        assertEquals(a, js("getQdsc [\"info-a\", \"2\"]"));
        assertNotEquals(a, js("getQdsc [\"info-b\", \"1\"]"));
    }

    @Test
    public void deviceFacts() {
        String D = "org.cocos2dx.javascript.utils.DeviceUtils.";
        assertTrue((Integer) Engine.call(D + "getTotalMemory") > 0);
        // The expected value is 4096·1024·1024 − 2·1024·1024 = 4292870144, compared as a long.
        assertEquals(4096L * 1024 * 1024 - 2 * 1024 * 1024, Engine.call(D + "getDataSpareQuantity"));
        assertFalse(((String) Engine.call(D + "getMacAddr")).isEmpty());
        assertEquals(35, Engine.call(D + "getOsVer"));
        // After the server time is set to 1700000000000, the value read back may have moved on by
        // less than 60000 ms but must not be below it.
        Engine.call(D + "updateServerTimeMillis [1700000000000]");
        long t = (Long) Engine.call(D + "getServerTimeMillis");
        assertTrue(t >= 1700000000000L && t < 1700000060000L);
    }
}
