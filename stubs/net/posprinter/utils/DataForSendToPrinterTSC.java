// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): TSPL commands for label printers, one
// line each ending in "\n", text in GBK.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DataForSendToPrinterTSC {
    private static final Charset CHARSET = Charset.forName("GBK");

    private static byte[] line(String command) {
        return (command + "\n").getBytes(CHARSET);
    }

    public static byte[] sizeBymm(double width, double height) {
        return line("SIZE " + width + " mm," + height + " mm");
    }

    public static byte[] gapBymm(double gap, double offset) {
        return line("GAP " + gap + " mm," + offset + " mm");
    }

    public static byte[] cls() {
        return line("CLS");
    }

    public static byte[] direction(int n) {
        return line("DIRECTION " + n);
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMultiplication, int yMultiplication, String content) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiplication + "," + yMultiplication + ",\"" + content + "\"");
    }

    public static byte[] qrCode(int x, int y, String ecc, int cellWidth, String mode, int rotation, String model, String mask, String content) {
        return line("QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation + "," + model + "," + mask + ",\"" + content + "\"");
    }

    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        byte[] head = ("BITMAP " + x + "," + y + "," + (bitmap.getWidth() + 7) / 8 + "," + bitmap.getHeight() + "," + mode + ",").getBytes(CHARSET);
        byte[] data = BitmapToByteData.downLoadBmpToSendTSCData(bitmap, type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        out.write('\n');
        return out.toByteArray();
    }

    public static byte[] print(int copies) {
        return line("PRINT " + copies);
    }
}
