package com.cylelor.yasm.utils;

/**
 * Base64 (standard alphabet) without checked exceptions.
 */
public class Base64 {

    // 编码，不换行
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    // 解码，忽略换行和空白
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
