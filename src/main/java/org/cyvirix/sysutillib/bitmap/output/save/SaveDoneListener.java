package org.cyvirix.sysutillib.bitmap.output.save;

import android.net.Uri;

/** Result of saving an image. */
public interface SaveDoneListener {
    void onSaveDone(Uri uri);

    void onSavingException(Exception e);
}
