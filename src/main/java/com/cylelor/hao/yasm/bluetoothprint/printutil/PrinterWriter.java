/*
 * Collects the ESC/POS bytes of one receipt in a ByteArrayOutputStream. Subclasses fix the paper
 * geometry; callers add alignment, emphasis, size, GB2312 text and separator lines, then take the
 * buffer with getDataAndReset or getDataAndClose. getImageByte turns images into a separate list
 * of raster commands, not into the buffer. Column layout counts width in GB2312 bytes, so a
 * Chinese character takes two columns.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * ESC/POS 小票指令：缓冲区以 ESC @ 开头，文字按 GB2312 编码，图片按 GS v 0 光栅分段（每段 parting 行）。
 */
public abstract class PrinterWriter {
    private static final Charset CHARSET = Charset.forName("GB2312");
    private final int parting;
    private final int maxWidth;
    private final int lineWidth;// 分隔线 "─" 的个数
    private final int lineColumns;// 一行的字符宽度，汉字算 2
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();

    protected PrinterWriter(int parting, int maxWidth, int paperDots, int lineWidth, int lineColumns) {
        // Capped at 255 because each slice's row count goes into the single byte data[6], with the
        // high byte data[7] left 0.
        this.parting = parting > 0 && parting <= 255 ? parting : 255;
        // A maxWidth of 0 or below, or of at least the paper width, falls back to paperDots, e.g.
        // 384 on 58 mm.
        this.maxWidth = maxWidth > 0 && maxWidth < paperDots ? maxWidth : paperDots;
        this.lineWidth = lineWidth;
        this.lineColumns = lineColumns;
        // ESC @ resets the printer's modes before anything else in the buffer.
        write(0x1B, 0x40);
    }

    private void write(int... bytes) {
        for (int b : bytes) {
            bos.write(b);
        }
    }

    public void setAlignLeft() {
        write(0x1B, 0x61, 0);
    }

    public void setAlignCenter() {
        write(0x1B, 0x61, 1);
    }

    public void setEmphasizedOn() {
        write(0x1B, 0x45, 1);
    }

    public void setEmphasizedOff() {
        write(0x1B, 0x45, 0);
    }

    // 0 正常，1 倍宽倍高
    public void setFontSize(int size) {
        // GS ! takes the width factor in the high nibble and the height factor in the low one;
        // (size & 7) * 0x11 sets both, so 1 gives 0x11 (double) and 2 gives 0x22.
        write(0x1D, 0x21, (size & 7) * 0x11);
    }

    public void print(String text) {
        byte[] data = text.getBytes(CHARSET);
        bos.write(data, 0, data.length);
    }

    public void printLineFeed() {
        write(0x0A);
    }

    public void printLine() {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < lineWidth; i++) {
            line.append("─");
        }
        print(line.toString());
    }

    // 一行两列：左列靠左，右列靠右（按当前字号 textSize 计算宽度）
    public void printInOneLine(String left, String right, int textSize) {
        // Characters per line at this size: on 58 mm (31) this is 32/1-1 = 31 at size 0 and 32/2-1
        // = 15 at size 1.
        int columns = (lineColumns + 1) / (textSize + 1) - 1;
        // Pads so that the right text ends at a line end. With left 5 and right 5 bytes this gives
        // 31-10 = 21 spaces. If the two together are longer than a line, the modulo pads to the
        // end of the next line: 35 bytes get 31-4 = 27 spaces, 62 in all.
        print(left + spaces(columns - (width(left) + width(right)) % columns) + right);
    }

    // 一行三列：中列居中，右列靠右
    public void printInOneLine(String left, String middle, String right, int textSize) {
        int columns = (lineColumns + 1) / (textSize + 1) - 1;
        // gap1 puts the middle text's centre near mid-line and gap2 fills to the end, each at
        // least one space. With 31 columns and "A", "x2", "9.90": gap1 = 15-1-1 = 13, gap2 =
        // 31-1-13-2-4 = 11, 31 in all.
        int gap1 = Math.max(1, columns / 2 - width(left) - width(middle) / 2);
        int gap2 = Math.max(1, columns - width(left) - gap1 - width(middle) - width(right));
        print(left + spaces(gap1) + middle + spaces(gap2) + right);
    }

    private static int width(String s) {
        return s.getBytes(CHARSET).length;
    }

    private static String spaces(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(' ');
        }
        return s.toString();
    }

    // 走纸并半切
    public void feedPaperCutPartial() {
        write(0x1D, 0x56, 0x42, 0);
    }

    public byte[] getDataAndReset() {
        byte[] data = bos.toByteArray();
        // reset also drops the opening ESC @, so later parts taken from the same writer start
        // without it.
        bos.reset();
        return data;
    }

    public byte[] getDataAndClose() {
        byte[] data = bos.toByteArray();
        // No write may follow: the buffer is gone.
        bos = null;
        return data;
    }

    public ArrayList<byte[]> getImageByte(Resources res, int id) {
        return getImageByte(BitmapFactory.decodeResource(res, id));
    }

    // 宽于 maxWidth 时等比缩小；每段一条 GS v 0 指令，1 为黑点，每行 (宽+7)/8 字节
    public ArrayList<byte[]> getImageByte(Bitmap image) {
        if (image.getWidth() > maxWidth) {
            image = Bitmap.createScaledBitmap(image, maxWidth, Math.max(1, image.getHeight() * maxWidth / image.getWidth()), true);
        }
        // bw rounds up, so 380 dots give 48 bytes per row, and the last 4 bits of each row stay 0
        // (white).
        int w = image.getWidth(), h = image.getHeight(), bw = (w + 7) / 8;
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        ArrayList<byte[]> slices = new ArrayList<byte[]>();
        // A 600-row image with parting 255 gives slices of 255, 255 and 90 rows.
        for (int top = 0; top < h; top += parting) {
            int rows = Math.min(parting, h - top);
            byte[] data = new byte[8 + bw * rows];
            data[0] = 0x1D;
            data[1] = 0x76;
            // GS v 0 with data[3] = 0 (normal mode), then xL xH = bytes per row and yL yH = rows.
            data[2] = 0x30;
            data[4] = (byte) bw;
            data[5] = (byte) (bw >> 8);
            data[6] = (byte) rows;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[(top + y) * w + x];
                    // Luminance with weights 0.299, 0.587 and 0.114. A pixel prints only when it
                    // is mostly opaque and dark, so transparent areas stay white.
                    int grey = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                    if ((c >>> 24) >= 128 && grey < 128) {
                        // Bit 7 is the leftmost dot of each byte: x = 9 sets 0x40 in byte 1 of the
                        // row.
                        data[8 + y * bw + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            slices.add(data);
        }
        return slices;
    }
}
