// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): bitmap scaling before printing.
package net.posprinter.utils;

import android.graphics.Bitmap;

public class BitmapProcess {
    /** The bitmap itself when it is at most width wide, else a copy scaled to width, keeping the aspect ratio. */
    public static Bitmap compressBmpByYourWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
    }
}
