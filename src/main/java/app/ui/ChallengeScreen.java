/*
 * Shows the challenges a page at a time and turns keys and touches into a choice. invalidate opens
 * the page holding the highest unlocked challenge. draw and rowAt work out row positions from the
 * same image sizes, so touches match what is painted. offset, selected and pressedRow are shared
 * by every handler, and choose passes only unlocked rows on to the owner.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;
import font.GameUtils;
import game.ChallengeManager;
import game.TouchListener;

/**
 * The challenge list, a page of rows at a time. A row is completed, unlocked (below
 * ChallengeManager.getCurrentLevel()) or locked; choosing an unlocked row tells the owner
 * onTouch(screenType, row on the page), and getOffset() gives the page's first row.
 */
public final class ChallengeScreen
{
	/**
	 * Rows per page. offset starts at a multiple of this and changePage moves it by whole pages,
	 * so it stays a multiple.
	 */
	private static final int PAGE_SIZE = 4;

	private final int screenType;
	private final TouchListener owner;
	private final Button backButton = new Button("Back");
	private int offset;
	private int selected;
	/**
	 * -1 means no row is held down. A press sets it, and the next release always clears it.
	 */
	private int pressedRow = -1;

	public ChallengeScreen(int screenType, TouchListener owner, ChallengeManager manager)
	{
		this.screenType = screenType;
		this.owner = owner;
	}

	public final int getOffset()
	{
		return offset;
	}

	/** Loads what the screen draws and shows the page of the highest unlocked challenge. */
	public final void invalidate()
	{
		GameAssets.upArrowImage.load();
		GameAssets.downArrowImage.load();
		GameAssets.cupSelectImage.load();
		GameAssets.cupWinImage.load();
		GameAssets.cupUnlockImage.load();
		// Level 6 of 12 gives highest 5, offset 4 and selected 1. Level 0 gives highest -1, offset
		// 0 (the division truncates) and selected -1, so no row is highlighted.
		int highest = Math.min(ChallengeManager.getCurrentLevel(), ChallengeManager.getChallengeCount()) - 1;
		offset = highest / PAGE_SIZE * PAGE_SIZE;
		selected = highest - offset;
		pressedRow = -1;
	}

	private int rowsOnPage()
	{
		// Only the last page can be short: 10 challenges at offset 8 leave 2 rows.
		return Math.min(PAGE_SIZE, ChallengeManager.getChallengeCount() - offset);
	}

	private int rowHeight()
	{
		// Rows step by the image height plus a margin. rowAt hit-tests only the image height, so
		// the gap between rows selects nothing.
		return GameAssets.cupSelectImage.getImage().getHeight() + ScreenLayout.margin;
	}

	private int firstRowY()
	{
		return (ScreenLayout.margin << 1) + GameAssets.upArrowImage.getImage().getHeight();
	}

	private int rowX()
	{
		return (GameAssets.screenWidth - GameAssets.cupSelectImage.getImage().getWidth()) >> 1;
	}

	private int downArrowY()
	{
		// Placed below a full page even when the last page is short, so the arrow stays put.
		return firstRowY() + PAGE_SIZE * rowHeight();
	}

	private int arrowX()
	{
		return (GameAssets.screenWidth - GameAssets.upArrowImage.getImage().getWidth()) >> 1;
	}

	public final void draw(Graphics g)
	{
		g.drawImage(GameAssets.menuImage.getImage(), 0, 0, 0);
		if (offset > 0)
			g.drawImage(GameAssets.upArrowImage.getImage(), arrowX(), ScreenLayout.margin, 0);
		if (offset + PAGE_SIZE < ChallengeManager.getChallengeCount())
			g.drawImage(GameAssets.downArrowImage.getImage(), arrowX(), downArrowY(), 0);
		int current = ChallengeManager.getCurrentLevel();
		int rowWidth = GameAssets.cupSelectImage.getImage().getWidth();
		int rowHeight = GameAssets.cupSelectImage.getImage().getHeight();
		for (int row = 0; row < rowsOnPage(); row++)
		{
			int index = offset + row;
			int y = firstRowY() + row * rowHeight();
			if (row == selected)
				g.drawImage(GameAssets.cupSelectImage.getImage(), rowX(), y, 0);
			else
			{
				g.setColor(0xfac47f);
				g.fillRect(rowX(), y, rowWidth, rowHeight);
			}
			String state = "Locked";
			// With current level 3, indexes 0 and 1 are completed, 2 is unlocked and 3 onward are
			// locked.
			if (index < current - 1)
			{
				state = "Completed";
				g.drawImage(GameAssets.cupWinImage.getImage(), rowX() + 4, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
			}
			else if (index < current)
			{
				state = "Unlocked";
				g.drawImage(GameAssets.cupUnlockImage.getImage(), rowX() + 4, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
			}
			GameAssets.fontBold.drawString(g, "Challenge " + (index + 1) + " - " + state, GameAssets.screenWidth >> 1, y + (rowHeight >> 1), 7);
		}
		// handlePointerPressed hit-tests the Back button where the latest draw placed it.
		backButton.setPosition(GameAssets.screenWidth - backButton.getWidth() - ScreenLayout.margin, GameAssets.screenHeight - backButton.getHeight() - 3);
		backButton.paint(g);
	}

	private void changePage(int step)
	{
		int next = offset + step * PAGE_SIZE;
		// Steps past either end are ignored and leave selected as it was.
		if (next >= 0 && next < ChallengeManager.getChallengeCount())
		{
			offset = next;
			selected = 0;
		}
	}

	/** Starts the challenge of the row, unless it is locked. */
	private void choose(int row)
	{
		// Passes the row on the page, not the challenge index; the owner adds getOffset() to get
		// the index.
		if (offset + row < ChallengeManager.getCurrentLevel())
			owner.onTouch(screenType, row);
	}

	public final void handleKey(int keyCode, int gameAction)
	{
		if (GameUtils.isBackKey(keyCode))
			CricketCanvas.setState(2);
		else if (GameUtils.isUpHit(keyCode, gameAction))
		{
			if (selected > 0)
				selected--;
			else if (offset > 0)
			{
				changePage(-1);
				// Every page before the last is full, so the previous page's last row exists.
				selected = PAGE_SIZE - 1;
			}
		}
		else if (GameUtils.isDownHit(keyCode, gameAction))
		{
			// At the last row this moves to the next page's first row. On the last page changePage
			// does nothing.
			if (selected < rowsOnPage() - 1)
				selected++;
			else
				changePage(1);
		}
		else if (GameUtils.isFirstTabHit(keyCode, gameAction))
			changePage(-1);
		else if (GameUtils.isSecondTabHit(keyCode, gameAction))
			changePage(1);
		else if (GameUtils.isFireHit(keyCode, gameAction))
			choose(selected);
	}

	private int rowAt(int x, int y)
	{
		for (int row = 0; row < rowsOnPage(); row++)
		{
			if (GameUtils.hitRect(rowX(), firstRowY() + row * rowHeight(), GameAssets.cupSelectImage.getImage().getWidth(),
					GameAssets.cupSelectImage.getImage().getHeight(), x, y))
				return row;
		}
		return -1;
	}

	/** A touch press: Back, the page arrows, or selecting a row. */
	public final void handlePointerPressed(int x, int y)
	{
		int arrowWidth = GameAssets.upArrowImage.getImage().getWidth();
		int arrowHeight = GameAssets.upArrowImage.getImage().getHeight();
		// Cleared first, so a press on Back or an arrow cannot be completed by a later release.
		pressedRow = -1;
		if (backButton.hitTest(x, y))
			CricketCanvas.setState(2);
		else if (GameUtils.hitRect(arrowX(), ScreenLayout.margin, arrowWidth, arrowHeight, x, y))
			changePage(-1);
		else if (GameUtils.hitRect(arrowX(), downArrowY(), arrowWidth, arrowHeight, x, y))
			changePage(1);
		else
		{
			pressedRow = rowAt(x, y);
			if (pressedRow != -1)
				selected = pressedRow;
		}
	}

	/** A touch release on the row that was pressed chooses it. */
	public final void handlePointerReleased(int x, int y)
	{
		// Dragging off the pressed row before releasing cancels the choice.
		if (pressedRow != -1 && rowAt(x, y) == pressedRow)
			choose(pressedRow);
		pressedRow = -1;
	}
}
