/*
 * Opens the player screen with a saved video path, and with an empty path that makes it refuse and
 * close.
 */
package com.quaverel.videomaker.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArtPlayerActivityTest {

    private ArtPlayerActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtPlayerActivity.class);
        intent.putExtra(ArtPlayerActivity.PATH, path);
        return Robolectric.buildActivity(ArtPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsSavedVideoAndRejectsEmptyPath() throws Exception {
        // The file holds only the start of an MP4 ftyp box, enough to exist on disk; the test
        // checks only which path reaches the VideoView.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoCut_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ArtPlayerActivity player = open(video.getAbsolutePath());
        VideoView view = player.findViewById(R.id.player);
        // The shadow records the URI string given to the VideoView, and here that string is the
        // plain file path.
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoURIString());
        assertFalse(player.isFinishing());

        // An empty path makes the screen show an error toast and finish during setup.
        ArtPlayerActivity empty = open("");
        assertTrue(empty.isFinishing());
        assertEquals("video file path error!", ShadowToast.getTextOfLatestToast());
    }
}
