/*
 * Opens an HTTP connection to a URL string and returns its response stream. Any exception, such as
 * a malformed URL or a failed request, is printed and yields null.
 */
package com.cylelor.yasm.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 对网络请求进行封装
 */
public class HttpUtils {

    // 通过URL获取输入流，失败时返回null
    public static InputStream getStreamFromURL(String urlString) {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            // The cast works only for http or https URLs; any other scheme throws
            // ClassCastException, which the catch turns into a null result.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            in = connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }
}
