/*
 * Runs the canvas's updateScreen on a worker thread once per requestLoad call. requestLoad raises
 * a pending count under a shared lock and wakes the thread, which sleeps only while the count is
 * zero.
 */
package game;

import com.torsato.cricket.CricketCanvas;

/**
 * DataLoader runs the canvas's loading work on its own thread, once for each
 * request made through requestLoad().
 * 
 */
public final class DataLoader implements Runnable {

    private CricketCanvas canvas;
    private static Object lock = new Object();
    private int pending = 0;

    public DataLoader(CricketCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        for (;;) {
            try {
                synchronized (lock) {
                    if (pending == 0) {
                        // wait releases the lock, so requests made during an update add to the
                        // count and are not lost.
                        lock.wait();
                    }
                    canvas.updateScreen();
                    pending--;
                }
            } catch (Exception e) {
                CricketCanvas.showError("Error while loading game data.");
            } catch (Error oe) {
                CricketCanvas.showError("Not enough memory to run application.");
            }
        }
    }

    public final void requestLoad() {
        synchronized (lock) {
            pending++;
            lock.notifyAll();
        }
    }
}
