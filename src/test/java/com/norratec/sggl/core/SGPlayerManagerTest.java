/*
 * Checks the player clock on a fresh view's renderer. Time advances while playing, holds while
 * paused and jumps on seek. At the 1000 ms end it either loops or ends, depending on the cycle
 * setting. The end rule only applies when a frame is drawn, so onDrawFrame follows each seek past
 * the end.
 */
package com.norratec.sggl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGPlayerManagerTest {

    @Test
    public void clockPlaysPausesSeeksAndCycles() throws Exception {
        // No project is loaded; the renderer's default graph is given a 1000 ms duration.
        SGRenderer render = new SGGLView(RuntimeEnvironment.getApplication()).render;
        SGPlayerManager player = render.playerManager;
        render.getGlobalUnsafe().exporter.durationMillis = 1000;

        player.start();
        Thread.sleep(30);
        // At least 30 ms after 30 ms of real sleep, so the clock follows wall time while playing.
        assertTrue(player.getGlobalTimeMillis() >= 30);
        player.pause();
        long paused = player.getGlobalTimeMillis();
        Thread.sleep(20);
        assertEquals(paused, player.getGlobalTimeMillis());
        player.seekTo(500);
        assertEquals(500, player.getGlobalTimeMillis());
        player.resume();
        assertEquals(SGPlayerManager.PLAYSTATE_PLAYING, player.getPlayState());

        // Past the end, each drawn frame's tick loops back to 0 while cycling, else ends.
        player.seekTo(1200);
        render.onDrawFrame(null);
        assertTrue(player.getGlobalTimeMillis() < 1000);
        player.setCycle(false);
        player.seekTo(1200);
        render.onDrawFrame(null);
        assertEquals(SGPlayerManager.PLAYSTATE_END, player.getPlayState());
        // Resuming from the end restarts inside the duration and returns to playing.
        player.resume();
        assertTrue(player.getGlobalTimeMillis() < 1000);
        assertEquals(SGPlayerManager.PLAYSTATE_PLAYING, player.getPlayState());
    }
}
