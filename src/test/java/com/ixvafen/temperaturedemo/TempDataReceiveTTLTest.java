/*
 * Feeds getBodyTempData hand-built replies through in-memory streams and checks both the query it
 * writes and the reading, or -1, that it returns.
 */
package com.ixvafen.temperaturedemo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TempDataReceiveTTLTest {

    /**
     * A reply the code accepts and reads as 36.5; the failing cases below alter its second byte,
     * its last byte or its length.
     */
    private static final byte[] GOOD = {0x43, 0x54, 36, 50, 0, 0, 0, 0, 0x3b, 0x3f};
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /** Stale bytes wait on the port; the reply arrives once the query is written. */
    private float read(byte[] reply) {
        TempDataReceiveTTL ttl = new TempDataReceiveTTL();
        ttl.input = new ByteArrayInputStream(new byte[]{9, 9, 9});
        ttl.output = new OutputStream() {
            @Override
            public void write(int b) {
                written.write(b);
                // Every written byte swaps in a fresh reply stream, so once the whole query is out
                // the input sits at the reply's start and the stale 9s are gone.
                ttl.input = new ByteArrayInputStream(reply);
            }
        };
        return ttl.getBodyTempData(new byte[10]);
    }

    @Test
    public void goodReplyGivesReading() {
        assertEquals(36.5f, read(GOOD), 0.001f);
        assertEquals("CalcT\r\n", written.toString());
    }

    @Test
    public void failedReadsGiveMinusOne() {
        byte[] badCrc = GOOD.clone();
        badCrc[9]++;
        byte[] badHeader = GOOD.clone();
        badHeader[1] = 0x55;
        assertEquals(-1f, read(badCrc), 0f);
        assertEquals(-1f, read(badHeader), 0f);
        // A reply one byte short and an empty reply must also give -1.
        assertEquals(-1f, read(Arrays.copyOf(GOOD, 9)), 0f);
        assertEquals(-1f, read(new byte[0]), 0f);
    }
}
