/*
 * Turns touch gestures on a view into a Matrix that places, scales and rotates an item bitmap over
 * a parent bitmap. onTouchEvent only records gesture state (a one-finger step, a pinch ratio
 * clamped around initRatio, and two-finger vectors for rotation) and invalidates the view.
 * postMatrix then applies that state through move, zoom or initBitmap, chosen by currentStatus,
 * and each of these ends in updateMatrixState, which rebuilds the matrix from totalRatio,
 * rotationDegrees and the total translation. Until a touch moves or pinches, the status stays
 * STATUS_INIT, so each postMatrix call re-runs the initial placement.
 */
package com.quaverel.videomaker.cutouteffect.video.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchView {
    private static final String TAG = "TouchViewT";
    private final Matrix matrix = new Matrix();

    /**
     * Accumulated rotation in degrees; every updateMatrixState call subtracts the current rotation
     * delta from it.
     */
    public float rotationDegrees;
    /**
     * Pinch baseline distance, updated only when a zoom step is actually applied, so at a scale
     * bound later pinches are still compared with the last applied distance.
     */
    private double lastFingerDis;
    private final View mView;
    private final Bitmap bitmapParent;
    private final Bitmap bitmapItem;
    /**
     * Written by onTouchEvent and read by postMatrix; it is never set back to STATUS_INIT once a
     * gesture has moved or pinched.
     */
    private int currentStatus;
    public static final int STATUS_INIT = 1;
    public static final int STATUS_ZOOM_OUT = 2;
    public static final int STATUS_ZOOM_IN = 3;
    public static final int STATUS_MOVE = 4;

    /**
     * Step between the last two one-finger MOVE events, overwritten on each event, not summed, and
     * zeroed by move() once applied.
     */
    private float movedDistanceX;
    private float movedDistanceY;
    private float totalTranslateX;
    private float totalTranslateY;
    private float totalRatio;
    private float scaledRatio;
    /**
     * Base scale that the min and max multipliers are relative to, set by centering or by
     * setupDefualtPosition/setupDefaultPosition.
     */
    private float initRatio;
    /**
     * Multipliers of initRatio: with initRatio 0.5 the allowed totalRatio range is 0.1 to 3.0.
     */
    private float minScaleRatio = 0.2f;
    private float maxScaleRatio = 6f;

    private boolean enableTouch = true;
    /**
     * When true, initBitmap keeps the supplied position instead of centering the item.
     */
    private boolean isInitDefaultPosition;
    private float centerPointX;
    private float centerPointY;

    /**
     * -1 marks "no baseline yet", so the first one-finger MOVE after a reset produces a zero step
     * instead of a jump.
     */
    private float lastXMove = -1;
    private float lastYMove = -1;

    public TouchView(final View view, final Bitmap bitmapParent, final Bitmap bitmapItem) {
        mView = view;
        this.bitmapParent = bitmapParent;
        this.bitmapItem = bitmapItem;
        currentStatus = STATUS_INIT;
        totalRatio = 1.0f;
    }

    /**
     * Recycles the owned copy of the previous event and zeroes both vectors; with all vectors
     * zero, atan2 gives 0 for both, so the rotation delta is 0 until new vectors are recorded. It
     * also clears onActionDown, which the down handlers set again afterwards.
     */
    public void resetGesture() {

        if (previousEvent != null) { previousEvent.recycle(); previousEvent = null; }

        previousVectorX = 0;
        previousVectorY = 0;
        currentVectorX = 0;
        currentVectorY = 0;
        onActionDown = false;
    }

    /**
     * Requires two pointers in the event and in previousEvent. The previous vector is read before
     * previousEvent is replaced, so a delta spans the last stored event and this one; right after
     * POINTER_DOWN both come from the same event and the delta is 0.
     */
    public void recordFingerVectors(MotionEvent event) {
        // Record vector from history (previous event)
        if (previousEvent != null) {
            float prevX0 = previousEvent.getX(0);
            float prevY0 = previousEvent.getY(0);
            float prevX1 = previousEvent.getX(1);
            float prevY1 = previousEvent.getY(1);

            previousVectorX = prevX1 - prevX0;
            previousVectorY = prevY1 - prevY0;
        }

        // Record vector from current event
        float currX0 = event.getX(0);
        float currY0 = event.getY(0);
        float currX1 = event.getX(1);
        float currY1 = event.getY(1);

        currentVectorX = currX1 - currX0;
        currentVectorY = currY1 - currY0;
    }

    /**
     * Returns the live instance that each updateMatrixState call resets and rebuilds.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Angle of the previous finger vector minus the current one, in degrees; with previous (1,0)
     * at 0° and current (0,1) at 90°, the delta is −90, and updateMatrixState adds 90 to
     * rotationDegrees.
     */
    public float getRotationDegreesDelta() {
        double angle1 = Math.atan2((double) previousVectorY, (double) previousVectorX);
        double angle2 = Math.atan2((double) currentVectorY, (double) currentVectorX);
        float deltaDegrees = (float) ((angle1 - angle2) * 180.0D / Math.PI);
        Log.d(TAG, "getRotationDegreesDelta: " +deltaDegrees);
        return deltaDegrees;
    }

    public float getRotationDegrees() {
        return rotationDegrees;
    }




    public float getTotalRatio() {
        return totalRatio;
    }
    public void setTotalRatio(float totalRatio) {
        this.totalRatio = totalRatio;
    }

    public float getTotalTranslateX() {
        return totalTranslateX;
    }

    public float getTotalTranslateY() {
        return totalTranslateY;
    }

    public boolean isEnableTouch() {
        return enableTouch;
    }



    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setMaxScaleRatio(float maxScaleRatio) {
        this.maxScaleRatio = maxScaleRatio;
    }

    public void setMinScaleRatio(float minScaleRatio) {
        this.minScaleRatio = minScaleRatio;
    }

    /**
     * Same as setupDefaultPosition but leaves rotationDegrees unchanged.
     */
    public void setupDefualtPosition(float defTranslateX, float defTranslateY, float defRatio) {
        isInitDefaultPosition = true;
        totalTranslateX = defTranslateX;
        totalTranslateY = defTranslateY;
        initRatio = defRatio;
        totalRatio = initRatio;
    }

    public void setupDefaultPosition(float defTranslateX, float defTranslateY, float defRatio, float defRotation) {
        isInitDefaultPosition = true;
        totalTranslateX = defTranslateX;
        totalTranslateY = defTranslateY;
        initRatio = defRatio;
        totalRatio = initRatio;
        rotationDegrees = defRotation;  // Ensure that rotation is also set
    }

    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }

    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * With a default position set, only the matrix is rebuilt from the stored values; otherwise
     * the item is fitted and centered.
     */
    private void initBitmap() {
        if (!isInitDefaultPosition) {
            initBitmapCenter();
        }else {
            updateMatrixState();
        }
    }

    /**
     * Does nothing when bitmapItem is null. It also sets initRatio, so zoom limits are relative to
     * this fitted scale.
     */
    private void initBitmapCenter() {
        if (bitmapItem != null) {
            final int intrinsicWidth = bitmapItem.getWidth();
            final int intrinsicHeight = bitmapItem.getHeight();
            final float initTranslateX;
            final float initTranslateY;
            final float initScaleRatio;
            // An item larger than the parent is fitted along the side with the smaller fit ratio
            // and centered on the other side. For example, parent 1000×800 and item 2000×1000 give
            // ratio 0.5 and translateY (800 − 500) / 2 = 150. A smaller item is centered at 1:1.
            if (intrinsicWidth > bitmapParent.getWidth() || intrinsicHeight > bitmapParent.getHeight()) {
                if (bitmapParent.getWidth() / (intrinsicWidth * 1.0f) < bitmapParent.getHeight() / (intrinsicHeight * 1.0f)) {
                    initScaleRatio = bitmapParent.getWidth() / (intrinsicWidth * 1.0f);
                    initTranslateX = 0;
                    initTranslateY = (bitmapParent.getHeight() - intrinsicHeight * initScaleRatio) / 2f;
                } else {
                    initScaleRatio = bitmapParent.getHeight() / (intrinsicHeight * 1.0f);
                    initTranslateX = (bitmapParent.getWidth() - intrinsicWidth * initScaleRatio) / 2f;
                    initTranslateY = 0;
                }
            } else {
                initTranslateX = (bitmapParent.getWidth() - bitmapItem.getWidth()) / 2f;
                initTranslateY = (bitmapParent.getHeight() - bitmapItem.getHeight()) / 2f;
                initScaleRatio = 1.0f;
            }
            totalRatio = initRatio = initScaleRatio;
            totalTranslateX = initTranslateX;
            totalTranslateY = initTranslateY;
            updateMatrixState();
        }
    }

    /**
     * Applies the pending one-finger step once and clears it, so repeated postMatrix calls do not
     * apply it again.
     */
    private void move() {
        totalTranslateX += movedDistanceX;
        totalTranslateY += movedDistanceY;
        movedDistanceX = movedDistanceY = 0;
        updateMatrixState();
    }



    private void updateMatrixState() {

        matrix.reset();
        // Applies the rotation delta on every rebuild, including moves and initial placement;
        // after resetGesture the delta is 0.
        rotationDegrees = rotationDegrees - getRotationDegreesDelta();

        // Scale and rotation both pivot on the item's own center in its unscaled coordinates, so
        // that point stays fixed and, after the translation, ends up at its center plus
        // totalTranslateX/Y.
        matrix.postScale(totalRatio, totalRatio, bitmapItem.getWidth() * 0.5f, bitmapItem.getHeight() * 0.5f);
        matrix.postRotate(rotationDegrees, bitmapItem.getWidth() * 0.5f, bitmapItem.getHeight() * 0.5f);

        matrix.postTranslate(totalTranslateX, totalTranslateY);
    }

    /**
     * totalRatio was already updated in onTouchEvent, so zooming only needs the matrix rebuilt.
     */
    private void zoom() {
        updateMatrixState();

    }



    /**
     * An owned copy made with MotionEvent.obtain; every replacement or reset recycles the old copy
     * first.
     */
    public MotionEvent previousEvent;
    public float previousVectorX, previousVectorY;
    public float currentVectorX, currentVectorY;

    /**
     * Gate for MOVE and UP handling; it is false after any pointer goes up, so a finger that stays
     * down no longer drags until a new down event.
     */
    private boolean onActionDown;
    public void onTouchEvent(MotionEvent event) {
        if (!enableTouch) {
            return;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent:ACTION_DOWN");
                resetGesture();
                onActionDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "onTouchEvent:ACTION_POINTER_DOWN");

                resetGesture();

                // A pinch baseline is taken only when exactly two fingers are down; with a third
                // finger, MOVE events fall through both branches and change nothing.
                if (event.getPointerCount() == 2) {
                    // When second finger touches down, initialize gesture
                    lastFingerDis = distanceBetweenFingers(event);
                    previousEvent = MotionEvent.obtain(event);
                    recordFingerVectors(event);
                }

                onActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!onActionDown) {
                    return;
                }

                if (event.getPointerCount() == 1) {
                    Log.d(TAG, "onTouchEvent:ACTION_MOVE 1");

                    final float xMove = event.getX();
                    final float yMove = event.getY();
                    if (lastXMove == -1 && lastYMove == -1) {
                        lastXMove = xMove;
                        lastYMove = yMove;
                    }

                    currentStatus = STATUS_MOVE;
                    movedDistanceX = xMove - lastXMove;
                    movedDistanceY = yMove - lastYMove;
                    mView.invalidate();
                    lastXMove = xMove;
                    lastYMove = yMove;
                }else if (event.getPointerCount() == 2) {
                    Log.d(TAG, "onTouchEvent:ACTION_MOVE 2");

                    // Records the midpoint between the two fingers in centerPointX and
                    // centerPointY.
                    centerPointBetweenFingers(event);

                    final double fingerDis = distanceBetweenFingers(event);
                    // Spreading the fingers sets STATUS_ZOOM_OUT; an equal distance counts as
                    // STATUS_ZOOM_IN and gives a ratio of 1, so the scale is unchanged.
                    if (fingerDis > lastFingerDis) {
                        currentStatus = STATUS_ZOOM_OUT;
                    } else {
                        currentStatus = STATUS_ZOOM_IN;
                    }

                    // Record vectors used for the rotation delta
                    recordFingerVectors(event);

                    // Important! recycle previousEvent
                    if (previousEvent != null) previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);


                    // Scales only while still inside the bound in the gesture's direction, so a
                    // pinch past a limit leaves totalRatio and lastFingerDis unchanged.
                    if ((currentStatus == STATUS_ZOOM_OUT && (totalRatio < maxScaleRatio * initRatio)) || (currentStatus == STATUS_ZOOM_IN && (totalRatio > initRatio * minScaleRatio))) {
                        Log.d(TAG, "onTouchEvent: ");
                        // Example: with initRatio 0.5 and max 6, the cap is 3.0; at totalRatio 2.8
                        // with fingerDis 120 and lastFingerDis 100, 2.8 × 1.2 = 3.36 is clamped to
                        // 3.0.
                        scaledRatio = (float) (fingerDis / lastFingerDis);
                        totalRatio = totalRatio * scaledRatio;
                        if (totalRatio > maxScaleRatio * initRatio) {
                            totalRatio = maxScaleRatio * initRatio;
                        } else if (totalRatio < initRatio * minScaleRatio) {
                            totalRatio = initRatio * minScaleRatio;
                        }
                        lastFingerDis = fingerDis;
                    }
                    mView.invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!onActionDown) {
                    return;
                }

                Log.d(TAG, "onTouchEvent:ACTION_POINTER_UP");
                // When one of two fingers lifts, the move baseline is cleared so the remaining
                // finger would start from a zero step.
                if (event.getPointerCount() == 2) {
                    lastXMove = -1;
                    lastYMove = -1;
                }
                resetGesture();
                onActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!onActionDown) {
                    return;
                }

                Log.d(TAG, "onTouchEvent:ACTION_UP");
                // Clears the move baseline so the next gesture does not jump from the old finger
                // position.
                lastXMove = -1;
                lastYMove = -1;
                resetGesture();
                onActionUp();
                break;
        }
    }

    public void onActionDown() {
        onActionDown = true;
    }
    public void onActionUp() {
        onActionDown = false;
    }

    public void setMatrix(Matrix matrix) {

    }

    /**
     * Dispatches on the last recorded status; a zoom or move status keeps being used after the
     * gesture ends, and move then adds the zeroed step.
     */
    public void postMatrix() {
        if (!enableTouch) {
            return;
        }

        switch (currentStatus) {
            case STATUS_ZOOM_OUT:
            case STATUS_ZOOM_IN:
                zoom();
                break;
            case STATUS_MOVE:
                move();
                break;
            case STATUS_INIT:
                initBitmap();
                break;
            default:
                break;
        }
    }

}
