/*
 * Drives a receipt printer through the native AutoReplyPrint library, using whatever handle the
 * given connector currently holds. The two query methods fill JNA by-reference out-parameters,
 * wrap the values in result objects, and return null when the native call reports failure.
 * printBitmap runs the steps of one job in a fixed order: read the resolution, optionally kick the
 * drawers, set the print width, print the raster, then feed, cut and optionally wait for the
 * printer's result.
 */
package com.bratatix.autoreplyprint.caprint;

import android.graphics.Bitmap;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public class CAPrintCommon {
    /**
     * Returns null if the native status query fails; the result is built from the logical and
     * paper-roll flag words only.
     */
    public static CAPrinterStatus getPrinterStatus(CAPrinterConnector printerConnector) {
        Pointer pPrinterHandle = printerConnector.getCurrentPrinterHandle();
        LongByReference logicalStatusFlags = new LongByReference();
        LongByReference paperRollSensorFlags = new LongByReference();
        LongByReference blackMarkSensorFlags = new LongByReference();
        if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(pPrinterHandle, logicalStatusFlags, paperRollSensorFlags, blackMarkSensorFlags)) {
            return new CAPrinterStatus(logicalStatusFlags.getValue(), paperRollSensorFlags.getValue());
        }
        return null;
    }

    /**
     * Horizontal and vertical resolution plus a scale value come from one native call; a null
     * return means that call failed, and callers must handle it.
     */
    public static CAPrinterResolution getPrinterResolution(CAPrinterConnector printerConnector) {
        Pointer pPrinterHandle = printerConnector.getCurrentPrinterHandle();
        IntByReference piHorizontalResolution = new IntByReference();
        IntByReference piVerticalResolution = new IntByReference();
        IntByReference piScale = new IntByReference();
        if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterResolutionInfo(pPrinterHandle, piHorizontalResolution, piVerticalResolution, piScale)) {
            return new CAPrinterResolution(piHorizontalResolution.getValue(), piVerticalResolution.getValue(), piScale.getValue());
        }
        return null;
    }

    public static boolean printSelfTestPage(CAPrinterConnector printerConnector) {
        Pointer pPrinterHandle = printerConnector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(pPrinterHandle);
    }

    /**
     * The drawer, width, feed and cut calls are not checked, so the return value reflects only the
     * raster print, or, when queryPrintResultMS is positive, the printer's own result query
     * bounded by that many milliseconds.
     */
    public static boolean printBitmap(CAPrinterConnector printerConnector, Bitmap bitmap, int thresholdMode, boolean kickDrawer, double feedMM, int cutMode, int queryPrintResultMS) {
        Pointer pPrinterHandle = printerConnector.getCurrentPrinterHandle();
        getPrinterStatus(printerConnector);
        CAPrinterResolution printerResolution = getPrinterResolution(printerConnector);
        // Both drawer outputs, 0 and 1, are pulsed with the same arguments, before anything is
        // printed.
        if (kickDrawer) {
            AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(pPrinterHandle, 0, 100, 100);
            AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(pPrinterHandle, 1, 100, 100);
        }
        // Without a resolution the print width is left as it was; otherwise it is set in dots as
        // millimetres times dots per millimetre, e.g. 48 × 8 = 384.
        if (printerResolution != null) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetPrintAreaWidth(pPrinterHandle, printerResolution.getWidthMM() * printerResolution.getDotsPerMM());
        }
        if (thresholdMode == 2) {
            AutoReplyPrint.INSTANCE.CP_Port_Write(pPrinterHandle, new byte[]{}, 0, 10000);
        }
        boolean result = AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(pPrinterHandle, bitmap.getWidth(), bitmap.getHeight(), bitmap, 2, 1);
        if (thresholdMode == 2) {
            AutoReplyPrint.INSTANCE.CP_Port_Write(pPrinterHandle, new byte[]{}, 0, 10000);
        } else if (thresholdMode == 3) {
            AutoReplyPrint.INSTANCE.CP_BlackMark_FindNextBlackMark(pPrinterHandle);
        }
        if (feedMM > 0) {
            // Millimetres are converted to dots, falling back to 8 dots/mm when no resolution was
            // read: 5 mm gives round(5 × 8) = 40 dots.
            int dotsPerMM = printerResolution != null ? printerResolution.getDotsPerMM() : 8;
            int dots = (int) Math.round(feedMM * dotsPerMM);
            // The count is clamped to 255 before the native call, so 40 mm at 8 dots/mm (320 dots)
            // feeds only 255 dots, about 32 mm.
            dots = dots > 255 ? 255 : dots;
            AutoReplyPrint.INSTANCE.CP_Pos_FeedDot(pPrinterHandle, dots);
        }
        // cutMode 1 is a full cut and 2 a half cut; any other value leaves the paper uncut.
        if (cutMode == 1) {
            AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pPrinterHandle);
        } else if (cutMode == 2) {
            AutoReplyPrint.INSTANCE.CP_Pos_HalfCutPaper(pPrinterHandle);
        }
        if (queryPrintResultMS > 0) {
            return AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pPrinterHandle, queryPrintResultMS);
        } else {
            return result;
        }
    }
}
