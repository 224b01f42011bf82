/*
 * Tests the template preview screen against a local HTTP server that is started before each test
 * and stopped after it. The start helper builds a MenuBean whose zip and image URLs point at that
 * server, launches the activity with it as the "effect" extra and gives the window focus. One test
 * lets a served zip download, then checks the progress bar, the overlay, the saved JSON and the
 * picker launch. The other requests a zip name that is expected to fail and looks for the retry
 * dialog.
 */
package com.quaverel.videomaker.powers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutPhotoSelector;
import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.valvito.canshowing.uilib.bean.MenuBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PowerPreviewActivityTest {

    /**
     * Recreated in setUp for every test, so no test sees another test's server.
     */
    private EffectLibStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and every URL is built from baseUrl() rather than from a fixed port.
        server = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PowerPreviewActivity start(String zip) {
        String image = server.baseUrl() + "/files/preview.png";
        // Only the zip URL differs between the tests; both image arguments point at the same
        // served preview.png.
        MenuBean bean = new MenuBean("t1", "Dance", "", "Dance", "", "720", "1280", server.baseUrl() + "/files/" + zip,
                image, image, 1, 0, 21, 1, 0, "", "", "", false, "effect", "", new ArrayList<MenuBean>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerPreviewActivity.class).putExtra("effect", bean);
        // get() returns the activity while the download is still in progress, which is why the
        // tests poll afterwards.
        return Robolectric.buildActivity(PowerPreviewActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void downloadsLoadsTheTemplateAndGoOpensThePicker() throws Exception {
        PowerPreviewActivity activity = start("template_dance.zip");
        // Polls for up to 300 rounds of 50 ms, taking modelList being set as the end of download
        // and load; the loop itself never fails, so a timeout shows up in the assertions below.
        for (int i = 0; i < 300 && activity.modelList == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.download_progress)).getProgress());
        // The download overlay is out of the way of the playing template.
        assertFalse(activity.findViewById(R.id.view_preview_downloading).isShown());
        // The resource is recovered from the activity, so the JSON path checked is the one the
        // activity wrote to.
        ArtCutEffectRes res = PowerPreviewActivity.getCutEffectResFor(activity);
        assertTrue(new File(FileConfig.getCutEffectResJsonPath(activity, res)).isFile());
        assertNotNull(activity.modelList);

        activity.findViewById(R.id.preveiw_go_container).performClick();
        // No looper idling happens before this read, so the Go tap must start the picker within
        // the click itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtCutOutPhotoSelector.class.getName(), next.getComponent().getClassName());
        assertEquals(res.getZipUrl(), ((ArtCutEffectRes) next.getSerializableExtra("effect_res")).getZipUrl());
        assertEquals(1, next.getIntExtra("model_num", -1));
    }

    @Test
    public void aFailedDownloadAsksToTryAgain() throws Exception {
        PowerPreviewActivity activity = start("no_such_effect.zip");
        // getLatestDialog stays null until some dialog is shown, so the loop ends at the first
        // dialog of any kind.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the start of the message is compared.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_tips_info)).getText().toString().startsWith("Download failed"));
    }
}
