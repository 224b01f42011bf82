package org.cyvirix.instafilter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.GPUImageTwoInputFilter;
import org.cyvirix.instafilter.filter.gpu.normal.GPUImageToneCurveFilter;

/**
 * Builds filters from files in the app's assets. When the file can't be read or the class can't
 * be made, a plain pass-through GPUImageFilter comes back, so callers always get a filter.
 */
public class GPUImageFilterCreator {
    private static final String TAG = "GPUImageFilterCreator";

    /**
     * A tone-curve filter read from the .acv asset curveName.
     */
    public static GPUImageFilter createACVCurveFilter(Context context, String curveName) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            filter.setFromAcvCurveFileInputStream(context.getAssets().open(curveName));
            return filter;
        } catch (IOException e) {
            Log.e(TAG, "createACVCurveFilter: " + curveName, e);
        }
        return new GPUImageFilter();
    }

    /**
     * A blend filter of blendClass (a GPUImageTwoInputFilter with a public no-arg constructor)
     * whose second input is the image asset blendName.
     */
    public static GPUImageFilter createBlendFilter(Context context, Class<?> blendClass, String blendName) {
        return createFilterForTwoInputFilter(context, blendName, blendClass);
    }

    /**
     * A filter of filterClass (a GPUImageTwoInputFilter with a public no-arg constructor) whose
     * second input is the image asset name, e.g. the lookup image of a GPUImageLookupFilter.
     */
    public static GPUImageFilter createFilterForTwoInputFilter(Context context, String name, Class<?> filterClass) {
        try (InputStream in = context.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                GPUImageTwoInputFilter filter = (GPUImageTwoInputFilter) filterClass.getConstructor().newInstance();
                filter.setBitmap(bitmap);
                return filter;
            }
        } catch (Exception e) {
            Log.e(TAG, "createFilterForTwoInputFilter: " + name, e);
        }
        return new GPUImageFilter();
    }
}
