package com.torsato.cricket;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the CricketCanvas, which runs everything else.
 */
public final class CricketMidlet extends MIDlet {

    private static CricketMidlet instance;
    private CricketCanvas canvas;

    public CricketMidlet() {
        instance = this;
    }

    public static CricketMidlet getInstance() {
        return instance;
    }

    /**
     * Opens url through the platform on a thread of its own, so the caller never waits for it.
     */
    public static void runTask(String url) {
        new Thread(new PlatformUrlOpener(url)).start();
    }

    /**
     * Ends the MIDlet; the main menu's Exit.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    protected final void startApp() {
        // Resuming after pauseApp keeps the running canvas.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        canvas = new CricketCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        // The canvas has its real size only once it is shown: lay it out again, then load the
        // images of the first screens scaled to it.
        CricketCanvas.relayout(canvas, canvas.getWidth(), canvas.getHeight());
        GameAssets.logoImage.load();
        GameAssets.splashImage.load();
        canvas.startThreads();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
