/*
 * Turns application calls into printer commands for printers opened through a shared
 * PrintModuleAdapter. Each method looks up the PrintModules or PrintDrawGraphic object for the
 * given printer ID. It then packs its arguments into an Integer array or a string list and passes
 * them to SendCommand, DirectData or the page calls. When the ID has no module, most methods
 * return 0, CON_QueryStatus returns 4 and CON_QueryStatusTest returns -1. The param list and the
 * m_dataPara array hold each command's arguments and are shared by every call on one instance.
 * Driect_CPCLData shows the working order: start a page, draw into it, end it, then send the label
 * page.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.export.preDefiniation.AlignType;
import rego.printlib.export.preDefiniation.BarcodeType;
import rego.printlib.export.preDefiniation.RotatAngle;
import rego.printlib.export.preDefiniation.TransferMode;
import rego.printlib.export.preDefiniation.ValignType;
import rego.printlib.printcontentorganizer.graphic.PrintDrawBarcode;
import rego.printlib.printcontentorganizer.graphic.PrintDrawFont;
import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printcontentorganizer.graphic.PrintDrawMultShape;
import rego.printlib.printcontentorganizer.graphic.PrintDrawShape;
import rego.printlib.printcontentorganizer.graphic.PrintDrawTable;
import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;
import rego.printlib.printdeviceorganizer.command.PrintModules;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printutil.Utils;

/**
 * Holds no connection of its own. Each printer lives in mPrinterAdapter under the integer ID that
 * CON_ConnectDevices returns, and each method resolves that ID again on every call.
 */
public class regoPrinter {

	/**
	 * CON_GetSupportPageMode returns this array itself rather than a copy, so a caller that
	 * changes an element changes it for every instance.
	 */
	private static final String[] mSupportPageMode = { "NONE", "RG-DT1", "RG-DT2" };
	/**
	 * Static, so it is shared by all instances. It becomes true after the first connect that
	 * returns a positive ID, and nothing in this class sets it back to false.
	 */
	public static boolean verify = false;
	private String printname;
	private PrintModuleAdapter mPrinterAdapter = new PrintModuleAdapter();
	/**
	 * A scratch list that the string-based commands clear and refill before each SendCommand. One
	 * instance must therefore build and send only one such command at a time.
	 */
	ArrayList<String> param = new ArrayList<String>();
	/**
	 * Holds the Integer parameters of the most recent numeric command. ASCII2_CtrlLabelPage sends
	 * whatever array is stored here, so the calls made before it decide its arguments.
	 */
	Integer[] m_dataPara;

	/**
	 * The context is written to a static field of PrintModuleAdapter. Constructing a second
	 * instance replaces the context that the first one set.
	 */
	public regoPrinter(final Context context) {
		PrintModuleAdapter.mContext = context;
	}

	/**
	 * Returns the adapter's static list directly, so changes made through it are seen by every
	 * instance.
	 */
	public ArrayList<String> CON_GetSupportPrinters() {
		return PrintModuleAdapter.mSupportPrinters;
	}

	public String[] CON_GetSupportPageMode() {
		return mSupportPageMode;
	}

	/**
	 * PortType 0 lists bound Bluetooth devices and 1 lists Ethernet devices. Any other value
	 * returns null, so callers must check the result before iterating over it.
	 */
	public ArrayList<String> CON_GetWirelessDevices(int PortType) {
		if (PortType == 0) {
			return BluetoothPort.GetBoundDevices();
		} else if (PortType == 1) {
			return EthernetPort.GetBoundDevices();
		}
		return null;
	}

	/**
	 * Returns the adapter's result unchanged. A positive value is the printer ID that every other
	 * method takes, and only a positive value sets verify.
	 */
	public int CON_ConnectDevices(String modulename, String devicename, int PortType) {
		this.printname = modulename;
		int ret = mPrinterAdapter.CreatePrinterModule(modulename, devicename, PortType);
		if (ret > 0) {
			verify = true;
		}
		return ret;
	}

	public int CON_ConnectDevices2(String modulename, String ip, String port, int PortType) {
		return mPrinterAdapter.CreatePrinterModule(modulename, ip + ";" + port, PortType);
	}

	public int CON_CloseDevices(int iPrinterID) {
		return mPrinterAdapter.FreePrinterModule(iPrinterID);
	}

	/**
	 * Uses the five-argument setPageStart with unit width 0 and unit height 1. Compare
	 * CPCL_PageStart, which never erases the image and takes the unit sizes from the caller.
	 */
	public int CON_PageStart(int iPrinterID, boolean bEraseImage, int iLength, int iExtendHight) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageStart(bEraseImage, iLength, iExtendHight, 0, 1);
		}
		return 0;
	}

	/**
	 * Calls the four-argument setPageStart, which takes no erase flag.
	 */
	public int ASCII2_PageStart(int iPrinterID, int iLength, int iExtendHight, int UnitWidth, int UnitHeight) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageStart(iLength, iExtendHight, UnitWidth, UnitHeight);
		}
		return 0;
	}

	/**
	 * The integer is mapped to a TransferMode through TransferMode.getEnum before the page is
	 * closed. Driect_CPCLData passes 0 here.
	 */
	public int CON_PageEnd(int iPrinterID, int iTransfer) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageEnd(TransferMode.getEnum(iTransfer));
		}
		return 0;
	}

	public int CON_PageSend(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageSend();
		}
		return 0;
	}

	/**
	 * The value is also stored in m_dataPara, as in the density and direction setters below, so a
	 * later ASCII2_CtrlLabelPage would resend it.
	 */
	public int CON_SetSpeed(int iPrinterID, int iSpeedVaule) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[1];
		Para[0] = iSpeedVaule;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("speed", Para, null, null);
		}
		return 0;
	}

	public int CON_SetDensity(int iPrinterID, int iDensityVaule) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[1];
		Para[0] = iDensityVaule;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("density", Para, null, null);
		}
		return 0;
	}

	public int CON_SetPrintDirection(int iPrinterID, int iDirectionVaule) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[1];
		Para[0] = iDirectionVaule;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("direction", Para, null, null);
		}
		return 0;
	}

	/**
	 * The no-module result here is 4, not the 0 that most other methods use. A caller checking for
	 * 0 will not see a missing printer.
	 */
	public int CON_QueryStatus(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.makeQueryPrinterStatus();
		}
		return 4;
	}

	public int CON_QueryStatus2(int iPrinterID, int type) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.makeQueryPrinterStatus(type);
		}
		return 4;
	}

	/**
	 * Writes the raw command and reads a reply only when DirectData reports every byte sent. A
	 * reply count above 0 is returned as is, and a receive result of 0 or below is passed through.
	 * A short write or a missing module gives -1. The reply is written into the caller's mRecvBuf,
	 * which must be large enough for it.
	 */
	public int CON_QueryStatusTest(int iPrinterID, byte[] mDataCMD, byte[] mRecvBuf, long timeout) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			int sendCmdLen = mDataCMD.length;
			int ret = -1;
			ret = module.DirectData(mDataCMD, 0, sendCmdLen);
			if (ret == sendCmdLen) {
				ret = module.directReceive(mRecvBuf, timeout);
				if (ret > 0) {
					return ret;
				}
			} else {
				ret = -1;
			}
			return ret;
		}
		return -1;
	}

	/**
	 * The two overloads forward to different makeQueryStatus variants. This one takes a retry
	 * count and a report flag, and the other takes timing limits.
	 */
	public int CON_QueryPrintStatus(int iPrinterID, int iMaxQueryNum, boolean bNeedReport) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.makeQueryStatus(bNeedReport, iMaxQueryNum);
		}
		return 0;
	}

	public int CON_QueryPrintStatus(int iPrinterID, int iCyclePeriod, int iMaxValidLen, int iValidTime, int iTimeOut) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.makeQueryStatus(iCyclePeriod, iMaxValidLen, iValidTime, iTimeOut);
		}
		return 0;
	}

	/**
	 * Sends a fixed three-byte sequence straight through DirectData, bypassing SendCommand. The
	 * last byte is 1 for on and 0 for off.
	 */
	public int CON_SetBuzzer(int iPrinterID, boolean on) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		byte cmd_buzzer[] = { 0x1b, 0X29, (byte) (on ? 1 : 0) };
		if (module != null) {
			return module.DirectData(cmd_buzzer, 0, 3);
		}
		return 0;

	}

	/**
	 * Same call as LCON_PageStart. The erase flag is always false, so content from an earlier page
	 * is not cleared here.
	 */
	public int CPCL_PageStart(int iPrinterID, int iLength, int iExtendHight, int UnitWidth, int UnitHeight) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageStart(false, iLength, iExtendHight, UnitWidth, UnitHeight);
		}
		return 0;
	}

	/**
	 * The line count is sent as decimal text, for example 3 becomes "3". This holds for all the
	 * single-value CPCL and LASCII setters.
	 */
	public int CPCL_PreFeed(int iPrinterID, int iLineNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iLineNum + "");
			return module.SendCommand("l_prefeed", param, null);
		}
		return 0;
	}

	public int CPCL_PostFeed(int iPrinterID, int iLineNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iLineNum + "");
			return module.SendCommand("l_postfeed", param, null);
		}
		return 0;
	}

	public int CPCL_UnderLine(int iPrinterID, int iDistance) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iDistance + "");
			return module.SendCommand("l_rowspace", param, null);
		}
		return 0;
	}

	public int CPCL_SetBold(int iPrinterID, boolean bON) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			String sFlag = (bON ? "1" : "0");
			param.clear();
			param.add(sFlag);
			return module.SendCommand("l_bold", param, null);
		}
		return 0;
	}

	public int CPCL_InverseText(int iPrinterID, boolean bON) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			String sFlag = "";
			if (bON == true) {
				sFlag = "1";
			} else {
				sFlag = "0";
			}
			param.clear();
			param.add(sFlag);
			return module.SendCommand("l_opposite", param, null);
		}
		return 0;
	}

	public int CPCL_FontSpace(int iPrinterID, int iDistance) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iDistance + "");
			return module.SendCommand("l_chchar_spac", param, null);
		}
		return 0;
	}

	/**
	 * 0, 1 and 2 map to LEFT, CENTER and RIGHT. Any other value keeps the LEFT default instead of
	 * failing.
	 */
	public int CPCL_AlignType(int iPrinterID, int iAlignMode) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			String sAlign = "LEFT";
			switch (iAlignMode) {
			case 0:
				sAlign = "LEFT";
				break;
			case 1:
				sAlign = "CENTER";
				break;
			case 2:
				sAlign = "RIGHT";
				break;
			}
			param.add(sAlign);
			return module.SendCommand("l_align", param, null);
		}
		return 0;
	}

	public int CPCL_PrintString(int iPrinterID, int iStartX, int iStartY, int iTextWidth, int iTextHeight, int iRotate,
			int iTextFont, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		// Rotation 0 is sent as an empty string rather than "0". The list order (rotation, font,
		// size, x, y, content) is what the l_text command expects.
		param.add((iRotate == 0 ? "" : Integer.toString(iRotate)));
		param.add(Integer.toString(iTextFont));
		// Packs width and height into one number as width*16+height. For example width 1 and
		// height 2 give 18, which stays unambiguous only while both are 0 to 15.
		param.add(Integer.toString(iTextWidth * 16 + iTextHeight));
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(sContent);
		return module.SendCommand("l_text", param, sCharset);
	}

	public int CPCL_Print1DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iWide, int iNarrow,
			int iHigh, int bPriBarcode, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		// Code 128 is the fallback. Any type not listed in the switch, including BT_CODE128
		// itself, is sent as "128".
		String sBarcodeType = "128";
		if (module != null) {
			switch (BarcodeType.getEnum(iBarcodeType)) {
			case BT_UPCA:
				sBarcodeType = "UPCA";
				break;
			case BT_UPCE:
				sBarcodeType = "UPCE";
				break;
			case BT_EAN13:
				sBarcodeType = "EAN13";
				break;
			case BT_EAN8:
				sBarcodeType = "EAN8";
				break;
			case BT_CODE39:
				sBarcodeType = "39";
				break;
			case BT_CODABAR:
				sBarcodeType = "CODABAR";
				break;
			case BT_CODE93:
				sBarcodeType = "93";
				break;
			default:
				break;
			}
		} else {
			return 0;
		}
		param.clear();
		// A non-zero bPriBarcode sends "V" in the first slot. Zero sends an empty string, which
		// keeps the list length fixed at eight.
		param.add((bPriBarcode == 0 ? "" : "V"));
		param.add(sBarcodeType);
		param.add(Integer.toString(iWide));
		param.add(Integer.toString(iNarrow));
		param.add(Integer.toString(iHigh));
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(sContent);
		return module.SendCommand("l_barcode_1dprint", param, sCharset);
	}

	public int CPCL_Print2DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iHigh, int iWide,
			int iLevel, String sContent, String sCharset) {
		// QR code is the default command. Only PDF417 and Data Matrix switch it, so any other type
		// is printed as a QR code.
		String sCommand = "l_barcode_2dQRCODE";
		switch (BarcodeType.getEnum(iBarcodeType)) {
		case BT_QRcode:
			break;
		case BT_PDF417:
			sCommand = "l_barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			sCommand = "l_barcode_2dMATRIX";
			break;
		default:
			break;
		}

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		// The first slot is always an empty string. The list order is blank, x, y, height, level,
		// content.
		param.add((""));
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iHigh));
		param.add(Integer.toString(iLevel));
		param.add(sContent);

		return module.SendCommand(sCommand, param, sCharset);
	}

	public int CPCL_PrintLine(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY, int iHigh) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iEndX));
		param.add(Integer.toString(iEndY));
		param.add(Integer.toString(iHigh));
		return module.SendCommand("l_draw_line", param, null);
	}

	public int CPCL_PrintRectangle(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY, int iHigh) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(Integer.toString(iStartX));
			param.add(Integer.toString(iStartY));
			param.add(Integer.toString(iEndX));
			param.add(Integer.toString(iEndY));
			param.add(Integer.toString(iHigh));
			return module.SendCommand("l_draw_rectang", param, null);
		}
		return 0;
	}

	/**
	 * Sends one "crlf" command per line and returns only the last result. With iLineNum 0 or less,
	 * nothing is sent and 0 is returned.
	 */
	public int ASCII_CtrlPrintCRLF(int iPrinterID, int iLineNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			int ret = 0;
			int i;
			for (i = 0; i < iLineNum; i++) {
				ret = module.SendCommand("crlf", null, null, null);
			}
			return ret;
		}
		return 0;
	}

	/**
	 * The cut type and feed count are sent in that order as two parameters.
	 */
	public int ASCII_CtrlCutPaper(int iPrinterID, int iCutType, int iFeedLines) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		m_dataPara = new Integer[2];
		m_dataPara[0] = iCutType;
		m_dataPara[1] = iFeedLines;
		if (module != null) {
			return module.SendCommand("cutpaper", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlBlackMark(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("blackmark", null, null, null);
		}
		return 0;
	}

	public int ASCII_PrintString(int iPrinterID, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			// No command name and no numeric parameters, only the text and its charset. The module
			// sends the string with no formatting command before it.
			return module.SendCommand(null, null, sContent, sCharset);
		}
		return 0;
	}

	public int ASCII_PrintString(int iPrinterID, int iPara1, int iPara2, int iPara3, int iPara4, int iPara5,
			String sContent, String sCharset) {
		// The five inputs fill nine slots in the order that the module's "text" command reads.
		// iPara4, iPara1, iPara2 and iPara5 each appear twice, and iPara3 appears once. Reordering
		// these lines changes the bytes that reach the printer.
		Integer[] Para = new Integer[9];
		Para[0] = iPara4;
		Para[1] = iPara1;
		Para[2] = iPara2;
		Para[3] = iPara3;
		Para[4] = iPara5;
		Para[5] = iPara4;
		Para[6] = iPara2;
		Para[7] = iPara1;
		Para[8] = iPara5;
		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("text", Para, sContent, sCharset);
		}
		return 0;
	}

	public int ASCII_PrintString(int iPrinterID, int iFontSize, int iWSpacing, int iHSpacing, int iHight,
			String sContent, String sCharset) {
		// This overload sends only four parameters under the same "text" command name. The module
		// must tell the layouts apart by the array length.
		Integer[] Para = new Integer[4];
		Para[0] = iFontSize;
		Para[1] = iWSpacing;
		Para[2] = iHSpacing;
		Para[3] = iHight;

		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("text", Para, sContent, sCharset);
		}
		return 0;
	}

	public int ASCII2_PrintLine(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY, int iHigh) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iEndX));
		param.add(Integer.toString(iEndY));
		param.add(Integer.toString(iHigh));
		return module.SendCommand("draw_line", param, null);
	}

	/**
	 * Writes the first iLength bytes of bData unchanged. iLength must not exceed bData.length.
	 */
	public int ASCII_PrintBuffer(int iPrinterID, byte[] bData, int iLength) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.DirectData(bData, 0, iLength);
		}
		return 0;
	}

	public int ASCII_PrintFlashPic(int iPrinterID, int iOffset) {
		Integer[] Para = new Integer[1];
		Para[0] = iOffset;
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("printflsbitmap", Para, null, null);
		}
		return 0;
	}
	
	public int ASCII_Print1DBarcode(int iPrinterID, int iLength, int iStartX, int iStartY, int iWide, int iHigh,
			String sContent) {
		// The five values are ordered x, y, height, width, length. The charset is fixed to gb2312
		// whatever the content.
		m_dataPara = new Integer[5];
		m_dataPara[0] = iStartX;
		m_dataPara[1] = iStartY;
		m_dataPara[2] = iHigh;
		m_dataPara[3] = iWide;
		m_dataPara[4] = iLength;
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("barcode_1dprint", m_dataPara, sContent, "gb2312");
		}
		return 0;
	}

	public int ASCII_Print1DBarcode(int iPrinterID, int iBarcodeType, int iWide, int iNarrow, int iHeight,
			String sContent) {
		m_dataPara = new Integer[1];
		// For Code 128 the content is first rewritten by Utils.MakeCode128String. The length in
		// m_dataPara[4] is therefore taken from the rewritten string, not from the caller's.
		if (BarcodeType.BT_CODE128.getValue() == iBarcodeType) {
			sContent = Utils.MakeCode128String(sContent);
		}
		m_dataPara = new Integer[5];
		m_dataPara[0] = iHeight;
		m_dataPara[1] = iNarrow;
		m_dataPara[2] = iWide;
		m_dataPara[3] = iBarcodeType;
		m_dataPara[4] = sContent.length();
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("barcode_1dprint", m_dataPara, sContent, "gb2312");
		}
		return 0;
	}

	public int ASCII_Print2DBarcode(int iPrinterID, int iBarcodeType, String sContent, int iHigh, int iWide,
			int iLevel) {
		String sCommand = "barcode_2dQRCODE";
		switch (BarcodeType.getEnum(iBarcodeType)) {
		case BT_QRcode:
			break;
		case BT_PDF417:
			sCommand = "barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			sCommand = "barcode_2dMATRIX";
			break;
		default:
			break;
		}

		Integer[] Para = new Integer[5];
		Para[0] = iHigh;
		Para[1] = iWide;
		Para[2] = iLevel;
		try {
			// The gb2312 byte length is split into low and high bytes. For example, 300 bytes give
			// 44 and 1. If the charset is unsupported, both slots stay null.
			Para[3] = sContent.getBytes("gb2312").length % 256;
			Para[4] = sContent.getBytes("gb2312").length / 256;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand(sCommand, Para, sContent, "gb2312");
		}
		return 0;
	}

	public int ASCII_PrintTabString(int iPrinterID, byte[] pTabPosition, ArrayList<String> sArg, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		int ret = 0;
		if (module != null) {
			// Each tab stop is masked with 0xff, so a Java byte of -56 becomes 200. A trailing 0
			// is appended after the last stop.
			m_dataPara = new Integer[pTabPosition.length + 1];
			for (int i = 0; i < pTabPosition.length; i++) {
				m_dataPara[i] = pTabPosition[i] & 0xff;
			}
			m_dataPara[pTabPosition.length] = 0;
			ret = module.SendCommand("tabposition", m_dataPara, null, null);
			// Nothing is printed when setting the tab stops returns 0. Otherwise the first string
			// goes out as a "text" command with nine zero parameters and each later string as a
			// "tab" command. The result is that of the last tab, or of the tab-position command
			// when sArg holds only one string. An empty sArg throws IndexOutOfBoundsException from
			// get(0).
			if (ret != 0) {
				m_dataPara = new Integer[9];
				for (int i = 0; i < m_dataPara.length; i++) {
					m_dataPara[i] = 0;
				}
				module.SendCommand("text", m_dataPara, sArg.get(0), sCharset);
				int i = 1;
				while (i < sArg.size()) {
					ret = module.SendCommand("tab", null, sArg.get(i), sCharset);
					i++;
				}
			}
			return ret;
		}
		return 0;
	}

	public int ASCII_CtrlReset(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("init_printer", null, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlSetFont(int iPrinterID, int iFontName, int iWSpacing, int iHSpacing) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[2];
		Para[0] = iFontName;
		// Both spacings share one value as wSpacing*16+hSpacing. For example 2 and 3 give 35,
		// which splits back correctly only while each is 0 to 15.
		Para[1] = iWSpacing * 16 + iHSpacing;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("font", Para, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlFeedLines(int iPrinterID, int iNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[1];
		Para[0] = iNum;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("feedlines", Para, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlPrintPosition(int iPrinterID, int leftmargin, int printwidth) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			Integer[] Para = new Integer[2];
			// Each value is sent as a low byte then a high byte. For example a left margin of 300
			// gives 44 and 1, and a value of 0 to 65535 fits.
			Para[0] = leftmargin % 256;
			Para[1] = leftmargin / 256;
			m_dataPara = Para;
			module.SendCommand("leftmargin", Para, null, null);

			// The same array is refilled for the width after the margin command has been sent.
			// Only the width command's result is returned, and the margin result is dropped.
			Para[0] = printwidth % 256;
			Para[1] = printwidth / 256;
			m_dataPara = Para;
			return module.SendCommand("printwidth", Para, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlOppositeColor(int iPrinterID, boolean bEnable) {
		Integer[] Para = new Integer[1];
		if (bEnable) {
			Para[0] = 1;
		} else {
			Para[0] = 0;
		}
		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("opposite", Para, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlSetLineSpace(int iPrinterID, int iLineSpace) {
		Integer[] Para = new Integer[1];
		Para[0] = iLineSpace;
		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("linespace", Para, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlAlignType(int iPrinterID, int iAlignType) {
		Integer[] Para = new Integer[1];
		Para[0] = iAlignType;
		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("align", Para, null, null);
		}
		return 0;
	}


	public int ASCII_SetBold(int iPrinterID, boolean bIsBlack) {
		Integer[] Para = new Integer[1];
		if (bIsBlack) {
			Para[0] = 1;
		} else {
			Para[0] = 0;
		}
		m_dataPara = Para;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("dupprint", Para, null, null);
		}
		return 0;
	}

	public int ASCII_FloatPosition(int iPrinterID, int iStartX, int iStartY) {
		// m_dataPara is replaced before the module check, so it holds four nulls afterwards if the
		// ID has no module.
		m_dataPara = new Integer[4];
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			// Coordinates are multiplied by 8 before the byte split. For example x = 40 gives 320,
			// which is sent as 64 and 1, while ASCII2_AbsolutePosition sends values unscaled.
			m_dataPara[0] = 8 * iStartX % 256;
			m_dataPara[1] = 8 * iStartX / 256;
			m_dataPara[2] = 8 * iStartY % 256;
			m_dataPara[3] = 8 * iStartY / 256;
			return module.SendCommand("floatposition", m_dataPara, null, null);
		}
		return 0;
	}
	
	/**
	 * Sends x and y as low and high bytes without scaling. For example 300 becomes 44 and 1.
	 */
	public int ASCII2_AbsolutePosition(int iPrinterID, int iStartX, int iStartY) {
		m_dataPara = new Integer[4];

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			m_dataPara[0] = iStartX % 256;
			m_dataPara[1] = iStartX / 256;
			m_dataPara[2] = iStartY % 256;
			m_dataPara[3] = iStartY / 256;
			return module.SendCommand("absoluteposition", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII2_RelativePosition(int iPrinterID, int iStartX, int iStartY) {
		m_dataPara = new Integer[4];

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			m_dataPara[0] = iStartX % 256;
			m_dataPara[1] = iStartX / 256;
			m_dataPara[2] = iStartY % 256;
			m_dataPara[3] = iStartY / 256;
			return module.SendCommand("relativeposition", m_dataPara, null, null);
		}
		return 0;
	}

	/**
	 * No parameters of its own; it sends whatever m_dataPara holds from the previous numeric
	 * command, or null if none has run yet on this instance.
	 */
	public int ASCII2_CtrlLabelPage(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("label", m_dataPara, null, null);
		}
		return 0;
	}

	/**
	 * Uses pin 0 with both timing values fixed at 70.
	 */
	public int ASCII_CtrlCashDraw(int iPrinterID) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			m_dataPara = new Integer[3];
			m_dataPara[0] = 0;
			m_dataPara[1] = 70;
			m_dataPara[2] = 70;
			return module.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlCashDraw(int iPrinterID, int T1, int T2) {
		m_dataPara = new Integer[3];
		m_dataPara[0] = 0;
		m_dataPara[1] = T1;
		m_dataPara[2] = T2;
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlCashDraw(int iPrinterID, int M, int T1, int T2) {
		// M picks the drawer pin; the other overloads always use pin 0.
		m_dataPara = new Integer[3];
		m_dataPara[0] = M;
		m_dataPara[1] = T1;
		m_dataPara[2] = T2;

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	public int EPL_SetPrintDirection(int iPrinterID, int iDirectionVaule) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		Integer[] Para = new Integer[1];
		Para[0] = iDirectionVaule;
		m_dataPara = Para;
		if (module != null) {
			return module.SendCommand("direction", Para, null, null);
		}
		return 0;
	}

	public int EPL_PrintString(int iPrinterID, int iStartX, int iStartY, int iWTime, int iHTime, int iRotate,
			boolean bAnti, int iTextFont, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		// The order differs from CPCL and TSPL: x, y, rotation, font, width factor, height factor,
		// then "R" when bAnti is true and "N" otherwise, then content.
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iRotate));
		param.add(Integer.toString(iTextFont));
		param.add(Integer.toString(iWTime));
		param.add(Integer.toString(iHTime));
		param.add(bAnti ? "R" : "N");
		param.add(sContent);
		return module.SendCommand("text", param, sCharset);
	}

	public int EPL_Print1DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iWide, int iNarrow,
			int iHigh, int iRotate, boolean bPriBarcode, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		// "1" is the fallback for unlisted types, including BT_CODE128. The three-letter codes for
		// UPC and EAN end in "0".
		String sBarcodeType = "1";
		if (module != null) {
			switch (BarcodeType.getEnum(iBarcodeType)) {
			case BT_UPCA:
				sBarcodeType = "UA0";
				break;
			case BT_UPCE:
				sBarcodeType = "UE0";
				break;
			case BT_EAN13:
				sBarcodeType = "E30";
				break;
			case BT_EAN8:
				sBarcodeType = "E80";
				break;
			case BT_CODE39:
				sBarcodeType = "3";
				break;
			case BT_CODABAR:
				sBarcodeType = "K";
				break;
			case BT_CODE93:
				sBarcodeType = "9";
				break;
			default:
				break;
			}
		} else {
			return 0;
		}

		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iRotate));
		param.add(sBarcodeType);
		param.add(Integer.toString(iNarrow));
		param.add(Integer.toString(iWide));
		param.add(Integer.toString(iHigh));
		// The human-readable flag is sent as "B" or "N".
		param.add(bPriBarcode ? "B" : "N");
		param.add(sContent);
		return module.SendCommand("barcode_1dprint", param, sCharset);
	}

	public int EPL_Print2DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iRotate, int iHigh,
			int iWide, String sContent, String sCharset) {
		String sCommand = "barcode_2dQRCODE";
		String sBarcodeType = "s";
		switch (BarcodeType.getEnum(iBarcodeType)) {
		case BT_QRcode: {
			sBarcodeType = "s";
			break;
		}

		case BT_PDF417:
			sCommand = "barcode_2dPDF417";
			sBarcodeType = "y";
			break;
		case BT_DATAMATIC:
			sCommand = "barcode_2dMATRIX";
			sBarcodeType = "h";
			break;
		default:
			break;
		}

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		// The type letter and the width are joined into one field. For example a QR code with
		// iWide 4 sends "s4", and a PDF417 with iWide 3 sends "y3".
		param.add(sBarcodeType + iWide);
		param.add(sContent);
		return module.SendCommand(sCommand, param, sCharset);
	}

	public int EPL_PrintLine(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iEndX));
		param.add(Integer.toString(iEndY));
		return module.SendCommand("draw_line", param, null);
	}

	
	public int TSPL_PrintString(int iPrinterID, int iStartX, int iStartY, int iVHigh, int iHWidth, int iRotate,
			boolean bAnti, int iFont, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iRotate));
		// Font numbers up to 8 are sent as digits. 9 and 10 are replaced by named font files, and
		// any other number above 8 falls back to "K".
		if (iFont > 8) {
			String temp = "K";
			switch (iFont) {
			case 9:
				temp = "TST24.BF2";
				break;
			case 10:
				temp = "TSS24.BF2";
				break;
			default:
				break;
			}

			param.add(temp);
		} else {
			param.add(Integer.toString(iFont));
		}
		param.add(Integer.toString(iVHigh));
		param.add(Integer.toString(iHWidth));
		param.add(bAnti ? "R" : "N");
		param.add(sContent);
		return module.SendCommand("text", param, sCharset);
	}

	public int TSPL_Print1DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iWide, int iNarrow,
			int iHigh, int iRotate, int bPriBarcode, String sContent, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		// Unlike the CPCL variant, this switch also maps BT_CODEITF to "ITF14", and Codabar is
		// sent as "CODA".
		String sBarcodeType = "128";
		if (module != null) {
			switch (BarcodeType.getEnum(iBarcodeType)) {
			case BT_UPCA:
				sBarcodeType = "UPCA";
				break;
			case BT_UPCE:
				sBarcodeType = "UPCE";
				break;
			case BT_EAN13:
				sBarcodeType = "EAN13";
				break;
			case BT_EAN8:
				sBarcodeType = "EAN8";
				break;
			case BT_CODE39:
				sBarcodeType = "39";
				break;
			case BT_CODEITF:
				sBarcodeType = "ITF14";
				break;
			case BT_CODABAR:
				sBarcodeType = "CODA";
				break;
			case BT_CODE93:
				sBarcodeType = "93";
				break;
			default:
				break;
			}
		} else {
			return 0;
		}

		param.clear();
		// The order is x, y, type, height, human-readable flag, rotation, narrow, wide, content.
		// This differs from both the EPL and CPCL lists.
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(sBarcodeType);
		param.add(Integer.toString(iHigh));
		param.add(Integer.toString(bPriBarcode));
		param.add(Integer.toString(iRotate));
		param.add(Integer.toString(iNarrow));
		param.add(Integer.toString(iWide));
		param.add(sContent);
		return module.SendCommand("barcode_1dprint", param, sCharset);
	}

	public int TSPL_Print2DBarcode(int iPrinterID, int iBarcodeType, int iStartX, int iStartY, int iUnitWidth,
			String sContent, String sCharset) {
		String sCommand = "barcode_2dQRCODE";
		switch (BarcodeType.getEnum(iBarcodeType)) {
		case BT_QRcode:
			break;
		case BT_PDF417:
			sCommand = "barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			sCommand = "barcode_2dMATRIX";
			break;
		default:
			break;
		}

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iUnitWidth));
		param.add(sContent);

		return module.SendCommand(sCommand, param, sCharset);
	}

	public int TSPL_PrintLine(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module == null) {
			return 0;
		}
		param.clear();
		param.add(Integer.toString(iStartX));
		param.add(Integer.toString(iStartY));
		param.add(Integer.toString(iEndX));
		param.add(Integer.toString(iEndY));

		return module.SendCommand("draw_line", param, null);
	}

	public int TSPL_PrintRectangle(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY, int iHigh) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(Integer.toString(iStartX));
			param.add(Integer.toString(iStartY));
			param.add(Integer.toString(iEndX));
			param.add(Integer.toString(iEndY));
			param.add(Integer.toString(iHigh));
			return module.SendCommand("draw_rectang", param, null);
		}
		return 0;
	}

	/**
	 * From here on, the DRAW methods work on the adapter's PrintDrawGraphic for the ID instead of
	 * on PrintModules. They return 1 only when the drawing helper reports true.
	 */
	public int DRAW_SetRotate(int iPrinterID, int iRotate) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (module.SetRotate(RotatAngle.getEnum(iRotate))) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_SetPostion(int iPrinterID, int iStartX, int iStartY) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (module.SetPosition(iStartX, iStartY)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Does nothing unless both the command module and the graphic exist. It then sets the
	 * threshold and marks the module's photo flag.
	 */
	public void DRAW_SetPhotoThreshold(int iPrinterID, int iThreshold) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		PrintDrawGraphic graphic = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (graphic != null && module != null) {
			graphic.SetThreshold(iThreshold);
			module.photo = true;
		}
	}

	/**
	 * The line width, line style, fill mode and font are set through static setters. They apply to
	 * all later drawing for every printer ID and always report 1.
	 */
	public int DRAW_SetLineWidth(int iWidth) {
		PrintDrawShape.SetLineWidth(iWidth);
		return 1;
	}

	public int DRAW_SetLineStyle(Paint.Style ePaintStyle) {
		PrintDrawShape.SetLineStyle(ePaintStyle);
		return 1;
	}

	public int DRAW_SetFillMode(boolean bFillFlag) {
		PrintDrawShape.SetFillMode(bFillFlag);
		return 1;
	}

	public int DRAW_SetFont(boolean bBold, float fSize, boolean bIsTilt, Typeface typeface, int iSpacing) {
		PrintDrawFont.SetFont(bBold, fSize, bIsTilt, typeface, iSpacing);
		return 1;
	}

	/**
	 * End coordinates are turned into a size before the call. For example a start of (10, 20) and
	 * an end of (110, 70) give width 100 and height 50.
	 */
	public int DRAW_CreateRotalBlock(int iPrinterID, int iStartX, int iStartY, int iEndX, int iEndY, int iRotateAngle) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (module.CreateRotateBlock(iStartX, iStartY, iEndX - iStartX, iEndY - iStartY, iRotateAngle)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintLine(int iPrinterID, int iBeginX, int iBeginY, int iEndX, int iEndY) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawShape.DrawALine(module, iBeginX, iBeginY, iEndX, iEndY)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintCircle(int iPrinterID, int iOriginX, int iOriginY, int iRadius) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawShape.DrawACircle(module, iOriginX, iOriginY, iRadius)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintRectangle(int iPrinterID, int iBeginX, int iBeginY, int iEndX, int iEndY) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawShape.DrawARectangle(module, iBeginX, iBeginY, iEndX, iEndY)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintOval(int iPrinterID, int iStartX, int iStartY, int iXLenth, int iYLenth) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawShape.DrawAOval(module, iStartX, iStartY, iXLenth, iYLenth)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintText(int iPrinterID, int iLeft, int iTop, String sContent, int iMaxHeight) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawFont.DrawText(module, iLeft, iTop, sContent, iMaxHeight)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintPicture(int iPrinterID, String pathName, int iLeft, int iTop, int iWidth, int iHeight) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawMultShape.DrawPicture(module, pathName, iLeft, iTop, iWidth, iHeight)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintPicture(int iPrinterID, InputStream input, int iLeft, int iTop, int iWidth, int iHeight) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawMultShape.DrawPicture(module, input, iLeft, iTop, iWidth, iHeight)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_PrintPicture(int iPrinterID, Bitmap bm, int iLeft, int iTop, int iWidth, int iHeight) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawMultShape.DrawPicture(module, bm, iLeft, iTop, iWidth, iHeight)) {
				return 1;
			}
		}
		return 0;
	}

	public int DRAW_Print1D2DBarcode(int iPrinterID, int iBarcodeType, int iLeft, int iTop, int iWidth, int iHeight,
			String sContent, int iUseStyle) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			if (PrintDrawBarcode.DrawBarcode(module, BarcodeType.getEnum(iBarcodeType), sContent, iLeft, iTop, iWidth,
					iHeight, iUseStyle)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Delegates with style 0.
	 */
	public int DRAW_Print1D2DBarcode(int iPrinterID, int iBarcodeType, int iLeft, int iTop, int iWidth, int iHeight,
			String sContent) {
		return DRAW_Print1D2DBarcode(iPrinterID, iBarcodeType, iLeft, iTop, iWidth, iHeight, sContent, 0);
	}

	/**
	 * The table layout goes to the static PrintDrawTable with no module lookup, so this succeeds
	 * even for an ID that has no graphic.
	 */
	public int DRAW_Table(int iPrinterID, int iLeft, int iTop, int rows, int columns, int iWidth, int iHeight,
			int[] Width, int[] Height, int iLineWH) {

		if (PrintDrawTable.makeTableCell(iLeft, iTop, iWidth, iHeight, Width, Height, rows, columns, iLineWH)) {
			return 1;
		}
		return 0;
	}

	public int DRAW_TableRow(int iPrinterID, boolean[] bEraseRowTab, String[] sContent, int[] Width, int[] alignType,
			int[] valignType) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {

			// Each integer code is converted to its enum one by one. The alignment arrays are
			// sized from their own lengths, not from sContent.
			AlignType[] aligns = new AlignType[alignType.length];
			for (int i = 0; i < alignType.length; i++) {
				aligns[i] = AlignType.getEnum(alignType[i]);
			}

			ValignType[] valigns = new ValignType[valignType.length];
			for (int i = 0; i < valignType.length; i++) {
				valigns[i] = ValignType.getEnum(valignType[i]);
			}
			if (PrintDrawTable.drawTableRow(module, bEraseRowTab, sContent, Width, aligns, valigns)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Passes DrawPDF's integer result through unchanged instead of mapping it to 1 or 0.
	 */
	public int DRAW_PrintPDF(int iPrinterID, String path, RectF rect, int pageIndex, int printerWide, int location) {
		PrintDrawGraphic module = mPrinterAdapter.GetPrintModuleGraphic(iPrinterID);
		if (module != null) {
			return PrintDrawMultShape.DrawPDF(module, path, rect, pageIndex, printerWide, location);
		}
		return 0;
	}
	
	
	public String CON_QueryVersion() {
		return "3.02.04";
	}

	/**
	 * These list-based overloads hand the caller's strings straight to SendCommand, so the caller
	 * must supply them in the order the module expects.
	 */
	public int ASCII_PrintString(int iPrinterID, ArrayList<String> Para, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("text", Para, sCharset);
		}
		return 0;
	}

	public int ASCII_Print1DBarcode(int iPrinterID, ArrayList<String> Para, String sCharset) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand("barcode_1dprint", Para, sCharset);
		}
		return 0;
	}

	public int ASCII_Print2DBarcode(int iPrinterID, int iBarcodeType, ArrayList<String> Para, String sCharset) {
		String sCommand = "barcode_2dQRCODE";
		switch (BarcodeType.getEnum(iBarcodeType)) {
		case BT_QRcode:
			break;
		case BT_PDF417:
			sCommand = "barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			sCommand = "barcode_2dMATRIX";
			break;
		default:
			break;
		}

		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.SendCommand(sCommand, Para, sCharset);
		}
		return 0;
	}

	public int ASCII_PrintLine(int iPrinterID, ArrayList<String> Para) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			// A five-entry list is taken as width first, then four coordinates. Each coordinate is
			// multiplied by 8 and split into bytes, so "40" becomes 320, sent as 64 and 1. A list
			// of any other length is sent as given.
			if (Para.size() == 5) {
				m_dataPara = new Integer[9];
				m_dataPara[0] = Integer.parseInt(Para.get(0));
				m_dataPara[1] = Integer.parseInt(Para.get(1)) * 8 % 256;
				m_dataPara[2] = Integer.parseInt(Para.get(1)) * 8 / 256;
				m_dataPara[3] = Integer.parseInt(Para.get(2)) * 8 % 256;
				m_dataPara[4] = Integer.parseInt(Para.get(2)) * 8 / 256;
				m_dataPara[5] = Integer.parseInt(Para.get(3)) * 8 % 256;
				m_dataPara[6] = Integer.parseInt(Para.get(3)) * 8 / 256;
				m_dataPara[7] = Integer.parseInt(Para.get(4)) * 8 % 256;
				m_dataPara[8] = Integer.parseInt(Para.get(4)) * 8 / 256;
				return module.SendCommand("draw_line", m_dataPara, null, null);
			}
			return module.SendCommand("draw_line", Para, null);
		}
		return 0;
	}

	public int ASCII_PrintRectangle(int iPrinterID, ArrayList<String> Para) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			// A null is appended to the caller's own list before sending, so the list grows by one
			// on every call.
			Para.add(null);
			return module.SendCommand("draw_rectang", Para, null);
		}
		return 0;
	}

	/**
	 * Same call as CPCL_PageStart.
	 */
	public int LCON_PageStart(int iPrinterID, boolean bEraseImage, int iLength, int iExtendHight, int UnitWidth,
			int UnitHeight) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			return module.setPageStart(false, iLength, iExtendHight, UnitWidth, UnitHeight);
		}
		return 0;
	}

	public int LASCII_PreFeed(int iPrinterID, int iLineNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iLineNum + "");
			return module.SendCommand("l_prefeed", param, null);
		}
		return 0;
	}

	public int LASCII_PostFeed(int iPrinterID, int iLineNum) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iLineNum + "");
			return module.SendCommand("l_postfeed", param, null);
		}
		return 0;
	}

	public int LASCII_UnderLine(int iPrinterID, int iDistance) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iDistance + "");
			return module.SendCommand("l_rowspace", param, null);
		}
		return 0;
	}

	/**
	 * The flag is sent as whatever integer the caller gives, without being mapped to 0 or 1.
	 */
	public int LASCII_SetBold(int iPrinterID, int iEnable) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iEnable + "");
			return module.SendCommand("l_bold", param, null);
		}
		return 0;
	}

	public int LASCII_InverseText(int iPrinterID, int iEnable) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iEnable + "");
			return module.SendCommand("l_opposite", param, null);
		}
		return 0;
	}

	/**
	 * Sends the same l_chchar_spac command that CPCL_FontSpace uses.
	 */
	public int LASCII_RowSpace(int iPrinterID, int iDistance) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			param.add(iDistance + "");
			return module.SendCommand("l_chchar_spac", param, null);
		}
		return 0;
	}

	/**
	 * Values other than 0, 1 and 2 keep LEFT, as in CPCL_AlignType.
	 */
	public int LASCII_CtrlAlignType(int iPrinterID, int iAlignMode) {
		PrintModules module = mPrinterAdapter.GetPrintModules(iPrinterID);
		if (module != null) {
			param.clear();
			String sAlign = "LEFT";
			switch (iAlignMode) {
			case 0:
				sAlign = "LEFT";
				break;
			case 1:
				sAlign = "CENTER";
				break;
			case 2:
				sAlign = "RIGHT";
				break;
			}
			param.add(sAlign);
			return module.SendCommand("l_align", param, null);
		}
		return 0;
	}


	/**
	 * Reads CPCL-style text line by line and redraws it through the DRAW methods. The input is
	 * split on CR LF, and each line is trimmed and skipped if empty. The result is the last
	 * page-start or page-end result, and parse or index errors end the run with that value. Port 0
	 * returns 0 before any line is processed.
	 */
	public int Driect_CPCLData(int printerPort, String printData) {
		int ret = 0;

		int epos = 0;
		String ssString[] = printData.split("\r\n");
		if (printerPort == 0) {
			try {
				throw new Exception();
			} catch (Exception e) {
				return ret;
			}
		}
		try {
			for (int i = 0; i < ssString.length; i++) {
				ssString[i] = ssString[i].trim();
				if (ssString[i].length() == 0) {
					continue;
				}
				// After trimming, a header line is recognised by '!' in its first or second character. Its
				// fifth space-separated field is kept in epos and becomes the extend height of the
				// next PAGE-WIDTH line, so the header has to come before PAGE-WIDTH.
				if (ssString[i].startsWith("!") || ssString[i].startsWith("!", 1)) {
					Log.d("REGOLIB", "! node start page");
					String fields[] = ssString[i].split(" ");
					if (fields == null) {
						throw new Exception();
					}
					// The fifth space-separated field of the header line becomes the extend height
					// for the next PAGE-WIDTH line. A header with fewer than five fields ends the
					// run through the catch.
					epos = Integer.parseInt(fields[4].trim());

				} else if (ssString[i].charAt(0) == ';') {
					// Lines starting with ';' are ignored.
					Log.d("REGOLIB", "no use");

				} else if (ssString[i].contains("PAGE-WIDTH")) {
					// The second field is used as the page length, and the page is started with
					// the image erased. A result of 0 ends the run with 0. Fill mode is then
					// turned off for the shapes that follow.
					Log.d("REGOLIB", "page width setting");
					String fields[] = ssString[i].split(" ");
					if (fields == null) {
						throw new Exception();
					}
					ret = CON_PageStart(printerPort, true, Integer.parseInt(fields[1].trim()), epos);
					if (ret == 0) {
						throw new Exception();
					}
					DRAW_SetFillMode(false);
				}
					else if (ssString[i].contains("FORM")) {
						// Keyword tests use contains and run in this order, so any line with
						// "FORM" anywhere closes the page and sends the label page. Any later line
						// containing "PRINT" stops processing and returns at once.
						Log.d("REGOLIB", "End page start print");
						ret = CON_PageEnd(printerPort, 0);
						ASCII2_CtrlLabelPage(printerPort);
					}
					else if (ssString[i].contains("PRINT")) {
							Log.d("REGOLIB", "node PRINT");
							return ret;
					} else {
						// The remaining lines are split on single spaces, so repeated spaces
						// produce empty fields and move later field positions.
						String fields[] = ssString[i].split(" ");
						if (fields == null) {
							throw new Exception();
						}
						// The LINE test comes before BOX, SETBOLD and TEXT. Its fields are x1, y1,
						// x2, y2 and width, and the width is set before the line is drawn.
						if(ssString[i].contains("LINE")){
							Log.d("REGOLIB", "Draw line");
							int x1 = Integer.parseInt(fields[1].trim());
							int y1 = Integer.parseInt(fields[2].trim());
							int x2 = Integer.parseInt(fields[3].trim());
							int y2 = Integer.parseInt(fields[4].trim());
							int w = Integer.parseInt(fields[5].trim());
							DRAW_SetLineWidth(w);
							DRAW_PrintLine(printerPort, x1, y1, x2, y2);
						}
						else if(ssString[i].charAt(0) == 'B' && ssString[i].charAt(1) == ' '){
							// This branch is taken only for lines that start with "B" followed by
							// a space. For 128, fields 5 and 6 are the position, field 2 the
							// width, field 4 the height and field 7 the content.
							Log.d("REGOLIB", "Draw barcode 128");
							if(fields[1].equalsIgnoreCase("128")){
								DRAW_Print1D2DBarcode(printerPort, BarcodeType.BT_CODE128.getValue(),
										Integer.parseInt(fields[5].trim()), Integer.parseInt(fields[6].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[4].trim()), fields[7].trim());
								}
							else if(fields[1].equalsIgnoreCase("QR")){
								Log.d("REGOLIB", "Draw QR code");
								// For QR, fields 2 and 3 are the position and field 7 is used as
								// both width and height. The content is the next line. Adding 2
								// here plus the loop's own increment skips that data line and the
								// one after it.
								DRAW_Print1D2DBarcode(printerPort, BarcodeType.BT_QRcode.getValue(), 
										Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[7].trim()), Integer.parseInt(fields[7].trim()), ssString[i+1].trim());
								i += 2;
							}
							
						}
						else if(ssString[i].contains("BOX")){
							// The fifth field sets the line width, and fields 1 to 4 are the
							// corners.
							Log.d("REGOLIB", "Draw rectange");
							int w = Integer.parseInt(fields[5].trim());
							DRAW_SetLineWidth(w);
							DRAW_PrintRectangle(printerPort, 
									Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()));
						}
						else if(ssString[i].contains("SETBOLD")){
							// Only the first character of the second field is checked. '1' turns
							// bold on, and anything else turns it off, with size 0 and no
							// typeface.
							if(fields[1].charAt(0) == '1'){
								DRAW_SetFont(true, 0, false, null, 0);
								}
							else 
								DRAW_SetFont(false, 0, false, null, 0);
						}
						else if(ssString[i].contains("TEXT")){
							// Fields 3 and 4 give the position, with 10 added to y, and field 5 is
							// the text. A space inside the text cuts it at the first word.
							Log.d("REGOLIB", "Draw text");
							DRAW_PrintText(printerPort, Integer.parseInt(fields[3].trim()), 
									Integer.parseInt(fields[4].trim())+10, fields[5].trim(), 20);
						}
					}
			}
		} catch (Exception e) {
			// Any parse, index or page failure lands here and returns the last stored result.
			// Drawing done before the failure stays on the page.
			return ret;
		}
		return ret;
	}

	public int DRAW_SetScaleMode(float fScaleX, float fScaleY) {
		return 1;
	}

}
