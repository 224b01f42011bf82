/*
 * Checks that VideoInfoUtils.getSDCardVideoInfo returns a file's video track format, and null for
 * a file that has no video track.
 */
package com.quaverel.videomaker.cutouteffect.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoUtilsTest {
    @Test
    public void readsTheVideoTrackOfAFile() {
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The shadow extractor keys tracks by data source: the clip gets an audio track before its
        // video track, and the song gets audio only.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"), audio, new byte[8]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"), video, new byte[8]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/song.m4a"), audio, new byte[8]);

        // The video format is found even though it is the clip's second track.
        MediaFormat format = VideoInfoUtils.getSDCardVideoInfo("/sdcard/clip.mp4");
        assertEquals(320, format.getInteger(MediaFormat.KEY_WIDTH));
        assertNull(VideoInfoUtils.getSDCardVideoInfo("/sdcard/song.m4a"));
    }
}
