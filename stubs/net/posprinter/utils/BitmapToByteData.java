// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): turns a bitmap into TSPL BITMAP data.
package net.posprinter.utils;

import android.graphics.Bitmap;

public class BitmapToByteData {
    public enum BmpType {
        Threshold
    }

    /**
     * Rows top first, (width + 7) / 8 bytes a row, leftmost pixel in the high bit; a bit is 0 for a printed (black)
     * dot and 1 for white, the padding bits too. Threshold: grey below 128 prints; transparent pixels are white.
     */
    public static byte[] downLoadBmpToSendTSCData(Bitmap bitmap, BmpType type) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), bw = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[bw * h];
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int grey = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                if ((c >>> 24) >= 128 && grey < 128) {
                    data[y * bw + x / 8] &= (byte) ~(0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
