/*
 * Starts the host with an intent carrying only "openid" and checks what Cocos2dxActivity does
 * around it. The loading screen is closed once, Cocos2dxHelper points at the host, and three views
 * are added to the container in a fixed order. Lifecycle methods invoked on the host through
 * h.call switch the GL view's render mode and the Gala surface's visibility. The second test shows
 * that the restart flag makes shutdown call restartHome on the host.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;

import host.HostLauncher;

import org.cocos2dx.video.GalaVideoSurface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host attaches the plug-in and forwards its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {

    @Test
    public void startPutsViewsUpClosesLoadingAndForwardsLifecycle() throws Exception {
        HostLauncher h = HostLauncher.start(new Intent().putExtra("openid", "o"));
        assertEquals(1, h.child.closeLoadingCalls);
        assertSame(h.host, Cocos2dxHelper.getActivity());
        // The index lookups below depend on this order: Gala surface at 0, video view at 1, GL
        // view at 2.
        assertEquals(3, h.container.getChildCount());
        View gala = h.container.getChildAt(0);
        View video = h.container.getChildAt(1);
        Cocos2dxGalaSurfaceView gl = (Cocos2dxGalaSurfaceView) h.container.getChildAt(2);
        assertTrue(gala instanceof GalaVideoSurface);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());

        // Pausing drops the GL view to render-on-request and hides the Gala surface, and resuming
        // restores both.
        h.call("onPause", new Class<?>[0]);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
        assertEquals(View.GONE, gala.getVisibility());

        h.call("onResume", new Class<?>[0]);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());
        assertEquals(View.VISIBLE, gala.getVisibility());

        // Stopping the host hides both video layers.
        h.stop();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, gala.getVisibility());
    }

    @Test
    public void restartFlagAsksHostToRestartOnDestroy() throws Exception {
        HostLauncher h = HostLauncher.start(new Intent().putExtra("openid", "o"));
        // The flag is set between start and stop, and the single restartHome call shows up once
        // h.stop() has run.
        Cocos2dxHelper.setActivityIsRestart(true);
        h.stop();
        assertEquals(1, h.child.restartHomeCalls);
    }
}
