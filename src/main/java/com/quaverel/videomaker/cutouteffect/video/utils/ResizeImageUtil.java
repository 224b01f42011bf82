package com.quaverel.videomaker.cutouteffect.video.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ResizeImageUtil
{
  /**
   * Returns null for a null or recycled bitmap. Otherwise it returns a new bitmap whose shorter
   * side is at most paramInt, and it never scales up.
   */
  public static Bitmap resize(Bitmap paramBitmap, int paramInt)
  {
    if ((paramBitmap == null) || (paramBitmap.isRecycled())) {
      return null;
    }
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    // round odd dimensions down to even ones
    int k = i;
    if ((i > 0) && (i % 2 != 0)) {
      k = i - 1;
    }
    int m = j;
    if ((j > 0) && (j % 2 != 0)) {
      m = j - 1;
    }
    Matrix localMatrix = new Matrix();
    int n;
    if (k > m) {
      n = m;
    } else {
      n = k;
    }
    // scale down so the shorter side does not exceed the given size
    float f = 1.0F;
    if (n > paramInt) {
      f = 1.0F * paramInt / n;
    }
    localMatrix.postScale(f, f);
    // Odd sizes lose their last column or row. For example, 1001x750 with paramInt 500 becomes
    // 1000x750, scaled by 2/3 to about 667x500.
    return Bitmap.createBitmap(paramBitmap, 0, 0, k, m, localMatrix, true);
  }
}
