/*
 * Checks when a challenge's limits on runs, balls, wickets and run rate count as achieved or
 * exceeded, how the stored challenges' run rates compare with a last-ball finish, and how describe
 * words the limits. The tests build limits through the public fields and call each check with
 * runs, balls, wickets and run rate, in that order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeLimitsTest {

    /**
     * Sets all four limits. A run rate of -1 marks the run-rate limit as unset, which is also how
     * the challenge loop below tells it apart.
     */
    private static ChallengeLimits limits(int runs, int balls, int wickets, float runRate) {
        ChallengeLimits limits = new ChallengeLimits();
        limits.targetRuns = runs;
        limits.maxBalls = balls;
        limits.maxWickets = wickets;
        limits.minRunRate = runRate;
        return limits;
    }

    @Test
    public void achievedOnlyWhenRunsReachedWithinBallAndWicketLimits() {
        ChallengeLimits limits = limits(50, 30, 2, -1);

        assertTrue("target reached on the last ball with the last wicket", limits.isAchieved(50, 30, 2, 0));
        assertFalse("one run short", limits.isAchieved(49, 30, 2, 0));
        assertFalse("reached after the last ball", limits.isAchieved(50, 31, 2, 0));
        assertFalse("reached with too many wickets lost", limits.isAchieved(50, 30, 3, 0));
    }

    @Test
    public void exceededWhenBallOrWicketLimitPassed() {
        ChallengeLimits limits = limits(50, 30, 2, -1);

        assertTrue("a ball too many", limits.isExceeded(10, 31, 0, 0));
        assertTrue("a wicket too many", limits.isExceeded(10, 5, 3, 0));
        assertFalse("on the limits, runs still to make", limits.isExceeded(10, 30, 2, 0));
        assertFalse("runs made within the limits", limits.isExceeded(50, 30, 2, 0));
    }

    @Test
    public void runRateCountsOnlyOnceOtherLimitsAreMet() {
        ChallengeLimits limits = limits(30, 24, 1, 6);

        // Achieving needs the run rate as well as the runs.
        assertFalse(limits.isAchieved(30, 24, 1, 5.9f));
        assertTrue(limits.isAchieved(30, 24, 1, 6f));

        // A low run rate before the target is reached does not end the challenge...
        assertFalse(limits.isExceeded(12, 10, 0, 1f));
        // ...but once runs, balls and wickets are met, it is a miss.
        assertTrue(limits.isExceeded(30, 24, 1, 5.9f));
        assertFalse(limits.isExceeded(30, 24, 1, 6f));
    }

    @Test
    public void eachRunRateOfTheChallengesIsMissedByRunsMadeOnTheLastBall() {
        for (int level = 0; level < ChallengeManager.getChallengeCount(); level++) {
            ChallengeLimits row = ChallengeManager.loadChallenge(level);
            if (row.minRunRate != -1) {
                // This is the run rate, in runs per over, for reaching the target exactly on the
                // last ball. For example, 30 runs in 24 balls gives 30 * 6 / 24 = 7.5.
                float lastBallRate = row.targetRuns * 6f / row.maxBalls;
                // Exceeded here means the test expects every stored run-rate limit to lie above
                // that last-ball rate. A side that only just reaches the target on the final ball
                // still misses.
                assertTrue("challenge " + (level + 1), row.isExceeded(row.targetRuns, row.maxBalls, 0, lastBallRate));
            }
        }
    }

    @Test
    public void unsetLimitsAreNeverChecked() {
        ChallengeLimits none = new ChallengeLimits();
        assertTrue(none.isAchieved(0, 1000, 1000, 0));
        assertFalse(none.isExceeded(0, 1000, 1000, 0));
    }

    @Test
    public void describeStatesEachLimitInCricketTerms() {
        // 20 balls read as 3.2 overs, which is three overs and two balls. A limit of 2 wickets
        // reads as 3 in hand, one more than may be lost.
        assertEquals("Score 30 runs in 3.2 overs. You have 3 wickets in hand."
                + " Complete the challenge with run rate of 6.5",
                limits(30, 20, 2, 6.5f).describe());
        assertEquals("Score 12 runs in 2.0 overs. You have 1 wickets in hand.",
                limits(12, 12, 0, -1).describe());
        assertEquals("Score unlimited runs in unlimited overs. You have unlimited wickets in hand.",
                new ChallengeLimits().describe());
    }
}
