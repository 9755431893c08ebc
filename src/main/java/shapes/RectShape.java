package shapes;

import game.geom.Mat2;
import game.geom.Vec2;
import game.geom.Vec2Ops;

/**
 * A rectangle centred on its body's position and turned by the body's rotation.
 */
public final class RectShape {

    private final float width;
    private final float height;

    public RectShape(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getHeight() {
        return this.height;
    }

    /**
     * The corners top left, top right, bottom right, bottom left (y grows downward), turned by
     * rotation radians about position.
     */
    public final Vec2[] getCorners(Vec2 position, float rotation) {
        float hw = this.width / 2.0f;
        float hh = this.height / 2.0f;
        Mat2 turn = new Mat2(rotation);
        Vec2[] corners = new Vec2[4];
        corners[0] = new Vec2(-hw, -hh);
        corners[1] = new Vec2(hw, -hh);
        corners[2] = new Vec2(hw, hh);
        corners[3] = new Vec2(-hw, hh);
        for (int i = 0; i < 4; i++) {
            corners[i] = Vec2Ops.transform(turn, corners[i]);
            corners[i].add(position);
        }
        return corners;
    }
}
