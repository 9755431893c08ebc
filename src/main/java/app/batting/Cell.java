package app.batting;

/**
 * How a sheet's frame follows the shared levels. Fields are package-private and have no accessors.
 */
public final class Cell
{
	// Share of the swing level in the frame, percent
	int swingShare;
	// Share of the power level in the frame, percent
	int powerShare;
	// Whether the frame runs against the swing level
	boolean swingReversed;
	// Whether the frame runs against the power level
	boolean powerReversed;

	public Cell(int swingShare, int powerShare, boolean swingReversed, boolean powerReversed)
	{
		this.swingShare = swingShare;
		this.powerShare = powerShare;
		this.swingReversed = swingReversed;
		this.powerReversed = powerReversed;
	}
}
