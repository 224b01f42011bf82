/*
 * Runs an AiImageQueueTask of type "sr" against a local AIImageStandInServer, passing the server
 * URL through a system property, and checks the size of the bitmap it delivers. The listener turns
 * onFail into an assertion error and keeps the onLoad bitmap in a one-element array, which the
 * test polls while idling the main looper. stop() shuts down the server and clears the property.
 */
package com.quaverel.videomaker.powers.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cyvirix.aiimage.AIImageProcess;
import org.cyvirix.aiimage.AIImageStandInServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiImageQueueTaskTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        // System properties last for the whole JVM, so leaving this set would point later tests at
        // a server that is gone.
        System.clearProperty(AIImageProcess.SERVER_PROPERTY);
    }

    /** "sr" sends a picture over the pixel budget at half size, so the doubled result keeps its size. */
    @Test
    public void srRequestShrinksBeforeTheServiceEnlarges() throws Exception {
        server = AIImageStandInServer.start(0);
        // The base URL includes the trailing slash.
        System.setProperty(AIImageProcess.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // 1800x1200 is 2,160,000 pixels; halved to 900x600 and then doubled by the service, it
        // comes back as 1800x1200.
        Bitmap photo = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(224, 172, 144));
        final Bitmap[] result = new Bitmap[1];
        AiImageQueueTask task = new AiImageQueueTask(RuntimeEnvironment.getApplication());
        task.setType("sr");
        task.setOnQueueTaskListener(new QueueTask.OnQueueTaskListener() {
            @Override
            public void onFail(QueueTask t) {
                // The error reaches JUnit when onFail is delivered through the main looper, which
                // the loop below idles on the test thread.
                throw new AssertionError("failed: " + ((AiImageQueueTask) t).getError());
            }

            @Override
            public void onLoad(QueueTask t, Bitmap bitmap) {
                result[0] = bitmap;
            }
        });
        task.load(photo);
        // Up to 1500 rounds of 20 ms; on timeout result stays null and assertNotNull reports the
        // failure.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(result[0]);
        assertEquals(1800, result[0].getWidth());
        assertEquals(1200, result[0].getHeight());
    }
}
