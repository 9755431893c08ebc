/*
 * A Sprite that also maps each frame index to an [x, y] pair; setCells must come first, with a row
 * for every frame.
 */
package app.batting;

public final class TileSprite extends Sprite
{
	private int[][] cells;
	public TileSprite(SpriteSheet data)
	{
		super(data);
	}
	public final void setCells(int[][] cells)
	{
		this.cells = cells;
	}
	public final int frameX()
	{
		return cells[this.getFrame()][0];
	}
	public final int frameY()
	{
		return cells[this.getFrame()][1];
	}
}
