/*
 * Reads the whole stream from HttpUtils.getStreamFromURL into memory and decodes it as UTF-8 text.
 */
package com.cylelor.yasm.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取网络返回的文本
 */
public class StreamTool {

    // GET 请求，返回响应内容（UTF-8）；失败或为空时返回 ""
    public static String getJsonString(String url) {
        InputStream in = HttpUtils.getStreamFromURL(url);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps intact a multi-byte character that is split across
            // two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path once it has been opened; a failing close is
            // ignored.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
