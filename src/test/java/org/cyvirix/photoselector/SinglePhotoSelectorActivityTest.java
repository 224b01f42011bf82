package org.cyvirix.photoselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoSelectorActivityTest {

    /** Keeps what the picker hands on. */
    public static class Picker extends SinglePhotoSelectorActivity {
        Uri picked;
        Uri shot;

        @Override public void onSelectPictureFinish(Uri uri) { picked = uri; }
        @Override public void onSelectPictureException(String msg) { }
        @Override public void onCameraTakePictureException(String msg) { }
        @Override public void onCameraTakePictureFinish(Uri uri) { shot = uri; }
    }

    private Picker activity;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Camera/a.jpg", 7, "Camera", 10);
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Camera/b.jpg", 7, "Camera", 20);
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/Pictures/Screenshots/s.png", 9, "Screenshots", 30);
        activity = Robolectric.buildActivity(Picker.class).setup().get();
        TestMediaStore.idleUntil(() -> activity.photoGridFragment != null && activity.photoGridFragment.getView() != null);
    }

    private void tapCell(int position) {
        GridView grid = activity.photoGridFragment.getView().findViewById(R.id.gridView);
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(position == 0 ? R.id.img_camera : R.id.imgView).performClick();
    }

    @Test
    public void listsAlbumsAllFirstThenCameraAndHandsOnTheTappedPicture() throws Exception {
        activity.findViewById(R.id.top_title_layout).performClick();
        TestMediaStore.idleUntil(() -> activity.bucketAdapter != null);
        assertEquals(3, activity.bucketAdapter.getCount());
        assertEquals("All Pictures", activity.bucketAdapter.getBuckDisName(0));
        assertEquals("Camera", activity.bucketAdapter.getBuckDisName(1));
        assertEquals("Screenshots", activity.bucketAdapter.getBuckDisName(2));

        GridView grid = activity.photoGridFragment.getView().findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        tapCell(1);
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/Screenshots/s.png")), activity.picked);
    }

    @Test
    public void cameraTileTakesAPhotoAndHandsItOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapCell(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        new FileOutputStream(CameraUtils.sCameraPath).close();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(CameraUtils.sCameraPath, activity.shot.getPath());
    }
}
