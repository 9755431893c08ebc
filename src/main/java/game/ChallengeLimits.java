package game;

/**
 * Holds the limits of one challenge. A value of -1 means that limit is not set and is never
 * checked.
 */
public final class ChallengeLimits {

    int maxRuns = -1;
    int maxBalls = -1;
    int maxWickets = -1;
    float minRunRate = -1;

    public final String describe() {
        float overs;
        StringBuffer text = new StringBuffer();

        if (maxRuns == -1)
            text.append("Score unlimited runs in ");
        else
            text.append("Score " + maxRuns + " runs in ");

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
    public final boolean isAchieved(int runs, int delivery, int wicket, float runRate) {
        boolean runsW = false, deliveryW = false, wicketW = false, runRateW = false;

        if (maxRuns != -1 && runs >= maxRuns || maxRuns == -1)
            runsW = true;
        if (maxBalls != -1 && delivery <= maxBalls || maxBalls == -1)
            deliveryW = true;
        if (maxWickets != -1 && wicket <= maxWickets || maxWickets == -1)
            wicketW = true;
        // The run rate is only checked once runs, balls and wickets all pass.
        if (deliveryW && runsW && wicketW && (minRunRate != -1 && runRate >= minRunRate || minRunRate == -1))
            runRateW = true;

        if (runsW && deliveryW && wicketW && runRateW)
            return true;
        else
            return false;
    }

    /**
     * Determines whether the challenge has been missed: a ball or wicket
     * limit has been exceeded, or all other limits are met but the run rate is
     * below the required one.
     */
    public final boolean isExceeded(int runs, int delivery, int wicket, float runRate) {
        boolean missed = false;

        // Each later check runs only while nothing has been missed yet.
        if (maxBalls != -1)
            missed = delivery > maxBalls;
        if (!missed)
            if (maxWickets != -1)
                missed = wicket > maxWickets;
        if (!missed)
            if (minRunRate != -1) {
                // If limits were exceeded, then it will definitely not get
                // executed.
                boolean runsW = false, deliveryW = false, wicketW = false;
                if (maxRuns != -1 && runs >= maxRuns || maxRuns == -1)
                    runsW = true;
                if (maxBalls != -1 && delivery <= maxBalls || maxBalls == -1)
                    deliveryW = true;
                if (maxWickets != -1 && wicket <= maxWickets || maxWickets == -1)
                    wicketW = true;

                // A low run rate counts as missed only once the other limits are met, so it cannot
                // end a challenge before the target is reached.
                if (deliveryW && runsW && wicketW && minRunRate != -1 && runRate < minRunRate)
                    missed = true;
            }

        return missed;
    }
}
