/*
 * Sends a local image to the Baidu image-classification dish recognizer with fixed options. It
 * returns the service's JSON reply pretty-printed with a two-space indent, or an empty string if
 * formatting throws.
 */
package com.cylelor.yasm.utils;

import com.baidu.aip.imageclassify.AipImageClassify;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品识别辅助类
 */
public class CaipinOCR {

    //设置APPID/AK/SK
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * 识别图像中的菜品，返回前3个结果及百科信息
     * @param filePath  图片的本地路径
     * @return 格式化后的 JSON 识别结果，失败时返回空串
     */
    public static String dishDetect(String filePath) {
        // A new client is built on every call, so credentials and timeouts are set fresh each time
        // and nothing is shared between calls.
        AipImageClassify caipinOCR = new AipImageClassify(APP_ID, API_KEY, SECRET_KEY);
        caipinOCR.setConnectionTimeoutInMillis(2000);//连接超时，毫秒
        caipinOCR.setSocketTimeoutInMillis(60000);//读取超时，毫秒

        HashMap<String, String> options = new HashMap<String, String>();
        // All options are sent as strings: top_num 3 asks for at most three candidates, and
        // filter_threshold 0.7 and baike_num 5 are passed through to the service unchanged.
        options.put("top_num", "3");
        options.put("filter_threshold", "0.7");
        options.put("baike_num", "5");
        // 参数为本地路径
        JSONObject res = caipinOCR.dishDetect(filePath, options);
        try {
            // The reply is formatted twice, once for standard output and once for the return
            // value, and a JSONException from either lands in the catch.
            System.out.println(res.toString(2));
            return res.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
