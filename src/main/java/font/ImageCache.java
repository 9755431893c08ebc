/*
 * Keeps one shared instance with an int-keyed table of Images, and loads PNG resources scaled from
 * a design resolution to the screen size held in GameAssets.
 */
package font;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.torsato.cricket.GameAssets;

public final class ImageCache
{
	private static ImageCache instance;
	private Hashtable images = new Hashtable();

	public static synchronized ImageCache getInstance(){
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	/**
	 * When the screen matches the design size, the image is returned as is. Otherwise each axis
	 * scales by screen over design, so 100 pixels at design 240 on a 320 screen becomes 133, and
	 * -1 keeps an axis. A failure returns null.
	 */
	public static Image loadScaled(String name, int designWidth, int designHeight)
	{
		try {
			Image image = Image.createImage("/" + name + ".png");
			if ((GameAssets.screenWidth == designWidth) && (GameAssets.screenHeight == designHeight)) {
				return image;
			}
			int width;
			if (designWidth == -1) {
				width = image.getWidth();
			} else {
				width = image.getWidth() * GameAssets.screenWidth / designWidth;
			}
			int height;
			if (designHeight == -1) {
				height = image.getHeight();
			} else {
				height = image.getHeight() * GameAssets.screenHeight / designHeight;
			}

			return GameUtils.scale(image, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null image removes the key.
	 */
	protected final void putImage(int key, Image image)
	{
		if (image == null)
			images.remove("" + key);
		else
			images.put("" + key, image);
	}

	protected final Image getImage(int key)
	{
		return (Image)images.get("" + key);
	}
}
