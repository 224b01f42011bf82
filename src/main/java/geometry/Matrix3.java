/*
 * Builds and combines 3x3 affine matrices for row-vector points, where a.multiply(b) applies a
 * first and b second, and transforms points and rectangles with them. Methods that return a
 * matrix, point or rectangle build a new one, and inverse may return null instead. inverse works
 * by widening to the 4x4 layout of android.opengl.Matrix and reading the same cells back.
 */
package geometry;

import android.opengl.Matrix;

/** A 3x3 matrix describing a 2D affine transformation of row vectors [x y 1];
 * the translation is held in the third row. */
public class Matrix3 {

    /* mRC: R is the row, C is the column.
       A point moz = [x y 1] is transformed as moz x M */
    public float m11, m12, m13;
    public float m21, m22, m23;
    public float m31, m32, m33;


    public static Matrix3 identity() {
        return new Matrix3(1,0,0,0,1,0,0,0,1);
    }


    /**
     * The offset sits in the third row so [x y 1] picks it up: translate(5,2) maps (1,1) to (6,3).
     */
    public static Matrix3 translate( float x, float y ) {
        Matrix3 result = identity();
        result.m31 = x;
        result.m32 = y;
        return result;
    }


    public static Matrix3 scale( float x, float y ) {
        Matrix3 result = identity();
        result.m11 = x;
        result.m22 = y;
        return result;
    }


    /**
     * With row vectors, (1,0) maps to (cos, sin), so positive radians turn the x axis toward the y
     * axis.
     */
    public static Matrix3 rotate( double radians ) {
        Matrix3 result = identity();
        float s = (float)Math.sin( radians );
        float c = (float)Math.cos( radians );

        result.m11 = c;
        result.m12 = s;
        result.m21 = -s;
        result.m22 = c;

        return result;
    }


    /** expand the 3x3 matrix into a 4x4 float array in the layout
     * used by android.opengl.Matrix. */
    public void toGlArray( float[] m) {
        // Each row fills four consecutive slots, which in android.opengl.Matrix's column-major
        // layout is the same map for column vectors; translation lands in slots 12 and 13, z stays
        // identity, and m must hold at least 16 floats.
        m[0] = m11;
        m[1] = m12;
        m[2] = 0;
        m[3] = m13;

        m[4] = m21;
        m[5] = m22;
        m[6] = 0;
        m[7] = m23;

        m[8] = 0;
        m[9] = 0;
        m[10] = 1;
        m[11] = 0;

        m[12] = m31;
        m[13] = m32;
        m[14] = 0;
        m[15] = m33;
    }


    /** flatten a float matrix 3x3 to a float array */
    public void toArray( float[] m) {
        // Row-major order; m must hold at least 9 floats.
        m[0] = m11;
        m[1] = m12;
        m[2] = m13;

        m[3] = m21;
        m[4] = m22;
        m[5] = m23;

        m[6] = m31;
        m[7] = m32;
        m[8] = m33;
    }


    public Point2 transformPoint(Point2 moz ) {
        // Only the first two columns are used and nothing is divided by a third coordinate, so the
        // map is purely affine.
        Point2 result = new Point2(
            moz.x * m11 + moz.y * m21 + m31,
            moz.x * m12 + moz.y * m22 + m32
        );
        return result;
    }


    public Rect2 transformRect(Rect2 rect) {
        // All four corners are transformed because a rotation can move any of them to an extreme;
        // the result is their axis-aligned bounding box, and the default bounds of the new Rect2
        // are all overwritten.
        Point2 p1 = transformPoint(new Point2(rect.minX,rect.minY));
        Point2 p2 = transformPoint(new Point2(rect.minX,rect.maxY));
        Point2 p3 = transformPoint(new Point2(rect.maxX,rect.maxY));
        Point2 p4 = transformPoint(new Point2(rect.maxX,rect.minY));
        Rect2 result = new Rect2();
        result.minX = Math.min(p1.x,p2.x);
        result.minY = Math.min(p1.y,p2.y);
        result.maxX = Math.max(p1.x,p2.x);
        result.maxY = Math.max(p1.y,p2.y);
        result = result.expandToInclude(p3).expandToInclude(p4);
        return result;
    }


    /** return this x mozn */
    public Matrix3 multiply( Matrix3 mozn ) {
        // Entry (r,c) of the result is the dot product of row r of this matrix with column c of
        // mozn.
        float m[] = new float[9];
        toArray(m);
        float n[] = new float[9];
        mozn.toArray(n);
        Matrix3 result = new Matrix3(
            /* row 1 */
            m[0] * n[0] + m[1] * n[3] + m[2] * n[6],
            m[0] * n[1] + m[1] * n[4] + m[2] * n[7],
            m[0] * n[2] + m[1] * n[5] + m[2] * n[8],
            /* row 2 */
            m[3] * n[0] + m[4] * n[3] + m[5] * n[6],
            m[3] * n[1] + m[4] * n[4] + m[5] * n[7],
            m[3] * n[2] + m[4] * n[5] + m[5] * n[8],
            /* row 3 */
            m[6] * n[0] + m[7] * n[3] + m[8] * n[6],
            m[6] * n[1] + m[7] * n[4] + m[8] * n[7],
            m[6] * n[2] + m[7] * n[5] + m[8] * n[8]
        );
        return result;
    }


    public Matrix3 inverse() {
        float[] in = new float[16];
        toGlArray(in);
        float[] out = new float[16];
        // invertM returns false for a singular matrix, such as one with a zero scale, and null is
        // then returned, so callers must check; the 3x3 cells are read back from the slots
        // toGlArray filled.
        if (Matrix.invertM(out, 0,in, 0)) {
            Matrix3 result = new Matrix3(
                    out[0],out[1],out[3],
                    out[4],out[5],out[7],
                    out[12],out[13],out[15]
            );
            return result;
        }
        else {
            return null;
        }
    }


    public Matrix3(float m11, float m12, float m13, float m21, float m22, float m23, float m31, float m32, float m33) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }


    @Override
    public String toString() {
        return "SGMatrix3{" +
                "m11=" + m11 +
                ", m12=" + m12 +
                ", m13=" + m13 +
                ", m21=" + m21 +
                ", m22=" + m22 +
                ", m23=" + m23 +
                ", m31=" + m31 +
                ", m32=" + m32 +
                ", m33=" + m33 +
                '}';
    }

}
