/*
 * Computes a 32-bit CRC over a byte array with a bit-by-bit, MSB-first register held in a
 * CrcModel. compute sets the parameters and resets the register. It then feeds the input in groups
 * of four bytes, taken in reverse order within each group, and finish applies the output
 * reflection and xor.
 */
package com.fendario.print.Utils.crc;

import java.util.Arrays;

public final class Crc32 {
    /**
     * Reverses the low maxBits bits of bits and keeps the higher bits; reverseBits(1, 8) is 0x80.
     */
    static long reverseBits(long bits, int maxBits) {
        long result = bits;
        for (int i = 0; i < maxBits; i++) {
            if ((1 & result) != 0) {
                bits |= bitMask(maxBits - 1 - i);
            } else {
                bits &= ~bitMask(maxBits - 1 - i);
            }
            result >>= 1;
        }
        return bits;
    }

    static long buildMask(CrcModel model) {
        // Gives width low bits set (0xFFFFFFFF for width 32) without shifting by width itself.
        return 1L | ((1L << (model.width - 1)) - 1L) << 1;
    }

    static void resetState(CrcModel model) {
        model.register = model.init;
    }

    static void updateCrc(CrcModel model, int val) {
        long q = val;
        long topbit = bitMask(model.width - 1);
        if (model.reflectIn) {
            q = reverseBits(q, 8);
        }
        // The byte enters the top eight bits, then eight shift steps xor in the polynomial
        // whenever the top bit was set; masking keeps the register to width bits.
        model.register ^= q << (model.width - 8);
        for (int i = 0; i < 8; i++) {
            if ((model.register & topbit) != 0) {
                model.register = (model.register << 1) ^ model.poly;
            } else {
                model.register = model.register << 1;
            }
            model.register &= buildMask(model);
        }
    }

    static long finish(CrcModel model) {
        long crc;
        if (model.reflectOut) {
            crc = model.xorOut ^ reverseBits(model.register, model.width);
        } else {
            crc = model.xorOut ^ model.register;
        }
        return crc;
    }

    // CRC-32 with polynomial 0x04C11DB7, initial value all ones, no reflection and no final xor
    public static long compute(byte[] b) {

        CrcModel model = new CrcModel();
        byte[] group = new byte[4];
        model.width = 32;
        // 79764919 is 0x04C11DB7 in decimal.
        model.poly = 79764919;
        model.init = 0xFFFFFFFFL;
        model.reflectIn = false;
        model.reflectOut = false;
        model.xorOut = 0;
        int offset = 0;
        int temp = 0;
        // init has to be set before this call, as the register is copied from it.
        resetState(model);
        for (offset = 0; offset < b.length; offset += 4) {
            Arrays.fill(group, (byte) 0);
            for (int j = offset; j < b.length && j < offset + 4; j++) {
                group[j - offset] = b[j];
            }
            for (int j = 0; j < 4; j++) {
                // temp needs no reset: the previous group's 8-bit shifts, four in all, pushed
                // every bit out of the int.
                temp += (group[j] & 0xFF) << (j * 8);
            }
            // a short last group is shifted up so that its own bytes are fed, from its last byte
            temp <<= 8 * (4 - Math.min(4, b.length - offset));
            // For a full group, bytes go in order b[offset+3] down to b[offset]; for a last group
            // of two, b[offset+1] goes first, then b[offset].
            for (int j = 0; j < 4 && j + offset < b.length; j++) {
                char c;
                if (!model.reflectIn) {
                    c = (char) ((temp & 0xFF000000) >>> 24);
                    temp <<= 8;
                } else {
                    c = (char) (temp & 0x000000FF);
                    temp >>= 8;
                }
                updateCrc(model, c);
            }
        }
        return finish(model);
    }

    static long bitMask(int x) {
        return (1L << x);
    }
}
