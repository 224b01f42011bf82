/*
 * Hosts the splash editing view together with a brush-position circle and a 100 dp preview image,
 * all inflated from a layout, and forwards most public calls to the inner splash view when it
 * exists. init creates the preview bitmap and canvas, hands the canvas to the splash view, and has
 * the preview image view display that bitmap. Touch callbacks from the splash view move the circle
 * under the finger, show the preview on the first move, and slide the preview down or back up when
 * the touch nears the top-left or bottom-left corner; lifting the finger hides both. setSrcBitmap
 * loads images and computes a fit scale and offsets, and release frees the bitmaps and disposes
 * the splash view.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaverel.videomaker.R;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class ArtSplashContainerView extends FrameLayout {

    private Context mContext;

    private ArtSplashView splashView;
    private ArtNoRecycleImageView circleView;
    private Bitmap previewBmp;
    private Canvas previewCanvas;
    private ArtNoRecycleImageView previewView;
    /**
     * Diameter of the brush circle; the circle is centered on the touch by subtracting half of it,
     * and setStrokeWidth keeps it equal to the circle's size.
     */
    private float pointWidth;
    // 整个画布的高
    private int SplashViwHeight = 500;

    public ArtSplashContainerView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ArtSplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * isShowPreview is true while a touch is in progress; previewIsInUp tracks whether the preview
     * sits at its layout position or has slid down.
     */
    private boolean isShowPreview = false;
    private boolean previewIsInUp = true;

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.splash_container_view, this, true);
        int previewWidth = ScreenInfoUtil.dip2px(context, 100);
        int previewHeight = ScreenInfoUtil.dip2px(context, 100);

        previewBmp = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBmp);
        pointWidth = 30;
        SplashViwHeight = ScreenInfoUtil.screenWidth(mContext);

        splashView = (ArtSplashView) findViewById(R.id.splashView);
        circleView = (ArtNoRecycleImageView) findViewById(R.id.pointerView);
        circleView.setFromName("ManualCircleView");
        // The splash view gets the canvas backed by previewBmp, which previewView displays once it
        // is found below.
        splashView.setPreviewCanvas(previewCanvas, (int) previewWidth);
        splashView.setColorSplashImageViewOnTouchListener(new ArtSplashView.ColorSplashImageViewOnTouch() {
            @Override
            public void onTouchPointer(PointF point) {
                // Touches are ignored while result mode is shown with adding stopped.
                if (splashView != null && splashView.isShowResultMode() && splashView.isAddStop()) {
                    return;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleView.getLayoutParams();
                // A centered circle from showPaintBrushCircle ignores margins, so it is switched
                // back to top-left gravity before the margins are set.
                if (layoutParams != null && layoutParams.gravity == Gravity.CENTER) {
                    hidePaintBrushCircle();
                }
                layoutParams.leftMargin = (int) (point.x - pointWidth / 2f);
                layoutParams.topMargin = (int) (point.y - pointWidth / 2f);
                if (!isShowPreview) {
                    isShowPreview = true;
                    previewView.setVisibility(View.VISIBLE);
                    circleView.setVisibility(View.VISIBLE);
                }

                // px is the preview's 100 dp size plus 50 px. With 100 dp = 300 px, height 1500
                // and pointWidth 30, a touch at (100, 1400) is in the bottom-left zone (85 ≤ 350,
                // 1415 ≥ 1150) and sends the preview up.
                int px = ScreenInfoUtil.dip2px(mContext, 100) + 50;

                if ((point.x - pointWidth / 2f <= px && point.y + pointWidth / 2f >= SplashViwHeight - px)) {
                    //需要移动到上面去
                    if (!previewIsInUp) {
                        previewIsInUp = true;
                        playMoveUpAnimation();
                    }
                    // Returning here skips the top-left check, so the bottom-left zone wins if
                    // both zones overlap.
                    circleView.setLayoutParams(layoutParams);
                    return;
                }

                // A touch in the top-left zone slides the preview down, only once per change of
                // side.
                if ((point.x - pointWidth / 2f <= px && point.y - pointWidth / 2f <= px)) {
                    //需要移动到下面去
                    if (previewIsInUp) {
                        previewIsInUp = false;
                        playMoveDownAnimation();
                    }
                }

                circleView.setLayoutParams(layoutParams);
            }

            @Override
            public void onColorSplashImageViewSinglePointerTouchUp(PointF point) {
                isShowPreview = false;
                // clearAnimation drops the fill-after translation, so the preview is back at its
                // layout position, matching previewIsInUp = true.
                previewView.clearAnimation();
                previewView.setVisibility(GONE);
                circleView.setVisibility(GONE);
                if (!previewIsInUp) {
                    previewIsInUp = true;
                }
            }
        });
        previewView = (ArtNoRecycleImageView) findViewById(R.id.previewImgView);
        previewView.setFromName("ManualPreviewView");
        previewView.setImageBitmap(previewBmp);
    }


    private void playMoveDownAnimation() {
        if (splashView == null) {
            return;
        }

        int yDelta = 0;
        // Slides down by the height minus 100 dp, and fillAfter holds it there;
        // playMoveUpAnimation runs the reverse.
        int yDelta2 = SplashViwHeight - ScreenInfoUtil.dip2px(mContext, 100);

        TranslateAnimation animation = new TranslateAnimation(0, 0, yDelta, yDelta2);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the finger lifted during the slide, the preview is hidden once the slide
                // ends.
                if (!isShowPreview) {
                    previewView.setVisibility(GONE);
                    splashView.invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        previewView.startAnimation(animation);
    }


    private void playMoveUpAnimation() {
        if (splashView == null) {
            return;
        }

        int yDelta = (SplashViwHeight - ScreenInfoUtil.dip2px(mContext, 100));
        int yDelta2 = 0;
        TranslateAnimation animation = new TranslateAnimation(0, 0, yDelta, yDelta2);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowPreview) {
                    previewView.setVisibility(GONE);
                    invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        previewView.startAnimation(animation);
    }

    public void setSrcBitmap(Bitmap srcBitmap, Bitmap maskBitmap, int viewHeight) {
        Log.e("test", "Container view setSrcBitmap");
        // The old images are cleared first, even when the new bitmap turns out null or recycled.
        splashView.setImageBitmap(null, null);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            splashView.setImageBitmap(srcBitmap, maskBitmap);
            SplashViwHeight = viewHeight;
            float width = (float) ScreenInfoUtil.screenWidth(mContext);
            // Fit scale: the bitmap's height at screen width; if that exceeds viewHeight, the
            // width is fitted to the height instead. E.g. screen 1080, bitmap 1000x3000,
            // viewHeight 1500: 3240 > 1500, so width 500 and scale 0.5.
            float _scale = (float) srcBitmap.getHeight() * width / (float) srcBitmap.getWidth();
            if (_scale > (float) viewHeight) {
                width = (float) viewHeight * (float) srcBitmap.getWidth() / (float) srcBitmap.getHeight();
            }

            float _scaleS = width / (float) srcBitmap.getWidth();
            splashView.setDefaultScale(_scaleS);

            // Offsets are half the unscaled size difference times the scale, giving -375 and 20 in
            // that example, and are set before resetMatrix is called.
            float _translateY = (viewHeight - srcBitmap.getHeight()) / 2f * _scaleS;
            float _translateX = (ScreenInfoUtil.screenWidth(mContext) - srcBitmap.getWidth()) / 2f * _scaleS;

            splashView.setDefaultTranslate(_translateX, _translateY);
            splashView.resetMatrix();
        }
    }

    public void resetColorSplashPosition() {
        if (splashView != null) {
            splashView.resetPosition();
        }
    }

    public void setMoveMode(boolean isMove) {
        if (splashView != null) {
            splashView.setMoveMode(isMove);
        }
    }

    public void setBlackAndWhiteMode(boolean isBlackAndWhite) {
        if (splashView != null) {
            splashView.setBlackAndWhiteMode(isBlackAndWhite);
        }
    }

    public void setShowResultMode(boolean isShowResultMode) {
        if (splashView != null) {
            splashView.setShowResultMode(isShowResultMode);
        }
    }

    public void saveTmpData() {
        if (splashView != null) {
            splashView.saveTmpData();
        }
    }

    public void restoreData() {
        if (splashView != null) {
            splashView.restoreData();
        }
    }

    public void setAddStop(boolean isAddStop) {
        if (splashView != null) {
            splashView.setAddStop(isAddStop);
        }
    }

    public void setAddMode(boolean isAddMode) {
        if (splashView != null) {
            splashView.setAddMode(isAddMode);
        }
    }

    public void setPaintBrushStyle(int style) {
        if (splashView != null) {
            splashView.setPaintBrushStyle(style);
        }
    }

    public void setStrokeWidth(int width) {
        if (splashView != null) {
            splashView.setStrokeWidth(width);
            // The circle's size and pointWidth follow the stroke width so centering on the touch
            // stays correct.
            circleView.getLayoutParams().height = width;
            circleView.getLayoutParams().width = width;
            pointWidth = width;
        }
    }

    public void setControlEnableListener(ArtSplashView.SplashControlStateListener listener) {
        if (splashView != null) {
            splashView.setControlStateListener(listener);
        }
    }


    public Bitmap getForeResultBitmap() {
        if (splashView != null) {
            return splashView.getForeResultBitmap();
        }
        return null;
    }

    public Bitmap getResultBitmap() {
        if (splashView != null) {
            return splashView.getResultBitmap();
        }
        return null;
    }

    public boolean hasAddPath() {
        return (splashView != null) && splashView.hasAddPath();
    }

    public void hidePaintBrushCircle() {
        circleView.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleView.getLayoutParams();
        // Top-left gravity is needed for the margins set on touch to place the circle.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        circleView.setLayoutParams(layoutParams);
    }

    public void showPaintBrushCircle() {
        circleView.setVisibility(VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleView.getLayoutParams();
        // Centered with zero margins; the next touch switches it back to top-left.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        circleView.setLayoutParams(layoutParams);
        circleView.requestLayout();
    }

    public void undoPaint() {
        if (splashView != null) {
            splashView.onUndoClicked();
        }
    }

    public void redoPaint() {
        if (splashView != null) {
            splashView.onRedoClicked();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void release(boolean recycleBitmap) {
        // When previewView still shows previewBmp, releaseImage recycles it, and the isRecycled
        // check in recycleBitmap keeps it from being recycled twice.
        releaseImage(previewView);
        releaseImage(circleView);

        if (splashView != null) {
            splashView.dispose(recycleBitmap);
        }
        previewCanvas = null;
        recycleBitmap(previewBmp);
    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public void releaseImage(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Expects a BitmapDrawable or no drawable; the bitmap is recycled and the image cleared so
        // the view no longer refers to it.
        BitmapDrawable bmpDraw = (BitmapDrawable) iv.getDrawable();
        if (bmpDraw != null) {
            iv.setBackgroundResource(0);
            bmpDraw.setCallback(null);
            Bitmap bmp = bmpDraw.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            iv.setImageBitmap(null);

        }
    }

    public void resetColorSplash() {
        if (splashView != null) {
            splashView.resetSplash();
        }
    }

    public boolean isChanged() {
        if (splashView != null) {
            return splashView.isChanged();
        }
        // With no splash view the content is reported as changed.
        return true;
    }
}
