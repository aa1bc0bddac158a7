/*
 * Public entry point of the print library: each method resolves an int handle through
 * PrintModuleAdapter to a PrintModules or PrintDrawGraphic object, turns its arguments into
 * command data, and returns the object's result. The CPCL_, ASCII_, EPL_, TSPL_ and LASCII_ groups
 * either fill the shared Integer array m_dataPara, often splitting values into low and high bytes,
 * or fill the shared string list param in a fixed field order, then call SendCommand with a
 * command key. DRAW_ methods forward to static drawing helpers. Driect_CPCLData parses a text
 * script and replays it as page start, drawing calls, then page end.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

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
 * Every method that takes a handle looks it up again on each call; when the lookup gives null, the
 * method sends nothing and returns its fallback value, usually 0.
 */
public class regoPrinter_en {
	protected static boolean verify = false;
	/**
	 * CON_GetSupportPageMode returns this same static array, so a caller that writes into it
	 * changes what every later caller sees.
	 */
	private static final String[] mSupportPageMode = {
        "NONE",
		"RG-DT1",
        "RG-DT2"
    };

    /**
     * Scratch array shared by the numeric command methods; most assign a fresh array before
     * filling it, and several do so before checking the handle, so it changes even when nothing is
     * sent.
     */
    Integer[] m_dataPara;
    /**
     * Shared list for the string-field commands; each such method clears it first, then appends
     * fields in a fixed per-command order, and that order is exactly what SendCommand receives.
     */
    ArrayList<String> param = new ArrayList<String>();
    /**
     * Per-instance adapter that turns int handles into PrintModules and PrintDrawGraphic objects;
     * the Context it holds is static, not per instance.
     */
    private PrintModuleAdapter mPrinterAdapter = new PrintModuleAdapter();

    /**
     * mContext is a static field, so constructing a second instance replaces the context seen by
     * every existing instance.
     */
    public regoPrinter_en(Context context) {
        PrintModuleAdapter.mContext = context;
    }

    /*Printer module operation*/
    public ArrayList<String> CON_GetSupportPrinters() {
        // Returns the adapter's static list itself, not a copy, so changes by the caller are
        // visible to all later callers.
        return PrintModuleAdapter.mSupportPrinters;
    }
    
    public String[] CON_GetSupportPageMode() {
        // The same static array object is handed out on every call.
        return mSupportPageMode;
    }

    /**
     * Any ConnectType other than 0 or 1 returns null rather than an empty list, so callers must
     * check for null.
     */
    public ArrayList<String> CON_GetWirelessDevices(int ConnectType) {
        // 0: bluetooth, 1: ethernet
        if (ConnectType == 0) {
            return BluetoothPort.GetBoundDevices();
        } else if (ConnectType == 1) {
            return EthernetPort.GetBoundDevices();
        }
        return null;
    }

    public int CON_ConnectDevices(String selectedDevice, String selectedPort, int nPortType) {
        // Returns CreatePrinterModule's result unchanged; the port string is passed as given.
        return mPrinterAdapter.CreatePrinterModule(selectedDevice, selectedPort, nPortType);
    }

    public int CON_ConnectDevices2(String selectedDevice, String selectedIp, String selectedPort, int nPortType) {
        // Joins IP and port with a semicolon into the single port string the other form takes,
        // e.g. ip "h" and port "9100" become "h;9100".
        selectedPort = selectedIp + ";" + selectedPort;
        return mPrinterAdapter.CreatePrinterModule(selectedDevice, selectedPort, nPortType);
    }

    public int CON_CloseDevices(int hModule){
        // Returns FreePrinterModule's result unchanged; the handle is passed straight through.
        return mPrinterAdapter.FreePrinterModule(hModule);
    }

    public int CON_PageStart(int hModule, boolean bLable, int width, int height) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Uses the five-argument setPageStart with 0 and 1 in the positions where
            // CPCL_PageStart passes angle and mode; bLable is passed as the first argument.
            return pm.setPageStart(bLable, width, height, 0, 1);
        }
        return 0;
    }
    
	public int ASCII2_PageStart(int hModule, int width, int height, int angle, int mode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Uses the four-argument setPageStart, which takes no label flag, unlike CON_PageStart
            // and CPCL_PageStart.
            return pm.setPageStart(width, height, angle, mode);
        }
        return 0;
	}

    public int CON_PageEnd(int hModule, int nWay) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // nWay is converted to a TransferMode with getEnum before the page is ended;
            // Driect_CPCLData passes 0 here.
            return pm.setPageEnd(preDefiniation.TransferMode.getEnum(nWay));
        }
        return 0;
    }

    public int CON_PageSend(int hModule) {
        // Sends the built page through setPageSend and returns its result, or 0 for an unknown
        // handle.
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.setPageSend();
        }
        return 0;
    }

    public int CON_SetSpeed(int hModule, int nSpeed) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Wraps the single value in a one-element array for the "speed" key; the direction and
        // density setters below follow the same pattern with their own keys.
        m_dataPara = new Integer[1];
        m_dataPara[0] = nSpeed;
        if (pm != null) {
            return pm.SendCommand("speed", m_dataPara, null, null);
        }
        return 0;
    }

    public int CON_SetDensity(int hModule, int nDensity) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        m_dataPara = new Integer[1];
        m_dataPara[0] = nDensity;
        if (pm != null) {
            return pm.SendCommand("density", m_dataPara, null, null);
        }
        return 0;
    }

    public int CON_SetPrintDirection(int hModule, int direction) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        m_dataPara = new Integer[1];
        m_dataPara[0] = direction;
        if (pm != null) {
            return pm.SendCommand("direction", m_dataPara, null, null);
        }
        return 0;
    }

    public int CON_QueryStatus(int hModule) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // The fallback here is 4, not 0, so a 0 from this method comes only from
        // makeQueryPrinterStatus.
        int nRet = 4;
        if (pm != null) {
            nRet = pm.makeQueryPrinterStatus();
        }
        return nRet;
    }

    public int CON_QueryStatus2(int hModule, int type) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Same fallback of 4 as CON_QueryStatus; type is passed to the one-argument form of
        // makeQueryPrinterStatus.
        int nRet = 4;
        if (pm != null) {
            nRet = pm.makeQueryPrinterStatus(type);
        }
        return nRet;
    }

    public int CON_QueryStatusTest(int hModule, byte[] cmd, byte[] value, long timedelay) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Fallback is -1; it stays -1 for an unknown handle or when DirectData reports fewer than
        // cmd.length bytes written.
        int nRet = -1;
        if (pm != null) {
            // The reply is read into value only after the whole command was written; a null cmd
            // throws NullPointerException here once the handle is found.
            if (pm.DirectData(cmd, 0, cmd.length) == cmd.length) {
                nRet = pm.directReceive(value, timedelay);
            }
        }
        return nRet;
    }
    
    public int CON_QueryPrintStatus(int hModule, int timeout) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Only the timeout is set; the first three arguments of makeQueryStatus are passed as
            // zeros.
            return pm.makeQueryStatus(0, 0, 0, timeout);
        }
        return 0;
    }

    /*
   level 2 cpcl command
  */
    public int CPCL_PageStart(int hModule, int width, int height, int angle, int mode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Starts a non-label page (flag false) with the caller's angle and mode;
            // LCON_PageStart makes the same call with true.
            return pm.setPageStart(false, width, height, angle, mode);
        }
        return 0;
    }
    
    public int CPCL_PreFeed(int hModule, int times) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            // The count is written as a decimal string, e.g. 3 becomes "3"; the other single-value
            // CPCL_ and LASCII_ methods use the same pattern.
            param.add(times + "");
            return pm.SendCommand("prefeed", param, null);
        }
        return 0;
    }

    public int CPCL_PostFeed(int hModule, int times) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(times + "");
            return pm.SendCommand("postfeed", param, null);
        }
        return 0;
    }

    public int CPCL_UnderLine(int hModule, int bUnder) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(bUnder + "");
            return pm.SendCommand("rowspace", param, null);
        }
        return 0;
    }

    public int CPCL_SetBold(int hModule, boolean bBold) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            // The boolean becomes "1" or "0" for the "bold" key; CPCL_InverseText does the same
            // for "opposite".
            param.add(bBold ? "1" : "0");
            return pm.SendCommand("bold", param, null);
        }
        return 0;
    }

    public int CPCL_InverseText(int hModule, boolean bInverse) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(bInverse ? "1" : "0");
            return pm.SendCommand("opposite", param, null);
        }
        return 0;
    }

    public int CPCL_FontSpace(int hModule, int bSpace) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(bSpace + "");
            // The spacing value is sent as a decimal string under the "chchar_spac" key.
            return pm.SendCommand("chchar_spac", param, null);
        }
        return 0;
    }

    public int CPCL_AlignType(int hModule, int align) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            String alignText = "LEFT";
            param.clear();
            // Maps 1 to CENTER and 2 to RIGHT; 0 and every other value, including negatives, keep
            // LEFT.
            switch (align) {
            case 1:
                alignText = "CENTER";
                break;
            case 2:
                alignText = "RIGHT";
                break;
            default:
                break;
            }
            param.add(alignText);
            return pm.SendCommand("align", param, null);
        }
        return 0;
    }

    public int CPCL_PrintString(int hModule, int nXPostion, int nYPostion, int nXScale,
                                int nYScale, int nOritation, int nFont, String strPrintBuf, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();

        // Field order is orientation, font, packed scale, x, y, text; an orientation of 0 is sent
        // as an empty string instead of "0".
        param.add(nOritation == 0 ? "" : Integer.toString(nOritation));
        param.add(Integer.toString(nFont));
        // Packs both scales as x*16+y, e.g. x 2 and y 3 give 35; the two parts can only be told
        // apart when y stays in 0..15.
        param.add(Integer.toString(nXScale * 16 + nYScale));
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(strPrintBuf);
        return pm.SendCommand("text", param, encode);
    }

    public int CPCL_Print1DBarcode(int hModule, int codeType, int nXPostion, int nYPostion,
                                   int nLeftWidth, int nRightWidth, int nHigh, int bNoHuman, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Types not listed in the switch, Code128 among them, keep "128".
        String strCodeType = "128";
        if (pm != null) {
            // The mapping runs only after the handle is found; an unknown handle returns 0 through
            // the else branch.
            switch (preDefiniation.BarcodeType.getEnum(codeType)) {
            case BT_UPCA:
                strCodeType = "UPCA";
                break;
            case BT_UPCE:
                strCodeType = "UPCE";
                break;
            case BT_EAN13:
                strCodeType = "EAN13";
                break;
            case BT_EAN8:
                strCodeType = "EAN8";
                break;
            case BT_CODE39:
                strCodeType = "39";
                break;
            case BT_CODABAR:
                strCodeType = "CODABAR";
                break;
            case BT_CODE93:
                strCodeType = "93";
                break;
            default:
                break;
            }
        } else {
            return 0;
        }

        param.clear();
        // A bNoHuman of 0 gives an empty first field and any other value gives "V"; type, widths,
        // height, x, y and text follow in that order.
        param.add(bNoHuman == 0 ? "" : "V");
        param.add(strCodeType);
        param.add(Integer.toString(nLeftWidth));
        param.add(Integer.toString(nRightWidth));
        param.add(Integer.toString(nHigh));
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(text);
        return pm.SendCommand("barcode_1dprint", param, encode);
    }

    public int CPCL_Print2DBarcode(int hModule, int codeType, int nXPostion, int nYPostion,
                                   int nUnit, int levelNo, int nMode, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Unlisted types fall back to the QR key; here the chosen name is itself the SendCommand
        // key rather than a field.
        String strCodeType = "barcode_2dQRCODE";
        switch (preDefiniation.BarcodeType.getEnum(codeType)) {
        case BT_QRcode:
            strCodeType = "barcode_2dQRCODE";
            break;
        case BT_PDF417:
            strCodeType = "barcode_2dPDF417";
            break;
        case BT_DATAMATIC:
            strCodeType = "barcode_2dMATRIX";
            break;
        default:
            break;
        }

        if (pm == null) {
            return 0;
        }
        param.clear();
        // The first field is empty, then x, y, unit, mode and text follow as strings.
        param.add("");
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(Integer.toString(nUnit));
        param.add(Integer.toString(nMode));
        param.add(text);
        return pm.SendCommand(strCodeType, param, encode);
    }

    public int CPCL_PrintLine(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd,
                              int nLineWidth) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();
        // Fields are begin x, begin y, end x, end y and line width, all as decimal strings.
        param.add(Integer.toString(nXBegin));
        param.add(Integer.toString(nYBegin));
        param.add(Integer.toString(nXEnd));
        param.add(Integer.toString(nYEnd));
        param.add(Integer.toString(nLineWidth));
        return pm.SendCommand("draw_line", param, null);
    }

    public int CPCL_PrintRectangle(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd,
                                   int nLineWidth) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {

            // Same five-field layout as CPCL_PrintLine, sent under the "draw_rectang" key.
            param.clear();
            param.add(Integer.toString(nXBegin));
            param.add(Integer.toString(nYBegin));
            param.add(Integer.toString(nXEnd));
            param.add(Integer.toString(nYEnd));
            param.add(Integer.toString(nLineWidth));
            return pm.SendCommand("draw_rectang", param, null);
        }
        return 0;
    }

    /*
 * level 1 ASCII command
 */
    public int ASCII_CtrlPrintCRLF(int hModule, int nLines) {
        int nRet = 0;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Sends one "crlf" command per line and returns only the last result; nLines of 0 or
            // less sends nothing and returns 0.
            for (int i = 0; i < nLines; ++i) {
                nRet = pm.SendCommand("crlf", null, null, null);
            }
            return nRet;
        }
        return nRet;
    }

    public int ASCII_CtrlCutPaper(int hModule, int nType, int nDistance) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        m_dataPara = new Integer[2];
        // Slot 0 holds the cut type and slot 1 the distance, both unchanged.
        m_dataPara[0] = nType;
        m_dataPara[1] = nDistance;

        if (pm != null) {
            return pm.SendCommand("cutpaper", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlBlackMark(int hModule) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // No parameters are sent with the "blackmark" key.
            return pm.SendCommand("blackmark", null, null, null);
        }
        return 0;
    }

    public int ASCII_PrintString(int hModule, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // With a null command key and null parameters, only the text and its encoding reach
            // SendCommand.
            return pm.SendCommand(null, null, text, encode);
        }
        return 0;
    }

    public int ASCII_PrintString(int hModule, int nBold, int nSerialPrint, int nWidth, int nHeight,
                                 int nEmtphsis, String text, String encode) {
        // The nine slots repeat the inputs in a fixed pattern: height, bold, serial, width,
        // emphasis, then height, serial, bold, emphasis again.
        m_dataPara = new Integer[9];
        m_dataPara[0] = nHeight;
        m_dataPara[1] = nBold;
        m_dataPara[2] = nSerialPrint;
        m_dataPara[3] = nWidth;
        m_dataPara[4] = nEmtphsis;
        m_dataPara[5] = nHeight;
        m_dataPara[6] = nSerialPrint;
        m_dataPara[7] = nBold;
        m_dataPara[8] = nEmtphsis;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("text", m_dataPara, text, encode);
        }
        return 0;
    }

    public int ASCII_PrintString(int hModule, int nSerialPrint, int nWidth, int nRightSpace,
                                 int nLeftSpace, String text, String encode) {
        // Four slots in the order serial, width, right space, left space, sent under the same
        // "text" key as the nine-slot overload.
        m_dataPara = new Integer[4];
        m_dataPara[0] = nSerialPrint;
        m_dataPara[1] = nWidth;
        m_dataPara[2] = nRightSpace;
        m_dataPara[3] = nLeftSpace;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("text", m_dataPara, text, encode);
        }
        return 0;
    }

    public int ASCII2_PrintString(int hModule, int xFont, int yFont, int nUnderline, int nOpposite, int nFontOne, String text, String encode) {
        // Slots 0 to 8 hold opposite, x font, y font, underline, font one, opposite, 0, 0, font
        // one; slot 9 packs the sizes as x*16+y, e.g. 1 and 1 give 17.
        m_dataPara = new Integer[10];
        m_dataPara[0] = nOpposite;
        m_dataPara[1] = xFont;
        m_dataPara[2] = yFont;
        m_dataPara[3] = nUnderline;
        m_dataPara[4] = nFontOne;
        m_dataPara[5] = nOpposite;
        m_dataPara[6] = 0;
        m_dataPara[7] = 0;
        m_dataPara[8] = nFontOne;
        m_dataPara[9] = xFont * 16 + yFont;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("text2", m_dataPara, text, encode);
        }
        return 0;
    }

    public int ASCII2_PrintLine(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd, int nLineWidth) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        // Same five string fields as CPCL_PrintLine under the "draw_line" key.
        param.clear();
        param.add(Integer.toString(nXBegin));
        param.add(Integer.toString(nYBegin));
        param.add(Integer.toString(nXEnd));
        param.add(Integer.toString(nYEnd));
        param.add(Integer.toString(nLineWidth));
        return pm.SendCommand("draw_line", param, null);
    }

    public int ASCII_PrintBuffer(int hModule, byte[] text, int nLength) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Sends the first nLength bytes of the buffer as they are and returns DirectData's
            // result.
            return pm.DirectData(text, 0, nLength);
        }
        return 0;
    }

    public int ASCII_PrintFlashPic(int hModule, int nIndex) {
        // Uses a local array, so m_dataPara is left as it was.
        Integer[] dataPara = {nIndex};
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("printflsbitmap", dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_Print1DBarcode(int hModule, int type, int nLeftWidth, int nRightWidth,
                                    int nHigh, int nNumber, String text) {
        // Slots are left width, right width, nNumber, then the height twice.
        m_dataPara = new Integer[5];
        m_dataPara[0] = nLeftWidth;
        m_dataPara[1] = nRightWidth;
        m_dataPara[2] = nNumber;
        m_dataPara[3] = nHigh;
        m_dataPara[4] = nHigh;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Text is always encoded as gb2312 here, whatever the caller's text holds.
            return pm.SendCommand("barcode_1dprint", m_dataPara, text, "gb2312");
        }

        return 0;
    }

    public int ASCII_Print1DBarcode(int hModule, int type, int nLeftWidth, int nRightWidth,
                                    int nHigh, String text) {
        m_dataPara = new Integer[1];

        // Code128 text is rewritten by Utils.MakeCode128String first, so the length stored below
        // counts the rewritten string.
        if (type == preDefiniation.BarcodeType.BT_CODE128.getValue()) {
            text = Utils.MakeCode128String(text);
        }

        // Slots are height, right width, left width, type, and the text length in chars from
        // String.length, not in encoded bytes.
        m_dataPara = new Integer[5];
        m_dataPara[0] = nHigh;
        m_dataPara[1] = nRightWidth;
        m_dataPara[2] = nLeftWidth;
        m_dataPara[3] = type;
        m_dataPara[4] = text.length();

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("barcode_1dprint", m_dataPara, text, "gb2312");
        }
        return 0;
    }

    public int ASCII_Print2DBarcode(int hModule, int nType, String text, int nCode, int nWidth, int nHigh) {
        // Unlisted 2D types fall back to the QR command key.
        String strCodeType = "barcode_2dQRCODE";
        switch (preDefiniation.BarcodeType.getEnum(nType)) {
            case BT_QRcode:
                strCodeType = "barcode_2dQRCODE";
                break;
            case BT_PDF417:
                strCodeType = "barcode_2dPDF417";
                break;
            case BT_DATAMATIC:
                strCodeType = "barcode_2dMATRIX";
                break;
            default:
                break;
        }

        // Local array, so m_dataPara is untouched; slots 0 to 2 hold nCode, width and height.
        Integer[] dataPara = new Integer[5];
        dataPara[0] = nCode;
        dataPara[1] = nWidth;
        dataPara[2] = nHigh;
        // The gb2312 byte length is split into low and high bytes: 300 bytes gives 44 and 1.
        // Lengths over 65535 do not fit.
        dataPara[3] = text.getBytes(Charset.forName("gb2312")).length % 256;
        dataPara[4] = text.getBytes(Charset.forName("gb2312")).length / 256;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand(strCodeType, dataPara, text, "gb2312");
        }
        return 0;
    }

    public int ASCII_PrintTabString(int hModule, byte[] tabPositions, ArrayList<String> text,
                                    String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        int nRet = 0;
        if (pm != null) {
            // One slot per tab stop plus a trailing 0, e.g. stops {8, 16} become [8, 16, 0].
            m_dataPara = new Integer[tabPositions.length + 1];
            for (int i = 0; i < tabPositions.length; ++i) {
                // The mask reads each byte as unsigned, so a stored -56 becomes 200.
                m_dataPara[i] = tabPositions[i] & 0xff;
            }

            m_dataPara[tabPositions.length] = 0;
            nRet = pm.SendCommand("tabposition", m_dataPara, null, null);
            // Text is sent only when the tab-stop command returns non-zero; the first entry goes
            // with nine zero attributes under "text", and each later entry goes under "tab".
            if (nRet != 0) {
                m_dataPara = new Integer[9];
                m_dataPara[0] = 0;
                m_dataPara[1] = 0;
                m_dataPara[2] = 0;
                m_dataPara[3] = 0;
                m_dataPara[4] = 0;
                m_dataPara[5] = 0;
                m_dataPara[6] = 0;
                m_dataPara[7] = 0;
                m_dataPara[8] = 0;
                // An empty text list throws IndexOutOfBoundsException here; with one entry the
                // tab-stop result is returned, and otherwise the last "tab" result.
                pm.SendCommand("text", m_dataPara, text.get(0), encode);
                for (int i = 1; i < text.size(); ++i) {
                    nRet = pm.SendCommand("tab", null, text.get(i), encode);
                }
            }
        }
        return nRet;
    }

    public int ASCII_CtrlReset(int hModule) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("init_printer", null, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlSetFont(int hModule, int nType, int nWidth, int nHigh) {
        m_dataPara = new Integer[2];
        m_dataPara[0] = nType;
        // Packs width and height as width*16+height, e.g. 2 and 2 give 34.
        m_dataPara[1] = nWidth * 16 + nHigh;
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("font", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlFeedLines(int hModule, int nRows) {
        m_dataPara = new Integer[1];
        // The row count is sent unchanged under the "feedlines" key.
        m_dataPara[0] = nRows;
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("feedlines", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlPrintPosition(int hModule, int nLeftSpace, int nPrintWidth) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            m_dataPara = new Integer[2];
            // Each value is split into low and high bytes, e.g. 600 gives 88 and 2; the same array
            // is then reused for the width.
            m_dataPara[0] = nLeftSpace % 256;
            m_dataPara[1] = nLeftSpace / 256;
            // The left-margin result is discarded; only the print-width result is returned.
            pm.SendCommand("leftmargin", m_dataPara, null, null);

            m_dataPara[0] = nPrintWidth % 256;
            m_dataPara[1] = nPrintWidth / 256;
            return pm.SendCommand("printwidth", m_dataPara, null, null);
        }
        return 0;
    }

    public int CON_SetBuzzer(int hModule, boolean bEnable){
        PrintModules  pm = mPrinterAdapter.GetPrintModules(hModule);
        int nRet = 0;
        if(pm != null){
            // The third byte is set to 1 when bEnable is true and left 0 otherwise; the bytes go
            // out through DirectData, not SendCommand.
            byte[] buf = {0x1b, 0x29, 0x00};
            if(bEnable)
                buf[2] = 0x1;
            nRet = pm.DirectData(buf, 0, 3);
            return nRet;
        }
        return nRet;
    }

    public int ASCII_CtrlOppositeColor(int hModule, boolean bEnable) {
        m_dataPara = new Integer[1];
        // The boolean is sent as 1 or 0 under the "opposite" key.
        m_dataPara[0] = bEnable ? 1 : 0;
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("opposite", m_dataPara, null, null);
        }

        return 0;
    }

    public int ASCII_SetLineSpace(int hModule, int nSpace) {
        m_dataPara = new Integer[1];
        // The spacing value is sent unchanged under the "linespace" key.
        m_dataPara[0] = nSpace;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("linespace", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlAlignType(int hModule, int nType) {
        m_dataPara = new Integer[1];
        // nType is sent unchanged, unlike the CPCL and LASCII align methods, which turn it into a
        // word.
        m_dataPara[0] = nType;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("align", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_SetBold(int hModule, boolean bBold) {
        m_dataPara = new Integer[1];
        // Bold is sent under the "dupprint" key as 1 or 0.
        m_dataPara[0] = bBold ? 1 : 0;
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("dupprint", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_FloatPosition(int hModule, int nLeft, int nTop) {
        m_dataPara = new Integer[4];
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Both coordinates are multiplied by 8 before the low/high split, e.g. nLeft 40
            // becomes 320, which is sent as 64 and 1.
            m_dataPara[0] = (nLeft * 8) % 256;
            m_dataPara[1] = (nLeft * 8) / 256;
            m_dataPara[2] = (nTop * 8) % 256;
            m_dataPara[3] = (nTop * 8) / 256;

            return pm.SendCommand("absoluteposition", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII2_AbsolutePosition(int hModule, int x, int y) {
        m_dataPara = new Integer[4];
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Same key as ASCII_FloatPosition but without the factor of 8; both parts fall in
            // 0..255 only for values from 0 to 65535.
            m_dataPara[0] = x % 256;
            m_dataPara[1] = x / 256;
            m_dataPara[2] = y % 256;
            m_dataPara[3] = y / 256;

            return pm.SendCommand("absoluteposition", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII2_RelativePosition(int hModule, int x, int y) {
        m_dataPara = new Integer[4];
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Same low/high split as ASCII2_AbsolutePosition, sent under the "relativeposition"
            // key.
            m_dataPara[0] = x % 256;
            m_dataPara[1] = x / 256;
            m_dataPara[2] = y % 256;
            m_dataPara[3] = y / 256;

            return pm.SendCommand("relativeposition", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII2_CtrlLabelPage(int hModule) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Sends whatever array m_dataPara holds from the last call that set it, which is null
            // on an instance where none has been set.
            return pm.SendCommand("label", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlCashDraw(int hModule) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Fills the same three slots as the four-argument overload, with pin 0 and 0x46 for
            // both times.
            m_dataPara = new Integer[3];
            m_dataPara[0] = 0;
            m_dataPara[1] = 0x46;
            m_dataPara[2] = 0x46;
            return pm.SendCommand("cashdraw", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlCashDraw(int hModule, int nOnTime, int nOffTime) {
        m_dataPara = new Integer[3];
        // The pin slot is fixed at 0; the on and off times go to slots 1 and 2.
        m_dataPara[0] = 0;
        m_dataPara[1] = nOnTime;
        m_dataPara[2] = nOffTime;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("cashdraw", m_dataPara, null, null);
        }
        return 0;
    }

    public int ASCII_CtrlCashDraw(int hModule, int nPin, int nOnTime, int nOffTime) {
        m_dataPara = new Integer[3];
        // Slots are pin, on time and off time, in that order, all unchanged.
        m_dataPara[0] = nPin;
        m_dataPara[1] = nOnTime;
        m_dataPara[2] = nOffTime;

        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("cashdraw", m_dataPara, null, null);
        }
        return 0;
    }

    public int EPL_PrintString(int hModule, int nXPostion, int nYPostion, int nXScale,
                               int nYScale, int nOritation, boolean bKOR, int nFont,
                               String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();

        // Order is x, y, rotation, font, x scale, y scale, then "R" when bKOR is set or "N"
        // otherwise, then text.
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(Integer.toString(nOritation));
        param.add(Integer.toString(nFont));
        param.add(Integer.toString(nXScale));
        param.add(Integer.toString(nYScale));
        param.add(bKOR ? "R" : "N");
        param.add(text);
        return pm.SendCommand("text", param, encode);
    }

    public int EPL_Print1DBarcode(int hModule, int type, int nXPostion, int nYPostion,
                                  int nLeftWidth, int nRightWidth, int nHigh, int nOritation, boolean bNoHuman,
                                  String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Unlisted types keep "1".
        String strCodeType = "1";
        if (pm != null) {
            // The mapping runs only once the handle is found; an unknown handle returns 0 through
            // the else branch.
            switch (preDefiniation.BarcodeType.getEnum(type)) {
            case BT_UPCA:
                strCodeType = "UA0";
                break;
            case BT_UPCE:
                strCodeType = "UE0";
                break;
            case BT_EAN13:
                strCodeType = "E30";
                break;
            case BT_EAN8:
                strCodeType = "E80";
                break;
            case BT_CODE39:
                strCodeType = "3";
                break;
            case BT_CODABAR:
                strCodeType = "K";
                break;
            case BT_CODE93:
                strCodeType = "9";
                break;
            default:
                break;
            }
        } else {
            return 0;
        }

        param.clear();
        // Order is x, y, rotation, type code, right width before left width, height, "B" or "N",
        // then text.
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(Integer.toString(nOritation));
        param.add(strCodeType);
        param.add(Integer.toString(nRightWidth));
        param.add(Integer.toString(nLeftWidth));
        param.add(Integer.toString(nHigh));
        param.add(bNoHuman ? "B" : "N");
        param.add(text);
        return pm.SendCommand("barcode_1dprint", param, encode);
    }

    public int EPL_Print2DBarcode(int hModule, int codeType, int nXPostion, int nYPostion,
                                  int nUnit, int levelNo, int nMode, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        String strCodeType = "barcode_2dQRCODE";
        // Each 2D type pairs its command key with a one-letter prefix; unlisted types use the QR
        // key and "s".
        String level = "s";
        switch (preDefiniation.BarcodeType.getEnum(codeType)) {
        case BT_QRcode:
            strCodeType = "barcode_2dQRCODE";
            level = "s";
            break;
        case BT_PDF417:
            strCodeType = "barcode_2dPDF417";
            level = "y";
            break;
        case BT_DATAMATIC:
            strCodeType = "barcode_2dMATRIX";
            level = "h";
            break;
        default:
            break;
        }
        if (pm == null) {
            return 0;
        }
        param.clear();
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        // Prefix and mode are joined into one field, e.g. PDF417 with nMode 3 gives "y3".
        param.add(level + Integer.toString(nMode));
        param.add(text);
        return pm.SendCommand(strCodeType, param, encode);
    }

    public int EPL_PrintLine(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();
        // Only four coordinate fields are sent; unlike CPCL_PrintLine there is no width.
        param.add(Integer.toString(nXBegin));
        param.add(Integer.toString(nYBegin));
        param.add(Integer.toString(nXEnd));
        param.add(Integer.toString(nYEnd));
        return pm.SendCommand("draw_line", param, null);
    }

    public int TSPL_PrintString(int hModule, int nXPostion, int nYPostion, int nXScale,
                                int nYScale, int nOritation, boolean bKOR, int nFont, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();

        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(Integer.toString(nOritation));
        // Fonts up to 8, including 0 and negatives, go as their number; 9 and 10 map to named font
        // files and any larger value to "K".
        if (nFont <= 8) {
            param.add(Integer.toString(nFont));
        } else {
            String strFont = "K";
            switch (nFont) {
            case 9:
                strFont = "TST24.BF2";
                break;
            case 10:
                strFont = "TSS24.BF2";
                break;
            default:
                break;
            }
            param.add(strFont);
        }
        param.add(Integer.toString(nXScale));
        param.add(Integer.toString(nYScale));
        param.add(bKOR ? "R" : "N");
        param.add(text);
        return pm.SendCommand("text", param, encode);
    }

    public int TSPL_Print1DBarcode(int hModule, int type, int nXPostion, int nYPostion,
                                   int nLeftWidth, int nRightWidth, int nHigh, int nOritation, int bNoHuman,
                                   String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        // Same mapping as CPCL, plus ITF14, with "CODA" for Codabar. Unlisted types keep "128".
        String strCodeType = "128";
        if (pm != null) {
            switch (preDefiniation.BarcodeType.getEnum(type)) {
            case BT_UPCA:
                strCodeType = "UPCA";
                break;
            case BT_UPCE:
                strCodeType = "UPCE";
                break;
            case BT_EAN13:
                strCodeType = "EAN13";
                break;
            case BT_EAN8:
                strCodeType = "EAN8";
                break;
            case BT_CODE39:
                strCodeType = "39";
                break;
            case BT_CODEITF:
                strCodeType = "ITF14";
                break;
            case BT_CODABAR:
                strCodeType = "CODA";
                break;
            case BT_CODE93:
                strCodeType = "93";
                break;
            default:
                break;
            }
        } else {
            return 0;
        }

        param.clear();
        // Order is x, y, type, height, human-readable flag as a number, rotation, right width,
        // left width, text.
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(strCodeType);
        param.add(Integer.toString(nHigh));
        param.add(Integer.toString(bNoHuman));
        param.add(Integer.toString(nOritation));
        param.add(Integer.toString(nRightWidth));
        param.add(Integer.toString(nLeftWidth));
        param.add(text);
        return pm.SendCommand("barcode_1dprint", param, encode);
    }

    public int TSPL_Print2DBarcode(int hModule, int codeType, int nXPostion, int nYPostion,
                                   int nUnit, String text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        String strCodeType = "barcode_2dQRCODE";
        switch (preDefiniation.BarcodeType.getEnum(codeType)) {
        case BT_QRcode:
            strCodeType = "barcode_2dQRCODE";
            break;
        case BT_PDF417:
            strCodeType = "barcode_2dPDF417";
            break;
        case BT_DATAMATIC:
            strCodeType = "barcode_2dMATRIX";
            break;
        default:
            break;
        }
        if (pm == null) {
            return 0;
        }
        param.clear();
        // Fields are x, y, unit and text, sent under the chosen 2D key.
        param.add(Integer.toString(nXPostion));
        param.add(Integer.toString(nYPostion));
        param.add(Integer.toString(nUnit));
        param.add(text);
        return pm.SendCommand(strCodeType, param, encode);
    }

    public int TSPL_PrintLine(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm == null) {
            return 0;
        }
        param.clear();
        // Four coordinate fields only, like EPL_PrintLine.
        param.add(Integer.toString(nXBegin));
        param.add(Integer.toString(nYBegin));
        param.add(Integer.toString(nXEnd));
        param.add(Integer.toString(nYEnd));
        return pm.SendCommand("draw_line", param, null);
    }

    public int TSPL_PrintRectangle(int hModule, int nXBegin, int nYBegin, int nXEnd, int nYEnd, int nLineWidth) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {

            param.clear();
            // Same five-field layout as CPCL_PrintRectangle, with the width last.
            param.add(Integer.toString(nXBegin));
            param.add(Integer.toString(nYBegin));
            param.add(Integer.toString(nXEnd));
            param.add(Integer.toString(nYEnd));
            param.add(Integer.toString(nLineWidth));
            return pm.SendCommand("draw_rectang", param, null);
        }
        return 0;
    }

    public int DRAW_SetRotate(int hGraphic, int rotateAngle) {
        // DRAW_ methods resolve the handle with GetPrintModuleGraphic rather than GetPrintModules
        // and turn the helper's boolean into 1 or 0.
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // rotateAngle is converted to a RotatAngle with getEnum before it reaches SetRotate.
            bPass = PdGraphic.SetRotate(preDefiniation.RotatAngle.getEnum(rotateAngle));

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_SetPostion(int hGraphic, int nXPostion, int nYPostion) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            bPass = PdGraphic.SetPosition(nXPostion, nYPostion);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_SetLineWidth(int nLinwWidth) {
        // Takes no handle and returns 1 unconditionally; the width goes to a static setter on
        // PrintDrawShape, so it is not tied to any one graphic.
        PrintDrawShape.SetLineWidth(nLinwWidth);
        return 1;
    }

    public int DRAW_SetLineStyle(Paint.Style style) {
        // Like the line width, the style is set through a static call with no handle, and the
        // method returns 1 whatever happens.
        PrintDrawShape.SetLineStyle(style);
        return 1;
    }

    public int DRAW_SetFillMode(boolean bIsFill) {
        // Static setting with no handle; Driect_CPCLData sets it to false after each page start.
        PrintDrawShape.SetFillMode(bIsFill);
        return 1;
    }

    public int DRAW_SetFont(boolean bIsBold, float fSize, boolean bIsTilt, Typeface font, int nSpacing) {
        // Size, typeface and spacing go straight to PrintDrawFont.SetFont; Driect_CPCLData calls
        // this with size 0 and a null typeface.
        PrintDrawFont.SetFont(bIsBold, fSize, bIsTilt, font, nSpacing);
        return 1;
    }

    public int DRAW_PrintLine(int hGraphic, int startX, int startY, int endX, int endY) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // The line uses whatever width and style were last set through the static setters.
            bPass = PrintDrawShape.DrawALine(PdGraphic, startX, startY, endX, endY);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintCircle(int hGraphic, int cX, int cY, int radius) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            bPass = PrintDrawShape.DrawACircle(PdGraphic, cX, cY, radius);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintRectangle(int hGraphic, int startX, int startY, int endX, int endY) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // Takes two corner points, unlike DRAW_PrintOval, which takes a start point plus width
            // and height.
            bPass = PrintDrawShape.DrawARectangle(PdGraphic, startX, startY, endX, endY);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintOval(int hGraphic, int startX, int startY, int width, int height) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            bPass = PrintDrawShape.DrawAOval(PdGraphic, startX, startY, width, height);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintText(int hGraphic, int startX, int startY, String text, int maxHeight) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // maxHeight is passed to DrawText unchanged; Driect_CPCLData always passes 20.
            bPass = PrintDrawFont.DrawText(PdGraphic, startX, startY, text, maxHeight);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintPicture(int hGraphic, String filename, int startX, int startY, int width, int height) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // Picture overloads differ only in source: a file name here, then an InputStream, then
            // a Bitmap.
            bPass = PrintDrawMultShape.DrawPicture(PdGraphic, filename, startX, startY, width, height);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintPicture(int hGraphic, InputStream inputStream, int startX, int startY, int width, int height) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            bPass = PrintDrawMultShape.DrawPicture(PdGraphic, inputStream, startX, startY, width, height);
            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_PrintPicture(int hGraphic, Bitmap bitmap, int startX, int startY, int width, int height) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            bPass = PrintDrawMultShape.DrawPicture(PdGraphic, bitmap, startX, startY, width, height);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_Print1D2DBarcode(int hGraphic, int codeType, int nX, int nY, int width, int height, String text, int style) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // codeType is converted with BarcodeType.getEnum, so one call covers both linear and
            // 2D codes.
            bPass = PrintDrawBarcode.DrawBarcode(PdGraphic, preDefiniation.BarcodeType.getEnum(codeType), text, nX, nY, width, height, style);

            return (bPass) ? 1 : 0;
        }
        return 0;
    }

    public int DRAW_Print1D2DBarcode(int hGraphic, int codeType, int nX, int nY, int width, int height, String text) {
        // Same as the full overload with style 0.
        return DRAW_Print1D2DBarcode(hGraphic, codeType, nX, nY, width, height, text, 0);
    }

    public int DRAW_Table(int hTable, int nX, int nY, int row, int col, int width, int height, int[] colWidth, int[] rowHigh, int lineWidth) {
        // hTable is not looked up; note that row and col come after the size arrays in the helper
        // call, e.g. a 2 by 3 table passes colWidth and rowHigh before 2 and 3.
        boolean bPass = PrintDrawTable.makeTableCell(nX, nY, width, height, colWidth, rowHigh, row, col, lineWidth);
        return (bPass) ? 1 : 0;
    }

    public int DRAW_TableRow(int hGraphic, boolean[] bBorder, String[] text, int[] colSpan, int[] align, int[] valign) {
        PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        boolean bPass = false;
        if (PdGraphic != null) {
            // Converts each alignment int to its enum one at a time; the align and valign arrays
            // are sized from their own inputs, so their lengths may differ.
            preDefiniation.AlignType[] aligns = new preDefiniation.AlignType[align.length];
            for (int i = 0; i < align.length; i++) {
                aligns[i] = preDefiniation.AlignType.getEnum(align[i]);
            }

            preDefiniation.ValignType[] valigns = new preDefiniation.ValignType[valign.length];
            for (int i = 0; i < valign.length; i++) {
                valigns[i] = preDefiniation.ValignType.getEnum(valign[i]);
            }

            bPass = PrintDrawTable.drawTableRow(PdGraphic, bBorder, text, colSpan, aligns, valigns);
            return (bPass) ? 1 : 0;
        }
        return 0;
    }
    
    public int DRAW_PrintPDF(int hGraphic, String fileName, RectF rect, int page, int printerWide, int location) {
    	PrintDrawGraphic PdGraphic = mPrinterAdapter.GetPrintModuleGraphic(hGraphic);
        if (PdGraphic != null) {
            // Returns DrawPDF's int result as it is, not the 1 or 0 mapping the other DRAW_
            // methods use.
            return PrintDrawMultShape.DrawPDF(PdGraphic, fileName, rect, page, printerWide, location);
        }
        return 0;
    }
    
    public int ASCII_PrintString(int hModule, ArrayList<String> text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Sends the caller's list directly, without using param.
            return pm.SendCommand("text", text, encode);
        }
        return 0;
    }

    public int ASCII_Print1DBarcode(int hModule, ArrayList<String> text, String encode) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            return pm.SendCommand("barcode_1dprint", text, encode);
        }
        return 0;
    }

    public int ASCII_Print2DBarcode(int hModule, int codeType, ArrayList<String> text, String encode) {
        String strCodeType = "barcode_2dQRCODE";
        // Same 2D key mapping as the other 2D methods, with the caller's list passed as the
        // fields.
        switch (preDefiniation.BarcodeType.getEnum(codeType)) {
        case BT_QRcode:
            strCodeType = "barcode_2dQRCODE";
            break;
        case BT_PDF417:
            strCodeType = "barcode_2dPDF417";
            break;
        case BT_DATAMATIC:
            strCodeType = "barcode_2dMATRIX";
            break;
        default:
            break;
        }
        
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if(pm != null){
        	return pm.SendCommand(strCodeType, text, encode);
        }
        return 0;
    }

    public int ASCII_PrintLine(int hModule, ArrayList<String> text) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // A list of exactly five entries is re-encoded as nine integers; any other size is
            // sent as strings under the same key.
            if (text.size() == 5) {
                // first value as is, the four coordinates scaled by 8 and split into low/high bytes
                m_dataPara = new Integer[9];
                // e.g. ["1","10","300","0","0"] gives 1, 80, 0, 96, 9, 0, 0, 0, 0; a non-numeric
                // entry throws NumberFormatException.
                m_dataPara[0] = Integer.parseInt(text.get(0));
                m_dataPara[1] = (int) (Integer.parseInt(text.get(1)) * 8) % 256;
                m_dataPara[2] = (int) (Integer.parseInt(text.get(1)) * 8) / 256;
                m_dataPara[3] = (int) (Integer.parseInt(text.get(2)) * 8) % 256;
                m_dataPara[4] = (int) (Integer.parseInt(text.get(2)) * 8) / 256;
                m_dataPara[5] = (int) (Integer.parseInt(text.get(3)) * 8) % 256;
                m_dataPara[6] = (int) (Integer.parseInt(text.get(3)) * 8) / 256;
                m_dataPara[7] = (int) (Integer.parseInt(text.get(4)) * 8) % 256;
                m_dataPara[8] = (int) (Integer.parseInt(text.get(4)) * 8) / 256;

                return pm.SendCommand("draw_line", m_dataPara, null, null);
            } else {
                return pm.SendCommand("draw_line", text, null);
            }
        }
        return 0;
    }

    public int ASCII_PrintRectangle(int hModule, ArrayList<String> text) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Appends a null entry to the caller's own list before sending, so each call on the
            // same list makes it one entry longer.
            text.add(null);
            return pm.SendCommand("draw_rectang", text, null);
        }
        return 0;
    }

    /*
    * level 3 LCPCL command */
    public int LCON_PageStart(int hModule, boolean bEraseImage, int width, int height, int rotatge, int orientation) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            // Passes label flag true with the given rotation and orientation to the five-argument
            // setPageStart.
            return pm.setPageStart(true, width, height, rotatge, orientation);
        }
        return 0;
    }

    public int LASCII_PreFeed(int hModule, int times) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            // The LASCII_ methods reuse the CPCL keys and the shared param list, writing each int
            // as a decimal string.
            param.add(times + "");
            return pm.SendCommand("prefeed", param, null);
        }
        return 0;
    }

    public int LASCII_PostFeed(int hModule, int times) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(times + "");
            return pm.SendCommand("postfeed", param, null);
        }
        return 0;
    }

    public int LASCII_UnderLine(int hModule, int line) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(line + "");
            return pm.SendCommand("rowspace", param, null);
        }
        return 0;
    }

    public int LASCII_SetBold(int hModule, int horizontalEnLarge) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(horizontalEnLarge + "");
            return pm.SendCommand("bold", param, null);
        }
        return 0;
    }

    public int LASCII_InverseText(int hModule, int height) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(height + "");
            return pm.SendCommand("opposite", param, null);
        }
        return 0;
    }

    public int LASCII_RowSpace(int hModule, int space) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            param.clear();
            param.add(space + "");
            return pm.SendCommand("chchar_spac", param, null);
        }
        return 0;
    }

    public int LASCII_CtrlAlignType(int hModule, int align) {
        PrintModules pm = mPrinterAdapter.GetPrintModules(hModule);
        if (pm != null) {
            String alignText = "LEFT";
            param.clear();
            // Same mapping as CPCL_AlignType: 1 is CENTER, 2 is RIGHT, anything else LEFT.
            switch (align) {
            case 1:
                alignText = "CENTER";
                break;
            case 2:
                alignText = "RIGHT";
                break;
            default:
                break;
            }
            param.add(alignText);
            return pm.SendCommand("align", param, null);
        }
        return 0;
    }

    public int Driect_CPCLData(int hModule, String strCmd) {
        // nRet holds the last page start or page end result and is what the method returns, also
        // when parsing stops on an exception.
        int nRet = 0;
        // Taken from the latest "!" line; it stays 0 if a PAGE-WIDTH line comes first.
        int height = 0;
        // Lines are split on CRLF only, so a script that uses bare LF stays one line.
        String[] strarray = strCmd.split("\r\n");
        // A zero handle returns 0 before any line is read.
        if (hModule == 0 || strarray == null) {
            try {
                throw new Exception();
            } catch (Exception e) {
                return nRet;
            }
        }

        try {
            for (int i = 0; i < strarray.length; ++i) {
                // Each line is trimmed before matching and empty lines are skipped, so indented
                // scripts still parse.
                strarray[i] = strarray[i].trim();
                if (strarray[i].length() == 0) {
                    continue;
                }
                // A line whose first or second character is '!' opens a page, and its fifth
                // space-separated field is kept as the height for the next PAGE-WIDTH line.
                if (strarray[i].startsWith("!") || strarray[i].startsWith("!", 1)) {
                    Log.d("REGOLIB", "! node start page");
                    // e.g. "! 0 200 200 400 1" gives height 400; a double space makes an empty
                    // field, parseInt throws, and the parse ends.
                    String[] fields = strarray[i].split(" ");
                    if (fields == null) {
                        throw new Exception();
                    }
                    height = Integer.parseInt(fields[4].trim());
                } else if (strarray[i].charAt(0) == ';') {
                    Log.d("REGOLIB", "no use");
                } else if (strarray[i].contains("PAGE-WIDTH")) {
                    Log.d("REGOLIB", "page width setting");
                    // e.g. "PAGE-WIDTH 576" starts a label page 576 wide with the stored height; a
                    // zero result throws, so the method returns 0 and nothing later is drawn.
                    String[] fields = strarray[i].split(" ");
                    if (fields == null) {
                        throw new Exception();
                    }

                    nRet = CON_PageStart(hModule, true, Integer.parseInt(fields[1].trim()), height);
                    if (nRet == 0) {
                        throw new Exception();
                    }
                    // Each page start resets the shared fill mode to false.
                    DRAW_SetFillMode(false);
                } else if (strarray[i].contains("FORM")) {
                    Log.d("REGOLIB", "End page start print");
                    // FORM ends the page with transfer mode 0 and then sends the label command;
                    // only the page-end result is kept in nRet.
                    nRet = CON_PageEnd(hModule, 0);
                    ASCII2_CtrlLabelPage(hModule);
                } else if (strarray[i].contains("PRINT")) {
                    Log.d("REGOLIB", "node PRINT");
                    break;
                } else {
                    // Remaining lines are split on single spaces, and the checks below run in
                    // order, so a line containing LINE is drawn as a line even if it also contains
                    // BOX or TEXT.
                    String[] fields = strarray[i].split(" ");
                    if (fields == null) {
                        throw new Exception();
                    }

                    if (strarray[i].contains("LINE")) {
                        Log.d("REGOLIB", "Draw line");

                        int nStartX = Integer.parseInt(fields[1].trim());
                        int nStartY = Integer.parseInt(fields[2].trim());
                        int nEndX = Integer.parseInt(fields[3].trim());
                        int nEndY = Integer.parseInt(fields[4].trim());
                        DRAW_SetLineWidth(Integer.parseInt(fields[5].trim()));
                        // hModule is passed as the graphic handle; if GetPrintModuleGraphic finds
                        // nothing, the draw returns 0 and parsing continues.
                        DRAW_PrintLine(hModule, nStartX, nStartY, nEndX, nEndY);
                    } else if (strarray[i].charAt(0) == 'B' && strarray[i].charAt(1) == ' ') {
                        Log.d("REGOLIB", "Draw barcode 128");

                        // e.g. "B 128 1 1 50 20 30 ABC" draws Code128 "ABC" at (20,30) with width
                        // 1 and height 50.
                        if (fields[1].equalsIgnoreCase("128")) {
                            // Fields 5 and 6 are the position, 2 the width, 4 the height, and 7 the
                            // content.
                            DRAW_Print1D2DBarcode(hModule, preDefiniation.BarcodeType.BT_CODE128.getValue(), Integer.parseInt(fields[5].trim()),
                                    Integer.parseInt(fields[6].trim()), Integer.parseInt(fields[2].trim()),
                                    Integer.parseInt(fields[4].trim()), fields[7].trim());
                        } else if (fields[1].equalsIgnoreCase("QR")) {
                            // Fields 2 and 3 give the position, and field 7 supplies both width
                            // and height. If no line follows, reading the content throws and ends
                            // the parse.
                            Log.d("REGOLIB", "Draw QR code");
                            // the QR content is on the following line
                            DRAW_Print1D2DBarcode(hModule, preDefiniation.BarcodeType.BT_QRcode.getValue(), Integer.parseInt(fields[2].trim()),
                                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[7].trim()),
                                    Integer.parseInt(fields[7].trim()), strarray[i + 1].trim());
                            // Together with the loop's ++i, this moves past the content line and
                            // the line after it.
                            i += 2;
                        }
                    } else if (strarray[i].contains("BOX")) {
                        Log.d("REGOLIB", "Draw rectange");

                        // Sets the line width from field 5 before drawing. Fields 1 to 4 go to
                        // DRAW_PrintRectangle as start x, start y, end x and end y.
                        DRAW_SetLineWidth(Integer.parseInt(fields[5].trim()));
                        // e.g. "BOX 0 0 100 50 2" draws a rectangle from (0,0) to (100,50) with
                        // line width 2.
                        DRAW_PrintRectangle(hModule, Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()));
                    } else if (strarray[i].contains("SETBOLD")) {
                        // Only the first character of field 1 is checked: "SETBOLD 1" turns bold
                        // on with size 0 and no typeface, anything else turns it off, and a line
                        // with no field 1 throws.
                        if (fields[1].charAt(0) == '1') {
                            DRAW_SetFont(true, 0, false, null, 0);
                        } else {
                            DRAW_SetFont(false, 0, false, null, 0);
                        }
                    } else if (strarray[i].contains("TEXT")) {
                        // e.g. "TEXT 4 0 30 40 Hello" draws "Hello" at (30,50).
                        Log.d("REGOLIB", "Draw text");
                        // Field 5 is the only text printed, so text containing spaces keeps just
                        // its first word. 10 is added to y, and the max height is fixed
                        // at 20.
                        DRAW_PrintText(hModule, Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()) + 10,
                                fields[5].trim(), 20);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or indexing returns the current nRet; drawing calls
            // already made are not undone here.
            return nRet;
        }

        return nRet;
    }

    public String CON_QueryVersion() {
    	// Returns a constant string held in this class; no device is queried.
    	return "3.02.04";
    }
    
	public int DRAW_CreateRotalBlock(int hGraphic, int maxWidth, int maxHeight, int x, int startX,
			int startY) {
		return hGraphic;
	} 
}
