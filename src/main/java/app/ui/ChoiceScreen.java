/*
 * Shows a two-tab scrolling list of strings with a back button: the left tab holds the title and
 * first list, the right tab the subtitle and second list. setData must run before paint or input,
 * since it sets the list font. paint lays out the panel, clamps the scroll, draws the active list
 * shifted by scrollOffset and places the back button. handleKey and handlePointer switch tabs,
 * scroll and go to state 2, and handlePointer records lastY for later dragScroll calls.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;
import font.BitmapFont;
import font.BitmapFrame;
import font.GameUtils;

public final class ChoiceScreen
{
    private Button backButton = new Button("Back");
    private String title;
    private String subtitle;
    private String firstItems[];
    private String secondItems[];
    private int activeList;
    private BitmapFont textRenderer;
    private int scrollOffset;
    private int lastY;

    /**
     * Switching lists always starts the new list at the top.
     */
    private void selectList(int i)
    {
        activeList = i;
        scrollOffset = 0;
    }

    public final void setData(String title, String subtitle, String firstItems[], String secondItems[])
    {
        textRenderer = GameAssets.fontBold;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        activeList = 0;
        this.title = title;
        this.subtitle = subtitle;
        selectList(0);
    }

    public final void paint(Graphics g)
    {
        g.drawImage(GameAssets.menuImage.getImage(), 0, 0, 0);
        int panelX = ScreenLayout.margin;
        // Top of the list panel is two margins plus one tab height, leaving
        // room for the tabs above it.
        int panelY = (ScreenLayout.margin << 1) + GameAssets.highscoreTabBImage.getImage().getHeight();
        int panelWidth = GameAssets.screenWidth - (ScreenLayout.margin << 1);
        int panelHeight = (GameAssets.screenHeight - (ScreenLayout.margin << 1)) - (GameAssets.highscoreTabAImage.getImage().getHeight() << 1);
        g.setColor(16434047);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0xff0000);
        g.drawRect(panelX, panelY, panelWidth, panelHeight);
        // The active tab is drawn with the tab A image and the other with tab B.
        BitmapFrame imgTabA = GameAssets.highscoreTabBImage;
        BitmapFrame imgTabB = GameAssets.highscoreTabBImage;
        String list[] = firstItems;
        if(activeList == 0)
            imgTabA = GameAssets.highscoreTabAImage;
        else
        {
            imgTabB = GameAssets.highscoreTabAImage;
            list = secondItems;
        }
        // Clamps scroll to 0 through list length times line height, e.g. 10 items of 12 px allow
        // at most 120; this also pulls back values that the key and drag handlers pushed out of
        // range.
        if(scrollOffset > list.length * textRenderer.getLineHeight())
            scrollOffset = list.length * textRenderer.getLineHeight();
        if(scrollOffset < 0)
            scrollOffset = 0;
        int rowY;
        String item;
        g.drawImage(imgTabA.getImage(), panelX + ScreenLayout.margin, panelY - imgTabA.getImage().getHeight() + 1, 0);
        textRenderer.drawString(g, title, panelX + ScreenLayout.margin + (GameAssets.highscoreTabAImage.getImage().getWidth() >> 1), panelY - (imgTabA.getImage().getHeight() >> 1) + 1, 7);
        // Transform 2 draws the second tab mirrored at the right edge.
        g.drawRegion(imgTabB.getImage(), 0, 0, imgTabB.getImage().getWidth(), imgTabB.getImage().getHeight(), 2, (GameAssets.screenWidth - (ScreenLayout.margin << 1)) - imgTabB.getImage().getWidth(), panelY - imgTabB.getImage().getHeight() + 1, 0);
        textRenderer.drawString(g, subtitle, (GameAssets.screenWidth - (ScreenLayout.margin << 1)) - imgTabB.getImage().getWidth() + (GameAssets.highscoreTabAImage.getImage().getWidth() >> 1), panelY - (imgTabB.getImage().getHeight() >> 1) + 1, 7);
        // Subtraction binds before the shift, so each arrow is centred at (screenWidth - width) /
        // 2.
        g.drawImage(GameAssets.upArrowImage.getImage(), GameAssets.screenWidth - GameAssets.upArrowImage.getImage().getWidth() >> 1, panelY + 2, 0);
        g.drawImage(GameAssets.downArrowImage.getImage(), GameAssets.screenWidth - GameAssets.downArrowImage.getImage().getWidth() >> 1, (panelY + panelHeight) - 2 - GameAssets.downArrowImage.getImage().getHeight(), 0);
        rowY = panelY + 2 + GameAssets.downArrowImage.getImage().getHeight();
        // Clips to the area between the arrows and shifts by -scrollOffset so rows scroll under
        // the clip; both are undone after the loop so the back button draws unshifted over the
        // whole screen.
        g.setClip(panelX, rowY, panelWidth, panelHeight - (GameAssets.downArrowImage.getImage().getHeight() << 1) - 4);
        g.translate(0, -scrollOffset);
        for(int row = 0; row < list.length; row++)
        {
            item = list[row];
            // Rows advance by one line height, as the scroll range counts them. With 12 px lines,
            // rows land at +0, +12, +24.
            textRenderer.drawString(g, item, GameAssets.screenWidth >> 1, rowY, 4);
            rowY += textRenderer.getLineHeight();
        }

        g.translate(0, scrollOffset);
        g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        // The back button is positioned only here, so pointer hits on it work only after a paint.
        backButton.setPosition((GameAssets.screenWidth - backButton.getWidth()) - ScreenLayout.margin, (GameAssets.screenHeight - backButton.getHeight()) - 3);
        backButton.paint(g);
    }

        /**
         * Scrolls by the movement since lastY, which handlePointer sets. Moving from 100 to 90
         * adds 10 to scrollOffset. Short lists never scroll.
         */
        public final void dragScroll(int y) {
            String items[] = firstItems;
            if (activeList != 0)
                items = secondItems;

            // startY is where paint draws the first row.
            int startY = (ScreenLayout.margin << 1) + GameAssets.highscoreTabBImage.getImage().getHeight() + 2 + GameAssets.downArrowImage.getImage().getHeight();
            int rectHeight = GameAssets.screenHeight - (ScreenLayout.margin << 1) - (GameAssets.highscoreTabAImage.getImage().getHeight() << 1) - (GameAssets.upArrowImage.getImage().getHeight() << 1) - 2 - 2 - startY;
            // lastY moves only when the list is tall enough to scroll, and the offset is not
            // clamped here; paint clamps it on the next frame.
            if (items.length * textRenderer.getLineHeight() > rectHeight) {
                int delta = lastY - y;
                scrollOffset += delta;
                lastY = y;
            }
        }

        public final void handleKey(int keyCode, int gameAction)
	{
		// The back key is recognised from the key code alone.
		if (GameUtils.isBackKey(keyCode))
		{
			CricketCanvas.setState(2);
			return;
		}

		String items[] = firstItems;

		if(activeList != 0)
			items = secondItems;

		// Either tab key toggles between list 0 and 1 via 1 - activeList. Only that call is
		// conditional, so the scroll handling below runs on every key, using the list chosen
		// before the toggle.
		if (GameUtils.isFirstTabHit(keyCode, gameAction)
	    ||  GameUtils.isSecondTabHit(keyCode, gameAction))
	    	selectList(1 - activeList);
	    	int bottomY = GameAssets.screenHeight - (ScreenLayout.margin << 1) - (GameAssets.highscoreTabAImage.getImage().getHeight() << 1) - (GameAssets.upArrowImage.getImage().getHeight() << 1) - 2 - 2;
			int topY = (ScreenLayout.margin << 1) + GameAssets.highscoreTabBImage.getImage().getHeight() + 2 + GameAssets.downArrowImage.getImage().getHeight();
			int rectHeight = bottomY - topY;
			// Up and down keys scroll only when the rows are taller than the area between the
			// arrows.
			if (items.length * textRenderer.getLineHeight() > rectHeight)
			{
			if (GameUtils.isUpHit(keyCode, gameAction))
			{
			// Steps by a whole line; from 5 with 12 px lines it reaches -7, which paint clamps to
			// 0.
			if (scrollOffset > 0)
				scrollOffset -= textRenderer.getLineHeight();
			return;
			}
			if (GameUtils.isDownHit(keyCode, gameAction))
			{
			// This can step past the total, e.g. 115 becomes 127 with 12 px lines, and paint
			// clamps it to 120.
			if (scrollOffset < items.length * textRenderer.getLineHeight())
			scrollOffset += textRenderer.getLineHeight();
			}
			}
        }

	public final void handlePointer(int x, int y)
    {
		if (backButton.hitTest(x, y))
        {
		    CricketCanvas.setState(2);
		    return;
        }
 
		// Every touch outside the back button sets the reference point for dragScroll.
		lastY = y;
        int startX1 = ScreenLayout.margin;
        int startY = (ScreenLayout.margin << 1) + GameAssets.highscoreTabBImage.getImage().getHeight();
        // Tab hit rectangles match where paint draws the tabs; touching the tab already active
        // does nothing, so its scroll position is kept.
        if (GameUtils.hitRect(startX1 + ScreenLayout.margin, startY - GameAssets.highscoreTabAImage.getImage().getHeight() + 1, GameAssets.highscoreTabAImage.getImage().getWidth(), GameAssets.highscoreTabAImage.getImage().getHeight(), x, y))
        {
            if(activeList != 0)
                selectList(0);
        } else
        if(GameUtils.hitRect((GameAssets.screenWidth - (ScreenLayout.margin << 1)) - GameAssets.highscoreTabAImage.getImage().getWidth(), startY - GameAssets.highscoreTabAImage.getImage().getHeight() + 1, GameAssets.highscoreTabAImage.getImage().getWidth(), GameAssets.highscoreTabAImage.getImage().getHeight(), x, y) && activeList != 1)
            selectList(1);
    }

}
