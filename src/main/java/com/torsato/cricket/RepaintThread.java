package com.torsato.cricket;

/**
 * Lays the canvas out again for its current shape and repaints it; paint starts one when the
 * screen's shape no longer matches the last layout.
 */
final class RepaintThread extends Thread {

    private final CricketCanvas canvas;

    RepaintThread(CricketCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        CricketCanvas.relayout(canvas, canvas.getWidth(), canvas.getHeight());
        canvas.repaint();
    }
}
