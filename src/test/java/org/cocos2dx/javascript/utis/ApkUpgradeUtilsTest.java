package org.cocos2dx.javascript.utis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import engine.Engine;
import fileserver.FileServer;
import host.HostLauncher;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** APK upgrade from script: download, MD5 check, install. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpgradeUtilsTest {
    private static final String A = "org.cocos2dx.javascript.utis.ApkUpgradeUtils.";
    /**
     * This is the expected digest handed to download as its second argument; app.apk must match it
     * for downloadFinished to turn true.
     */
    private static final String MD5 = "9061f54dbc2cd3aec202e5e68ffc0170";
    private FileServer server;
    private HostLauncher h;

    @Before
    public void start() throws Exception {
        server = new FileServer(new File("src/test/resources/www"));
        h = HostLauncher.start(HostLauncher.exampleIntent());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls the named flag, idling the engine 50 ms between tries, until it answers Boolean.TRUE
     * or 5 s pass. A null or non-Boolean answer counts as not yet, and at the deadline it just
     * returns, leaving the assertions to fail.
     */
    private void waitFor(String call) {
        long end = System.currentTimeMillis() + 5000;
        while (!Boolean.TRUE.equals(Engine.call(A + call)) && System.currentTimeMillis() < end) {
            Engine.idle(50);
        }
    }

    @Test
    public void downloadCheckAndInstall() {
        Engine.call(A + "download [\"" + server.url() + "/app.apk\", \"" + MD5 + "\", false]");
        waitFor("downloadFinished");
        assertEquals(100, Engine.call(A + "getProgress"));
        assertEquals(false, Engine.call(A + "hasError"));
        // install is given an empty string and still starts an ACTION_VIEW for the downloaded
        // app.apk with the APK mime type, checked after 1000 ms of idling.
        Engine.call(A + "install [\"\"]");
        Engine.idle(1000);
        Intent install = shadowOf(h.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("app.apk", apk.getName());
        assertTrue(apk.isFile());

        // A second download of the same URL and digest is finished at once, and the server log
        // still holds one request, so the verified file is reused.
        Engine.call(A + "download [\"" + server.url() + "/app.apk\", \"" + MD5 + "\", false]");
        assertEquals(true, Engine.call(A + "downloadFinished"));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void wrongMd5RemovesFileAndDoesNotInstall() {
        Engine.call(A + "download [\"" + server.url() + "/app.apk\", \"00000000000000000000000000000000\", true]");
        // Waits until the server has seen the request, then 500 ms more for the check to run,
        // since no success flag will turn true here.
        long end = System.currentTimeMillis() + 3000;
        while (server.requests().isEmpty() && System.currentTimeMillis() < end) {
            Engine.idle(50);
        }
        Engine.idle(500);
        assertEquals(false, Engine.call(A + "downloadFinished"));
        assertEquals(true, Engine.call(A + "hasError"));
        // The mismatched file must be gone from both the internal and the external files
        // directory, and no activity may be started.
        assertFalse(new File(h.host.getFilesDir(), "app.apk").exists());
        assertFalse(new File(h.host.getExternalFilesDir(null), "app.apk").exists());
        assertNull(shadowOf(h.host).getNextStartedActivity());
    }

    @Test
    public void missingPackageIsAnError() {
        // A path the server lacks ends in hasError, which is polled for, and downloadFinished
        // stays false.
        Engine.call(A + "download [\"" + server.url() + "/missing.apk\", \"" + MD5 + "\", false]");
        waitFor("hasError");
        assertEquals(true, Engine.call(A + "hasError"));
        assertEquals(false, Engine.call(A + "downloadFinished"));
    }
}
