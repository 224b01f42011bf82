/*
 * Abstract node of a 2D scene tree that holds the shared logic for JSON load and save, renderer
 * attachment, animated drawing, hit testing and teardown. fromJson picks the subclass by
 * className, reads the common fields and animation tracks, lets parseFields read the rest, then
 * recurses into childList; toJson mirrors this through writeFields. A node's lifecycle runs
 * attachRenderer, with onAttach top-down, then drawTree each frame, which calls initialize when
 * dirty, samples the animation and draws with the world matrix. dispose ends it, releasing
 * bottom-up. drawTree and toJson share the Animator2 snapshot of the static matrix, visibility and
 * alpha.
 */
package app.scene.graph;

import com.norratec.sggl.core.SGBlendMode;
import com.norratec.sggl.core.SGRenderer;

import java.util.ArrayList;

import app.animation.AlphaAnimation2;
import app.animation.Animator2;
import app.animation.RotateAnimation;
import app.animation.ScaleAnimation2;
import app.animation.TranslateAnimation2;
import app.animation.VisibilityAnimation;
import geometry.Matrix3;
import geometry.Point2;
import geometry.Rect2;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GraphNode {
    public String name;
    public boolean visible;
    /**
     * This is the node's own opacity; getWorldAlpha multiplies it by every ancestor's. drawTree
     * overwrites it each frame while an alpha track exists.
     */
    public float alpha;
    public SGBlendMode blendMode;
    public boolean selectable;
    public ArrayList<GraphNode> children;
    public Animator2 animation;
    /**
     * True means initialize must run before the next draw. It starts true, so the first drawTree
     * sets up resources.
     */
    public boolean dirty;
    public SGRenderer renderer;
    /**
     * Local transform relative to the parent. drawTree forms the world matrix as
     * this.matrix.multiply(parentMatrix) and replaces this field each frame while an animation is
     * present.
     */
    public Matrix3 matrix;
    /**
     * Rectangle of the node's own content in local space, set by subclasses and null until then.
     */
    public Rect2 bounds;
    public GraphNode parent;

    public GraphNode() {
        this.name = "";
        this.visible = true;
        this.alpha = 1.0F;
        this.blendMode = SGBlendMode.NONE;
        this.selectable = false;
        this.children = new ArrayList<GraphNode>();
        this.animation = null;
        this.dirty = true;
        this.parent = null;
        this.renderer = null;
        this.matrix = Matrix3.identity();
        this.bounds = null;
    }

    /**
     * Recurses up the parent chain, so the result is the product of all alphas up to the root: a
     * parent at 0.5 and a child at 0.8 give 0.4.
     */
    public float getWorldAlpha() {
        GraphNode parent = this.parent;
        float ret = 0.0F;
        if (parent == null) {
            ret = this.alpha;
        } else {
            float alpha = parent.getWorldAlpha();
            ret = alpha * this.alpha;
        }

        return ret;
    }

    /**
     * Tears down depth first: each child is disposed, the list is cleared, and only then does this
     * node's release run.
     */
    public void dispose() {
        for (GraphNode grf : this.children) {
            grf.dispose();
        }

        this.children.clear();
        this.release();
    }

    /**
     * Unions this node's own bounds with each child's bounds, mapped through that child's matrix.
     * For example, own (0,0,10,10) and child (5,5,20,8) give (0,0,20,10). Children without bounds
     * are skipped; returns null when neither this node nor any child has bounds.
     */
    public Rect2 computeBounds() {
        Rect2 mybounds = this.bounds;

        for (GraphNode child : this.children) {
            Rect2 childRect = child.computeBounds();
            if (childRect == null) {
                continue;
            }
            Rect2 childMyRect = child.matrix.transformRect(childRect);
            if (mybounds == null) {
                mybounds = childMyRect;
            } else {
                Rect2 myRect = new Rect2();
                myRect.minX = Math.min(mybounds.minX, childMyRect.minX);
                myRect.minY = Math.min(mybounds.minY, childMyRect.minY);
                myRect.maxX = Math.max(mybounds.maxX, childMyRect.maxX);
                myRect.maxY = Math.max(mybounds.maxY, childMyRect.maxY);
                mybounds = myRect;
            }
        }

        return mybounds;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // After drawTree has taken a snapshot, matrix, visibility and alpha hold the current
            // animated frame, and restoring the snapshot saves the static base instead. drawTree
            // rebuilds the matrix from anim.transform each frame, so this restore does not change
            // later frames.
            if (this.animation != null && this.animation.transform != null) {
                Animator2 anim = this.animation;
                this.matrix = anim.transform;
                this.visible = anim.visible;
                this.alpha = anim.alpha;
            }

            json.put("className", this.getClassName());
            json.put("name", this.name);
            // The "visiable" and "canSelected" keys are the ones fromJson reads back.
            json.put("visiable", this.visible);
            json.put("alpha", this.alpha);
            json.put("blendMode", this.blendMode.toString());
            json.put("canSelected", this.selectable);
            Matrix3 matrix = this.matrix;
            // Nine entries in m11..m33 order. fromJson passes indices 0..8 to the Matrix3
            // constructor in the same order.
            JSONArray arrayMatrix = new JSONArray();
            arrayMatrix.put(matrix.m11);
            arrayMatrix.put(matrix.m12);
            arrayMatrix.put(matrix.m13);
            arrayMatrix.put(matrix.m21);
            arrayMatrix.put(matrix.m22);
            arrayMatrix.put(matrix.m23);
            arrayMatrix.put(matrix.m31);
            arrayMatrix.put(matrix.m32);
            arrayMatrix.put(matrix.m33);
            json.put("matrix", arrayMatrix);
            Animator2 animation = this.animation;
            // Each track is written only when present, under the key fromJson looks for, so an
            // absent track stays absent after a reload.
            if (animation != null) {
                JSONObject jsonTrack = new JSONObject();
                Point2 centerPoint = animation.position;
                if (centerPoint != null) {
                    JSONObject jsonPos = new JSONObject();
                    jsonPos.put("x", centerPoint.x);
                    jsonPos.put("y", centerPoint.y);
                    jsonTrack.put("centerPoint", jsonPos);
                }

                if (animation.visibilityAnimation != null) {
                    VisibilityAnimation an = animation.visibilityAnimation;
                    JSONObject track = new JSONObject();
                    JSONArray jsonVisTime = new JSONArray();
                    for (Float time : an.times) {
                        jsonVisTime.put(time);
                    }

                    JSONArray jsonVis = new JSONArray();
                    for (Boolean vis : an.visibilities) {
                        jsonVis.put(vis.booleanValue());
                    }

                    track.put("time", jsonVisTime);
                    track.put("visiable", jsonVis);
                    jsonTrack.put("visiableTrack", track);
                }

                if (animation.alphaAnimation != null) {
                    AlphaAnimation2 an = animation.alphaAnimation;
                    JSONObject track = new JSONObject();
                    JSONArray jsonVisTime = new JSONArray();
                    for (Float time : an.times) {
                        jsonVisTime.put(time);
                    }

                    JSONArray jsonVis = new JSONArray();
                    for (Float value : an.values) {
                        jsonVis.put(value);
                    }

                    track.put("numberCycles", an.loopCount);
                    track.put("time", jsonVisTime);
                    track.put("alpha", jsonVis);
                    jsonTrack.put("alphaTrack", track);
                }

                if (animation.translateAnimation != null) {
                    TranslateAnimation2 an = animation.translateAnimation;
                    JSONObject track = new JSONObject();
                    JSONArray jsonVisTime = new JSONArray();
                    for (Float time : an.times) {
                        jsonVisTime.put(time);
                    }

                    JSONArray jsonVis = new JSONArray();
                    for (Float value : an.xValues) {
                        jsonVis.put(value);
                    }

                    JSONArray jsonYOffset = new JSONArray();
                    for (Float value : an.yValues) {
                        jsonYOffset.put(value);
                    }

                    track.put("numberCycles", an.loopCount);
                    track.put("time", jsonVisTime);
                    track.put("xOffset", jsonVis);
                    track.put("yOffset", jsonYOffset);
                    jsonTrack.put("tranTrack", track);
                }

                if (animation.rotateAnimation != null) {
                    RotateAnimation an = animation.rotateAnimation;
                    JSONObject track = new JSONObject();
                    JSONArray jsonVisTime = new JSONArray();
                    for (Float time : an.times) {
                        jsonVisTime.put(time);
                    }

                    JSONArray jsonVis = new JSONArray();
                    for (Float value : an.values) {
                        jsonVis.put(value);
                    }

                    track.put("numberCycles", an.loopCount);
                    track.put("time", jsonVisTime);
                    track.put("rotate", jsonVis);
                    jsonTrack.put("rotateTrack", track);
                }

                if (animation.scaleAnimation != null) {
                    ScaleAnimation2 an = animation.scaleAnimation;
                    JSONObject track = new JSONObject();
                    JSONArray jsonVisTime = new JSONArray();
                    for (Float t : an.times) {
                        jsonVisTime.put(t);
                    }

                    JSONArray jsonVis = new JSONArray();
                    for (Float value : an.xValues) {
                        jsonVis.put(value);
                    }

                    JSONArray jsonYOffset = new JSONArray();
                    for (Float value : an.yValues) {
                        jsonYOffset.put(value);
                    }

                    track.put("numberCycles", an.loopCount);
                    track.put("time", jsonVisTime);
                    track.put("xScale", jsonVis);
                    track.put("yScale", jsonYOffset);
                    jsonTrack.put("scaleTrack", track);
                }

                json.put("animation", jsonTrack);
            }

            // Subclass keys are written after the common ones, so a subclass key with the same
            // name replaces the common value.
            this.writeFields(json);
            // A leaf gets no childList key; fromJson treats a missing list as no children.
            if (this.children.size() > 0) {
                JSONArray childList = new JSONArray();

                for (GraphNode child : this.children) {
                    childList.put(child.toJson());
                }

                json.put("childList", childList);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return json;
    }

    /**
     * The renderer is set before onAttach because subclasses use it there. Attaching is pre-order:
     * a parent's onAttach runs before its children's, and GlobalGraph relies on this to register
     * itself first.
     */
    public void attachRenderer(SGRenderer renderer) {
        this.renderer = renderer;
        this.onAttach();

        for (GraphNode child : this.children) {
            child.attachRenderer(renderer);
        }

        // drawTree reads the clock through animation.renderer, so an animated node must be
        // attached before it is drawn.
        if (this.animation != null) {
            this.animation.renderer = renderer;
        }

    }

    public void drawTree(Matrix3 parentMatrix) {
        // Resources are created lazily on the first draw after a change, and subclasses set dirty
        // to ask for this again.
        if (this.dirty) {
            this.initialize();
            this.dirty = false;
        }

        if (this.animation != null) {
            try {
                Animator2 anim = this.animation;
                // Every track is sampled at this one global playback time.
                long currentTimeMillis = anim.renderer.playerManager.getGlobalTimeMillis();
                // First animated frame: snapshots the static matrix, visibility and own alpha as
                // the base. Later frames compose their tracks on top of this base.
                if (anim.transform == null) {
                    anim.transform = this.matrix;
                    anim.visible = this.visible;
                    anim.alpha = this.alpha;
                }

                Point2 centerPoint = anim.position;
                Matrix3 tranMatrix;
                Matrix3 scaleMatrix;
                // tranMatrix and backMatrix bracket scale and rotation so that both pivot about
                // centerPoint. With no centerPoint, they pivot about the local origin.
                if (centerPoint != null) {
                    tranMatrix = Matrix3.translate(-centerPoint.x, -centerPoint.y);
                } else {
                    tranMatrix = Matrix3.identity();
                }

                if (anim.scaleAnimation != null) {
                    scaleMatrix = anim.scaleAnimation.getMatrix(currentTimeMillis);
                } else {
                    scaleMatrix = Matrix3.identity();
                }

                Matrix3 rotateMatrix;
                if (anim.rotateAnimation != null) {
                    rotateMatrix = anim.rotateAnimation.getMatrix(currentTimeMillis);
                } else {
                    rotateMatrix = Matrix3.identity();
                }

                Matrix3 backMatrix;
                if (anim.position != null) {
                    backMatrix = Matrix3.translate(anim.position.x, anim.position.y);
                } else {
                    backMatrix = Matrix3.identity();
                }

                Matrix3 moveMatrix;
                if (anim.translateAnimation != null) {
                    moveMatrix = anim.translateAnimation.getMatrix(currentTimeMillis);
                } else {
                    moveMatrix = Matrix3.identity();
                }

                if (anim.alphaAnimation != null) {
                    this.alpha = anim.alphaAnimation.getAlpha(currentTimeMillis);
                }

                if (anim.visibilityAnimation != null) {
                    this.visible = anim.visibilityAnimation.isVisible(currentTimeMillis);
                }

                // Read left to right as applied, which matches the local-before-parent order of
                // worldMatrix below: move centerPoint to the origin, scale, rotate, move back,
                // apply the translation track, then the static base. For centerPoint (50,50), the
                // point (50,50) stays fixed under scale and rotation and moves only by the
                // translation track and the base.
                this.matrix = tranMatrix.multiply(scaleMatrix).multiply(rotateMatrix).multiply(backMatrix).multiply(moveMatrix).multiply(anim.transform);
            } catch (Exception e) {
                e.toString();
            }
        }

        // An invisible node hides its whole subtree. Its visibility track was still sampled above,
        // so the node can become visible again.
        if (this.visible) {
            Matrix3 worldMatrix = this.matrix.multiply(parentMatrix);
            this.draw(worldMatrix);

            for (GraphNode child : this.children) {
                child.drawTree(worldMatrix);
            }
        }

    }

    /**
     * The base behavior only forwards the time down the tree; GlobalGraph also passes it to the
     * background sound.
     */
    public void advanceTime(long globalTimeMillis) {
        for (GraphNode grf : this.children) {
            grf.advanceTime(globalTimeMillis);
        }

    }

    public GraphNode hitTest(Point2 worldPos) {
        // Children are scanned last to first, so the child drawn last, on top, wins. Only
        // selectable children are entered, so the subtree of a non-selectable child is never
        // searched.
        for (int i = this.children.size() - 1; i >= 0; --i) {
            GraphNode child = this.children.get(i);
            if (child.selectable) {
                // The point is mapped into the child's local space through the inverse of its
                // matrix, so at each level worldPos is in that node's own coordinates.
                Matrix3 invMatrix = child.matrix.inverse();
                Point2 localPos = invMatrix.transformPoint(worldPos);
                GraphNode hitChild = child.hitTest(localPos);
                if (hitChild != null) {
                    return hitChild;
                }
            }
        }

        if (this.selectable) {
            Rect2 bounds = this.bounds;
            // An inclusive test against local bounds: for bounds (0,0,100,50), the point (100,50)
            // hits and (100.5,0) misses.
            boolean inside = !(worldPos.x < bounds.minX || worldPos.y < bounds.minY
                    || worldPos.x > bounds.maxX || worldPos.y > bounds.maxY);
            if (inside) {
                return this;
            }
        }
        return null;
    }

    public static GraphNode fromJson(JSONObject json) {
        GraphNode grf = null;
        String className = json.optString("className");
        switch (className) {
            case "global":
                grf = new GlobalGraph();
                break;
            case "image":
                grf = new ImageNode();
                break;
            case "gif":
                grf = new GifGraph();
                break;
            case "video":
                grf = new VideoGraph();
                break;
            case "text":
                grf = new TextNode();
        }

        // An unknown or missing className gives null, which the child loop below skips, so that
        // whole subtree is dropped.
        if (grf == null) {
            return null;
        } else {
            grf.name = json.optString("name", "");
            grf.visible = json.optBoolean("visiable", true);
            grf.alpha = (float) json.optDouble("alpha", 1.0D);
            grf.blendMode = SGBlendMode.fromString(json.optString("blendMode", "NONE"));
            grf.selectable = json.optBoolean("canSelected", false);
            // org.json's optDouble returns NaN for a missing or non-numeric entry, so a short
            // matrix array yields NaN entries.
            JSONArray matrix = json.optJSONArray("matrix");
            if (matrix != null) {
                grf.matrix = new Matrix3((float) matrix.optDouble(0), (float) matrix.optDouble(1), (float) matrix.optDouble(2), (float) matrix.optDouble(3), (float) matrix.optDouble(4), (float) matrix.optDouble(5), (float) matrix.optDouble(6), (float) matrix.optDouble(7), (float) matrix.optDouble(8));
            }

            JSONObject jsonAnimation = json.optJSONObject("animation");
            JSONObject timeTrack;
            // Only the tracks present are created. The Animator2 snapshot fields are left for
            // drawTree to fill on the first frame.
            if (jsonAnimation != null) {
                Animator2 animator = new Animator2();
                JSONObject jsonPos = jsonAnimation.optJSONObject("centerPoint");
                if (jsonPos != null) {
                    animator.position = new Point2((float) jsonPos.optDouble("x", 0.0D), (float) jsonPos.optDouble("y", 0.0D));
                }

                timeTrack = jsonAnimation.optJSONObject("visiableTrack");
                if (timeTrack != null) {
                    VisibilityAnimation visible = new VisibilityAnimation();
                    JSONArray jsonTime = timeTrack.optJSONArray("time");
                    if (jsonTime != null) {
                        // A non-numeric time becomes NaN and a non-boolean flag becomes false.
                        for (int i = 0; i < jsonTime.length(); ++i) {
                            visible.times.add((float) jsonTime.optDouble(i));
                        }
                    }

                    JSONArray jsonValue = timeTrack.optJSONArray("visiable");
                    if (jsonValue != null) {
                        for (int i = 0; i < jsonValue.length(); ++i) {
                            visible.visibilities.add(jsonValue.optBoolean(i));
                        }
                    }

                    animator.visibilityAnimation = visible;
                }

                timeTrack = jsonAnimation.optJSONObject("alphaTrack");
                if (timeTrack != null) {
                    AlphaAnimation2 alpha = new AlphaAnimation2();
                    // Each track's loop count defaults to 1 when "numberCycles" is missing.
                    alpha.loopCount = timeTrack.optInt("numberCycles", 1);
                    AlphaAnimation2.parseFloats(timeTrack.optJSONArray("time"), alpha.times);
                    AlphaAnimation2.parseFloats(timeTrack.optJSONArray("alpha"), alpha.values);
                    animator.alphaAnimation = alpha;
                }

                timeTrack = jsonAnimation.optJSONObject("tranTrack");
                if (timeTrack != null) {
                    TranslateAnimation2 tran = new TranslateAnimation2();
                    tran.loopCount = timeTrack.optInt("numberCycles", 1);
                    TranslateAnimation2.parseFloats(timeTrack.optJSONArray("time"), tran.times);
                    TranslateAnimation2.parseFloats(timeTrack.optJSONArray("xOffset"), tran.xValues);
                    TranslateAnimation2.parseFloats(timeTrack.optJSONArray("yOffset"), tran.yValues);
                    animator.translateAnimation = tran;
                }

                timeTrack = jsonAnimation.optJSONObject("rotateTrack");
                if (timeTrack != null) {
                    RotateAnimation ros = new RotateAnimation();
                    ros.loopCount = timeTrack.optInt("numberCycles", 1);
                    RotateAnimation.parseFloats(timeTrack.optJSONArray("time"), ros.times);
                    RotateAnimation.parseFloats(timeTrack.optJSONArray("rotate"), ros.values);
                    animator.rotateAnimation = ros;
                }

                timeTrack = jsonAnimation.optJSONObject("scaleTrack");
                if (timeTrack != null) {
                    ScaleAnimation2 ros = new ScaleAnimation2();
                    ros.loopCount = timeTrack.optInt("numberCycles", 1);
                    ScaleAnimation2.parseFloats(timeTrack.optJSONArray("time"), ros.times);
                    ScaleAnimation2.parseFloats(timeTrack.optJSONArray("xScale"), ros.xValues);
                    ScaleAnimation2.parseFloats(timeTrack.optJSONArray("yScale"), ros.yValues);
                    animator.scaleAnimation = ros;
                }

                grf.animation = animator;
            }

            // This runs after the common fields and the animation but before any child is added,
            // so a subclass sees no children here.
            grf.parseFields(json);
            JSONArray jsonChildren = json.optJSONArray("childList");
            if (jsonChildren != null) {
                for (int i = 0; i < jsonChildren.length(); ++i) {
                    GraphNode child = fromJson(jsonChildren.optJSONObject(i));
                    if (child != null) {
                        grf.children.add(child);
                        // getWorldAlpha walks the parent link set here.
                        child.parent = grf;
                    }
                }
            }

            return grf;
        }
    }

    /**
     * fromJson calls this to read subclass keys from the same object as the common fields.
     */
    public abstract void parseFields(JSONObject json);

    /**
     * toJson calls this after the common fields and before childList.
     */
    public abstract void writeFields(JSONObject json);

    /**
     * drawTree calls this on the first draw and whenever dirty is set, just before draw.
     */
    public abstract void initialize();

    /**
     * attachRenderer calls this with renderer already set, before attaching the children.
     */
    public abstract void onAttach();

    /**
     * dispose calls this after all children have been disposed.
     */
    public abstract void release();

    /**
     * Receives the world matrix, and drawTree calls it only while the node is visible.
     */
    public abstract void draw(Matrix3 worldMatrix);

    /**
     * Must equal the case fromJson switches on, or a saved node of this type will not load back.
     */
    public abstract String getClassName();

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws, so callers can write throw rethrow(e) to pass a checked exception on
        // unchanged.
        throw (T) thrown;
    }
}
