package shapes;

/**
 * A segment given by its two ends in world (screen) coordinates; the owning body's position is not
 * added to them.
 */
public final class LineShape {

    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public LineShape(float x1, float y1, float x2, float y2) {
        set(x1, y1, x2, y2);
    }

    public final void set(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final float getX1() {
        return this.x1;
    }

    public final float getY1() {
        return this.y1;
    }

    public final float getX2() {
        return this.x2;
    }

    public final float getY2() {
        return this.y2;
    }
}
