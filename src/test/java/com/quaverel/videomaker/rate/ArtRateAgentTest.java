/*
 * Exercises ArtRateAgent's static flag, its share counting and its rate dialog on a plain
 * Activity. setUp resets showRate, and save() mirrors an editor's save: each call adds one share
 * and then re-evaluates the flag. The tests check the on/off pattern over four saves, that five
 * stars opens the store listing and stops later prompts, and that two stars opens a feedback mail.
 */
package com.quaverel.videomaker.rate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quaverel.videomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArtRateAgentTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showRate is static and would otherwise carry over from the previous test.
        ArtRateAgent.showRate = false;
    }

    /** What the editors do on each save: count the share, then decide; showRate skips the save interstitial. */
    private boolean save() {
        // Counting comes before the check, so the first check already sees one share.
        ArtRateAgent.setInShareCount(activity);
        ArtRateAgent.showRate = ArtRateAgent.isShowRate(activity);
        return ArtRateAgent.showRate;
    }

    @Test
    public void shareCadenceDecidesWhenTheSaveInterstitialIsSkipped() {
        // Defaults: rate_first_show 1, rate_again_times 1; the count is taken before the check.
        assertArrayEquals(new boolean[]{false, true, false, true}, new boolean[]{save(), save(), save(), save()});
    }

    @Test
    public void rateDialogFiveStarsOpensStoreAndEndsPrompts() {
        // Two saves turn the flag on before the dialog is shown; the third test sets the flag
        // directly for the same purpose.
        save();
        assertTrue(save());
        ArtRateAgent.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ArtRateDialog && dialog.isShowing());
        // The star tap selects the rating, and the rate button then acts on it.
        dialog.findViewById(R.id.iv_star_5).performClick();
        dialog.findViewById(R.id.rate_btn).performClick();
        // Idling runs anything the button posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // One rated showing counts once toward the total.
        assertEquals(1, ArtRateAgent.getTotalShowCount(activity));
        // These saves are the third and fourth; with the default cadence the fourth would turn the
        // flag on, but after a five-star rating it must stay off.
        save();
        assertFalse(save());
    }

    @Test
    public void rateDialogFewerStarsOpensFeedbackMail() {
        ArtRateAgent.showRate = true;
        ArtRateAgent.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_star_2).performClick();
        dialog.findViewById(R.id.rate_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        // A low rating that leads to feedback is recorded as well.
        assertTrue(ArtRateAgent.isRateOrFeedBack(activity));
    }
}
