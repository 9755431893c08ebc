/*
 * A line segment that acts as a physics body but never moves, falls or pushes anything. The
 * endpoints are read and rewritten through the LineShape held as user data, so setBounds reshapes
 * the same body in place.
 */
package app.base;

import physics.Body;
import shapes.LineShape;

/**
 * A static, non-collidable body whose shape is the bat line, kept in screen coordinates.
 */
public class Figure extends Body {

    public Figure(int x1, int y1, int x2, int y2) {
        super("FIGURE", new LineShape(x1, y1, x2, y2), 1000.0f);
        setDynamic(false);
        setCollidable(false);
    }

    public void setBounds(float x1, float y1, float x2, float y2) {
        getLine().set(x1, y1, x2, y2);
    }

    public final float getStartX() {
        return getLine().getX1();
    }

    public final float getStartY() {
        return getLine().getY1();
    }

    public final float getEndX() {
        return getLine().getX2();
    }

    public final float getEndY() {
        return getLine().getY2();
    }

    private LineShape getLine() {
        // The cast holds because the constructor's LineShape is the body's final user data.
        return (LineShape) getUserData();
    }
}
