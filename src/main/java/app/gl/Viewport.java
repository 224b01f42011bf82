package app.gl;

import app.scene.graph.GlobalGraph;
import geometry.Matrix3;
import geometry.Rect2;

/**
 * The view's pixel size and the matrix that maps world coordinates to view pixels (row vectors,
 * y down). Its inverse maps touch pixels back to world coordinates.
 */
public class Viewport {
    public int width = 0;
    public int height = 0;
    public Matrix3 matrix = Matrix3.identity();

    /** Fits the graph's effect rect (or, without one, its bounds) centered into the view. */
    public void setFromLayer(GlobalGraph global) {
        Rect2 extent = global.exporter != null ? global.exporter.effectRect : null;
        if (extent == null) {
            extent = global.computeBounds();
        }
        if (extent != null && width > 0 && height > 0) {
            matrix = extent.computeFitMatrix(new Rect2(0, 0, width, height));
        }
    }

    public Matrix3 getMatrix() {
        return matrix;
    }
}
