/*
 * Runs ArtPasteActivity with the effects loaded by CutoutTestFixture and a fixture photo placed in
 * the static ArtCutOutWrap.cutout before each test. open passes the chosen effect and a 60×160
 * person rect, builds the activity and idles. item scrolls the content list so a holder exists for
 * the position, and indexOf finds an effect by name. apply clicks an effect's image and waits
 * until mainViewContainer holds a single view of the expected class. The tests cover tabs, a
 * missing cut-out, download progress, view types, the background picker, the random button, saving
 * and the back dialog.
 */
package com.quaverel.videomaker.cutouteffect;

import static com.quaverel.videomaker.cutouteffect.CutoutTestFixture.find;
import static com.quaverel.videomaker.cutouteffect.CutoutTestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.ArtCutResProgressView;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.backfore.ArtBackForeWithFilterView;
import com.quaverel.videomaker.cutouteffect.cutout.ArtCutoutPicRect;
import com.quaverel.videomaker.cutouteffect.cutout.ArtManualAdjustMaskActivity;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.cutouteffect.stuffBody.ArtStuffBodyView;
import com.quaverel.videomaker.cutouteffect.video.ui.VideoEfView;
import com.quaverel.videomaker.effect.ArtShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtPasteActivityTest {
    @Before
    public void setUp() throws Exception {
        CutoutTestFixture.loadLibrary(RuntimeEnvironment.getApplication());
        // The activity reads the cut-out from this static field; closesWithoutACutOut sets it to
        // null instead.
        ArtCutOutWrap.cutout = CutoutTestFixture.photo();
    }

    private ArtPasteActivity open(String effect) {
        Intent intent = new Intent().putExtra("effect_res", find(effect))
                .putExtra("person_rect", new ArtCutoutPicRect(0, 0, 60, 160));
        ArtPasteActivity activity = Robolectric.buildActivity(ArtPasteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View item(ArtPasteActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list
        // scrolls and idles first.
        activity.contentList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.contentList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int indexOf(ArtPasteActivity activity, String name) {
        for (int i = 0; i < activity.effectResList.size(); i++) {
            if (name.equals(activity.effectResList.get(i).getResName())) return i;
        }
        // -1 means no effect has that name, which the cartoon_comic check relies on.
        return -1;
    }

    private static void apply(ArtPasteActivity activity, String name, Class<?> viewType) throws InterruptedException {
        item(activity, indexOf(activity, name)).findViewById(R.id.img).performClick();
        // Exactly one child is expected, because applying an effect replaces the previous view.
        waitFor(() -> activity.mainViewContainer.getChildCount() == 1
                && viewType.isInstance(activity.mainViewContainer.getChildAt(0)));
    }

    @Test
    public void showsTheCutPasteTabsWithTheEffectsGroupSelectedAndItsStrip() throws InterruptedException {
        ArtPasteActivity activity = open("filter_gray");
        RecyclerView tabs = activity.findViewById(R.id.recyclerview_top);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            String name = ((TextView) tab.findViewById(R.id.txt_main)).getText().toString();
            // Only the tab named "Cutout" shows the cut_g_icon marker.
            assertEquals("Cutout".equals(name), tab.findViewById(R.id.cut_g_icon).getVisibility() == View.VISIBLE);
        }
        // The cut-out is kept where the effect views reload a recycled body from.
        waitFor(() -> new File(activity.getExternalFilesDir(null), ArtPasteActivity.TMP_FILE).length() > 0);
        // The strip starts with the Background entry and includes video effects but leaves out the
        // cartoon group.
        assertEquals("Background", activity.effectResList.get(0).getResName());
        assertEquals(activity.effectResList.size(), activity.contentList.getAdapter().getItemCount());
        assertTrue(indexOf(activity, "video_sparkle") > 0);
        assertEquals(-1, indexOf(activity, "cartoon_comic"));

        // Clicking tab 0 and then tab 1 scrolls the strip so tab 1's group starts at the first
        // visible position, paste_heart.
        tabs.getChildAt(0).findViewById(R.id.txt_main).performClick();
        tabs.getChildAt(1).findViewById(R.id.txt_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((LinearLayoutManager) activity.contentList.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals(indexOf(activity, "paste_heart"), first);
    }

    @Test
    public void closesWithoutACutOut() {
        ArtCutOutWrap.cutout = null;
        ArtPasteActivity activity = open("paste_heart");
        assertTrue(activity.isFinishing());
        // Nothing of the editor is built for a missing cut-out.
        assertNull(activity.contentList);
    }

    @Test
    public void downloadsAnEffectWithProgress() throws InterruptedException {
        ArtPasteActivity activity = open("filter_gray");
        ArtCutResProgressView overlay = activity.findViewById(R.id.save_view_cut);
        item(activity, indexOf(activity, "filter_gray")).findViewById(R.id.img).performClick();
        // Main-looper tasks run one at a time so each state of the overlay can be seen; idling
        // everything at once would skip past the visible progress. When the looper is idle, the
        // loop sleeps 5 ms so the download thread can post more. The loop gives up after 15 s.
        boolean shown = false;
        int progress = 0;
        long end = System.nanoTime() + 15_000_000_000L;
        while (activity.mainViewContainer.getChildCount() == 0 && System.nanoTime() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                shown |= overlay.getVisibility() == View.VISIBLE;
                progress = Math.max(progress, overlay.getProgress());
            } else {
                Thread.sleep(5);
            }
        }
        assertTrue(shown);
        assertTrue(progress > 0);
        // After the download the overlay is hidden, the content is on disk and the filter view is
        // shown.
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(find("filter_gray").isContentExits(activity));
        assertTrue(activity.mainViewContainer.getChildAt(0) instanceof ArtBackForeWithFilterView);
    }

    @Test
    public void buildsEachKindOfEffectViewFromItsConfig() throws InterruptedException {
        ArtPasteActivity activity = open("paste_heart");
        // Each kind of effect config produces its own view class, and each apply replaces the
        // previous one.
        apply(activity, "paste_heart", ArtPasteView.class);
        apply(activity, "filter_gray", ArtBackForeWithFilterView.class);
        apply(activity, "stuff_frame", ArtStuffBodyView.class);
        apply(activity, "video_sparkle", VideoEfView.class);
    }

    @Test
    public void takesABackgroundPhotoFromThePicker() throws Exception {
        ArtPasteActivity activity = open("paste_heart");
        // The Background entry's content must exist before its tap opens the picker.
        waitFor(() -> activity.effectResList.get(0).isContentExits(activity));
        item(activity, 0).findViewById(R.id.img).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ArtCutOutPhotoSelector.class.getName(), pick.getComponent().getClassName());
        // MODE makes the picker return a picked photo as a result, as ArtCutOutPhotoSelectorTest
        // shows.
        assertTrue(pick.getBooleanExtra("MODE", false));

        File photo = new File(activity.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 300×200 PNG is enough for a background.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked photo comes back as a file Uri under "uri" and shows as a
        // background-and-foreground filter view.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(photo)));
        waitFor(() -> activity.mainViewContainer.getChildCount() == 1
                && activity.mainViewContainer.getChildAt(0) instanceof ArtBackForeWithFilterView);
    }

    @Test
    public void randomPicksAnEffectAndUnpacksABundledOneFromTheAssets() throws InterruptedException {
        ArtPasteActivity activity = open("paste_heart");
        // Only Background and None are left in the list for the random button, and the test
        // asserts it applies None.
        ArtCutEffectRes background = activity.effectResList.get(0);
        ArtCutEffectRes none = activity.effectResList.get(indexOf(activity, "None"));
        activity.effectResList.clear();
        activity.effectResList.addAll(Arrays.asList(background, none));
        activity.listAdapter.notifyDataSetChanged();
        activity.findViewById(R.id.post_manual_again).performClick();
        waitFor(() -> activity.mainViewContainer.getChildCount() == 1);
        // None's content is present after the random pick; it comes from the assets.
        assertTrue(none.isContentExits(activity));
        assertEquals("None", activity.currentRes.getResName());
    }

    @Test
    public void savesAPngAndOpensTheShareScreen() throws InterruptedException {
        ArtPasteActivity activity = open("paste_heart");
        apply(activity, "paste_heart", ArtPasteView.class);
        // Lays the view out at 300×400 so it has a size to save from.
        activity.mainViewContainer.getChildAt(0).layout(0, 0, 300, 400);
        activity.findViewById(R.id.top_ok_container).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(Uri.parse(share.getStringExtra("keyShareBmp")).getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        // The saved PNG is 600 px wide, twice the 300 px layout width.
        assertEquals(600, options.outWidth);
        assertTrue(saved.getName().endsWith(".png"));
    }

    @Test
    public void asksBeforeLeavingAndGoesBackToTheMask() {
        ArtPasteActivity activity = open("paste_heart");
        // Back shows a confirm dialog instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!activity.isFinishing());
        // Confirming starts ArtManualAdjustMaskActivity for a result with for_adjust_mask set.
        dialog.findViewById(R.id.exit_d_sure).performClick();
        Intent adjust = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ArtManualAdjustMaskActivity.class.getName(), adjust.getComponent().getClassName());
        assertTrue(adjust.getBooleanExtra("for_adjust_mask", false));
        // A cancelled result from the mask screen finishes the activity.
        shadowOf(activity).receiveResult(adjust, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
