package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures and PDF pages on the page.
 */
public class PrintDrawMultShape {

	public static boolean DrawPicture(PrintDrawGraphic g, String path, int left, int top, int width, int height) {
		try (InputStream in = new FileInputStream(path)) {
			return DrawPicture(g, in, left, top, width, height);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean DrawPicture(PrintDrawGraphic g, InputStream in, int left, int top, int width, int height) {
		return DrawPicture(g, BitmapFactory.decodeStream(in), left, top, width, height);
	}

	/**
	 * Draws the picture scaled into the width and height at left, top. False when there is no
	 * picture.
	 */
	public static boolean DrawPicture(PrintDrawGraphic g, Bitmap bm, int left, int top, int width, int height) {
		if (bm == null) {
			return false;
		}
		g.mBK_Canvas.drawBitmap(bm, null,
				new Rect(g.GetPosX(left), g.GetPosY(top), g.GetPosX(left + width), g.GetPosY(top + height)), null);
		return true;
	}

	/**
	 * Renders the part rect (fractions of the page) of page pageIndex (from 0) printerWide dots wide
	 * as the page; location -1 renders a wide page in slices. Returns 1, 0 for no path, -1 when the
	 * file cannot be read.
	 */
	public static int DrawPDF(PrintDrawGraphic g, String path, RectF rect, int pageIndex, int printerWide, int location) {
		return g.DrawPDF(path, rect, pageIndex, printerWide, location);
	}
}
