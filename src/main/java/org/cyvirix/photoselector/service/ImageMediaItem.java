package org.cyvirix.photoselector.service;

import android.net.Uri;

import org.cyvirix.sysutillib.media.MediaItemRes;

/**
 * One image of the media library (a MediaStore row), the camera tile, or a photo just taken with
 * the camera (cameraPhoto, known only by its file).
 */
public class ImageMediaItem extends MediaItemRes {

    private String imgId;
    private String data;
    private String buketId;
    private String buketDisplayName;
    private long dateAdded;
    private Uri imgUri;

    private String cameraPicPathname;
    private Uri cameraPic;
    private boolean cameraPhoto = false;

    public ImageMediaItem() {
    }

    /** MediaStore id; a camera photo has none and is known by its file path. */
    public String getImgId() {
        return cameraPhoto ? cameraPicPathname : imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    /** File path of the image. */
    public String getData() {
        return cameraPhoto ? cameraPicPathname : data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBuketId() {
        return buketId;
    }

    public void setBuketId(String buketId) {
        this.buketId = buketId;
    }

    public String getBuketDisplayName() {
        return buketDisplayName;
    }

    public void setBuketDisplayName(String buketDisplayName) {
        this.buketDisplayName = buketDisplayName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** Uri to show the image from: its MediaStore content Uri, or the camera photo's file Uri. */
    public Uri getImgUri() {
        return cameraPhoto ? cameraPic : imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public void setCameraPicPathname(String cameraPicPathname) {
        this.cameraPicPathname = cameraPicPathname;
    }

    public void setCameraPic(Uri cameraPic) {
        this.cameraPic = cameraPic;
    }

    public boolean isCameraPhoto() {
        return cameraPhoto;
    }

    public void setCameraPhoto(boolean cameraPhoto) {
        this.cameraPhoto = cameraPhoto;
    }
}
