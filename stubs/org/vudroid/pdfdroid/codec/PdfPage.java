// Stand-in for VuDroid's PDF codec (org.vudroid.pdfdroid.codec, a MuPDF renderer in native code):
// one page, rendered with Apache PDFBox into an opaque white, mutable Bitmap.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfPage {
	private final PDDocument mDocument;
	private final int mIndex;
	private final PDRectangle mBox;

	PdfPage(PDDocument document, int index) {
		mDocument = document;
		mIndex = index;
		mBox = document.getPage(index).getCropBox();
	}

	/**
	 * Width in points.
	 */
	public int getWidth() {
		return (int) mBox.getWidth();
	}

	public int getHeight() {
		return (int) mBox.getHeight();
	}

	/**
	 * Renders the part of the page in pageSliceBounds (fractions of the page, top 0) stretched to
	 * width by height.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		// the renderer clears the page with the background colour first
		graphics.setBackground(java.awt.Color.WHITE);
		float scaleX = width / (pageSliceBounds.width() * mBox.getWidth());
		float scaleY = height / (pageSliceBounds.height() * mBox.getHeight());
		graphics.translate(-pageSliceBounds.left * mBox.getWidth() * scaleX,
				-pageSliceBounds.top * mBox.getHeight() * scaleY);
		try {
			new PDFRenderer(mDocument).renderPageToGraphics(mIndex, graphics, scaleX, scaleY);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			graphics.dispose();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void recycle() {
	}
}
