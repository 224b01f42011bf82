/*
 * Tests the editing view over a copied project. Loading builds the graph and a project without a
 * global root fails. Swapping a model picture keeps its placement, and touch drags and pinches the
 * selected node. Saving writes JSON that reloads equal, drawn frames follow the animation tracks,
 * and background sound reaches an audio track. setUp gives each test a fresh copy of the files and
 * a new view. Asynchronous calls report through Result, which waits on a latch for one done call.
 * copyProject and Result are also reused by the exporter and media browser tests.
 */
package com.norratec.sggl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.scene.graph.GifGraph;
import app.scene.graph.GlobalGraph;
import app.scene.graph.ImageNode;
import app.scene.graph.TextNode;
import geometry.Point2;
import geometry.Rect2;

@RunWith(RobolectricTestRunner.class)
public class SGGLViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SGGLView view;
    String projectPath;

    /** Collects one done() callback. */
    static class Result extends SGWorkListener {
        /**
         * Counted down once in done, so await returns after the first callback; a later callback
         * would only overwrite ok and msg.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        Boolean ok;
        String msg;

        @Override public void done(Boolean ok, String msg) {
            this.ok = ok;
            this.msg = msg;
            latch.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test after 10 seconds with no callback instead of hanging.
            assertTrue("no callback", latch.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Copies the test project (sggl/ in test resources) into a fresh folder. */
    static String copyProject(File dir) throws Exception {
        // Files.copy throws if a target already exists, so dir must be empty of these names; a
        // missing resource gives a null stream and the copy fails.
        for (String name : new String[]{"project.json", "model.png", "photo.png", "sticker.gif"}) {
            try (InputStream in = SGGLViewTest.class.getResourceAsStream("/sggl/" + name)) {
                Files.copy(in, new File(dir, name).toPath());
            }
        }
        return new File(dir, "project.json").getPath();
    }

    @Before
    public void setUp() throws Exception {
        projectPath = copyProject(tmp.getRoot());
        view = new SGGLView(RuntimeEnvironment.getApplication());
    }

    /**
     * Loads the project, fails the test with the callback message unless loading succeeded, then
     * returns the renderer's graph.
     */
    GlobalGraph load() throws Exception {
        Result r = new Result();
        view.loadAsyn(projectPath, r);
        r.await();
        assertTrue(r.msg, r.ok);
        return view.render.getGlobalUnsafe();
    }

    @Test
    public void loadAsynBuildsTheProjectAndCallsBack() throws Exception {
        GlobalGraph global = load();
        assertSame(view.loadedGraph, global);
        // The effect path is the project folder with a trailing slash; file names are joined to it
        // by plain concatenation, as the reload in the save test does.
        assertEquals(tmp.getRoot().getPath() + "/", view.getEffectPath());
        assertEquals(3, global.children.size());
        ImageNode model = (ImageNode) global.children.get(0);
        // The project holds three children in order: a model image 40 wide, a text node 256 wide
        // with two visibility keys, and a gif. The sound is music.aac, looped twice.
        assertEquals(40, model.bounds.width(), 0);
        assertEquals(1, view.getModelList().getModelNum());
        assertEquals("cutout", view.getModelList().getPreProcess(0));
        TextNode text = (TextNode) global.children.get(1);
        assertEquals(256, text.bounds.width(), 0);
        // The text bitmap must still be usable after loading, not recycled.
        assertFalse("text bitmap kept for upload", text.bitmap.isRecycled());
        assertEquals(2, text.animation.visibilityAnimation.visibilities.size());
        assertTrue(global.children.get(2) instanceof GifGraph);
        assertEquals("music.aac", global.bgSound.filePath);
        assertEquals(2, global.bgSound.loopCount);
        assertTrue(view.exportTypeIsMp4());
    }

    @Test
    public void loadAsynReportsAProjectWithoutGlobalRoot() throws Exception {
        File bad = tmp.newFile("bad.json");
        // A root of class image rather than a global graph must give done(false).
        Files.write(bad.toPath(), "{\"className\": \"image\"}".getBytes());
        Result r = new Result();
        view.loadAsyn(bad.getPath(), r);
        assertEquals(Boolean.FALSE, r.await().ok);
    }

    @Test
    public void changeModelAsynSwapsThePictureIntoTheOldPlace() throws Exception {
        GlobalGraph global = load();
        ImageNode model = (ImageNode) global.children.get(0);
        // The model's world rectangle before the swap; the new picture is fitted into this place.
        Rect2 before = model.matrix.transformRect(model.bounds);
        Result r = new Result();
        view.getModelList().changeModelAsyn(0, "photo.png", r);
        assertTrue(r.await().msg, r.ok);
        assertEquals("photo.png", model.imageFileName);
        assertEquals(20, model.bounds.width(), 0);
        Rect2 after = model.matrix.transformRect(model.bounds);
        // 20x20 fitted into the old 40x20 place: 20 wide, centered on it.
        assertEquals(before.center().x, after.center().x, 1e-3);
        assertEquals(before.center().y, after.center().y, 1e-3);
        assertEquals(20, after.width(), 1e-3);
        // Index 5 is past the single model, so the change must report failure.
        assertEquals(Boolean.FALSE, changeModel(5).ok);
    }

    Result changeModel(int index) throws Exception {
        Result r = new Result();
        view.getModelList().changeModelAsyn(index, "photo.png", r);
        return r.await();
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0 to n-1, so two pairs
     * make a two-finger event and an odd trailing value is ignored.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchScalesTheSelectedNode() throws Exception {
        GlobalGraph global = load();
        // With a 200x400 viewport the 400x800 effect fits at scale 0.5, so one view pixel is two
        // world units.
        view.render.viewport.width = 200;
        view.render.viewport.height = 400;
        view.portFitSmart(); // 400x800 effect rect at half size
        ImageNode model = (ImageNode) global.children.get(0);
        // model covers world (100..140, 200..220), view (50..70, 100..110)
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 55, 105));
        assertSame(model, view.render.selectedGraph);
        // The first move at the down point sets the drag origin. The second moves 10 and 20 view
        // pixels, which is 20 and 40 in world, taking the translation from 100,200 to 120,240.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 105));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 65, 125));
        assertEquals(120, model.matrix.m31, 1e-3);
        assertEquals(240, model.matrix.m32, 1e-3);
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 65, 125));

        // The two pointers start 10 apart and end 20 apart, doubling the spacing, so the model's
        // 40x20 size scales by 2 to 80x40.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 115, 70, 115));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 115, 75, 115));
        Rect2 onScreen = model.matrix.transformRect(model.bounds);
        assertEquals(80, onScreen.width(), 1e-3);
        assertEquals(40, onScreen.height(), 1e-3);
    }

    @Test
    public void saveJsonAsynWritesJsonThatLoadsBackEqual() throws Exception {
        GlobalGraph global = load();
        Result r = new Result();
        view.saveJsonAsyn("saved.json", r);
        assertTrue(r.await().ok);
        // Reloading the written file and comparing JSON strings checks that every saved field
        // survives the round trip, including both visibility keys.
        GlobalGraph back = GlobalGraph.load(view.getEffectPath() + "saved.json");
        assertEquals(global.toJson().toString(), back.toJson().toString());
        assertEquals(2, back.children.get(1).animation.visibilityAnimation.visibilities.size());
    }

    @Test
    public void saveJsonAsynReportsAWriteThatFails() throws Exception {
        load();
        Result r = new Result();
        // The folder does not exist, so the write fails and done must report false.
        view.saveJsonAsyn("missing-dir/saved.json", r);
        assertEquals(Boolean.FALSE, r.await().ok);
    }

    @Test
    public void aFrameDrawsWithAGifThatCouldNotBeOpened() throws Exception {
        load(); // the gif's native decoder does not load on the JVM
        view.render.onSurfaceChanged(null, 200, 400);
        view.render.onDrawFrame(null);
        // The frame must finish and release the global lock even though the gif could not be
        // opened.
        assertFalse(view.render.globalLock.isLocked());
    }

    @Test
    public void drawnFramesFollowTheAnimationTracks() throws Exception {
        GlobalGraph global = load();
        global.children.remove(2); // the gif's native decoder has no frames on the JVM
        // A 1000 ms duration; the tracks are sampled at 250 ms and again at 750 ms.
        global.exporter.durationMillis = 1000;
        ImageNode model = (ImageNode) global.children.get(0);
        TextNode text = (TextNode) global.children.get(1);
        view.render.onSurfaceChanged(null, 200, 400);
        SGPlayerManager player = view.getPlayManager();
        player.seekTo(250);
        view.render.onDrawFrame(null);
        // pivot (20,10): scale and rotation keep it, translation 12.5 then base (100,200) move it
        Point2 pivot = model.matrix.transformPoint(new Point2(20, 10));
        assertEquals(132.5, pivot.x, 1e-3);
        assertEquals(210, pivot.y, 1e-3);
        // The determinant of the linear part is the area scale. 2.25 matches, for example, 1.5 on
        // each axis, and rotation leaves it unchanged.
        assertEquals(2.25, model.matrix.m11 * model.matrix.m22 - model.matrix.m12 * model.matrix.m21, 1e-3);
        // At 250 ms the model's alpha must be 0.25 and the text hidden; by 750 ms the text must be
        // visible.
        assertEquals(0.25, model.alpha, 1e-3);
        assertFalse(text.visible);
        player.seekTo(750); // the 500 ms scale track runs its second loop
        view.render.onDrawFrame(null);
        // The same area scale as at 250 ms, since the scale track is at the same point of its
        // loop.
        assertEquals(2.25, model.matrix.m11 * model.matrix.m22 - model.matrix.m12 * model.matrix.m21, 1e-3);
        assertTrue(text.visible);
    }

    @Test
    public void backgroundSoundDecodesIntoAMonoAudioTrack() throws Exception {
        // One second of 8000 Hz mono AAC. The decoder registered below copies each input buffer to
        // its output, so the decoded bytes reach the audio track unchanged.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        aac.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(tmp.getRoot() + "/music.aac"), aac, new byte[1024]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        final CountDownLatch written = new CountDownLatch(1);
        final AudioFormat[] format = new AudioFormat[1];
        // The listener fires on the first write to an AudioTrack and captures its format; the
        // latch then lets the test check for a single channel.
        ShadowAudioTrack.addAudioDataListener((track, bytes, audioFormat) -> {
            format[0] = audioFormat;
            written.countDown();
        });
        load();
        view.getPlayManager().start();
        assertTrue(written.await(10, TimeUnit.SECONDS));
        assertEquals(1, format[0].getChannelCount());
        view.finish();
    }
}
