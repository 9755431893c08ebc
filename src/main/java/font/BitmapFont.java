/*
 * Loads a packed bitmap font from a byte array, turns every frame of every palette sheet into an
 * Image, and draws text with it. load parses the header, palettes, frame sizes, rows and kerning
 * tables, then calls decodeFrame for each frame. Row 0 maps a character's position in the charset
 * string to a frame, offsets and flip flags. drawString and drawWrapped look characters up there,
 * and drawGlyph draws them from the sheet chosen by currentFrame. Palette, depth and colour-key
 * state is static, so each load replaces it for every instance.
 */
package font;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import geom.WordWrapper;

public final class BitmapFont
{
	private int frameCount;
	private int rowCount;
	private int kerningCount;
	private boolean hasAnchors = false;
	private Image[][] glyphImages;
	/**
	 * Set by load when a palette entry is the magenta key, and passed as the alpha flag to
	 * createRGBImage and drawRGB so that key pixels draw transparent.
	 */
	private static boolean useColorKey = false;
	private int[] frameWidths;
	private int[] frameHeights;
	private int[] rowLengths;
	private int[][] rowGlyphIndex;
	private int[][] rowX;
	private int[][] rowY;
	private int[] anchorX;
	private int[] anchorY;
	private int[] anchorWidth;
	private int[] anchorHeight;
	private int[] kernLengths;
	private int[][] kernChars;
	private int[][] kernX;
	private int[][] kernY;
	/**
	 * Depth code read by decodeFrame: 1, 2, 3 and 4 pack 8, 4, 2 and 1 palette indices per byte.
	 */
	private static int bitDepth;
	private static int colorMode;
	/**
	 * One palette of ready ARGB ints per sheet, indexed by sheet number.
	 */
	private static int[][] palettes = new int[256][];
	private static int paletteSize;
	/**
	 * Bit 0 of each entry mirrors the glyph left to right, and bit 1 flips it top to bottom.
	 */
	private byte[][] rowFlags;
	private byte[][] kernSpacing;
	private byte[][] kernFlags;
	private int[][][] kernFrames;
	private byte[] pixelBuffer;
	/**
	 * Holds all frames' packed pixels back to back, and frameByteLengths gives each frame's share.
	 */
	private byte[] packedData;
	private int[] frameByteLengths;
	private int sheetCount = 0;
	/**
	 * Sheet index used by drawGlyph; savedFrame is the sheet that the draw methods restore when
	 * they finish.
	 */
	private int currentFrame = 0;
	private int[][] animPhase;
	private int savedFrame;
	private String charset = "";
	private int spaceWidth = 0;
	private int lineHeight = 0;
	private static int spare = 0;
	/**
	 * The wrap buffers are static and hold 140 lines, so every instance shares them.
	 */
	private static int maxLines = 140;
	private static char[][] lineChars;
	private static int lineCount;
	private static int[] lineWidths = new int[140];
	private int yOffset;

	/**
	 * Unpacks one frame's indices from packedData, maps them through the given sheet's palette to
	 * ARGB, then applies the mirror flags in place.
	 */
	private int[] decodeFrame(int paletteIndex, int glyph, int flags)
	{
		int pixelCount = frameWidths[glyph] * frameHeights[glyph];

		pixelBuffer = new byte[pixelCount];
		int dataPos = 0;

		int pix;
		// A frame starts at the sum of the earlier frames' byte lengths: with lengths 2 and 3
		// before it, frame 2 starts at byte 5.
		for (pix = 0; pix < glyph; ++pix)
			dataPos += frameByteLengths[pix];

		if (bitDepth == 1)
		{
			// Lowest bit first; the inner pix++ steps plus the loop's ++pix advance eight per
			// byte, and the guards keep a frame's last byte from writing past the buffer.
			for (pix = 0; pix < pixelCount; ++pix)
			{
				byte packed = (byte)packedData[dataPos++];

				pixelBuffer[pix++] = (byte)(packed & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 1 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 2 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 3 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 4 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 5 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)(packed >> 6 & 1);
				if (pix < pixelCount)
					pixelBuffer[pix] = (byte)(packed >> 7 & 1);
			}
		}
		else if (bitDepth == 2)
		{
			for (pix = 0; pix < pixelCount; ++pix)
			{
				byte packed = (byte)packedData[dataPos++];

				// Masking with 255 before shifting keeps the sign bits of a negative byte out of
				// the upper indices.
				pixelBuffer[pix++] = (byte)(packed & 255 & 3);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)((packed & 255) >> 2 & 3);
				if (pix < pixelCount)
					pixelBuffer[pix++] = (byte)((packed & 255) >> 4 & 3);
				if (pix < pixelCount)
					pixelBuffer[pix] = (byte)((packed & 255) >> 6 & 3);
			}
		}
		else if (bitDepth == 3)
		{
			// Depth code 3 stores two 4-bit indices per byte, low nibble first.
			for (pix = 0; pix < pixelCount; ++pix)
			{
				byte packed = (byte)packedData[dataPos++];

				pixelBuffer[pix++] = (byte)(packed & 15);
				if (pix < pixelCount)
					pixelBuffer[pix] = (byte)(packed >> 4 & 15);
			}
		}
		else if (bitDepth == 4)
		{
			for (pix = 0; pix < pixelCount; ++pix)
			{
				byte packed = (byte)packedData[dataPos++];

				pixelBuffer[pix] = packed;
			}
		}

		int[] result = new int[frameWidths[glyph] * frameHeights[glyph]];

		for (pix = 0; pix < result.length; ++pix)
		{
			// Masking with & 255 makes the index unsigned, so bytes 128 to 255 reach the upper
			// half of a 256-entry palette.
			result[pix] = palettes[paletteIndex][pixelBuffer[pix] & 255];
		}

		pixelBuffer = null;

		// horizontal mirror
		if ((flags & 1) != 0)
		{
			int total = frameWidths[glyph] * frameHeights[glyph];
			// Columns swap in pairs up to half the width, so with an odd width the middle column
			// stays put.
			int half = frameWidths[glyph] >> 1;

			for (int row = 0; row < total; row += frameWidths[glyph])
			{
				int left = 0;
				int right = frameWidths[glyph] - 1;

				while (left < half)
				{
					int tmp = result[row + left];

					result[row + left] = result[row + right];
					result[row + right] = tmp;
					++left;
					--right;
				}
			}
		}

		// vertical mirror
		if ((flags & 2) != 0)
		{
			int top = 0;

			int topRow = 0;

			int bottomRow = frameWidths[glyph] * (frameHeights[glyph] - 1);

			// For a height of 5, rows 0 and 4 swap, then rows 1 and 3, and row 2 stays.
			while (top < frameHeights[glyph] >> 1)
			{
				for (int col = 0; col < frameWidths[glyph]; ++col)
				{
					int tmp = result[topRow + col];

					result[topRow + col] = result[bottomRow + col];
					result[bottomRow + col] = tmp;
				}

				++top;
				topRow += frameWidths[glyph];
				bottomRow -= frameWidths[glyph];
			}
		}

		return result;
	}

	/**
	 * Bit 7 is the sign and the low seven bits are the size: 0x05 gives 5, 0x85 gives -5 and 0x80
	 * gives 0.
	 */
	private static int toSignedMagnitude(byte b1) {
		int result;
		int sign = (b1 & 128) >> 7;


		byte magnitude = (byte)(b1 & 127);
		int value = magnitude;

		if (sign == 1)
			result = -value;
		else {
			result = value;
		}
		return result;
	}

	/**
	 * Draws the character at position glyph in row 0: it finds the frame, adds the row's x and y
	 * offsets, and draws the current sheet's Image with the transform for its flip flags, decoding
	 * raw pixels instead when there is no Image.
	 */
	private void drawGlyph(Graphics graphics, int sheet, int glyph, int x, int y, int unused)
	{
		int index = rowGlyphIndex[0][glyph];
		int baseX = x + rowX[0][glyph];
		int baseY = y + rowY[0][glyph];
		int flags = 0 ^ rowFlags[0][glyph] & 15;
		int drawY = baseY;
		int drawX = baseX;
		int idx = index;
		Graphics gfx = graphics;
		BitmapFont font = this;
		int width = frameWidths[idx] & 255;
		int height = font.frameHeights[idx] & 255;

		Image image = font.glyphImages[font.currentFrame][idx];
		if(image == null){
			gfx.drawRGB(font.decodeFrame(font.currentFrame, idx, flags), 0, width, 
					drawX, drawY, width, height, useColorKey);
		}else{
		// These are Sprite transforms: 3 turns the image 180 degrees (both flips), 2 mirrors it, 1
		// flips it top to bottom and 0 leaves it as is, which matches decodeFrame's flags.
		if ((flags & 1) != 0) {
			if ((flags & 2) != 0) {
				gfx.drawRegion(image, 0, 0, width, height, 3, drawX, drawY, 0);

			}
			else {
				gfx.drawRegion(image, 0, 0, width, height, 2, drawX, drawY, 0);
			}
		} else if ((flags & 2) != 0) {
			gfx.drawRegion(image, 0, 0, width, height, 1, drawX, drawY, 0);
		} else {
			gfx.drawRegion(image, 0, 0, width, height, 0, drawX, drawY, 0);
		}
	}

	}

	/**
	 * Sets both the drawing sheet and the restored one, so the choice lasts across draws.
	 */
	public final void setFrame(int frame)
	{
		this.currentFrame = frame;
		this.savedFrame = frame;
	}

	/**
	 * Changes the sheet only until the next drawString or drawWrapped reaches its end and calls
	 * setFrame(savedFrame).
	 */
	public final void pushFrame(int frame)
	{
		this.savedFrame = this.currentFrame;
		this.currentFrame = frame;
	}

	/**
	 * Byte order: one skipped byte, colour mode, depth code, sheet count, anchor flag, palette
	 * size, then palettes, frame sizes, rows, kerning tables and packed pixels. A parse error is
	 * printed and parsing stops there.
	 */
	public final void load(byte[] data, String charsetName, boolean flag)
	{
		this.charset = charsetName;

		int convert = 1;

		byte[] bytes = data;

		BitmapFont font = this;
		try
		{
			int pos = 0;

			++pos;

			// Colour mode 0 stores four bytes per palette entry and mode 1 stores three, least
			// significant first.
			colorMode = bytes[1];
			++pos;

			bitDepth = bytes[2];
			++pos;

			font.sheetCount = bytes[3];
			++pos;

			if ((bytes[4] & 255) != 0)
				font.hasAnchors = true;
			else
				font.hasAnchors = false;

			++pos;

			paletteSize = bytes[5] & 255;
			++pos;

			// A sheet count of 0 means one sheet.
			font.sheetCount = font.sheetCount == 0 ? 1 : font.sheetCount;

			useColorKey = false;

			for (int sheet = 0; sheet < font.sheetCount; ++sheet)
			{
				palettes[sheet] = new int[paletteSize];

				for (int entry = 0; entry < paletteSize; ++entry)
				{
					if (colorMode == 0)
					{
						palettes[sheet][entry] = (bytes[pos++] & 255) + ((bytes[pos++] & 255) << 8) + ((bytes[(pos++)] & 255) << 16) + ((bytes[(pos++)] & 255) << 24);

						// A stored 0 is nudged to 1 so that black does not become the transparent
						// 0.
						if (palettes[sheet][entry] == 0)
							palettes[sheet][entry] = 1;
						// magenta marks the transparent colour
						if (palettes[sheet][entry] == 16711935)
						{
							palettes[sheet][entry] = 0;
							useColorKey = true;
						}
						else
						{
							palettes[sheet][entry] = -palettes[sheet][entry];
						}

						// Negate, mask to 24 bits, then negate again to get 0xFF000000 plus the
						// colour: 0x000001 becomes -1, masks to 0xFFFFFF and ends as 0xFF000001,
						// which is opaque. The key's 0 stays 0.
						palettes[sheet][entry] = -(palettes[sheet][entry] & 16777215);
					}
					else if (colorMode == 1)
					{
						palettes[sheet][entry] = (bytes[pos++] & 255) + ((bytes[pos++] & 255) << 8) + ((bytes[(pos++)] & 255) << 16);

						if (palettes[sheet][entry] == 0)
							palettes[sheet][entry] = 1;
						if (palettes[sheet][entry] == 16711935)
						{
							palettes[sheet][entry] = 0;
							useColorKey = true;
						}
						else
						{
							palettes[sheet][entry] = -palettes[sheet][entry];
						}

						palettes[sheet][entry] = -(palettes[sheet][entry] & 16777215);
					}
				}
			}

			font.frameCount = bytes[pos++] & 255;
			font.frameWidths = new int[font.frameCount];
			font.frameHeights = new int[font.frameCount];

			for (int frame = 0; frame < font.frameCount; ++frame)
			{
				font.frameWidths[frame] = (bytes[pos++] & 255);
				font.frameHeights[frame] = (bytes[pos++] & 255);
			}

			// Each row holds a length, then per entry a frame index, signed x and y offsets and a
			// flag byte, plus four anchor bytes when the header's flag is set.
			font.rowCount = (bytes[pos++] & 255);
			font.rowLengths = new int[font.rowCount];
			font.rowGlyphIndex = new int[font.rowCount][];
			font.rowX = new int[font.rowCount][];
			font.rowY = new int[font.rowCount][];

			font.anchorX = new int[font.rowCount];
			font.anchorY = new int[font.rowCount];
			font.anchorWidth = new int[font.rowCount];
			font.anchorHeight = new int[font.rowCount];
			font.rowFlags = new byte[font.rowCount][];
			for (int row = 0; row < font.rowCount; ++row)
			{
				font.rowLengths[row] = (bytes[pos++] & 255);
				font.rowGlyphIndex[row] = new int[font.rowLengths[row]];
				font.rowX[row] = new int[font.rowLengths[row]];
				font.rowY[row] = new int[font.rowLengths[row]];
				font.rowFlags[row] = new byte[font.rowLengths[row]];
				for (int glyph = 0; glyph < font.rowLengths[row]; ++glyph)
				{
					font.rowGlyphIndex[row][glyph] = (bytes[pos++] & 255);
					font.rowX[row][glyph] = toSignedMagnitude((byte)bytes[pos++]);
					font.rowY[row][glyph] = toSignedMagnitude((byte)bytes[pos++]);
					font.rowFlags[row][glyph] = (byte)bytes[pos++];
				}

				if (font.hasAnchors)
				{
					font.anchorX[row] = toSignedMagnitude((byte)bytes[pos++]);
					font.anchorY[row] = toSignedMagnitude((byte)bytes[pos++]);
					font.anchorWidth[row] = (bytes[pos++] & 255);
					font.anchorHeight[row] = (bytes[pos++] & 255);
				}
				else {
					font.anchorHeight = (font.anchorWidth = font.anchorY = font.anchorX = null);
				}

			}

			// Kerning tables each have a length, then five bytes per entry: character, signed x,
			// signed y, spacing and flags.
			font.kerningCount = (bytes[pos++] & 255);
			font.kernLengths = new int[font.kerningCount];
			font.kernChars = new int[font.kerningCount][];
			font.kernX = new int[font.kerningCount][];
			font.kernY = new int[font.kerningCount][];
			font.kernSpacing = new byte[font.kerningCount][];
			font.kernFlags = new byte[font.kerningCount][];
			for (int kern = 0; kern < font.kerningCount; ++kern)
			{
				font.kernLengths[kern] = (bytes[pos++] & 255);
				font.kernX[kern] = new int[font.kernLengths[kern]];
				font.kernY[kern] = new int[font.kernLengths[kern]];
				font.kernChars[kern] = new int[font.kernLengths[kern]];
				font.kernSpacing[kern] = new byte[font.kernLengths[kern]];
				font.kernFlags[kern] = new byte[font.kernLengths[kern]];
				for (int pair = 0; pair < font.kernLengths[kern]; ++pair)
				{
					font.kernChars[kern][pair] = (bytes[pos++] & 255);
					font.kernX[kern][pair] = toSignedMagnitude((byte)bytes[pos++]);
					font.kernY[kern][pair] = toSignedMagnitude((byte)bytes[pos++]);
					font.kernSpacing[kern][pair] = (byte)bytes[pos++];
					font.kernFlags[kern][pair] = (byte)bytes[pos++];
				}
			}

            font.glyphImages = new Image[font.sheetCount][font.frameCount];

			int totalBytes = 0;
			font.frameByteLengths = new int[font.frameCount];

			// packed byte size of each frame depends on the bits per pixel
			for (int frame = 0; frame < font.frameCount; ++frame)
			{				
				// Byte counts round up: a 5x3 frame has 15 pixels, so depth code 1 needs 15 >> 3 =
				// 1 byte plus 1 for the remainder, and depth code 4 keeps 15.
				int byteCount = font.frameWidths[frame] * font.frameHeights[frame];

				if (bitDepth == 1) {
					byteCount >>= 3;
					if (font.frameWidths[frame] * font.frameHeights[frame] % 8 != 0)
						++byteCount;
				} else if (bitDepth == 2) {
					byteCount >>= 2;
					if (font.frameWidths[frame] * font.frameHeights[frame] % 4 != 0)
						++byteCount;
				} else if (bitDepth == 3) {
					byteCount >>= 1;
					if (font.frameWidths[frame] * font.frameHeights[frame] % 2 != 0) {
						++byteCount;
					}

				}

				font.frameByteLengths[frame] = byteCount;
				totalBytes += byteCount;
			}

			font.packedData = new byte[totalBytes];

			for (int i = 0; i < totalBytes; ++i)
			{
				font.packedData[i] = bytes[pos++];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (convert != 0)
		{
			BitmapFont fontRef = font;
			for (int sheet = 0; sheet < fontRef.sheetCount; ++sheet)
			{
				int sheetIndex = sheet;
				BitmapFont fontLocal = fontRef;
				for (int glyph = 0; glyph < fontLocal.frameCount; ++glyph)
				{
					// Images are built unflipped, and drawGlyph applies the row flags as a
					// transform at draw time.
					fontLocal.glyphImages[sheetIndex][glyph] = Image.createRGBImage(
							fontLocal.decodeFrame(sheetIndex, glyph, 0), 
							fontLocal.frameWidths[glyph], 
							fontLocal.frameHeights[glyph], useColorKey);

					// Line height is the tallest frame across all sheets.
					if (fontLocal.glyphImages[sheetIndex][glyph].getHeight() > fontLocal.lineHeight)
						fontLocal.lineHeight = fontLocal.glyphImages[sheetIndex][glyph].getHeight();
				}
			}
			BitmapFont fontLocal = fontRef;

			fontRef.packedData = (fontRef.pixelBuffer = null);
			fontLocal.frameByteLengths = null;

			System.gc();
		}
		BitmapFont fontRef = font;
		font.animPhase = new int[fontRef.kerningCount][1];
		fontRef.kernFrames = new int[fontRef.kerningCount][][];

		for (int kern = 0; kern < fontRef.kerningCount; ++kern)
		{
			fontRef.animPhase[kern][0] = 0;
			fontRef.kernFrames = new int[fontRef.kerningCount][fontRef.kernLengths[kern]][1];
			for (int pair = 0; pair < fontRef.kernLengths[kern]; ++pair)
			{
				fontRef.kernFrames[kern][pair][0] = 0;
			}
		}
		// The space advance is reset to frame 0's width here, so setSpaceWidth only takes effect
		// after load.
		spaceWidth = frameWidths[0];
	}

	public final int getLineHeight()
	{
		return this.lineHeight;
	}

	/**
	 * Returns -1 for a character that is not in the charset or lies past row 0.
	 */
	public final int getGlyphHeight(char c)
	{
		int indexOf;

		if (((indexOf = this.charset.indexOf(c)) >= 0) && (indexOf < this.rowLengths[0])) {
			int glyph = this.rowGlyphIndex[0][indexOf];
			return this.frameHeights[glyph];
		}

		return -1;
	}
	
	private int getCharAdvance(char c)
	{
		// '^' and newline take no horizontal space, and nor do characters outside the charset, or
		// past the end of row 0, which drawString skips.
		if(c == '^' || c == '\n')
			return 0;
		if (c == ' ')
			return this.spaceWidth;

		int indexOf;
		if (((indexOf = this.charset.indexOf(c)) >= 0) && 
				(indexOf < this.rowLengths[0
				                           ])) {
			int glyph = this.rowGlyphIndex[0][indexOf];

			return this.frameWidths[glyph];
		}

		return 0;
	}

	public final int getStringWidth(String text)
	{
		int width = 0;
		for(int i = 0; i < text.length(); i++){
			width += getCharAdvance(text.charAt(i));
		}
		return width;
	}

	/**
	 * Align 2 shifts x left by the full width and 4 or 7 by half, while 3 or 7 moves y up half a
	 * line: a 13-pixel string at x = 50 with align 4 starts at 44.
	 */
	public final void drawString(Graphics graphics, String text, int x, int y, int align)
	{
		if (align == 2)
			x -= getStringWidth(text);

		if ((align == 4) || (align == 7))
			x -= getStringWidth(text) >> 1;

		if ((align == 3) || (align == 7))
			y -= lineHeight >> 1;


		// Characters not found are skipped and x does not move.
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == ' ')
				x += this.spaceWidth;
			else {

				int indexOf;

				if (((indexOf = this.charset.indexOf(text.charAt(i))) >= 0) && (indexOf < this.rowLengths[0])) {
					drawGlyph(graphics, 0, indexOf, x, y - yOffset, 0);


					x += getCharAdvance(text.charAt(i));
				}
			}
		}
		setFrame(savedFrame);
	}

	/**
	 * Counts lines as drawWrapped lays them out, newline splits included, without drawing.
	 */
	public final int countLines(String text, int width)
	{
		lineCount = 0;
		WordWrapper wrapper = new WordWrapper(this, text, width);

		while (wrapper.hasMoreElements()) {
			String line;
			if ((line = wrapper.nextElement().toString()).indexOf("\n") != -1){
				String[] lines = splitLines(line, "\n");
				for (int i = 0; i < lines.length; i++) {
					++lineCount;
				}
			} else {
				++lineCount;
			}

		}
		return lineCount;
	}

	/**
	 * Keeps empty pieces between delimiters but drops an empty tail: "a", newline, newline, "b"
	 * gives "a", "" and "b", while a trailing newline adds nothing.
	 */
	private static String[] splitLines(String text, String delim) {
		int i;
		Vector lines = new Vector();
		while ((i = text.indexOf(delim)) != -1) {
			lines.addElement(text.substring(0, i));
			text = text.substring(i + delim.length(), text.length());
		}
		if (text.length() > 0) {
			lines.addElement(text);
		}

		String[] t = new String[lines.size()];
		for (i = 0; i < t.length; i++)
			t[i] = ((String)lines.elementAt(i)).toString();
		return t;
	}

	/**
	 * Wraps the text to max_width, splits it at newlines and draws the lines centred in the box.
	 * Returns the line count, or -1 when an exception is caught, for example one from more than
	 * 140 lines.
	 */
	public final int drawWrapped(Graphics graphics, String text, int x, int y, int max_width, int max_height, int alignment)
	{
		try {
			lineChars = new char[maxLines][];
			lineCount = 0;

			WordWrapper wrapper = new WordWrapper(this, text, max_width);

			while (wrapper.hasMoreElements()) {
				String line;
				if ((line = wrapper.nextElement().toString()).indexOf("\n") != -1){
					String[] lines = splitLines(line, "\n");
					for (int i = 0; i < lines.length; i++) {
						String textstr = lines[i];
						lineChars[lineCount] = textstr.toCharArray();
						lineWidths[(lineCount++)] = getStringWidth(textstr);
					}
				} else {
					lineChars[lineCount] = line.toCharArray();
					lineWidths[(lineCount++)] = getStringWidth(line);
				}

			}


			// lines are centred horizontally and vertically in the box
			for (int line = 0; line < lineCount; ++line) {
				// By precedence this is x + ((max_width - width) >> 1), so a 40-pixel line in a
				// 100-pixel box starts 30 in.
				int cursorX = x + (max_width - lineWidths[line] >> 1);

				int baseline;
				// With 2 lines of lineHeight 10, max_height 60 and y 0, the baselines are 25 and
				// 35 and the tops 20 and 30, so the text fills 20 to 40.
				if (line < lineCount >> 1)
					baseline = y + (max_height + lineHeight >> 1) - lineHeight * ((lineCount >> 1) - line);
				else {
					baseline = y + (max_height + lineHeight >> 1) + lineHeight * (line - (lineCount >> 1));
				}

				int top = baseline - (lineHeight >> 1);
				for (int c = 0; c < lineChars[line].length; ++c) {
					if (lineChars[line][c] == ' ') {
						cursorX += this.spaceWidth;
					}
					else {
						int indexOf;
						// An unknown character other than '^' stops drawing at once and returns
						// the count.
						if ((((indexOf = this.charset.indexOf(lineChars[line][c])) < 0) || 
								(indexOf >= this.rowLengths[0])) 
								&& (lineChars[line][c] != '^')) {
							return lineCount;
						}
						if(lineChars[line][c] != '^')
							drawGlyph(graphics, 0, indexOf, cursorX, top - yOffset, 0);

						cursorX += getCharAdvance(lineChars[line][c]);
					}
				}
			}
			setFrame(savedFrame);
			return lineCount;
		}
		catch (Exception e) {
			e.printStackTrace();
		}return -1;
	}


	public final void setYOffset(int offset) {
		this.yOffset = offset;
	}

	public final void setSpaceWidth(int width){
		spaceWidth = width;
	}

	/**
	 * Reads a classpath resource into an array sized by available(). A missing resource or a read
	 * error is printed and leaves an empty or partly filled array.
	 */
	public static byte[] readResource(String name){
		byte[] data = new byte[0];
		try{
			InputStream s = "".getClass().getResourceAsStream(name);
			data = new byte[s.available()];
			for(int i = 0; i < data.length; i++){
				data[i] = (byte) s.read();
			}
			s.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}
}
