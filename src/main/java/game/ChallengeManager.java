package game;

import com.torsato.cricket.ScreenLayout;

import font.GameUtils;

public final class ChallengeManager {

    private static int currentLevel = 1;

    /**
     * Returns the count of total challenges available in the game.
     */
    public static int getChallengeCount() {
        return ScreenLayout.challengeTable.length;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public final void advanceLevel() {
        // The level is capped at the table length and saved only when it changes.
        if (currentLevel < ScreenLayout.challengeTable.length) {
            currentLevel++;
            GameUtils.saveRecord("RMSChallenges", GameUtils.toBytes(new Integer(currentLevel)));
        }
    }

    /**
     * Loads information about specified challenge.
     */
    public static ChallengeLimits loadChallenge(int level) {
        ChallengeLimits limits = new ChallengeLimits();

        // Row layout is runs, balls, wickets, minimum run rate. level indexes the table directly,
        // so it must be 0 to length - 1.
        float[] entry = ScreenLayout.challengeTable[level];

        // The float values are truncated to int.
        limits.targetRuns = (int) entry[0];
        limits.maxBalls = (int) entry[1];
        limits.maxWickets = (int) entry[2];
        limits.minRunRate = entry[3];

        return limits;
    }

    /**
     * Raises the current level to the specified one if it is higher.
     */
    public static void unlockLevel(int level) {
        if (level > currentLevel) {
            currentLevel = level;
        }
    }

    /**
     * Loads the current level from the stored record, falling back to 1.
     * 
     */
    public static void loadProgress() {
        try {
            currentLevel = ((Integer) GameUtils.fromBytes(GameUtils.loadRecord("RMSChallenges"))).intValue();
        } catch (Exception e) {
            // A missing or unreadable record falls back to level 1.
            currentLevel = 1;
        }
    }
}
