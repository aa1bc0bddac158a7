package rego.printlib.export;

/**
 * Values the int parameters of regoPrinter stand for. getEnum turns a value back into its
 * constant and never returns null: an unknown value gives the constant the callers' default
 * branches expect.
 */
public class preDefiniation {

	/**
	 * How CON_PageEnd hands the page to the printer; the value is the index in
	 * CON_GetSupportPageMode().
	 */
	public enum TransferMode {
		TM_NONE(0), TM_DT_V1(1), TM_DT_V2(2);
		private int iValue;

		TransferMode(int i) {
			iValue = i;
		}

		public int getValue() {
			return iValue;
		}

		public static TransferMode getEnum(int i) {
			for (TransferMode t : values()) {
				if (t.iValue == i) {
					return t;
				}
			}
			return TM_NONE;
		}
	}

	/**
	 * 1D codes are the ESC/POS GS k system numbers (73 is CODE128), 2D codes the GS ( k symbol
	 * numbers.
	 */
	public enum BarcodeType {
		BT_UPCA(65), BT_UPCE(66), BT_EAN13(67), BT_EAN8(68), BT_CODE39(69), BT_CODEITF(70), BT_CODABAR(71),
		BT_CODE93(72), BT_CODE128(73), BT_PDF417(48), BT_QRcode(49), BT_DATAMATIC(54);
		private int iValue;

		BarcodeType(int i) {
			iValue = i;
		}

		public int getValue() {
			return iValue;
		}

		public static BarcodeType getEnum(int i) {
			for (BarcodeType t : values()) {
				if (t.iValue == i) {
					return t;
				}
			}
			return BT_CODE128;
		}
	}

	public enum AlignType {
		AT_LEFT(0), AT_CENTER(1), AT_RIGHT(2);
		private int iValue;

		AlignType(int i) {
			iValue = i;
		}

		public int getValue() {
			return iValue;
		}

		public static AlignType getEnum(int i) {
			for (AlignType t : values()) {
				if (t.iValue == i) {
					return t;
				}
			}
			return AT_LEFT;
		}
	}

	public enum ValignType {
		VT_TOP(0), VT_CENTER(1), VT_BOTTOM(2);
		private int iValue;

		ValignType(int i) {
			iValue = i;
		}

		public int getValue() {
			return iValue;
		}

		public static ValignType getEnum(int i) {
			for (ValignType t : values()) {
				if (t.iValue == i) {
					return t;
				}
			}
			return VT_TOP;
		}
	}

	/**
	 * The value is the angle in degrees.
	 */
	public enum RotatAngle {
		RA_0(0), RA_90(90), RA_180(180), RA_270(270);
		private int iValue;

		RotatAngle(int i) {
			iValue = i;
		}

		public int getValue() {
			return iValue;
		}

		public static RotatAngle getEnum(int i) {
			for (RotatAngle t : values()) {
				if (t.iValue == i) {
					return t;
				}
			}
			return RA_0;
		}
	}
}
