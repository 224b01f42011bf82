/*
 * Tests ArtCutOutPhotoSelector against a media store seeded by TestMediaStore with two images in
 * the Camera and Screenshots buckets. open builds the activity from a given intent and waits until
 * the photo grid fragment has its view. tapCell builds a cell through the grid adapter and clicks
 * the camera tile at position 0 or the photo at any other position. With MODE set, a tapped photo
 * comes back as a file Uri in the activity result. Without MODE, a camera capture leads to
 * MutilPowerPrepareActivity with a fileprovider Uri.
 */
package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.MutilPowerPrepareActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.cyvirix.photoselector.CameraUtils;
import org.cyvirix.photoselector.R;
import org.cyvirix.photoselector.TestMediaStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtCutOutPhotoSelectorTest {

    @Before
    public void setUp() {
        // The media store is installed and filled before each test so every activity starts with
        // the same two images.
        TestMediaStore.install();
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Camera/a.jpg", 7, "Camera", 10);
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), "/sdcard/Pictures/Screenshots/s.png", 9, "Screenshots", 30);
    }

    private ArtCutOutPhotoSelector open(Intent intent) throws Exception {
        ArtCutOutPhotoSelector activity = Robolectric.buildActivity(ArtCutOutPhotoSelector.class, intent).setup().get();
        // Cells can only be built once the fragment exists and its view with the grid is inflated.
        TestMediaStore.idleUntil(() -> activity.photoGridFragment != null && activity.photoGridFragment.getView() != null);
        return activity;
    }

    private static void tapCell(ArtCutOutPhotoSelector activity, int position) {
        GridView grid = activity.photoGridFragment.getView().findViewById(R.id.gridView);
        // A null convertView makes the adapter build a fresh cell, so the test does not depend on
        // which cells the GridView laid out.
        View cell = grid.getAdapter().getView(position, null, grid);
        // Position 0 is the camera tile with its own image id; every photo cell uses imgView.
        cell.findViewById(position == 0 ? R.id.img_camera : R.id.imgView).performClick();
    }

    @Test
    public void listsAlbumsAndReturnsTheTappedPictureUnderUri() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtCutOutPhotoSelector.class);
        intent.putExtra(ArtCutOutPhotoSelector.MODE, true);
        ArtCutOutPhotoSelector activity = open(intent);

        // Tapping the title opens the album list, which sets bucketAdapter once the buckets are
        // loaded.
        activity.findViewById(R.id.top_title_layout).performClick();
        TestMediaStore.idleUntil(() -> activity.bucketAdapter != null);
        // "All Pictures" heads the list, ahead of the two seeded buckets.
        assertEquals("All Pictures", activity.bucketAdapter.getBuckDisName(0));
        assertEquals("Camera", activity.bucketAdapter.getBuckDisName(1));
        assertEquals("Screenshots", activity.bucketAdapter.getBuckDisName(2));

        // Position 1, the first photo after the camera tile, is the screenshot. In MODE the picker
        // returns it and finishes instead of opening another screen.
        tapCell(activity, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/Screenshots/s.png")),
                shadowOf(activity).getResultIntent().getParcelableExtra(ArtCutOutPhotoSelector.SELECTPICTUREPATH));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoGoesToThePrepareScreen() throws Exception {
        // Capture needs the camera and storage permissions and mounted external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtCutOutPhotoSelector.class);
        // No MODE extra, so the picked or captured photo continues with the effect passed as
        // effect_res.
        intent.putExtra("effect_res", new ArtCutEffectRes());
        ArtCutOutPhotoSelector activity = open(intent);

        tapCell(activity, 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture goes to the file at CameraUtils.sCameraPath, so an empty file is created
        // there before the result arrives.
        new FileOutputStream(CameraUtils.sCameraPath).close();
        // The OK result carries no data; the photo is found through sCameraPath.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MutilPowerPrepareActivity.class.getName(), next.getComponent().getClassName());
        Uri uri = next.getParcelableExtra("uri");
        // The Uri is issued by the app's fileprovider authority, and cameraUri marks it as a
        // camera shot.
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(next.getBooleanExtra("cameraUri", false));
    }
}
