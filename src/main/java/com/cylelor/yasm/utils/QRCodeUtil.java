/*
 * Encodes text as a UTF-8 QR code with ZXing and paints it pixel by pixel into an ARGB bitmap.
 * createQRCodeWithLogo uses the highest correction level and then draws a logo over the centre.
 */
package com.cylelor.yasm.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片：黑色模块，白色底，四个模块宽的留白，size x size 像素
 */
public class QRCodeUtil {

    public static Bitmap createQRCode(String content, int size) {
        // L is the lowest correction level, which leaves the most room for data at a given size.
        return create(content, size, ErrorCorrectionLevel.L);
    }

    // logo 画在中间，占边长的五分之一；用 H 级纠错，盖住的模块仍可识别
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        Bitmap bitmap = create(content, size, ErrorCorrectionLevel.H);
        if (bitmap != null && logo != null) {
            int w = size / 5;
            // The height keeps the logo's aspect ratio. With size 400, w is 80, and a 200x100 logo
            // gets h 40 at left 160, top 180.
            int h = Math.max(1, w * logo.getHeight() / logo.getWidth());
            int left = (size - w) / 2, top = (size - h) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + w, top + h), null);
        }
        return bitmap;
    }

    // 内容无法编码时返回 null
    private static Bitmap create(String content, int size, ErrorCorrectionLevel level) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-Latin text such as Chinese be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Each matrix cell maps to one pixel: set cells are opaque black, the rest
                    // opaque white.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
