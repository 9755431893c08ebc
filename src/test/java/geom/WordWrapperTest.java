/*
 * Checks the game's word wrapper with the game's own bold font, both reached by class name inside
 * the emulated game. The tests check that every line fits the width, that words keep their order,
 * that a one-character last line survives and that a word too wide for a line is broken across
 * lines.
 */
package geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torsato.cricket.Phone;

import font.BitmapFontTest;

public class WordWrapperTest {

    private static Object font;

    @BeforeClass
    public static void loadFont() {
        font = BitmapFontTest.font();
    }

    /** The lines of the game's own WordWrapper over the game's font. */
    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<String>();
        // The wrapper hands out its lines one at a time through hasMoreElements and nextElement,
        // so this loop drains it into a list.
        Object wrapper = Phone.create("geom.WordWrapper", font, text, Integer.valueOf(width));
        while (((Boolean) Phone.call(wrapper, "hasMoreElements")).booleanValue()) {
            lines.add((String) Phone.call(wrapper, "nextElement"));
        }
        return lines;
    }

    private static int width(String text) {
        return ((Integer) Phone.call(font, "getStringWidth", text)).intValue();
    }

    private static List<String> words(String text) {
        // A blank line trims and splits to a single empty string, which remove then drops. For
        // example, "\n" gives no words.
        List<String> words = new ArrayList<String>(Arrays.asList(text.trim().split("\\s+")));
        words.remove("");
        return words;
    }

    @Test
    public void linesFitTheWidthAndHoldTheWordsInOrder() {
        String[] texts = {
            "Challenge\n\nScore 30 runs in 3.2 overs. You have 3 wickets in hand."
                    + " Complete the challenge with run rate of 6.5",
            "You are Out !\n\nYou made 120 runs.",
        };
        for (String text : texts) {
            for (int width : new int[] {100, 150, 474}) {
                List<String> lines = wrap(text, width);
                List<String> words = new ArrayList<String>();
                for (String line : lines) {
                    // Width is measured on the trimmed line, so a trailing space may overhang the
                    // limit.
                    assertTrue("'" + line + "' fits " + width, width(line.trim()) <= width);
                    // A newline may only appear on a line that is otherwise blank, such as the
                    // empty line between a title and its text.
                    assertTrue("a newline ends its line", line.indexOf('\n') == -1 || line.trim().isEmpty());
                    words.addAll(words(line));
                }
                assertEquals("at " + width, words(text), words);
            }
        }
        assertTrue("narrower, more lines", wrap(texts[0], 100).size() > wrap(texts[0], 474).size());
    }

    @Test
    public void lastLineOfOneCharacterIsKept() {
        // The test expects two spare pixels to be too few for " !". So the '!' starts a second
        // line, and the first line keeps its trailing space.
        int width = width("You are Out") + 2;
        assertEquals(Arrays.asList("You are Out ", "!"), wrap("You are Out !", width));
        assertEquals(Arrays.asList("!"), wrap("!", width));
    }

    @Test
    public void wordWiderThanTheWidthIsSplitInOrder() {
        String text = "Well Congratulations Ann";
        List<String> lines = wrap(text, 60);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            joined.append(line.replace(" ", ""));
        }
        assertEquals("WellCongratulationsAnn", joined.toString());
        // Well and Ann each take at least one line, and the long word takes two or more.
        assertTrue("the long word takes two lines or more", lines.size() >= 4);
    }
}
