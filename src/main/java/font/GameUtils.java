package font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.serial.ValueSerializer;

/**
 * Shared helpers: the key tests behind the game's controls, hit rectangles, random numbers,
 * percent scaling, image resampling and RMS records.
 */
public final class GameUtils
{
	// The phone's soft keys, as most handsets and the emulator report them.
	private static final int SOFT_KEY_LEFT = -6;
	private static final int SOFT_KEY_RIGHT = -7;

	private static final Random random = new Random();

	private static boolean isSoftKey(int keyCode)
	{
		return keyCode == SOFT_KEY_LEFT || keyCode == SOFT_KEY_RIGHT;
	}

	/** Pause: either soft key, or the star key. */
	public static boolean isPauseHit(int keyCode)
	{
		return isSoftKey(keyCode) || keyCode == Canvas.KEY_STAR;
	}

	/** The game action's key, or the number key that stands for it. */
	private static boolean isKey(int keyCode, int gameAction, int action, int numberKey)
	{
		return gameAction == action || keyCode == numberKey;
	}

	/** Fire or 5 starts a swing charge. */
	public static boolean isFireHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.FIRE, Canvas.KEY_NUM5);
	}

	/** Left or 4 drops the power to its minimum. */
	public static boolean isMinPowerHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.LEFT, Canvas.KEY_NUM4);
	}

	/** Right or 6 raises the power to its maximum. */
	public static boolean isMaxPowerHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.RIGHT, Canvas.KEY_NUM6);
	}

	/** Up or 2 raises the swing. */
	public static boolean isSwingUpHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.UP, Canvas.KEY_NUM2);
	}

	/** Down or 8 lowers the swing. */
	public static boolean isSwingDownHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.DOWN, Canvas.KEY_NUM8);
	}

	/** Back from the score tables: either soft key, or 0. */
	public static boolean isBackKey(int keyCode)
	{
		return isSoftKey(keyCode) || keyCode == Canvas.KEY_NUM0;
	}

	/** The score tables' tabs: left or 4, right or 6. */
	public static boolean isFirstTabHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.LEFT, Canvas.KEY_NUM4);
	}

	public static boolean isSecondTabHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.RIGHT, Canvas.KEY_NUM6);
	}

	/** The score tables' scrolling: up or 2, down or 8. */
	public static boolean isUpHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.UP, Canvas.KEY_NUM2);
	}

	public static boolean isDownHit(int keyCode, int gameAction)
	{
		return isKey(keyCode, gameAction, Canvas.DOWN, Canvas.KEY_NUM8);
	}

	/** Whether (px, py) lies in the rectangle at (x, y) of size w x h, right and bottom edges excluded. */
	public static boolean hitRect(int x, int y, int w, int h, int px, int py)
	{
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** A random whole number from a up to, but not including, b. */
	public static int randomInt(int a, int b)
	{
		if (b <= a)
		{
			return a;
		}
		return a + random.nextInt(b - a);
	}

	public static int random(int a, int b)
	{
		return randomInt(a, b);
	}

	/** Changes every value by percent: 50 with -20 gives 40. */
	public static void scaleKeys(int[][] keys, int percent)
	{
		for (int i = 0; i < keys.length; i++)
		{
			for (int j = 0; j < keys[i].length; j++)
			{
				keys[i][j] = scaleValue(keys[i][j], percent);
			}
		}
	}

	public static int scaleValue(int value, int percent)
	{
		return value + value * percent / 100;
	}

	public static int scaleByPercent(float value, float percent)
	{
		return (int) (value + value * percent / 100f);
	}

	/** Resamples the image to w x h by nearest pixel, keeping transparency. */
	public static Image scale(Image image, int w, int h)
	{
		int sw = image.getWidth();
		int sh = image.getHeight();
		int[] src = new int[sw * sh];
		image.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++)
		{
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++)
			{
				dst[y * w + x] = src[row + x * sw / w];
			}
		}
		return Image.createRGBImage(dst, w, h, true);
	}

	/** Keeps data as record 1, the only record, of the store called name. Failures are printed. */
	public static void saveRecord(String name, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/** The record saved under name; a store that does not exist throws. */
	public static byte[] loadRecord(String name) throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, false);
		try
		{
			return store.getRecord(1);
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	public static byte[] toBytes(Object value)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ValueSerializer.write(value, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static Object fromBytes(byte[] data) throws IOException
	{
		return ValueSerializer.read(new ByteArrayInputStream(data));
	}
}
