/*
 * Checks the rules the print jobs rest on: the XML configuration and command look-ups, the filling
 * of command templates from integer or text parameters, the enum value codes with their fallbacks,
 * and the Utils hex, range and file helpers. Each test builds its own objects and shares no state
 * with the others. The exception is the file helpers, which write into the external storage folder
 * and are read back from there. Native graphics mode gives Bitmap and BitmapFactory real pixel and
 * PNG behaviour under Robolectric.
 */
package rego.printlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static rego.printlib.RegoPrinterTest.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rego.printlib.export.preDefiniation.BarcodeType;
import rego.printlib.export.preDefiniation.RotatAngle;
import rego.printlib.export.preDefiniation.TransferMode;
import rego.printlib.printcontentorganizer.ascii.PrintTextCmds;
import rego.printlib.printutil.Utils;
import rego.printlib.printutil.XMLParser;

/**
 * The rules the jobs rest on: the configuration look-ups, the command templates, the value codes
 * and the Utils helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegoRulesTest {

	/**
	 * Wraps the strings in a new ArrayList, because the list form of GetCommandBuffer takes an
	 * ArrayList rather than a varargs array.
	 */
	static ArrayList<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	@Test
	public void configurationLookups() {
		XMLParser parser = new XMLParser();
		parser.SetParserType(XMLParser.ParserType.PT_CONFIG);
		// The same key gives different values for different model names, and a lower-case model
		// name still resolves.
		assertEquals("v9", parser.GetXMLText("RG-MLP80A", "praphic"));
		assertEquals("v1", parser.GetXMLText("rg-mtp80b", "praphic"));
		assertEquals("v2", parser.GetXMLText("RG-MTP80B", "CHECK"));
		// A key the model lacks comes back as null, not as an empty string.
		assertNull(parser.GetXMLText("RG-MTP80B", "nokey"));
		assertEquals("general", parser.GetXMLAttribute("print", 0).get(0));
		// Switching the type on the same parser makes it read the command table instead of the
		// configuration.
		parser.SetParserType(XMLParser.ParserType.PT_COMMAND);
		assertEquals("0C", parser.GetXMLText("TSPL", "label"));
	}

	@Test
	public void templateFilling() {
		PrintTextCmds cmds = new PrintTextCmds();
		// Integer parameters go in as two bytes, low byte first: 300 = 1 * 256 + 44 gives 44, 1,
		// and 200 gives 200, 0.
		assertArrayEquals(b(0x1B, 0x4C, 0x1B, 0x57, 0, 0, 0, 0, 44, 1, 200, 0),
				cmds.GetCommandBuffer("RG-E80", "labelstartpage", new Integer[] { 300, 200 }, null, null));
		// Three values where the template takes two give null rather than a partly filled buffer.
		assertNull(cmds.GetCommandBuffer("RG-E80", "labelstartpage", new Integer[] { 1, 2, 3 }, null, null));
		assertArrayEquals(b("! 5 200 200 700 1\r\nPAGE-WIDTH 500\r\n"),
				cmds.GetCommandBuffer("RG-MLP80A", "labelstartpage", new Integer[] { 5, 700, 1, 500 }, null, null));
		assertArrayEquals(b(0x1B, 0x61, 2), cmds.GetCommandBuffer("RG-MLP80A", "align", new Integer[] { 2 }, null, null));
		assertArrayEquals(b("ZT\r\n"), cmds.GetCommandBuffer("EPL", "direction", new Integer[] { 0 }, null, null));
		// Here the parameter picks one of several alternatives: 0 gives ZT, and 2 has no
		// alternative, so the result is null.
		assertNull(cmds.GetCommandBuffer("EPL", "direction", new Integer[] { 2 }, null, null));
		assertNull(cmds.GetCommandBuffer("EPL", "nokey", (Integer[]) null, null, null));
		// For this model the key gives null when no parameters are passed.
		assertNull(cmds.GetCommandBuffer("RG-E80", "feedlines", (Integer[]) null, null, null));
		assertArrayEquals(b(0x1B, 0x44, 1, 2, 0), cmds.GetCommandBuffer("RG-E80", "tabposition", new Integer[] { 1, 2, 0 }, null, null));
		assertArrayEquals(b(9, "药"), cmds.GetCommandBuffer("RG-E80", "tab", (Integer[]) null, "药", null));
		// With UTF-8 named, the text is appended as its three UTF-8 bytes after the tab byte.
		assertArrayEquals(b(0x09, (int) 0xE8, (int) 0x8D, (int) 0xAF),
				cmds.GetCommandBuffer("RG-E80", "tab", (Integer[]) null, "药", "UTF-8"));
		// An unknown charset name gives null instead of an exception.
		assertNull(cmds.GetCommandBuffer("RG-E80", "tab", (Integer[]) null, "x", "no-such-charset"));
		// the list form: text parameters, alternatives chosen by their number
		assertArrayEquals(b("LINE 1 2 3 4 5\r\n"), cmds.GetCommandBuffer("RG-E80", "draw_line", list("1", "2", "3", "4", "5"), null));
		assertNull(cmds.GetCommandBuffer("RG-E80", "draw_line", list("1", "2", "3", "4"), null));
		// The escaped quote in the last text parameter passes into the output unchanged.
		assertArrayEquals(b("A1,2,0,3,1,1,N,\"\\\"\"\r\n"),
				cmds.GetCommandBuffer("EPL", "text", list("1", "2", "0", "3", "1", "1", "N", "\\\""), null));
		// The list form chooses alternatives as well: "1" selects ZB.
		assertArrayEquals(b("ZB\r\n"), cmds.GetCommandBuffer("EPL", "direction", list("1"), null));
	}

	@Test
	public void valueCodes() {
		assertEquals(BarcodeType.BT_QRcode, BarcodeType.getEnum(BarcodeType.BT_QRcode.getValue()));
		// Codes without a matching constant fall back to a default: 999 gives BT_CODE128, 7 gives
		// TM_NONE and 45 gives RA_0.
		assertEquals(BarcodeType.BT_CODE128, BarcodeType.getEnum(999));
		assertEquals(73, BarcodeType.BT_CODE128.getValue());
		assertEquals(TransferMode.TM_DT_V2, TransferMode.getEnum(2));
		assertEquals(TransferMode.TM_NONE, TransferMode.getEnum(7));
		assertEquals(RotatAngle.RA_270, RotatAngle.getEnum(270));
		assertEquals(RotatAngle.RA_0, RotatAngle.getEnum(45));
	}

	@Test
	public void utilsHelpers() throws Exception {
		// Two hex digits make one byte, so "FF" becomes the signed byte -1.
		assertArrayEquals(new byte[] { 0x0A, 0x1B, -1 }, Utils.stringToHex("0A1BFF"));
		assertEquals("01AB", Utils.byteToHexStr(new Integer[] { 1, 171 }));
		// The count limits how many bytes are printed: 2 of the 3 give "0A FF", space separated,
		// while byte2HexStr1 joins its bytes with no separator.
		assertEquals("0A FF", Utils.byte2HexStr(new byte[] { 10, -1, 3 }, 2));
		assertEquals("0AFF03", Utils.byte2HexStr1(new byte[] { 10, -1, 3 }, 3));
		assertEquals("{B12", Utils.MakeCode128String("12"));
		// 5 lies between 1 and 8 and comes back as it is; 9 lies outside that range, so the last
		// argument, 2, comes back.
		assertEquals(5, Utils.FindParaValue(1, 8, 5, 2));
		assertEquals(2, Utils.FindParaValue(1, 8, 9, 2));
		File dir = Environment.getExternalStorageDirectory();
		// The save helpers take only a file name, and the test reads each file back from this
		// folder, so the folder must exist before they write.
		dir.mkdirs();
		Utils.saveHexFile(new byte[] { 1, 2 }, "rego.hex");
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(dir, "rego.hex").toPath()));
		Utils.saveStringFile("abc", "rego.txt");
		assertEquals("abc", new String(Files.readAllBytes(new File(dir, "rego.txt").toPath())));
		Utils.saveBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), "rego.png");
		// Decoding the saved PNG and getting back width 3 shows that a real image was written, not
		// just a file.
		assertEquals(3, BitmapFactory.decodeStream(Files.newInputStream(new File(dir, "rego.png").toPath())).getWidth());
	}

	@Test
	public void bitmapNotSavedWhereNoFolderIs() {
		// The subfolder is never created, so nothing is written, and the test expects the call to
		// return without throwing.
		Utils.saveBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), "no-such-folder/rego.png");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "no-such-folder/rego.png").exists());
	}
}
