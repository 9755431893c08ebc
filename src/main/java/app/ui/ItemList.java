package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;
import font.GameUtils;
import game.TouchListener;

/**
 * A MessageBox's buttons, one under another in the middle of the screen. Choosing one tells the
 * owner onTouch(screenType, index of the button).
 */
public final class ItemList
{
	private final int screenType;
	private final int top;
	private final TouchListener owner;
	private final Vector buttons = new Vector();
	private int selected = 0;

	public ItemList(int screenType, int y, TouchListener owner)
	{
		this.screenType = screenType;
		this.top = y;
		this.owner = owner;
	}

	public final void add(Button button)
	{
		buttons.addElement(button);
	}

	private Button buttonAt(int i)
	{
		return (Button) buttons.elementAt(i);
	}

	public final void paint(Graphics g)
	{
		// The column starts at the given y, moved up as far as it needs to stay on screen.
		int gap = 4;
		int height = 0;
		for (int i = 0; i < buttons.size(); i++)
			height += buttonAt(i).getHeight() + gap;
		int y = Math.min(top, GameAssets.screenHeight - height);
		for (int i = 0; i < buttons.size(); i++)
		{
			Button button = buttonAt(i);
			button.setPosition((GameAssets.screenWidth - button.getWidth()) >> 1, y);
			button.setPressed(i == selected);
			button.paint(g);
			y += button.getHeight() + gap;
		}
	}

	private void choose(int index)
	{
		selected = index;
		owner.onTouch(screenType, index);
	}

	/** Up and down move the selection, fire chooses it; returns whether the key was used. */
	public final boolean handleInput(int keyCode, int gameAction)
	{
		if (buttons.size() == 0)
			return false;
		if (GameUtils.isUpHit(keyCode, gameAction) || gameAction == Canvas.LEFT)
			selected = (selected + buttons.size() - 1) % buttons.size();
		else if (GameUtils.isDownHit(keyCode, gameAction) || gameAction == Canvas.RIGHT)
			selected = (selected + 1) % buttons.size();
		else if (GameUtils.isFireHit(keyCode, gameAction))
			choose(selected);
		else
			return false;
		return true;
	}

	/** Chooses the button at (x, y); returns whether there was one. */
	public final boolean handlePointer(int x, int y)
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			if (buttonAt(i).hitTest(x, y))
			{
				choose(i);
				return true;
			}
		}
		return false;
	}
}
