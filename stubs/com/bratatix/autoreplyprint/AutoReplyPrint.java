// Stand-in for the AutoReplyPrint native printer driver (a JNA binding of a vendor library that can't be had).
// It acts as one simple ESC/POS printer: it keeps a status and a resolution and records, as ESC/POS bytes,
// what each call would send. Only the calls CAPrintCommon makes are here.
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.ByteArrayOutputStream;

public class AutoReplyPrint {
    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    // The simulated printer's state.
    public long logicalStatusFlags;
    public long paperRollSensorFlags;
    public long blackMarkSensorFlags;
    public int widthMM = 72;
    public int heightMM = 0;
    public int dotsPerMM = 8;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private boolean send(Pointer handle, int... bytes) {
        if (handle == null) {
            return false;
        }
        for (int b : bytes) {
            received.write(b);
        }
        return true;
    }

    public boolean CP_Printer_GetPrinterStatusInfo(Pointer handle, LongByReference logicalStatus, LongByReference paperRollSensor, LongByReference blackMarkSensor) {
        if (handle == null) {
            return false;
        }
        logicalStatus.setValue(logicalStatusFlags);
        paperRollSensor.setValue(paperRollSensorFlags);
        blackMarkSensor.setValue(blackMarkSensorFlags);
        return true;
    }

    public boolean CP_Printer_GetPrinterResolutionInfo(Pointer handle, IntByReference width, IntByReference height, IntByReference dots) {
        if (handle == null) {
            return false;
        }
        width.setValue(widthMM);
        height.setValue(heightMM);
        dots.setValue(dotsPerMM);
        return true;
    }

    public boolean CP_Pos_PrintSelfTestPage(Pointer handle) {
        return send(handle, 0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02);
    }

    public boolean CP_Pos_KickOutDrawer(Pointer handle, int drawer, int onTimeMS, int offTimeMS) {
        return send(handle, 0x1B, 0x70, drawer, onTimeMS / 2, offTimeMS / 2);
    }

    public boolean CP_Pos_SetPrintAreaWidth(Pointer handle, int dots) {
        return send(handle, 0x1D, 0x57, dots & 0xFF, (dots >> 8) & 0xFF);
    }

    // Like the driver, it reads length bytes from data; a shorter array throws here.
    public int CP_Port_Write(Pointer handle, byte[] data, int length, int timeoutMS) {
        if (handle == null) {
            return -1;
        }
        received.write(data, 0, length);
        return length;
    }

    public boolean CP_BlackMark_FindNextBlackMark(Pointer handle) {
        return send(handle, 0x1D, 0x0C);
    }

    public boolean CP_Pos_FeedDot(Pointer handle, int dots) {
        return send(handle, 0x1B, 0x4A, dots);
    }

    public boolean CP_Pos_FullCutPaper(Pointer handle) {
        return send(handle, 0x1D, 0x56, 0x00);
    }

    public boolean CP_Pos_HalfCutPaper(Pointer handle) {
        return send(handle, 0x1D, 0x56, 0x01);
    }

    // True when the printer reports no error.
    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMS) {
        return handle != null && logicalStatusFlags == 0;
    }

    public static class CP_Pos_PrintRasterImageFromData_Helper {
        // Sends the bitmap as a GS v 0 raster image, a dot black where the pixel is darker than mid grey.
        public static boolean PrintRasterImageFromBitmap(Pointer handle, int width, int height, Bitmap bitmap, int binaryzationMethod, int compressionMethod) {
            int rowBytes = (width + 7) / 8;
            if (!INSTANCE.send(handle, 0x1D, 0x76, 0x30, 0x00, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8)) {
                return false;
            }
            for (int y = 0; y < height; y++) {
                for (int xb = 0; xb < rowBytes; xb++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xb * 8 + bit;
                        if (x < width) {
                            int c = bitmap.getPixel(x, y);
                            int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                            if (Color.alpha(c) > 127 && grey < 128) {
                                b |= 0x80 >> bit;
                            }
                        }
                    }
                    INSTANCE.received.write(b);
                }
            }
            return true;
        }
    }
}
