package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Lines and shapes in black on the page. Line width, style and fill mode are shared by all pages
 * and stay until changed.
 */
public class PrintDrawShape {
	private static int mLineWidth = 1;
	private static Paint.Style mLineStyle = Paint.Style.STROKE;
	private static boolean mFill = false;

	public static void SetLineWidth(int width) {
		mLineWidth = width;
	}

	/**
	 * The style closed shapes are drawn in when the fill mode is off.
	 */
	public static void SetLineStyle(Paint.Style style) {
		mLineStyle = style;
	}

	/**
	 * On: closed shapes are filled.
	 */
	public static void SetFillMode(boolean fill) {
		mFill = fill;
	}

	private static Paint paint(boolean shape) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(mLineWidth);
		paint.setStyle(!shape ? Paint.Style.STROKE : mFill ? Paint.Style.FILL_AND_STROKE : mLineStyle);
		return paint;
	}

	public static boolean DrawALine(PrintDrawGraphic g, int x1, int y1, int x2, int y2) {
		g.mBK_Canvas.drawLine(g.GetPosX(x1), g.GetPosY(y1), g.GetPosX(x2), g.GetPosY(y2), paint(false));
		return true;
	}

	public static boolean DrawACircle(PrintDrawGraphic g, int cx, int cy, int radius) {
		g.mBK_Canvas.drawOval(new RectF(g.GetPosX(cx - radius), g.GetPosY(cy - radius), g.GetPosX(cx + radius),
				g.GetPosY(cy + radius)), paint(true));
		return true;
	}

	public static boolean DrawARectangle(PrintDrawGraphic g, int beginX, int beginY, int endX, int endY) {
		g.mBK_Canvas.drawRect(g.GetPosX(beginX), g.GetPosY(beginY), g.GetPosX(endX), g.GetPosY(endY), paint(true));
		return true;
	}

	public static boolean DrawAOval(PrintDrawGraphic g, int left, int top, int xLength, int yLength) {
		g.mBK_Canvas.drawOval(new RectF(g.GetPosX(left), g.GetPosY(top), g.GetPosX(left + xLength),
				g.GetPosY(top + yLength)), paint(true));
		return true;
	}
}
