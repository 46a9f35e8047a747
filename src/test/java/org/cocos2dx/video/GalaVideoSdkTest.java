/*
 * Sends GalaVideoSdk's static script calls through Engine.call and checks their effect on
 * PlayerStandIn.gala. It then checks which notified messages come back as "video callback (gala)"
 * lines. Starting a video creates the player, gives it a surface and starts playback; seek, pause,
 * resume and stop follow. PlayerStandIn is reset and the host started first, so the flags start
 * fresh.
 */
package org.cocos2dx.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import host.HostLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playerstub.PlayerStandIn;

/** Script calls reach the player, and player messages reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class GalaVideoSdkTest {
    private static final String G = "org.cocos2dx.video.GalaVideoSdk.";

    @Test
    public void scriptCallsReachPlayerAndMessagesReachEngine() throws Exception {
        PlayerStandIn.reset();
        HostLauncher.start(HostLauncher.exampleIntent());
        Engine.call(G + "staticVideoStart [\"{\\\"duration\\\":90000}\", true]");
        assertTrue(PlayerStandIn.gala.created);
        assertTrue(PlayerStandIn.gala.playing);
        assertNotNull(PlayerStandIn.gala.surface);
        Engine.call(G + "staticSetVideoSeek [30000]");
        assertEquals(30000, PlayerStandIn.gala.position);
        Engine.call(G + "staticVideoPause");
        assertFalse(PlayerStandIn.gala.playing);

        int from = Engine.printed().size();
        Engine.call(G + "staticJniNotifyMsgWithData [0, 108, \"x\"]");
        Engine.call(G + "staticJniNotifyMsgWithData [0, 906010, \"y\"]");
        // The test idles 100 ms before scanning. Code 108 comes back with index 0 and data x,
        // while 906010 with data y gives no line, hence exactly one.
        Engine.idle(100);
        int seen = 0;
        for (String line : Engine.printed().subList(from, Engine.printed().size())) {
            if (line.startsWith("video callback (gala)")) {
                assertEquals("video callback (gala): index 0 code 108 data x", line);
                seen++;
            }
        }
        assertEquals(1, seen);

        Engine.call(G + "staticVideoResume");
        // Stopping after resume leaves the player not playing.
        Engine.call(G + "staticVideoStop [true]");
        assertFalse(PlayerStandIn.gala.playing);
    }
}
