/*
 * Builds a batsman from seven limb sprites and maps two shared static levels, swingLevel and
 * powerLevel, to a frame on each limb's sheet. It also tests balls against the bat line swept
 * between two frames of the left hand, and reports any hit to the screen as a Contact. The
 * constructor fills the per-frame tables and sheets. scale, if used, must run before reset,
 * because reset hands bodyCells to the body sprite. reset must run before paint, which
 * dereferences every part. setScreen must be called before checkEdge or moveFrame, which read
 * balls from the screen and send collisions to it.
 */
package app.batting;

import app.base.Figure;
import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.ScreenLayout;
import font.GameUtils;
import game.ball.Ball;
import game.geom.Vec2;
import physics.BodyList;
import physics.Contact;
import geom.GeometryUtils;
import geom.MutablePoint;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Batsman sprite controller.
 */
public final class BatsmanFigure extends Figure {

    /**
     * Static, so every instance reads the same levels. frameFor maps swingLevel 30 and powerLevel
     * 9 to a sheet's full frame count, and clamps anything beyond that.
     */
    public static int swingLevel = 1;
    public static int powerLevel = 1;

    /**
     * Last levels that updatePose mapped to frames. They start at 0 while swingLevel and
     * powerLevel start at 1, so the first updatePose always recomputes frames and bounds.
     */
    private int lastSwingLevel;
    private int lastPowerLevel;

    // Sprites
    private Sprite leftPadPart;
    private Sprite rightPadPart;
    private Sprite leftThighPart;
    private Sprite rightThighPart;
    private Sprite bodyPart;
    private Sprite rightHandPart;
    private Sprite leftHandPart;

    // Composition
    private Vector parts = new Vector();
    /**
     * Horizontal gap between the two pads that reset applies. It is static, so it is shared across
     * instances; initLimbs sets it back to 48 and scale rescales it.
     */
    private static int reachOffset = 48;

    /**
     * Sum of direction values that moveFrame adds for each forward frame step; expireScore clears
     * it once timeoutAt has passed.
     */
    private int strokeScore = 0;

    /**
     * Shared by both pad sheets as their anchors.
     */
    private int[][] zeroAnchors = {
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};


    /**
     * Per-frame tables whose row index is the frame number. Each table's row count equals the
     * frame count passed with it to its SpriteSheet in initLimbs: 10, 13, 20, 6, 10, 10 and 20.
     */
    private int[][] leftPadSizes;
    private int[][] leftThighAnchors;
    private int[][] leftThighSizes;
    private int[][] leftHandAnchors;
    private int[][] leftHandSizes;
    private int[][] bodyAnchors;
    private int[][] bodySizes;
    private int[][] bodyCells;
    private int[][] rightPadSizes;
    private int[][] rightThighSizes;
    private int[][] rightThighAnchors;
    private int[][] rightHandAnchors;
    private int[][] rightHandSizes;


    /**
     * Static tables of bat-line endpoints, as offsets from the left hand's screen position, with
     * 20 rows to match the left hand's 20 frames. Any frame used to index them must be 0 to 19.
     */
    private static int[][] ballStartOffsets;
    private static int[][] ballEndOffsets;

    // Parameters
    private Cell leftPadConfig = new Cell(70, 30, false, false);

    /**
     * In every Cell here the two integers sum to 100, matching frameFor's use of powerShare and
     * swingShare as percentages that are added together.
     */
    private Cell leftThighConfig = new Cell(30, 70, true, false);

    private Cell leftHandConfig = new Cell(100, 0, false, true);

    private Cell bodyConfig = new Cell(80, 20, true, true);

    private Cell rightPadConfig = new Cell(100, 0, false, false);

    private Cell rightThighConfig = new Cell(0, 100, false, false);

    private Cell rightHandConfig = new Cell(100, 0, false, true);

    private SpriteSheet leftPadSprite;
    private SpriteSheet leftThighSprite;
    private SpriteSheet leftHandSprite;
    private SpriteSheet bodySprite;
    private SpriteSheet rightPadSprite;
    private SpriteSheet rightThighSprite;
    private SpriteSheet rightHandSprite;

    /**
     * While true, paint returns without drawing so that it never meets a half-built parts list.
     */
    private boolean updating = false;

    // Reference to GameScreen so we can access ball list
    private GameScreen screen;

    // Current animation frame
    private int frameIndex;

    /**
     * Captured at construction; reset reads ScreenLayout again, so later layout changes take
     * effect on the next reset.
     */
    private int startX = ScreenLayout.batsmanX;
    private int startY = ScreenLayout.batsmanY;
    /**
     * Side of the bat a ball is struck from, as chosen in updateEdges; a later ball or stage
     * overwrites it.
     */
    private boolean leftSide;
    /**
     * Set by updateEdges once a stage reports a contact, so the later stages for the same ball are
     * skipped.
     */
    private boolean hitFlag = false;

    /**
     * Time in milliseconds after which expireScore clears strokeScore; moveFrame pushes it forward
     * on each forward step.
     */
    private long timeoutAt;

    /**
     * Bounds start at all zeros, which moveFrame treats as not yet placed: its first call only
     * sets bounds and tests no ball.
     */
    public BatsmanFigure() {
        super(0, 0, 0, 0);

        initLimbs();
    }

    /**
     * Must be set before checkEdge or moveFrame, which call getBatsman, onCollision and getBalls
     * on it.
     */
    public void setScreen(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Allocates new tables on every call, so calling it again drops any earlier scale. The static
     * offset tables and reachOffset are replaced for all instances.
     */
    public void initLimbs() {
        leftPadSizes = new int[][]{
                {34, 18}, {38, 20}, {40, 24}, {46, 25}, {48, 30},
                {52, 32}, {56, 36}, {59, 36}, {64, 38}, {66, 42}};

        leftThighAnchors = new int[][]{
                {12, 46}, {14, 47}, {14, 47}, {15, 48}, {17, 48},
                {17, 49}, {18, 49}, {20, 50}, {21, 50}, {22, 50},
                {22, 50}, {22, 50}, {22, 50}};

        leftThighSizes = new int[][]{
                {35, 13}, {36, 14}, {34, 12}, {32, 12}, {30, 13},
                {31, 11}, {30, 10}, {29, 12}, {28, 10}, {27, 10},
                {27, 10}, {27, 10}, {27, 10}};

        // Twenty identical rows, one per frame.
        leftHandAnchors = new int[][]{
                {85, 42}, {85, 42}, {85, 42}, {85, 42}, {85, 42},
                {85, 42}, {85, 42}, {85, 42}, {85, 42}, {85, 42},
                {85, 42}, {85, 42}, {85, 42}, {85, 42}, {85, 42},
                {85, 42}, {85, 42}, {85, 42}, {85, 42}, {85, 42}};

        leftHandSizes = new int[][]{
                {10, 4}, {7, 10}, {6, 14}, {6, 20}, {7, 26},
                {9, 32}, {12, 34}, {15, 36}, {20, 38}, {26, 40},
                {30, 42}, {36, 43}, {40, 40}, {44, 38}, {48, 36},
                {50, 24}, {52, 24}, {54, 18}, {54, 17}, {52, 10}};

        bodyAnchors = new int[][]{
                {18, 60}, {18, 60}, {18, 60}, {18, 60}, {18, 60}, {18, 60}};

        // Frame sizes of the body
        bodySizes = new int[][]{
                {34, 16}, {35, 17}, {34, 18}, {34, 21}, {34, 22}, {34, 23}};

        bodyCells = new int[][]{
                {16, 34}, {17, 34}, {18, 34}, {19, 34}, {21, 34}, {22, 34}};

        rightPadSizes = new int[][]{
                {18, 20}, {28, 18}, {28, 21}, {36, 20}, {40, 22},
                {46, 23}, {50, 24}, {52, 26}, {56, 26}, {62, 28}};


        rightThighSizes = new int[][]{
                {18, 6}, {17, 7}, {15, 9}, {13, 10}, {11, 13},
                {10, 13}, {9, 15}, {8, 18}, {7, 20}, {4, 24}};

        rightThighAnchors = new int[][]{
                {32, 38}, {32, 38}, {32, 38}, {33, 38}, {33, 38},
                {33, 38}, {34, 38}, {34, 38}, {35, 39}, {35, 39}};


        rightHandAnchors = new int[][]{
                {20, 28}, {20, 28}, {20, 28}, {20, 28}, {20, 27}, {20, 26},
                {20, 24}, {20, 24}, {20, 23}, {20, 20}, {22, 20}, {20, 22},
                {22, 23}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 25},
                {24, 23}, {24, 23}};


        rightHandSizes = new int[][]{
                {12, 38}, {14, 38}, {16, 38}, {19, 38}, {22, 38}, {24, 38},
                {26, 38}, {27, 36}, {30, 34}, {30, 30}, {32, 26}, {32, 24},
                {32, 21}, {32, 19}, {32, 16}, {31, 14}, {30, 11}, {29, 10},
                {28, 6}, {26, 4}};


        ballStartOffsets = new int[][]{
                {86, 62}, {87, 64}, {88, 66}, {92, 65}, {94, 64}, {98, 65},
                {100, 64}, {103, 64}, {107, 65}, {114, 63}, {117, 60},
                {120, 56}, {120, 52}, {124, 48}, {125, 43}, {127, 38},
                {127, 31}, {126, 26}, {124, 20}, {122, 15}};

        ballEndOffsets = new int[][]{
                {3, 49}, {2, 66}, {4, 79}, {12, 100}, {25, 117}, {36, 126},
                {55, 136}, {66, 142}, {78, 144}, {96, 146}, {111, 145},
                {127, 141}, {145, 132}, {156, 126}, {172, 113}, {186, 94},
                {190, 82}, {194, 70}, {200, 53}, {202, 36}};
        reachOffset = 48;

        // Sprite data
        // Limb sprite sheets
        leftPadSprite = new SpriteSheet("Left Pad", "LeftPad000", 10, leftPadSizes, zeroAnchors, leftPadConfig);
        // The third argument equals the row count of the size table passed with it. The left thigh
        // uses 13 frames, while the pads and the right thigh use 10.
        leftThighSprite = new SpriteSheet("Left Thai", "LeftThai000", 13, leftThighSizes, leftThighAnchors, leftThighConfig);
        // The left hand has 20 frames, matching the 20 rows of ballStartOffsets and
        // ballEndOffsets, which are indexed by this sheet's frame.
        leftHandSprite = new SpriteSheet("Left Hand", "RightHandN_000", 20, leftHandSizes, leftHandAnchors, leftHandConfig);
        bodySprite = new SpriteSheet("Body", "chest000", 6, bodySizes, bodyAnchors, bodyConfig);
        rightPadSprite = new SpriteSheet("Right Pad", "LLPad_000", 10, rightPadSizes, zeroAnchors, rightPadConfig);
        rightThighSprite = new SpriteSheet("Right Thai", "L_Thai_000", 10, rightThighSizes, rightThighAnchors, rightThighConfig);
        rightHandSprite = new SpriteSheet("Right Hand", "RightHand_000", 20, rightHandSizes, rightHandAnchors, rightHandConfig);
    }

    /**
     * Applies a UI scaling factor to batsman sprite dimensions.
     */
    public void scale(int scale) {
        if (scale == 0) {
            return;
        }

        // Each table is rescaled in place through GameUtils. bodyCells only reaches the body when
        // reset calls setCells, so scaling after reset leaves the current body cells as they were
        // until the next reset.
        GameUtils.scaleKeys(leftPadSizes, scale);
        GameUtils.scaleKeys(leftThighAnchors, scale);
        GameUtils.scaleKeys(leftThighSizes, scale);
        GameUtils.scaleKeys(leftHandAnchors, scale);
        GameUtils.scaleKeys(leftHandSizes, scale);
        GameUtils.scaleKeys(bodyAnchors, scale);
        GameUtils.scaleKeys(bodySizes, scale);
        GameUtils.scaleKeys(bodyCells, scale);
        GameUtils.scaleKeys(rightPadSizes, scale);
        GameUtils.scaleKeys(rightThighSizes, scale);
        GameUtils.scaleKeys(rightThighAnchors, scale);
        GameUtils.scaleKeys(rightHandAnchors, scale);
        GameUtils.scaleKeys(rightHandSizes, scale);
        // The static offsets are shared, so scaling one instance moves the bat line of every
        // instance.
        GameUtils.scaleKeys(ballStartOffsets, scale);
        GameUtils.scaleKeys(ballEndOffsets, scale);
        reachOffset = GameUtils.scaleValue(reachOffset, scale);
    }

    public synchronized void reset() {
        updating = true;

        startX = ScreenLayout.batsmanX;
        startY = ScreenLayout.batsmanY;

        // Remove all parts from vector
        parts.removeAllElements();

        // Re-create parts
        leftPadPart = new Sprite(leftPadSprite);
        // Every part is created fresh, so frames and positions from an earlier reset are
        // discarded.
        rightPadPart = new Sprite(rightPadSprite);
        rightThighPart = new Sprite(rightThighSprite);
        leftThighPart = new Sprite(leftThighSprite);

        bodyPart = new TileSprite(bodySprite);
        leftHandPart = new LayoutPanel(leftHandSprite, this);
        rightHandPart = new Sprite(rightHandSprite);

        ((TileSprite) bodyPart).setCells(bodyCells);

        // Attach each part to its parent.
        leftThighPart.setParent(leftPadPart);
        // Parent chain: left pad to left thigh; right pad to right thigh, then body, then both
        // hands. Only the two pads get explicit positions below; all others hang from these roots.
        rightThighPart.setParent(rightPadPart);
        bodyPart.setParent(rightThighPart);
        rightHandPart.setParent(bodyPart);
        leftHandPart.setParent(bodyPart);

        int x = startX;
        int y = startY;

        // The left pad sits 8 pixels below the start point, and the right pad sits reachOffset
        // pixels to its right.
        leftPadPart.setPosX((x));
        leftPadPart.setPosY((y + 8));

        rightPadPart.setPosX((x + reachOffset));
        rightPadPart.setPosY((y));

        // The order matters. updatePose lays parts out from last to first, so the pads, which are
        // roots, are placed before the thighs, the thighs before the body, and the body before the
        // hands.
        parts.addElement(rightHandPart);
        parts.addElement(leftHandPart);

        parts.addElement(bodyPart);

        // Leg parts
        parts.addElement(rightThighPart);
        parts.addElement(leftThighPart);
        parts.addElement(rightPadPart);
        parts.addElement(leftPadPart);

        // Loads the images of the new parts; stopParts is the matching unload.
        startParts();

        // Cleared only after every part exists and is attached, so paint can then use all seven
        // fields.
        updating = false;
    }

    /**
     * Resets the pose to default pose.
     */
    public void resetPose() {
        // With both levels 0, frameFor gives powerIndex and swingIndex 0. A sheet with reversed
        // power then uses powerFrame equal to its frame count, and the clamp keeps every result at
        // least 1. Last levels are not updated here, so the next updatePose also recomputes bounds
        // if they differ.
        swingLevel = 0;
        powerLevel = 0;
        for (int i = 0; i < parts.size(); i++) {
            Sprite part = (Sprite) parts.elementAt(i);
            part.setState(frameFor(part.getData()));
        }
    }

    /**
     * Resets the swing level and refreshes the frame of every part.
     */
    public void refreshPose() {
        // Unlike resetPose, powerLevel is kept, so only the swing share of each frame returns to
        // its rest value.
        swingLevel = 0;
        for (int i = 0; i < parts.size(); i++) {
            Sprite part = (Sprite) parts.elementAt(i);
            part.setState(frameFor(part.getData()));
        }
    }

    /**
     * Updates all parts
     */
    private synchronized void updatePose() {
        // Frames and bounds are remapped only when a level changed since the last call; layout
        // below still runs on every paint.
        if ((lastPowerLevel != powerLevel) || (lastSwingLevel != swingLevel)) {

            for (int i = 0; i < parts.size(); i++) {
                Sprite part = (Sprite) parts.elementAt(i);
                part.setState(frameFor(part.getData()));
            }

            lastPowerLevel = powerLevel;
            lastSwingLevel = swingLevel;

            // Bounds become the bat line for the left hand's current state. frameFor keeps that
            // state within 1 to frameCount−1, which is inside the 20 offset rows.
            setBounds(leftHandPart.getScreenX() + ballStartOffsets[leftHandPart.getState()][0], leftHandPart.getScreenY() + ballStartOffsets[leftHandPart.getState()][1], leftHandPart.getScreenX() + ballEndOffsets[leftHandPart.getState()][0], leftHandPart.getScreenY() + ballEndOffsets[leftHandPart.getState()][1]);
        }

        // Walks from last to first so that parents are laid out before children, as set up by the
        // order in reset. An exception from one part is discarded, and the loop goes on to the
        // rest.
        for (int i = (parts.size() - 1); i >= 0; i--) {
            Sprite part = (Sprite) parts.elementAt(i);
            try {
                part.layoutX();
                part.layoutY();
            } catch (Exception e) {
            }
        }
    }

    // Registers a contact when the ball lies within 12 pixels of the bat line.

    public void checkEdge(Ball b) {

        // Reads the current bounds as the bat line, so it tests whatever frame updatePose,
        // moveFrame or updateEdges last set.
        final float batStartX = this.getStartX();
        final float batStartY = this.getStartY();
        final float batEndX = this.getEndX();
        final float batEndY = this.getEndY();

        // Only balls whose y lies between the start and end y are tested; if the start y is below
        // the end y, this range is empty.
        if (b.getPosition().y >= batStartY && b.getPosition().y <= batEndY) {

            // Solves the bat line y = m·x + c for x at the ball's y. Example: start (0,0), end
            // (10,20) gives m 2 and c 0, so a ball at y 10 gives catchX 5.
            float m = (batEndY - batStartY) / (batEndX - batStartX);
            float catchX;

            catchX = (batStartY - m * batStartX);
            catchX = (b.getPosition().y - catchX);
            catchX = catchX / m;

            // Continuing the example, a ball at x 15 is 10 from catchX 5, which is under 12, so a
            // contact is sent at (5, 10).
            if (Math.abs(catchX - b.getPosition().x) < 12) {

                Contact contact = new Contact(10, screen.getBatsman(), b, new Vec2(catchX, b.getPosition().y), null, 10);
                screen.onCollision(contact);
            }
        }
    }

    /**
     * Returns the screen X of the bat line's start point for the current frame.
     */
    public strictfp float getBallStartX() {
        // Uses frameIndex, which is set by moveFrame and updateEdges, rather than the left hand's
        // current state, so it can differ from the bounds that updatePose sets.
        return (leftHandPart.getScreenX() + ballStartOffsets[this.frameIndex][0]);
    }

    /**
     * Returns the screen X of the bat line's end point for the current frame.
     */
    public strictfp float getBallEndX() {
        return (leftHandPart.getScreenX() + ballEndOffsets[this.frameIndex][0]);
    }

    /**
     * Returns the screen Y of the bat line's start point for the current frame.
     */
    public strictfp float getBallStartY() {
        return (leftHandPart.getScreenY() + ballStartOffsets[this.frameIndex][1]);
    }

    /**
     * Returns the screen Y of the bat line's end point for the current frame.
     */
    public strictfp float getBallEndY() {
        return (leftHandPart.getScreenY() + ballEndOffsets[this.frameIndex][1]);
    }

    /**
     * Returns the bat line's angle from vertical in degrees. The left hand's screen position
     * cancels out of the slope, so only the offset rows for frameIndex matter. Example: slope 1
     * gives atan 45°, so the result is 90 − 45 = 45; slope −1 gives −45°, so −(90 − 45) = −45. Any
     * exception, including a frameIndex outside 0 to 19, is printed and yields 0.
     */
    public float getBallAngle() {
        float toReturn;
        float m;
        float theta;
        float thetaDeg;
        try {
            m = (((float) (leftHandPart.getScreenY() + ballEndOffsets[this.frameIndex][1]) - (leftHandPart.getScreenY() + ballStartOffsets[this.frameIndex][1])) / ((float) (leftHandPart.getScreenX() + ballEndOffsets[this.frameIndex][0]) - (leftHandPart.getScreenX() + ballStartOffsets[this.frameIndex][0])));

            theta = (float) GeometryUtils.atan(m);
            thetaDeg = (float) Math.toDegrees(theta);

            if (thetaDeg > 0) {
                toReturn = 90 - thetaDeg;
            } else {
                toReturn = -(90 + thetaDeg);
            }

        } catch (Exception e) {
            toReturn = 0.0f;
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Calculates bat swing speed from distance moved.
     */
    public float computeSpeed(float prevX, float prevY) {
        // Normalize bat movement to a playable speed range.
        final float batStartX = this.getStartX();
        // Bat length is the distance between the bounds' start and end; movement is the distance
        // from the given earlier point to the bat's end.
        final float batStartY = this.getStartY();
        final float batEndX = this.getEndX();
        final float batEndY = this.getEndY();

        float batSize = (float) Math.sqrt(GeometryUtils.powInt(batEndX - batStartX, 2.0) + GeometryUtils.powInt(batEndY - batStartY, 2.0));

        float distanceMoved = (float) Math.sqrt(GeometryUtils.powInt(batEndX - prevX, 2.0)
                + GeometryUtils.powInt(batEndY - prevY, 2.0));

        // Base speed is 60
        float normalizedSpeed = 60;

        // Adds 40 times the movement as a share of bat length. Example: bat 100 and movement 50
        // give 60 + 20 = 80; any movement of a full bat length or more reaches the cap of 100.
        normalizedSpeed += (40 * distanceMoved / batSize);

        if (normalizedSpeed > 100) {
            normalizedSpeed = 100;
        }

        //Cap the min to 60
        if (normalizedSpeed < 60) {
            normalizedSpeed = 60;
        }

        return normalizedSpeed;
    }

    /**
     * Called by reset after the parts are rebuilt; loads each part's images in parts order.
     */
    public void startParts() {
        for (int i = 0; i < parts.size(); i++) {
            Sprite part = (Sprite) parts.elementAt(i);
            part.loadImages();
        }
    }

    /**
     * Releases the images that startParts loaded; the parts stay in the list, so startParts can
     * load them again.
     */
    public void stopParts() {
        for (int i = 0; i < parts.size(); i++) {
            Sprite part = (Sprite) parts.elementAt(i);
            part.unloadImages();
        }
    }

    /**
     * Passes the corners straight to Figure under strictfp. getStartX, getStartY, getEndX and
     * getEndY used in this class read these values back.
     */
    public strictfp void setBounds(float x1, float y1, float x2, float y2) {
        super.setBounds(x1, y1, x2, y2);
    }

    /**
     * Render batsman.
     */
    public synchronized void paint(Graphics g) {
        // Returns early while reset is rebuilding the parts list.
        if (updating) {
            return;
        }

        // Brings frames and layout up to date before any part is drawn.
        updatePose();

        // Lowest rank first
        rightThighPart.paint(g);
        // Drawing order is fixed here and does not follow the parts list: thighs, then pads, then
        // the right hand, body and left hand, so the left hand is drawn last and ends up on top.
        leftThighPart.paint(g);
        rightPadPart.paint(g);
        leftPadPart.paint(g);
        rightHandPart.paint(g);
        bodyPart.paint(g);
        leftHandPart.paint(g);
    }

    /**
     * Maps the shared levels to a frame with integer division at each step. With getFrameCount()
     * 20, powerLevel 4 gives (400/9 = 44) × 20 / 100 = 8, and swingLevel 15 gives (1500/30 = 50) ×
     * 20 / 100 = 10. powerLevel 9 and swingLevel 30 each map to the full getFrameCount().
     */
    private static int frameFor(SpriteSheet data) {
        // Each step uses integer division, so low levels truncate toward 0; powerLevel 1 with 20
        // frames gives (100/9 = 11) × 20 / 100 = 2.
        int powerIndex = (((powerLevel * 100) / 9) * data.getFrameCount()) / 100;
        int swingIndex = (((swingLevel * 100) / 30) * data.getFrameCount()) / 100;

        // The +1 and −1 cancel, so powerFrame is getFrameCount() − powerIndex (12 in the example
        // above); a sheet whose power is not reversed uses powerIndex instead.
        int powerFrame = data.getFrameCount() + 1 - powerIndex - 1;

        if (!data.getSpec().powerReversed) {
            powerFrame = powerIndex;
        }

        // Blends the two frames by their percentage shares, truncating each term. Example with 20
        // frames, shares 70 and 30, powerFrame 8 and swingIndex 10, neither reversed: 8 × 70 / 100
        // = 5 plus 10 × 30 / 100 = 3 gives frame 8.
        int mappedFrame = (powerFrame * data.getSpec().powerShare / 100)
                + (data.getFrameCount() + 1 - swingIndex - 1)
                * data.getSpec().swingShare / 100;

        // A reversed swing uses frameCount − swingIndex, as powerFrame does for power; otherwise
        // swingIndex is used directly.
        if (!data.getSpec().swingReversed) {
            mappedFrame = (powerFrame * data.getSpec().powerShare / 100)
                    + (swingIndex)
                    * data.getSpec().swingShare / 100;
        }

        // Clamps the result to 1 .. getFrameCount() − 1, so frame 0 and any frame at or past
        // getFrameCount() are never returned, even for levels above 9 or 30.
        if (mappedFrame < 1) {
            mappedFrame = 1;
        } else if (mappedFrame > data.getFrameCount() - 1) {
            mappedFrame = data.getFrameCount() - 1;
        }

        return mappedFrame;
    }

    /**
     * Reads the total without expiring it; callers must call expireScore to clear an old total.
     */
    public int getScore() {
        return (strokeScore);
    }

    public void expireScore() {
        // timeoutAt starts at 0, so a call before any forward step clears the score at once.
        if (timeoutAt < System.currentTimeMillis()) {
            strokeScore = 0;
        }
    }

    /**
     * Moves the batsman to a new animation frame and tests the balls against the swept bat.
     *
     * @param oldFrame Old visible frame number
     * @param newFrame New visible frame number
     */

    public void moveFrame(int oldFrame, int newFrame) {
        // Stored before the bounds are tested so that the getBall getters and getBallAngle follow
        // the new frame.
        frameIndex = newFrame;

        if (oldFrame < newFrame) {
            // A direction of 0 counts as 5, so two forward steps with no direction give a score of
            // 10.
            int direction = CricketCanvas.getDirection();

            if (direction == 0) {
                direction = 5;
            }

            strokeScore += direction;
            timeoutAt = System.currentTimeMillis() + ScreenLayout.strokeScoreTime;
        } else if (oldFrame == newFrame) {
            // skip
        } else {
            // Any backward step clears the score at once; an unchanged frame leaves it as it is.
            strokeScore = 0;
        }


        // The current bat line is taken from the left hand's frame (getFrame), while the sweep in
        // updateEdges uses oldFrame and newFrame.
        float fromMinX = leftHandPart.getScreenX() + ballStartOffsets[leftHandPart.getFrame()][0];
        float fromMaxX = leftHandPart.getScreenX() + ballEndOffsets[leftHandPart.getFrame()][0];
        float fromMinY = leftHandPart.getScreenY() + ballStartOffsets[leftHandPart.getFrame()][1];
        float fromMaxY = leftHandPart.getScreenY() + ballEndOffsets[leftHandPart.getFrame()][1];

        // Bounds still at their all-zero start value: take the current line and return, so the
        // first call never tests any ball.
        if (getStartX() == 0 && getEndX() == 0 && getStartY() == 0 && getEndY() == 0) {
            setBounds(fromMinX, fromMinY, fromMaxX, fromMaxY);
            return;
        }

        // Bounds changed: test every ball against the swept bat
        if ((getStartX() != fromMinX) || (getEndX() != fromMaxX) ||
                (getStartY() != fromMinY) || (getEndY() != fromMaxY)) {

            // Each ball is tested against the sweep from oldFrame to newFrame. Each updateEdges
            // call first puts the bounds back to oldFrame and ends with them at newFrame.
            BodyList balls = screen.getBalls();
            for (int j = 0; j < balls.size(); j++) {
                Ball b = (Ball) balls.get(j);
                updateEdges(oldFrame, newFrame, b);
            }
        }
    }

    /**
     * Tests one ball against the bat swept from oldFrame to newFrame, in up to three stages, each
     * sending at most one contact to the screen. Both frames index the 20-row offset tables
     * directly, so they must be 0 to 19. When the two frames are equal, only frameIndex and
     * hitFlag change.
     */
    private void updateEdges(int oldFrame, int newFrame, Ball b) {
        frameIndex = newFrame;
        // Cleared for each ball, so a hit on an earlier ball does not skip the stages for this
        // one.
        hitFlag = false;
        if (oldFrame != newFrame) {
            setBounds(leftHandPart.getScreenX() + ballStartOffsets[oldFrame][0], leftHandPart.getScreenY() + ballStartOffsets[oldFrame][1], leftHandPart.getScreenX() + ballEndOffsets[oldFrame][0], leftHandPart.getScreenY() + ballEndOffsets[oldFrame][1]);

            // compute old / new endpoints (high and low points respectively.)
            float aHighX = (leftHandPart.getScreenX() + ballStartOffsets[oldFrame][0]);
            // High points come from the start offsets and low points from the end offsets. The a
            // points belong to the old frame and the b points to the new one.
            float aHighY = (leftHandPart.getScreenY() + ballStartOffsets[oldFrame][1]);
            float aLowX = (leftHandPart.getScreenX() + ballEndOffsets[oldFrame][0]);
            float aLowY = (leftHandPart.getScreenY() + ballEndOffsets[oldFrame][1]);

            // The new frame's endpoints are the ones stored as bounds at the end of this method.
            float bHighX = (leftHandPart.getScreenX() + ballStartOffsets[newFrame][0]);
            float bHighY = (leftHandPart.getScreenY() + ballStartOffsets[newFrame][1]);
            float bLowX = (leftHandPart.getScreenX() + ballEndOffsets[newFrame][0]);
            float bLowY = (leftHandPart.getScreenY() + ballEndOffsets[newFrame][1]);


            // Only the first stage waits for the ball's hit cooldown; the two circle stages below
            // run whenever this one leaves hitFlag false.
            if (b.isHitCooldownOver()) {
                // Is the ball begin 'hit' from the left or the right side.

                // find the 'center' of traveling paddle.
                MutablePoint centerHigh = GeometryUtils.midpoint(aHighX, aHighY, bHighX, bHighY);

                // Angles from the midpoint of the two high points to each low point show whether
                // the bat's lower end crossed to the other side of that pivot.
                float angleForOld = GeometryUtils.angleDegrees(centerHigh.getX(), centerHigh.getY(),
                        aLowX, aLowY);
                float angleForNew =
                        GeometryUtils.angleDegrees(centerHigh.getX(), centerHigh.getY(),
                                bLowX, bLowY);

                // If different signs
                if ((angleForOld / angleForNew) < 0) {
                    // jump from left to right
                    if (angleForNew > angleForOld) {
                        // Opposite signs: a rise in angle means leftSide; otherwise the ball is
                        // taken as struck from the other side.
                        leftSide = true;
                    } else {
                        leftSide = false;
                    }
                } else {
                    // Same sign: a growing magnitude means the bat moves away from its side, and a
                    // shrinking magnitude means it moves back. For each case, the sign of the old
                    // angle sets the side.
                    if (Math.abs(angleForNew) > Math.abs(angleForOld)) {
                        if (angleForOld > 0) {
                            leftSide = true;
                        } else {
                            leftSide = false;
                        }
                    } else {
                        if (angleForOld > 0) {
                            leftSide = false;
                        } else {
                            leftSide = true;
                        }
                    }
                }

                // New start edge
                float startEdgeX1;
                float startEdgeY1;
                float endEdgeX1;
                float endEdgeY1;

                // New end edge
                float startEdgeX2;
                float startEdgeY2;
                float endEdgeX2;
                float endEdgeY2;

                // leftSide makes the new frame edge 1 and the old frame edge 2; otherwise the
                // roles are reversed. The two triangles below then cover the quadrilateral between
                // the two edges.
                if (leftSide) {
                    startEdgeX1 = bHighX;
                    startEdgeY1 = bHighY;
                    endEdgeX1 = bLowX;
                    endEdgeY1 = bLowY;
                    startEdgeX2 = aHighX;
                    startEdgeY2 = aHighY;
                    endEdgeX2 = aLowX;
                    endEdgeY2 = aLowY;
                } else {
                    startEdgeX1 = aHighX;
                    startEdgeY1 = aHighY;
                    endEdgeX1 = aLowX;
                    endEdgeY1 = aLowY;
                    startEdgeX2 = bHighX;
                    startEdgeY2 = bHighY;
                    endEdgeX2 = bLowX;
                    endEdgeY2 = bLowY;
                }


                // If the ball intersects with the shifting plane

                // check if it went though the shifting edge
                boolean hit = GeometryUtils.pointInTriangle(
                        startEdgeX2, startEdgeY2, endEdgeX1, endEdgeY1,
                        endEdgeX2, endEdgeY2,
                        b.getPosition().x, b.getPosition().y);

                // If not, should be in the bat region.
                if (!hit) {
                    // The second triangle shares the diagonal from edge 2's start to edge 1's end,
                    // so together the two triangles cover the whole swept quadrilateral.
                    hit = GeometryUtils.pointInTriangle(
                            startEdgeX2, startEdgeY2, startEdgeX1, startEdgeY1, endEdgeX1, endEdgeY1,
                            b.getPosition().x, b.getPosition().y);
                }

                // Contact point: project the ball from the high-point midpoint onto the line
                // joining the two low ends, and use the distance from the ball to that point as a
                // radius about the new low end.
                if (hit) {

                    float hitDiffBat = 0;
                    // Find the intersection point on the bat
                    MutablePoint intersectionPoint = GeometryUtils.lineIntersection(centerHigh.getX(),
                            centerHigh.getY(), b.getPosition().x, b.getPosition().y,
                            endEdgeX2, endEdgeY2, endEdgeX1, endEdgeY1);
                    float intersectionPointX = intersectionPoint.getX();
                    float intersectionPointY = intersectionPoint.getY();

                    hitDiffBat = GeometryUtils.distance(intersectionPointX, intersectionPointY,
                            b.getPosition().x, b.getPosition().y);

                    MutablePoint topPoint = null;
                    MutablePoint[] pt = null;
                    // Where the circle of that radius, centred on the new low end, meets the new
                    // bat line. When two points come back, the one with the larger y is kept.
                    pt = GeometryUtils.circleLineIntersections(bHighX, bHighY, bLowX, bLowY, hitDiffBat, bLowX, bLowY);
                    if (pt != null) {
                        topPoint = pt[0];
                        if (topPoint.getY() < pt[1].getY()) {
                            topPoint = pt[1];
                        }
                    }

                    // With no intersection, the midpoint of the new bat is used instead, so a
                    // contact is always sent once the triangle test passes.
                    if (topPoint == null) {
                        topPoint = GeometryUtils.midpoint(bHighX, bHighY, bLowX, bLowY);
                    }
                    Contact contact = new Contact(10, screen.getBatsman(), b, new Vec2(topPoint.getX(), topPoint.getY()), null, 10);
                    // The contact carries the side chosen above, and hitFlag makes the circle
                    // stages skip this ball.
                    contact.setLeftSide(new Boolean(leftSide));
                    screen.onCollision(contact);
                    hitFlag = true;
                }

            } // END of if hit cooldown is true

            // Check if it the ball intersects with the smallest part of the ring
            if (!hitFlag) {
                // Here high1 and high2 are the old frame's start and end points, and low1 and low2
                // are the new frame's start and end points.
                float high1X = (leftHandPart.getScreenX() + ballStartOffsets[oldFrame][0]);
                float high1Y = (leftHandPart.getScreenY() + ballStartOffsets[oldFrame][1]);
                float high2X = (leftHandPart.getScreenX() + ballEndOffsets[oldFrame][0]);
                float high2Y = (leftHandPart.getScreenY() + ballEndOffsets[oldFrame][1]);

                float low1X = (leftHandPart.getScreenX() + ballStartOffsets[newFrame][0]);
                float low1Y = (leftHandPart.getScreenY() + ballStartOffsets[newFrame][1]);
                float low2X = (leftHandPart.getScreenX() + ballEndOffsets[newFrame][0]);
                float low2Y = (leftHandPart.getScreenY() + ballEndOffsets[newFrame][1]);

                float circumference;
                boolean bat1Testable = false;

                // Lowest possible circle
                MutablePoint minCircleCenter = GeometryUtils.midpoint(high1X, high1Y, low1X, low1Y);

                // Highest possible circle
                MutablePoint maxCircleCenter = GeometryUtils.midpoint(high2X, high2Y, low2X, low2Y);

                // The circle is centred on the midpoint of the two start points, with its radius
                // reaching the midpoint of the two end points.
                float radiusMaxCircle = GeometryUtils.distance(minCircleCenter.getX(),
                        minCircleCenter.getY(), maxCircleCenter.getX(), maxCircleCenter.getY());

                circumference = radiusMaxCircle * (2 * 3.1415927f);


                // The ball qualifies if it lies within the radius plus 4 pixels of the centre.
                if (GeometryUtils.distance(b.getPosition().x, b.getPosition().y, minCircleCenter.getX(), minCircleCenter.getY()) <= (radiusMaxCircle + 4)) {
                    bat1Testable = true;
                }

                // Degrees that a 4-pixel arc spans on this circle, since 4 × 360 = 1440. Example:
                // radius 50 gives a circumference of about 314.16 and a margin of about 4.58°.
                float angleMargin = 1440 / circumference;

                float angle1 = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), high2X, high2Y);

                float angle2 = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), low2X, low2Y);

                float minAngle;
                float maxAngle;

                if (angle1 > angle2) {
                    minAngle = angle2;
                    maxAngle = angle1;
                } else {
                    minAngle = angle1;
                    maxAngle = angle2;
                }

                // This stage uses the widened angle range only in the finiteness check below; the
                // third stage also compares the ball's angle against it.
                minAngle = minAngle - angleMargin;

                maxAngle = maxAngle + angleMargin;

                float angleForTangentPoint = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), b.getPosition().x, b.getPosition().y);

                // A zero radius makes the circumference zero and the margin non-finite, which
                // skips this stage.
                boolean notFinite = !GeometryUtils.isFinite(minAngle) || !GeometryUtils.isFinite(maxAngle) || !GeometryUtils.isFinite(angleForTangentPoint);

                if (!notFinite && bat1Testable) {
                    // Whether the end point's angle grows from the old frame to the new one
                    // chooses which frame's edge is used; leftSide is set to the opposite.
                    boolean increasing = angle1 < angle2;
                    leftSide = !increasing;
                    float m;
                    float theta;
                    float x;
                    float y;

                    // Direction of the line through the ball used to find the contact: 340° when
                    // the angle increases, 215° when it decreases.
                    int angleForConsideration = 340;

                    float startX2;
                    float startY2;
                    float endX2;
                    float endY2;

                    float startX3;
                    float startY3;
                    float endX3;
                    float endY3;

                    float startX4;
                    float startY4;
                    float endX4;
                    float endY4;

                    // When the angle increases, edges 2 and 3 are the new frame's line and edge 4
                    // is the old one; when it decreases, the roles are swapped.
                    if (increasing) {
                        // Increasing XY
                        startX3 = low1X;
                        startY3 = low1Y;
                        endX3 = low2X;
                        endY3 = low2Y;

                        startX2 = low1X;
                        startY2 = low1Y;
                        endX2 = low2X;
                        endY2 = low2Y;

                        startX4 = high1X;
                        startY4 = high1Y;
                        endX4 = high2X;
                        endY4 = high2Y;
                    } else {
                        // Decreasing XY
                        startX3 = high1X;
                        startY3 = high1Y;
                        endX3 = high2X;
                        endY3 = high2Y;

                        startX2 = high1X;
                        startY2 = high1Y;
                        endX2 = high2X;
                        endY2 = high2Y;

                        startX4 = low1X;
                        startY4 = low1Y;
                        endX4 = low2X;
                        endY4 = low2Y;

                        angleForConsideration = 215;
                    }

                    boolean isCounterClock1 = GeometryUtils.isCounterClockwise(new MutablePoint(startX2, startY2),
                            new MutablePoint(endX2, endY2),
                            new MutablePoint(b.getPosition().x, b.getPosition().y));

                    boolean isCounterClock2 = GeometryUtils.isCounterClockwise(new MutablePoint(startX4, startY4),
                            new MutablePoint(endX4, endY4),
                            new MutablePoint(b.getPosition().x, b.getPosition().y));


                    // The ball must be counter-clockwise of edge 2 but not of edge 4, so it lies
                    // between the two frames' bat lines.
                    if (isCounterClock1 && !isCounterClock2) {
                        // considerable
                        theta = (float) Math.toRadians(angleForConsideration);
                        // tan 340° is about −0.364 and tan 215° is about 0.700.
                        m = (float) Math.tan(theta);

                        // Intersect the line through the ball at the given angle with the edge line
                        float m1 = ((startY3 - endY3) / (startX3 - endX3));
                        // Solves m·x + intercept = m1·x + c1 for x, where c1 = startY3 −
                        // m1·startX3. The code uses intercept − c1 over m1 − m, written with
                        // negated slopes.
                        float intercept = (b.getPosition().y - (m * b.getPosition().x));
                        float b1 = intercept - (startY3 - (m1 * startX3));
                        b1 = b1 / (-m - (-m1));
                        // Works out to intercept + m·x, the ball line evaluated at the crossing x.
                        y = intercept - ((-m) * b1);

                        x = b1;
                        // The contact x is shifted by +6 when the angle increases and by −2 when
                        // it decreases.
                        if (increasing) {
                            x = x + 4 + 2;
                        } else {
                            x = x - 4 + 2;
                        }
                        // The contact's side is the increasing flag, while the leftSide field
                        // holds its opposite.
                        Contact contact = new Contact(10, screen.getBatsman(), b, new Vec2(x, y), null, 10);
                        hitFlag = true;
                        contact.setLeftSide(new Boolean(increasing));
                        screen.onCollision(contact);
                    }
                }
            }

            // Third stage: rebuilds the same circle as the second stage, and replaces the
            // orientation test with an angle-range test.
            if (!hitFlag) {
                // Testing again circle perimiter outer & inner

                float high1X = (leftHandPart.getScreenX() + ballStartOffsets[oldFrame][0]);
                float high1Y = (leftHandPart.getScreenY() + ballStartOffsets[oldFrame][1]);
                float high2X = (leftHandPart.getScreenX() + ballEndOffsets[oldFrame][0]);
                float high2Y = (leftHandPart.getScreenY() + ballEndOffsets[oldFrame][1]);

                float low1X = (leftHandPart.getScreenX() + ballStartOffsets[newFrame][0]);
                float low1Y = (leftHandPart.getScreenY() + ballStartOffsets[newFrame][1]);
                float low2X = (leftHandPart.getScreenX() + ballEndOffsets[newFrame][0]);
                float low2Y = (leftHandPart.getScreenY() + ballEndOffsets[newFrame][1]);

                float circumference;
                boolean bat1Testable = false;

                // Lowest possible circle
                MutablePoint minCircleCenter = GeometryUtils.midpoint(high1X, high1Y, low1X, low1Y);

                // Highest possible circle
                MutablePoint maxCircleCenter = GeometryUtils.midpoint(high2X, high2Y, low2X, low2Y);

                float radiusMaxCircle = GeometryUtils.distance(minCircleCenter.getX(),
                        minCircleCenter.getY(), maxCircleCenter.getX(), maxCircleCenter.getY());

                circumference = radiusMaxCircle * (2 * 3.1415927f);


                // The same radius-plus-4 distance test as the second stage.
                if (GeometryUtils.distance(b.getPosition().x, b.getPosition().y, minCircleCenter.getX(), minCircleCenter.getY()) <= (radiusMaxCircle + 4)) {
                    bat1Testable = true;
                }

                // The same 4-pixel margin as before, turned into degrees for this circle.
                float angleMargin = 1440 / circumference;

                float angle1 = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), high2X, high2Y);

                float angle2 = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), low2X, low2Y);

                float minAngle;
                float maxAngle;

                if (angle1 > angle2) {
                    minAngle = angle2;
                    maxAngle = angle1;
                } else {
                    minAngle = angle1;
                    maxAngle = angle2;
                }

                minAngle = minAngle - angleMargin;

                maxAngle = maxAngle + angleMargin;

                float angleForTangentPoint = GeometryUtils.angleDegrees(minCircleCenter.getX(),
                        minCircleCenter.getY(), b.getPosition().x, b.getPosition().y);

                // As in the second stage, any non-finite angle skips this stage.
                boolean notFinite = !GeometryUtils.isFinite(minAngle) || !GeometryUtils.isFinite(maxAngle) || !GeometryUtils.isFinite(angleForTangentPoint);

                if (!notFinite) {
                    if (bat1Testable) {
                        // The ball's angle from the centre must fall inside the end points' angle
                        // range, widened by the margin on each side.
                        if (angleForTangentPoint >= minAngle && angleForTangentPoint <= maxAngle) {
                            bat1Testable = true;
                        } else {
                            bat1Testable = false;
                        }
                    }

                    if (bat1Testable) {
                        // Edge choice and leftSide follow the same rule as in the second stage.
                        boolean increasing = angle1 < angle2;
                        leftSide = !increasing;
                        float m;
                        float theta;
                        float x;
                        float y;

                        // The same 340° or 215° direction for the line through the ball as in the
                        // second stage.
                        int angleForConsideration = 340;

                        float startX3;
                        float startY3;
                        float endX3;
                        float endY3;

                        // Only edge 3 is needed here because no orientation test is made.
                        if (increasing) {
                            // Increasing XY
                            startX3 = low1X;
                            startY3 = low1Y;
                            endX3 = low2X;
                            endY3 = low2Y;
                        } else {
                            // Decreasing XY
                            startX3 = high1X;
                            startY3 = high1Y;
                            endX3 = high2X;
                            endY3 = high2Y;

                            angleForConsideration = 215;
                        }

                        // From here the contact point is found as in the second stage: the line
                        // through the ball meets the chosen edge's line.
                        theta = (float) Math.toRadians(angleForConsideration);
                        m = (float) Math.tan(theta);

                        // Intersect the line through the ball at the given angle with the edge line
                        float m1 = ((startY3 - endY3) / (startX3 - endX3));
                        // Intercept of the line through the ball with slope
                        // tan(angleForConsideration).
                        float intercept = (b.getPosition().y - (m * b.getPosition().x));
                        float b1 = intercept - (startY3 - (m1 * startX3));
                        b1 = b1 / (-m - (-m1));
                        y = intercept - ((-m) * b1);

                        // The same shift as before: +6 when increasing, −2 otherwise.
                        x = b1;
                        if (increasing) {
                            x = x + 4 + 2;
                        } else {
                            x = x - 4 + 2;
                        }
                        // This is the last stage, so hitFlag is left unset here; the contact alone
                        // reports the hit.
                        Contact contact = new Contact(10, screen.getBatsman(), b, new Vec2(x, y), null, 10);
                        contact.setLeftSide(new Boolean(increasing));
                        screen.onCollision(contact);
                    }
                }
            }

            // Leaves the bounds on the new frame's bat line for the next call and for checkEdge.
            setBounds(bHighX, bHighY, bLowX, bLowY);
        }
    }
}
