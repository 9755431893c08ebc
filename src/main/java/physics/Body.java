package physics;

import game.geom.Vec2;

/**
 * A body moved by the World. Its user data is its shape (a shapes.CircleShape, LineShape or
 * RectShape) or another Body whose shape it borrows, as the batsman's body borrows its figure's bat
 * line. The velocity is a momentum: a step moves the body by velocity / mass * dt pixels.
 */
public class Body {

    private final String name;
    private final Object userData;
    private final float mass;
    private final Vec2 position = new Vec2();
    private final Vec2 velocity = new Vec2();
    private float rotation;
    private float angularVelocity;
    private float friction;
    private float bounce;
    private float damping;
    private int color = -1;
    private boolean visible = true;
    private boolean dynamic = true;
    private boolean collidable = true;
    private boolean sensor;

    public Body(String name, Object userData, float mass) {
        this.name = name;
        this.userData = userData;
        this.mass = mass;
    }

    public final String getName() {
        return this.name;
    }

    public final Object getUserData() {
        return this.userData;
    }

    public final float getMass() {
        return this.mass;
    }

    /**
     * The live position, the centre of a circle or rectangle.
     */
    public final Vec2 getPosition() {
        return this.position;
    }

    public final void setPosition(float x, float y) {
        this.position.set(x, y);
    }

    /**
     * The live velocity (momentum).
     */
    public final Vec2 getVelocity() {
        return this.velocity;
    }

    /**
     * Copies v.
     */
    public final void setVelocity(Vec2 v) {
        this.velocity.set(v);
    }

    /**
     * Rotation in radians.
     */
    public final float getRotation() {
        return this.rotation;
    }

    /**
     * Angular velocity in degrees per second.
     */
    public final float getAngularVelocity() {
        return this.angularVelocity;
    }

    public final void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public final float getFriction() {
        return this.friction;
    }

    public final void setFriction(float friction) {
        this.friction = friction;
    }

    public final float getBounce() {
        return this.bounce;
    }

    public final void setBounce(float bounce) {
        this.bounce = bounce;
    }

    public final float getDamping() {
        return this.damping;
    }

    public final void setDamping(float damping) {
        this.damping = damping;
    }

    /**
     * -1 means no colour of its own.
     */
    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Only dynamic bodies fall, move and get pushed.
     */
    public final boolean isDynamic() {
        return this.dynamic;
    }

    public final void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * A body that is not collidable still reports its contacts but is never pushed or bounced.
     */
    public final boolean isCollidable() {
        return this.collidable;
    }

    public final void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    /**
     * A sensor reports its contacts and is never pushed or bounced.
     */
    public final boolean isSensor() {
        return this.sensor;
    }

    public final void setSensor(boolean sensor) {
        this.sensor = sensor;
    }

    /**
     * Adds j to the velocity (momentum).
     */
    public final void applyImpulse(Vec2 j) {
        this.velocity.add(j);
    }

    /**
     * Moves the position by delta; the World moves every body through this once a step.
     */
    public void move(Vec2 delta) {
        this.position.add(delta);
    }

    /**
     * Called by the World for every touch with other; does nothing here.
     */
    public void onCollide(Body other) {
    }

    final void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
