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
        assertEquals(24, data.length);
        assertEquals(0xFFFFFFFFL, Crc32.compute(new byte[0]));
        // a short last group (lengths 4n+1 to 4n+3) counts all its bytes, also fed from its last byte
        for (int length = 21; length <= 24; length++) {
            byte[] part = java.util.Arrays.copyOf(data, length);
            byte[] reversed = new byte[length];
            for (int g = 0; g < length; g += 4) {
                int n = Math.min(4, length - g);
                for (int j = 0; j < n; j++) {
                    reversed[g + j] = part[g + n - 1 - j];
                }
            }
            assertEquals(mpeg2(reversed), Crc32.compute(part));
        }
    }
}
