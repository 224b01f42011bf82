/*
 * Holds four float edges so a rectangle can travel as a Serializable Intent extra. The Rect
 * constructor copies an android Rect's integer edges, for example (120, 40, 600, 900) becomes
 * 120f, 40f, 600f, 900f. With no setters, the edges stay fixed after construction.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * The person's box in the cut-out bitmap's pixels, handed to the effect screens as "person_rect".
 */
public class ArtCutoutPicRect implements Serializable {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public ArtCutoutPicRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public ArtCutoutPicRect(Rect rect) {
        this(rect.left, rect.top, rect.right, rect.bottom);
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
