/*
 * Draws on printer pages through regoPrinter's DRAW_ calls and checks the result in two ways. The
 * page bitmap, read back through PrintModuleAdapter, shows which pixels turned dark, and ZXing
 * decodes the barcodes drawn on it. The bytes the Printer receiver gets are compared when a page
 * ends. Each test starts a page with CON_PageStart and draws on it. It then either inspects the
 * bitmap or ends the page and waits in awaitEnd for the expected tail. Setup fixes a 2-pixel
 * stroke with fill off, so shapes come out as outlines unless a test turns fill on.
 */
package rego.printlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rego.printlib.RegoPrinterTest.awaitEnd;
import static rego.printlib.RegoPrinterTest.b;
import static rego.printlib.RegoPrinterTest.black;
import static rego.printlib.RegoPrinterTest.indexOf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rego.printlib.export.preDefiniation.BarcodeType;
import rego.printlib.export.preDefiniation.RotatAngle;
import rego.printlib.export.regoPrinter;
import rego.printlib.export.regoPrinter_en;
import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import standin.Printer;

/**
 * Graphic pages: what the DRAW_ calls paint on the page, and the raster bytes it becomes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegoDrawTest {
	Printer printer;
	regoPrinter rego;
	/**
	 * Device handle from CON_ConnectDevices, passed to every page and draw call.
	 */
	int h;

	@Before
	public void setUp() throws Exception {
		printer = new Printer(null);
		rego = new regoPrinter(RuntimeEnvironment.getApplication());
		h = rego.CON_ConnectDevices("RG-E80", printer.start(), 1);
		rego.DRAW_SetLineWidth(2);
		rego.DRAW_SetLineStyle(Paint.Style.STROKE);
		rego.DRAW_SetFillMode(false);
	}

	@After
	public void tearDown() throws Exception {
		rego.CON_CloseDevices(h);
		printer.stop();
	}

	Bitmap page() {
		// The bitmap stays live: drawing done after it is fetched still shows up in it, which the
		// tests rely on.
		return new PrintModuleAdapter().GetPrintModuleGraphic(h).mBK_bmp;
	}

	static boolean dark(Bitmap bm, int x, int y) {
		// Looks only at the low byte (blue) of the ARGB pixel.
		return (bm.getPixel(x, y) & 0xFF) < 128;
	}

	/**
	 * Counts dark pixels in the half-open box [left,right) by [top,bottom).
	 */
	static int darkCount(Bitmap bm, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				n += dark(bm, x, y) ? 1 : 0;
			}
		}
		return n;
	}

	static String decode(Bitmap bm, int left, int top, int width, int height) throws Exception {
		int[] pixels = new int[width * height];
		bm.getPixels(pixels, 0, width, left, top, width, height);
		// Throws if no barcode is found in the region, failing the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))))
				.getText();
	}

	static byte[] png(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void shapesTextPicturesAndBarcodes() throws Exception {
		rego.CON_PageStart(h, true, 240, 240);
		Bitmap bm = page();
		rego.DRAW_PrintLine(h, 0, 10, 100, 10);
		// With a 2-pixel line at y=10, a point 4 pixels below stays light.
		assertTrue(dark(bm, 50, 10) && !dark(bm, 50, 14));
		rego.DRAW_SetFillMode(true);
		rego.DRAW_PrintRectangle(h, 120, 0, 140, 20);
		rego.DRAW_SetFillMode(false);
		rego.DRAW_PrintRectangle(h, 150, 0, 190, 20);
		// Filled: the inside at x=130 is dark; outlined: the edge at 150 is dark and the inside at
		// 170 light.
		assertTrue(dark(bm, 130, 10) && dark(bm, 150, 10) && !dark(bm, 170, 10));
		rego.DRAW_PrintCircle(h, 50, 60, 20);
		// Circle at (50,60) with radius 20: the top (50,40) and the right point (70,60) are dark,
		// the centre light.
		assertTrue(dark(bm, 50, 40) && dark(bm, 70, 60) && !dark(bm, 50, 60));
		rego.DRAW_PrintOval(h, 120, 40, 60, 30);
		// Oval in the box from (120,40), 60 wide by 30 high: the top middle (150,40) and left
		// middle (120,55) are dark, the centre (150,55) light.
		assertTrue(dark(bm, 150, 40) && dark(bm, 120, 55) && !dark(bm, 150, 55));
		rego.DRAW_SetFont(false, 24, false, null, 0);
		assertEquals(1, rego.DRAW_PrintText(h, 0, 100, "WWW", 40));
		assertTrue(darkCount(bm, 0, 100, 60, 124) > 40);
		// The text is drawn downward from y=100, with nothing dark above it.
		assertEquals(0, darkCount(bm, 0, 88, 60, 100));

		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(black(10, 10)));
		}
		assertEquals(1, rego.DRAW_PrintPicture(h, file.getPath(), 200, 100, 10, 10));
		assertEquals(1, rego.DRAW_PrintPicture(h, new ByteArrayInputStream(png(black(10, 10))), 220, 100, 10, 10));
		assertEquals(1, rego.DRAW_PrintPicture(h, black(10, 10), 200, 110, 30, 10));
		assertEquals(0, rego.DRAW_PrintPicture(h, file.getPath() + "x", 0, 0, 10, 10));
		// Two 10x10 pictures at x=200 and 220, and a 10x10 bitmap stretched to 30x10 under them,
		// give 100 + 100 + 300 dark pixels; the gap between the top two stays empty.
		assertEquals(100 + 100 + 300, darkCount(bm, 195, 95, 235, 125));
		assertEquals(0, darkCount(bm, 210, 100, 220, 110));

		assertEquals(1, rego.DRAW_Print1D2DBarcode(h, BarcodeType.BT_QRcode.getValue(), 10, 130, 100, 100, "hello"));
		assertEquals("hello", decode(bm, 0, 120, 120, 120));
		assertEquals(1, rego.DRAW_Print1D2DBarcode(h, BarcodeType.BT_CODE128.getValue(), 130, 140, 100, 40, "12345"));
		assertEquals("12345", decode(bm, 120, 130, 120, 60));
		// EAN-13 refuses letters with 0.
		assertEquals(0, rego.DRAW_Print1D2DBarcode(h, BarcodeType.BT_EAN13.getValue(), 130, 200, 100, 30, "abc"));
		assertEquals(1, rego.CON_PageEnd(h, 0));
		awaitEnd(printer, b(0x1B, 0x32, 0, 0, 0, 0x0C));
	}

	@Test
	public void tableRotationAndPhotoThreshold() throws Exception {
		rego.CON_PageStart(h, true, 240, 120);
		Bitmap bm = page();
		rego.DRAW_SetFont(false, 24, false, null, 0);
		// A 2x2 table 200 by 80 at the origin, with columns 120 and 80 wide.
		assertEquals(1, rego.DRAW_Table(h, 0, 0, 2, 2, 200, 80, new int[] { 120, 80 }, null, 2));
		assertEquals(1, rego.DRAW_TableRow(h, new boolean[] { false, false }, new String[] { "A", "B" }, new int[] { 1, 1 },
				new int[] { 0, 2 }, new int[] { 0, 1 }));
		// The second row has a single cell, C, spanning both columns.
		assertEquals(1, rego.DRAW_TableRow(h, new boolean[] { true }, new String[] { "C" }, new int[] { 2 },
				new int[] { 1 }, new int[] { 2 }));
		// A third row given null flags and widths is refused with 0.
		assertEquals(0, rego.DRAW_TableRow(h, null, new String[] { "D" }, null, new int[0], new int[0]));
		assertTrue(dark(bm, 60, 0) && dark(bm, 0, 20) && dark(bm, 120, 20) && dark(bm, 100, 40));
		assertTrue(!dark(bm, 0, 60) && !dark(bm, 160, 60));
		// A sits at the left of its 120-wide cell and B at the right of its 80-wide cell.
		assertTrue(darkCount(bm, 3, 3, 30, 37) > 20 && darkCount(bm, 40, 3, 117, 37) == 0);
		assertTrue(darkCount(bm, 180, 3, 197, 37) > 20 && darkCount(bm, 123, 3, 160, 37) == 0);
		// C lies near the middle of the full 200 width, in the lower part of its row.
		assertTrue(darkCount(bm, 85, 50, 115, 78) > 20 && darkCount(bm, 85, 42, 115, 50) == 0);

		rego.DRAW_PrintPicture(h, black(40, 10), 200, 80, 40, 10);
		assertEquals(1, rego.DRAW_CreateRotalBlock(h, 200, 80, 240, 120, 90));
		assertEquals(0, darkCount(bm, 200, 80, 230, 120));
		// The 40x10 picture turned a quarter inside the 40x40 block ends up 10 wide and 40 high at
		// x 230 to 240, which gives 400 dark pixels.
		assertEquals(400, darkCount(bm, 230, 80, 240, 120));

		// the whole page turned upside down: dot columns 0 to 7 come out as 64 to 71
		rego.CON_PageStart(h, true, 72, 24);
		rego.DRAW_PrintPicture(h, black(8, 24), 0, 0, 8, 24);
		assertEquals(1, rego.DRAW_SetRotate(h, 180));
		rego.CON_PageEnd(h, 0);
		byte[] band = new byte[72 * 3];
		Arrays.fill(band, 64 * 3, 72 * 3, (byte) 0xFF);
		// Each 24-dot column is 3 bytes, so the 72-column band is 216 bytes and columns 64 to 71
		// fill its last 24.
		awaitEnd(printer, b(0x1B, 0x53, 0x1B, 0x2A, 0x21, 72, 0, band, 0x0A, 0x1B, 0x32, 0, 0, 0, 0x0C));

		rego.CON_PageStart(h, true, 24, 24);
		rego.DRAW_SetPhotoThreshold(h, 255);
		rego.CON_PageEnd(h, 0);
		Arrays.fill(band, (byte) 0xFF);
		// With threshold 255 a blank 24-column page prints every byte as 0xFF.
		awaitEnd(printer, b(0x1B, 0x53, 0x1B, 0x2A, 0x21, 24, 0, Arrays.copyOf(band, 72), 0x0A, 0x1B, 0x32, 0, 0, 0, 0x0C));
	}

	@Test
	public void pdfPage() throws Exception {
		// The PDF is 200 by 100 with a black square covering its left half.
		File file = pdf(200, 100, 0, 0, 100, 100);

		rego.CON_PageStart(h, true, 96, 48);
		assertEquals(1, rego.DRAW_PrintPDF(h, file.getPath(), new RectF(0, 0, 1, 1), 0, 96, 0));
		Bitmap bm = page();
		assertEquals(96, bm.getWidth());
		// Scaled to 96 wide, the page is 96 by 48 and its left 48 columns are dark.
		assertTrue(dark(bm, 10, 24) && dark(bm, 46, 47) && !dark(bm, 50, 24) && !dark(bm, 90, 0));
		assertEquals(1, rego.CON_PageEnd(h, 0));
		byte[] band = new byte[96 * 3];
		Arrays.fill(band, 0, 48 * 3, (byte) 0xFF);
		byte[] bandCmd = b(0x1B, 0x2A, 0x21, 48, 0, Arrays.copyOf(band, 48 * 3), 0x0A);
		// The 48 rows make two 24-dot bands with the same bytes.
		awaitEnd(printer, b(0x1B, 0x53, bandCmd, bandCmd, 0x1B, 0x32, 0, 0, 0, 0x0C));
		// the next page of the same size starts blank
		rego.CON_PageStart(h, true, 96, 48);
		assertEquals(0, darkCount(page(), 0, 0, 96, 48));
		assertEquals(-1, rego.DRAW_PrintPDF(h, file.getPath() + "x", new RectF(0, 0, 1, 1), 0, 96, 0));
		// A missing file gives -1, a null path 0.
		assertEquals(0, rego.DRAW_PrintPDF(h, null, new RectF(0, 0, 1, 1), 0, 96, 0));
	}

	@Test
	public void cpclScript() throws Exception {
		// the header is known by '!' as its first character, or its second as after a byte order mark
		String body = "PAGE-WIDTH 560\r\n; a comment\r\nLINE 0 10 200 10 2\r\nBOX 20 40 100 80 2\r\nSETBOLD 1\r\n"
				+ "TEXT 4 0 130 40 Hi\r\nB 128 1 1 40 10 180 12345\r\nB QR 300 300 M 2 U 120\r\nqr text\r\nENDQR\r\nFORM\r\nPRINT\r\n";
		// The header sets the page height to 1152.
		String script = "! 0 200 200 1152 1\r\n" + body;
		assertEquals(1, rego.Driect_CPCLData(h, script));
		Bitmap bm = page();
		assertEquals(1152, bm.getHeight());
		assertTrue(dark(bm, 100, 10) && dark(bm, 20, 60) && dark(bm, 60, 80) && !dark(bm, 60, 60));
		assertTrue(darkCount(bm, 130, 50, 170, 75) > 20);
		assertEquals("12345", decode(bm, 0, 170, 240, 60));
		assertEquals("qr text", decode(bm, 280, 280, 160, 160));
		// each barcode is drawn once, where the script puts it
		assertEquals(0, darkCount(bm, 240, 90, 560, 170) + darkCount(bm, 416, 1024, 536, 1144));
		assertEquals(1, rego.Driect_CPCLData(h, "\uFEFF! 0 200 200 240 1\r\n" + body));
		// With a byte order mark first, the header is still read and sets the height to 240.
		assertEquals(240, page().getHeight());
		assertTrue(indexOf(awaitEnd(printer, b(0x1B, 0x32, new byte[12], 0x0C)), b(0x1B, 0x2A, 0x21)) > 0);
		// Handle 0 is refused with 0.
		assertEquals(0, rego.Driect_CPCLData(0, script));
	}

	@Test
	public void cpclScriptInBothFrontEnds() throws Exception {
		// a one-character line is passed over; each barcode is drawn once, where the script puts it
		String script = "! 0 200 200 1152 1\r\nPAGE-WIDTH 560\r\nN\r\nB 128 1 1 40 10 180 12345\r\n"
				+ "B QR 300 300 M 2 U 120\r\nqr text\r\nENDQR\r\nFORM\r\nPRINT\r\n";
		regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
		for (int k = 0; k < 2; k++) {
			// The same script must give the same page through regoPrinter and regoPrinter_en.
			assertEquals(1, k == 0 ? rego.Driect_CPCLData(h, script) : en.Driect_CPCLData(h, script));
			Bitmap bm = page();
			assertEquals(1152, bm.getHeight());
			assertEquals("12345", decode(bm, 0, 170, 240, 60));
			assertEquals("qr text", decode(bm, 280, 280, 160, 160));
			assertEquals(0, darkCount(bm, 240, 90, 560, 170) + darkCount(bm, 416, 1024, 536, 1144));
		}
	}

	/** The ESC/P2 raster of a two-band page: each band whole, the second placed below the first. */
	@Test
	public void escP2RasterBands() throws Exception {
		rego.CON_PageStart(h, true, 24, 48);
		rego.DRAW_PrintPicture(h, black(24, 48), 0, 0, 24, 48);
		byte[] out = new PrintModuleAdapter().GetPrintModuleGraphic(h).GetBuffer1(5);
		byte[] rows = new byte[24 * 24];
		for (int r = 0; r < 24; r++) {
			Arrays.fill(rows, r * 24, r * 24 + 3, (byte) 0xFF);
		}
		// Each raster row is 24 bytes wide, 192 dots, and only its first 3 bytes, the 24 black
		// dots, are set.
		byte[] band = b(0x1B, 0x2E, 0, 0x0A, 0x0A, 0x18, 192, 0, rows);
		assertEquals(53, indexOf(out, band));
		// The second band follows the first directly, after its positioning bytes.
		assertEquals(53 + band.length, indexOf(out, b(0x1B, 0x28, 0x56, 2, 0, 26, 0, 0x1B, 0x24, 0xD0, 2, band)));
	}

	/** Pages stretched by the model's factors: new factors at the same size, and after a quarter turn. */
	@Test
	public void stretchedPages() throws Exception {
		// These two calls build pages first, so the next call reuses a known size with new
		// factors.
		PrintDrawGraphic.GetInterfaceObject(24, 24, 1, 1);
		PrintDrawGraphic.GetInterfaceObject(120, 24, 1, 1);
		// The buffer begins with bytes per row and then rows: 120 dots stretched by 2 is 240 dots,
		// 30 bytes, over 24 rows.
		assertTrue(new String(PrintDrawGraphic.GetInterfaceObject(120, 24, 2, 1).GetBuffer1(9)).startsWith("30 24 "));
		PrintDrawGraphic g = PrintDrawGraphic.GetInterfaceObject(48, 24, 2, 1);
		g.SetRotate(RotatAngle.RA_90);
		// After a quarter turn, 24 rows stretched by 2 become 48 dots, 6 bytes, and the 48 columns
		// become rows.
		assertTrue(new String(g.GetBuffer1(9)).startsWith("6 48 "));
	}

	/** A one-page PDF of the given size with one black rectangle. */
	static File pdf(float width, float height, float x, float y, float rectWidth, float rectHeight) throws IOException {
		// PDF coordinates start at the bottom left, so callers give y from the page bottom.
		File file = File.createTempFile("page", ".pdf");
		PDDocument doc = new PDDocument();
		PDPage pdfPage = new PDPage(new PDRectangle(width, height));
		doc.addPage(pdfPage);
		PDPageContentStream content = new PDPageContentStream(doc, pdfPage);
		content.addRect(x, y, rectWidth, rectHeight);
		content.fill();
		content.close();
		doc.save(file);
		doc.close();
		return file;
	}

	static byte[] escP2Band(int top) {
		byte[] rows = new byte[48];
		Arrays.fill(rows, 0, 20, (byte) 0xFF);
		// The expected band for the test PDF, with its vertical position taken from top.
		return b(0x1B, 0x28, 0x56, 2, 0, top, 0, 0x1B, 0x24, 16, 0, 0, 0, 0x1B, 0x2E, 0, 0x0A, 0x0A, 0x18, 16, 0, rows);
	}

	/** A wide PDF page on an ESC/P2 printer, rendered a tenth of the page at a time and sent band by band. */
	@Test
	public void pdfSlicesInEscP2Bands() throws Exception {
		Printer escP2Printer = new Printer(null);
		EthernetPort port = new EthernetPort();
		// A second receiver behind an EthernetPort gets what GetBuffer2 writes.
		port.OpenPort(escP2Printer.start());
		// a page with nothing on it sends nothing, and the next page of its size is drawn as ever
		rego.CON_PageStart(h, true, 96, 48);
		new PrintModuleAdapter().GetPrintModuleGraphic(h).GetBuffer2(5, port, 0);
		rego.CON_PageStart(h, true, 96, 48);
		assertEquals(0, darkCount(page(), 0, 0, 96, 48));
		assertEquals(0, escP2Printer.received().length);

		// dots 16 to 31 of rows 80 to 89 black; the band holding them is sent though it ends with the slices
		File file = pdf(832, 480, 16, 390, 16, 10);
		// The top fifth of the 832x480 page is rows 0 to 96; the rectangle at y=390, 10 high,
		// covers rows 80 to 89 from the top.
		assertEquals(1, rego.DRAW_PrintPDF(h, file.getPath(), new RectF(0, 0, 1, 0.2f), 0, 832, -1));
		new PrintModuleAdapter().GetPrintModuleGraphic(h).GetBuffer2(5, port, 0);
		// A single band of 109 bytes arrives, placed at 80.
		assertEquals(109, awaitEnd(escP2Printer, escP2Band(80)).length);
		// a slice that cannot be rendered ends the page instead of the one before being sent again
		escP2Printer.clear();
		rego.CON_PageStart(h, true, 96, 48);
		// Rows 48 to 144 of the page; the rectangle at row 80 lands 32 rows into this slice.
		assertEquals(1, rego.DRAW_PrintPDF(h, file.getPath(), new RectF(0, 0.1f, 1, 0.3f), 0, 832, -1));
		// Deleting the file means the slices after the first cannot be rendered.
		file.delete();
		new PrintModuleAdapter().GetPrintModuleGraphic(h).GetBuffer2(5, port, 0);
		assertEquals(109, awaitEnd(escP2Printer, escP2Band(32)).length);
		port.ClosePort();
		escP2Printer.stop();
	}
}
