/*
 * An image overlay that hides itself when touched. While it is visible, any dispatched touch
 * clears its animation and posts a step that drops the drawable, sets the view GONE and calls
 * ITouchGone.gone.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ArtTouchGoneImageView extends AppCompatImageView {

    private ITouchGone iTouchGone;

    public ArtTouchGoneImageView(Context context) {
        super(context);
    }

    public ArtTouchGoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtTouchGoneImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (getVisibility() == VISIBLE) {
            clearAnimation();
            // Posting lets the current event finish its normal dispatch to the view first; the
            // hiding happens in a later main-thread message.
            post(new Runnable() {
                @Override
                public void run() {
                    setImageDrawable(null);
                    setVisibility(GONE);
                    if (iTouchGone != null) {
                        iTouchGone.gone();
                    }
                }
            });
        }

        Boolean isdown = super.dispatchTouchEvent(event);

        return isdown;
    }

    public void setITouchGone(ITouchGone iTouchGone) {
        this.iTouchGone = iTouchGone;
    }

    public interface ITouchGone{
        void gone();
    }

    /**
     * Static read of a view's callback, which stays null until setITouchGone is called.
     */
    public static ITouchGone getTouchGone(ArtTouchGoneImageView artTouchGoneImageView) {
        return artTouchGoneImageView.iTouchGone;
    }
}
