package com.torsato.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * One test a job of the game, in the order a player meets them, on the game running in the
 * emulator's device: each drives the canvas with keys and taps and waits for what the game does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    private static final String CANVAS = "com.torsato.cricket.CricketCanvas";
    private static Process server;

    @BeforeClass
    public static void startGame() {
        Phone.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    private static int screenWidth() {
        return ((Integer) Phone.get("com.torsato.cricket.GameAssets", "screenWidth")).intValue();
    }

    private static Object menu() {
        return Phone.get(Phone.canvas(), "mainMenu");
    }

    private static int selected() {
        return ((Integer) Phone.get("app.ui.MainMenu", "selectedIndex")).intValue();
    }

    /** Waits for the main menu with every entry slid in, as the game shows it once it is reset. */
    private static void awaitMenu() {
        Phone.await(() -> Phone.state() == 2 && !((Boolean) Phone.get("app.ui.MainMenu", "slidingOut")) && slidIn(), 10000, "main menu");
    }

    private static boolean slidIn() {
        for (Object item : (Object[]) Phone.get(menu(), "items")) {
            if (((Integer) Phone.get(item, "x")).intValue() != screenWidth() - ((Integer) Phone.call(item, "getWidth")).intValue()) {
                return false;
            }
        }
        return true;
    }

    /** Chooses a main menu entry by keys, once the menu has slid in. */
    private static void choose(int item) {
        awaitMenu();
        for (int i = 0; selected() != item; i++) {
            assertTrue("menu at " + selected(), i < 5);
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
    }

    private static Object score() {
        return Phone.call(Phone.engine(), "getScore");
    }

    private static int runs() {
        return ((Integer) Phone.call(score(), "getRuns")).intValue();
    }

    /** A ball put in play by the engine's own spawnBall, with a velocity in its units. */
    private static Object ball(float x, float y, float vx, float vy) {
        Object ball = Phone.call(Phone.engine(), "spawnBall", Float.valueOf(x), Float.valueOf(y));
        Phone.call(ball, "setVelocity", Phone.create("game.geom.Vec2", Float.valueOf(vx), Float.valueOf(vy)));
        return ball;
    }

    private static float x(Object body) {
        return ((Float) Phone.get(Phone.call(body, "getPosition"), "x")).floatValue();
    }

    /**
     * Holds the bowler, as the engine does while its height is unknown, so that only the balls a
     * test sends are in play. A new innings from the menu lays the screen out and lets him bowl
     * again.
     */
    private static void holdBowler() {
        Phone.call(Phone.engine(), "setHeight", Integer.valueOf(-1));
    }

    /** Waits for an innings that the engine has set up: play on screen and not over. */
    private static void awaitPlay() {
        Phone.await(() -> Phone.state() == 0 && !((Boolean) Phone.get(Phone.engine(), "gameOver")), 10000, "innings");
    }

    private static boolean introShowing() {
        return ((Boolean) Phone.get(Phone.engine(), "introShowing")).booleanValue();
    }

    /** Plays from the menu into an innings, past its help screen. */
    private static void startFreePlay() {
        choose(0);
        awaitPlay();
        if (introShowing()) {
            Phone.action(Canvas.FIRE);
        }
        assertFalse(introShowing());
    }

    /** Waits until the engine takes contacts again: 250 ms after a ball is bowled or a wicket. */
    private static void awaitContactGuard() {
        Phone.await(() -> System.currentTimeMillis() - ((Long) Phone.get(Phone.engine(), "lastHitTime")).longValue() >= 250, 2000, "contact guard");
    }

    /** A ball sent into the batsman's stumps, once the engine's 250 ms contact guard is over. */
    private static void hitStumps() {
        float[] stump = ((float[][]) Phone.get("com.torsato.cricket.ScreenLayout", "batsmanStumps"))[2];
        awaitContactGuard();
        ball(stump[2] + 6, (stump[1] + stump[3]) / 2, -20000, 0);
    }

    /**
     * With play paused, turns the bat from one frame of its swing to the next, as the swing does,
     * past a ball resting 2 px beyond the middle of the arc its tip sweeps. Returns how far right
     * of that ball the ball the bat sends off has gone, or 0 when the bat misses.
     */
    private static float swingPast(int from, int to) {
        Object figure = Phone.call(Phone.get(Phone.engine(), "batsman"), "getUserData");
        Object hand = Phone.get(figure, "leftHandPart");
        Phone.call(hand, "setState", Integer.valueOf(from));
        int[][] start = (int[][]) Phone.get(figure, "ballStartOffsets");
        int[][] end = (int[][]) Phone.get(figure, "ballEndOffsets");
        float cx = (start[from][0] + start[to][0]) / 2f, cy = (start[from][1] + start[to][1]) / 2f;
        float tx = (end[from][0] + end[to][0]) / 2f - cx, ty = (end[from][1] + end[to][1]) / 2f - cy;
        float out = 1 + 2 / (float) Math.hypot(tx, ty);
        float x = ((Integer) Phone.call(hand, "getScreenX")).intValue() + cx + tx * out;
        ball(x, ((Integer) Phone.call(hand, "getScreenY")).intValue() + cy + ty * out, 0, 0);
        java.util.Vector<?> balls = (java.util.Vector<?>) Phone.get(Phone.get(Phone.engine(), "balls"), "bodies");
        java.util.List<?> before = new java.util.ArrayList<Object>(balls);
        awaitContactGuard();
        Phone.call(hand, "setState", Integer.valueOf(to));
        for (Object ball : balls) {
            if (!before.contains(ball)) {
                return x(ball) - x;
            }
        }
        return 0;
    }

    private static Object bowled() {
        return Phone.get(Phone.engine(), "currentBall");
    }

    /**
     * Plays the balls the game bowls, with fire pressed when a ball is a third of the way from
     * the bowler to the batsman, until one that the bat meets scores; a ball missed gets the
     * batsman out, and the innings is tried again. Returns the runs.
     */
    private static int hitUntilABallScores() {
        float from = screenWidth() - 20;
        float fire = from - (from - ((Integer) Phone.get("com.torsato.cricket.ScreenLayout", "batsmanX")).intValue()) / 3;
        Object last = bowled();
        for (int balls = 0; runs() == 0; balls++) {
            assertTrue("a ball scored in 10", balls < 10);
            Object previous = last;
            Phone.await(() -> bowled() != previous && x(bowled()) <= fire, 15000, "a ball bowled");
            Object ball = bowled();
            last = ball;
            Phone.action(Canvas.FIRE);
            Phone.await(() -> runs() > 0 || Phone.state() == 5 || bowled() != ball, 15000, "the ball's end");
            if (Phone.state() == 5) {
                awaitDialog("You are Out !");
                pressButton(dialog(), 0);
                awaitPlay();
            }
        }
        return runs();
    }

    private static Object dialog() {
        return Phone.get(Phone.canvas(), "resultDialog");
    }

    private static Object lastDialog;

    /** Waits for the result dialog that ends an innings, and checks its message. */
    private static void awaitDialog(String message) {
        Phone.await(() -> dialog() != null && dialog() != lastDialog, 10000, "result dialog");
        lastDialog = dialog();
        assertEquals(message, Phone.get(lastDialog, "message"));
    }

    /** Waits until the sound is switched from muted to not, or back. */
    private static void awaitSoundToggled(Object sound, boolean muted) {
        Phone.await(() -> ((Boolean) Phone.get(sound, "muted")).booleanValue() != muted, 5000, "sound toggled");
    }

    /** Chooses a button of a dialog on screen by keys, from the button selected now. */
    private static void pressButton(Object box, int index) {
        Object list = buttons(box);
        int count = ((java.util.Vector<?>) Phone.get(list, "buttons")).size();
        int selected = ((Integer) Phone.get(list, "selected")).intValue();
        for (int i = (index - selected + count) % count; i > 0; i--) {
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
    }

    /** Taps a button, once it has been laid out. */
    private static void tapButton(Object button) {
        Object position = Phone.get(button, "position");
        Phone.await(() -> ((Float) Phone.call(position, "getX")).floatValue() >= 0, 2000, "button laid out");
        Phone.tap((int) ((Float) Phone.call(position, "getX")).floatValue() + 2, (int) ((Float) Phone.call(position, "getY")).floatValue() + 2);
    }

    /** The dialog's buttons, laid out once it has been painted. */
    private static Object buttons(Object box) {
        Phone.await(() -> Phone.get(box, "buttonList") != null
                && ((java.util.Vector<?>) Phone.get(Phone.get(box, "buttonList"), "buttons")).size() == ((java.util.Vector<?>) Phone.get(box, "buttonLabels")).size(),
                2000, "buttons");
        return Phone.get(box, "buttonList");
    }

    private static Object button(Object box, int index) {
        return ((java.util.Vector<?>) Phone.get(buttons(box), "buttons")).elementAt(index);
    }

    private static Object pauseMenu() {
        return Phone.get(Phone.canvas(), ((Boolean) Phone.call(Phone.engine(), "isChallengeMode")) ? "pauseMenuChallenge" : "pauseMenuHome");
    }

    private static boolean busy() {
        return ((Boolean) Phone.get(CANVAS, "busy")).booleanValue();
    }

    /** Waits for the pause menu, laid out over the innings. */
    private static void awaitPaused() {
        Phone.await(() -> Phone.state() == 6, 2000, "pause menu");
        buttons(pauseMenu());
    }

    /** Waits for an innings that runs again. */
    private static void awaitResumed() {
        Phone.await(() -> Phone.state() == 0 && !busy(), 2000, "play resumed");
    }

    /** The text of the alert that the game shows, once it is on screen. */
    private static String alertText() {
        Phone.await(() -> Phone.current() instanceof Alert, 5000, "alert");
        return ((Alert) Phone.current()).getString();
    }

    @Test
    public void job01StartShowsLogoThenLoadingThenMenu() {
        Phone.await(() -> Phone.startStates.contains(2), 15000, "main menu");
        assertEquals("[12, 1, 2]", Phone.startStates.toString());
        assertNotNull(Phone.get("com.torsato.cricket.GameAssets", "fontRegular"));
        assertTrue(Phone.current() == Phone.canvas());
    }

    @Test
    public void job02MenuMovesByKeysAndSoundToggles() {
        awaitMenu();
        int first = selected();
        Phone.action(Canvas.DOWN);
        assertEquals((first + 1) % 5, selected());
        Phone.action(Canvas.UP);
        assertEquals(first, selected());

        Object sound = Phone.call("game.SoundPlayer", "getInstance");
        boolean muted = ((Boolean) Phone.get(sound, "muted")).booleanValue();
        choose(3);
        awaitSoundToggled(sound, muted);
        assertEquals(2, Phone.state());
    }

    @Test
    public void job03HighScoresBeforeAnySubmissionSaysSo() {
        choose(2);
        assertEquals("No Highscore submitted yet.", alertText());
        Phone.dismissAlert();
    }

    @Test
    public void job04FreePlayScoresByTheZoneABatHitLeavesByAndEndsOnTheStumps() {
        startFreePlay();
        int runs = hitUntilABallScores();
        assertTrue("runs of a zone: " + runs, Arrays.asList(1, 2, 4, 6).contains(runs));

        holdBowler();
        // The bat meets a ball just past its tip on the way forward and on the way back: forward
        // it goes off in front of him, back it goes behind him, into his stumps.
        Phone.key(-7);
        awaitPaused();
        assertTrue("sent in front", swingPast(9, 10) > 0);
        assertTrue("sent behind", swingPast(10, 9) < 0);
        awaitDialog("You are Out !");
        assertEquals("You made " + runs + " runs.", Phone.get(dialog(), "detail"));
    }

    @Test
    public void job05ControlsSetTheSwingAndPower() {
        holdBowler();
        tapButton(button(dialog(), 0));
        awaitPlay();
        assertEquals(0, runs());
        String figure = "app.batting.BatsmanFigure";
        Phone.action(Canvas.RIGHT);
        assertEquals(9, Phone.get(figure, "powerLevel"));
        Phone.action(Canvas.LEFT);
        assertEquals(0, Phone.get(figure, "powerLevel"));
        Phone.set(figure, "swingLevel", Integer.valueOf(10));
        Phone.action(Canvas.UP);
        assertEquals(18, Phone.get(figure, "swingLevel"));
        Phone.action(Canvas.DOWN);
        assertEquals(10, Phone.get(figure, "swingLevel"));

        // A drag 12 px right and 6 px down raises the swing by 2 and the power by 2.
        Phone.drag(300, 100, 312, 106);
        assertEquals(12, Phone.get(figure, "swingLevel"));
        assertEquals(2, Phone.get(figure, "powerLevel"));

        // Fire charges the swing, which rises every frame to the top and then drops back.
        Phone.action(Canvas.FIRE);
        Phone.await(() -> ((Integer) Phone.get(figure, "swingLevel")).intValue() == 0, 3000, "full swing");
        assertFalse((Boolean) Phone.get(Phone.engine(), "charging"));
    }

    @Test
    public void job06PauseMenuStopsAndResumesPlay() {
        Phone.key(-7);
        awaitPaused();
        assertTrue(busy());
        pressButton(pauseMenu(), 0);
        awaitResumed();

        tapButton(Phone.get(Phone.engine(), "pauseButton"));
        awaitPaused();
        pressButton(pauseMenu(), 0);
        awaitResumed();

        Phone.call(Phone.canvas(), "hideNotify");
        awaitPaused();
        tapButton(button(pauseMenu(), 1));
        awaitMenu();
    }

    @Test
    public void job07SubmitScoreStoresTheIdAndOpensTheScoreUrl() {
        startFreePlay();
        holdBowler();
        hitStumps();
        awaitDialog("You are Out !");
        pressButton(dialog(), 2);
        Object submitter = Phone.get(Phone.canvas(), "highscores");
        String mobId = (String) Phone.get(submitter, "mobId");
        assertEquals(10, mobId.length());
        String url = "http://scores.example/scoreboard/facebookservice.php?screenType=1&score=" + runs() + "&gameid=2&mobID=" + mobId;
        Phone.await(() -> Phone.messages.toString().contains(url), 5000, "platform request for " + url);
        assertTrue((Boolean) Phone.call(submitter, "isSubmitted"));
        awaitMenu();

        // The id and the flag are kept in the record store, as a restart reads them.
        Object restored = Phone.create("game.ScoreSubmitter");
        Phone.call(restored, "initialize");
        assertEquals(mobId, Phone.get(restored, "mobId"));
        assertTrue((Boolean) Phone.call(restored, "isSubmitted"));
    }

    /** Starts the score server stand-in on a free port and points the JVM's HTTP proxy at it. */
    private static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", "0", "stubs/scores.txt").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String port = line.substring(line.lastIndexOf(':') + 1).split(" ")[0];
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    private static String[] list(String name) {
        return (String[]) Phone.get(Phone.get(CANVAS, "scoreScreen"), name);
    }

    private static int scrollOffset() {
        return ((Integer) Phone.get(Phone.get(CANVAS, "scoreScreen"), "scrollOffset")).intValue();
    }

    @Test
    public void job08SubmitScoreAgainShowsTheTablesWithTheScore() throws Exception {
        startServer();
        startFreePlay();
        int runs = hitUntilABallScores();
        holdBowler();
        hitStumps();
        awaitDialog("You are Out !");
        pressButton(dialog(), 2);
        String mine = Phone.get(Phone.get(Phone.canvas(), "highscores"), "mobId") + " - " + runs;
        // The state is set before the screen takes the lists.
        Phone.await(() -> Phone.state() == 7 && list("secondItems") != null && Arrays.asList(list("secondItems")).contains(mine), 10000, "the score in the Local list");

        tapButton(Phone.get(Phone.get(CANVAS, "scoreScreen"), "backButton"));
        awaitMenu();
    }

    /**
     * The first two rows of text that the score screen paints in its list panel, found by the
     * font's text colour (0x101010) in a picture of the screen.
     */
    private static int[] textRowTops(Object screen) {
        int width = screenWidth();
        int height = ((Integer) Phone.get("com.torsato.cricket.GameAssets", "screenHeight")).intValue();
        Image shot = Image.createImage(width, height);
        Phone.call(screen, "paint", shot.getGraphics());
        int[] line = new int[width];
        int[] tops = new int[2];
        int found = 0;
        boolean inText = false;
        int top = ((Integer) Phone.get("com.torsato.cricket.ScreenLayout", "margin")).intValue() * 2
                + ((Image) Phone.call(Phone.get("com.torsato.cricket.GameAssets", "highscoreTabBImage"), "getImage")).getHeight();
        for (int y = top + 1; y < height && found < 2; y++) {
            shot.getRGB(line, 0, width, 0, y, width, 1);
            boolean text = false;
            for (int pixel : line) {
                text |= (pixel & 0xffffff) == 0x101010;
            }
            if (text && !inText) {
                tops[found++] = y;
            }
            inText = text;
        }
        assertEquals("two rows of text", 2, found);
        return tops;
    }

    @Test
    public void job09HighScoresShowTheServersListsInTabs() {
        String[] before = list("firstItems");
        choose(2);
        Phone.awaitState(7, 10000);
        Phone.await(() -> list("firstItems") != before, 2000, "the new lists");
        assertTrue(Arrays.asList(list("firstItems")).contains("RaviK - 214"));

        Object screen = Phone.get(CANVAS, "scoreScreen");
        int[] rows = textRowTops(screen);
        assertEquals("rows a line apart", ((Integer) Phone.call(Phone.get(screen, "textRenderer"), "getLineHeight")).intValue(), rows[1] - rows[0]);

        Phone.action(Canvas.DOWN);
        assertTrue(scrollOffset() > 0);
        Phone.action(Canvas.UP);
        assertEquals(0, scrollOffset());
        // A drag upwards scrolls the list down by as much.
        Phone.drag(320, 200, 320, 170);
        assertEquals(30, scrollOffset());
        Phone.action(Canvas.RIGHT);
        assertEquals(1, Phone.get(screen, "activeList"));
        assertEquals("the other list opens at its top", 0, scrollOffset());

        tapButton(Phone.get(screen, "backButton"));
        awaitMenu();
    }

    @Test
    public void job10WithoutTheServerHighScoresShowTheError() throws Exception {
        server.destroy();
        server.waitFor();
        choose(2);
        assertEquals("Error while fetching score detail.", alertText());
        Phone.dismissAlert();
    }

    private static int level() {
        return ((Integer) Phone.call("game.ChallengeManager", "getCurrentLevel")).intValue();
    }

    private static Object challengeDialog() {
        return Phone.get(Phone.engine(), "challengeDialog");
    }

    @Test
    public void job11ChallengeWonUnlocksTheNextAndLostOffersRetry() {
        choose(1);
        Phone.awaitState(8, 5000);
        Object list = Phone.get(Phone.canvas(), "challengeScreen");
        assertEquals(0, Phone.call(list, "getOffset"));
        // The second challenge is locked: choosing it does nothing.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(8, Phone.state());
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        awaitPlay();
        holdBowler();
        assertTrue((Boolean) Phone.call(challengeDialog(), "isVisible"));
        assertEquals("Score 6 runs in 1.0 overs. You have 1 wickets in hand.", Phone.get(challengeDialog(), "detail"));
        pressButton(challengeDialog(), 0);
        assertFalse((Boolean) Phone.call(challengeDialog(), "isVisible"));

        ball(screenWidth() - 12, 15, 135000, 0);
        awaitDialog("Congratulations!! Challenge completed.");
        assertEquals(2, level());

        // Next: the second challenge, lost on its first wicket.
        pressButton(dialog(), 0);
        awaitPlay();
        assertEquals("Score 12 runs in 2.0 overs. You have 1 wickets in hand.", Phone.get(challengeDialog(), "detail"));
        pressButton(challengeDialog(), 0);
        hitStumps();
        awaitDialog("Oops!! You lost the challenge");

        // Retry, then the pause menu's third option shows the rules again, and Home.
        pressButton(dialog(), 0);
        awaitPlay();
        pressButton(challengeDialog(), 0);
        assertEquals(0, Phone.call(score(), "getWickets"));
        Phone.key(-7);
        awaitPaused();
        pressButton(pauseMenu(), 2);
        assertEquals(0, Phone.state());
        assertTrue((Boolean) Phone.call(challengeDialog(), "isVisible"));
        pressButton(challengeDialog(), 0);
        Phone.key(-7);
        awaitPaused();
        pressButton(pauseMenu(), 1);
        awaitMenu();
    }

    @Test
    public void job12ChallengeProgressIsReadBackFromTheRecordStore() {
        Phone.set("game.ChallengeManager", "currentLevel", Integer.valueOf(1));
        Phone.call("game.ChallengeManager", "loadProgress");
        assertEquals(2, level());
    }

    private static void resizeScreen(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    private static boolean landscape() {
        return ((Boolean) Phone.call(Phone.canvas(), "isLandscape")).booleanValue();
    }

    @Test
    public void job13PortraitScreenIsRotatedAndTouchesMapped() {
        awaitMenu();
        resizeScreen(360, 640);
        try {
            Phone.await(() -> landscape(), 3000, "landscape layout");
            assertEquals(640, screenWidth());
            // A tap on the portrait screen reaches the Sound entry drawn in the turned buffer.
            awaitMenu();
            Object item = ((Object[]) Phone.get(menu(), "items"))[3];
            int x = ((Integer) Phone.get(item, "x")).intValue() + 20;
            int y = ((Integer) Phone.get(item, "y")).intValue() + 10;
            Object sound = Phone.call("game.SoundPlayer", "getInstance");
            boolean muted = ((Boolean) Phone.get(sound, "muted")).booleanValue();
            Phone.tap(360 - y, x);
            awaitSoundToggled(sound, muted);
        } finally {
            resizeScreen(640, 360);
        }
        Phone.await(() -> !landscape(), 3000, "wide layout");
    }

    @Test
    public void job14ExitEndsTheMidlet() {
        Object game = MIDletBridge.getCurrentMIDlet();
        choose(4);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != game, 5000, "the MIDlet's end");
    }
}
