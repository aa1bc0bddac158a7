package com.cylelor.hao.yasm.idcard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 保存图片
     * @param src     源图片
     * @param filePath 要保存到的文件路径
     * @param format  格式
     * @return true 成功
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format) {
        // recycle defaults to false, so the caller still owns src afterwards.
        return save(src, FileUtils.getFileByPath(filePath), format, false);
    }

    /**
     * 保存图片
     * @param src     源图片
     * @param file    要保存到的文件
     * @param format  格式
     * @return true 成功
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format) {
        return save(src, file, format, false);
    }

    /**
     * 保存图片
     * @param src     源图片
     * @param filePath 要保存到的文件路径
     * @param format  格式
     * @param recycle 是否回收
     * @return {@code true}: 成功<br>{@code false}: 失败
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        return save(src, FileUtils.getFileByPath(filePath), format, recycle);
    }

    /**
     * 保存图片
     * @param src     源图片
     * @param file    要保存到的文件
     * @param format  格式
     * @param recycle 是否回收
     * @return {@code true}: 成功<br>{@code false}: 失败
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        // A null or zero-sized bitmap, or a file that can't be created, returns false before
        // anything is written.
        if (isEmptyBitmap(src) || !FileUtils.createOrExistsFile(file)) return false;
        System.out.println(src.getWidth() + ", " + src.getHeight());
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100; PNG ignores the quality value.
            ret = src.compress(format, 100, os);
            // Skipped if opening the file threw, so src is then left unrecycled.
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeIO(os);
        }
        return ret;
    }

    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * byte数组转bitmap
     *
     * @param bytes data
     * @param width width
     * @param height height
     * @return Bitmap
     */
    public static Bitmap getBitmapFromByte(byte[] bytes, int width, int height) {
        // bytes must be a full NV21 frame, e.g. 640×480 takes 640*480*3/2 = 460800 bytes.
        final YuvImage image = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream(bytes.length);
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, os)) {
            return null;
        }
        byte[] jpeg = os.toByteArray();
        // JPEG round trip, since BitmapFactory can't decode raw NV21; returns null if decoding
        // fails.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
