/*
 * An Android Path subclass that records every moveTo and quadTo endpoint in a list and keeps a
 * running bounding box of those endpoints. It also holds a stroke width and two int modes, exposed
 * through plain getters and setters. reset empties the path and the point list, and returns the
 * bounds to their unset values.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ArtTouchPath extends Path {

    /**
     * ADD and SOLIDEDGE share the value 1, and BLUREDGE and SUB share 2, so an int alone does not
     * show which set it came from.
     */
    public static final int ADD = 1;
    public static final int BLUREDGE = 2;

    public static final int SOLIDEDGE = 1;
    public static final int SUB = 2;

    private float strockWidth = 30f;
    private int pathMode = 1;
    private int edgeMode = 1;
    private List<PointF> points = new ArrayList<>();

    // -1 marks a bound that has not been set yet
    public float minY = -1.0f;
    public float minX = -1.0f;
   /**
    * The maxima start at 0, not -1, so if every point is negative the maxima stay at 0.
    */
   public float maxX =0.0f;
    public float maxY =0.0f;

    /**
     * This method only widens the bounds and adds nothing to the list or the path. While minX is
     * -1, no x can satisfy both x < -1 and x >= 0, so it cannot set an unset minimum.
     */
    public void addPoint(float x, float y) {
        if( x <  this.minX && x>=0){
            this.minX = x;
        }else if(x>this.maxX){
            this.maxX=x;
        }
        if( y <  this.minY && y>=0){
            this.minY = y;
        }else if(y>this.maxY){
            this.maxY=y;
        }
    }

    public int getEdgeMode() {
        return this.edgeMode;
    }

    public int getPathMode() {
        return this.pathMode;
    }

    public float getStrockWidth() {
        return this.strockWidth;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        this.points.add(new PointF(x, y));
        // The first point seeds the minimum, so the -1 marker never survives as a false bound.
        if (this.minX == -1.0f) {
            this.minX = x;
        }
        if (this.minY == -1.0f) {
            this.minY = y;
        }
        if (x < this.minX) {
            this.minX = x;
        } else if (x > this.maxX) {
            this.maxX = x;
        }
        if (y < this.minY) {
            this.minY = y;
        } else if (y > this.maxY) {
            this.maxY = y;
        }
    }

    @Override
    public void quadTo(float controlX, float controlY, float x, float y) {
        super.quadTo(controlX, controlY, x, y);
        // Only the endpoint is recorded; the control point never affects the bounds.
        this.points.add(new PointF(x, y));
        if (this.minX == -1.0f) {
            this.minX = x;
        }
        if (this.minY == -1.0f) {
            this.minY = y;
        }
        if (x < this.minX) {
            this.minX = x;
        } else if (x > this.maxX) {
            this.maxX = x;
        }
        if (y < this.minY) {
            this.minY = y;
        } else if (y > this.maxY) {
            this.maxY = y;
        }
    }

    @Override
    public void reset() {
        // Restoring the -1 markers lets the next moveTo seed the bounds afresh.
        super.reset();
        this.points.clear();
        this.minX = -1.0f;
        this.minY = -1.0f;
        this.maxX = 0.0f;
        this.maxY = 0.0f;
    }

    public void setEdgeMode(int edgeMode) {
        this.edgeMode = edgeMode;
    }

    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public void setStrockWidth(float strockWidth) {
        this.strockWidth = strockWidth;
    }
}
