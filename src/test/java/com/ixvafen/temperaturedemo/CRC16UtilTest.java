/*
 * Checks the CRC against 0x4B37, the well-known CRC-16/MODBUS check value for ASCII 123456789.
 */
package com.ixvafen.temperaturedemo;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CRC16UtilTest {

    @Test
    public void givesModbusCheckValueOverTheChosenBytes() {
        assertEquals(0x4B37, CRC16Util.calcCrc16("123456789".getBytes(StandardCharsets.US_ASCII), 0, 9));
        // Padding before and after the digits must be skipped, so offset and length are both
        // honoured.
        assertEquals(0x4B37, CRC16Util.calcCrc16("xx123456789x".getBytes(StandardCharsets.US_ASCII), 2, 9));
    }
}
