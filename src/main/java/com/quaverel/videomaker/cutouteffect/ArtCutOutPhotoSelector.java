/*
 * Runs a single-photo picker. The chosen picture is either returned to the caller or passed,
 * together with an effect resource, to a preparation screen. onCreate reads the effect, mode,
 * model number and MP4 flag from the launching Intent. Gallery picks and camera shots both end in
 * handlePictureUri, which acts at most once per resume. Camera access goes through the dispatcher,
 * which calls checkCameraPermission directly when permissions are already held, or requests them
 * with code 0, which onRequestPermissionsResult handles.
 */
package com.quaverel.videomaker.cutouteffect;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.AdConfig;
import com.quaverel.videomaker.powers.MutilPowerPrepareActivity;
import com.quaverel.videomaker.utils.ArtEventUtils;
import com.quaverel.videomaker.utils.FlurryEventUtils;

import java.io.File;

import org.cyvirix.photoselector.SinglePhotoSelectorActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ArtCutOutPhotoSelector extends SinglePhotoSelectorActivity {

    /**
     * Required unless add mode is on; without it onCreate finishes the screen.
     */
    private ArtCutEffectRes mCutEffectRes;
    /**
     * Stops a second pick from launching another screen. It is cleared in onResume, so returning
     * to this screen allows a new pick.
     */
    private boolean haveselect = false;
    private boolean addMode = false;
    private boolean mIsMp4;

    public static final String MODE = "MODE";
    public static final String SELECTPICTUREPATH = "uri";

    /**
     * Reached from the dispatcher or from the permission result; it opens the camera through the
     * superclass.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void checkCameraPermission() {
        super.onCameraClick();
    }

    @Override
    public void onCameraClick() {
        // Sends the camera button through the permission check instead of opening the camera at
        // once.
        ArtCutOutPhotoSelectorPermissionsDispatcher.checkCameraPermissionWithPermissionCheck(this);
    }

    @Override
    public void onSelectPictureFinish(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, R.string.warning_no_sdmemory, Toast.LENGTH_LONG).show();
        } else {
            handlePictureUri(uri, false);
        }
    }

    @Override
    public void onSelectPictureException(String warn) {
    }

    @Override
    public void onCameraTakePictureException(String warn) {
    }

    @Override
    public void onCameraTakePictureFinish(Uri fileUri) {

        if (fileUri == null) {
            Toast.makeText(this, R.string.warning_no_sdmemory, Toast.LENGTH_LONG).show();
        } else {
            // The camera result is turned back into a File and exposed as a content URI under the
            // package name plus ".fileprovider". FileProvider throws if no provider with that
            // authority is declared.
            String path = fileUri.getPath();
            File newFile = new File(path);
            Uri uri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider", newFile);
            handlePictureUri(uri, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCutEffectRes = (ArtCutEffectRes) getIntent().getSerializableExtra("effect_res");
        addMode = getIntent().getBooleanExtra(MODE, false);
        if (mCutEffectRes == null && !addMode) {
            // finish does not return, so the rest of onCreate still runs after it.
            finish();
            Toast.makeText(this, "The material has error", Toast.LENGTH_SHORT).show();
        }
        // Defaults to -1 when the extra is missing, replacing the field's initial 0.
        modelNum = getIntent().getIntExtra("model_num", -1);
        mIsMp4 = getIntent().getBooleanExtra("is_mp4", false);
        setDirListHideIconVisible(true);

        if (addMode) {
            ArtEventUtils.fireBaseEvent("home_gallery_add__show");
            ArtEventUtils.pointItemEvent(this, "Gallery", "Gallery", "changeBg_show");
        } else {
            ArtEventUtils.fireBaseEvent("home_gallery_show");
            ArtEventUtils.pointItemEvent(this, "Gallery", "Gallery", "normal_show");
        }
    }

    public void handlePictureUri(Uri uri, boolean isCapture) {
        if (haveselect) {
            return;
        }
        haveselect = true;
        if (uri != null) {
            if (addMode) {
                ArtEventUtils.pointItemEvent(this, "Gallery", "Gallery", "changeBg_Next");
                ArtEventUtils.fireBaseEvent("home_gallery_add_next");
            } else {
                ArtEventUtils.pointItemEvent(this, "Gallery", "Gallery", "normal_Next");
                ArtEventUtils.fireBaseEvent("home_gallery_next");
            }
            // In add mode the URI goes back to the caller as the result and this screen closes.
            // Otherwise this screen stays on the stack beneath the preparation screen.
            if (addMode) {
                Intent intent = new Intent(ArtCutOutPhotoSelector.this, ArtPasteActivity.class);
                intent.putExtra("uri", uri);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(ArtCutOutPhotoSelector.this, MutilPowerPrepareActivity.class);
                intent.putExtra("uri", uri);//原图地址
                intent.putExtra("effect_res", mCutEffectRes);
                // The key cameraUri carries a boolean that tells whether the picture came from the
                // camera.
                intent.putExtra("cameraUri", isCapture);
                intent.putExtra("model_num", modelNum);
                intent.putExtra("is_mp4", mIsMp4);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overwritten in onCreate and passed on as the model_num extra.
     */
    public int modelNum = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 0 is the request code the dispatcher uses. The camera opens only when every
            // permission is granted; a denial does nothing.
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    checkCameraPermission();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag here lets the user pick again after coming back from the preparation
        // screen.
        haveselect = false;
        BoxNatvieAdManager.getInstance(this, AdConfig.getAiNativeFirebasePid()).loadAd(this, null);
        FlurryEventUtils.logActiveUser(this, "Main_Video_Cut", "gallery");
    }
}
