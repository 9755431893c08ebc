package app.batting;

/**
 * Grid cell flags. Fields are package-private and have no accessors.
 */
public final class Cell
{
	// Column on x axis
	int column;
	// Row on y axis
	int row;
	// Whether cell is walkable
	boolean walkable;
	// Whether cell is visible
	boolean visible;

	public Cell(int column, int row, boolean walkable, boolean visible)
	{
		this.column = column;
		this.row = row;
		this.walkable = walkable;
		this.visible = visible;
	}
}
