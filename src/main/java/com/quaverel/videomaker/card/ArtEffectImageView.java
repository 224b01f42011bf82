/*
 * Draws its drawable with rounded corners and starts or pauses an ArtEffectDrawable as selection
 * and window visibility change. onDraw repeats ImageView's padding, crop and image-matrix steps on
 * an offscreen bitmap. It then keeps only the pixels inside a rounded rectangle with a 10 dp
 * corner radius, by DST_IN blending a cached mask bitmap, and draws the result onto the view
 * canvas.
 */
package com.quaverel.videomaker.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quaverel.videomaker.cutouteffect.ArtEffectDrawable;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

@SuppressLint("AppCompatCustomView")
public class ArtEffectImageView extends ImageView {
  private Paint paint = new Paint();
  /**
   * DST_IN keeps destination pixels only where the mask is opaque, which clears the corners.
   */
  private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
  /**
   * Cached rounded-rectangle mask, rebuilt only when it is missing, recycled or a different size
   * from the view.
   */
  private Bitmap connerBitmap;
  private float conner;

  public ArtEffectImageView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    conner = ScreenInfoUtil.dip2px(context, 10.0f);
    paint.setColor(0xffffffff);
    paint.setDither(true);
    paint.setAntiAlias(true);
  }

  public ArtEffectImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public ArtEffectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  /**
   * An ArtEffectDrawable runs while the view is selected and pauses otherwise; any other drawable
   * is left alone.
   */
  @Override
  public void dispatchSetSelected(boolean selected) {
    super.dispatchSetSelected(selected);
    Drawable drawable = getDrawable();
    if(drawable instanceof ArtEffectDrawable){
      if(selected){
        ((ArtEffectDrawable) drawable).start();
      }else{
        ((ArtEffectDrawable) drawable).pause();
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {

    try {
      int w = getWidth();
      int h = getHeight();

      if (w <= 0 || h <= 0) {
        return;
      }

      // A new offscreen bitmap is allocated on every draw. The early returns below, for a null
      // drawable or one with zero size, draw nothing at all.
      Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas tempCanvas = new Canvas(temp);
      Drawable drawable = getDrawable();
      if (drawable == null) {
        return;
      }

      int vWidth = drawable.getIntrinsicWidth();
      int vHeight = drawable.getIntrinsicHeight();
      if (vWidth == 0 || vHeight == 0) {
        return;
      }

      Matrix imageMatrix = getImageMatrix();
      int paddingTop = getPaddingTop();
      int paddingLeft = getPaddingLeft();

      int paddingBottom = getPaddingBottom();
      int paddingRight = getPaddingRight();

      boolean cropToPadding = getCropToPadding();
      // Matches ImageView's shortcut: with no matrix and no top or left padding, the drawable is
      // drawn as is.
      if (imageMatrix == null && paddingTop == 0 && paddingLeft == 0) {

        drawable.draw(tempCanvas);
      } else {
        int saveCount = tempCanvas.getSaveCount();
        tempCanvas.save();

        if (cropToPadding) {
          final int scrollX = getScrollX();
          final int scrollY = getScrollY();
          tempCanvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop,
                  scrollX + getRight() - getLeft() - paddingRight,
                  scrollY + getBottom() - getTop() - paddingBottom);
        }

        // Clip, padding offset and image matrix are applied in that order, so the drawable lands
        // where the stock ImageView would place it.
        tempCanvas.translate(paddingLeft, paddingTop);

        if (imageMatrix != null) {
          tempCanvas.concat(imageMatrix);
        }
        drawable.draw(tempCanvas);
        tempCanvas.restoreToCount(saveCount);
      }

      if (connerBitmap == null || connerBitmap.isRecycled() || connerBitmap.getWidth() != w || connerBitmap.getHeight() != h) {
        connerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(connerBitmap);
        RectF rectF = new RectF(0, 0, w, h);
        c.drawRoundRect(rectF, conner, conner, paint);
      }

      // The xfermode is set only for the mask pass and cleared before the final draw, so the
      // composed bitmap is drawn onto the view normally.
      paint.setXfermode(xfermode);
      tempCanvas.drawBitmap(connerBitmap, null, new RectF(0f, 0f, w, h), paint);
      paint.setXfermode(null);
      canvas.drawBitmap(temp, null, new RectF(0f, 0f, w, h), paint);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Pauses the effect while the window is not visible and restarts it when the window becomes
   * visible again.
   */
  @Override
  public void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);

    Drawable drawable = getDrawable();
    if(drawable instanceof ArtEffectDrawable){
      if(visibility == VISIBLE){
        ((ArtEffectDrawable) drawable).start();
      }else{
        ((ArtEffectDrawable) drawable).pause();
      }
    }
  }
}
