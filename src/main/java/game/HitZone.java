/*
 * Describes a strip along the left, right or top screen edge that awards a run count when touched.
 * The strip's span is given for a 640x360 layout and rescaled to the real screen when built.
 */
package game;

import com.torsato.cricket.GameAssets;

import font.GameUtils;

public final class HitZone {

    private int side, low, high, runs;
    private static int edgeMargin = 6;

    public HitZone(int side, int low, int high, int runs) {
        this.side = side;
        this.low = low;
        this.high = high;
        this.runs = runs;

        // Percentage by which the screen differs from 640 wide: 800 gives 25, and integer division
        // makes 700 give 9.
        int wperc = 100 * (GameAssets.screenWidth - 640) / 640;
        int hperc = 100 * (GameAssets.screenHeight - 360) / 360;

        // Side 2 runs along the screen width, the others along its height.
        if (this.side == 2) {
            this.low = GameUtils.scaleByPercent(this.low, wperc);
            this.high = GameUtils.scaleByPercent(this.high, wperc);
        } else {
            this.low = GameUtils.scaleByPercent(this.low, hperc);
            this.high = GameUtils.scaleByPercent(this.high, hperc);
        }
    }

    public final int getRuns() {
        return runs;
    }

    /**
     * A point matches only within edgeMargin pixels of its edge and inside the inclusive low..high
     * span; any other side value never matches.
     */
    public final boolean contains(int x, int y) {
        // Side 0 is the left edge, 1 the right edge and 2 the top edge.
        if ((side == 0) && x < edgeMargin && y >= low && y <= high) {
            return true;
        }
        if ((side == 1) && x > GameAssets.screenWidth - edgeMargin && y >= low && y <= high) {
            return true;
        }
        if ((side == 2) && y < edgeMargin && x >= low && x <= high) {
            return true;
        }
        return false;
    }
}
