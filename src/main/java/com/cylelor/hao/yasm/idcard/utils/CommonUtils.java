/*
 * Debounces clicks against one static last-accepted timestamp shared by all callers.
 */
package com.cylelor.hao.yasm.idcard.utils;

/**
 * 防止按钮重复提交
 */
public class CommonUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long time) {
        long curClickTime = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged, so the window counts from the last
        // accepted click: clicks at 5000, 5600 and 6100 ms with a 1000 ms window return false,
        // true, false.
        if ((curClickTime - lastClickTime) < time) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }
}
