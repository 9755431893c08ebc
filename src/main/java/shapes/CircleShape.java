package shapes;

/**
 * A circle centred on its body's position.
 */
public final class CircleShape {

    private final float radius;

    public CircleShape(float radius) {
        this.radius = radius;
    }

    public final float getRadius() {
        return this.radius;
    }
}
