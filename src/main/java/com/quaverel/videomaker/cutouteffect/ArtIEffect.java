/*
 * Declares a cutout effect's calls for JSON setup, a body bitmap with its area, pause, resume,
 * teardown and bitmap export.
 */
package com.quaverel.videomaker.cutouteffect;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface ArtIEffect {

    void configFromJson(String prefixPath, String json);

    void onDestroy();

    void onPause();

    void onResume();

    Bitmap saveBitmap(int size);

    void setBody(Bitmap bitmap, RectF rectF);

    void updateBodyContent(Bitmap bitmap);
}
