/*
 * Runs a cricket game on one canvas, with the whole flow driven by the static screenState. The run
 * loop repaints at a capped frame rate and steps the engine while play or the result dialog is
 * showing. Each state decides what paint draws, what updateScreen does, and where key and pointer
 * input goes. setState switches state, calls the loader's requestLoad and prepares the screen
 * being entered. onTouch receives button choices from dialogs and the challenge screen. Frames are
 * drawn to an off-screen buffer, which is copied rotated by 90 degrees when the canvas is taller
 * than it is wide.
 */
package com.torsato.cricket;

import app.batting.BatsmanFigure;
import app.batting.GameScreen;

import game.ChallengeManager;
import game.DataLoader;
import game.ScoreSubmitter;
import game.SoundPlayer;
import game.TouchListener;

import app.ui.ChallengeScreen;
import app.ui.ChoiceScreen;
import app.ui.MainMenu;
import app.ui.MessageBox;

import font.BitmapFont;
import font.FontLoader;

import game.ball.Ball;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CricketCanvas extends Canvas implements TouchListener, Runnable {

    /**
     * While true, run skips engine updates and hideNotify does not pause; layoutScreen clears it
     * in its finally block.
     */
    public static boolean busy = false;
    /**
     * Set by pointerDragged: 1 when the last drag step had no large sideways move, 2 when the
     * sideways step exceeded 2.
     */
    private static int lastDirection = 0;
    // the logo screen (12) is shown first
    private static int screenState = 12;
    /**
     * Index of the challenge being played; advanceLevel can raise it to equal the challenge count,
     * which onTouch and updateScreen treat as past the last level.
     */
    private static int levelIndex = 0;
    /**
     * Runs captured when Submit Score is chosen, sent by updateScreen in state 10.
     */
    private static int lastScore = 0;
    private static boolean flashing = false;
    private static int flashCounter = 0;
    private static boolean fastFrames = false;
    private static CricketCanvas instance;
    /**
     * Static so setState, which is static, can load score tables into it.
     */
    private static ChoiceScreen scoreScreen = new ChoiceScreen();
    private static ChallengeManager levelCatalog = new ChallengeManager();
    /**
     * Rebuilt by updateScreen in state 5 to match the way the innings or challenge ended.
     */
    private MessageBox resultDialog;
    /**
     * Both pause menus have the same title and first two buttons; paint and input pick between
     * them by the engine's challenge mode.
     */
    private MessageBox pauseMenuHome = new MessageBox(this, 2, "PAUSE !!!", null, "Resume", "Home");
    private MessageBox pauseMenuChallenge = new MessageBox(this, 2, "PAUSE !!!", null, "Resume", "Home");
    private BatsmanFigure batsmanFigure = new BatsmanFigure();
    private long lastFrameTime = 0;
    /**
     * Anchor for drag steps, set on press in play and moved only along an axis that produced a
     * step.
     */
    private int pressX, pressY;
    /**
     * Always sized to the game's landscape dimensions, not the raw canvas.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Field initialisers run before the constructor body, so the engine exists when the
     * constructor calls layoutScreen.
     */
    private GameScreen engine = new GameScreen(getWidth(), getHeight(), batsmanFigure);
    private boolean landscape = false;
    private MainMenu mainMenu = new MainMenu(GameAssets.menuItems);
    private DataLoader loader = new DataLoader(this);
    /**
     * Animated ball on the loading screen, advanced one frame per paint.
     */
    private Ball ball = new Ball();
    private ChallengeScreen challengeScreen = new ChallengeScreen(3, this, levelCatalog);
    private ScoreSubmitter highscores = new ScoreSubmitter();
    /**
     * Time of the last accepted key, used to drop presses that arrive within 15 ms.
     */
    private long lastKeyTime = 0;

    public CricketCanvas() {
        // Set first because setState, showError and other static paths reach the canvas only
        // through instance.
        instance = this;
        setFullScreenMode(true);
        layoutScreen(getWidth(), getHeight());
        ball.hide(true);
        // Only the challenge pause menu gets this third option; onTouch treats any pause option
        // past Home as showing the challenge rules again.
        pauseMenuChallenge.addButton("Challenge");
        // levelIndex is still 0 here, so the first challenge is unlocked.
        ChallengeManager.unlockLevel(levelIndex);
    }

    public static void advanceLevel() {
        // Only when the finished level is the newest one reached does the catalog move on;
        // replaying an older level just moves the index.
        if (levelIndex == ChallengeManager.getCurrentLevel() - 1) {
            levelCatalog.advanceLevel();
        }
        // Caps the index at the challenge count, so after the last level it equals the count
        // rather than pointing at a real challenge.
        if (levelIndex < ChallengeManager.getChallengeCount()) {
            levelIndex++;
        }
    }

    protected final void hideNotify() {
        // Losing the display during active play, unless busy, switches to the pause menu so the
        // game does not run unseen.
        if (screenState == 0 && !busy) {
            setState(6);
        }
    }

    public final void startThreads() {
        // One thread renders and updates; the other belongs to the DataLoader.
        new Thread(this).start();
        new Thread(loader).start();
        try {
            // The short sleep gives both threads time to start before the first requestLoad; an
            // interrupted sleep is ignored.
            Thread.sleep(10);
        } catch (Exception e) {
        }
        loader.requestLoad();
    }

    public static void resetFlash() {
        flashing = true;
        flashCounter = 0;
    }

    public static int getDirection() {
        return lastDirection;
    }

    /**
     * Tears down match resources: sound, batsman parts, the background image and the engine's
     * level and run animation. restartMatch is the inverse.
     */
    private void resetGame() {
        SoundPlayer.getInstance().stopPlayer();

        batsmanFigure.stopParts();
        GameAssets.bgImage.release();

        engine.clearLevel();
        engine.clearRunAnimation();

    }

    private void restartMatch() {
        batsmanFigure.startParts();
        batsmanFigure.reset();
        GameAssets.bgImage.load();

        engine.loadRunAnimation();
        batsmanFigure.setScreen(engine);

        // Layout runs before setupLevel so the level is built on the current screen dimensions and
        // ground.
        layoutScreen(getWidth(), getHeight());
        engine.setupLevel();
    }

    private void layoutScreen(int width, int height) {
        // A wider canvas is used as is. A taller one gets swapped dimensions and landscape set, so
        // the game is always laid out wide. Example: a 240x320 canvas gives screenWidth 320,
        // screenHeight 240 and landscape true.
        if (height < width) {
            GameAssets.screenWidth = getWidth();
            GameAssets.screenHeight = getHeight();
            landscape = false;
        } else {
            GameAssets.screenWidth = getHeight();
            GameAssets.screenHeight = getWidth();
            landscape = true;
        }

        // The buffer is recreated only when the game size changes, so repeated layouts with the
        // same size keep the existing image.
        if (backBuffer == null || backBuffer.getWidth() != GameAssets.screenWidth || backBuffer.getHeight() != GameAssets.screenHeight) {
            backBuffer = Image.createImage(GameAssets.screenWidth, GameAssets.screenHeight);
            backGraphics = backBuffer.getGraphics();
        }

        if (engine != null) {

            try {
                // The engine is paused while its size and ground are reset. The finally block
                // lifts the pause and clears busy even if a reset throws.
                engine.setPaused(true);
                if (height < width) {
                    engine.setWidth(width);
                    engine.setHeight(height);
                    engine.resetGround();
                } else {
                    engine.setWidth(height);
                    engine.setHeight(width);
                    engine.resetGround();
                }
            } catch (Exception e) {
            } finally {
                busy = false;
                engine.setPaused(false);
            }
        }
        // Applied after the engine has its new size.
        ScreenLayout.applyLayout(engine);
    }


    protected final void paint(Graphics g) {

        try {
            
            // If the canvas orientation no longer matches the landscape flag, for example after
            // rotation, a notice is drawn directly and a RepaintThread is started instead of
            // blitting a buffer of the wrong shape.
            if (getWidth() < getHeight() && !landscape || getWidth() > getHeight() && landscape) {
                g.setColor(0x00);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x00FFFFFF);
                g.drawString("Switching Mode...", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BOTTOM);
                new RepaintThread(this).start();
                return;
            }

            if (backBuffer == null) {
                return;
            }

            Graphics g2 = backGraphics;

            switch (screenState) {
                case 12:
                    g2.setColor(0x00FFFFFF);
                    g2.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
                    g2.drawImage(GameAssets.logoImage.getImage(), GameAssets.screenWidth>>1, GameAssets.screenHeight>>1,Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 1:
                    g2.drawImage(GameAssets.splashImage.getImage(), 0, 0, 0);
                    break;
                case 2:
                    mainMenu.paint(g2);
                    break;
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                    // loading screen with the animated ball beside the text
                    g2.drawImage(GameAssets.menuImage.getImage(), 0, 0, 0);

                    // The strip sits at the right edge, its bottom 30 pixels above the screen
                    // bottom. The ball and text are placed at its vertical middle, with the text 7
                    // pixels in from the strip's left edge.
                    g2.drawImage(GameAssets.menuStripA1Image.getImage(), (GameAssets.screenWidth - GameAssets.menuStripA1Image.getImage().getWidth()), (GameAssets.screenHeight - 30 - GameAssets.menuStripA1Image.getImage().getHeight()), 0);


                    ball.setPosition(GameAssets.screenWidth - GameAssets.menuStripA1Image.getImage().getWidth(), (GameAssets.screenHeight - 30 - (GameAssets.menuStripA1Image.getImage().getHeight() >> 1)));
                    ball.paint(g2);
                    ball.nextFrame();
                    g2.setColor(0x00FFFFFF);
                    GameAssets.fontRegular.drawString(g2, "Loading...", GameAssets.screenWidth - GameAssets.menuStripA1Image.getImage().getWidth() + 4 + 3, GameAssets.screenHeight - 30 - (GameAssets.menuStripA1Image.getImage().getHeight() >> 1) - (GameAssets.fontRegular.getGlyphHeight('A')>>1), 1);

                    // Yields ten times per loading frame so other threads, such as the loader, get
                    // CPU time while the loading screen animates.
                    for(int i = 10; i >0; i--){
                        Thread.yield();
                    }

                    break;
                case 7:
                    scoreScreen.paint(g2);
                    break;
                case 0:
                case 5:
                case 6:
                    // resetFlash starts this from zero; the counter moves only on even values
                    // while flashing, and flashing ends once it passes 3.
                    if (flashing && flashCounter % 2 == 0) {
                        flashCounter++;
                    }
                    if (flashCounter > 3) {
                        flashing = false;
                    }

                    // The background, batsman and engine are drawn for play, the result dialog (5)
                    // and pause (6), so overlays appear over the frozen pitch.
                    g2.drawImage(GameAssets.bgImage.getImage(), 0, 0, 0);
                    batsmanFigure.paint(g2);
                    engine.paint(g2);
                    // In a challenge the pause menu with the extra Challenge option is
                    // shown.
                    if (screenState == 6) {
                        if(engine.isChallengeMode()){
                            pauseMenuChallenge.paint(g2);
                        } else {
                            pauseMenuHome.paint(g2);
                        }
                    } else {
                        if (screenState == 5 && resultDialog != null) {
                            resultDialog.paint(g2);
                        }
                    }
                    break;
                case 8:
                    challengeScreen.draw(g2);
                    break;
                default:
                    break;
            }
            if (!landscape) {
                g.drawImage(backBuffer, 0, 0, 0);
            } else {
                // In landscape the wide buffer is rotated 90 degrees to fit the tall canvas; input
                // handlers apply the matching inverse mapping.
                g.drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
            }
        } catch (Exception e) {
            // A failing frame is logged and skipped; the next repaint tries again.
            e.printStackTrace();
        }
    }

    private static void loadAssets() {
        // menuStripImage is loaded last and released with the rest, so its released flag marks
        // whether the whole menu image set must be reloaded.
        if (GameAssets.menuStripImage.isReleased()) {
            GameAssets.menuImage.load();
            GameAssets.menuStripAImage.load();
            GameAssets.menuStripCImage.load();
            GameAssets.menuStripBImage.load();
            GameAssets.menuStripA1Image.load();
            GameAssets.menuStripImage.load();
        }
    }

    public static void showError(String message) {
        Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until dismissed, after which the display returns to this canvas.
        Display.getDisplay(CricketMidlet.getInstance()).setCurrent(alert, instance);
    }

    /**
     * Does one step of work for the current state, usually loading or tearing down, and ends by
     * moving to the next state.
     */
    public final void updateScreen() {

        try {

            switch (screenState) {
                case 12:
                    // The logo is held for one second before the splash state.
                    Thread.sleep(1000);
                    setState(1);
                    return;
                case 1:
                    FontLoader.init(this);
                    ChallengeManager.loadProgress();
                    SoundPlayer.getInstance().loadSounds();
                    highscores.initialize();
                    loadAssets();
                    mainMenu.reset();
                    GameAssets.fontRegular = new BitmapFont();
                    // Both fonts share one character map; only the glyph file, vertical offset and
                    // space width differ.
                    GameAssets.fontRegular.load(BitmapFont.readResource("/font20.GT"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz,.\"=-!?/*", true);
                    GameAssets.fontRegular.setYOffset(5);
                    GameAssets.fontRegular.setSpaceWidth(4);
                    GameAssets.fontBold = new BitmapFont();
                    GameAssets.fontBold.load(BitmapFont.readResource("/font14.GT"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz,.\"=-!?/*", true);
                    GameAssets.fontBold.setYOffset(2);
                    GameAssets.fontBold.setSpaceWidth(3);

                    // The menu state is entered before the splash image is released, so paint
                    // stops drawing the splash before its image goes away.
                    setState(2);
                    Thread.yield();

                    GameAssets.splashImage.release();

                    Thread.sleep(2000);
                    return;
                case 9:
                    // States 9 and 3 differ only in challenge mode; both rebuild the match, free
                    // the menu images and enter play.
                    engine.setChallengeMode(true);
                    instance.restartMatch();
                    releaseMenuImages();

                    setState(0);
                    return;
                case 3:
                    engine.setChallengeMode(false);
                    instance.restartMatch();
                    releaseMenuImages();

                    setState(0);
                    return;
                // Uses break instead of setState, so the state stays 5 and each call in this state
                // builds a fresh dialog.
                case 5:

                    if (engine.isChallengeMode()) {
                        if (!engine.isWon()) {
                            resultDialog = new MessageBox(this, 1, "Oops!! You lost the challenge", null, "Retry", "Home");
                        } else {
                            // A won challenge offers Next only while levelIndex is below the
                            // challenge count; otherwise Home is the only button.
                            if(levelIndex<ChallengeManager.getChallengeCount())
                                resultDialog = new MessageBox(this, 1, "Congratulations!! Challenge completed.", null, "Next", "Home");
                            else
                                resultDialog = new MessageBox(this, 1, "Congratulations!! Challenge completed.", null, "Home", null);
                        }
                    } else {
                        resultDialog = new MessageBox(this, 0, "You are Out !", "You made " + engine.getScore().getRuns() + " runs.", "Try Again", "Home");
                    }
                    if (!engine.isChallengeMode()) {
                        // Adds the third button, offset 2, which onTouch reads as a score
                        // submission. Only outside challenges.
                        resultDialog.addButton("Submit Score");
                    }
                    break;
                case 10:
                    try {
                        boolean submitted = highscores.submitScore(lastScore);
                        // The first submission hands the score to the platform and goes home; a
                        // later one fetched the lists, so the game is torn down and the score
                        // tables are shown.
                        if (submitted) {
                            setState(4);
                            break;
                        }
                        resetGame();
                        loadAssets();
                        mainMenu.reset();
                        setState(7);
                        return;
                    } catch (Exception e) {
                        showError("Error while submitting highscore.");
                        setState(4);
                        return;
                    }
                case 11:
                    // Score tables can be viewed only after a submission; otherwise an alert is
                    // shown and the menu returns.
                    if (!highscores.isSubmitted()) {
                        Alert alert = new Alert("Info", "No Highscore submitted yet.", null, AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        Display.getDisplay(CricketMidlet.getInstance()).setCurrent(alert, instance);
                        setState(2);
                        return;
                    }
                    try {
                        // Submitting 0 fetches the tables for state 7, which setState then loads
                        // into the score screen.
                        highscores.submitScore(0);
                        setState(7);
                        return;
                    } catch (Exception e) {
                        showError("Error while fetching score detail.");
                        setState(2);
                        return;
                    }
                case 4:
                    // Common exit to the main menu: the match is torn down, menu images are
                    // reloaded if released, and the menu is reset.
                    resetGame();

                    loadAssets();
                    mainMenu.reset();
                    setState(2);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            // Any Throwable, including InterruptedException from the sleeps, reaches the caller
            // unchanged instead of being wrapped.
            throw CricketCanvas.<RuntimeException>throwUnchecked(t);
        }
    }

    // rethrows checked exceptions such as InterruptedException unchanged
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception be thrown without being declared; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Frees every menu and cup image before play, including menuStripImage, so loadAssets sees it
     * as released and reloads the set.
     */
    private static void releaseMenuImages() {
        GameAssets.menuImage.release();
        GameAssets.menuStripAImage.release();
        GameAssets.menuStripCImage.release();
        GameAssets.menuStripBImage.release();
        GameAssets.menuStripA1Image.release();
        GameAssets.menuStripImage.release();
        GameAssets.upArrowImage.release();
        GameAssets.cupSelectImage.release();
        GameAssets.cupWinImage.release();
        GameAssets.downArrowImage.release();
        GameAssets.cupUnlockImage.release();
    }

    public static void setState(int state) {
        // Static and dependent on instance, so it must not run before the constructor.
        screenState = state;
        // Every state change signals the loader, including states with no loading work.
        instance.loader.requestLoad();

        if (state == 7) {
            // Entering the score screen copies the latest global and friend lists from the
            // submitter.
            scoreScreen.setData("Global", "Local", instance.highscores.getScoreTable().getTopEntries(), instance.highscores.getScoreTable().getFriendEntries());
        } else if (state == 2) {
            SoundPlayer.getInstance().play(2);
            instance.mainMenu.reset();
        } else if (state == 8) {
            instance.challengeScreen.invalidate();
        }
    }

    // implements runnable to draw screen
    public final void run() {

        while (true) {
            try {
                lastFrameTime = System.currentTimeMillis();
                // Holds each frame to at least 50 ms (about 20 fps). fastFrames is set by any
                // key press and never cleared here, so after the first key frames are held only
                // to the engine's step of 1/43 s, which keeps the play at its own speed.
                while (lastFrameTime + (fastFrames ? 23 : 50) > System.currentTimeMillis()) {
                    Thread.yield();
                }
                repaint();
                serviceRepaints();
                // The engine advances only in play and on the result dialog, so the pause menu
                // freezes the game. serviceRepaints finishes the frame before the update.
                if ((screenState == 0 || screenState == 5) && engine != null && !busy) {
                    engine.update();
                }
            } catch (Exception e) {
                // Errors are logged and the loop keeps running; the thread never exits.
                e.printStackTrace();
            }
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Held keys repeat as presses and are subject to the same debounce.
        keyPressed(keyCode);
    }

    /**
     * Returns Integer.MAX_VALUE when the platform throws for an unmapped key code, so handlers get
     * a value that matches no game action.
     */
    public final int getGameAction(int keyCode) {
        try {
            return super.getGameAction(keyCode);
        } catch (Exception e) {
        }
        return Integer.MAX_VALUE;
    }

    protected final void keyPressed(int keyCode) {
        // These timings are set before the debounce check, so even dropped presses change
        // them; touch input sets idleDelay to 5000 instead.
        fastFrames = true;
        ScreenLayout.strokeScoreTime = 1000;
        ScreenLayout.idleDelay = 7000;

        // Presses under 15 ms after the last accepted one are dropped.
        if (System.currentTimeMillis() - lastKeyTime < 15) {
            return;
        }
        lastKeyTime = System.currentTimeMillis();
        int action = getGameAction(keyCode);
        // Keys reach only the component of the current state; loading and logo states ignore them.
        switch (screenState) {
            case 0:
                engine.handleKey(keyCode, action);
                break;
            case 8:
                challengeScreen.handleKey(keyCode, action);
                break;
            case 7:
                scoreScreen.handleKey(keyCode, action);
                break;
            case 2:
                mainMenu.moveSelection(keyCode, action);
                break;
            case 5:
                resultDialog.handleKey(keyCode, action);
                break;
            case 6:
                if(engine.isChallengeMode()){
                    pauseMenuChallenge.handleKey(keyCode, action);
                } else {
                    pauseMenuHome.handleKey(keyCode, action);
                }
                break;
            default:
                break;
        }
    }

    public final boolean isLandscape() {
        return landscape;
    }

    public static CricketCanvas getInstance() {
        return instance;
    }

    protected final void pointerPressed(int x, int y) {
        ScreenLayout.idleDelay = 5000;
        int tx;

        // Undoes the 90-degree rotation of the buffer. Example: with screenHeight 240, a tap at
        // (50, 200) becomes (200, 190) in game coordinates.
        if (landscape) {
            tx = x;
            x = y;
            y = GameAssets.screenHeight - tx;
        }

        switch (screenState) {
            case 0:
                // The press point is the anchor that pointerDragged measures swing and power steps
                // from.
                pressX = x;
                pressY = y;
                engine.handlePointer(x, y);
                break;
            case 8:
                challengeScreen.handlePointerPressed(x, y);
                break;
            case 7:
                scoreScreen.handlePointer(x, y);
                break;
            case 2:
                mainMenu.handleClick(x, y);
                break;
            case 5:
                resultDialog.handlePointer(x, y);
                break;
            case 6:
                if(engine.isChallengeMode()){
                    pauseMenuChallenge.handlePointer(x, y);
                } else {
                    pauseMenuHome.handlePointer(x, y);
                }
                break;
            default:
                break;
        }

    }

    protected final void pointerReleased(int x, int y) {
        int tx;

        if (landscape) {
            tx = x;
            x = y;
            y = GameAssets.screenHeight - tx;
        }

        // Only the challenge screen uses releases.
        if (screenState == 8) {
            challengeScreen.handlePointerReleased(x, y);
        }

    }

    protected final void pointerDragged(int x, int y) {
        int tx;

        if (landscape) {
            tx = x;
            x = y;
            y = GameAssets.screenHeight - tx;
        }

        // On the score screen a drag scrolls by its vertical position; other states except play
        // ignore drags.
        if (screenState == 7) {
            scoreScreen.dragScroll(y);
            return;
        }

        if (screenState != 0) {
            return;
        }

        GameScreen.ballsBowled = 0;

        // While the engine's intro is up, the first drag only dismisses it.
        if (engine.tryDismissIntro()) {
            return;
        }

        // Sideways movement is halved and vertical movement divided by three, in integers.
        // Example: moving 9 right and 7 up gives xx 4, capped to 2 with direction 2, and xy -2.
        int xx = (x - pressX) /2, xy = (y - pressY) /3;
        lastDirection = 1;
        if (Math.abs(xx) > 2) {
            lastDirection = 2;
            xx = 2 * (xx / Math.abs(xx));
        }

        // Vertical steps beyond 1 become plus or minus 2, so each drag event changes power and
        // swing by at most 2.
        if (Math.abs(xy) > 1) {
            xy = 2 * (xy / Math.abs(xy));
        }
        BatsmanFigure.powerLevel += xy;
        BatsmanFigure.swingLevel += xx;



        // Swing stays within 0 to 30 and power within 0 to 9.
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

        // The anchor moves only along an axis that produced a step, so slow drags build up until
        // they cross a threshold; for example a 1-pixel sideways move gives xx 0 and keeps pressX.
        if (Math.abs(xx) > 0) {
            pressX = x;
        }
        if (Math.abs(xy) > 0) {
            pressY = y;
        }
    }

    /**
     * Restarts the level in place without reloading images or the batsman, then returns to play.
     */
    private void resetAndReturn() {
        engine.clearLevel();
        engine.loadRunAnimation();
        engine.setupLevel();
        setState(0);
    }

    /**
     * screenType is the type given to the MessageBox (0 out dialog, 1 challenge result, 2 pause)
     * or 3 for the challenge screen; offset is the chosen button or row.
     */
    public final void onTouch(int screenType, int offset) {
        // challenge result dialog
        if (screenType == 1) {
            // Offset 1 is Home. When the last challenge is won, the only button is Home at offset
            // 0, and it reaches the count check below.
            if (offset == 1) {
                setState(4);
                return;
            } else {
                if (engine.isWon()) {
                    if (levelIndex >= ChallengeManager.getChallengeCount()) {
                        setState(4);
                        return;
                    }
                    // Next loads the rules at the current levelIndex; Retry below reloads the same
                    // index.
                    engine.setRules(ChallengeManager.loadChallenge(levelIndex));
                    resetAndReturn();
                    return;
                } else {
                    engine.setRules(ChallengeManager.loadChallenge(levelIndex));
                    resetAndReturn();
                }
                return;
            }
        }
        // challenge selection screen
        if (screenType == 3) {
            // The chosen row is relative to the first row shown, so a screen offset of 3 and row 1
            // selects challenge 4.
            levelIndex = challengeScreen.getOffset() + offset;
            engine.setRules(ChallengeManager.loadChallenge(levelIndex));
            // State 9 makes updateScreen start the match in challenge mode with the rules just
            // set.
            setState(9);
            return;
        }
        // "You are Out" dialog
        if(screenType == 0){
            if(offset == 0){
                resetAndReturn();
            } else if(offset ==1){
                setState(4);
            } else {
                // Offset 2, Submit Score, keeps the runs before moving to the submission state.
                lastScore = engine.getScore().getRuns();
                setState(10);
            }
        }
        // pause menu
        if (screenType == 2) {
            if (offset == 0) {
                engine.setPaused(false);
                setState(0);
            } else {
                if (offset == 1) {
                    setState(4);
                } else {
                    setState(0);
                    engine.showChallengeRules();
                }
            }
            return;
        }
    }

    /**
     * Static package-level access to the private layoutScreen, taking explicit dimensions.
     */
    static void relayout(CricketCanvas canvas, int width, int height) {
        canvas.layoutScreen(width, height);
    }
}
