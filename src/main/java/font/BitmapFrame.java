package font;

import javax.microedition.lcdui.Image;

/**
 * One image of GameAssets: "/name.png", drawn for the 640 x 360 design screen and scaled to the
 * real one when loaded. The image itself is kept in ImageCache under this frame's key. A screen
 * loads its images before it is shown; one that is drawn after its release (a frame painted while
 * the loader tears the screen down) is loaded again rather than drawn as null.
 */
public final class BitmapFrame
{
	private static int nextKey = 0;

	private final String name;
	private final int key;

	public BitmapFrame(String name)
	{
		this.name = name;
		this.key = nextKey++;
	}

	public final Image getImage()
	{
		if (isReleased())
		{
			load();
		}
		return ImageCache.getInstance().getImage(key);
	}

	public final void load()
	{
		ImageCache.getInstance().putImage(key, ImageCache.loadScaled(name, 640, 360));
	}

	public final void release()
	{
		ImageCache.getInstance().putImage(key, null);
	}

	public final boolean isReleased()
	{
		return ImageCache.getInstance().getImage(key) == null;
	}
}
