// Stand-in for VuDroid's PDF codec (org.vudroid.pdfdroid.codec, a MuPDF renderer in native code):
// PdfContext opens a document. It hands the work on to Apache PDFBox.
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfContext {

	/**
	 * @throws RuntimeException when the file cannot be read as a PDF
	 */
	public PdfDocument openDocument(String fileName) {
		try {
			return new PdfDocument(PDDocument.load(new File(fileName)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void recycle() {
	}
}
