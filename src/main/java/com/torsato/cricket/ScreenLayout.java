package com.torsato.cricket;

import app.batting.GameScreen;

/**
 * The layout and tuning of the innings for the current screen. Positions are designed for a 640 x
 * 360 screen and scaled to GameAssets.screenWidth x screenHeight. Speeds and powers are in the
 * physics engine's units: a body's velocity is its momentum, px/s times its mass (a ball's is 30).
 */
public final class ScreenLayout {

    /** UI margin, px. */
    public static int margin;
    /** Ms without action before the next ball; the canvas sets 5000 for touch and 7000 for keys. */
    public static int idleDelay = 7000;
    /** Ms that a stroke's score lasts. */
    public static int strokeScoreTime = 1000;
    /** The ground line. */
    public static int groundY;
    /** The batsman's feet. */
    public static int batsmanY;
    public static int batsmanX;
    /** Stump boxes {x1, y1, x2, y2}: the batsman's end and the bowler's end. */
    public static float[][] batsmanStumps;
    public static float[][] bowlerStumps;
    /** Bowling speed range. */
    public static int bowlSpeedMin;
    public static int bowlSpeedMax;
    /** Bowling rise range; negative is upward. */
    public static int bowlRiseMin;
    public static int bowlRiseMax;
    /** Hit power for a swing score of 0 and of 6. */
    public static int hitPowerMin;
    public static int hitPowerMax;
    /** The next ball is bowled once the current one is lower than this above the ground. */
    public static int nextBallHeight;
    /** Centre of the Run_N image. */
    public static int runImageX;
    public static int runImageY;
    /** The challenges: {runs, balls, wickets, minimum run rate}, -1 for no limit. */
    public static float[][] challengeTable = {
            {6, 6, 0, -1},
            {12, 12, 0, -1},
            {18, 12, 1, -1},
            {24, 18, 1, -1},
            {30, 24, 1, 8},
            {36, 24, 2, 10},
            {48, 30, 2, 10},
            {60, 36, 2, 11},
            {80, 48, 3, 11},
            {100, 60, 3, 11},
            {120, 60, 2, 13},
            {150, 72, 3, 13}};

    private static int x(int designX) {
        return designX * GameAssets.screenWidth / 640;
    }

    private static int y(int designY) {
        return designY * GameAssets.screenHeight / 360;
    }

    private static float[][] stumps(int left, int top, int width, int gap) {
        float[][] boxes = new float[3][];
        for (int i = 0; i < 3; i++) {
            int x1 = x(left + i * gap);
            boxes[i] = new float[] {x1, y(top), x1 + x(width), groundY};
        }
        return boxes;
    }

    /**
     * Sets every field for the current screen size, then rebuilds the engine's ground on the new
     * ground line.
     */
    public static void applyLayout(GameScreen engine) {
        margin = y(8);
        groundY = y(306);
        batsmanY = y(298);
        batsmanX = x(140);
        batsmanStumps = stumps(100, 256, 4, 7);
        bowlerStumps = stumps(596, 281, 3, 5);
        bowlSpeedMin = x(20000);
        bowlSpeedMax = x(23000);
        bowlRiseMin = y(-1500);
        bowlRiseMax = y(0);
        hitPowerMin = x(150000);
        hitPowerMax = x(170000);
        nextBallHeight = y(6);
        runImageX = x(320);
        runImageY = y(120);
        if (engine != null) {
            engine.resetGround();
        }
    }
}
