package org.cyvirix.instafilter.filter;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a filter produced, on the main thread.
 */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap bitmap);
}
