/*
 * Runs a CutPastQueueTask on a 300x450 white photo holding a blue rectangle, against a local
 * CutOutStandInServer whose base URL is passed through a system property. The listener stores the
 * delivered bitmap. The test then checks the static ArtCutOutWrap fields left behind: the cutout
 * must be that same bitmap, and the mask must have the photo's size, be clear in the background
 * and be opaque over the rectangle. stop() shuts down the server and clears the property.
 */
package com.quaverel.videomaker.powers.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.powers.cutout.AiCutPaster;
import com.quaverel.videomaker.powers.cutout.CutOutStandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPastQueueTaskTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(AiCutPaster.CUTOUT_URL_PROPERTY);
    }

    @Test
    public void leavesTheCutOutAndThePhotoSizedMaskForTheEditors() throws Exception {
        server = CutOutStandInServer.start(0);
        System.setProperty(AiCutPaster.CUTOUT_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // drawRect takes left, top, right and bottom, so the rectangle spans x 100 to 200 and y
        // 100 to 350.
        new Canvas(photo).drawRect(100, 100, 200, 350, paint);
        final Bitmap[] result = new Bitmap[1];
        CutPastQueueTask task = new CutPastQueueTask(RuntimeEnvironment.getApplication());
        task.setOnQueueTaskListener(new QueueTask.OnQueueTaskListener() {
            @Override
            public void onFail(QueueTask t) {
                throw new AssertionError("failed: " + ((CutPastQueueTask) t).getErrorInfo());
            }

            @Override
            public void onLoad(QueueTask t, Bitmap bitmap) {
                result[0] = bitmap;
            }
        });
        task.load(photo);
        // On timeout result stays null, and assertSame then compares null with the stored cutout.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // assertSame checks identity: the bitmap passed to onLoad must be the very object stored
        // in ArtCutOutWrap.cutout.
        assertSame(result[0], ArtCutOutWrap.cutout);
        assertEquals(300, ArtCutOutWrap.maskBit.getWidth());
        assertEquals(450, ArtCutOutWrap.maskBit.getHeight());
        // The point (20, 20) lies in the white background outside the rectangle, so the mask must
        // be fully transparent there.
        assertEquals(0, Color.alpha(ArtCutOutWrap.maskBit.getPixel(20, 20)));
        // The point (150, 225) is the rectangle's centre; the ints widen to the double overload
        // with delta 40, so any alpha from 215 to 255 passes.
        assertEquals(255, Color.alpha(ArtCutOutWrap.maskBit.getPixel(150, 225)), 40);
    }
}
