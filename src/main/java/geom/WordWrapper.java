/*
 * Breaks text into lines no wider than a pixel width measured by a BitmapFont, handed out one by
 * one through Enumeration. nextElement grows a candidate line break by break with nextBreak, which
 * finds the next space or newline and, through fitBack, trims the piece until it fits, so a word
 * wider than the line is cut mid-word. position tracks how far scanning has got, and lineStart
 * tracks where the next returned line begins. A space or newline just after a break is skipped.
 */
package geom;

import java.util.Enumeration;
import font.BitmapFont;

public final class WordWrapper implements Enumeration
{
	private BitmapFont metrics; // Font used to measure line widths
	private String text;        // String we are breaking into chunks (lines)
	private int length;
	private int maxWidth;       // Maximum width of a line
	private int position;       // Current position within full string
	private int lineStart;      // Last regular end-of-line string position
	private boolean done = false;

	private StringBuffer buffer = new StringBuffer();

	public WordWrapper(BitmapFont metrics, String text, int width)
	{
		this.metrics = metrics;
		this.text = text;
		this.length = text.length();
		this.maxWidth = width;
		this.position = 0;
		this.lineStart = 0;
		this.done = false;
	}

	public final boolean hasMoreElements()
	{
		// Stops once position reaches the end of the text, so empty text yields no elements.
		return (this.position < this.length);
	}

	public final Object nextElement()
	{
		int textLength = this.text.length();
		int endingPos = this.nextBreak(this.position);
		int bestBreak = -1;
		int startingPos = this.position;
		String pix = this.text.substring(startingPos, endingPos);
		int boxPix = this.metrics.getStringWidth(pix);
		// Keeps extending while the measured piece is at most maxWidth; a newline ends the line at
		// once.
		while (endingPos < this.length && boxPix <= this.maxWidth)
		{
			if (this.text.charAt(endingPos) == ' ')
			{
				bestBreak = endingPos;
			}
			else if (this.text.charAt(endingPos) == '\n')
			{
				bestBreak = endingPos;
				break;
			}
			++endingPos;
			if (endingPos >= this.length) continue;
			int extendedEndingPos = this.nextBreak(endingPos);
			pix = this.text.substring(this.position, extendedEndingPos);
			// Takes the next word only if it stays strictly narrower than maxWidth; otherwise
			// endingPos stays one past the last checked character.
			if (this.metrics.getStringWidth(pix) < this.maxWidth)
			{
				endingPos = extendedEndingPos;
			}
			pix = this.text.substring(this.position, endingPos);
			boxPix = this.metrics.getStringWidth(pix);
			if (extendedEndingPos == endingPos) continue;
			bestBreak = endingPos;
			break;
		}
		// Chooses the end of this line: all of the remaining text if it fits, one character past a
		// break at the very start, the last break found, or else endingPos.
		if (endingPos == this.length && boxPix <= this.maxWidth)
		{
			this.position = endingPos;
		}
		else if (bestBreak == this.position)
		{
			++this.position;
		}
		else if (bestBreak >= this.position)
		{
			this.position = bestBreak;
		}
		else
		{
			this.position = endingPos;
		}
		int end = this.position;
		// Returns null once lineStart has passed the end of the text.
		if (this.lineStart >= textLength || end > textLength)
		{
			return null;
		}
		String str = this.text.substring(this.lineStart, end);
		this.lineStart = end;
		// Skips one separator after the line, unless it is the text's last character.
		if (this.text.length() - 1 > this.lineStart)
		{
			if (this.text.charAt(this.lineStart) == '\n' || this.text.charAt(this.lineStart) == ' ')
			{
				++this.position;
				++this.lineStart;
			}
		}
		return str;
	}

	private int nextBreak(int pos)
	{
		// 32 and 10 are the char codes of space and newline; a missing one counts as the end of
		// the text.
		int nextSpace = this.text.indexOf(32, pos);
		int nextCR = this.text.indexOf(10, pos);
		if (nextSpace == -1)
		{
			nextSpace = this.length;
		}
		if (nextCR == -1)
		{
			nextCR = this.length;
		}
		if (nextSpace < nextCR)
		{
			return this.fitBack(pos, nextSpace);
		}
		return this.fitBack(pos, nextCR);
	}

	private int fitBack(int range0, int range1)
	{
		int pix = this.metrics.getStringWidth(this.text.substring(range0, range1));
		// Trims while the width is at or above maxWidth: with 10 px characters and maxWidth 50,
		// "abcdefgh" is cut to "abcd" (40 px). The loop stops at range0, so it can return pos
		// itself.
		while (pix >= this.maxWidth && range0 < range1)
		{
			--range1;
			pix = this.metrics.getStringWidth(this.text.substring(range0, range1));
		}
		return range1;
	}
}
