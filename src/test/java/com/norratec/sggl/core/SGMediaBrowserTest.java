/*
 * Checks that the media browser opens a single image file, sizes the effect to that image, starts
 * playing, and pauses when its window loses focus. It reuses the project copy and the one-callback
 * Result from SGGLViewTest.
 */
package com.norratec.sggl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scene.graph.GlobalGraph;
import app.scene.graph.ImageNode;

@RunWith(RobolectricTestRunner.class)
public class SGMediaBrowserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensAnImageAndPlaysOnce() throws Exception {
        // Only model.png from the copied files is opened here.
        SGGLViewTest.copyProject(tmp.getRoot());
        SGMediaBrowser browser = new SGMediaBrowser(RuntimeEnvironment.getApplication());
        SGGLViewTest.Result r = new SGGLViewTest.Result();
        browser.loadAsyn(tmp.getRoot() + "/model.png", r);
        assertTrue(r.await().msg, r.ok);
        GlobalGraph global = browser.render.getGlobalUnsafe();
        ImageNode image = (ImageNode) global.children.get(0);
        assertEquals(40, image.bounds.width(), 0);
        // The effect rectangle takes the image's 40x20 size, so its height is 20.
        assertEquals(20, global.exporter.effectRect.height(), 0);
        assertEquals(SGPlayerManager.PLAYSTATE_PLAYING, browser.getPlayManager().getPlayState());
        // Losing window focus moves the player from playing to paused.
        browser.onWindowFocusChanged(false);
        assertEquals(SGPlayerManager.PLAYSTATE_PAUSE, browser.getPlayManager().getPlayState());
    }
}
