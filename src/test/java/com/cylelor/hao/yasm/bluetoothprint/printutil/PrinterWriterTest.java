/*
 * Checks PrinterWriter's byte output for the 58 mm and 80 mm writers: command bytes and GB text,
 * rules and column padding at font sizes 0 and 1, and bitmap rasterising into GS v 0 slices. Each
 * call appends to the writer's buffer, and getDataAndReset returns and clears it, so each
 * assertion sees only the bytes written since the previous one.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static com.cylelor.hao.yasm.bluetoothprint.Printed.GB;
import static com.cylelor.hao.yasm.bluetoothprint.Printed.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterWriterTest {

    @Test
    public void commandsAndChunks() {
        PrinterWriter w = new PrinterWriter58mm(100, 380);
        w.setAlignCenter();
        w.setEmphasizedOn();
        w.setFontSize(1);
        w.print("鱼A");
        w.printLineFeed();
        // The ESC @ written when the writer is created comes first, then ESC a 1, ESC E 1, GS !
        // 0x11 for size 1, two GB bytes for 鱼, 'A' and LF.
        assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x61, 1, 0x1B, 0x45, 1, 0x1D, 0x21, 0x11, 0xD3, 0xE3, 'A', 0x0A), w.getDataAndReset());
        w.setAlignLeft();
        w.setEmphasizedOff();
        w.setFontSize(0);
        w.feedPaperCutPartial();
        // There is no ESC @ after the reset, so reset does not reinitialise the printer. The last
        // bytes are GS V 66 0, feed and partial cut.
        assertArrayEquals(bytes(0x1B, 0x61, 0, 0x1B, 0x45, 0, 0x1D, 0x21, 0, 0x1D, 0x56, 0x42, 0), w.getDataAndClose());
    }

    // the rule is 16 (58 mm) or 24 (80 mm) "─"; a line holds 31 / 47 columns at size 0, 15 / 23 at size 1;
    // three columns: the middle one starts half a line less its own half from the left
    @Test
    public void linesAndColumns() {
        // Worked example for 58 mm at size 0: a line is 31 columns, "合计：" takes 6 and "12元" takes
        // 4, which leaves 21 spaces. In the three-column row the middle text starts at 31/2 - 4/2
        // = 13, so 9 spaces follow 菜名. It ends at column 17, and 31 - 17 - 4 = 10 spaces precede
        // 单价.
        String[][] expect = {
                {rule(16), "合计：" + pad(31 - 6 - 4) + "12元", "合计：" + pad(15 - 10) + "12元", "菜名" + pad(15 - 4 - 2) + "数量" + pad(31 - 12 - 9) + "单价"},
                {rule(24), "合计：" + pad(47 - 10) + "12元", "合计：" + pad(23 - 10) + "12元", "菜名" + pad(23 - 4 - 2) + "数量" + pad(47 - 12 - 17) + "单价"}};
        PrinterWriter[] writers = {new PrinterWriter58mm(100, 380), new PrinterWriter80mm(100, 500)};
        for (int i = 0; i < 2; i++) {
            PrinterWriter w = writers[i];
            // Drops the initial ESC @ so the first check sees only the rule.
            w.getDataAndReset();
            w.printLine();
            assertEquals(expect[i][0], new String(w.getDataAndReset(), GB));
            w.printInOneLine("合计：", "12元", 0);
            assertEquals(expect[i][1], new String(w.getDataAndReset(), GB));
            w.printInOneLine("合计：", "12元", 1);
            assertEquals(expect[i][2], new String(w.getDataAndReset(), GB));
            w.printInOneLine("菜名", "数量", "单价", 0);
            assertEquals(expect[i][3], new String(w.getDataAndReset(), GB));
        }
    }

    // slices of `parting` rows, the last one kept when the height is a multiple; wider images are scaled down
    @Test
    public void imageRaster() {
        // 300 rows at 100 rows per slice give three full slices. The transparent and white pixels
        // mark the left end of the first row.
        Bitmap img = Bitmap.createBitmap(20, 300, Bitmap.Config.ARGB_8888);
        img.eraseColor(Color.BLACK);
        img.setPixel(0, 0, Color.TRANSPARENT);
        img.setPixel(1, 0, Color.WHITE);
        List<byte[]> slices = new PrinterWriter58mm(100, 380).getImageByte(img);
        assertEquals(3, slices.size());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] s : slices) {
            // Each slice is an 8-byte GS v 0 header (3 bytes wide, 100 rows) followed by 3 bytes
            // per row, because 20 pixels pad to 24 bits.
            assertEquals(8 + 3 * 100, s.length);
            assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 3, 0, 100, 0), java.util.Arrays.copyOf(s, 8));
            all.write(s, 8, s.length - 8);
        }
        byte[] rows = all.toByteArray();
        // First row 0x3F 0xFF 0xF0: two light pixels (transparent counts as white), 18 dark, 4
        // clear padding bits. The second row is fully dark.
        assertArrayEquals(bytes(0x3F, 0xFF, 0xF0, 0xFF, 0xFF, 0xF0), java.util.Arrays.copyOf(rows, 6));
        // The final byte is still dark, so the last row of an exact multiple is not dropped.
        assertEquals((byte) 0xF0, rows[rows.length - 1]);

        // The 800×400 image comes out 48 bytes (384 pixels) wide and 192 rows high, which keeps
        // its 2:1 aspect.
        List<byte[]> wide = new PrinterWriter58mm(0, 1000).getImageByte(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 48, 0, 192, 0), java.util.Arrays.copyOf(wide.get(0), 8));
    }

    /**
     * Builds n copies of ─ by replacing the NUL chars of a fresh array.
     */
    private static String rule(int n) {
        return new String(new char[n]).replace('\0', '─');
    }

    private static String pad(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }
}
