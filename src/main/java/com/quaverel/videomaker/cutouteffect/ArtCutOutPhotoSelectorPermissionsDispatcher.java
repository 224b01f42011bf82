/*
 * Checks the storage and camera permissions for the photo selector, then opens the camera at once
 * or asks the system for the permissions.
 */
package com.quaverel.videomaker.cutouteffect;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class ArtCutOutPhotoSelectorPermissionsDispatcher {
  /**
   * Must equal the case handled in the selector's onRequestPermissionsResult.
   */
  private static final int REQUEST_CHECKCAMERAPERMISSION = 0;

  /**
   * The same set as the NeedsPermission annotation on checkCameraPermission.
   */
  private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private ArtCutOutPhotoSelectorPermissionsDispatcher() {
  }

  /**
   * hasSelfPermissions needs all three to be granted; otherwise the answer to the request arrives
   * in the selector's onRequestPermissionsResult.
   */
  public static void checkCameraPermissionWithPermissionCheck(ArtCutOutPhotoSelector target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKCAMERAPERMISSION)) {
      target.checkCameraPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
    }
  }
}
