package app.ui;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.CricketMidlet;
import com.torsato.cricket.GameAssets;
import font.BitmapFrame;
import font.GameUtils;
import game.SoundPlayer;

/**
 * The main menu: its entries slide in from the right one after another; the chosen one slides the
 * menu out and then does its job in activateSelected.
 */
public final class MainMenu
{
	public static int selectedIndex = 0;
	/** Set while the menu slides out; MenuItem clears it and calls activateSelected at the end. */
	public static boolean slidingOut = false;

	private MenuItem[] items;
	private int tick;

	public MainMenu(String[] labels)
	{
		items = new MenuItem[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			// The first and last entries have caps of their own.
			BitmapFrame cap = GameAssets.menuStripBImage;
			if (i == 0)
				cap = GameAssets.menuStripAImage;
			else if (i == labels.length - 1)
				cap = GameAssets.menuStripCImage;
			items[i] = new MenuItem(this, i, labels[i], cap, GameAssets.menuStripImage);
		}
	}

	public static int getTick(MainMenu menu)
	{
		return menu.tick;
	}

	public static void nextTick(MainMenu menu)
	{
		menu.tick++;
	}

	/** Puts every entry off screen to the right, so the menu slides in again. */
	public final void reset()
	{
		slidingOut = false;
		tick = 0;
		for (int i = 0; i < items.length; i++)
			items[i].x = GameAssets.screenWidth;
	}

	public final void paint(Graphics g)
	{
		g.drawImage(GameAssets.menuImage.getImage(), 0, 0, 0);
		// The entries stand in a column centred on the screen's height.
		int gap = GameAssets.screenHeight / 60;
		int step = items[0].getHeight() + gap;
		int top = (GameAssets.screenHeight - step * items.length + gap) >> 1;
		for (int i = 0; i < items.length; i++)
		{
			items[i].y = top + i * step;
			items[i].paint(g);
		}
	}

	private void startSlideOut()
	{
		slidingOut = true;
		tick = 0;
	}

	public final void moveSelection(int keyCode, int gameAction)
	{
		if (slidingOut)
			return;
		if (GameUtils.isUpHit(keyCode, gameAction))
			selectedIndex = (selectedIndex + items.length - 1) % items.length;
		else if (GameUtils.isDownHit(keyCode, gameAction))
			selectedIndex = (selectedIndex + 1) % items.length;
		else if (GameUtils.isFireHit(keyCode, gameAction))
			startSlideOut();
	}

	public final void handleClick(int x, int y)
	{
		if (slidingOut)
			return;
		for (int i = 0; i < items.length; i++)
		{
			if (GameUtils.hitRect(items[i].x, items[i].y, items[i].getWidth(), items[i].getHeight(), x, y))
			{
				selectedIndex = i;
				startSlideOut();
				return;
			}
		}
	}

	/** The chosen entry's job: Play, Challenge, High Scores, Sound, Exit. */
	public final void activateSelected()
	{
		switch (selectedIndex)
		{
		case 0:
			CricketCanvas.setState(3);
			break;
		case 1:
			CricketCanvas.setState(8);
			break;
		case 2:
			CricketCanvas.setState(11);
			break;
		case 3:
			SoundPlayer.getInstance().toggleMute();
			reset();
			break;
		default:
			CricketMidlet.exit();
			break;
		}
	}
}
