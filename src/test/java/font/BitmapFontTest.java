package font;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torsato.cricket.Phone;

public class BitmapFontTest {

    private static Object f;

    /**
     * The game's bold font (font14.GT, spaces 3 px wide), as the game loads it before its menu,
     * from the game running in the emulator's device. Its class comes from the MIDlet's class
     * loader, so the tests reach it by name.
     */
    public static Object font() {
        Phone.start();
        Phone.await(() -> Phone.startStates.contains(2), 20000, "the game's fonts");
        return Phone.get("com.torsato.cricket.GameAssets", "fontBold");
    }

    @BeforeClass
    public static void loadFont() {
        f = font();
    }

    private static int width(String text) {
        return ((Integer) Phone.call(f, "getStringWidth", text)).intValue();
    }

    private static int countLines(String text, int width) {
        return ((Integer) Phone.call(f, "countLines", text, Integer.valueOf(width))).intValue();
    }

    @Test
    public void countLinesStartsANewLineAtEachNewline() {
        assertEquals(2, countLines("Nice Four\nAwesome Hit", 300));
        // MessageBox puts a blank line between its message and msg; it counts as a line.
        assertEquals(3, countLines("You are Out !\n\nYou made 120 runs.", 300));

        String sentence = "The quick brown fox jumps over the lazy dog";
        int w = width("The quick brown") + 1;
        // As the challenge dialog: a short title, then the wrapped description.
        assertEquals(1 + 1 + 3, countLines("Challenge\n\n" + sentence, w));
    }
}
