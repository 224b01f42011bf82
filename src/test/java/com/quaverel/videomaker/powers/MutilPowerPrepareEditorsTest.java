/*
 * Checks where MutilPowerPrepareActivity goes after the default cut-out chain, by effect type: a
 * normal effect goes to the mask editor, and a cartoonA effect goes to the cartoon screen with
 * hasMask set. prepare starts the cut-out server, points the app at it, writes a white photo with
 * a blue box, clears the shared mask and waits for the activity to start its next screen, and stop
 * shuts the server after each test.
 */
package com.quaverel.videomaker.powers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.comic.ArtCartoonShowActivity;
import com.quaverel.videomaker.cutouteffect.cutout.ArtManualAdjustMaskActivity;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.cutout.AiCutPaster;
import com.quaverel.videomaker.powers.cutout.CutOutStandInServer;
import com.norratec.sggl.core.SGModelList;
import com.quaverel.videomaker.powers.preprocess.ProcessCmdManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MutilPowerPrepareEditorsTest {
    private HttpServer server;

    @After
    public void stop() {
        // server is only set inside prepare, so each test must call prepare before this runs.
        server.stop(0);
        System.clearProperty(AiCutPaster.CUTOUT_URL_PROPERTY);
    }

    private Intent prepare(String type) throws Exception {
        server = CutOutStandInServer.start(0);
        System.setProperty(AiCutPaster.CUTOUT_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The blue box covers x 100 to 200 and y 100 to 300 of the 300x400 photo.
        new Canvas(photo).drawRect(100, 100, 200, 300, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtCutEffectRes res = new ArtCutEffectRes();
        res.setResName("effect_" + type);
        res.setType(type);
        // maskBit is static, so it is reset here; the non-null check below then proves that this
        // run made the mask.
        ArtCutOutWrap.maskBit = null;
        // No template, so no model steps: the default chain (the cut-out) runs.
        ProcessCmdManager.getInstance().setEffectProcessList(new SGModelList(null));
        // Only uri and effect_res are passed, fewer extras than the template flow hands on.
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(file)).putExtra("effect_res", res);
        MutilPowerPrepareActivity activity = Robolectric.buildActivity(MutilPowerPrepareActivity.class, intent).setup().get();
        // peekNextStartedActivity leaves the intent in place so it can be taken and returned after
        // the checks; the wait is up to 1500 rounds of 20 ms.
        for (int i = 0; i < 1500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the wait ran out, these checks fail before a null intent could be returned.
        assertNotNull(ArtCutOutWrap.maskBit);
        assertEquals(ArtCutOutWrap.cartoon.getWidth(), ArtCutOutWrap.maskBit.getWidth());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCutPasteEffectGoesToTheMaskEditor() throws Exception {
        Intent next = prepare("normal");
        assertEquals(ArtManualAdjustMaskActivity.class.getName(), next.getComponent().getClassName());
        // The resource is handed on unchanged, so the mask editor gets the same name.
        assertEquals("effect_normal", ((ArtCutEffectRes) next.getSerializableExtra("effect_res")).getResName());
    }

    @Test
    public void aCartoonEffectGoesToTheCartoonScreenWithItsMask() throws Exception {
        Intent next = prepare("cartoonA");
        assertEquals(ArtCartoonShowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasMask", false));
    }
}
