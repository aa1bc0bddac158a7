/*
 * Static helpers for paths and files: pick a root folder by storage state, turn a non-blank path
 * into a File, make sure a file exists and close streams quietly.
 */
package com.cylelor.hao.yasm.idcard.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 根目录：外部存储已挂载时为外部存储，否则为数据目录
     */
    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return Environment.getDataDirectory().getPath();
    }

    /**
     * 根据路径获取文件，路径为空白时返回 null
     */
    public static File getFileByPath(String filePath) {
        // Blank includes whitespace only, e.g. "  " gives null.
        return filePath == null || filePath.trim().length() == 0 ? null : new File(filePath);
    }

    /**
     * 文件存在返回 true，否则创建文件（含上级目录），创建成功返回 true
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        // An existing directory at that path gives false.
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        // A null parent (a bare name) skips this; otherwise a missing parent that mkdirs cannot
        // create gives false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try {
            // createNewFile gives false if the file came into being in the meantime.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 关闭 IO，忽略 null 和异常
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
