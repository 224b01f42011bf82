/*
 * Runs the activity end to end on a template laid out in the app's effect data folder. The
 * template files are copied from the test classpath, a 30x50 green PNG is saved as the first user
 * picture, and the same bitmap is assigned to ArtCutOutWrap.cartoon. The intent carries the effect
 * resource, the picture list and is_mp4, and the controller delivers window focus after setup. The
 * test waits for the model list and play state 1, then taps the OK control and checks the share
 * intent that it starts.
 */
package com.quaverel.videomaker.powers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.effect.ArtShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerMainActivityTest {

    /**
     * Condition that waitFor polls; it is evaluated on the test thread between looper idles.
     */
    private interface Done {
        boolean done();
    }

    /**
     * Alternates idling the main looper, so posted callbacks run, with 20 ms sleeps so background
     * work can progress: 1500 rounds of 20 ms is about 30 seconds of sleep. The assertion checks
     * the condition once more, so a condition that turns true in the last round still passes.
     */
    private static void waitFor(Done done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.done());
    }

    @Test
    public void putsTheUserPictureIntoTheTemplateAndSavesTheProject() throws Exception {
        ArtCutEffectRes res = new ArtCutEffectRes();
        res.setResName("main_test");
        // The data folder is derived from the resource name, so setResName must come first; mkdirs
        // creates that folder together with its user picture subfolder.
        File data = new File(FileConfig.getCutEffectResDataPath(RuntimeEnvironment.getApplication(), res));
        new File(data, FileConfig.USER_PIC_DIR_NAME).mkdirs();
        for (String name : new String[]{"project.json", "model.png", "photo.png", "sticker.gif"}) {
            // getResourceAsStream returns null when the file is missing from the test resources,
            // and Files.copy then throws; without copy options it also throws if the target file
            // already exists.
            try (InputStream in = getClass().getResourceAsStream("/sggl/" + name)) {
                // project.json is stored under FileConfig.PROJECT_FILE_NAME, and the other three
                // files keep their names.
                Files.copy(in, new File(data, name.equals("project.json") ? FileConfig.PROJECT_FILE_NAME : name).toPath());
            }
        }
        Bitmap picture = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The picture is written to the cache path for index 0, while the extra lists the cache
        // file name for the same index.
        try (FileOutputStream out = new FileOutputStream(FileConfig.getUserEffectPicCacheFilePathName(RuntimeEnvironment.getApplication(), res, 0))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtCutOutWrap.cartoon = picture;
        ArrayList<String> pics = new ArrayList<>();
        pics.add(FileConfig.getUserEffectPicCacheFileName(RuntimeEnvironment.getApplication(), res, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerMainActivity.class)
                .putExtra("effect_res", res).putStringArrayListExtra("user_pics", pics).putExtra("is_mp4", true);
        // setup() drives create, start and resume, and window focus is delivered as a separate
        // step afterwards.
        ActivityController<PowerMainActivity> controller = Robolectric.buildActivity(PowerMainActivity.class, intent).setup();
        final PowerMainActivity activity = controller.get();
        controller.windowFocusChanged(true);

        // The template loads, its model slot takes the user's picture, and playback starts.
        waitFor(() -> activity.modelList != null && activity.glView.getPlayManager().getPlayState() == 1);
        // Slot 0 of the model list must report the same name that was passed in user_pics.
        assertEquals(pics.get(0), activity.modelList.getFileName(0));

        activity.findViewById(R.id.pm_top_ok_container).performClick();
        // A one-element array lets the lambda store the intent, because locals captured by a
        // lambda must be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the short-circuit keeps the
        // first intent seen instead of polling again and losing it on the final check.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ArtShareActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("key_share_video", false));
        // The share intent must point at a new project JSON file that exists on disk, not only
        // name one.
        assertTrue(new File(next[0].getStringExtra(ArtShareActivity.IN_EFFECT_NEW_JSON_PATH)).isFile());
        assertNotNull(next[0].getStringExtra(ArtShareActivity.OUT_PUT_FILE));
    }
}
