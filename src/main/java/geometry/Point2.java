/*
 * A mutable 2D float point with subtraction that returns a new point and an "(x,y)" text form.
 */
package geometry;

public class Point2 {

    public float x, y;


    public Point2() {
        x = y = 0;
    }


    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }


    public Point2 subtract(Point2 otherPoint) {
        return new Point2( x - otherPoint.x, y - otherPoint.y);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(")");
        return sb.toString();
    }
}
