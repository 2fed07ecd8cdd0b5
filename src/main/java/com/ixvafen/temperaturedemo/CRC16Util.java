package com.ixvafen.temperaturedemo;

/**
 * CRC-16/MODBUS: initial 0xFFFF, reflected polynomial 0xA001, no final XOR.
 */
public class CRC16Util {

    /** The CRC16 of len bytes of data from offset, as a value 0..0xFFFF. */
    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
