/*
 * Exercises Cocos2dxHttpDownloader's image and file tasks through Engine.call against a local
 * FileServer, reading results from the lines the engine prints. Each task call takes a task id, a
 * second number, and a URL or a semicolon-joined URL list. Results come back as "download result:
 * task <id> ..." lines, which results() collects. Server request counts show when an image came
 * from cache and when identical URLs shared one request.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import fileserver.FileServer;
import host.HostLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's image downloads and file task, from a local server. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHttpDownloaderTest {
    private static final String D = "org.cocos2dx.lib.Cocos2dxHttpDownloader.";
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
     * Idles 50 ms, rescans every line printed since from, and keeps, for this task only, the text
     * from "error" onward. The loop runs at least once and stops when the expected number of lines
     * is seen or waitMs has passed, returning whatever it has. The trailing space in the prefix
     * keeps task 1 from matching lines for task 12.
     */
    private static List<String> results(int taskId, int from, long waitMs, int expected) {
        long end = System.currentTimeMillis() + waitMs;
        List<String> out = new ArrayList<String>();
        do {
            Engine.idle(50);
            out.clear();
            List<String> all = Engine.printed();
            for (String line : all.subList(from, all.size())) {
                if (line.startsWith("download result: task " + taskId + " ")) {
                    out.add(line.substring(line.indexOf("error")));
                }
            }
        } while (out.size() < expected && System.currentTimeMillis() < end);
        return out;
    }

    @Test
    public void imagesReachTheEngineFromServerOrCache() {
        String red = server.url() + "/red.png";
        long redSize = new File("src/test/resources/www/red.png").length();
        long blueSize = new File("src/test/resources/www/blue.png").length();
        int from = Engine.printed().size();
        Engine.call(D + "createDownloadTask [1, 11, \"" + red + "\"]");
        // A good image reports error 0, with size and bytes both equal to the file length.
        assertEquals("[error 0 size " + redSize + " bytes " + redSize + "]", results(1, from, 5000, 1).toString());

        // Task 1 already fetched red.png, so a request count still at 1 afterwards shows task 2
        // took it from cache and fetched only blue.png.
        Engine.call(D + "createDownloadTasks [2, 12, \"" + red + ";" + server.url() + "/blue.png\"]");
        List<String> two = results(2, from, 5000, 2);
        assertEquals(2, two.size());
        assertTrue(two.contains("error 0 size " + blueSize + " bytes " + blueSize));
        assertEquals(1, Collections.frequency(server.requests(), "/red.png"));

        String same = server.url() + "/blue.png?delay=600";
        // Asking results() for 3 lines makes it wait the full 3 s, so a late duplicate would be
        // counted, yet only 2 arrive. The blue.png count going from 1 to 2 shows the two identical
        // URLs shared one request.
        Engine.call(D + "createDownloadTasks [8, 18, \"" + same + ";" + same + "\"]");
        assertEquals(2, results(8, from, 3000, 3).size());
        assertEquals(2, Collections.frequency(server.requests(), "/blue.png"));

        Engine.call(D + "createDownloadTask [3, 13, \"" + server.url() + "/missing.png\"]");
        Engine.call(D + "createDownloadTask [4, 14, \"" + server.url() + "/note.txt\"]");
        // A missing file and a non-image both report error 1 with zero size and bytes.
        assertEquals("[error 1 size 0 bytes 0]", results(3, from, 5000, 1).toString());
        assertEquals("[error 1 size 0 bytes 0]", results(4, from, 5000, 1).toString());

        StringBuilder slow = new StringBuilder();
        // Delays of 800 to 804 ms make the five URLs differ, so none share a request. Cancelling
        // right away leaves no result line within 2.5 s.
        for (int i = 0; i < 5; i++) {
            slow.append(i == 0 ? "" : ";").append(server.url()).append("/blue.png?delay=").append(800 + i);
        }
        Engine.call(D + "createDownloadTasks [5, 15, \"" + slow + "\"]");
        Engine.call(D + "cancelAllDownloadTask [5]");
        assertEquals(0, results(5, from, 2500, 1).size());
    }

    @Test
    public void fileTaskLeavesTheFileInPluginStorageAndTellsTheEngine() {
        int from = Engine.printed().size();
        Engine.call(D + "createFileTask [6, 16, \"" + server.url() + "/note.txt\"]");
        File file = new File(h.host.getFilesDir(), "downloads/note.txt");
        // Success reports error 0, an empty message (hence the two spaces) and the saved path
        // under downloads/ in the host's files directory.
        assertEquals("[error 0 message  data " + file.getPath() + "]", results(6, from, 5000, 1).toString());
        assertEquals(new File("src/test/resources/www/note.txt").length(), file.length());

        Engine.call(D + "createFileTask [7, 17, \"" + server.url() + "/missing.json\"]");
        List<String> missing = results(7, from, 5000, 1);
        assertEquals(1, missing.size());
        // A missing file reports error 1, some message and data null, and leaves no file behind.
        assertTrue(missing.get(0), missing.get(0).startsWith("error 1 message ") && missing.get(0).endsWith(" data null"));
        assertFalse(new File(h.host.getFilesDir(), "downloads/missing.json").exists());
    }
}
