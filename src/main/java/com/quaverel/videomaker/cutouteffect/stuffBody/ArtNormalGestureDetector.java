/*
 * Turns raw touch events into drag, pinch-scale and two-finger rotation callbacks on a listener.
 * onTouchEvent runs a small state machine over mode. The first finger starts DRAG, and each move
 * reports the offset since the previous move. A second finger switches to ZOOM, where moves report
 * the spacing ratio and the angle change between pointers 0 and 1, about their midpoint. Lifting
 * one finger sets JUMP, so the next move re-anchors without translating. The listener can be
 * swapped at any time and may be null, in which case nothing is reported.
 */
package com.quaverel.videomaker.cutouteffect.stuffBody;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 描述：手势识别
 */
public class ArtNormalGestureDetector {
    /**
     * States of the touch state machine; JUMP marks that a finger has just lifted, so the next
     * move must re-anchor instead of translating.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int JUMP = 2;
    private static final int ZOOM = 3;

    private int mode = NONE;
    /**
     * Spacing and angle of pointers 0 and 1 at the previous ZOOM step; each move reports the
     * change against these and then overwrites them.
     */
    private float oldDist;
    private float oldDegree;
    /**
     * Last position of the primary pointer in DRAG mode, so each translate is the step since the
     * previous event rather than since the press.
     */
    private PointF mStart = new PointF();
    private boolean isTouched = false;
    private boolean mScaleEnabled = true;// 是否可以缩放
    private boolean mRotationEnabled = true;// 是否可以旋转

    private NormalGListenerImpl normalGListener;

    public ArtNormalGestureDetector(NormalGListenerImpl normalGListener) {
        this.normalGListener = normalGListener;
    }

    public static interface NormalGListener {
        void normalRotate(float deltaDegree, float px, float py);

        void normalScale(float scale, float px, float py);

        void normalTranslate(float distanceX, float distanceY);
    }

    /**
     * No-op adapter so callers override only the callbacks they need; the constructor and the
     * setter take this class rather than the interface.
     */
    public static class NormalGListenerImpl implements NormalGListener {

        @Override
        public void normalRotate(float deltaDegree, float px, float py) {

        }

        @Override
        public void normalScale(float scale, float px, float py) {

        }

        @Override
        public void normalTranslate(float distanceX, float distanceY) {

        }
    }

    /* 取旋转角度 */
    private float rotation(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0; needs at
        // least two pointers, or getX(1) throws.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /* 触屏两点间的距离 */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /* 取手势中心点 */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes the average position of pointers 0 and 1 into the given point.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Masking strips the pointer index bits so that secondary-pointer down and up events
            // match their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN://第一个手指按下
                    isTouched = true;
                    mode = DRAG;
                    mStart.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouched = true;
                    if (mode == DRAG) {
                        if (normalGListener != null) {
                            normalGListener.normalTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
                        }
                        mStart.set(event.getX(), event.getY());
                    }
                    // mStart still holds a position from before the finger lifted, so anchoring to
                    // the current position avoids a translate equal to the gap between the
                    // fingers.
                    if (mode == JUMP) {
                        mode = DRAG;
                        mStart.set(event.getX(), event.getY());
                    }
                    if (mode == ZOOM) {
                        if (mScaleEnabled) {// 如果可以缩放
                            float newDist = spacing(event);
                            // A zero previous spacing (both pointers at one spot) is skipped to
                            // avoid dividing by zero; the new spacing is still stored below.
                            if (oldDist != 0.0f) {
                                float scale = newDist / oldDist;
                                // Ratios below 0.2 are dropped: spacing that falls from 100 to 15
                                // in one move gives 0.15 and no callback, yet oldDist still
                                // becomes 15.
                                if (scale >= 0.2f) {
                                    if (normalGListener != null) {
                                        normalGListener.normalScale(scale, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                                    }
                                }
                            }
                            oldDist = newDist;
                        }
                        if (mRotationEnabled) {
                            float newRotation = rotation(event);
                            // Delta since the last move; going from 30 to 35 degrees reports 5,
                            // about the current midpoint.
                            float deltaDegree = newRotation - oldDegree;
                            if (normalGListener != null) {
                                normalGListener.normalRotate(deltaDegree, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                            }
                            oldDegree = newRotation;
                        }
                        // Returning here keeps ZOOM moves from falling into the pointer-down case
                        // below.
                        return true;
                    }
                    // falls through
                case MotionEvent.ACTION_POINTER_DOWN://第二个手指按下
                    isTouched = true;
                    // For a move that falls through, the action index is 0, so only isTouched
                    // changes; when a new pointer lands at index 1 or higher, the current pair
                    // becomes the ZOOM baseline.
                    if (event.getActionIndex() >= 1) {
                        oldDist = spacing(event);
                        oldDegree = rotation(event);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isTouched = false;
                    break;
                // Lifting any finger while others stay down ends ZOOM; with JUMP set, the next
                // move re-anchors mStart.
                case MotionEvent.ACTION_POINTER_UP:
                    isTouched = false;
                    mode = JUMP;
                    break;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setmRotationEnabled(boolean enable) {
        mRotationEnabled = enable;
    }

    public void setmScaleEnabled(boolean enable) {
        mScaleEnabled = enable;
    }

    public void setNormalGListener(NormalGListenerImpl normalGListener) {
        this.normalGListener = normalGListener;
    }
}
