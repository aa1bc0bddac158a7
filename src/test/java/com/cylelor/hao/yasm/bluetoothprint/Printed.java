/*
 * Test helpers that decode the bytes the app sends to printers into forms a test can check.
 * ESC/POS raster images and TSPL BITMAP images become pixel grids, TSPL commands become lines of
 * text, and a QR code in such a grid becomes its text through ZXing. drain collects what is
 * written to a shadow Bluetooth socket on a daemon thread. await idles the main looper while
 * polling, so tests can wait for printing done in the background.
 */
package com.cylelor.hao.yasm.bluetoothprint;

import android.bluetooth.BluetoothSocket;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: what reaches a printer, read back. */
public class Printed {
    public static final Charset GB = Charset.forName("GB2312");

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int keeps only its low byte, so 0xFF and -1 give the same byte.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Index of needle in data from start, -1 if absent. */
    public static int indexOf(byte[] data, byte[] needle, int start) {
        // A plain search that tries each start position. It returns -1 when start is beyond
        // data.length - needle.length, and an empty needle matches at start.
        outer:
        for (int i = start; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The black pixels of every ESC/POS raster (GS v 0) in data, stacked: [row][column]. */
    public static boolean[][] raster(byte[] data) {
        List<boolean[]> rows = new ArrayList<boolean[]>();
        int at = 0;
        while ((at = indexOf(data, bytes(0x1D, 0x76, 0x30, 0), at)) >= 0) {
            // Each GS v 0 header in mode 0 is followed by a little-endian width in bytes and a
            // height in dots, then bw*h image bytes with the leftmost dot in the high bit and set
            // bits black. For example, 3,0,2,0 means 24 dots wide, 2 rows and 6 data bytes. Images
            // are stacked top to bottom, so they should share a width for the columns to line up.
            int bw = (data[at + 4] & 0xFF) | (data[at + 5] & 0xFF) << 8, h = (data[at + 6] & 0xFF) | (data[at + 7] & 0xFF) << 8;
            for (int y = 0; y < h; y++) {
                boolean[] row = new boolean[bw * 8];
                for (int x = 0; x < bw * 8; x++) {
                    row[x] = (data[at + 8 + y * bw + x / 8] & (0x80 >> (x % 8))) != 0;
                }
                rows.add(row);
            }
            // Skips past the header and the image, so bytes inside an image cannot be taken for
            // the next header.
            at += 8 + bw * h;
        }
        return rows.toArray(new boolean[0][]);
    }

    /** The black pixels of the TSPL "BITMAP x,y,..." command at command index n of data (bit 0 prints). */
    public static boolean[][] tsplBitmap(byte[] data, int n) {
        // at starts at -1 so the first search begins at 0. Each pass searches after the previous
        // hit, so the loop stops on the (n+1)th "BITMAP ".
        int at = -1;
        for (int i = 0; i <= n; i++) {
            at = indexOf(data, "BITMAP ".getBytes(GB), at + 1);
        }
        int comma = at;
        int[] v = new int[5];
        // Reads the five comma-ended numbers after "BITMAP ": x, y, width in bytes, height and
        // mode. The first starts 7 bytes after the keyword and each later one after the previous
        // comma, and the image begins right after the fifth comma.
        for (int i = 0; i < 5; i++) {
            int next = indexOf(data, bytes(','), comma + 1);
            v[i] = Integer.parseInt(new String(data, i == 0 ? at + 7 : comma + 1, next - (i == 0 ? at + 7 : comma + 1), GB));
            comma = next;
        }
        boolean[][] img = new boolean[v[3]][v[2] * 8];
        for (int y = 0; y < v[3]; y++) {
            for (int x = 0; x < v[2] * 8; x++) {
                // Unlike in raster, a clear bit counts as black here, since TSPL bitmaps print on
                // 0 bits.
                img[y][x] = (data[comma + 1 + y * v[2] + x / 8] & (0x80 >> (x % 8))) == 0;
            }
        }
        return img;
    }

    /** The dark pixels of a bitmap. */
    public static boolean[][] black(android.graphics.Bitmap b) {
        boolean[][] img = new boolean[b.getHeight()][b.getWidth()];
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // getPixel returns ARGB, so only the blue channel is compared with 128; images are
                // expected to be grey or black and white.
                img[y][x] = (b.getPixel(x, y) & 0xFF) < 128;
            }
        }
        return img;
    }

    /** The TSPL commands in data, one a line, with the data of each BITMAP left out. */
    public static List<String> tspl(byte[] data) {
        Charset gbk = Charset.forName("GBK");
        List<String> commands = new ArrayList<String>();
        int at = 0;
        while (at < data.length) {
            // Every command, the last one included, must end in '\n', or end becomes -1 and
            // building the string throws.
            int end = indexOf(data, bytes('\n'), at);
            String line = new String(data, at, end - at, gbk);
            if (line.startsWith("BITMAP ")) {
                String[] v = line.split(",");
                line = v[0] + "," + v[1] + "," + v[2] + "," + v[3] + "," + v[4] + ",";
                // The line is cut back to its five header fields, and end moves past the header
                // plus width*height image bytes, which may themselves contain '\n'. For "BITMAP
                // 70,40,26,48,0," that is 21 + 26*48 = 1269 bytes, and at + 1 then skips the
                // newline after the image.
                end = at + line.length() + Integer.parseInt(v[2]) * Integer.parseInt(v[3]);
            }
            commands.add(line);
            at = end + 1;
        }
        return commands;
    }

    /** The text of the QR code in a black/white image. */
    public static String qr(boolean[][] img) throws Exception {
        // Every row is taken to be as wide as row 0. Black cells become opaque black and the
        // others white, and TRY_HARDER makes the reader search more thoroughly.
        int w = img[0].length, h = img.length;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = img[y][x] ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** Collects what is written to a (shadow) Bluetooth socket, from a thread of its own. */
    public static ByteArrayOutputStream drain(BluetoothSocket socket) {
        // The shadow socket exposes what is written to it as an input stream; a read blocks until
        // data arrives, and -1 ends the thread.
        final InputStream in = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (true) {
                    try {
                        int n = in.read(buf);
                        if (n < 0) {
                            return;
                        }
                        // Readers of the returned stream must also synchronize on it, since this
                        // thread writes to it at any time.
                        synchronized (out) {
                            out.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        // the writing thread ended; another one may write later
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        });
        // A daemon thread, so a blocked read does not keep the test JVM running.
        t.setDaemon(true);
        t.start();
        return out;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, then the main looper is idled and the loop sleeps 10 ms.
        // After 1000 failed checks, about 10 s plus idling time, it throws.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
