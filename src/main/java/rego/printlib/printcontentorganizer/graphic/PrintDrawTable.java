package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.Paint;

import rego.printlib.export.preDefiniation.AlignType;
import rego.printlib.export.preDefiniation.ValignType;

/**
 * A table on the page: makeTableCell lays it out, then each drawTableRow draws the next row.
 */
public class PrintDrawTable {
	private static int mLeft;
	private static int mTop;
	private static int[] mColWidth;
	private static int[] mRowHeight;
	private static int mLineWidth;
	private static int mRow;

	/**
	 * A table of rows by columns at left, top. Column widths and row heights come from the arrays;
	 * where an array is null or short, the width or height is shared out evenly. False for a table
	 * without rows or columns.
	 */
	public static boolean makeTableCell(int left, int top, int width, int height, int[] colWidth, int[] rowHeight,
			int rows, int columns, int lineWidth) {
		if (rows <= 0 || columns <= 0) {
			return false;
		}
		mLeft = left;
		mTop = top;
		mColWidth = new int[columns];
		for (int i = 0; i < columns; i++) {
			mColWidth[i] = colWidth != null && i < colWidth.length ? colWidth[i] : width / columns;
		}
		mRowHeight = new int[rows];
		for (int i = 0; i < rows; i++) {
			mRowHeight[i] = rowHeight != null && i < rowHeight.length ? rowHeight[i] : height / rows;
		}
		mLineWidth = lineWidth;
		mRow = 0;
		return true;
	}

	/**
	 * Draws the next row: cell i spans span[i] columns (1 if not given), holds text[i] placed by
	 * align[i] and valign[i] in the current font, and has no frame when noFrame[i] is true. False
	 * when there is no table or no row left.
	 */
	public static boolean drawTableRow(PrintDrawGraphic g, boolean[] noFrame, String[] text, int[] span,
			AlignType[] align, ValignType[] valign) {
		if (mRowHeight == null || mRow >= mRowHeight.length) {
			return false;
		}
		int y = mTop;
		for (int i = 0; i < mRow; i++) {
			y += mRowHeight[i];
		}
		int h = mRowHeight[mRow++];
		Paint frame = new Paint();
		frame.setColor(Color.BLACK);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(mLineWidth);
		int x = mLeft;
		int col = 0;
		for (int i = 0; i < text.length && col < mColWidth.length; i++) {
			int w = 0;
			for (int n = span != null && i < span.length && span[i] > 1 ? span[i] : 1; n > 0
					&& col < mColWidth.length; n--) {
				w += mColWidth[col++];
			}
			if (noFrame == null || i >= noFrame.length || !noFrame[i]) {
				g.mBK_Canvas.drawRect(g.GetPosX(x), g.GetPosY(y), g.GetPosX(x + w), g.GetPosY(y + h), frame);
			}
			if (text[i] != null) {
				int pad = mLineWidth + 2;
				Paint paint = PrintDrawFont.GetPaint(h - 2 * pad);
				float textWidth = paint.measureText(text[i]);
				AlignType a = align != null && i < align.length ? align[i] : AlignType.AT_LEFT;
				ValignType v = valign != null && i < valign.length ? valign[i] : ValignType.VT_TOP;
				float tx = a == AlignType.AT_CENTER ? x + (w - textWidth) / 2
						: a == AlignType.AT_RIGHT ? x + w - pad - textWidth : x + pad;
				float ty = v == ValignType.VT_CENTER ? y + (h - paint.descent() - paint.ascent()) / 2
						: v == ValignType.VT_BOTTOM ? y + h - pad - paint.descent() : y + pad - paint.ascent();
				g.mBK_Canvas.drawText(text[i], g.GetPosX(tx), g.GetPosY(ty), paint);
			}
			x += w;
		}
		return true;
	}
}
