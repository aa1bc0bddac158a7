// Stand-in for VuDroid's PDF codec (org.vudroid.pdfdroid.codec, a MuPDF renderer in native code):
// an open document, handing the work on to Apache PDFBox.
package org.vudroid.pdfdroid.codec;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
	private final PDDocument mDocument;

	PdfDocument(PDDocument document) {
		mDocument = document;
	}

	/**
	 * @param pageNumber from 0
	 */
	public PdfPage getPage(int pageNumber) {
		return new PdfPage(mDocument, pageNumber);
	}

	public void recycle() {
		try {
			mDocument.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
