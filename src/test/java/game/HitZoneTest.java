/*
 * Checks which touch points fall in a zone along the left, right or top edge of the screen. It
 * also checks how the zone's limits scale when the screen differs from the 640 by 360 design size
 * held in GameAssets.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.torsato.cricket.GameAssets;

public class HitZoneTest {

    /**
     * Screen size is static and shared, so each test puts back the design size for the tests that
     * follow.
     */
    @After
    public void restoreScreen() {
        GameAssets.screenWidth = 640;
        GameAssets.screenHeight = 360;
    }

    @Test
    public void designScreenKeepsTheGivenLimitsOnEachEdge() {
        // In each zone here the band reaches 5 px in from its edge: x 0..5 on the left, x from 635
        // on the right, and y up to 5 at the top.
        HitZone left = new HitZone(0, 54, 99, 4);
        assertTrue(left.contains(0, 54));
        assertTrue(left.contains(5, 99));
        assertFalse("above the zone", left.contains(0, 53));
        assertFalse("below the zone", left.contains(0, 100));
        assertFalse("off the left edge", left.contains(6, 70));

        HitZone right = new HitZone(1, 32, 144, 4);
        assertTrue(right.contains(635, 32));
        assertTrue(right.contains(700, 144));
        assertFalse(right.contains(635, 31));
        assertFalse(right.contains(635, 145));
        assertFalse("off the right edge", right.contains(634, 100));
        assertFalse("left edge is not the right edge", right.contains(0, 100));

        HitZone top = new HitZone(2, 19, 489, -1);
        assertTrue(top.contains(19, 5));
        assertTrue(top.contains(489, -20));
        assertFalse(top.contains(18, 0));
        assertFalse(top.contains(490, 0));
        assertFalse("off the top edge", top.contains(100, 6));
    }

    @Test
    public void smallerScreenShrinksLimitsByThePercentDifference() {
        GameAssets.screenWidth = 480;
        GameAssets.screenHeight = 270;

        // 25% smaller: 32..144 becomes 24..108, and the right edge moves to x > 474.
        HitZone right = new HitZone(1, 32, 144, 4);
        assertTrue(right.contains(475, 24));
        assertTrue(right.contains(475, 108));
        assertFalse(right.contains(475, 23));
        assertFalse(right.contains(475, 109));
        assertFalse(right.contains(474, 60));
    }

    @Test
    public void topZoneScalesWithTheWidth() {
        // Width 25% larger, height 25% smaller.
        GameAssets.screenWidth = 800;
        GameAssets.screenHeight = 270;

        // 800 / 640 is 125%, so 100..400 becomes 125..500. The height shrinking by 25% leaves
        // these limits unchanged.
        HitZone top = new HitZone(2, 100, 400, 6);
        assertTrue(top.contains(125, 0));
        assertTrue(top.contains(500, 0));
        assertFalse(top.contains(124, 0));
        assertFalse(top.contains(501, 0));
    }
}
