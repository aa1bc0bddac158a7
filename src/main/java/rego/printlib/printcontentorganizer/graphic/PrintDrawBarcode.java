package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import rego.printlib.export.preDefiniation.BarcodeType;

/**
 * 1D and 2D barcodes on the page, encoded with ZXing.
 */
public class PrintDrawBarcode {

	/**
	 * Draws the symbol with its top left corner at left, top, scaled to fill width and height, or
	 * at its smallest size when that is larger. Style: only the plain symbol is drawn. False when
	 * the content cannot be encoded in the type.
	 */
	public static boolean DrawBarcode(PrintDrawGraphic g, BarcodeType type, String content, int left, int top,
			int width, int height, int style) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(content, format(type), g.GetPosX(width), g.GetPosY(height), hints);
		} catch (WriterException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		g.mBK_Canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), g.GetPosX(left),
				g.GetPosY(top), null);
		return true;
	}

	private static BarcodeFormat format(BarcodeType type) {
		switch (type) {
		case BT_QRcode:
			return BarcodeFormat.QR_CODE;
		case BT_PDF417:
			return BarcodeFormat.PDF_417;
		case BT_DATAMATIC:
			return BarcodeFormat.DATA_MATRIX;
		case BT_UPCA:
			return BarcodeFormat.UPC_A;
		case BT_UPCE:
			return BarcodeFormat.UPC_E;
		case BT_EAN8:
			return BarcodeFormat.EAN_8;
		case BT_EAN13:
			return BarcodeFormat.EAN_13;
		case BT_CODE39:
			return BarcodeFormat.CODE_39;
		case BT_CODE93:
			return BarcodeFormat.CODE_93;
		case BT_CODABAR:
			return BarcodeFormat.CODABAR;
		case BT_CODEITF:
			return BarcodeFormat.ITF;
		default:
			return BarcodeFormat.CODE_128;
		}
	}
}
