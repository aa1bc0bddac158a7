package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Text in black on the page. The font is shared by all pages and stays until changed.
 */
public class PrintDrawFont {
	private static boolean mBold = false;
	private static float mSize = 24;
	private static boolean mTilt = false;
	private static Typeface mTypeface = Typeface.DEFAULT;
	private static int mSpacing = 0;

	/**
	 * A size of 0 keeps the size and a null typeface the typeface. The spacing is added between
	 * letters, in dots.
	 */
	public static void SetFont(boolean bold, float size, boolean tilt, Typeface typeface, int spacing) {
		mBold = bold;
		if (size > 0) {
			mSize = size;
		}
		mTilt = tilt;
		if (typeface != null) {
			mTypeface = typeface;
		}
		mSpacing = spacing;
	}

	/**
	 * The paint of the font, its size cut down to maxHeight when that is above 0 and smaller.
	 */
	static Paint GetPaint(int maxHeight) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(mTypeface);
		paint.setFakeBoldText(mBold);
		paint.setTextSkewX(mTilt ? -0.25f : 0);
		float size = maxHeight > 0 && maxHeight < mSize ? maxHeight : mSize;
		paint.setTextSize(size);
		paint.setLetterSpacing(mSpacing / size);
		return paint;
	}

	/**
	 * Draws the text with its top left corner at left, top.
	 */
	public static boolean DrawText(PrintDrawGraphic g, int left, int top, String text, int maxHeight) {
		if (text == null) {
			return false;
		}
		Paint paint = GetPaint(maxHeight);
		g.mBK_Canvas.drawText(text, g.GetPosX(left), g.GetPosY(top) - paint.ascent(), paint);
		return true;
	}
}
