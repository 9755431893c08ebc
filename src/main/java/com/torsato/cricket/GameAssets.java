/*
 * Static state that screens read directly: the screen size, the two fonts, the menu labels and one
 * BitmapFrame per image. Creating a frame only names it and takes a cache key. Its pixels are read
 * when a screen calls load or first draws through getImage. ScreenLayout divides these sizes by
 * 640 and 360 to scale design positions.
 */
package com.torsato.cricket;

import font.BitmapFont;
import font.BitmapFrame;

/**
 * The game's shared screen size, fonts, menu labels and images. Every image is a BitmapFrame named
 * after its "/name.png" resource, drawn for a 640 x 360 screen and scaled to the real one.
 */
public final class GameAssets {

    /**
     * Start as the design size, so scaling gives back design values until they change.
     */
    public static int screenWidth = 640;
    public static int screenHeight = 360;

    /**
     * Declared without a value, so both are null until assigned.
     */
    public static BitmapFont fontRegular;
    public static BitmapFont fontBold;

    // In MainMenu.activateSelected order: Play, Challenge, High Scores, Sound, Exit.
    public static final String[] menuItems = {"Play", "Challenge", "High Scores", "Sound", "Exit"};

    /**
     * Each frame takes the next cache key in construction order, so these static initializers
     * decide every key.
     */
    public static final BitmapFrame logoImage = new BitmapFrame("logo");
    public static final BitmapFrame splashImage = new BitmapFrame("splash");
    public static final BitmapFrame menuImage = new BitmapFrame("menu");
    public static final BitmapFrame menuStripImage = new BitmapFrame("menu_strip");
    public static final BitmapFrame menuStripAImage = new BitmapFrame("menu_strip_a");
    public static final BitmapFrame menuStripBImage = new BitmapFrame("menu_strip_b");
    public static final BitmapFrame menuStripCImage = new BitmapFrame("menu_strip_c");
    public static final BitmapFrame menuStripA1Image = new BitmapFrame("menu_strip_a1");
    public static final BitmapFrame bgImage = new BitmapFrame("bg");
    public static final BitmapFrame helpImage = new BitmapFrame("help");
    public static final BitmapFrame buttonPauseImage = new BitmapFrame("button_pause");
    public static final BitmapFrame button01Image = new BitmapFrame("button01");
    public static final BitmapFrame button02Image = new BitmapFrame("button02");
    public static final BitmapFrame highscoreTabAImage = new BitmapFrame("highscore_tab_a");
    public static final BitmapFrame highscoreTabBImage = new BitmapFrame("highscore_tab_b");
    public static final BitmapFrame upArrowImage = new BitmapFrame("arrow_up");
    public static final BitmapFrame downArrowImage = new BitmapFrame("arrow_down");
    public static final BitmapFrame cupSelectImage = new BitmapFrame("cup_select");
    public static final BitmapFrame cupWinImage = new BitmapFrame("cup_win");
    public static final BitmapFrame cupUnlockImage = new BitmapFrame("cup_unlock");
    public static final BitmapFrame ballShadowImage = new BitmapFrame("ball_shadow");
}
