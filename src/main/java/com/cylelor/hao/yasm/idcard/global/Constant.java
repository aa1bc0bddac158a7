/*
 * Application-wide constants, including a DCIM/Camera path under the storage root.
 */
package com.cylelor.hao.yasm.idcard.global;

import android.os.Environment;

import com.cylelor.hao.yasm.idcard.utils.FileUtils;

import java.io.File;

/**
 * 常量池
 */
public class Constant {
    public static final String APP_NAME = "WildmaIDCardCamera";
    public static final String BASE_DIR = Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
    /**
     * Computed once when the class initializes, so later changes to the root path are not picked
     * up.
     */
    public static final String DIR_ROOT = FileUtils.getRootPath() + File.separator + BASE_DIR;
}
