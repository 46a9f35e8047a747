/*
 * Drives Cocos2dxVideoViewSurface's static Jni entry points through Engine.call and checks their
 * effect on PlayerStandIn.view. It then checks which player messages reach the engine as "video
 * callback (view)" lines. Setup must run in order: reset PlayerStandIn, start the host, create a
 * view to get its id, then initialize and complete initialization. Every later call passes that
 * id, and playback commands are checked both as player state and as values read back through the
 * getters.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import host.HostLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playerstub.PlayerStandIn;

/** The engine's video view drives the player, and player messages come back filtered. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxVideoViewSurfaceTest {
    private static final String V = "org.cocos2dx.lib.Cocos2dxVideoViewSurface.";
    /**
     * Holds the id returned by staticJniViewCreate in setup; id + 1 serves as an id with no view.
     */
    private int id;

    @Before
    public void start() throws Exception {
        PlayerStandIn.reset();
        HostLauncher.start(HostLauncher.exampleIntent());
        id = (Integer) Engine.call(V + "staticJniViewCreate");
        Engine.call(V + "staticJniIntialize [\"{}\"]");
        Engine.call(V + "staticJniIntializeComplete");
    }

    /**
     * Collects the callback lines printed since from, cut to start at "index", so each reads
     * "index <i> code <c> data <d>".
     */
    private static List<String> callbacksSince(int from) {
        List<String> out = new ArrayList<String>();
        List<String> all = Engine.printed();
        for (String line : all.subList(from, all.size())) {
            if (line.startsWith("video callback (view)")) {
                out.add(line.substring(line.indexOf("index")));
            }
        }
        return out;
    }

    @Test
    public void engineCallsDriveThePlayer() {
        assertTrue(PlayerStandIn.view.created);
        // The duration in the video JSON, 60000, is what staticJniDuration returns later.
        Engine.call(V + "staticJniSetVideo [" + id + ", \"{\\\"duration\\\":60000}\", false]");
        // The rect arguments reach the player in order, so the width 640 lands at index 2.
        Engine.call(V + "staticJniSetRect [" + id + ", 10, 20, 640, 360, false]");
        Engine.call(V + "staticJniVideoStart [" + id + "]");
        assertNotNull(PlayerStandIn.view.surface);
        assertEquals(640, PlayerStandIn.view.rect[2]);
        assertTrue(PlayerStandIn.view.playing);

        Engine.call(V + "staticJniSetVideoSeek [" + id + ", 15000]");
        Engine.call(V + "staticJniSetVideoRate [" + id + ", 2]");
        assertEquals(15000, Engine.call(V + "staticJniGetCurrentPos [" + id + "]"));
        assertEquals(60000, Engine.call(V + "staticJniDuration [" + id + "]"));
        assertEquals(2, Engine.call(V + "staticJniGetVideoRate [" + id + "]"));
        // An id with no view reads position 0 instead of failing.
        assertEquals(0, Engine.call(V + "staticJniGetCurrentPos [" + (id + 1) + "]"));

        Engine.call(V + "staticJniVideoPause [" + id + "]");
        assertFalse(PlayerStandIn.view.playing);
        Engine.call(V + "staticJniVideoResume [" + id + "]");
        assertTrue(PlayerStandIn.view.playing);

        Engine.call(V + "staticJniSetNextVideo [" + id + ", \"{\\\"tvId\\\":2}\"]");
        assertEquals("{\"tvId\":2}", PlayerStandIn.view.nextVideo);
        // Stopping also clears the queued next video to an empty string.
        Engine.call(V + "staticJniVideoStop [" + id + ", false]");
        assertFalse(PlayerStandIn.view.playing);
        assertEquals("", PlayerStandIn.view.nextVideo);
        Engine.call(V + "staticJniDestroy [" + id + "]");
        assertFalse((Boolean) Engine.call(V + "staticJniIsPlaying [" + id + "]"));
    }

    @Test
    public void playerMessagesAreFiltered() {
        int from = Engine.printed().size();
        // No video has been set yet. Of the five calls only three produce lines, and none carries
        // data a or c. The ready line has code 100112 and empty data, 401 keeps index -1, and 300
        // is tagged with the view's id.
        Engine.call(V + "staticJniWaitReadyComplete");
        Engine.call(V + "staticJniNotifyMsgWithData [0, 107, \"a\"]");
        Engine.call(V + "staticJniNotifyMsgWithData [0, 401, \"b\"]");
        Engine.call(V + "staticJniNotifyMsgWithData [0, 906010, \"c\"]");
        Engine.call(V + "staticJniNotifyMsgWithData [0, 300, \"d\"]");
        List<String> got = callbacksSince(from);
        assertEquals(3, got.size());
        assertEquals("index -1 code 100112 data ", got.get(0));
        assertEquals("index -1 code 401 data b", got.get(1));
        assertEquals("index " + id + " code 300 data d", got.get(2));

        Engine.call(V + "staticJniSetVideo [" + id + ", \"{}\", false]");
        Engine.call(V + "staticJniVideoStart [" + id + "]");
        from = Engine.printed().size();
        // Once a video has started, 107 passes through with the view's id and the ready line
        // follows it, while 110 gives no line.
        Engine.call(V + "staticJniNotifyMsgWithData [0, 107, \"e\"]");
        Engine.call(V + "staticJniWaitReadyComplete");
        Engine.call(V + "staticJniNotifyMsgWithData [0, 110, \"f\"]");
        got = callbacksSince(from);
        assertEquals(2, got.size());
        assertEquals("index " + id + " code 107 data e", got.get(0));
        assertEquals("index -1 code 100112 data ", got.get(1));
    }
}
