package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.base.Figure;
import game.geom.Vec2;
import metrics.Size;
import shapes.CircleShape;
import shapes.LineShape;
import shapes.RectShape;

public class WorldTest {

    /** The game's step: 1/43 s. */
    private static final float DT = 0.023255814f;
    private static final float BALL_MASS = 30;

    private World world;
    private final List<Contact> contacts = new ArrayList<Contact>();

    /** A body that records what onCollide told it. */
    private static final class Probe extends Body {
        final List<Body> touched = new ArrayList<Body>();

        Probe(String name, Object shape, float mass) {
            super(name, shape, mass);
        }

        @Override
        public void onCollide(Body other) {
            touched.add(other);
        }
    }

    @Before
    public void createWorld() {
        world = new World(new Vec2(0, 450), 10, new Size(100, 100));
        world.setListener(new CollisionListener() {
            public void onCollision(Contact contact) {
                contacts.add(contact);
            }
        });
    }

    private Probe ball(float x, float y, float speedX, float speedY) {
        Probe ball = new Probe("BALL", new CircleShape(4), BALL_MASS);
        ball.setPosition(x, y);
        ball.setVelocity(new Vec2(speedX * BALL_MASS, speedY * BALL_MASS));
        world.addBody(ball);
        return ball;
    }

    private Probe line(float x1, float y1, float x2, float y2, boolean collidable) {
        Probe line = new Probe("ground", new LineShape(x1, y1, x2, y2), 1000);
        line.setDynamic(false);
        line.setCollidable(collidable);
        world.addBody(line);
        return line;
    }

    private Probe stump(float x, float y) {
        Probe stump = new Probe("STUMPS", new RectShape(4, 40), 13);
        stump.setPosition(x, y);
        stump.setDynamic(false);
        stump.setCollidable(false);
        world.addBody(stump);
        return stump;
    }

    /** Steps until the listener has heard of a contact, at most steps times; false if none came. */
    private boolean stepUntilContact(int steps) {
        for (int i = 0; i < steps && contacts.isEmpty(); i++) {
            world.step(DT);
        }
        return !contacts.isEmpty();
    }

    @Test
    public void stepMovesByMomentumOverMassAndGravityAccelerates() {
        Body ball = ball(100, 100, 60, 0);
        for (int i = 0; i < 43; i++) {
            world.step(DT);
        }
        // One second: 60 px sideways, and about g t^2 / 2 = 225 px down (230 with the game's
        // step-wise integration).
        assertEquals(160, ball.getPosition().x, 0.01f);
        assertEquals(100 + 230.2f, ball.getPosition().y, 1f);
        assertEquals(450, ball.getVelocity().y / BALL_MASS, 1f);
    }

    @Test
    public void nonCollidableGroundReportsTheTouchButLetsTheBallThrough() {
        Probe ball = ball(100, 150, 0, 0);
        Probe ground = line(0, 200, 640, 200, false);

        assertTrue(stepUntilContact(43));
        Contact contact = contacts.get(0);
        assertSame(ball, contact.getBodyA());
        assertSame(ground, contact.getBodyB());
        assertEquals(100, contact.getPoint().x, 0.5f);
        assertEquals(200, contact.getPoint().y, 0.5f);
        assertNull("the world does not say which side", contact.getFlag());
        assertTrue(ball.touched.contains(ground));
        assertTrue(ground.touched.contains(ball));

        for (int i = 0; i < 10; i++) {
            world.step(DT);
        }
        assertTrue("fell through", ball.getPosition().y > 210);
        assertTrue("still falling", ball.getVelocity().y > 0);
    }

    @Test
    public void collidableGroundPushesTheBallOutAndBouncesIt() {
        Probe ball = ball(100, 150, 0, 0);
        Probe ground = line(0, 200, 640, 200, true);
        ground.setBounce(0.5f);

        float before = 0;
        for (int i = 0; i < 43 && contacts.isEmpty(); i++) {
            before = ball.getVelocity().y;
            world.step(DT);
        }
        assertFalse(contacts.isEmpty());
        float approach = before + 450 * BALL_MASS * DT;
        assertEquals("pushed out to touch the line", 196, ball.getPosition().y, 0.01f);
        assertEquals("bounced up by the ground's bounce", -0.5f * approach, ball.getVelocity().y,
                0.01f * approach);
    }

    @Test
    public void stumpIsReportedAndKnockedOnceMadeSolidInTheListener() {
        Probe passing = ball(250, 200, 400, 0);
        Probe stump = stump(300, 200);
        assertTrue(stepUntilContact(20));
        assertSame(stump, contacts.get(0).getBodyB());
        assertTrue(passing.touched.contains(stump));
        for (int i = 0; i < 10; i++) {
            world.step(DT);
        }
        assertTrue("a non-collidable stump lets the ball pass", passing.getPosition().x > 310);
        assertEquals(400, passing.getVelocity().x / BALL_MASS, 0.01f);

        // As GameScreen does on a wicket: the hit stumps become dynamic and collidable.
        world.clear();
        contacts.clear();
        final Probe ball = ball(250, 200, 400, 0);
        ball.setBounce(0.4f);
        final Probe wicket = stump(300, 200);
        world.setListener(new CollisionListener() {
            public void onCollision(Contact contact) {
                contacts.add(contact);
                wicket.setDynamic(true);
                wicket.setCollidable(true);
            }
        });
        assertTrue(stepUntilContact(20));
        assertTrue("the ball is slowed", ball.getVelocity().x / BALL_MASS < 300);
        assertTrue("the stump is knocked away", wicket.getVelocity().x > 0);
        assertTrue("the ball is kept out of the stump",
                ball.getPosition().x < wicket.getPosition().x - 2 - 4 + 0.01f);
    }

    @Test
    public void batFigureIsTouchedAlongItsCurrentLine() {
        Figure figure = new Figure(0, 0, 0, 0);
        Body batsman = new Body("BATSMAN", figure, 1000);
        batsman.setDynamic(false);
        batsman.setCollidable(false);
        world.addBody(batsman);
        Probe ball = ball(250, 150, 400, 0);

        // A bat line far from the ball's path is never touched.
        figure.setBounds(300, 300, 300, 360);
        for (int i = 0; i < 10; i++) {
            world.step(DT);
        }
        assertTrue(contacts.isEmpty());

        ball.setPosition(250, 150);
        ball.setVelocity(new Vec2(400 * BALL_MASS, 0));
        figure.setBounds(300, 120, 300, 200);
        assertTrue(stepUntilContact(10));
        Contact contact = contacts.get(0);
        assertSame(batsman, contact.getBodyA());
        assertSame(ball, contact.getBodyB());
        assertEquals(300, contact.getPoint().x, 0.5f);
        assertTrue(ball.touched.contains(batsman));
    }

    @Test
    public void listenerMayRemoveAddAndStepDuringAStep() {
        final Probe hit = ball(100, 198, 0, 0);
        Probe ground = line(0, 200, 640, 200, false);
        Probe stump = stump(100, 200);
        final Probe other = ball(400, 198, 0, 0);
        final Probe spawned = new Probe("BALL", new CircleShape(4), BALL_MASS);
        spawned.setPosition(500, 100);
        world.setListener(new CollisionListener() {
            public void onCollision(Contact contact) {
                contacts.add(contact);
                if (contact.getBodyA() == hit || contact.getBodyB() == hit) {
                    // As GameScreen does on a bat hit: the struck ball is replaced and the world
                    // stepped on.
                    world.removeBody(hit);
                    world.addBody(spawned);
                    world.step(DT);
                    world.step(DT);
                }
            }
        });

        world.step(DT);
        assertEquals("the removed ball's second touch is skipped", 1, hit.touched.size());
        assertSame(ground, hit.touched.get(0));
        assertTrue("no touch with the stump", stump.touched.isEmpty());
        assertTrue("the rest of the step still ran", other.touched.contains(ground));
        assertTrue("the spawned ball moved", spawned.getPosition().y > 100);

        Vec2 at = new Vec2(hit.getPosition());
        world.step(DT);
        assertEquals("a removed body no longer moves", at.y, hit.getPosition().y, 0);
    }

    @Test
    public void rectangleCornersGoRoundFromTopLeftAndTurnWithRotation() {
        RectShape rect = new RectShape(4, 10);
        assertCorners(new float[] {98, 45, 102, 45, 102, 55, 98, 55},
                rect.getCorners(new Vec2(100, 50), 0));
        // A quarter turn (clockwise on screen, y grows downward).
        assertCorners(new float[] {105, 48, 105, 52, 95, 52, 95, 48},
                rect.getCorners(new Vec2(100, 50), (float) (Math.PI / 2)));
    }

    private static void assertCorners(float[] expected, Vec2[] corners) {
        assertEquals(4, corners.length);
        for (int i = 0; i < 4; i++) {
            assertEquals("x of corner " + i, expected[2 * i], corners[i].x, 1e-4f);
            assertEquals("y of corner " + i, expected[2 * i + 1], corners[i].y, 1e-4f);
        }
    }
}
