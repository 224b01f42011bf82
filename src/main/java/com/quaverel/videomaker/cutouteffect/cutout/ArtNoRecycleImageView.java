package com.quaverel.videomaker.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose bitmap may be recycled by its owner (ArtSplashContainerView.release) while it
 * is still attached: a draw of a recycled bitmap is skipped and logged under fromName instead of
 * throwing.
 */
public class ArtNoRecycleImageView extends AppCompatImageView {
    private String fromName = "";

    public ArtNoRecycleImageView(Context context) {
        super(context);
    }

    public ArtNoRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            if (bd.getBitmap() != null && bd.getBitmap().isRecycled()) {
                Log.w("ArtNoRecycleImageView", fromName + ": bitmap recycled, draw skipped");
                return;
            }
        }
        super.onDraw(canvas);
    }
}
