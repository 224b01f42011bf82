/*
 * Draws a seek bar as a wedge that widens from a thin left edge to the full band height at the
 * right. The wedge is filled up to the current progress with a vertical pink-to-dark gradient, and
 * a triangle bitmap serves as the thumb. init, which every constructor runs, installs two
 * anonymous drawables: the progress drawable builds its paths in onBoundsChange and draw, and the
 * thumb recomputes the same band from its own bounds. Both measure progress against nmax, a float
 * copy kept by setMax, and draw nothing until bounds exist and the max is positive. They share one
 * Paint and the static accent color.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.text.TextHelpers;

import com.quaverel.videomaker.R;

import org.cyvirix.sysutillib.bitmap.multi.BitmapDbUtil;

public class ArtCutOutSeekBar extends AppCompatSeekBar {

    private static final int DEFAULT_BG_COLOR = 0xFF292929;
    /**
     * Static, so it is shared by every instance; each init overwrites it with the colorAccent
     * resource.
     */
    private static int DEFAULT_PROGRESS_COLOR;

    /**
     * 图片进度条的最大进度
     */
    private float nmax;

    public ArtCutOutSeekBar(Context context) {
        super(context);
        init();
    }

    public ArtCutOutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArtCutOutSeekBar(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static float getMaxProgress(ArtCutOutSeekBar bar) {
        return bar.nmax;
    }

    public static int getDefaultProgressColor() {
        return DEFAULT_PROGRESS_COLOR;
    }

    /**
     * Runs after the superclass constructor. The progress drawable and the thumb both capture the
     * same Paint instance.
     */
    private void init() {
        DEFAULT_PROGRESS_COLOR = getResources().getColor(R.color.colorAccent);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        setProgressDrawable(new Drawable() {

            // 背景区域的范围
            private Rect mBgBounds;

            // 进度条起点处的高度
            private float startHeight;

            private Path mBgPath = new Path();

            private Path mProgressPath = new Path();

            private Path mLinePath = new Path();

            @Override
            public void onBoundsChange(Rect bounds) {
                // 此处设置需要绘制的区域
                int space = bounds.height() / 4;
                // Insets the band by a quarter of the height at the top and bottom. For example,
                // bounds 40 px tall give space 10, a 20 px band and startHeight 5.
                mBgBounds = new Rect(bounds.left, bounds.top + space,
                        bounds.right, bounds.bottom - space);
                startHeight = bounds.height() / 8.0F;

                mBgPath.reset();
                // The left edge is centred in the band and startHeight tall (with the example
                // numbers, band-relative y 7.5 to 12.5), while the right edge spans the full band,
                // forming the wedge.
                mBgPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);

                mBgPath.lineTo(mBgBounds.right, mBgBounds.top);
                mBgPath.lineTo(mBgBounds.right, mBgBounds.bottom);

                mBgPath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() + startHeight) / 2);
                mBgPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);

                // 闭合
                mBgPath.close();
            }

            @Override
            public void draw(@NonNull Canvas canvas) {
                // mBgBounds stays null until the first bounds change, and a max of zero would make
                // the percent below a division by zero.
                if (mBgBounds != null && getMaxProgress(ArtCutOutSeekBar.this) > 0) {
                    // 先绘制背景
                    paint.setColor(DEFAULT_BG_COLOR);
                    canvas.drawPath(mBgPath, paint);

                    // 定义进度条的颜色
                    paint.setColor(getDefaultProgressColor());

                    // 获得进度所占的百分比
                    float percent = getProgress() / getMaxProgress(ArtCutOutSeekBar.this);
                    // Wedge height at the progress x, taken from TextHelpers.scaleAndOffset of the
                    // band height, startHeight and percent; the same call appears in the thumb.
                    float height = TextHelpers.scaleAndOffset(mBgBounds.height(), startHeight, percent, startHeight);

                    // 再绘制进度
                    mProgressPath.reset();
                    mProgressPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);
                    // x is left plus band width times percent; the top and bottom at that x sit
                    // height/2 above and below the band centre.
                    mProgressPath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent, mBgBounds.top + (mBgBounds.height() - height) / 2);

                    mProgressPath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent, mBgBounds.top + (mBgBounds.height() + height) / 2);
                    mProgressPath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() + startHeight) / 2);
                    mProgressPath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);
                    mProgressPath.close();

                    Paint gradientPaint = new Paint();
                    // Set the color at the start and end of the gradient
                    final int startColor = Color.parseColor("#FF4081");
                    final int endColor = Color.parseColor("#292929");
                    // The gradient runs vertically in canvas coordinates from y 0 to the band
                    // height plus 20, and CLAMP holds the end colors beyond that range.
                    gradientPaint.setShader(new LinearGradient(0, 0, 0, mBgBounds.height() + 20, startColor, endColor, Shader.TileMode.CLAMP));
                    gradientPaint.setStrokeWidth(mBgBounds.width());
                    canvas.drawPath(mProgressPath, gradientPaint);

                    mLinePath.reset();
                    // Builds a thin upper sliver along the top edge of the filled wedge and fills
                    // it in the solid accent color over the gradient.
                    mLinePath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);
                    mLinePath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent, mBgBounds.top + (mBgBounds.height() - height) / 2);
                    // Drops startHeight/2 below the wedge's top edge at the progress x, then
                    // returns to the left centre.
                    mLinePath.lineTo(mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent, mBgBounds.top + (mBgBounds.height() - height + startHeight) / 2);
                    mLinePath.lineTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height()) / 2.0F);
                    mLinePath.moveTo(mBgBounds.left, mBgBounds.top + (mBgBounds.height() - startHeight) / 2);

                    mLinePath.close();
                    canvas.drawPath(mLinePath, paint);
                }

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });

        setThumb(new Drawable() {
            // 背景区域的范围
            private Rect mBgBounds;
            // 进度条起点处的高度
            private float startHeight;

            // Loaded once when this thumb drawable is created.
            public Bitmap triangleBitmap = BitmapDbUtil.getImageFromResourceFile(getContext().getResources(), R.drawable.art_munual_seek_triangle);

            @Override
            public void draw(@NonNull Canvas canvas) {
                if (mBgBounds != null && getMaxProgress(ArtCutOutSeekBar.this) > 0) {
                    float percent = getProgress() / getMaxProgress(ArtCutOutSeekBar.this);
                    float height = TextHelpers.scaleAndOffset(mBgBounds.height(), startHeight, percent,
                            startHeight);

                    // A 27 × 17 px box in raw pixels, from 14 px left to 13 px right of the
                    // progress x, placed 32 to 15 px above top + height.
                    RectF dst = new RectF((float) (mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent - 14f),
                            (float) (mBgBounds.top + height - 32f),
                            (float) (mBgBounds.left + (mBgBounds.right - mBgBounds.left) * percent + 13f),
                            (float) (mBgBounds.top + height - 15f));

                    // A null source rect draws the whole bitmap scaled into dst.
                    canvas.drawBitmap(triangleBitmap, null, dst, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void onBoundsChange(Rect bounds) {
                // Repeats the progress drawable's band and startHeight math so the thumb lines up
                // with the wedge.
                int space = bounds.height() / 4;
                mBgBounds = new Rect(bounds.left, bounds.top + space,
                        bounds.right, bounds.bottom - space);
                startHeight = bounds.height() / 8.0F;
            }
        });
    }

    @Override
    public synchronized void setMax(int value) {
        super.setMax(value);

        // Stored as a float so draw's percent divides in floating point; int division would give
        // only 0 or 1.
        nmax = value;
    }


}
