package com.torsato.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * One test a job of the game, in the order a player meets them, on the game running in the
 * emulator's device: each drives the canvas with keys and taps and checks what the game does.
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

    private static Object menu() {
        return Phone.get(Phone.canvas(), "levelMenu");
    }

    private static int selected() {
        return ((Integer) Phone.get("app.ui.MainMenu", "selectedIndex")).intValue();
    }

    /** Chooses a main menu entry by keys, from the menu once it has slid in. */
    private static void choose(int item) {
        Phone.awaitState(2, 5000);
        for (int i = 0; selected() != item; i++) {
            assertTrue("menu at " + selected() + " quitting " + Phone.get("app.ui.MainMenu", "quitRequested") + " state " + Phone.state() + " on " + Phone.current(), i < 10);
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
        Phone.call(ball, "setVelocity", vector(vx, vy));
        return ball;
    }

    private static Object vector(float x, float y) {
        try {
            return Phone.type("game.geom.Vec2").getConstructor(float.class, float.class).newInstance(x, y);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for an innings, then holds its bowler, as the engine does while its height is unknown,
     * so that only the balls a test sends are in play.
     */
    private static void awaitPlay(long ms) {
        Phone.awaitState(0, ms);
        Phone.call(Phone.engine(), "setHeight", Integer.valueOf(-1));
    }

    /** Plays from the menu into an innings, past its help screen. */
    private static void startFreePlay() {
        choose(0);
        awaitPlay(10000);
        if (((Boolean) Phone.get(Phone.engine(), "introShowing")).booleanValue()) {
            Phone.action(Canvas.FIRE);
        }
        assertFalse((Boolean) Phone.get(Phone.engine(), "introShowing"));
    }

    /** A ball sent into the batsman's stumps; the contact guard of 250 ms is waited out first. */
    private static void hitStumps() {
        float[] stump = ((float[][]) Phone.get("com.torsato.cricket.ScreenLayout", "batterRegions"))[2];
        Phone.pause(300);
        ball(stump[2] + 6, (stump[1] + stump[3]) / 2, -20000, 0);
    }

    private static Object dialog() {
        return Phone.get(Phone.canvas(), "resultDialog");
    }

    private static Object lastDialog;

    /** Waits for the result dialog that ends an innings, and checks its message. */
    private static void awaitDialog(String message) {
        Phone.await(() -> dialog() != null && dialog() != lastDialog, 3000, "result dialog");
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

    /** Taps a button of a dialog on screen. */
    private static void tapButton(Object box, int index) {
        Object button = ((java.util.Vector<?>) Phone.get(buttons(box), "buttons")).elementAt(index);
        Object position = Phone.get(button, "position");
        Phone.await(() -> ((Float) Phone.call(position, "getX")).floatValue() >= 0, 2000, "button laid out");
        Phone.tap((int) ((Float) Phone.call(position, "getX")).floatValue() + 2, (int) ((Float) Phone.call(position, "getY")).floatValue() + 2);
    }

    /** The dialog's buttons, laid out once it has been painted. */
    private static Object buttons(Object box) {
        Phone.await(() -> Phone.get(box, "menu") != null
                && ((java.util.Vector<?>) Phone.get(Phone.get(box, "menu"), "buttons")).size() == ((java.util.Vector<?>) Phone.get(box, "lines")).size(),
                2000, "buttons");
        return Phone.get(box, "menu");
    }

    private static Object pauseMenu() {
        return Phone.get(Phone.canvas(), ((Boolean) Phone.call(Phone.engine(), "isAutoPlay")) ? "pauseMenuChallenge" : "pauseMenuHome");
    }

    /** The text of the alert that the game shows, once it is on screen. */
    private static String alertText() {
        Phone.await(() -> Phone.current() instanceof Alert, 5000, "alert");
        return ((Alert) Phone.current()).getString();
    }

    @Test
    public void job01StartShowsLogoThenLoadingThenMenu() {
        List<Integer> states = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (states.isEmpty() || states.get(states.size() - 1) != 2)) {
            int state = Phone.state();
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
            Phone.pause(2);
        }
        assertEquals("[12, 1, 2]", states.toString());
        assertNotNull(Phone.get("com.torsato.cricket.GameAssets", "fontRegular"));
        assertTrue(Phone.current() == Phone.canvas());
    }

    @Test
    public void job02MenuMovesByKeysAndSoundToggles() {
        Phone.awaitState(2, 5000);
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
        assertTrue(Phone.current() == Phone.canvas());
    }

    @Test
    public void job04FreePlayScoresByZoneAndEndsOnTheStumps() {
        startFreePlay();
        int width = ((Integer) Phone.get("com.torsato.cricket.GameAssets", "screenWidth")).intValue();
        // The bowler sends a ball leftwards from the right edge.
        Object engine = Phone.engine();
        Phone.call(engine, "setHeight", Integer.valueOf(360));
        Phone.call(engine, "bowlBall");
        Phone.call(engine, "setHeight", Integer.valueOf(-1));
        Object bowled = Phone.get(engine, "currentBall");
        float x = ((Float) Phone.get(Phone.call(bowled, "getPosition"), "x")).floatValue();
        assertTrue(x > width - 60 && x <= width - 20);
        assertTrue(((Float) Phone.get(Phone.call(bowled, "getVelocity"), "x")).floatValue() < 0);
        Phone.call(Phone.get(engine, "world"), "removeBody", bowled);
        Phone.call(Phone.get(engine, "balls"), "remove", bowled);

        // A struck ball leaving by the right edge, high up: the zone of four.
        ball(width - 12, 90, 135000, 0);
        Phone.await(() -> runs() != 0, 3000, "runs");
        assertEquals(4, runs());
        assertEquals("Nice Four !!", Phone.get(Phone.get(Phone.engine(), "messageLog"), "message"));

        hitStumps();
        awaitDialog("You are Out !");
        assertEquals("You made 4 runs.", Phone.get(dialog(), "msg"));
    }

    @Test
    public void job05ControlsSetTheSwingAndPower() {
        tapButton(dialog(), 0);
        awaitPlay(3000);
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
        Phone.call(Phone.canvas(), "pointerPressed", Integer.valueOf(300), Integer.valueOf(100));
        Phone.call(Phone.canvas(), "pointerDragged", Integer.valueOf(312), Integer.valueOf(106));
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
        Phone.awaitState(6, 2000);
        assertTrue(busy());
        pressButton(pauseMenu(), 0);
        Phone.awaitState(0, 2000);
        assertFalse(busy());

        Phone.call(Phone.canvas(), "hideNotify");
        Phone.awaitState(6, 2000);
        tapButton(pauseMenu(), 1);
        Phone.awaitState(2, 5000);
    }

    private static boolean busy() {
        return ((Boolean) Phone.get(CANVAS, "busy")).booleanValue();
    }

    @Test
    public void job07SubmitScoreStoresTheIdAndOpensTheScoreUrl() {
        startFreePlay();
        hitStumps();
        awaitDialog("You are Out !");
        pressButton(dialog(), 2);
        Object submitter = Phone.get(Phone.canvas(), "highscores");
        String mobId = (String) Phone.get(submitter, "mobId");
        assertEquals(10, mobId.length());
        String url = "http://scores.example/scoreboard/facebookservice.php?screenType=1&score=0&gameid=2&mobID=" + mobId;
        Phone.await(() -> Phone.messages.toString().contains(url), 5000, "platform request for " + url);
        assertTrue((Boolean) Phone.call(submitter, "isSubmitted"));
        Phone.awaitState(2, 5000);

        // The id and the flag are kept in the record store, as a restart reads them.
        Object restored = Phone.call(Phone.type("game.ScoreSubmitter"), "newInstance");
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
        return (String[]) Phone.get(Phone.get(CANVAS, "bowlingScreen"), name);
    }

    private static int scrollOffset() {
        return ((Integer) Phone.get(Phone.get(CANVAS, "bowlingScreen"), "scrollOffset")).intValue();
    }

    @Test
    public void job08HighScoresShowTheServersListsInTabs() throws Exception {
        startServer();
        choose(2);
        Phone.awaitState(7, 10000);
        String[] global = list("firstItems");
        assertTrue(global.length > 10);
        int top = Integer.parseInt(global[0].substring(global[0].lastIndexOf(' ') + 1));
        int next = Integer.parseInt(global[1].substring(global[1].lastIndexOf(' ') + 1));
        assertTrue(top >= next);
        assertEquals("Anonymous - 0", list("secondItems")[0]);

        Object screen = Phone.get(CANVAS, "bowlingScreen");
        Phone.action(Canvas.DOWN);
        assertTrue(scrollOffset() > 0);
        Phone.action(Canvas.UP);
        assertEquals(0, scrollOffset());
        // A drag upwards scrolls the list down by as much.
        Phone.call(Phone.canvas(), "pointerPressed", Integer.valueOf(320), Integer.valueOf(200));
        Phone.call(Phone.canvas(), "pointerDragged", Integer.valueOf(320), Integer.valueOf(170));
        assertEquals(30, scrollOffset());
        Phone.action(Canvas.RIGHT);
        assertEquals(1, Phone.get(screen, "activeList"));

        Object back = Phone.get(screen, "backButton");
        Object position = Phone.get(back, "position");
        Phone.tap((int) ((Float) Phone.call(position, "getX")).floatValue() + 2, (int) ((Float) Phone.call(position, "getY")).floatValue() + 2);
        Phone.awaitState(2, 3000);
    }

    @Test
    public void job09WithoutTheServerHighScoresShowTheError() throws Exception {
        server.destroy();
        server.waitFor();
        choose(2);
        assertEquals("Error while fetching score detail.", alertText());
        Phone.dismissAlert();
        assertTrue(Phone.current() == Phone.canvas());
    }

    private static int level() {
        return ((Integer) Phone.call("game.ChallengeManager", "getCurrentLevel")).intValue();
    }

    private static Object challengeDialog() {
        return Phone.get(Phone.engine(), "challengeDialog");
    }

    @Test
    public void job10ChallengeWonUnlocksTheNextAndLostOffersRetry() {
        choose(1);
        Phone.awaitState(8, 5000);
        Object list = Phone.get(Phone.canvas(), "shotScreen");
        assertEquals(0, Phone.call(list, "getOffset"));
        // The second challenge is locked: choosing it does nothing.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.pause(100);
        assertEquals(8, Phone.state());
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        awaitPlay(10000);
        assertTrue((Boolean) Phone.call(challengeDialog(), "isVisible"));
        assertEquals("Score 6 runs in 1.0 overs. You have 1 wickets in hand.", Phone.get(challengeDialog(), "msg"));
        pressButton(challengeDialog(), 0);
        assertFalse((Boolean) Phone.call(challengeDialog(), "isVisible"));

        int width = ((Integer) Phone.get("com.torsato.cricket.GameAssets", "screenWidth")).intValue();
        ball(width - 12, 15, 135000, 0);
        awaitDialog("Congratulations!! Challenge completed.");
        assertEquals(2, level());

        // Next: the second challenge, lost on its first wicket.
        pressButton(dialog(), 0);
        awaitPlay(3000);
        assertEquals("Score 12 runs in 2.0 overs. You have 1 wickets in hand.", Phone.get(challengeDialog(), "msg"));
        pressButton(challengeDialog(), 0);
        hitStumps();
        awaitDialog("Oops!! You lost the challenge");

        // Retry, then the pause menu's third option shows the rules again, and Home.
        pressButton(dialog(), 0);
        awaitPlay(3000);
        pressButton(challengeDialog(), 0);
        assertEquals(0, Phone.call(score(), "getTarget"));
        Phone.key(-7);
        Phone.awaitState(6, 2000);
        pressButton(pauseMenu(), 2);
        Phone.awaitState(0, 2000);
        assertTrue((Boolean) Phone.call(challengeDialog(), "isVisible"));
        pressButton(challengeDialog(), 0);
        Phone.key(-7);
        Phone.awaitState(6, 2000);
        pressButton(pauseMenu(), 1);
        Phone.awaitState(2, 5000);
    }

    @Test
    public void job11ChallengeProgressIsReadBackFromTheRecordStore() {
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
    public void job12PortraitScreenIsRotatedAndTouchesMapped() {
        Phone.awaitState(2, 5000);
        resizeScreen(360, 640);
        try {
            Phone.await(() -> landscape(), 3000, "landscape layout");
            assertEquals(640, Phone.get("com.torsato.cricket.GameAssets", "screenWidth"));
            // A tap on the portrait screen reaches the Sound entry drawn in the turned buffer.
            Phone.pause(1000);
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
    public void job13ExitEndsTheMidlet() {
        Object game = MIDletBridge.getCurrentMIDlet();
        choose(4);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != game, 5000, "the MIDlet's end");
    }
}
