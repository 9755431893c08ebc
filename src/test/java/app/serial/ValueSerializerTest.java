/*
 * Checks that ValueSerializer round-trips values through one byte stream: values written in
 * sequence read back in order with nothing left over, and a ScoreSubmitter comes back with its
 * submitted flag and byte form unchanged.
 */
package app.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import game.ScoreSubmitter;

public class ValueSerializerTest {

    /**
     * Writes every value into one shared stream, so the bytes hold the encodings back to back in
     * argument order.
     */
    private static byte[] write(Object... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            ValueSerializer.write(value, out);
        }
        return out.toByteArray();
    }

    @Test
    public void valuesWrittenInSequenceReadBackInOrder() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(write(Integer.valueOf(-7), "Ann \u00e9", Boolean.TRUE));

        assertEquals(Integer.valueOf(-7), ValueSerializer.read(in));
        assertEquals("Ann \u00e9", ValueSerializer.read(in));
        assertEquals(Boolean.TRUE, ValueSerializer.read(in));
        // Zero bytes left shows each read took exactly its own value's bytes.
        assertEquals("everything consumed", 0, in.available());
    }

    @Test
    public void scoreSubmitterKeepsItsStateThroughTheSerializer() throws IOException {
        ScoreSubmitter submitter = new ScoreSubmitter();
        // restoreState is fed bytes made by the same write helper.
        submitter.restoreState(write("4711081512", Boolean.TRUE));

        ByteArrayInputStream in = new ByteArrayInputStream(write(submitter, "after"));
        Object read = ValueSerializer.read(in);

        assertTrue(read instanceof ScoreSubmitter);
        assertTrue(((ScoreSubmitter) read).isSubmitted());
        assertArrayEquals(submitter.toBytes(), ((ScoreSubmitter) read).toBytes());
        // Reading the trailing string proves the submitter's encoding ends where it should.
        assertEquals("after", ValueSerializer.read(in));
    }
}
