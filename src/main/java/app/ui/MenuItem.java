/*
 * One slide-in entry of the main menu: paint draws its two-part image and label at x, y, then
 * moves x toward its target. It shares the selection, slide-out flag and tick counter of MainMenu.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;
import font.BitmapFrame;

final class MenuItem
{

	public MenuItem(MainMenu owner, int index, String label, BitmapFrame startImage, BitmapFrame endImage)
	{
		this.owner = owner;
		this.index = index;
		this.label = label;
		this.startImage = startImage;
		this.endImage = endImage;
	}

	public final int getHeight()
	{
		return endImage.getImage().getHeight();
	}

	public final int getWidth()
	{
		return startImage.getImage().getWidth() + endImage.getImage().getWidth();
	}

	public final void paint(Graphics g)
	{
		// Items past half the menu count are drawn with transform 1; with 6 items these are
		// indices 4 and 5.
		if(index > GameAssets.menuItems.length >> 1)
		{
			g.drawRegion(startImage.getImage(), 0, 0, startImage.getImage().getWidth(), startImage.getImage().getHeight(), 1, x, y, 0);
			g.drawRegion(endImage.getImage(), 0, 0, endImage.getImage().getWidth(), endImage.getImage().getHeight(), 1, x + startImage.getImage().getWidth(), y, 0);
		} else
		{
			g.drawImage(startImage.getImage(), x, y, 0);
			g.drawImage(endImage.getImage(), x + startImage.getImage().getWidth(), y, 0);
		}
		if(index == MainMenu.selectedIndex)
			g.setColor(0xffffff);
		else
			g.setColor(0xff0000);
		// The selected label uses font frame 1, reset to 0 after drawing so the next item starts
		// from frame 0.
		if(index == MainMenu.selectedIndex)
			GameAssets.fontRegular.pushFrame(1);
		if(index == 0)
			GameAssets.fontRegular.drawString(g, label, x + startImage.getImage().getWidth(), y + (endImage.getImage().getHeight() >> 1) - (GameAssets.fontRegular.getGlyphHeight('A') >> 1) + 4, 1);
		else
			GameAssets.fontRegular.drawString(g, label, x + startImage.getImage().getWidth(), y + (endImage.getImage().getHeight() >> 1) - (GameAssets.fontRegular.getGlyphHeight('A') >> 1), 1);
		GameAssets.fontRegular.setFrame(0);
		// Items start moving one after another; slide out once one is chosen, otherwise slide in to the right edge
		if(MainMenu.getTick(owner) >= index * 5)
			if(MainMenu.slidingOut)
			{
				x += 30;
				if(x > GameAssets.screenWidth)
				{
					MainMenu.slidingOut = false;
					owner.activateSelected();
				}
			} else
			if(x != GameAssets.screenWidth - getWidth())
				if(x - 30 < GameAssets.screenWidth - getWidth())
					x = GameAssets.screenWidth - getWidth();
				else
					x -= 30;
		// The owner's tick advances on each item paint.
		MainMenu.nextTick(owner);
	}

	int x;
	int y;
	String label;
	private int index;
	private BitmapFrame startImage;
	private BitmapFrame endImage;
	private final MainMenu owner;
}
