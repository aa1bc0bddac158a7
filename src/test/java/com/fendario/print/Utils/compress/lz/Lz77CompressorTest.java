/*
 * Compresses byte arrays with Lz77Compressor.compress and decodes the output with a small LZO1X
 * decoder kept in this test. roundTrip asserts the decoded bytes equal the input and returns the
 * compressed bytes. The test then checks an exact encoding for a short string, and a size saving
 * on noisy data with planted repeats.
 */
package com.fendario.print.Utils.compress.lz;

import com.fendario.print.Utils.compress.util.IntHolder;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class Lz77CompressorTest {
    // An independent LZO1X stream decoder (literal runs, M2, M3 and M4 matches, end marker).
    private static byte[] decompress(byte[] in, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ip = 0;
        int state = 0;
        // A first byte above 17 opens the stream with a literal run of (byte - 17) bytes; for
        // "hello" it is 22, a run of 5.
        if ((in[0] & 0xFF) > 17) {
            int t = (in[ip++] & 0xFF) - 17;
            out.write(in, ip, t);
            ip += t;
            // State 4 marks that the last literal run was long, which changes what the next code
            // below 16 means.
            state = 4;
        }
        while (ip < length) {
            int t = in[ip++] & 0xFF;
            int len;
            int dist;
            if (t < 16) {
                if (state == 0) {
                    // A zero code extends the run: 15, plus 255 for each zero byte, plus the next
                    // byte, and the run is that sum plus 3.
                    if (t == 0) {
                        t = 15;
                        while (in[ip] == 0) {
                            t += 255;
                            ip++;
                        }
                        t += in[ip++] & 0xFF;
                    }
                    out.write(in, ip, t + 3);
                    ip += t + 3;
                    state = 4;
                    continue;
                }
                // After a long literal run a code below 16 is a 3-byte match at least 2049 back;
                // after a short trailing run it is a 2-byte match close by.
                len = state == 4 ? 3 : 2;
                dist = (state == 4 ? 2049 : 1) + (t >> 2) + ((in[ip++] & 0xFF) << 2);
            } else if (t >= 64) {
                // Codes of 64 and up hold a 3-to-8-byte match with a distance of at most 2048 in
                // one extra byte.
                len = (t >> 5) + 1;
                dist = ((t >> 2) & 7) + ((in[ip++] & 0xFF) << 3) + 1;
            } else {
                // Codes 32 to 63 carry a 5-bit length field, codes 16 to 31 a 3-bit one; a zero
                // field is extended like a literal run.
                int mask = t >= 32 ? 31 : 7;
                len = t & mask;
                if (len == 0) {
                    len = mask;
                    while (in[ip] == 0) {
                        len += 255;
                        ip++;
                    }
                    len += in[ip++] & 0xFF;
                }
                len += 2;
                int le16 = (in[ip] & 0xFF) | ((in[ip + 1] & 0xFF) << 8);
                ip += 2;
                if (t >= 32) {
                    dist = (le16 >> 2) + 1;
                } else {
                    // Bit 3 of the code adds 16384 to the distance, which covers matches further
                    // back than 16384 bytes.
                    dist = ((t & 8) << 11) + (le16 >> 2);
                    if (dist == 0) {
                        // A zero distance is the end marker: "hello" ends with 17, 0, 0, giving
                        // length 3 and distance 0.
                        break;
                    }
                    dist += 16384;
                }
            }
            byte[] sofar = out.toByteArray();
            int from = sofar.length - dist;
            // Copying one byte at a time lets a match overlap its own output, as when distance 1
            // repeats a single byte.
            for (int i = 0; i < len; i++) {
                out.write(from + i < sofar.length ? sofar[from + i] : out.toByteArray()[from + i]);
            }
            // The low two bits of the first distance byte give 0 to 3 literal bytes that follow
            // the match.
            state = in[ip - 2] & 3;
            out.write(in, ip, state);
            ip += state;
        }
        return out.toByteArray();
    }

    private static byte[] roundTrip(byte[] data) {
        // Sized as input + length/16 + 67 bytes, room for data that does not compress.
        byte[] out = new byte[data.length + data.length / 16 + 64 + 3];
        IntHolder outLength = new IntHolder();
        // The 16384-int array is the compressor's work dictionary.
        Lz77Compressor.compress(data, data.length, out, outLength, new int[16384]);
        byte[] back = decompress(out, outLength.value);
        assertArrayEquals(data, back);
        return Arrays.copyOf(out, outLength.value);
    }

    @Test
    public void compressedStreamsDecodeToTheInput() {
        assertArrayEquals(new byte[]{17 + 5, 'h', 'e', 'l', 'l', 'o', 17, 0, 0}, roundTrip("hello".getBytes()));

        byte[] noise = new byte[40000];
        new Random(7).nextBytes(noise);
        // near and far repeats, long runs, and a block repeated from more than 16384 bytes back
        String text = "RG-MTP80B label 0001;RG-MTP80B label 0002;" + new String(new char[300]).replace('\0', 'a');
        System.arraycopy(text.getBytes(), 0, noise, 1000, text.length());
        System.arraycopy(noise, 2000, noise, 3000 + 2600, 500);
        System.arraycopy(noise, 4000, noise, 4000 + 20000, 700);
        byte[] packed = roundTrip(noise);
        // The planted repeats must save at least 1000 bytes.
        assertTrue(packed.length < noise.length - 1000);
    }
}
