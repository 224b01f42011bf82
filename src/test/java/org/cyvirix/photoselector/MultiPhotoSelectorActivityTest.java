/*
 * Drives ExampleMultiPhotoSelector over three images in one Camera bucket served by
 * TestMediaStore. setUp waits until the grid fragment has a view. tapCell builds a cell through
 * the grid's adapter and clicks its camera view at position 0 or its image view elsewhere. The
 * tests cover picking and removing photos, remove-all, the camera with storage unmounted, and
 * reopening the album list.
 */
package org.cyvirix.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoSelectorActivityTest {
    private ExampleMultiPhotoSelector activity;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        for (int i = 1; i <= 3; i++) {
            // Dates 99, 98 and 97 decrease with i, and the expected results below take grid
            // positions 1 to 3 as p1 to p3.
            TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Camera/p" + i + ".jpg", 7, "Camera", 100 - i);
        }
        activity = Robolectric.buildActivity(ExampleMultiPhotoSelector.class).setup().get();
        // The fragment and its view appear only after background work posts to the main looper, so
        // the test idles instead of checking at once.
        TestMediaStore.idleUntil(() -> activity.photoGridFragment != null && activity.photoGridFragment.getView() != null);
    }

    private void tapCell(int position) {
        GridView grid = activity.photoGridFragment.getView().findViewById(R.id.gridView);
        // A null convertView makes the adapter produce a fresh cell for that position; the click
        // reaches the cell's listeners even though the cell is not attached to the grid.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(position == 0 ? R.id.img_camera : R.id.imgView).performClick();
    }

    private String countLabel() {
        return ((TextView) activity.findViewById(R.id.tx_middle)).getText().toString();
    }

    @Test
    public void picksSeveralRemovesOneAndFinishesWithTheRest() {
        tapCell(1);
        tapCell(2);
        tapCell(3);
        View bar = activity.findViewById(R.id.choose_bar_container);
        ((android.view.ViewGroup) bar).getChildAt(1).findViewById(R.id.choose_item_delete).performClick();
        assertEquals("2/9 selected", countLabel());

        activity.findViewById(R.id.btOK_1).performClick();

        assertEquals(Arrays.asList(Uri.fromFile(new File("/sdcard/DCIM/Camera/p1.jpg")),
                Uri.fromFile(new File("/sdcard/DCIM/Camera/p3.jpg"))), activity.picked);
    }

    @Test
    public void removeAllResetsTheCountAndHidesNext() {
        tapCell(1);
        tapCell(2);
        activity.findViewById(R.id.bt_remove).performClick();
        assertEquals("0/9 selected", countLabel());
        assertEquals(View.GONE, activity.findViewById(R.id.btOK_1).getVisibility());
    }

    @Test
    public void cameraWithoutStorageSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tapCell(0);
        // With storage unmounted, no activity is started for a result, and a toast gives the
        // reason instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.sd_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumListShowsAgainWhenReopened() throws Exception {
        View title = activity.findViewById(R.id.top_title_layout);
        View list = activity.findViewById(R.id.listView1);
        // The first click opens the album list and loads its adapter; the second click closes it.
        title.performClick();
        TestMediaStore.idleUntil(() -> activity.bucketAdapter != null);
        title.performClick();
        TestMediaStore.idleUntil(() -> activity.listContainer.getVisibility() == View.GONE);
        // The list's closing animation is stepped to its end, so its final INVISIBLE state is
        // applied.
        finishAnimation(list);
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Reopening must make the list visible again after the closing animation left it
        // INVISIBLE.
        title.performClick();
        TestMediaStore.idleUntil(() -> activity.listContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter holds two entries, although the store has rows in only the Camera bucket.
        assertEquals(2, activity.bucketAdapter.getCount());
    }

    /** Views are not drawn here, so a view animation is stepped to its end by hand. */
    static void finishAnimation(View view) {
        // getAnimation returns null when no animation is set on the view, and then nothing is
        // done.
        android.view.animation.Animation a = view.getAnimation();
        if (a != null) {
            android.view.animation.Transformation t = new android.view.animation.Transformation();
            // The first call at time 0 starts the animation; a call at 10000 ms lies past the end
            // of any animation shorter than ten seconds, so it applies the final state and ends
            // the animation.
            a.getTransformation(0, t);
            a.getTransformation(10000, t);
        }
    }
}
