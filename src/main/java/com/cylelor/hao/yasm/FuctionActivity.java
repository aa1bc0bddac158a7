package com.cylelor.hao.yasm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.getui.push.DemoApplication;

/**
 * The app's main screen: a WebView with the start page, which DemoApplication talks to.
 */
public class FuctionActivity extends Activity {
    public static final String START_PAGE = "file:///android_asset/index.html";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(START_PAGE);
        DemoApplication.getApp().setMainViewActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (DemoApplication.getApp().getMain() == this) {
            DemoApplication.getApp().setMainViewActivity(null);
        }
        super.onDestroy();
    }

    // Runs a "javascript:" URL in the page.
    public void EvalJS(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    // Hands the location JSON to the page.
    public void setLocation(String json) {
        EvalJS("javascript:window.setLocation(" + json + ")");
    }
}
