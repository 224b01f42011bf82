/*
 * setProgress clamps the fraction and invalidates. onDraw then draws a full faint track, with a
 * white arc over it whose sweep is 360 degrees times the fraction, both inside the padded bounds.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the download progress of an effect item.
 */
public class ArtCircularProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public ArtCircularProgressView(Context context) {
        this(context, null);
    }

    public ArtCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke, e.g. 9 px at density 3; both paints share it so the arc lies exactly on
        // the track.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * @param progress fraction done, 0 to 1
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 1.4 draws a full ring and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke because a stroke is centred on its path; without
        // the inset the outer half of the ring would be clipped at the edges.
        float half = trackPaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Android measures angles clockwise from three o'clock, so -90 starts at twelve o'clock;
        // progress 0.25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
