package font;

import com.torsato.cricket.CricketCanvas;
import com.torsato.cricket.GameAssets;

/**
 * Loading-time work that comes before the fonts: the images of the innings, its dialogs and the
 * score tables, which CricketCanvas does not load itself.
 */
public final class FontLoader
{
	public static void init(CricketCanvas canvas)
	{
		BitmapFrame[] frames = { GameAssets.helpImage, GameAssets.buttonPauseImage, GameAssets.button01Image,
				GameAssets.button02Image, GameAssets.highscoreTabAImage, GameAssets.highscoreTabBImage,
				GameAssets.ballShadowImage };
		for (int i = 0; i < frames.length; i++)
		{
			frames[i].load();
		}
		// The splash stays up meanwhile; repainting keeps it on screen.
		canvas.repaint();
	}
}
