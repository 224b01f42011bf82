package org.cyvirix.sysutillib.media;

/**
 * A media library entry; a "camera" entry stands for the take-a-photo tile instead of a file.
 */
public class MediaItemRes {

    private boolean camera = false;

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }
}
