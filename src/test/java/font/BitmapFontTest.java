package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

public class BitmapFontTest {

    /** The charset the game loads its fonts with. */
    public static final String CHARSET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz,.\"=-!?/*";

    private static BitmapFont shared;
    private static BitmapFont f;

    /**
     * The game's bold font (font14.GT, spaces 3 px wide), as the dialogs use it. Its glyphs are MIDP
     * Images, so MicroEmulator's device is set up first, as Headless.main does, unless a device
     * is already there (the game started in this JVM).
     */
    public static synchronized BitmapFont font() throws Exception {
        if (shared == null) {
            if (DeviceFactory.getDevice() == null) {
                System.setProperty("java.awt.headless", "true");
                java.lang.reflect.Field field = Headless.class.getDeclaredField("emulator");
                field.setAccessible(true);
                Common emulator = (Common) field.get(new Headless());
                emulator.initParams(new ArrayList<String>(Arrays.asList("--resizableDevice", "640", "360")),
                        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                                true, false),
                        J2SEDevice.class);
            }
            BitmapFont loaded = new BitmapFont();
            loaded.load(Files.readAllBytes(Paths.get("src/main/resources/font14.GT")), CHARSET, true);
            loaded.setSpaceWidth(3);
            shared = loaded;
        }
        return shared;
    }

    @BeforeClass
    public static void loadFont() throws Exception {
        f = font();
    }

    private static int width(String text) {
        return f.getStringWidth(text);
    }

    @Test
    public void countLinesFillsEachLineWithTheWordsThatFit() {
        String text = "The quick brown fox jumps over the lazy dog";
        String[] lines = {"The quick brown", "fox jumps over", "the lazy dog"};
        int max = Math.max(width(lines[0]), Math.max(width(lines[1]), width(lines[2])));
        int w = max + 1;
        // The next word would not fit on the first two lines.
        assertTrue(width(lines[0] + " fox") > w);
        assertTrue(width(lines[1] + " the") > w);

        assertEquals(3, f.countLines(text, w));
        assertTrue("narrower, a line more", f.countLines(text, max) > 3);
        assertEquals(1, f.countLines(text, width(text) + 1));
    }

    @Test
    public void countLinesStartsANewLineAtEachNewline() {
        assertEquals(2, f.countLines("Nice Four\nAwesome Hit", 300));
        // MessageBox puts a blank line between its message and msg; it counts as a line.
        assertEquals(3, f.countLines("You are Out !\n\nYou made 120 runs.", 300));

        String sentence = "The quick brown fox jumps over the lazy dog";
        int w = width("The quick brown") + 1;
        // As the challenge dialog: a short title, then the wrapped description.
        assertEquals(1 + 1 + 3, f.countLines("Challenge\n\n" + sentence, w));
    }

    @Test
    public void countLinesSplitsAWordWiderThanTheWidth() {
        String word = "Congratulations";
        assertEquals(1, f.countLines(word, width(word) + 1));
        assertTrue(f.countLines(word, 60) > 1);
        assertTrue(f.countLines(word, 40) > f.countLines(word, 60));
    }
}
