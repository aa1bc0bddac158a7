package com.cylelor.hao.yasm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;

import com.getui.push.DemoApplication;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosprinterService;

/**
 * The app's main screen: a WebView with the start page, which DemoApplication talks to.
 */
public class FuctionActivity extends Activity {
    public static final String START_PAGE = "file:///android_asset/index.html";

    // the label printer SDK's binder, set once its service is bound
    public static IMyBinder myBinder;

    private WebView webView;

    private final ServiceConnection printerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (IMyBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            myBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(START_PAGE);
        DemoApplication.getApp().setMainViewActivity(this);
        bindService(new Intent(this, PosprinterService.class), printerConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(printerConnection);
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
