/*
 * Tests the common print calls through a connector on the shared AutoReplyPrint instance, whose
 * received bytes and status fields the calls read and write. Each call is checked for the exact
 * bytes it sends. A connector with a null pointer must get null or false from every call.
 */
package com.bratatix.autoreplyprint.caprint;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CAPrintCommonTest {
    private final AutoReplyPrint printer = AutoReplyPrint.INSTANCE;
    private final CAPrinterConnector connector = new CAPrinterConnector(new Pointer(1));
    private final CAPrinterConnector closed = new CAPrinterConnector(null);

    /**
     * The instance is shared by all tests, so its buffer, its flags, and the 72 mm width at 8 dots
     * per mm are reset before each test.
     */
    @Before
    public void resetPrinter() {
        printer.received.reset();
        printer.logicalStatusFlags = 0;
        printer.paperRollSensorFlags = 0;
        printer.widthMM = 72;
        printer.dotsPerMM = 8;
    }

    @Test
    public void statusResolutionAndSelfTest() {
        printer.logicalStatusFlags = 0x20;
        printer.paperRollSensorFlags = 0x3;
        CAPrinterStatus status = CAPrintCommon.getPrinterStatus(connector);
        assertEquals(0x20, status.logicalStatusFlags);
        assertEquals(0x3, status.paperRollSensorFlags);
        CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(connector);
        assertEquals(72, resolution.getWidthMM());
        assertEquals(8, resolution.getDotsPerMM());
        assertTrue(CAPrintCommon.printSelfTestPage(connector));
        assertArrayEquals(bytes(0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02), printer.received.toByteArray());

        // With the closed connector, each call returns null or false.
        assertNull(CAPrintCommon.getPrinterStatus(closed));
        assertNull(CAPrintCommon.getPrinterResolution(closed));
        assertFalse(CAPrintCommon.printSelfTestPage(closed));
    }

    @Test
    public void printBitmapSendsDrawerWidthImageFeedAndCut() {
        // A 10 by 2 white image with one black pixel at the start of row 0 and one at the end of
        // row 1.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        assertTrue(CAPrintCommon.printBitmap(connector, bitmap, 3, true, 10, 1, 3000));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(0x1B); expected.write(0x70); expected.write(0); expected.write(50); expected.write(50);
        expected.write(0x1B); expected.write(0x70); expected.write(1); expected.write(50); expected.write(50);
        // The width is 72 mm times 8 dots per mm, giving 576 dots, written low byte first.
        expected.write(0x1D); expected.write(0x57); expected.write(576 & 0xFF); expected.write(576 >> 8);
        // Ten pixels pad to 2 bytes per row. 0x80 marks pixel 0 of row 0, and 0x40 marks pixel 9
        // of row 1, which is the second bit of that row's second byte.
        byte[] raster = bytes(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80, 0x00, 0x00, 0x40);
        expected.write(raster, 0, raster.length);
        // The feed argument 10 times 8 dots per mm gives 80.
        byte[] tail = bytes(0x1D, 0x0C, 0x1B, 0x4A, 80, 0x1D, 0x56, 0x00);
        expected.write(tail, 0, tail.length);
        assertArrayEquals(expected.toByteArray(), printer.received.toByteArray());

        // threshold mode 2's writes around the image send no more than their buffers hold, a long
        // feed is capped at 255 dots, half cut, and the result query reports the printer's error state
        printer.received.reset();
        printer.logicalStatusFlags = 0x8;
        assertFalse(CAPrintCommon.printBitmap(connector, bitmap, 2, false, 40, 2, 3000));
        byte[] all = printer.received.toByteArray();
        // With the flag false, no drawer bytes come first: the stream is 4 width bytes, the image,
        // 3 feed bytes and 3 cut bytes. A feed of 40 would be 320 dots, so 255 is sent.
        assertEquals(4 + raster.length + 3 + 3, all.length);
        assertArrayEquals(bytes(0x1B, 0x4A, 255, 0x1D, 0x56, 0x01), java.util.Arrays.copyOfRange(all, all.length - 6, all.length));
        // without a result query the image's own result is returned
        assertTrue(CAPrintCommon.printBitmap(connector, bitmap, 0, false, 0, 0, 0));
    }

    /**
     * Takes ints so that values above 0x7F, such as 0x80, can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
