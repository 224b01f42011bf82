/*
 * Runs MutilPowerPrepareActivity end to end against local HTTP servers for the cut-out and AI
 * image steps, whose addresses reach the app through system properties. setUp writes a project
 * file for the effect and loads two models, each with a cut step and then an AI cartoon step, into
 * the ProcessCmdManager singleton; photo writes a picked picture and prepare starts the activity
 * with the picker's extras. The tests then poll the main looper until the activity starts the next
 * screen, finishes or shows a dialog, and check the cached pictures, the progress text and the
 * next intent.
 */
package com.quaverel.videomaker.powers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norratec.sggl.core.SGModelList;
import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.cutout.AiCutPaster;
import com.quaverel.videomaker.powers.cutout.CutOutStandInServer;
import com.quaverel.videomaker.powers.preprocess.ProcessCmdManager;
import com.sun.net.httpserver.HttpServer;
import com.valvito.canshowing.uilib.bean.MenuBean;

import org.cyvirix.aiimage.AIImageProcess;
import org.cyvirix.aiimage.AIImageStandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MutilPowerPrepareActivityTest {
    private HttpServer cutOut;
    private HttpServer aiImage;
    /**
     * The effect resource named ai_test, from which both the project path and the per-model cache
     * paths are derived.
     */
    private ArtCutEffectRes res;

    @Before
    public void setUp() throws Exception {
        cutOut = CutOutStandInServer.start(0);
        aiImage = AIImageStandInServer.start(0);
        // The real port is read back from the running server; the base URL ends in a slash.
        System.setProperty(AiCutPaster.CUTOUT_URL_PROPERTY, "http://127.0.0.1:" + cutOut.getAddress().getPort() + "/");
        System.setProperty(AIImageProcess.SERVER_PROPERTY, "http://127.0.0.1:" + aiImage.getAddress().getPort() + "/");
        res = new ArtCutEffectRes();
        res.setResName("ai_test");
        // A template effect: its project is on disk.
        File project = new File(FileConfig.getCutEffectResJsonPath(RuntimeEnvironment.getApplication(), res));
        project.getParentFile().mkdirs();
        Files.write(project.toPath(), "{}".getBytes());
        // Each of the two models is cut out, then goes through the AI step.
        SGModelList models = new SGModelList(null);
        // Both entries are pre steps; the second carries cartoon as its value, the step whose
        // posterized colours the tests check.
        String steps = "{\"process_list\":[{\"type\":\"pre\",\"name\":\"cut\"},{\"type\":\"pre\",\"name\":\"ai\",\"value\":\"cartoon\"}]}";
        // Two models, matching model_num 2 below, so two pictures are cached.
        models.addModel(steps, "model.png", null);
        models.addModel(steps, "model.png", null);
        ProcessCmdManager.getInstance().setEffectProcessList(models);
    }

    @After
    public void tearDown() {
        cutOut.stop(0);
        aiImage.stop(0);
        System.clearProperty(AiCutPaster.CUTOUT_URL_PROPERTY);
        System.clearProperty(AIImageProcess.SERVER_PROPERTY);
    }

    /** A 240x320 photo: a plain blue background with a person-sized box of the given colour. */
    private Uri photo(int personColor) throws Exception {
        // Pixels x 80..159 and y 80..239 form an 80x160 box in the middle of the frame, the area
        // the cut-out is expected to crop to, which is why the cached width is later checked to be
        // under 120.
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(0, 90, 200));
        for (int y = 80; y < 240; y++) {
            for (int x = 80; x < 160; x++) {
                bmp.setPixel(x, y, personColor);
            }
        }
        // The same file name is used every time, so each call overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private MutilPowerPrepareActivity prepare(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MutilPowerPrepareActivity.class);
        // The extras the picker (ArtCutOutPhotoSelector) hands on.
        intent.putExtra("uri", uri);
        intent.putExtra("effect_res", res);
        intent.putExtra("cameraUri", false);
        intent.putExtra("model_num", 2);
        intent.putExtra("is_mp4", true);
        // setup takes the activity through create, start and resume, and the preparation then runs
        // while the looper is idled.
        return Robolectric.buildActivity(MutilPowerPrepareActivity.class, intent).setup().get();
    }

    private interface Done {
        boolean done();
    }

    private static void waitFor(Done done) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 seconds of real time, because the servers answer on
        // other threads; the final assertion reports timed out if the condition never holds.
        for (int i = 0; i < 1500 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.done());
    }

    @Test
    public void cutsOutRunsTheAiStepCachesEachModelAndOpensTheResult() throws Exception {
        final MutilPowerPrepareActivity activity = prepare(photo(Color.rgb(224, 172, 144)));
        final Intent[] next = new Intent[1];
        // next[0] keeps the first started intent because getNextStartedActivity removes it;
        // finishing also ends the wait, so a failed run shows up in the assertion below instead of
        // as a timeout.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing());

        // The progress text is the failure message, so a run that finished without starting the
        // result says which step it stopped at.
        assertNotNull(activity.progressText.getText().toString(), next[0]);
        assertEquals(PowerMainActivity.class.getName(), next[0].getComponent().getClassName());
        ArrayList<String> pics = next[0].getStringArrayListExtra("user_pics");
        assertEquals(2, pics.size());
        for (int i = 0; i < 2; i++) {
            Bitmap cached = BitmapFactory.decodeFile(FileConfig.getUserEffectPicCacheFilePathName(activity, res, i));
            // The cut-out is cropped to the person, and the AI step posterized its colours.
            assertTrue(cached.getWidth() < 120);
            // OR-ing in 0xFF000000 forces full alpha so only the RGB values are compared; the
            // centre pixel lies inside the person box.
            assertEquals(Color.rgb(255, 170, 170), cached.getPixel(cached.getWidth() / 2, cached.getHeight() / 2) | 0xFF000000);
        }
        // The counter must reach its own total, so every step ran.
        assertTrue(activity.progressText.getText().toString().endsWith("5/5"));
        // The cartoon picture keeps the full 240-pixel photo width, unlike the cropped cache
        // pictures.
        assertEquals(240, ArtCutOutWrap.cartoon.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShippedPhotoTemplateCutsOutAndRunsItsAiStep() throws Exception {
        EffectLibStandInServer lib = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
        try {
            // The preview loads the served template and Go hands its model steps on to the picker.
            String image = lib.baseUrl() + "/files/preview.png";
            MenuBean bean = new MenuBean("t2", "Photo", "", "Photo", "", "720", "960", lib.baseUrl() + "/files/template_photo.zip",
                    image, image, 1, 0, 21, 1, 0, "", "", "", false, "effect", "", new ArrayList<MenuBean>());
            Intent open = new Intent(RuntimeEnvironment.getApplication(), PowerPreviewActivity.class).putExtra("effect", bean);
            // setup alone leaves the window unfocused, so focus is given explicitly, as on a
            // device.
            final PowerPreviewActivity preview = Robolectric.buildActivity(PowerPreviewActivity.class, open).setup().windowFocusChanged(true).get();
            // modelList is set once the served template has been read, after which Go can pass its
            // steps on.
            waitFor(() -> preview.modelList != null);
            preview.findViewById(R.id.preveiw_go_container).performClick();
            // The picker itself is skipped: its intent gets the photo uri and starts the prepare
            // activity directly.
            Intent picked = shadowOf(preview).getNextStartedActivity().putExtra("uri", photo(Color.rgb(224, 172, 144)));

            final MutilPowerPrepareActivity activity = Robolectric.buildActivity(MutilPowerPrepareActivity.class, picked).setup().get();
            final Intent[] next = new Intent[1];
            waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing());
            assertNotNull(activity.progressText.getText().toString(), next[0]);
            assertEquals(PowerMainActivity.class.getName(), next[0].getComponent().getClassName());
            // Crop, cut-out, the AI step (posterized colours) and the one model's cache.
            assertTrue(activity.progressText.getText().toString().endsWith("4/4"));
            // activity.effectRes is used because the resource came through the picker intent, not
            // from the res field.
            Bitmap cached = BitmapFactory.decodeFile(FileConfig.getUserEffectPicCacheFilePathName(activity, activity.effectRes, 0));
            assertEquals(Color.rgb(255, 170, 170), cached.getPixel(cached.getWidth() / 2, cached.getHeight() / 2) | 0xFF000000);
        } finally {
            lib.stop();
        }
    }

    @Test
    public void showsTheNoFaceDialogWhenTheAiStepRefuses() throws Exception {
        final MutilPowerPrepareActivity activity = prepare(photo(Color.rgb(40, 200, 60)));
        // The green box, unlike the skin-toned one in the other tests, is expected to make the AI
        // step refuse, so the wait is for a dialog rather than a next screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView next = dialog.findViewById(R.id.noface_next);
        // The progress text keeps the failure message the activity shows when the AI step fails.
        assertEquals("Loading ... AI任务执行失败 ", activity.progressText.getText().toString());
        // Tapping the next button in the no-face dialog is expected to close the preparation.
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
