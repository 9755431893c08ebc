package game;

/**
 * Holds the limits of one challenge. A value of -1 means that limit is not set and is never
 * checked.
 */
public final class ChallengeLimits {

    int targetRuns = -1;
    int maxBalls = -1;
    int maxWickets = -1;
    float minRunRate = -1;

    public final String describe() {
        float overs;
        StringBuffer text = new StringBuffer();

        if (targetRuns == -1)
            text.append("Score unlimited runs in ");
        else
            text.append("Score " + targetRuns + " runs in ");

        if (maxBalls == -1) {
            text.append("unlimited overs.");
        } else {
            // Integer division plus remaining balls as tenths gives cricket over notation, e.g. 20
            // balls = 3 + 0.1 * 2 = 3.2 overs.
            overs = maxBalls / 6 + 0.1f * (maxBalls % 6);
            text.append(overs + " overs.");
        }

        if (maxWickets == -1)
            text.append(" You have unlimited wickets in hand.");
        else
            text.append(" You have " + (maxWickets + 1) + " wickets in hand.");

        if (minRunRate != -1)
            text.append(" Complete the challenge with run rate of " + minRunRate);

        return text.toString();
    }

    /**
     * Determines whether the challenge was achieved with the given figures.
     * The challenge is achieved if none of the limits is broken. A limit of -1
     * is not checked.
     */
    public final boolean isAchieved(int runs, int balls, int wickets, float runRate) {
        boolean runsMet = false, ballsMet = false, wicketsMet = false, runRateMet = false;

        if (targetRuns != -1 && runs >= targetRuns || targetRuns == -1)
            runsMet = true;
        if (maxBalls != -1 && balls <= maxBalls || maxBalls == -1)
            ballsMet = true;
        if (maxWickets != -1 && wickets <= maxWickets || maxWickets == -1)
            wicketsMet = true;
        // The run rate is only checked once runs, balls and wickets all pass.
        if (ballsMet && runsMet && wicketsMet && (minRunRate != -1 && runRate >= minRunRate || minRunRate == -1))
            runRateMet = true;

        if (runsMet && ballsMet && wicketsMet && runRateMet)
            return true;
        else
            return false;
    }

    /**
     * Determines whether the challenge has been missed: a ball or wicket
     * limit has been exceeded, or all other limits are met but the run rate is
     * below the required one.
     */
    public final boolean isExceeded(int runs, int balls, int wickets, float runRate) {
        boolean missed = false;

        // Each later check runs only while nothing has been missed yet.
        if (maxBalls != -1)
            missed = balls > maxBalls;
        if (!missed)
            if (maxWickets != -1)
                missed = wickets > maxWickets;
        if (!missed)
            if (minRunRate != -1) {
                // If limits were exceeded, then it will definitely not get
                // executed.
                boolean runsMet = false, ballsMet = false, wicketsMet = false;
                if (targetRuns != -1 && runs >= targetRuns || targetRuns == -1)
                    runsMet = true;
                if (maxBalls != -1 && balls <= maxBalls || maxBalls == -1)
                    ballsMet = true;
                if (maxWickets != -1 && wickets <= maxWickets || maxWickets == -1)
                    wicketsMet = true;

                // A low run rate counts as missed only once the other limits are met, so it cannot
                // end a challenge before the target is reached.
                if (ballsMet && runsMet && wicketsMet && minRunRate != -1 && runRate < minRunRate)
                    missed = true;
            }

        return missed;
    }
}
