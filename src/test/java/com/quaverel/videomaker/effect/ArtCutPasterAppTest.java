/*
 * Checks the application's first-open flag and its static context accessor.
 */
package com.quaverel.videomaker.effect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtCutPasterAppTest {
    @Test
    public void firstRunOnlyIsFirstOpen() {
        ArtCutPasterApp app = (ArtCutPasterApp) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate once before the test; the flag still reads true
        // after that first run, and a second onCreate clears it.
        assertTrue(ArtCutPasterApp.firstOpenUser);
        assertSame(app, ArtCutPasterApp.getContext());
        app.onCreate();
        assertFalse(ArtCutPasterApp.firstOpenUser);
    }
}
