/*
 * An axis-aligned rectangle of float bounds with helpers that build Matrix3 transforms between
 * rectangles and derive grown or widened rectangles; each of those returns a new object and leaves
 * this one unchanged.
 */
package geometry;

public class Rect2 {

    public float minX, minY, maxX, maxY;


    public Rect2() {
        // The default rectangle spans -1 to 1 on both axes.
        minX = minY = -1;
        maxX = maxY = 1;
    }


    public Rect2(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }


    public Rect2(Point2 center, float w, float h) {
        float x2 = w * 0.5f;
        float y2 = h * 0.5f;
        minX = center.x - x2;
        minY = center.y - y2;
        maxX = center.x + x2;
        maxY = center.y + y2;
    }


    @Override
    public Object clone() {
        return new Rect2(minX,minY,maxX,maxY);
    }


    public float width() {
        return maxX - minX;
    }


    public float height() {
        return maxY - minY;
    }


    public Point2 center() {
        return new Point2( (maxX + minX) * 0.5f, (maxY + minY) * 0.5f );
    }


    /**
     * Uses one scale, the smaller of the two ratios, so the whole source fits inside target
     * centred: a 200x100 source into a 100x100 target scales by 0.5 and its center (100,50) lands
     * on (50,50).
     */
    public Matrix3 computeFitMatrix(Rect2 target) {
        Point2 center = center();
        Point2 targetCenter = target.center();

        Matrix3 m_move_to_source_center = Matrix3.translate( -center.x, -center.y );

        float scaleX = target.width() / width();
        float scaleY = target.height() / height();
        float scale = scaleX < scaleY ? scaleX : scaleY;
        Matrix3 m_scale = Matrix3.scale(scale,scale);

        Matrix3 m_move_to_target_center = Matrix3.translate( targetCenter.x, targetCenter.y );

        Matrix3 result = m_move_to_source_center.multiply(m_scale).multiply(m_move_to_target_center);
        return result;
    }


    /**
     * Each axis is scaled on its own and the minimum corner maps to the minimum corner, so the
     * aspect ratio is not kept.
     */
    public Matrix3 mapTo(Rect2 target) {
        Matrix3 m_move_to_source_pos = Matrix3.translate(-minX, -minY);
        Matrix3 m_scale = Matrix3.scale(target.width() / width(), target.height() / height());
        Matrix3 m_move_to_target_pos = Matrix3.translate(target.minX, target.minY);
        Matrix3 result = m_move_to_source_pos.multiply(m_scale).multiply(m_move_to_target_pos);
        return result;
    }


    public Rect2 withAspectRatio(float ratio) {
        Point2 center = center();
        float srcRatio = width() / height();
        // The rectangle only grows: if wider than ratio the width is kept and the height raised,
        // otherwise the height is kept and the width raised; 200x100 with ratio 1 becomes 200x200
        // around the same center.
        if (srcRatio > ratio) {
            float newWidth = width();
            float newHeight = newWidth / ratio;
            return new Rect2(center,newWidth,newHeight);
        }
        else {
            float newHeight = height();
            float newWidth = newHeight * ratio;
            return new Rect2(center,newWidth,newHeight);
        }
    }


    public Rect2 expandToInclude(Point2 point2) {
        // All four default bounds are overwritten by the min and max below.
        Rect2 result = new Rect2();
        result.minX = Math.min(minX,point2.x );
        result.minY = Math.min(minY,point2.y );
        result.maxX = Math.max(maxX,point2.x );
        result.maxY = Math.max(maxY,point2.y );
        return result;
    }

}
