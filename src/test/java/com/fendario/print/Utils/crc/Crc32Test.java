package com.fendario.print.Utils.crc;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class Crc32Test {
    // Plain bitwise CRC-32/MPEG-2: polynomial 0x04C11DB7, initial all ones, no reflection, no final xor.
    private static long mpeg2(byte[] data) {
        long crc = 0xFFFFFFFFL;
        for (byte b : data) {
            crc ^= (b & 0xFFL) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000L) != 0 ? ((crc << 1) ^ 0x04C11DB7L) & 0xFFFFFFFFL : (crc << 1) & 0xFFFFFFFFL;
            }
        }
        return crc;
    }

    @Test
    public void eachFourByteGroupIsFedInReverse() {
        assertEquals(0x0376E6E7L, mpeg2("123456789".getBytes(StandardCharsets.US_ASCII)));
        byte[] data = "print job 0042: labe\u00ff\u0080xy".getBytes(StandardCharsets.ISO_8859_1);
        byte[] reversed = new byte[data.length];
        for (int g = 0; g < data.length; g += 4) {
            for (int j = 0; j < 4; j++) {
                reversed[g + j] = data[g + 3 - j];
            }
        }
        assertEquals(24, data.length);
        assertEquals(mpeg2(reversed), Crc32.compute(data));
    }
}
