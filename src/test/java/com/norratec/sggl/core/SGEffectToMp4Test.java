/*
 * Runs an MP4 export of the copied test project under Robolectric and cancels it from the first
 * progress callback. A short silent AAC track is registered for the project's music file, and the
 * exporter runs asynchronously. A latch released by either done or cancelled lets the test wait up
 * to 20 seconds before checking the logged sequence, the format flag and the output file.
 */
package com.norratec.sggl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.scene.graph.GlobalGraph;

@RunWith(RobolectricTestRunner.class)
public class SGEffectToMp4Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportRendersFramesThroughTheEncoderAndCancels() throws Exception {
        GlobalGraph global = GlobalGraph.load(SGGLViewTest.copyProject(tmp.getRoot()));
        global.children.remove(2); // the gif's native decoder has no frames on the JVM
        global.saveToFile("export.json");
        String project = global.dirPath + "export.json";
        // 100000 microseconds of stereo AAC at 44100 Hz, backed by 512 zero bytes, so the music
        // file opens without real audio data.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        aac.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(global.dirPath + "music.aac"), aac, new byte[512]);
        File mp4 = new File(tmp.getRoot(), "out.mp4");
        final SGEffectToMp4 exporter = new SGEffectToMp4(RuntimeEnvironment.getApplication());
        // One count: whichever of done or cancelled arrives first releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final StringBuilder log = new StringBuilder();
        exporter.exportAsyn(project, mp4.getPath(), new SGWorkListener() {
            @Override public void progressUpdate(int percent, String msg) {
                log.append("progress ").append(percent).append(';');
                // The JVM's codec never ends its stream, so the export is cancelled once a frame
                // has gone through the encoder and muxer.
                exporter.cancle();
            }
            @Override public void done(Boolean ok, String msg) {
                log.append("done ").append(ok).append(' ').append(msg).append(';');
                latch.countDown();
            }
            @Override public void cancelled(String msg) {
                log.append("cancelled;");
                latch.countDown();
            }
        });
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        // Exactly one progress report, at 33 percent, then cancelled. The cancel from the first
        // callback must stop further progress and prevent any done call.
        assertEquals("progress 33;cancelled;", log.toString());
        // The exporter must have recorded a format change before the cancel took effect.
        assertTrue(exporter.formatChanged);
        // A cancelled export must leave no output file behind.
        assertFalse(mp4.exists());
    }
}
