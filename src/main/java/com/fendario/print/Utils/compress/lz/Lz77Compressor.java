/*
 * Compresses a byte array into a stream of literal runs and back-references, finished by a fixed
 * three-byte end marker. compress treats inputs of at most 13 bytes as one literal run. Longer
 * inputs first go through encodeChunk, a switch-driven state machine that hashes four bytes at
 * each position, probes hash_pointers for an earlier occurrence, then verifies and extends the
 * match and writes pending literals followed by a match token. encodeChunk stops 13 bytes before
 * the end and returns how many bytes it left unwritten, which compress then appends as a final
 * literal run. The caller-supplied hash_pointers table is read and overwritten with input
 * positions during the scan, and outLength carries each stage's byte count.
 */
package com.fendario.print.Utils.compress.lz;

import com.fendario.print.Utils.compress.util.IntHolder;

public final class Lz77Compressor
        implements Compressor {
    private static final boolean DEBUG = false;

    /**
     * State labels for encodeChunk's switch: STATE_1 probes the hash table, STATE_2 checks three
     * bytes, STATE_3 advances one byte, STATE_4 writes pending literals and measures the match,
     * writing it when at least nine bytes agree, STATE_5 writes a match of three to eight bytes,
     * STATE_7 starts the next literal run, and STATE_0 further down ends the loop.
     */
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;

    // Encodes matches and literal runs; returns the number of trailing bytes still to be emitted as literals
    private static final int encodeChunk(byte[] source, int inputLength, byte[] output, IntHolder outLength, int[] hash_pointers) {

        int b0, b1, b2, b3;
        int hval = 0, lit_start, back_pos = 0, out_pos;
        int state;
        int off = 0, len = 0;
        int input_start = 0;
        // Scanning begins at index 4, so the first literal run is at least four bytes long. That
        // is why the length-of-three-or-less path in STATE_4 only ever patches a byte of an
        // earlier match token.
        int start_pos = 4;
        int input_end = input_start + inputLength;
        // Matches are only started before this point, 13 bytes short of the end, so the
        // fixed-position reads during matching, up to start_pos + 8, fall before input_end.
        // compress only calls this with more than 13 bytes.
        int input_safe_end = input_end - 8 - 5;

        lit_start = input_start;
        state = STATE_1;
        out_pos = input_start;

        do {
            switch (state) {
                case STATE_1:
                    b0 = (source[start_pos + 0] & 0xFF);
                    b1 = (source[start_pos + 1] & 0xFF);
                    b2 = (source[start_pos + 2] & 0xFF);
                    b3 = (source[start_pos + 3] & 0xFF);
                    // The four bytes at start_pos are mixed, shifted down five bits, multiplied by
                    // 33 and masked to 14 bits, so hval lies in 0..16383 and hash_pointers needs
                    // at least 16384 entries.
                    hval = b0 ^ (b1 << 5) ^ (b2 << 5) ^ (b3 << 6);
                    hval = (((hval) >> 5) * 33) & (((1 << (5 + 9))) - 1);
                    // This evaluates to the stored position hash_pointers[hval] itself; a stored
                    // value of 0 or less is taken as no candidate.
                    back_pos = start_pos - (start_pos - hash_pointers[hval]);
                    if (back_pos > 0) {
                        off = start_pos - back_pos;
                        // Distance must be 1..49151 ((1 << 14) * 3 - 1 with input_start 0). Within
                        // 2048 bytes the candidate goes straight to the three-byte check; farther
                        // ones must also agree at byte 3 first.
                        if (off > 0 && off <= (((1 << (5 + 9))) * 3 - 1) - input_start) {
                            if (off <= (1 << 11)) {
                                state = STATE_2;
                                break;
                            } else if (source[back_pos + 3] == source[start_pos + 3]) {
                                state = STATE_2;
                                break;
                            } else {
                                // secondary hash slot
                                hval = (hval & ((1 << (11)) - 1)) ^ 0x201F;
                                // The second probe maps the low 11 bits of hval into
                                // 0x2000..0x27FF. Because hval now names this slot, STATE_3 or
                                // STATE_4 will record the current position here instead of in the
                                // first slot.
                                back_pos = hash_pointers[hval];
                                if (back_pos >= 0) {
                                    off = start_pos - back_pos;
                                    if (off > 0 && off <= (((1 << (5 + 9))) * 3 - 1) - input_start &&
                                            (off <= (1 << 11) ||
                                                    source[back_pos + 3] == source[start_pos + 3])) {
                                        state = STATE_2;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                // Reached by falling out of STATE_1 when no candidate passed, or from STATE_2 on a
                // mismatch: the position is recorded in the last probed slot and the scan moves
                // one byte on. At the safe end, start_pos is reset to lit_start so the return
                // value counts the whole pending literal run as tail.
                case STATE_3:
                    hash_pointers[hval] = start_pos;
                    ++start_pos;
                    if (start_pos >= input_safe_end) {
                        start_pos = lit_start;
                        state = STATE_0;
                    } else {
                        state = STATE_1;
                    }
                    break;
                case STATE_2:
                    // A candidate whose first three bytes differ sends the scan back to STATE_3.
                    if (!(source[back_pos] == source[start_pos] &&
                            source[back_pos + 1] == source[start_pos + 1] &&
                            source[back_pos + 2] == source[start_pos + 2])) {
                        state = STATE_3;
                        break;
                    }
                // Entered by falling through from a confirmed STATE_2; lit_start..start_pos is the
                // literal run still to be written before the match token.
                case STATE_4:
                    hash_pointers[hval] = start_pos;
                    len = start_pos - lit_start;
                    if (len > 0) {

                        // Runs of 1 to 3 bytes are ORed into the low two bits of the first offset
                        // byte of the previous match token, which the match encoders always leave
                        // zero; longer runs get their own length bytes.
                        if (len <= 3) {
                            output[out_pos - 2] |= (byte) len;
                        } else {
                            if (len <= (15 + 3)) {
                                output[out_pos] = (byte) (len - 3);
                                out_pos++;
                            } else {
                                // Example: 300 literals give l = 282, written as 0, then one 0
                                // byte that takes 255 away, then 27; 18 + 255 + 27 = 300.
                                int l = len - (15 + 3);
                                output[out_pos] = 0;
                                out_pos++;
                                while (l > 255) {
                                    l -= 255;
                                    output[out_pos] = 0;
                                    out_pos++;
                                }
                                output[out_pos] = (byte) l;
                                out_pos++;
                            }
                        }

                        // Entered only with len > 0, so at least one byte is copied and lit_start
                        // ends at the match start.
                        do {
                            output[out_pos] = source[lit_start];
                            out_pos++;
                            lit_start++;
                            len--;
                        } while (len > 0);
                    }
                    // The first three bytes are known to match, so comparison resumes at byte 3.
                    // Each step advances start_pos past the byte it read, and a mismatch goes to
                    // STATE_5, which steps back one.
                    start_pos += 3;
                    b0 = source[back_pos + 3];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    b0 = source[back_pos + 4];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    b0 = source[back_pos + 5];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    b0 = source[back_pos + 6];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    b0 = source[back_pos + 7];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    b0 = source[back_pos + 8];
                    b1 = source[start_pos];
                    start_pos++;
                    if (b0 != b1) {
                        state = STATE_5;
                        break;
                    }
                    // All nine bytes matched, so the match is extended byte by byte up to
                    // input_end.
                    back_pos += 9;
                    while (start_pos < input_end &&
                            source[back_pos] == source[start_pos]) {
                        back_pos++;
                        start_pos++;
                    }

                    // lit_start equals the match start here, so len is the full match length.
                    len = start_pos - lit_start;
                    {
                        // Distances up to 16384 use marker 32 with length - 2 in the low five
                        // bits. For len 40, a bare 32 byte is written followed by 40 - 33 = 7.
                        if (off <= (1 << 14)) {
                            --off;
                            if (len <= 33) {
                                output[out_pos] =
                                        (byte) (32 | (len - 2));
                                out_pos++;
                            } else {
                                len -= 33;
                                output[out_pos] = 32;
                                out_pos++;
                                while (len > 255) {
                                    len -= 255;
                                    output[out_pos] = 0;
                                    out_pos++;
                                }
                                output[out_pos] = (byte) len;
                                out_pos++;
                            }
                        } else {
                            // Farther distances drop 16384 and use marker 16, carrying bit 14 of
                            // the reduced distance as bit 3 and length - 2 in the low three bits,
                            // so up to nine bytes fit in the marker.
                            off -= (1 << 14);
                            if (len <= 9) {
                                output[out_pos] =
                                        (byte) (16 | ((off & (1 << 14)) >>
                                                (14 - 3)) | (len - 2));
                                out_pos++;
                            } else {
                                len -= 9;
                                output[out_pos] =
                                        (byte) (16 | ((off & (1 << 14)) >>
                                                (14 - 3)));
                                out_pos++;
                                while (len > 255) {
                                    len -= 255;
                                    output[out_pos] = 0;
                                    out_pos++;
                                }
                                output[out_pos] = (byte) len;
                                out_pos++;
                            }
                        }
                        // The low 14 bits follow in two bytes: the low six bits shifted left two,
                        // then the rest. With off 99 this gives 140 and 1. The zero low two bits
                        // are the slot that later literal runs of 1 to 3 bytes fill.
                        output[out_pos] = (byte) ((off & ((1 << 6) - 1)) << 2);
                        out_pos++;
                        output[out_pos] = (byte) (off >> 6);
                        out_pos++;
                    }

                    state = STATE_7;
                    break;
                case STATE_5:

                    // Undoes the advance past the byte that failed to match, leaving a match of 3
                    // to 8 bytes.
                    --start_pos;
                    len = start_pos - lit_start;

                    // Near matches take two bytes: length - 1 in the top three bits and the low
                    // three distance bits in bits 2 to 4, then distance >> 3. For length 5 and
                    // distance 100, off becomes 99 and the bytes are 140 and 12.
                    if (off <= (1 << 11)) {
                        --off;
                        output[out_pos] =
                                (byte) (((len - 1) << 5) | ((off & 7) << 2));
                        out_pos++;
                        output[out_pos] = (byte) (off >> 3);
                        out_pos++;
                    } else {
                        // Farther short matches use the one-byte forms of the two long encodings,
                        // since len stays under both 33 and 9.
                        if (off <= (1 << 14)) {
                            --off;
                            output[out_pos] =
                                    (byte) (32 | (len - 2));
                            out_pos++;
                        } else {
                            off -= (1 << 14);
                            output[out_pos] =
                                    (byte) (16 | ((off & (1 << 14)) >>
                                            (14 - 3)) | (len - 2));
                            out_pos++;
                        }

                        output[out_pos] = (byte) ((off & ((1 << 6) - 1)) << 2);
                        out_pos++;
                        output[out_pos] = (byte) (off >> 6);
                        out_pos++;
                    }

                // Reached by falling through from STATE_5 or via STATE_4; the next literal run
                // starts where the match ended unless the safe end is reached.
                case STATE_7:
                    if (start_pos >= input_safe_end) {
                        state = STATE_0;
                        break;
                    }
                    lit_start = start_pos;
                    state = STATE_1;
                    break;

                default:
                    break;
            }
        } while (state != STATE_0);

        // out_pos started at 0, so this is the number of bytes written.
        outLength.value = out_pos - input_start;

        // Bytes from start_pos to the end have not been written and are left for compress to emit
        // as literals.
        return input_end - start_pos;
    }

    /**
     * Ends the do-while in encodeChunk.
     */
    private static final int STATE_0 = 0;

    /**
     * Fills output with the compressed stream and sets outLength. The caller must supply an output
     * array large enough for the result, since writes here are not bounded.
     */
    public static final int compress(byte[] source, int inputLength, byte[] output, IntHolder outLength, int[] hash_pointers) {
        int tailLength = 0;
        int input_start = 0;
        int out_pos;

        // Inputs of 13 bytes or fewer skip matching and become a single literal run; an empty
        // input yields only the three-byte end marker.
        if (inputLength <= 13) {
            tailLength = inputLength;
            out_pos = input_start;
        } else {
            tailLength = encodeChunk(source, inputLength, output, outLength, hash_pointers);
            out_pos = input_start + outLength.value;
        }

        int tail_start = input_start + inputLength - tailLength;

        if (tailLength > 0) {

            // When no token precedes the run and it is at most 238 bytes, a single byte of 17 +
            // length introduces it. A 10-byte input gives 27, the ten bytes, then 17, 0, 0.
            if (out_pos == input_start && tailLength <= 238) {
                output[out_pos] = (byte) (17 + tailLength);
                out_pos++;
            } else {
                // Otherwise the literal length is encoded as in encodeChunk, including ORing runs
                // of 1 to 3 bytes into the previous token.
                if (tailLength <= 3) {
                    output[out_pos - 2] |= (byte) tailLength;
                } else {
                    if (tailLength <= (15 + 3)) {
                        output[out_pos] = (byte) (tailLength - 3);
                        out_pos++;
                    } else {
                        int l = tailLength - (15 + 3);
                        output[out_pos] = 0;
                        out_pos++;
                        while (l > 255) {
                            l -= 255;
                            output[out_pos] = 0;
                            out_pos++;
                        }
                        output[out_pos] = (byte) l;
                        out_pos++;
                    }
                }
            }


            do {
                output[out_pos] = source[tail_start];
                out_pos++;
                tail_start++;
                tailLength--;
            } while (tailLength > 0);
        }

        // end-of-stream marker
        output[out_pos] = 17;
        out_pos++;
        output[out_pos] = 0;
        out_pos++;
        output[out_pos] = 0;
        out_pos++;

        // outLength.value receives the total output length, and the return value is always 0.
        outLength.value = out_pos - input_start;

        return 0;
    }
}
