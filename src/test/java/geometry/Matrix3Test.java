/*
 * Checks Matrix3 composition, inversion and rectangle mapping against exact points. multiply
 * applies the left matrix first, inverse returns null for a singular matrix, computeFitMatrix
 * scales by one factor and centres the result, and mapTo stretches each axis separately.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Matrix3Test {
    /**
     * The 1e-4 tolerance absorbs float rounding from the rotation by pi/2.
     */
    static void assertPoint(float x, float y, Point2 p) {
        assertEquals(x, p.x, 1e-4);
        assertEquals(y, p.y, 1e-4);
    }

    @Test
    public void transformsComposeLeftFirstAndInvert() {
        Matrix3 m = Matrix3.scale(2, 3).multiply(Matrix3.rotate(Math.PI / 2)).multiply(Matrix3.translate(10, 20));
        // (1,1) -> scale (2,3) -> rotate 90deg (-3,2) -> translate (7,22)
        assertPoint(7, 22, m.transformPoint(new Point2(1, 1)));
        assertPoint(1, 1, m.inverse().transformPoint(new Point2(7, 22)));
        // The unit square becomes 3 wide and 2 tall, because the rotation swaps the scaled widths
        // of 2 and 3.
        Rect2 r = m.transformRect(new Rect2(0, 0, 1, 1));
        assertEquals(3, r.width(), 1e-4);
        assertEquals(2, r.height(), 1e-4);
        // A zero x scale gives determinant 0, so no inverse exists.
        assertNull(Matrix3.scale(0, 1).inverse());
    }

    @Test
    public void fitCentersWithOneScaleAndMapStretches() {
        Rect2 src = new Rect2(0, 0, 100, 50);
        // Fitting 100x50 into 200x200 uses scale 2, giving 200x100, which is centred with 50 free
        // above and below, so (0, 0) maps to (0, 50).
        Matrix3 fit = src.computeFitMatrix(new Rect2(0, 0, 200, 200));
        assertPoint(0, 50, fit.transformPoint(new Point2(0, 0)));
        assertPoint(200, 150, fit.transformPoint(new Point2(100, 50)));
        // mapTo scales x by 10/100 and y by 20/50, then offsets by (10, 10), so (100, 50) lands on
        // (20, 30).
        Matrix3 map = src.mapTo(new Rect2(10, 10, 20, 30));
        assertPoint(20, 30, map.transformPoint(new Point2(100, 50)));
        // Ratio 0.5 keeps width 100 and gives height 200, so the ratio is width over height.
        assertEquals(200, src.withAspectRatio(0.5f).height(), 1e-4);
    }
}
