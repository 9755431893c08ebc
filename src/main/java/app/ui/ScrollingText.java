/*
 * Shows one message at a time. A new start replaces it, and draw clears it once DURATION has
 * passed.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;

/**
 * A message that crosses the innings screen from right to left over a few seconds.
 */
public final class ScrollingText
{
	private static final long DURATION = 3000;

	private String message;
	private long startTime;

	public final void start(String message)
	{
		this.message = message;
		this.startTime = System.currentTimeMillis();
	}

	public final void draw(Graphics g)
	{
		if (message == null)
			return;
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed > DURATION)
		{
			message = null;
			return;
		}
		int width = GameAssets.fontBold.getStringWidth(message);
		// For a 640-wide screen and 160-px text at 1500 ms: 640 - 1500 * 800 / 3000 = 240. x runs
		// from the right edge to -width.
		int x = GameAssets.screenWidth - (int) (elapsed * (GameAssets.screenWidth + width) / DURATION);
		GameAssets.fontBold.drawString(g, message, x, GameAssets.screenHeight / 5, 1);
	}
}
