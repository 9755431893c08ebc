package com.torsato.cricket;

import app.batting.GameScreen;

/**
 * The layout and tuning of the innings for the current screen. Positions are designed for a 640 x
 * 360 screen and scaled to GameAssets.screenWidth x screenHeight. Speeds and powers are in the
 * physics engine's units: a body's velocity is its momentum, px/s times its mass (a ball's is 30).
 */
public final class ScreenLayout {

    /** UI margin, px. */
    public static int maxLives;
    /** Ms without action before the next ball; the canvas sets 5000 for touch and 7000 for keys. */
    public static int bonusScore = 7000;
    /** Ms that a stroke's score lasts. */
    public static int targetScore = 1000;
    /** The ground line. */
    public static int groundY;
    /** The batsman's feet. */
    public static int groundYNext;
    public static int pitchX;
    /** Stump boxes {x1, y1, x2, y2}: the batsman's end and the bowler's end. */
    public static float[][] batterRegions;
    public static float[][] fielderRegions;
    /** Bowling speed range. */
    public static int timeLimitA;
    public static int timeLimitB;
    /** Bowling rise range; negative is upward. */
    public static int timeLimitC;
    public static int timeLimitD;
    /** Hit power for a swing score of 0 and of 6. */
    public static int heightLimit;
    public static int distanceLimit;
    /** The next ball is bowled once the current one is lower than this above the ground. */
    public static int maxScore;
    /** Centre of the Run_N image. */
    public static int pitchRightX;
    public static int pitchLeftY;
    /** The challenges: {runs, balls, wickets, minimum run rate}, -1 for no limit. */
    public static float[][] deliveryTable = {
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
        maxLives = y(8);
        groundY = y(306);
        groundYNext = y(298);
        pitchX = x(140);
        batterRegions = stumps(100, 256, 4, 7);
        fielderRegions = stumps(596, 281, 3, 5);
        timeLimitA = x(20000);
        timeLimitB = x(23000);
        timeLimitC = y(-1500);
        timeLimitD = y(0);
        heightLimit = x(150000);
        distanceLimit = x(170000);
        maxScore = y(6);
        pitchRightX = x(320);
        pitchLeftY = y(120);
        if (engine != null) {
            engine.resetGround();
        }
    }
}
