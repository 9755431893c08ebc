/*
 * Models the ball as a physics body that draws an eight-frame rolling animation over a ground
 * shadow, bounces off the ground and tracks which side of the batsman's ball path it lies on. Each
 * paint call steps the frame by the body's angular velocity. Ground contact in onCollide and
 * clampToFloor halves and reverses the vertical speed. launch starts the timer that
 * isHitCooldownOver checks.
 */
package game.ball;

import app.batting.BatsmanFigure;
import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;
import game.geom.Vec2;
import game.SoundPlayer;
import physics.Body;
import shapes.CircleShape;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball extends Body
{
	public Ball()
	{
		super("BALL", new CircleShape(4), 30);
	}

	private Vec2 velocity = new Vec2();

	/**
	 * Sets side from the box spanned by the batsman's ball start and end points, with y growing
	 * downward: 3 below, 2 above, 1 right, 0 left with a 4-pixel margin. Inside the box or outside
	 * both bands, side keeps its last value.
	 */
	public final void checkBounds(BatsmanFigure batsman)
	{
		float ballX = getPosition().x;
		float ballY = getPosition().y;

		float minCreaseX = Math.min(batsman.getBallEndX(), batsman.getBallStartX());
		float maxCreaseX = Math.max(batsman.getBallEndX(), batsman.getBallStartX());
		float minY = Math.min(batsman.getBallEndY(), batsman.getBallStartY());
		float maxY = Math.max(batsman.getBallEndY(), batsman.getBallStartY());

		if (ballX >= minCreaseX && ballX <= maxCreaseX)
		{
			if (maxY < ballY)
			{
				side = 3;
			}
			else if (minY > ballY)
			{
				side = 2;
			}
		}

		if (ballY >= minY && ballY <= maxY)
		{
			if (maxCreaseX < ballX)
			{
				side = 1;
			}
			else if (minCreaseX - 4 > ballX)
			{
				side = 0;
			}
		}
	}

	public final boolean isActive()
	{
		// Side 0, left of the box, is the only inactive value, so the starting side of 1 counts as
		// active.
		if (side == 1 || side == 3 || side == 2)
		{
			return true;
		}
		return false;
	}

	public final void nextFrame()
	{
		frameIndex++;

		if (frameIndex > frames.length - 1)
		{
			frameIndex = 0;
		}
	}

	private boolean hidden;

	private int side = 1;
	private static Image[] frames = new Image[8];

	private int frameIndex = 0;

	static
	{
		for (int i = 0; i < frames.length; i++)
		{
			try
			{
				frames[i] = Image.createImage("/ball_0" + (i + 1) + ".png");
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (!hidden)
		{
			g.drawImage(GameAssets.ballShadowImage.getImage(), (int) (getPosition().x
					- (frames[frameIndex].getWidth() >> 1)), ScreenLayout.groundY - 3, 0);
		}

		g.drawImage(frames[frameIndex], (int) (getPosition().x
				- (frames[frameIndex].getWidth() >> 1)), (int) (getPosition().y
				- (frames[frameIndex].getHeight() >> 1)), 0);

		// advance the rolling animation in proportion to the spin
		float spin = getAngularVelocity();

		// Spin 25 gives a step of 2.5, so frame 1 becomes (int) -1.5 = -1, which the loop below
		// wraps to 7. Spin 4 gives 0.4, which is raised to one frame. Spin between -1 and 1 leaves
		// the frame unchanged.
		if ((int) spin != 0)
		{
			float animationStep = spin * 3 / 30;

			if (Math.abs(animationStep) < 1.0f)
			{
				animationStep = (int) (spin / Math.abs(spin));
			}

			frameIndex = (int) (frameIndex + -animationStep);
		}

		if (frameIndex > frames.length - 1)
		{
			frameIndex %= frames.length;
		}
		while (frameIndex < 0)
		{
			frameIndex += frames.length;
		}
	}

	public final void hide(boolean reset)
	{
		hidden = true;
	}

	/**
	 * The ball's height above the ground line, the line clampToFloor keeps it over.
	 */
	public final float getHeight()
	{
		return ScreenLayout.groundY - getPosition().y;
	}

	public final void clampToFloor()
	{
		if (getPosition().y > ScreenLayout.groundY)
		{
			// A ball below the ground is moved 3 pixels above it. Horizontal speed is dropped and
			// vertical speed is halved and reversed, so 8 becomes -4.
			setPosition(getPosition().x, ScreenLayout.groundY - 2 - 1);
			setVelocity(new Vec2(0, -(getVelocity().y / 2)));
		}
	}

	private byte groundContacts = 0;

	public final strictfp void onCollide(Body other)
	{
		if (other.getName() != null && other.getName().equals("ground"))
		{
			// The sound plays on the first ground contact only, since the counter stops at 1.
			if (groundContacts < 1)
			{

				SoundPlayer.getInstance().play(3);

				groundContacts++;
			}

			if (launched)
			{
				setVelocity(new Vec2(0, -(getVelocity().y / 2)));
			}
		}
		super.onCollide(other);
	}

	private long hitTime;

	public final strictfp void move(Vec2 vel)
	{
		velocity.set(vel.x, Math.abs(vel.y));
		super.move(vel);
	}

	private boolean launched = false;

	public final void launch()
	{
		launched = true;

		hitTime = System.currentTimeMillis();
	}

	public final boolean isHitCooldownOver()
	{
		// Before any launch hitTime is 0, so this returns true.
		if (System.currentTimeMillis() - hitTime > 500)
		{
			return true;
		}

		return false;
	}
}
