package org.cyvirix.photoselector;

import android.net.Uri;

import java.util.List;

/** The smallest use of the multi picker: it keeps what the user picked. */
public class ExampleMultiPhotoSelector extends MultiPhotoSelectorActivity {
    public List<Uri> picked;

    @Override
    public void onSelectPicturesFinish(List<Uri> paths) {
        picked = paths;
    }
}
