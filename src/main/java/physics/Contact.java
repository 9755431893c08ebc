package physics;

import game.geom.Vec2;

/**
 * A touch between two bodies at a point. The flag, when set, tells which side the bat met the ball.
 */
public final class Contact {

    private final int id;
    private final Body bodyA;
    private final Body bodyB;
    private final Vec2 point;
    private Object flag;
    private final int count;

    public Contact(int id, Body a, Body b, Vec2 point, Object flag, int count) {
        this.id = id;
        this.bodyA = a;
        this.bodyB = b;
        this.point = point;
        this.flag = flag;
        this.count = count;
    }

    public final Body getBodyA() {
        return this.bodyA;
    }

    public final Body getBodyB() {
        return this.bodyB;
    }

    public final Vec2 getPoint() {
        return this.point;
    }

    public final Object getFlag() {
        return this.flag;
    }

    public final void setLeftSide(Boolean leftSide) {
        this.flag = leftSide;
    }
}
