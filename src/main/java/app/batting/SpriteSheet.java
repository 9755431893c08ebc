/*
 * Holds the data for one set of frames: the image base name, frame count, per-frame [width,
 * height] sizes, anchors, a label and a Cell. The getters return the arrays themselves, so a
 * change made through them is seen by every Sprite built from the sheet.
 */
package app.batting;

public final class SpriteSheet
{
	// Name of input images
	private String name;
	// Number of frames
	private int frameCount;
	// Frame sizes
	private int[][] sizes;
	// Anchor points
	private int[][] anchors;
	// Label
	private String label;
	// Cell specification
	private Cell spec;

	public SpriteSheet(String label, String name, int frameCount, int[][] sizes, int[][] anchors, Cell spec)
	{
		this.name = name;
		this.frameCount = frameCount;
		this.sizes = sizes;
		this.label = label;
		this.anchors = anchors;
		this.spec = spec;
	}

	public final String getName()
	{
		return name;
	}
	public final Cell getSpec()
	{
		return spec;
	}
	public final int getFrameCount()
	{
		return frameCount;
	}
	public final String getLabel()
	{
		return label;
	}
	public final int[][] getAnchors()
	{
		return anchors;
	}
	public final int[][] getSizes()
	{
		return sizes;
	}
}
