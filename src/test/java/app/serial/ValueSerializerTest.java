package app.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import game.ScoreSubmitter;

public class ValueSerializerTest {

    private static byte[] write(Object... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            ValueSerializer.write(value, out);
        }
        return out.toByteArray();
    }

    @Test
    public void valuesWrittenInSequenceReadBackInOrder() throws IOException {
        byte[] bytes = {1, -2, 127};
        ByteArrayInputStream in = new ByteArrayInputStream(write(Integer.valueOf(-7), "Ann \u00e9",
                Long.valueOf(1L << 40), Boolean.TRUE, bytes, Boolean.FALSE));

        assertEquals(Integer.valueOf(-7), ValueSerializer.read(in));
        assertEquals("Ann \u00e9", ValueSerializer.read(in));
        assertEquals(Long.valueOf(1L << 40), ValueSerializer.read(in));
        assertEquals(Boolean.TRUE, ValueSerializer.read(in));
        assertArrayEquals(bytes, (byte[]) ValueSerializer.read(in));
        assertEquals(Boolean.FALSE, ValueSerializer.read(in));
        assertEquals("everything consumed", 0, in.available());
    }

    @Test
    public void nestedVectorsAndHashtablesKeepTheirMixedValues() throws IOException {
        Hashtable inner = new Hashtable();
        inner.put("level", Integer.valueOf(3));
        inner.put(Integer.valueOf(9), Long.valueOf(-1));
        Vector list = new Vector();
        list.addElement("first");
        list.addElement(inner);
        list.addElement(Boolean.TRUE);
        Hashtable outer = new Hashtable();
        outer.put("list", list);
        outer.put("empty", new Vector());
        outer.put("name", "Bob");

        ByteArrayInputStream in = new ByteArrayInputStream(write(outer, Integer.valueOf(42)));
        Hashtable read = (Hashtable) ValueSerializer.read(in);

        // Vector and Hashtable equality compare their elements, so this checks the whole tree.
        assertEquals(outer, read);
        assertEquals("the value after the table", Integer.valueOf(42), ValueSerializer.read(in));
    }

    @Test
    public void scoreSubmitterKeepsItsStateThroughTheSerializer() throws IOException {
        for (boolean submitted : new boolean[] {false, true}) {
            ScoreSubmitter submitter = new ScoreSubmitter();
            submitter.restoreState(write("4711081512", Boolean.valueOf(submitted)));

            ByteArrayInputStream in = new ByteArrayInputStream(write(submitter, "after"));
            Object read = ValueSerializer.read(in);

            assertTrue(read instanceof ScoreSubmitter);
            assertEquals(submitted, ((ScoreSubmitter) read).isSubmitted());
            assertArrayEquals(submitter.toBytes(), ((ScoreSubmitter) read).toBytes());
            assertEquals("after", ValueSerializer.read(in));
        }
    }
}
