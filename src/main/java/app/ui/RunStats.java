package app.ui;

import javax.microedition.lcdui.Graphics;

import app.batting.GameScreen;
import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;

/**
 * The innings' score: runs and balls, and in a challenge the wickets lost and the
 * run rate, runs an over.
 */
public final class RunStats
{
	private final GameScreen engine;
	private int runs;
	private int balls;
	private int wickets;
	private float runRate;

	public RunStats(GameScreen engine)
	{
		this.engine = engine;
	}

	public final void reset()
	{
		runs = 0;
		balls = 0;
		wickets = 0;
		runRate = 0;
	}

	public final void addRuns(int count)
	{
		runs += count;
	}

	public final void addBall()
	{
		balls++;
	}

	public final int getRuns()
	{
		return runs;
	}

	public final int getBalls()
	{
		return balls;
	}

	public final void addWicket()
	{
		wickets++;
	}

	public final int getWickets()
	{
		return wickets;
	}

	/** Runs an over of six balls; 0 before the first ball. */
	public final void computeRunRate()
	{
		runRate = balls == 0 ? 0 : runs * 6f / balls;
	}

	public final float getRunRate()
	{
		return runRate;
	}

	public final void draw(Graphics g)
	{
		String text = "Runs " + runs + "  Balls " + balls;
		if (engine.isChallengeMode())
			text += "  Wickets " + wickets + "  Run rate " + (int) (runRate * 10) / 10f;
		GameAssets.fontBold.drawString(g, text, ScreenLayout.margin, ScreenLayout.margin, 1);
	}
}
