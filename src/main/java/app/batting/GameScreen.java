/*
 * Runs one batting session on a physics world. setupLevel builds the ground, both sets of stumps
 * and the batsman. Each frame, update steps the world, bowls balls and scores each ball by the hit
 * zone it lands in, and onCollision turns a bat contact into a freshly launched ball. Calls go in
 * this order: constructor, setupLevel, then update and paint each frame, with clearLevel before
 * another setupLevel. The static CricketCanvas.busy flag halts update and blocks bowling while the
 * intro, a dialog or the pause is up. Key input sets the bat's charge, swing and power levels,
 * which are held statically on BatsmanFigure.
 */
package app.batting;

import game.ball.Ball;
import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;
import font.GameUtils;
import game.ChallengeLimits;
import game.HitZone;
import game.SoundPlayer;
import game.TouchListener;
import game.geom.Vec2;
import metrics.Size;
import physics.Body;
import physics.BodyList;
import physics.CollisionListener;
import physics.Contact;
import physics.World;
import shapes.CircleShape;
import shapes.LineShape;
import shapes.RectShape;
import app.ui.Button;
import app.ui.MessageBox;
import app.ui.RunAnimation;
import app.ui.RunStats;
import app.ui.ScrollingText;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements TouchListener, CollisionListener {

    private World world;
    /**
     * Holds every body added through addBody, not only stumps: the ground, the batsman and both
     * stump sets. All of them are painted as the first group.
     */
    private BodyList stumpList;
    private BodyList fielders;
    /**
     * Every ball in play. Update, the hit zones and paint only see balls added here by spawnBall.
     */
    private BodyList balls;
    private int width;
    private int height;
    /**
     * The ball last bowled. Its height decides when the next ball comes, and when it is the ball
     * scored in a zone, a new delivery follows at once.
     */
    private Ball currentBall;
    /**
     * Start of the 250 ms window in which onCollision ignores contacts, and the timer for
     * rebuilding stumps after a wicket.
     */
    private long lastHitTime;
    private Body batsman;
    /**
     * Paint order: stumpList, then fielders, then balls, so balls are drawn on top.
     */
    private Vector groups;
    /**
     * Time of the last delivery or pause change; update bowls a new ball once idleDelay ms have
     * passed since it.
     */
    private long lastActionTime;
    private RunAnimation runAnimation;
    private Body ground;
    private RunStats score;
    private boolean gameOver;
    private Button pauseButton;
    private ScrollingText messageLog;
    /**
     * Filled in setupLevel and emptied in clearLevel; update tests every ball against each zone.
     */
    private Vector hitZones;
    private boolean introShowing;
    private boolean challengeMode;
    private ChallengeLimits rules;
    private MessageBox challengeDialog;
    private boolean won;
    /**
     * Static, so shared by every instance. It counts deliveries since the last key press and
     * enables the varied delivery in bowlBall once it is above four.
     */
    public static int ballsBowled;
    /**
     * True while a fire press is animating the swing level; update moves swingLevel one step per
     * frame in the direction set by swingRising.
     */
    private boolean charging;
    private boolean swingRising;
    /**
     * Set by a wicket in a challenge. It blocks further stump contacts and bowling until update
     * rebuilds the stumps.
     */
    private boolean stumpsHit;

    public GameScreen(int width, int height, BatsmanFigure figure) {

		this.stumpList = new BodyList();
		this.fielders = new BodyList();
		this.balls = new BodyList();
		// Gravity points along positive y, and paint uses body positions as screen coordinates, so
		// larger y is lower on screen.
		this.world = new World(new Vec2(0, 450.0f), 10, new Size(100, 100));
		this.gameOver = false;
		this.runAnimation = new RunAnimation();
		this.score = new RunStats(this);
		this.pauseButton = new Button("");
		this.messageLog = new ScrollingText();
		this.hitZones = new Vector();
		this.introShowing = true;
		this.challengeMode = false;
		this.challengeDialog = new MessageBox(this, 0, "Challenge", null, "OK",
				null);
		this.won = false;
		this.charging = false;
		this.swingRising = false;
		this.stumpsHit = false;
		this.width = width;
		this.height = height;
		// The figure rides as the body's user data; every later cast to BatsmanFigure relies on it
		// staying there.
		this.batsman = new Body("BATSMAN", figure, 1000.0f);
		this.batsman.setCollidable(false);
		this.batsman.setVisible(false);
		this.batsman.setDynamic(false);
		this.batsman.setSensor(false);
		this.batsman.setColor(0xff0000);
		// Makes onCollision receive the contacts the world reports.
		this.world.setListener(this);
		this.groups = new Vector();
		this.groups.addElement(this.stumpList);
		this.groups.addElement(this.fielders);
		this.groups.addElement(this.balls);
		this.pauseButton.setImage(GameAssets.buttonPauseImage);
    }

    public final void swingBat(int swing) {
        ((BatsmanFigure) this.batsman.getUserData()).scale(-45);
    }

    public final void resetBat() {
        ((BatsmanFigure) this.batsman.getUserData()).initLimbs();
    }

    public final void setChallengeMode(boolean challengeMode) {
        this.challengeMode = challengeMode;
    }

    public final void setRules(ChallengeLimits rules) {
        this.rules = rules;
    }

    public final void handleKey(int keyCode, int gameAction) {
        // Every key press resets the counter, so bowlBall's slower variant needs more than four
        // balls with no key press between.
        ballsBowled = 0;
        // Captured before dismissIntro, so the key that closes the intro can be told apart below.
        boolean introWasShowing = this.introShowing;
        // dismissIntro clears introShowing, so this branch runs on every key, including the one
        // that closed the intro.
        if (!dismissIntro()) {
            boolean introDismissed = introWasShowing & (!this.introShowing);
            boolean handled = false;
            // An open challenge dialog gets the key first; if it consumes the key, pause, charge
            // and level changes are skipped.
            if (this.challengeDialog.isVisible()) {
                handled = this.challengeDialog.handleKey(keyCode, gameAction);
            }
            if (!handled && GameUtils.isPauseHit(keyCode)) {
                handled = true;
                setPaused(true);
                CricketCanvas.setState(6);
            }
            if (!handled) {
                // Fire starts a charge; another key during a charge, other than the power keys,
                // cancels it.
                if (this.charging || !GameUtils.isFireHit(keyCode, gameAction) || introDismissed) {
                    // Any key other than the two power keys, fire included, ends a running charge
                    // and refreshes the pose. The key that closed the intro also lands in this
                    // branch and starts nothing.
                    if (this.charging && !GameUtils.isMinPowerHit(keyCode, gameAction)
                            && !GameUtils.isMaxPowerHit(keyCode, gameAction)) {
                        this.charging = false;
                        ((BatsmanFigure) this.batsman.getUserData())
                                .refreshPose();
                    }
                } else {
                    this.charging = true;
                    // A charge that starts at swing level 29 or 30 runs downward to 0 in update;
                    // from any other level it climbs to 30, where the pose is refreshed and the
                    // charge ends.
                    if (BatsmanFigure.swingLevel == 30
                            || BatsmanFigure.swingLevel == 29) {
                        this.swingRising = false;
                    } else {
                        this.swingRising = true;
                    }
                }
                // The power keys jump straight to 0 or 9.
                if (GameUtils.isMinPowerHit(keyCode, gameAction)) {
                    if (BatsmanFigure.powerLevel > 0) {
                        BatsmanFigure.powerLevel = 0;
                    }
                } else if (GameUtils.isMaxPowerHit(keyCode, gameAction)) {
                    if (BatsmanFigure.powerLevel < 9) {
                        BatsmanFigure.powerLevel = 9;
                    }
                } else if (GameUtils.isSwingUpHit(keyCode, gameAction)) {
                    if (BatsmanFigure.swingLevel < 30) {
                        BatsmanFigure.swingLevel += 8;
                    }
                } else if ((GameUtils.isSwingDownHit(keyCode, gameAction))
                        && BatsmanFigure.swingLevel > 0) {
                    BatsmanFigure.swingLevel -= 8;
                }
                // Steps of 8 can overshoot, so these clamps pull the level back: 24 + 8 = 32
                // becomes 30, and 5 - 8 = -3 becomes 0.
                if (BatsmanFigure.swingLevel > 30) {
                    BatsmanFigure.swingLevel = 30;
                }
                if (BatsmanFigure.swingLevel < 0) {
                    BatsmanFigure.swingLevel = 0;
                }
                if (BatsmanFigure.powerLevel > 9) {
                    BatsmanFigure.powerLevel = 9;
                }
                if (BatsmanFigure.powerLevel < 0) {
                    BatsmanFigure.powerLevel = 0;
                }
            }
        }
    }

    /**
     * A pointer press can reach both the dialog and the pause button; the pause test runs even
     * when the dialog took the press.
     */
    public final void handlePointer(int x, int y) {
        if (dismissIntro()) {
            return;
        }
        if (this.challengeDialog.isVisible()) {
            this.challengeDialog.handlePointer(x, y);
        }
        if (this.pauseButton.hitTest(x, y)) {
            setPaused(true);
            CricketCanvas.setState(6);
        }
    }

    /**
     * Both pausing and resuming stamp lastActionTime, so idle bowling waits a full idleDelay after
     * play resumes.
     */
    public final void setPaused(boolean pause) {
        this.lastActionTime = System.currentTimeMillis();
        this.pauseButton.setHidden(pause);
        CricketCanvas.busy = pause;
    }

    /**
     * Releases the help image, so paint draws it only while the intro shows; in a challenge the
     * challenge dialog opens here.
     */
    private boolean dismissIntro() {
        if (this.introShowing) {
            this.introShowing = false;
            setPaused(false);
            GameAssets.helpImage.release();
            if (this.challengeMode) {
                showChallengeRules();
            }
        }
        return this.introShowing;
    }

    /**
     * Fills the dialog with the limits' description and pauses, so update stops until onTouch
     * closes the dialog.
     */
    public final void showChallengeRules() {
        this.challengeDialog.setDetail(this.rules.describe());
        this.challengeDialog.setVisible(true);
        setPaused(true);
    }

    public final boolean isChallengeMode() {
        return this.challengeMode;
    }

    public final boolean tryDismissIntro() {
        return dismissIntro();
    }

    /**
     * Appends zones and bodies rather than replacing them, so a reused screen needs clearLevel
     * first.
     */
    public final void setupLevel() {
        this.stumpsHit = false;
        this.gameOver = false;
        // The ground spans the current width, so setWidth must come first for a different screen
        // size.
        createGround(ScreenLayout.groundY);
        // Scoring zones; a value of -1 means the batsman is out
        this.hitZones.addElement(new HitZone(0, 0, 53, 6));
        this.hitZones.addElement(new HitZone(0, 54, 99, 4));
        this.hitZones
                .addElement(new HitZone(0, 100, GameAssets.screenHeight, -1));
        this.hitZones.addElement(new HitZone(2, 0, 18, 6));
        this.hitZones.addElement(new HitZone(2, 490, GameAssets.screenWidth, 6));
        this.hitZones.addElement(new HitZone(2, 19, 489, -1));
        // For first argument 1 the spans chain without gaps: 0–31, 32–144, 145–209, 210–285, then
        // 286 up to screenHeight, scoring 6, 4, 2, 1 and 0.
        this.hitZones.addElement(new HitZone(1, 0, 31, 6));
        this.hitZones.addElement(new HitZone(1, 32, 144, 4));
        this.hitZones.addElement(new HitZone(1, 145, 209, 2));
        this.hitZones.addElement(new HitZone(1, 210, 285, 1));
        this.hitZones
                .addElement(new HitZone(1, 286, GameAssets.screenHeight, 0));
        // Stumps and batsman go in through addBody, so they join both stumpList and the world.
        createBatsmanStumps(ScreenLayout.batsmanStumps);
        createBowlerStumps(ScreenLayout.bowlerStumps);
        addBody(this.batsman);
        // Unblocks update; it is set back to true below when the intro still shows.
        CricketCanvas.busy = false;
        this.score.reset();
        this.pauseButton
                .setPosition(GameAssets.screenWidth - this.pauseButton.getWidth()
                        - ScreenLayout.margin, GameAssets.screenHeight
                        - this.pauseButton.getHeight() - 1);
        this.pauseButton.setHidden(false);
        ((BatsmanFigure) this.batsman.getUserData()).reset();
        ((BatsmanFigure) this.batsman.getUserData()).resetPose();
        // A fresh lastHitTime makes onCollision ignore contacts for the first 250 ms.
        this.lastHitTime = System.currentTimeMillis();
        // With the intro up, busy stays true and the pause button stays hidden until a key or
        // pointer event dismisses the intro. Otherwise a challenge shows its rules at once.
        if (this.introShowing) {
            CricketCanvas.busy = true;
            this.pauseButton.setHidden(true);
        } else if (this.challengeMode) {
            showChallengeRules();
        }
        this.charging = false;
    }

    /**
     * Empties every list and the world so the next setupLevel starts from nothing. Setting busy
     * keeps update from touching the emptied world in the meantime.
     */
    public final void clearLevel() {
        this.balls.clear();
        this.fielders.clear();
        this.world.clear();
        this.stumpList.clear();
        this.hitZones.removeAllElements();
        CricketCanvas.busy = true;
    }

    public final void clearRunAnimation() {
        this.runAnimation.clearQueue();
    }

    /**
     * Rebuilds the ground line so it spans the width last passed to setWidth; does nothing before
     * the first setupLevel.
     */
    public final void resetGround() {
        if (this.ground != null) {
            removeBody(this.ground);
            createGround(ScreenLayout.groundY);
        }
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Takes a body out of both stumpList and the world, mirroring addBody.
     */
    private void removeBody(Body obj) {
        try {
            this.stumpList.remove(obj);
            this.world.removeBody(obj);
        } catch (Exception ex) {
        }
    }

    /**
     * Every body added here is both simulated and painted as part of the first paint group.
     */
    private void addBody(Body obj) {
        this.stumpList.add(obj);
        this.world.addBody(obj);
    }

    public final void loadRunAnimation() {
        this.runAnimation.loadFrames();
    }

    public final void paint(Graphics g) {
        // While the intro shows, only the help image is drawn, and busy is forced on so update
        // stays halted.
        if (this.introShowing) {
            CricketCanvas.busy = true;
            g.drawImage(GameAssets.helpImage.getImage(), 0, 0, 0);
            return;
        }
        // The run animation is drawn first, so the bodies and the score appear over it.
        this.runAnimation.paint(g);
        int i = 0;
        while (i < this.groups.size()) {
            BodyList iter = (BodyList) this.groups.elementAt(i);
            int j = 0;
            while (j < iter.size()) {
                Body body = iter.get(j);
                if (body.isVisible()) {
                    // A color of -1 keeps whatever color was set before.
                    if (body.getColor() != -1) {
                        g.setColor(body.getColor());
                    }
                    if (body instanceof Ball) {
                        ((Ball) body).paint(g);
                    } else if (body.getUserData() instanceof CircleShape) {
                        CircleShape circle = (CircleShape) body.getUserData();
                        // The radius is truncated before doubling: radius 5.7 gives dia 10, drawn
                        // from the centre minus 5 on each axis.
                        int dia = ((int) circle.getRadius()) << 1;
                        Vec2 vec = body.getPosition();
                        g.fillArc((int) vec.x - (dia >> 1), (int) vec.y
                                - (dia >> 1), dia, dia, 0, 360);
                    } else if (body.getUserData() instanceof LineShape) {
                        LineShape line = (LineShape) body.getUserData();
                        g.drawLine((int) line.getX1(), (int) line.getY1(),
                                (int) line.getX2(), (int) line.getY2());
                    } else if (body.getUserData() instanceof RectShape) {
                        RectShape rect = (RectShape) body.getUserData();
                        // A rotated rectangle can't be drawn with fillRect, so its four corners
                        // are split along the top-left to bottom-right diagonal into two filled
                        // triangles.
                        Vec2[] corners = rect.getCorners(body.getPosition(),
                                body.getRotation());
                        Vec2 topLeft = corners[0];
                        Vec2 topRight = corners[1];
                        Vec2 bottomRight = corners[2];
                        Vec2 bottomLeft = corners[3];
                        g.fillTriangle((int) topLeft.x, (int) topLeft.y,
                                (int) topRight.x, (int) topRight.y,
                                (int) bottomRight.x, (int) bottomRight.y);
                        g.fillTriangle((int) topLeft.x, (int) topLeft.y,
                                (int) bottomRight.x, (int) bottomRight.y,
                                (int) bottomLeft.x, (int) bottomLeft.y);
                    }
                }
                j++;
            }
            i++;
        }
        // Score, pause button, log and dialog are drawn last so they sit above the play field.
        this.score.draw(g);
        this.pauseButton.paint(g);
        this.messageLog.draw(g);
        if (this.challengeDialog.isVisible()) {
            this.challengeDialog.paint(g);
        }
    }

    public final void update() {
        if (CricketCanvas.busy) {
            return;
        }
        // The charge moves one swing step per frame. Rising from 27, it reaches 30 after three
        // frames and ends on the fourth.
        if (this.charging) {
            if (this.swingRising) {
                if (BatsmanFigure.swingLevel < 30) {
                    BatsmanFigure.swingLevel++;
                } else {
                    ((BatsmanFigure) this.batsman.getUserData()).refreshPose();
                    this.charging = false;
                }
            } else if (BatsmanFigure.swingLevel > 0) {
                BatsmanFigure.swingLevel--;
            } else {
                this.charging = false;
            }
        }
        // After a wicket, stumps are rebuilt once idleDelay ms have passed; lastHitTime is set
        // back so the 250 ms contact guard does not apply.
        if (this.stumpsHit
                && System.currentTimeMillis() - this.lastHitTime > ScreenLayout.idleDelay) {
            ((BatsmanFigure) this.batsman.getUserData()).resetPose();
            this.lastHitTime = System.currentTimeMillis()
                    - ScreenLayout.idleDelay;
            // Rebuild the stumps after a wicket
            for (int i = 0; i < this.stumpList.size(); i++) {
                if (this.stumpList.get(i).getName().equals("STUMPS")) {
                    removeBody(this.stumpList.get(i));
                    // Removing a body shifts the next one into index i, so i steps back to check
                    // that body too.
                    i--;
                }
            }
            createBatsmanStumps(ScreenLayout.batsmanStumps);
            createBowlerStumps(ScreenLayout.bowlerStumps);
            this.stumpsHit = false;
        }
        // The step size is a constant, so simulation speed follows the frame rate, not wall time.
        this.world.step(0.023255814f);
        for (int i = 0; i < this.balls.size(); i++) {
            Ball ball = (Ball) this.balls.get(i);
            ball.clampToFloor();
            ball.onCollide((BatsmanFigure) this.batsman.getUserData());
            ball.checkBounds((BatsmanFigure) this.batsman.getUserData());
            Vec2 velocity = ball.getVelocity();
            // Since y grows downward, a ball moving down at 15 or more keeps friction 0.6; a
            // rising or slow ball gets none.
            if (velocity.y < 15.0f) {
                ball.setFriction(0.0f);
            } else {
                ball.setFriction(0.6f);
            }
            ((BatsmanFigure) this.batsman.getUserData()).checkEdge(ball);
        }
        // A new ball is bowled once the current ball's height drops below nextBallHeight, or after
        // idleDelay ms with no action.
        if ((this.currentBall != null && this.currentBall.getHeight() < ScreenLayout.nextBallHeight)
                || this.lastActionTime + ScreenLayout.idleDelay < System
                        .currentTimeMillis()) {
            bowlBall();
        }
        if (this.batsman != null) {
            ((BatsmanFigure) this.batsman.getUserData()).expireScore();
        }
        // Zones and balls are walked from the end, so removing a scored ball does not skip the
        // next one. Once gameOver is set, even inside this loop, scoring stops for the rest of the
        // frame.
        int zoneIndex = this.hitZones.size() - 1;
        zoneLoop: while (zoneIndex >= 0) {
            HitZone zone = (HitZone) this.hitZones.elementAt(zoneIndex);
            int j = this.balls.size() - 1;
            while (j >= 0) {
                Ball ball = (Ball) this.balls.get(j);
                if (zone.contains((int) ball.getPosition().x,
                        (int) ball.getPosition().y)) {
                    if (this.gameOver) {
                        break zoneLoop;
                    }
                    int runs = zone.getRuns();
                    // Any non-zero value, -1 included, queues the run animation.
                    if (runs != 0) {
                        this.runAnimation.enqueue(runs);
                    }
                    if (runs != -1) {
                        if (runs != 0) {
                            if (runs == 6) {
                                this.messageLog.start("Awesome Hit !!");
                            } else if (runs == 4) {
                                this.messageLog.start("Nice Four !!");
                            }
                            this.score.addRuns(runs);
                            // The message fires only when the total lands exactly on a multiple of
                            // 50: 46 + 4 gives 50 and a message, while 48 + 4 gives 52 and none.
                            if (this.score.getRuns() % 50 == 0) {
                                this.messageLog.start(new StringBuffer().append(
                                        "Congratulations ").append(
                                        this.score.getRuns()).append(" runs !!")
                                        .toString());
                            }
                        }
                    } else if (this.challengeMode) {
                        // In a challenge an out costs a wicket and starts the stump rebuild timer;
                        // outside one it ends the innings.
                        this.stumpsHit = true;
                        this.lastHitTime = System.currentTimeMillis();
                        this.score.addWicket();
                        this.messageLog.start("Oops!! OUT");
                    } else {
                        endInnings(true);
                    }
                    // Scoring the current ball brings the next delivery at once instead of waiting
                    // for the height or idle check. bowlBall still does nothing after a wicket or
                    // game over.
                    if (ball.equals(this.currentBall)) {
                        bowlBall();
                    }
                    // Removed from both the world and balls, so no later zone in this frame sees
                    // it.
                    this.world.removeBody(ball);
                    this.balls.remove(ball);
                }
                j--;
            }
            zoneIndex--;
        }
        // Achievement is tested before exceeding, so a state that meets both counts as a win.
        if (!this.gameOver && this.challengeMode) {
            this.score.computeRunRate();
            if (this.rules.isAchieved(this.score.getRuns(),
                    this.score.getBalls(), this.score.getWickets(),
                    this.score.getRunRate())) {
                CricketCanvas.advanceLevel();
                this.won = true;
                endInnings(true);
            } else if (this.rules.isExceeded(this.score.getRuns(),
                    this.score.getBalls(), this.score.getWickets(),
                    this.score.getRunRate())) {
                this.won = false;
                endInnings(true);
            }
        }
    }

    /**
     * True only after update finds the challenge limits achieved.
     */
    public final boolean isWon() {
        return this.won;
    }

    private void endInnings(boolean ballOut) {
        // Setting gameOver stops scoring, bowling, bat contacts and challenge checks from this
        // point on.
        this.gameOver = true;
        CricketCanvas.setState(5);
        this.pauseButton.setHidden(true);
        SoundPlayer.getInstance().play(2);
    }

    /**
     * Only the first ball-stumps contact counts until update rebuilds the stumps, since stumpsHit
     * guards entry.
     */
    private boolean checkStumpsHit(Contact contact) {
        if (this.stumpsHit) {
            return false;
        }
        if ((contact.getBodyA().getName().equals("STUMPS") && contact
                .getBodyB().getName().equals("BALL"))
                || (contact.getBodyB().getName().equals("STUMPS") && contact
                        .getBodyA().getName().equals("BALL"))) {
            // Every STUMPS body, the batsman's and the bowler's, is made visible, collidable and
            // dynamic, so the whole set shows and falls under gravity.
            int i = 0;
            while (i < this.stumpList.size()) {
                if (this.stumpList.get(i).getName().equals("STUMPS")) {
                    this.stumpList.get(i).setVisible(true);
                    this.stumpList.get(i).setCollidable(true);
                    this.stumpList.get(i).setDynamic(true);
                }
                i++;
            }
            if (!this.challengeMode) {
                endInnings(true);
            } else {
                this.stumpsHit = true;
                this.lastHitTime = System.currentTimeMillis();
                this.score.addWicket();
                this.messageLog.start("Oops!! OUT");
            }
            SoundPlayer.getInstance().play(4);
        }
        return false;
    }

    /**
     * Each row holds x1, y1, x2, y2. The rectangle spans them and is centred on their midpoint, so
     * {10, 20, 14, 60} gives a 4 by 40 rectangle at (12, 40). The bodies start static and hidden
     * until checkStumpsHit knocks them over.
     */
    private void createBatsmanStumps(float[][] stumps) {
        int i = 0;
        while (i < stumps.length) {
            float[] stump = stumps[i];
            Body body = new Body("STUMPS",
                    new RectShape(stump[2] - stump[0], stump[3] - stump[1]),
                    13.0f);
            body.setPosition(
                    stump[0] + ((stump[2] - stump[0]) / 2.0f),
                    stump[1] + ((stump[3] - stump[1]) / 2.0f));
            body.setDynamic(true);
            body.setCollidable(false);
            body.setVisible(false);
            body.setColor(14528890);
            body.setDynamic(false);
            addBody(body);
            i++;
        }
    }

    /**
     * Same layout as createBatsmanStumps, with a different third Body argument and color.
     */
    private void createBowlerStumps(float[][] stumps) {
        int i = 0;
        while (i < stumps.length) {
            float[] stump = stumps[i];
            Body body = new Body("STUMPS",
                    new RectShape(stump[2] - stump[0], stump[3] - stump[1]),
                    1.0f);
            body.setPosition(
                    stump[0] + ((stump[2] - stump[0]) / 2.0f),
                    stump[1] + ((stump[3] - stump[1]) / 2.0f));
            body.setDynamic(true);
            body.setCollidable(false);
            body.setVisible(false);
            body.setDynamic(false);
            body.setColor(15978401);
            addBody(body);
            i++;
        }
    }

    /**
     * Spans x from 0 to the current width at groundY. The field keeps the body so resetGround can
     * swap it out.
     */
    private void createGround(float groundY) {
        float[] points = { 0.0f, groundY, (float) this.width, groundY };
        this.ground = new Body("ground", new LineShape(points[0], points[1],
                points[2], points[3]), 1000.0f);
        this.ground.setCollidable(false);
        this.ground.setVisible(false);
        this.ground.setDynamic(false);
        this.ground.setFriction(0.9f);
        this.ground.setBounce(0.3f);
        this.ground.setDamping(0.2f);
        this.ground.setSensor(false);
        addBody(this.ground);
    }

    private void bowlBall() {
        // No ball is bowled while a wicket awaits its rebuild; update bowls again once stumpsHit
        // clears.
        if (this.stumpsHit) {
            return;
        }
        // When bowling is blocked, lastHitTime is set back by idleDelay so the contact guard does
        // not hold.
        if (this.gameOver || this.height == -1
                || this.width == -1 || CricketCanvas.busy) {
            this.lastHitTime = System.currentTimeMillis()
                    - ScreenLayout.idleDelay;
            return;
        }
        // Restarts the 250 ms contact guard for the new delivery.
        this.lastHitTime = System.currentTimeMillis();
        // velocity is used as the start y, between about a quarter and half of the height: for
        // height 320, baseY is 160 - 80 = 80 and rangeHigh is 160.
        int baseY = (this.height >> 1) - (this.height >> 2);
        int rangeHigh = this.height >> 1;
        int velocity = GameUtils.random(baseY, rangeHigh);
        int force = GameUtils.random(ScreenLayout.bowlSpeedMin,
                ScreenLayout.bowlSpeedMax);
        int riseSpeed = GameUtils.random(ScreenLayout.bowlRiseMin,
                ScreenLayout.bowlRiseMax);
        // After more than four deliveries with no key press, and when random(1, 3) returns 2, the
        // delivery uses top speed and the lowest rise, and halves the start y (120 becomes 60).
        if (ballsBowled > 4 && GameUtils.random(1, 3) == 2) {
            force = ScreenLayout.bowlSpeedMax;
            riseSpeed = ScreenLayout.bowlRiseMin;
            velocity >>= 1;
        }
        // The ball starts 20 px in from the right edge and moves left, since its x velocity is the
        // negated force.
        this.currentBall = spawnBall(this.width - 20, velocity);
        this.currentBall.setVelocity(new Vec2(-force, riseSpeed));
        this.fielders.clear();
        this.lastActionTime = System.currentTimeMillis();
        // Counts the ball both for the score and for the static variant counter.
        this.score.addBall();
        ballsBowled++;
    }

    public final RunStats getScore() {
        return this.score;
    }

    /**
     * Registers the ball with both the world and balls, which update and paint rely on.
     */
    private Ball spawnBall(float x, float y) {
        Ball ball = new Ball();
        ball.setPosition(x, y);
        ball.setBounce(0.4f);
        ball.setDamping(0.5f);
        ball.setFriction(0.6f);
        this.world.addBody(ball);
        this.balls.add(ball);
        return ball;
    }

    public final void onCollision(Contact contact) {
        // Contacts are ignored after game over and for 250 ms after lastHitTime, which bowling,
        // wickets and stump rebuilds all set.
        if (this.gameOver
                || System.currentTimeMillis() - this.lastHitTime < 250) {
            return;
        }
        // Either body of the contact can be the batsman or the ball, so both sides are checked by
        // name.
        Body batsmanBody = null;
        if (contact.getBodyA().getName().equals("BATSMAN")) {
            batsmanBody = contact.getBodyA();
        } else if (contact.getBodyB().getName().equals("BATSMAN")) {
            batsmanBody = contact.getBodyB();
        }
        if (batsmanBody != null) {
            Body ballBody = null;
            if (contact.getBodyA().getName().equals("BALL")) {
                ballBody = contact.getBodyA();
            } else if (contact.getBodyB().getName().equals("BALL")) {
                ballBody = contact.getBodyB();
            }
            if (ballBody != null
                    && (batsmanBody.getUserData() instanceof BatsmanFigure)
                    && ((Ball) ballBody).isHitCooldownOver()) {
                SoundPlayer.getInstance().play(0);
                ((Ball) ballBody).launch();
                // The struck ball is replaced: its position is kept, it leaves the world and
                // balls, and a new ball is spawned there below.
                float cx = ballBody.getPosition().x;
                float cy = ballBody.getPosition().y;
                this.world.removeBody(ballBody);
                this.balls.remove(ballBody);
                float swingScore = ((BatsmanFigure) batsmanBody.getUserData())
                        .getScore();
                System.out.println(new StringBuffer().append(swingScore)
                        .append(" : ").append(6.0f).toString());
                // The score is clamped to 0 to 6, and reaching 6 also resets the canvas flash.
                if (swingScore >= 6.0f) {
                    swingScore = 6.0f;
                    CricketCanvas.resetFlash();
                } else if (swingScore < 0.0f) {
                    swingScore = 0.0f;
                }
                // Power moves linearly from hitPowerMin at score 0 to hitPowerMax at score 6; a
                // score of 3 gives hitPowerMin plus half the gap.
                float power = ScreenLayout.hitPowerMin
                        + ((ScreenLayout.hitPowerMax - ScreenLayout.hitPowerMin) * (swingScore / 6.0f));
                // Direction comes from the contact's flag when one is set, and from the ball's
                // isActive state otherwise.
                boolean goingRight = contact.getFlag() == null ? ((Ball) ballBody)
                        .isActive() : ((Boolean) contact.getFlag())
                        .booleanValue();
                // Angle in degrees: the bat angle, plus the figure's computeSpeed at the contact
                // point, plus 90. It is turned by 180 when the ball is not going right.
                float angle = ((BatsmanFigure) batsmanBody.getUserData())
                        .getBallAngle()
                        + ((BatsmanFigure) batsmanBody.getUserData())
                                .computeSpeed(contact.getPoint().x,
                                        contact.getPoint().y)
                        + 90.0f;
                if (!goingRight) {
                    angle -= 180.0f;
                }
                float radians = (float) Math.toRadians(angle);
                float forceX = ((float) Math.cos(radians)) * power;
                float forceY = ((float) Math.sin(radians)) * power;
                // Horizontal force is pushed out to at least 135000, keeping its sign. At angle
                // 120 with power 200000, forceX is -100000 and becomes -135000, while forceY is
                // about 173205.
                if (Math.abs(forceX) < 135000.0f) {
                    forceX = (forceX / Math.abs(forceX)) * 135000.0f;
                }
                // The old ball's x velocity and spin carry into the new one.
                Vec2 v = ballBody.getVelocity();
                float ex = v.x;
                float av = ballBody.getAngularVelocity();
                Ball ball = spawnBall(ballBody.getPosition().x,
                        ballBody.getPosition().y);
                ball.setPosition(cx, cy);
                ball.setVelocity(new Vec2(-forceX, forceY));
                // Adds a quarter of the old x velocity in the direction of forceX's sign.
                ball.applyImpulse(new Vec2((forceX / Math.abs(forceX)) * ex / 4.0f, 0.0f));
                ball.launch();
                ball.setAngularVelocity(av);
                // When the contact has a flag, the world runs two extra steps at once.
                if (contact.getFlag() != null) {
                    int i = 0;
                    while (i < 2) {
                        this.world.step(0.033333335f);
                        i++;
                    }
                }
            }
        }
        // Runs for every contact past the guard, whether or not the bat was involved.
        checkStumpsHit(contact);
    }

    public final BodyList getBalls() {
        return this.balls;
    }

    public final Body getBatsman() {
        return this.batsman;
    }

    /**
     * Any callback here hides the challenge dialog and resumes play.
     */
    public final void onTouch(int screenType, int button) {
        this.challengeDialog.setVisible(false);
        setPaused(false);
    }
}
