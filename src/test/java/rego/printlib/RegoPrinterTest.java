/*
 * Runs regoPrinter, regoPrinter_en and lower-level classes (PrintModules, EthernetPort,
 * BluetoothPort, USBPort, PageModulesDTV1) through whole print jobs, and checks the exact bytes
 * the Printer object receives. Each test gets a fresh Printer listening at address and a fresh
 * regoPrinter. A typical job connects to get a handle, starts a page, adds commands, ends or
 * resends the page, then closes the handle. The helpers b, indexOf and awaitEnd build the expected
 * byte strings and poll the Printer until what it received ends with them. The static
 * regoPrinter.verify is shared by all tests; tests that need a connect to repeat its id exchange
 * set it to false first.
 */
package rego.printlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import rego.printlib.export.preDefiniation.BarcodeType;
import rego.printlib.export.preDefiniation.TransferMode;
import rego.printlib.export.regoPrinter;
import rego.printlib.export.regoPrinter_en;
import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV1;
import rego.printlib.printdeviceorganizer.command.PrintModules;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.USBPort;
import standin.CloudServer;
import standin.Printer;

/**
 * The regoPrinter jobs as a caller runs them, checked by the bytes reaching the printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegoPrinterTest {
	/**
	 * Encoding for every String passed to b, matching the "gb2312" name given to the print calls,
	 * so expected text bytes equal what the library sends.
	 */
	static final Charset GB = Charset.forName("gb2312");
	/**
	 * Identifier the Printer is built with; the EPL and TSPL connects must present this same value
	 * to be accepted.
	 */
	static final String ID = "0123456789ABCDEF01";
	Printer printer;
	String address;
	regoPrinter rego;

	@Before
	public void setUp() throws Exception {
		printer = new Printer(ID);
		// start returns the address the Printer listens on; network connects in the tests pass it
		// as their path.
		address = printer.start();
		// Created after the Printer starts, so each test begins with a regoPrinter that holds no
		// handles.
		rego = new regoPrinter(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Stops the Printer even when a test fails, so the next setUp can start a new one.
		printer.stop();
	}

	/**
	 * Concatenates parts in order: a String becomes its GB2312 bytes, a byte[] is copied as is,
	 * and an Integer keeps only its low byte, so 200 is stored as 0xC8. Any other part type throws
	 * ClassCastException.
	 */
	static byte[] b(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			// The double cast is needed because an Object can only be unboxed after a cast to
			// Integer; (byte) then truncates to 8 bits.
			byte[] bytes = p instanceof String ? ((String) p).getBytes(GB)
					: p instanceof byte[] ? (byte[]) p : new byte[] { (byte) (int) (Integer) p };
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}

	/**
	 * Returns the first offset where part occurs in in, or -1 when it does not occur; an empty
	 * part matches at 0.
	 */
	static int indexOf(byte[] in, byte[] part) {
		for (int i = 0; i + part.length <= in.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(in, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the printer has received bytes ending with the expected ones. */
	static byte[] awaitEnd(Printer printer, byte[] end) throws InterruptedException {
		// Bytes may still be arriving, so the received bytes are read again up to 50 times at 100
		// ms intervals, about five seconds in all.
		byte[] got = printer.received();
		// Because indexOf finds the first match, the loop ends only once the first occurrence of
		// end sits at the very tail of got.
		for (int i = 0; i < 50 && indexOf(got, end) != got.length - end.length; i++) {
			Thread.sleep(100);
			got = printer.received();
		}
		// A hex dump of everything received goes into the assertion message, so a failing test
		// shows the actual bytes.
		StringBuilder hex = new StringBuilder();
		for (byte x : got) {
			hex.append(String.format("%02X ", x));
		}
		assertEquals("received " + hex, got.length - end.length, indexOf(got, end));
		return got;
	}

	/**
	 * Returns a fully black ARGB_8888 bitmap, which the raster tests print as solid dots.
	 */
	static Bitmap black(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLACK);
		return bm;
	}

	/**
	 * Text page over TCP: sent on PageEnd, resent whole on PageSend, and a following page carries
	 * only its own bytes.
	 */
	@Test
	public void textPageOverTcpIsSentResentAndNotRepeated() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		assertTrue(h > 0);
		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_CtrlReset(h);
		rego.ASCII_CtrlAlignType(h, 1);
		rego.ASCII_PrintString(h, "Hello", "gb2312");
		rego.ASCII_CtrlFeedLines(h, 3);
		rego.ASCII_CtrlCutPaper(h, 1, 2);
		// PageEnd with transfer mode 0 sends the page and returns 1.
		assertEquals(1, rego.CON_PageEnd(h, 0));
		// Each page begins with 0x1B 0x53 from PageStart. CutPaper(h, 1, 2) is expected as a feed
		// of 2 lines (0x1B 0x64 2) followed by 0x1D 0x56 1.
		byte[] page = b(0x1B, 0x53, 0x1B, 0x40, 0x1B, 0x61, 1, "Hello", 0x1B, 0x64, 3, 0x1B, 0x64, 2, 0x1D, 0x56, 1);
		assertArrayEquals(page, awaitEnd(printer, page));
		// PageSend sends the last page again, so the Printer then holds the page twice.
		assertEquals(1, rego.CON_PageSend(h));
		awaitEnd(printer, b(page, page));
		// the next page carries only its own commands; a new regoPrinter goes on with the handle
		regoPrinter other = new regoPrinter(RuntimeEnvironment.getApplication());
		other.CON_PageStart(h, false, 0, 0);
		other.ASCII_CtrlPrintCRLF(h, 1);
		other.CON_PageEnd(h, 0);
		// The third page is 0x1B 0x53 plus CR LF, 4 bytes, so the total is twice the first page
		// plus 4.
		assertEquals(page.length * 2 + 4, awaitEnd(printer, b(0x1B, 0x53, 0x0D, 0x0A)).length);
		assertEquals(1, rego.CON_CloseDevices(h));
		// Once the handle is closed, page calls, string commands and a second close all return 0.
		assertEquals(0, rego.CON_PageStart(h, false, 0, 0));
		assertEquals(0, rego.CPCL_PrintString(h, 0, 0, 0, 0, 0, 24, "x", "gb2312"));
		assertEquals(0, rego.CON_CloseDevices(h));
	}

	/**
	 * ESC/POS settings, text, tab stops, drawer and barcode commands are checked in call order as
	 * one page.
	 */
	@Test
	public void escPosCommandsAndBarcodes() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		rego.CON_PageStart(h, false, 0, 0);
		rego.CON_SetSpeed(h, 3);
		rego.CON_SetDensity(h, 4);
		rego.CON_SetPrintDirection(h, 1);
		rego.ASCII_CtrlSetFont(h, 1, 1, 1);
		rego.ASCII_SetBold(h, true);
		rego.ASCII_CtrlOppositeColor(h, true);
		rego.ASCII_CtrlSetLineSpace(h, 30);
		rego.ASCII_CtrlPrintPosition(h, 300, 512);
		rego.ASCII_FloatPosition(h, 40, 1);
		rego.ASCII2_AbsolutePosition(h, 300, 2);
		rego.ASCII2_RelativePosition(h, 3, 4);
		rego.ASCII_PrintString(h, 1, 2, 3, 4, 5, "A", "gb2312");
		rego.ASCII_PrintString(h, 1, 2, 3, 4, "B", "gb2312");
		rego.ASCII_PrintTabString(h, new byte[] { 8, (byte) 200 }, new ArrayList<String>(Arrays.asList("C", "D")), "gb2312");
		rego.ASCII_PrintFlashPic(h, 1);
		rego.ASCII_CtrlBlackMark(h);
		rego.ASCII_CtrlCashDraw(h);
		rego.ASCII_CtrlCashDraw(h, 1, 2, 3);
		rego.ASCII2_CtrlLabelPage(h);
		rego.ASCII_Print1DBarcode(h, BarcodeType.BT_CODE128.getValue(), 3, 2, 80, "12");
		rego.ASCII_Print2DBarcode(h, BarcodeType.BT_QRcode.getValue(), "药1", 0, 4, 1);
		rego.ASCII_Print2DBarcode(h, BarcodeType.BT_PDF417.getValue(), "p", 0, 2, 1);
		rego.CON_PageEnd(h, 0);
		// Worked values: PrintPosition 300 becomes 44, 1 (300 = 1 * 256 + 44) and 512 becomes 0,
		// 2. SetFont(1, 1, 1) gives 0x1D 0x21 17, and PrintString(1, 2, 3, 4, 5) gives 0x34 from
		// its 3 and 4. The CODE128 length 4 counts the "{B" prefix plus "12". The QR length 3 is
		// the two GB2312 bytes of 药 plus '1'.
		awaitEnd(printer, b(0x1B, 0x53, 0x1D, 0x28, 0x4B, 2, 0, 0x32, 3, 0x1D, 0x28, 0x4B, 2, 0, 0x31, 4, 0x1B, 0x7B, 1,
				0x1B, 0x4D, 1, 0x1D, 0x21, 17, 0x1B, 0x47, 1, 0x1D, 0x42, 1, 0x1B, 0x33, 30,
				0x1D, 0x4C, 44, 1, 0x1D, 0x57, 0, 2, 0x1B, 0x24, 64, 1, 0x1D, 0x24, 8, 0, 0x1B, 0x24, 44, 1, 0x1D, 0x24, 2, 0,
				0x1B, 0x5C, 3, 0, 0x1D, 0x5C, 4, 0,
				0x1B, 0x45, 1, 0x1B, 0x47, 2, 0x1D, 0x21, 0x34, 0x1B, 0x2D, 5, "A",
				0x1B, 0x4D, 1, 0x1B, 0x20, 2, 0x1B, 0x33, 3, 0x1D, 0x21, 4, "B",
				0x1B, 0x44, 8, 200, 0, 0x1B, 0x45, 0, 0x1B, 0x47, 0, 0x1D, 0x21, 0, 0x1B, 0x2D, 0, "C", 9, "D",
				0x1C, 0x70, 1, 0, 0x1D, 0x0C, 0x1B, 0x70, 0, 70, 70, 0x1B, 0x70, 1, 2, 3, 0x0C,
				0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x6B, 73, 4, "{B12",
				0x1D, 0x5A, 2, 0x1B, 0x5A, 0, 1, 4, 3, 0, "药1", 0x1D, 0x5A, 0, 0x1B, 0x5A, 0, 1, 2, 1, 0, "p"));
		// sent at once, not queued
		rego.CON_SetBuzzer(h, true);
		// The length argument 1 limits the buffer to its first byte, so only 0x0C follows the
		// buzzer bytes.
		rego.ASCII_PrintBuffer(h, new byte[] { 0x0C, 0x0D }, 1);
		awaitEnd(printer, b(0x1B, 0x29, 1, 0x0C));
		rego.CON_CloseDevices(h);
	}

	/**
	 * A CPCL label page; the connect for RG-MLP80A sets verify back to true.
	 */
	@Test
	public void cpclLabelAfterTheV2Check() throws Exception {
		regoPrinter.verify = false;
		int h = rego.CON_ConnectDevices("RG-MLP80A", address, 1);
		assertTrue(h > 0);
		assertTrue(regoPrinter.verify);
		rego.CPCL_PageStart(h, 500, 700, 0, 1);
		rego.CPCL_PreFeed(h, 2);
		rego.CPCL_PostFeed(h, 3);
		rego.CPCL_SetBold(h, true);
		rego.CPCL_InverseText(h, false);
		rego.CPCL_FontSpace(h, 2);
		rego.CPCL_UnderLine(h, 30);
		rego.CPCL_AlignType(h, 1);
		// Rotation 90 selects TEXT90, and the earlier AlignType 1 is expected as CENTER.
		rego.CPCL_PrintString(h, 190, 380, 0, 0, 90, 24, "药安", "gb2312");
		rego.CPCL_Print1DBarcode(h, BarcodeType.BT_EAN13.getValue(), 10, 20, 2, 1, 50, 0, "123", "gb2312");
		rego.CPCL_Print2DBarcode(h, BarcodeType.BT_QRcode.getValue(), 160, 120, 2, 2, 6, "q", "gb2312");
		rego.CPCL_PrintLine(h, 0, 10, 400, 10, 2);
		rego.CPCL_PrintRectangle(h, 1, 2, 3, 4, 5);
		rego.LASCII_SetBold(h, 0);
		// LASCII_CtrlAlignType 2 is expected as RIGHT in the same CPCL page.
		rego.LASCII_CtrlAlignType(h, 2);
		rego.CON_PageEnd(h, 0);
		awaitEnd(printer, b("! 0 200 200 700 1\r\nPAGE-WIDTH 500\r\nPREFEED 2\r\nPOSTFEED 3\r\nSETBOLD 1\r\nINVERSE 0\r\n"
				+ "SETSP 2\r\n! U1 SETLF 30\r\nCENTER\r\nTEXT90 24 0 190 380 药安\r\nBARCODE EAN13 1 2 50 10 20 123\r\n"
				+ "B QR 160 120 M 2 U 6\r\nMA,q\r\nENDQR\r\nLINE 0 10 400 10 2\r\nBOX 1 2 3 4 5\r\nSETBOLD 0\r\nRIGHT\r\n"
				+ "FORM\r\nPRINT\r\n"));
		// 13 bytes exchanged during the connect precede the first CPCL header.
		assertEquals(13, indexOf(printer.received(), b("! 0 200 200")));
		rego.CON_CloseDevices(h);
	}

	/**
	 * EPL and TSPL pages, each after a connect that presents ID; a wrong or short id makes the
	 * connect return 0.
	 */
	@Test
	public void eplAndTsplAfterTheV3AndV4Checks() throws Exception {
		int h = rego.CON_ConnectDevices2("EPL", address, ID, 1);
		assertTrue(h > 0);
		// A first argument of true gives the EPL header N, q400 and Q240,24 for a 400 by 240 page.
		rego.LCON_PageStart(h, true, 400, 240, 0, 0);
		rego.EPL_SetPrintDirection(h, 1);
		rego.EPL_PrintString(h, 10, 20, 1, 2, 0, true, 3, "Hi", "gb2312");
		rego.EPL_Print1DBarcode(h, BarcodeType.BT_CODE39.getValue(), 10, 50, 3, 2, 60, 0, true, "A1", "gb2312");
		rego.EPL_Print2DBarcode(h, BarcodeType.BT_QRcode.getValue(), 5, 6, 0, 0, 4, "q", "gb2312");
		rego.EPL_PrintLine(h, 0, 1, 100, 1);
		rego.ASCII_PrintRectangle(h, new ArrayList<String>(Arrays.asList("1", "2", "30", "40", "3")));
		rego.CON_PageEnd(h, 0);
		awaitEnd(printer, b("N\r\nq400\r\nQ240,24\r\nZB\r\nA10,20,0,3,1,2,R,\"Hi\"\r\nB10,50,0,3,2,3,60,B,\"A1\"\r\n"
				+ "b5,6,s4,\"q\"\r\nLS0,1,1,100,1\r\nX1,2,3,30,40\r\nP1\r\n"));
		rego.CON_CloseDevices(h);
		// Clearing the Printer lets the TSPL check see only the bytes of the second connection.
		printer.clear();

		// Reset so the TSPL connect performs its id exchange again instead of relying on the EPL
		// connect.
		regoPrinter.verify = false;
		h = rego.CON_ConnectDevices2("TSPL", address, ID, 1);
		assertTrue(h > 0);
		rego.LCON_PageStart(h, false, 400, 240, 0, 0);
		rego.CON_SetDensity(h, 8);
		rego.TSPL_PrintString(h, 10, 20, 1, 2, 90, false, 9, "Hi", "gb2312");
		rego.TSPL_Print1DBarcode(h, BarcodeType.BT_CODEITF.getValue(), 1, 2, 3, 4, 5, 0, 1, "14", "gb2312");
		rego.TSPL_Print2DBarcode(h, BarcodeType.BT_DATAMATIC.getValue(), 7, 8, 4, "d", "gb2312");
		rego.TSPL_PrintLine(h, 0, 1, 100, 1);
		rego.TSPL_PrintRectangle(h, 1, 2, 3, 4, 5);
		rego.CON_PageEnd(h, 0);
		awaitEnd(printer, b("SIZE 400 dot,240 dot\r\nCLS\r\nDENSITY 8\r\nTEXT 10,20,\"TST24.BF2\",90,2,1,\"Hi\"\r\n"
				+ "BARCODE 1,2,\"ITF14\",5,1,0,4,3,\"14\"\r\nDMATRIX 7,8,400,400,\"d\"\r\nDIAGONAL 0,1,100,1,1\r\n"
				+ "BOX 1,2,3,4,5\r\nPRINT 1\r\n"));
		rego.CON_CloseDevices(h);
		// a printer that cannot prove the id is refused (v4 is checked until a connect has set verify)
		regoPrinter.verify = false;
		assertEquals(0, rego.CON_ConnectDevices2("TSPL", address, "0123456789ABCDEF02", 1));
		assertEquals(0, rego.CON_ConnectDevices2("EPL", address, "11", 1));
	}

	/**
	 * Status queries: the plain status follows the Printer's flags, and the typed queries return
	 * its error digit and counters.
	 */
	@Test
	public void statusQueries() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		assertEquals(0, rego.CON_QueryStatus(h));
		printer.paperOut = true;
		// With paperOut set the plain status becomes 3; after the handle is closed it reads 4.
		assertEquals(3, rego.CON_QueryStatus(h));
		printer.errorDigit = 5;
		printer.counter16 = 300;
		printer.counter32 = 70000;
		assertEquals(5, rego.CON_QueryStatus2(h, 2));
		assertEquals(300, rego.CON_QueryStatus2(h, 3));
		// 70000 is above 65535, so type 4 is checked with a value that does not fit in 16 bits.
		assertEquals(70000, rego.CON_QueryStatus2(h, 4));
		awaitEnd(printer, b(0x1D, 0x84, 6, 0, 1, 0x11, 0x70, 0x1D, 0x1A, 0x1B, 0x1C, 0x1D, "MODE", 2));
		// The test expects counter32 to read 0 once the type 4 query has finished.
		assertEquals(0, printer.counter32);
		byte[] reply = new byte[1];
		// QueryStatusTest sends the given bytes, copies the reply into reply and returns how many
		// bytes it read, here 1.
		assertEquals(1, rego.CON_QueryStatusTest(h, new byte[] { 0x10, 0x04, 0x02 }, reply, 100));
		assertEquals(0x12, reply[0]);
		assertEquals(2, rego.CON_QueryPrintStatus(h, 1000, false));
		assertEquals(2, rego.CON_QueryPrintStatus(h, 65, 66, 67, 68));
		awaitEnd(printer, b(0x1D, 0x28, 0x48, 6, 0, 0x30, 0x30, 65, 66, 67, 68));
		rego.CON_CloseDevices(h);
		assertEquals(4, rego.CON_QueryStatus(h));
	}

	/**
	 * DT-V1 and DT-V2 transfers, selected by the PageEnd argument 1 or 2; printer.data() holds the
	 * page reassembled from the frames.
	 */
	@Test
	public void dtV1AndDtV2Transfers() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		char[] text = new char[400];
		Arrays.fill(text, 'x');
		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_PrintString(h, new String(text), "gb2312");
		assertEquals(1, rego.CON_PageEnd(h, 1));
		// The page is 402 bytes: 0x1B 0x53 plus the 400 characters.
		byte[] page = b(0x1B, 0x53, new String(text));
		// The last DT-V1 frame holds bytes 300 to 401: its length bytes 102, 0 give 402 - 300, and
		// its index is 2.
		awaitEnd(printer, b(0x1F, 0x00, 0x11, 102, 0, 2, 0, Arrays.copyOfRange(page, 300, 402)));
		assertArrayEquals(page, printer.data());
		// The frame before it holds 300 bytes (44 + 1 * 256) with index 1.
		assertTrue(indexOf(printer.received(), b(0x1F, 0x00, 0x14, 0x00, 0x1F, 0x00, 0x11, 44, 1, 1, 0)) >= 0);
		printer.clear();

		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_PrintString(h, "dt2", "gb2312");
		assertEquals(1, rego.CON_PageEnd(h, 2));
		assertArrayEquals(b(0x1B, 0x53, "dt2"), printer.data());
		byte[] got = printer.received();
		assertEquals(0, indexOf(got, b(0x5A, 0xA5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1A, 1, 11, 0, 0, 0, 0)));
		// The second DT-V2 frame starts at 27, which is 14 header bytes + 2 checksum bytes + 11,
		// the value at offset 9 of the first frame.
		assertEquals(27, indexOf(got, b(0x5A, 0xA5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1A, 32, 5, 0, 0, 1, 0)));
		// The checksum is the low 16 bits of the sum of the second frame's header bytes and its 5
		// payload bytes, stored low byte first right after the 14-byte header.
		assertEquals(0xFFFF & (0x5A + 0xA5 + 0x25 + 0x25 + 0x57 + 0x50 + 0x53 + 0x1A + 32 + 5 + 1 + 0x1B + 0x53 + 'd' + 't' + '2'),
				(got[27 + 14] & 0xFF) | (got[27 + 15] & 0xFF) << 8);
		// DT-V1 answers as the other modes: 1 for a page that went through, 0 for one that did not
		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_PrintString(h, "v1", "gb2312");
		assertEquals(1, rego.CON_PageEnd(h, 1));
		assertEquals(1, rego.CON_PageSend(h));
		printer.stop();
		// With the Printer stopped, resending the DT-V1 page returns 0.
		assertEquals(0, rego.CON_PageSend(h));
		rego.CON_CloseDevices(h);
	}

	/** Each raster format the config selects, for a page with dot columns 8 to 15 black. */
	@Test
	public void graphicPageInEachRasterFormat() throws Exception {
		// 24-dot bands store 3 bytes per column: 16 columns make 48 bytes, and columns 8 to 15 are
		// bytes 24 to 47.
		byte[] band24 = new byte[48];
		// 8-dot bands store one byte per column, so columns 8 to 15 are bytes 8 to 15, and three
		// such bands cover 24 rows.
		byte[] band8 = new byte[16];
		Arrays.fill(band24, 24, 48, (byte) 0xFF);
		Arrays.fill(band8, 8, 16, (byte) 0xFF);
		byte[] band8Cmd = b(0x1B, 0x2A, 1, 16, 0, band8, 0x0A);
		byte[] escK = b(0x1B, 0x4B, 16, 0, band8, 0x0A);
		StringBuilder hex = new StringBuilder();
		byte[] inverted = new byte[6 * 24];
		Arrays.fill(inverted, (byte) 0xFF);
		// Each row is 6 bytes (48 / 8) with byte 1 holding columns 8 to 15. CPCL expects that byte
		// as FF in hex, while EPL and TSPL expect it as 0 in an otherwise 0xFF row.
		for (int row = 0; row < 24; row++) {
			hex.append("00FF00000000");
			inverted[row * 6 + 1] = 0;
		}
		Object[][] cases = {
				{ "RG-E80", address, b(0x1B, 0x53, 0x1B, 0x2A, 0x21, 16, 0, band24, 0x0A, 0x1B, 0x32, 0, 0, 0, 0x0C) },
				{ "MPT-II", address, b(0x1B, 0x53, band8Cmd, band8Cmd, band8Cmd, 0x1B, 0x32, 0, 0, 0, 0x0C) },
				{ "EPT-561", address, b(0x1B, 0x53, escK, escK, escK, 0, 0, 0, 0, 0, 0, 0x0C) },
				{ "RG-MLP80A", address, b("6 24 0 0 " + hex + " \r\nFORM\r\nPRINT\r\n") },
				{ "EPL", address + ";" + ID, b("N\r\n0,0,6,24,", inverted, 0, 0, "P1\r\n") },
				{ "TSPL", address + ";" + ID, b("CLS\r\nBITMAP 0,0,6,24,1,", inverted, 0, 0, "PRINT 1\r\n") } };
		for (Object[] c : cases) {
			printer.clear();
			int h = rego.CON_ConnectDevices((String) c[0], (String) c[1], 1);
			rego.CON_PageStart(h, true, 48, 24);
			// The 8 by 24 picture is placed at x 8, so it fills exactly dot columns 8 to 15.
			assertEquals((String) c[0], 1, rego.DRAW_PrintPicture(h, black(8, 24), 8, 0, 8, 24));
			assertEquals((String) c[0], 1, rego.CON_PageEnd(h, 0));
			awaitEnd(printer, (byte[]) c[2]);
			rego.CON_CloseDevices(h);
		}
	}

	/**
	 * Model list, page modes and version, then a Bluetooth connect to a bonded device named
	 * RG-MTP80B.
	 */
	@Test
	public void discoveryVersionAndBluetoothConnect() throws Exception {
		assertTrue(rego.CON_GetSupportPrinters().containsAll(Arrays.asList("RG-MTP80B", "RG-MLP80A", "EPL", "TSPL")));
		assertTrue(!rego.CON_GetSupportPrinters().contains("general"));
		assertEquals(Arrays.asList("NONE", "RG-DT1", "RG-DT2"), Arrays.asList(rego.CON_GetSupportPageMode()));
		assertEquals("3.02.04", rego.CON_QueryVersion());
		assertNull(rego.CON_GetWirelessDevices(1));
		// An unknown model name and an address with no printer behind it both return 0.
		assertEquals(0, rego.CON_ConnectDevices("RG-XX", address, 1));
		assertEquals(0, rego.CON_ConnectDevices("RG-E80", standin.CloudServer.address() + ":1", 1));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("RG-MTP80B");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Each bonded device is listed as "name,address;".
		assertEquals(Arrays.asList("RG-MTP80B,00:11:22:33:44:55;"), rego.CON_GetWirelessDevices(0));
		// The socket uses the standard serial port profile UUID; the Printer serves the streams of
		// that socket.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		regoPrinter.verify = false;
		// The path is the device name in lowercase, and the connect still succeeds.
		int h = rego.CON_ConnectDevices("RG-MTP80B", "rg-mtp80b", 200);
		assertTrue(h > 0);
		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_PrintString(h, "bt", "gb2312");
		assertEquals(1, rego.CON_PageEnd(h, 0));
		awaitEnd(printer, b(0x1B, 0x53, "bt"));
		// The bytes 0x1F 0x0C 0x1D 0x2F 0x3E reach the Printer before the page.
		assertEquals(0, indexOf(printer.received(), b(0x1F, 0x0C, 0x1D, 0x2F, 0x3E)));
		assertEquals(1, rego.CON_CloseDevices(h));
	}

	/**
	 * Handle 0 has no module, so each of the 26 string commands, 13 on each class, returns 0.
	 */
	@Test
	public void stringCommandsWithNoModuleAnswerZero() {
		regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
		int[] got = { rego.CPCL_PrintString(0, 0, 0, 0, 0, 0, 24, "x", "gb2312"),
				rego.CPCL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, "1", "gb2312"), rego.CPCL_Print2DBarcode(0, 0, 0, 0, 1, 1, 1, "q", "gb2312"),
				rego.CPCL_PrintLine(0, 0, 0, 1, 1, 1), rego.ASCII2_PrintLine(0, 0, 0, 1, 1, 1),
				rego.EPL_PrintString(0, 0, 0, 1, 1, 0, true, 3, "x", "gb2312"), rego.EPL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, true, "1", "gb2312"),
				rego.EPL_Print2DBarcode(0, 0, 0, 0, 0, 0, 1, "q", "gb2312"), rego.EPL_PrintLine(0, 0, 0, 1, 1),
				rego.TSPL_PrintString(0, 0, 0, 1, 1, 0, false, 9, "x", "gb2312"), rego.TSPL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, 1, "1", "gb2312"),
				rego.TSPL_Print2DBarcode(0, 0, 0, 0, 1, "q", "gb2312"), rego.TSPL_PrintLine(0, 0, 0, 1, 1),
				en.CPCL_PrintString(0, 0, 0, 0, 0, 0, 24, "x", "gb2312"),
				en.CPCL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, "1", "gb2312"), en.CPCL_Print2DBarcode(0, 0, 0, 0, 1, 1, 1, "q", "gb2312"),
				en.CPCL_PrintLine(0, 0, 0, 1, 1, 1), en.ASCII2_PrintLine(0, 0, 0, 1, 1, 1),
				en.EPL_PrintString(0, 0, 0, 1, 1, 0, true, 3, "x", "gb2312"), en.EPL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, true, "1", "gb2312"),
				en.EPL_Print2DBarcode(0, 0, 0, 0, 0, 0, 1, "q", "gb2312"), en.EPL_PrintLine(0, 0, 0, 1, 1),
				en.TSPL_PrintString(0, 0, 0, 1, 1, 0, false, 9, "x", "gb2312"), en.TSPL_Print1DBarcode(0, 0, 0, 0, 1, 1, 1, 0, 1, "1", "gb2312"),
				en.TSPL_Print2DBarcode(0, 0, 0, 0, 1, "q", "gb2312"), en.TSPL_PrintLine(0, 0, 0, 1, 1) };
		assertArrayEquals(new int[26], got);
	}

	/**
	 * regoPrinter_en gives the same drawer and QR bytes as regoPrinter. The six-argument 1D
	 * overload sends type 73 and only "12", so its length is 2.
	 */
	@Test
	public void drawerPinAndBarcodeLength() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		rego.CON_PageStart(h, false, 0, 0);
		regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
		en.ASCII_CtrlCashDraw(h, 1, 2, 3);
		en.ASCII_Print2DBarcode(h, BarcodeType.BT_QRcode.getValue(), "药1", 0, 4, 1);
		rego.ASCII_Print1DBarcode(h, 2, 80, 2, 73, 0, "12");
		rego.CON_PageEnd(h, 0);
		awaitEnd(printer, b(0x1B, 0x53, 0x1B, 0x70, 1, 2, 3, 0x1D, 0x5A, 2, 0x1B, 0x5A, 0, 1, 4, 3, 0, "药1",
				0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x6B, 73, 2, "12"));
		rego.CON_CloseDevices(h);
	}

	@Test
	public void pageModeFirstAndCallsAfterClose() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		// ASCII2_PageStart emits no 0x1B 0x53; width 300 and height 200 appear low byte first as
		// 44, 1 and 200, 0.
		assertEquals(1, rego.ASCII2_PageStart(h, 300, 200, 0, 0));
		assertEquals(1, rego.CON_PageEnd(h, 0));
		awaitEnd(printer, b(0x1B, 0x4C, 0x1B, 0x57, 0, 0, 0, 0, 44, 1, 200, 0));
		rego.CON_CloseDevices(h);
		// a module whose port CloseDevice has cleared answers as having none
		PrintModules module = new PrintModules("RG-E80");
		// PrintModules is used directly here, with no handle, to show its answers after
		// CloseDevice.
		assertEquals(1, module.ConnectDevice(address));
		module.setPageStart(false, 0, 0, 0, 1);
		module.CloseDevice();
		assertEquals(0, module.setPageEnd(TransferMode.TM_NONE));
		// After the close, the status query on the module answers 1 while page end and direct data
		// answer 0.
		assertEquals(1, module.makeQueryStatus(true, 1000));
		assertEquals(0, module.DirectData(new byte[] { 0x0C }, 0, 1));
	}

	@Test
	public void idReplyAfterOtherReplies() throws Exception {
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		byte[] tenQueries = new byte[30];
		// Ten copies of the 3-byte query fill the 30 bytes.
		for (int i = 0; i < 30; i += 3) {
			System.arraycopy(b(0x10, 0x04, 0x01), 0, tenQueries, i, 3);
		}
		// ten status replies come in before the 7 bytes of the id reply
		rego.ASCII_PrintBuffer(h, tenQueries, 30);
		// The status call still returns 2 after the ten earlier replies reach the port.
		assertEquals(2, rego.CON_QueryPrintStatus(h, 2000, false));
		rego.CON_CloseDevices(h);
	}

	/** A printer on a plain socket: a reply in two parts, a read to clear the input, the close. */
	@Test
	public void ethernetReplyInPartsAndClose() throws Exception {
		// Port 0 picks a free port; the backlog of 2 allows the two connections this test opens.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName(CloudServer.address()));
		String path = CloudServer.address() + ":" + server.getLocalPort();
		int h = rego.CON_ConnectDevices("RG-E80", path, 1);
		final OutputStream out = server.accept().getOutputStream();
		// Writes the reply in two parts 300 ms apart, so the read must wait for the second byte
		// within its 2000 ms limit.
		new Thread(() -> {
			try {
				out.write(0x12);
				Thread.sleep(300);
				out.write(0x34);
			} catch (Exception e) {
				// the test fails on the reply
			}
		}).start();
		byte[] reply = new byte[2];
		assertEquals(2, rego.CON_QueryStatusTest(h, b(0x10, 0x04, 0x01), reply, 2000));
		assertArrayEquals(b(0x12, 0x34), reply);
		rego.CON_CloseDevices(h);

		EthernetPort port = new EthernetPort();
		assertEquals(1, port.OpenPort(path));
		Socket s = server.accept();
		// The timeout makes the end-of-stream read below fail rather than block if the port stays
		// open.
		s.setSoTimeout(3000);
		s.getOutputStream().write(b(5, 6));
		byte[] buffer = new byte[4];
		// ReadFromPort returns the 2 bytes available and leaves the rest of the 4-byte buffer as
		// 0.
		assertEquals(2, port.ReadFromPort(buffer));
		assertArrayEquals(b(5, 6, 0, 0), buffer);
		assertEquals(1, port.ClosePort());
		// After ClosePort the peer reads end of stream, -1.
		assertEquals(-1, s.getInputStream().read());
		server.close();
	}

	@Test
	public void bluetoothAddressBesideANamelessDevice() throws Exception {
		// BluetoothPort keeps the first adapter it gets; each test has its own
		ReflectionHelpers.setStaticField(BluetoothPort.class, "mBluetoothAdapter", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// LinkedHashSet keeps the nameless device first, so the connect must pass over it to find
		// the address.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(
				adapter.getRemoteDevice("00:11:22:33:44:66"), adapter.getRemoteDevice("00:11:22:33:44:55"))));
		int h = rego.CON_ConnectDevices("RG-E80", "00:11:22:33:44:55", 200);
		assertTrue(h > 0);
		assertEquals(1, rego.CON_CloseDevices(h));
		// Cleared again so a later test does not get this test's adapter.
		ReflectionHelpers.setStaticField(BluetoothPort.class, "mBluetoothAdapter", null);
	}

	@Test
	public void usbWriteCountAndRelease() throws Exception {
		// The interface has one endpoint at 0x81 (IN) and one at 0x01 (OUT), both bulk (type 2)
		// with 64-byte packets.
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
		usbInterface.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return null;
					}
				});
		// The true argument grants permission for the device, so OpenPort can claim it.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
		USBPort port = new USBPort();
		assertEquals(1, port.OpenPort("usb"));
		// Offset 2 and length 3 write bytes 3, 4 and 5, and the call returns the count written.
		assertEquals(3, port.WriteToPort(b(1, 2, 3, 4, 5), 2, 3));
		assertEquals(1, port.ClosePort());
		// released and closed: nothing more reaches the device
		assertEquals(0, port.WriteToPort(b(0x0C), 0, 1));
	}

	/** A DT-V1 page sent on from a given offset, and the DT-V1 status query. */
	@Test
	public void dtV1ResumeAndStatus() throws Exception {
		// PageModulesDTV1 is driven directly on an EthernetPort to the Printer.
		EthernetPort port = new EthernetPort();
		assertEquals(1, port.OpenPort(address));
		byte[] page = new byte[700];
		Arrays.fill(page, (byte) 'x');
		PageModulesDTV1 pm = new PageModulesDTV1(port, new ArrayList<byte[]>(Arrays.asList(page)));
		// Sending the 700-byte page from offset 600 delivers 700 - 600 = 100 bytes; SendPage
		// returns 0 here.
		assertEquals(0, pm.SendPage(600));
		assertArrayEquals(Arrays.copyOf(page, 100), printer.data());
		assertEquals(0, pm.GetPrinterStatus());
		printer.stop();
		// GetPrinterStatus reads 0 while the Printer runs and 2 after it stops.
		assertEquals(2, pm.GetPrinterStatus());
		port.ClosePort();
	}

	/** A DT-V2 page whose answers from the printer each arrive in two parts. */
	@Test
	public void dtV2RepliesInParts() throws Exception {
		// Every Printer reply now arrives in two parts, and the DT-V2 page must still reassemble
		// exactly.
		printer.splitReplies = true;
		int h = rego.CON_ConnectDevices("RG-E80", address, 1);
		rego.CON_PageStart(h, false, 0, 0);
		rego.ASCII_PrintString(h, "dt2", "gb2312");
		assertEquals(1, rego.CON_PageEnd(h, 2));
		assertArrayEquals(b(0x1B, 0x53, "dt2"), printer.data());
		rego.CON_CloseDevices(h);
	}
}
