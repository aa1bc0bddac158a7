/*
 * Runs StreamTool.getJsonString on a cached thread pool and blocks the caller for up to 30 seconds
 * waiting for the text.
 */
package com.cylelor.yasm.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * HTTP GET，可在主线程调用：请求在后台线程执行，调用方等待结果
 */
public class HttpClientUtil {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    // 返回响应内容；失败、超时或为空时返回 ""
    public static String getUrl(final String url) {
        try {
            return pool.submit(new Callable<String>() {
                @Override
                public String call() {
                    return StreamTool.getJsonString(url);
                }
            }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeout, interruption and a failing task all end here as "", which callers cannot
            // tell from an empty body.
            e.printStackTrace();
            return "";
        }
    }
}
