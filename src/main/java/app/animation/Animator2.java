package app.animation;

import com.norratec.sggl.core.SGRenderer;

import geometry.Matrix3;
import geometry.Point2;

/**
 * A node's animation: its tracks, the pivot and the base state captured on the first animated
 * frame (transform stays null until then).
 */
public class Animator2 {
    public Matrix3 transform = null;
    public boolean visible = true;
    public float alpha = 1.0F;
    public Point2 position = null;
    public VisibilityAnimation visibilityAnimation = null;
    public AlphaAnimation2 alphaAnimation = null;
    public TranslateAnimation2 translateAnimation = null;
    public RotateAnimation rotateAnimation = null;
    public ScaleAnimation2 scaleAnimation = null;
    public SGRenderer renderer = null;
}
