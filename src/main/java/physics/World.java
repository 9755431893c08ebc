package physics;

import game.geom.Mat2;
import game.geom.Vec2;
import game.geom.Vec2Ops;
import metrics.Size;
import shapes.CircleShape;
import shapes.LineShape;
import shapes.RectShape;

/**
 * Moves the bodies, reports their touches and pushes solid bodies apart.
 * <p>
 * Units: positions in pixels, time in seconds. A velocity is a momentum, so a step moves a body by
 * velocity / mass * dt; gravity is an acceleration added as gravity * mass * dt; angular velocity
 * is in degrees per second and rotation in radians.
 * <p>
 * The listener and the bodies' onCollide may add and remove bodies, or step the world again, while
 * a step runs: each phase walks a copy of the body list and skips bodies no longer in the world.
 */
public final class World {

    /** Most in-between positions tested for a body that moved far in one step. */
    private static final int MAX_SAMPLES = 128;

    private static final float TWO_PI = 6.2831855f;

    private final Vec2 gravity;
    private final int iterations;
    private final BodyList bodies = new BodyList();
    private CollisionListener listener;

    /**
     * iterations is the number of passes that push touching solid bodies apart in each step. The
     * size is the caller's nominal extent; bodies anywhere on the screen are stepped, so it is not
     * kept.
     */
    public World(Vec2 gravity, int iterations, Size size) {
        this.gravity = new Vec2(gravity);
        this.iterations = iterations;
    }

    public final void setListener(CollisionListener listener) {
        this.listener = listener;
    }

    public final void addBody(Body body) {
        this.bodies.add(body);
    }

    public final void removeBody(Body body) {
        this.bodies.remove(body);
    }

    public final void clear() {
        this.bodies.clear();
    }

    /**
     * Moves every dynamic body, reports each touching pair once, then pushes solid pairs apart.
     */
    public final void step(float dt) {
        Body[] snapshot = this.bodies.toArray();
        int count = snapshot.length;
        float resting = 2.0f * this.gravity.length() * dt;
        Vec2[] start = new Vec2[count];
        for (int i = 0; i < count; i++) {
            start[i] = new Vec2(snapshot[i].getPosition());
            if (snapshot[i].isDynamic() && this.bodies.contains(snapshot[i])) {
                integrate(snapshot[i], dt);
            }
        }
        for (int pass = 0; pass < this.iterations; pass++) {
            boolean pushed = false;
            for (int i = 0; i < count; i++) {
                for (int j = i + 1; j < count; j++) {
                    Body a = snapshot[i];
                    Body b = snapshot[j];
                    if (a == b || (!a.isDynamic() && !b.isDynamic())) {
                        continue;
                    }
                    if (pass > 0 && !(isSolid(a) && isSolid(b))) {
                        continue;
                    }
                    if (!this.bodies.contains(a) || !this.bodies.contains(b)) {
                        continue;
                    }
                    Touch touch;
                    if (pass == 0) {
                        touch = sweep(a, start[i], b, start[j]);
                    } else {
                        touch = collide(a, a.getPosition(), b, b.getPosition());
                    }
                    if (touch == null) {
                        continue;
                    }
                    if (pass == 0) {
                        report(a, b, touch);
                        if (!this.bodies.contains(a) || !this.bodies.contains(b)
                                || !isSolid(a) || !isSolid(b)) {
                            continue;
                        }
                    }
                    if (resolve(a, b, touch, resting)) {
                        pushed = true;
                    }
                }
            }
            if (!pushed) {
                return;
            }
        }
    }

    private void integrate(Body body, float dt) {
        float mass = body.getMass();
        Vec2 velocity = body.getVelocity();
        velocity.add(Vec2Ops.scaled(this.gravity, mass * dt));
        float keep = 1.0f / (1.0f + body.getDamping() * dt);
        velocity.scale(keep);
        body.setAngularVelocity(body.getAngularVelocity() * keep);
        if (mass > 0.0f) {
            body.move(Vec2Ops.scaled(velocity, dt / mass));
        }
        float rotation = body.getRotation()
                + (float) Math.toRadians(body.getAngularVelocity()) * dt;
        rotation -= (float) Math.floor(rotation / TWO_PI) * TWO_PI;
        body.setRotation(rotation);
    }

    private void report(Body a, Body b, Touch touch) {
        Contact contact = new Contact(10, a, b, touch.point, null, 10);
        if (this.listener != null) {
            this.listener.onCollision(contact);
        }
        a.onCollide(b);
        b.onCollide(a);
    }

    private static boolean isSolid(Body body) {
        return body.isCollidable() && !body.isSensor();
    }

    /**
     * Tests the bodies where they are now and, failing that, at in-between positions along the
     * way they came this step, so a fast ball cannot pass through a thin shape unseen.
     */
    private static Touch sweep(Body a, Vec2 startA, Body b, Vec2 startB) {
        Vec2 endA = a.getPosition();
        Vec2 endB = b.getPosition();
        Touch touch = collide(a, endA, b, endB);
        if (touch != null) {
            return touch;
        }
        float reach = reach(shapeOf(a), shapeOf(b));
        if (reach <= 0.0f) {
            return null;
        }
        Vec2 travel = Vec2Ops.difference(endA, startA);
        travel.subtract(Vec2Ops.difference(endB, startB));
        int samples = (int) Math.ceil(travel.length() / reach);
        if (samples > MAX_SAMPLES) {
            samples = MAX_SAMPLES;
        }
        for (int k = 1; k < samples; k++) {
            float f = (float) k / samples;
            Vec2 atA = between(startA, endA, f);
            Vec2 atB = between(startB, endB, f);
            touch = collide(a, atA, b, atB);
            if (touch != null) {
                touch.positionA = atA;
                touch.positionB = atB;
                return touch;
            }
        }
        return null;
    }

    private static Vec2 between(Vec2 from, Vec2 to, float f) {
        return new Vec2(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f);
    }

    /**
     * The smallest half thickness of the two shapes, or 0 when neither has one.
     */
    private static float reach(Object shapeA, Object shapeB) {
        float ra = halfThickness(shapeA);
        float rb = halfThickness(shapeB);
        if (ra <= 0.0f) {
            return rb;
        }
        if (rb <= 0.0f) {
            return ra;
        }
        return Math.min(ra, rb);
    }

    private static float halfThickness(Object shape) {
        if (shape instanceof CircleShape) {
            return ((CircleShape) shape).getRadius();
        }
        if (shape instanceof RectShape) {
            RectShape rect = (RectShape) shape;
            return Math.min(rect.getWidth(), rect.getHeight()) / 2.0f;
        }
        return 0.0f;
    }

    /**
     * The body's shape; a body whose user data is another body uses that body's shape.
     */
    private static Object shapeOf(Body body) {
        Object shape = body.getUserData();
        if (shape instanceof Body) {
            shape = ((Body) shape).getUserData();
        }
        return shape;
    }

    private static Touch collide(Body a, Vec2 pa, Body b, Vec2 pb) {
        Object sa = shapeOf(a);
        Object sb = shapeOf(b);
        if (sa instanceof CircleShape) {
            float ra = ((CircleShape) sa).getRadius();
            if (sb instanceof CircleShape) {
                return circleCircle(pa, ra, pb, ((CircleShape) sb).getRadius());
            }
            if (sb instanceof LineShape) {
                return flip(circleLine(pa, ra, (LineShape) sb));
            }
            if (sb instanceof RectShape) {
                return flip(circleRect(pa, ra, pb, b.getRotation(), (RectShape) sb));
            }
            return null;
        }
        if (sb instanceof CircleShape) {
            float rb = ((CircleShape) sb).getRadius();
            if (sa instanceof LineShape) {
                return circleLine(pb, rb, (LineShape) sa);
            }
            if (sa instanceof RectShape) {
                return circleRect(pb, rb, pa, a.getRotation(), (RectShape) sa);
            }
            return null;
        }
        Vec2[] polyA = polygon(sa, pa, a.getRotation());
        Vec2[] polyB = polygon(sb, pb, b.getRotation());
        if (polyA == null || polyB == null || (polyA.length == 2 && polyB.length == 2)) {
            return null;
        }
        return polygons(polyA, polyB);
    }

    private static Vec2[] polygon(Object shape, Vec2 position, float rotation) {
        if (shape instanceof RectShape) {
            return ((RectShape) shape).getCorners(position, rotation);
        }
        if (shape instanceof LineShape) {
            LineShape line = (LineShape) shape;
            return new Vec2[] { new Vec2(line.getX1(), line.getY1()),
                    new Vec2(line.getX2(), line.getY2()) };
        }
        return null;
    }

    /**
     * Turns a touch found with the bodies swapped back to the order a, b.
     */
    private static Touch flip(Touch touch) {
        if (touch != null) {
            touch.normal.scale(-1.0f);
        }
        return touch;
    }

    private static Touch circleCircle(Vec2 pa, float ra, Vec2 pb, float rb) {
        Vec2 offset = Vec2Ops.difference(pb, pa);
        float distance = offset.length();
        if (distance > ra + rb) {
            return null;
        }
        Vec2 normal = distance > 0.0f ? Vec2Ops.scaled(offset, 1.0f / distance) : new Vec2(0, 1);
        Vec2 point = new Vec2(pa);
        point.add(Vec2Ops.scaled(normal, ra));
        return new Touch(point, normal, ra + rb - distance);
    }

    /**
     * A circle against a line; the normal points from the line to the circle.
     */
    private static Touch circleLine(Vec2 centre, float radius, LineShape line) {
        Vec2 from = new Vec2(line.getX1(), line.getY1());
        Vec2 to = new Vec2(line.getX2(), line.getY2());
        Vec2 closest = closestOnSegment(from, to, centre);
        Vec2 offset = Vec2Ops.difference(centre, closest);
        float distance = offset.length();
        if (distance > radius) {
            return null;
        }
        Vec2 normal;
        if (distance > 0.0f) {
            normal = Vec2Ops.scaled(offset, 1.0f / distance);
        } else {
            normal = Vec2Ops.edgeNormal(from, to);
            if (normal.lengthSquared() == 0.0f) {
                normal = new Vec2(0, -1);
            }
        }
        return new Touch(closest, normal, radius - distance);
    }

    private static Vec2 closestOnSegment(Vec2 from, Vec2 to, Vec2 p) {
        Vec2 along = Vec2Ops.difference(to, from);
        float lengthSquared = along.lengthSquared();
        float t = 0.0f;
        if (lengthSquared > 0.0f) {
            t = Vec2Ops.difference(p, from).dot(along) / lengthSquared;
            t = Math.max(0.0f, Math.min(1.0f, t));
        }
        Vec2 closest = new Vec2(from);
        closest.add(Vec2Ops.scaled(along, t));
        return closest;
    }

    /**
     * A circle against a turned rectangle; the normal points from the rectangle to the circle.
     */
    private static Touch circleRect(Vec2 centre, float radius, Vec2 position, float rotation,
            RectShape rect) {
        Mat2 turn = new Mat2(rotation);
        Vec2 local = Vec2Ops.transform(turn.transposed(), Vec2Ops.difference(centre, position));
        float hw = rect.getWidth() / 2.0f;
        float hh = rect.getHeight() / 2.0f;
        Vec2 closest;
        Vec2 normal;
        float depth;
        if (Math.abs(local.x) <= hw && Math.abs(local.y) <= hh) {
            float toSide = hw - Math.abs(local.x);
            float toEnd = hh - Math.abs(local.y);
            if (toSide < toEnd) {
                float side = Vec2Ops.sign(local.x);
                closest = new Vec2(side * hw, local.y);
                normal = new Vec2(side, 0);
                depth = radius + toSide;
            } else {
                float side = Vec2Ops.sign(local.y);
                closest = new Vec2(local.x, side * hh);
                normal = new Vec2(0, side);
                depth = radius + toEnd;
            }
        } else {
            closest = new Vec2(Math.max(-hw, Math.min(hw, local.x)),
                    Math.max(-hh, Math.min(hh, local.y)));
            Vec2 offset = Vec2Ops.difference(local, closest);
            float distance = offset.length();
            if (distance > radius) {
                return null;
            }
            normal = Vec2Ops.scaled(offset, 1.0f / distance);
            depth = radius - distance;
        }
        Vec2 point = Vec2Ops.transform(turn, closest);
        point.add(position);
        return new Touch(point, Vec2Ops.transform(turn, normal), depth);
    }

    /**
     * Separating axis test of two convex outlines (a rectangle's four corners or a line's two
     * ends). The touch point is the mean of the corners inside the other outline and the crossings
     * of their edges.
     */
    private static Touch polygons(Vec2[] polyA, Vec2[] polyB) {
        Vec2 normal = null;
        float depth = Float.MAX_VALUE;
        for (int side = 0; side < 2; side++) {
            Vec2[] poly = side == 0 ? polyA : polyB;
            int edges = poly.length == 2 ? 1 : poly.length;
            for (int k = 0; k < edges; k++) {
                Vec2 axis = Vec2Ops.edgeNormal(poly[k], poly[(k + 1) % poly.length]);
                if (axis.lengthSquared() == 0.0f) {
                    continue;
                }
                float[] rangeA = project(polyA, axis);
                float[] rangeB = project(polyB, axis);
                float forward = rangeA[1] - rangeB[0];
                float backward = rangeB[1] - rangeA[0];
                float overlap = Math.min(forward, backward);
                if (overlap < 0.0f) {
                    return null;
                }
                if (overlap < depth) {
                    depth = overlap;
                    normal = forward <= backward ? axis : Vec2Ops.scaled(axis, -1.0f);
                }
            }
        }
        if (normal == null) {
            return null;
        }
        Vec2 sum = new Vec2();
        int found = 0;
        for (int side = 0; side < 2; side++) {
            Vec2[] poly = side == 0 ? polyA : polyB;
            Vec2[] other = side == 0 ? polyB : polyA;
            for (int k = 0; k < poly.length; k++) {
                if (contains(other, poly[k])) {
                    sum.add(poly[k]);
                    found++;
                }
            }
        }
        int edgesA = polyA.length == 2 ? 1 : polyA.length;
        int edgesB = polyB.length == 2 ? 1 : polyB.length;
        for (int i = 0; i < edgesA; i++) {
            for (int k = 0; k < edgesB; k++) {
                Vec2 crossing = crossing(polyA[i], polyA[(i + 1) % polyA.length], polyB[k],
                        polyB[(k + 1) % polyB.length]);
                if (crossing != null) {
                    sum.add(crossing);
                    found++;
                }
            }
        }
        Vec2 point;
        if (found > 0) {
            point = Vec2Ops.scaled(sum, 1.0f / found);
        } else {
            point = deepest(polyB, normal);
        }
        return new Touch(point, normal, depth);
    }

    private static float[] project(Vec2[] poly, Vec2 axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < poly.length; i++) {
            float d = poly[i].dot(axis);
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        return new float[] { min, max };
    }

    /**
     * The corner of poly furthest against the normal.
     */
    private static Vec2 deepest(Vec2[] poly, Vec2 normal) {
        Vec2 best = poly[0];
        for (int i = 1; i < poly.length; i++) {
            if (poly[i].dot(normal) < best.dot(normal)) {
                best = poly[i];
            }
        }
        return new Vec2(best);
    }

    /**
     * Whether p lies inside or on a convex outline of three or more corners, in either winding.
     */
    private static boolean contains(Vec2[] poly, Vec2 p) {
        if (poly.length < 3) {
            return false;
        }
        boolean left = false;
        boolean right = false;
        for (int i = 0; i < poly.length; i++) {
            Vec2 edge = Vec2Ops.difference(poly[(i + 1) % poly.length], poly[i]);
            float turn = Vec2Ops.cross(edge, Vec2Ops.difference(p, poly[i]));
            if (turn > 0.0f) {
                left = true;
            } else if (turn < 0.0f) {
                right = true;
            }
        }
        return !(left && right);
    }

    /**
     * Where segments p1-p2 and q1-q2 cross, or null.
     */
    private static Vec2 crossing(Vec2 p1, Vec2 p2, Vec2 q1, Vec2 q2) {
        Vec2 r = Vec2Ops.difference(p2, p1);
        Vec2 s = Vec2Ops.difference(q2, q1);
        float denominator = Vec2Ops.cross(r, s);
        if (denominator == 0.0f) {
            return null;
        }
        Vec2 gap = Vec2Ops.difference(q1, p1);
        float t = Vec2Ops.cross(gap, s) / denominator;
        float u = Vec2Ops.cross(gap, r) / denominator;
        if (t < 0.0f || t > 1.0f || u < 0.0f || u > 1.0f) {
            return null;
        }
        Vec2 point = new Vec2(p1);
        point.add(Vec2Ops.scaled(r, t));
        return point;
    }

    private static float inverseMass(Body body) {
        if (!body.isDynamic() || body.getMass() <= 0.0f) {
            return 0.0f;
        }
        return 1.0f / body.getMass();
    }

    /**
     * The inverse moment of inertia of a dynamic circle (solid disc) or rectangle, else 0.
     */
    private static float inverseInertia(Body body) {
        float inverseMass = inverseMass(body);
        Object shape = shapeOf(body);
        if (inverseMass == 0.0f) {
            return 0.0f;
        }
        if (shape instanceof CircleShape) {
            float r = ((CircleShape) shape).getRadius();
            return r > 0.0f ? 2.0f * inverseMass / (r * r) : 0.0f;
        }
        if (shape instanceof RectShape) {
            RectShape rect = (RectShape) shape;
            float w = rect.getWidth();
            float h = rect.getHeight();
            return w * w + h * h > 0.0f ? 12.0f * inverseMass / (w * w + h * h) : 0.0f;
        }
        return 0.0f;
    }

    /**
     * The real velocity (pixels per second) of the body's material at offset from its centre.
     */
    private static Vec2 pointVelocity(Body body, float inverseMass, Vec2 offset) {
        Vec2 v = Vec2Ops.scaled(body.getVelocity(), inverseMass);
        if (body.isDynamic()) {
            float spin = (float) Math.toRadians(body.getAngularVelocity());
            v.add(Vec2Ops.scaledPerpendicular(spin, offset));
        }
        return v;
    }

    /**
     * Pushes the dynamic bodies of a solid pair apart along the normal (from a to b), then bounces
     * and rubs their velocities at the touch point. Bodies meeting slower than resting pixels per
     * second do not bounce, so a body lying on another stays still. Returns false when neither can
     * move.
     */
    private static boolean resolve(Body a, Body b, Touch touch, float resting) {
        float ima = inverseMass(a);
        float imb = inverseMass(b);
        if (ima + imb == 0.0f) {
            return false;
        }
        if (touch.positionA != null) {
            if (ima > 0.0f) {
                a.setPosition(touch.positionA.x, touch.positionA.y);
            }
            if (imb > 0.0f) {
                b.setPosition(touch.positionB.x, touch.positionB.y);
            }
        }
        Vec2 n = touch.normal;
        float share = touch.depth / (ima + imb);
        a.setPosition(a.getPosition().x - n.x * share * ima, a.getPosition().y - n.y * share * ima);
        b.setPosition(b.getPosition().x + n.x * share * imb, b.getPosition().y + n.y * share * imb);

        float iia = inverseInertia(a);
        float iib = inverseInertia(b);
        Vec2 ra = Vec2Ops.difference(touch.point, a.getPosition());
        Vec2 rb = Vec2Ops.difference(touch.point, b.getPosition());
        Vec2 relative = pointVelocity(b, imb, rb);
        relative.subtract(pointVelocity(a, ima, ra));
        float approach = relative.dot(n);
        if (approach >= 0.0f) {
            return true;
        }
        float bounce = -approach > resting ? Math.max(a.getBounce(), b.getBounce()) : 0.0f;
        float rna = Vec2Ops.cross(ra, n);
        float rnb = Vec2Ops.cross(rb, n);
        float j = -(1.0f + bounce) * approach
                / (ima + imb + rna * rna * iia + rnb * rnb * iib);
        push(a, b, n, j, ra, rb, iia, iib);

        Vec2 tangent = Vec2Ops.difference(relative, Vec2Ops.scaled(n, approach));
        float slide = tangent.length();
        float friction = (a.getFriction() + b.getFriction()) / 2.0f;
        if (slide > 0.0f && friction > 0.0f) {
            tangent.scale(1.0f / slide);
            float rta = Vec2Ops.cross(ra, tangent);
            float rtb = Vec2Ops.cross(rb, tangent);
            float jt = slide / (ima + imb + rta * rta * iia + rtb * rtb * iib);
            push(a, b, tangent, -Math.min(jt, friction * j), ra, rb, iia, iib);
        }
        return true;
    }

    /**
     * Gives b the impulse j along direction and a the opposite, with the turns they cause.
     */
    private static void push(Body a, Body b, Vec2 direction, float j, Vec2 ra, Vec2 rb,
            float iia, float iib) {
        Vec2 impulse = Vec2Ops.scaled(direction, j);
        if (a.isDynamic()) {
            a.getVelocity().subtract(impulse);
            a.setAngularVelocity(a.getAngularVelocity()
                    - (float) Math.toDegrees(Vec2Ops.cross(ra, impulse) * iia));
        }
        if (b.isDynamic()) {
            b.getVelocity().add(impulse);
            b.setAngularVelocity(b.getAngularVelocity()
                    + (float) Math.toDegrees(Vec2Ops.cross(rb, impulse) * iib));
        }
    }

    /**
     * Where and how deep two shapes touch; the normal points from the first body to the second.
     * positionA and positionB are set when the touch was found at in-between positions.
     */
    private static final class Touch {

        final Vec2 point;
        final Vec2 normal;
        final float depth;
        Vec2 positionA;
        Vec2 positionB;

        Touch(Vec2 point, Vec2 normal, float depth) {
            this.point = point;
            this.normal = normal;
            this.depth = depth;
        }
    }
}
