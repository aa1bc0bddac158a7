/*
 * Tells whether a USB vendor and product id pair, or a serial device name, belongs to fixed lists
 * of supported printers; each check is a linear scan that stops at the first match.
 */
package rego.printlib.printdeviceorganizer.interacion;

public class PrintDeviceLists {
	/**
	 * Must equal the number of rows in mListDevice, because getValidUSB scans only that many.
	 */
	private static final int mRows = 3;
	private static int mListDevice[][] = { { 0x067b, 0x2303 }, { 0x0fe6, 0x811e }, { 0x0483, 0x5720 } };
	private static final String mSerialPrinters[] = { "MPT-II", "MPT-III", "RG-E48", "E48", "RG-E80", "E80", "RG-E112",
			"E112", "RG-POS88V", "POS88V", "EPT-561" };

	public static boolean getValidUSB(int vid, int pid) {
		boolean result = false;
		for (int count = 0; count < mRows; count++) {
			if (mListDevice[count][0] == vid && mListDevice[count][1] == pid) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean getValidSerial(String name) {
		boolean result = false;

		for (int count = 0; count < mSerialPrinters.length; count++) {
			// Case is ignored, so "e80" matches "E80"; name must not be null.
			if (name.equalsIgnoreCase(mSerialPrinters[count])) {
				result = true;
				break;
			}
		}
		return result;
	}

}
