/*
 * Holds one animated figure built from a SpriteSheet, sharing the sheet's name, frame count,
 * sizes, anchors and label arrays. loadImages reads one PNG per frame, and setState picks the
 * frame and reports the change to an optional BatsmanFigure listener. posX/posY store the current
 * frame's anchor point, and getScreenX/getScreenY turn it into the top-left corner used by paint.
 * Images must be loaded before any call that reaches getImage.
 */
package app.batting;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	private String name;
	private javax.microedition.lcdui.Image[] images;
	private int frameCount;
	private int[][] sizes;
	private int[][] anchors;
	/**
	 * Index into images, sizes and anchors; setState gives it the same value as state.
	 */
	private int frame;
	private int state;
	private int posX;
	private int posY;
	private Sprite parent;
	private String label;

	private SpriteSheet data;

	private int frameTime = 0;
	private boolean locked = false;
	private boolean dirty = false;

	private BatsmanFigure listener;

	private int previousState;

	public Sprite(SpriteSheet data, BatsmanFigure listener)
	{
		this.listener = listener;
		name = data.getName();
		frameCount = data.getFrameCount();
		sizes = data.getSizes();
		label = data.getLabel();
		anchors = data.getAnchors();

		this.data = data;
	}

	public Sprite(SpriteSheet data)
	{
		this(data, null);
	}

	public final SpriteSheet getData()
	{
		return data;
	}

	public final int getState()
	{
		return state;
	}

	public final void unloadImages()
	{
		images = null;
	}

	public final void loadImages()
	{
		try
		{
			images = new javax.microedition.lcdui.Image[frameCount];
			for (int i = 1; i <= frameCount; i++)
			{
				String a1 = name;
				// From the tenth frame on, the last character of name is dropped so the two-digit
				// number takes its place: for name "bat0", frame 3 loads /bat03.png and frame 12
				// loads /bat12.png.
				if (i >= 10) a1 = name.substring(0, name.length() - 1);
				String str = "/" + a1 + i + ".png";
				images[i - 1] = Image.createImage(str);
				if (images[i - 1] == null) throw new Exception("null image");
			}
		}
		catch (Exception e)
		{
			// A failure stops the loop, leaving earlier frames loaded and null in the rest of the
			// array.
			e.printStackTrace();
		}
	}

	public final void setState(int value)
	{
		// -1 leaves state, frame and the listener untouched.
		if (value == -1) return;
		this.previousState = this.state;
		this.state = value;
		frame = value;
		frameTime = 0;
		if (listener != null)
		{
			// Runs after the fields change, passing the old and new state.
			listener.moveFrame(previousState, value);
		}
	}

	public final void setParent(Sprite theParent)
	{
		parent = theParent;
	}

	public final Sprite getParent()
	{
		return parent;
	}

	public final int getPosX()
	{
		return posX;
	}

	public final int getPosY()
	{
		return posY;
	}

	public final void setPosX(int x)
	{
		posX = x;
	}

	public final void setPosY(int y)
	{
		posY = y;
	}

	public final int getAnchorX()
	{
		return anchors[frame][0];
	}

	public final int getAnchorY()
	{
		return anchors[frame][1];
	}

	public final int getCellWidth()
	{
		return sizes[frame][0];
	}

	public final int getCellHeight()
	{
		return sizes[frame][1];
	}

	/**
	 * Sums each ancestor's cell height minus its anchor offset, then adds the topmost ancestor's posY;
	 * this sprite's own posY is overwritten. Needs every ancestor's images loaded.
	 */
	public void layoutY()
	{
		int lastY = 0;
		Sprite parent = this.getParent();
		Sprite current = this;
		while (parent != null)
		{
			Sprite temp = parent;
			parent = parent.getParent();
			current = temp;
			if (temp.getAnchorX() == 0)
			{
				lastY += temp.getCellHeight() - temp.getImage().getHeight();
				continue;
			}
			// Adds cell height minus anchor y: a 40 high cell with a 30 high image and anchor y 10
			// adds 10 + 20 = 30.
			lastY += temp.getCellHeight() - temp.getImage().getHeight() + (temp.getImage().getHeight() - temp.getAnchorY());
		}
		// current ends on the topmost ancestor, or on this sprite when it has no parent, in which
		// case posY keeps its value.
		posY = lastY + current.posY;
	}

	/**
	 * Same walk as layoutY for x: the result is the root's posX plus each ancestor's cell width minus
	 * its anchor offset.
	 */
	public void layoutX()
	{
		int lastX = 0;
		Sprite parent = this.getParent();
		Sprite current = this;
		while (parent != null)
		{
			Sprite temp = parent;
			parent = parent.getParent();
			current = temp;
			if (temp.getAnchorX() == 0)
			{
				lastX += temp.getCellWidth() - temp.getImage().getWidth();
				continue;
			}
			lastX += temp.getCellWidth() - temp.getImage().getWidth() + (temp.getImage().getWidth() - temp.getAnchorX());
		}
		posX = lastX + current.posX;
	}

	public final int getFrame()
	{
		return frame;
	}

	public final javax.microedition.lcdui.Image getImage()
	{
		return images[frame];
	}

	public final int getScreenX()
	{
		if (getAnchorX() == 0)
		{
			return posX - getImage().getWidth();
		}
		// Reduces to posX - anchorX, so posX marks the anchor; with anchor x 0, posX is the
		// image's right edge instead.
		return posX - getImage().getWidth() + (getImage().getWidth() - getAnchorX());
	}

	public final int getScreenY()
	{
		if (getAnchorX() == 0)
		{
			return posY - getImage().getHeight();
		}
		return posY - getImage().getHeight() + (getImage().getHeight() - getAnchorY());
	}

	public final synchronized void paint(Graphics g)
	{
		// In MIDP drawImage, anchor 0 means top-left, matching the coordinates computed above.
		g.drawImage(getImage(), getScreenX(), getScreenY(), 0);
	}
}
