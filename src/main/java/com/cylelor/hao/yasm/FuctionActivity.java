/*
 * Hosts the local start page in a WebView and exposes a Jobs object to it as window.app. Through
 * it the page lists bonded Bluetooth printers, saves the chosen one, sends receipts and labels to
 * PrintQueue, asks LocationUtil and CaipinOCR for data and opens the camera player. Answers go
 * back through DemoApplication.runJS with the page's callback name, and EvalJS and setLocation
 * push script into the page on the UI thread. onCreate registers the activity with DemoApplication
 * and binds the printer SDK service, whose binder lands in the static myBinder; onDestroy undoes
 * both.
 */
package com.cylelor.hao.yasm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.lightapp.plugin.videoplayer.demoapp.PlayActivity;
import com.cylelor.hao.yasm.bluetoothprint.base.AppInfo;
import com.cylelor.hao.yasm.bluetoothprint.print.PrintQueue;
import com.cylelor.hao.yasm.bluetoothprint.printutil.PrintOrderDataMaker;
import com.cylelor.yasm.utils.CaipinOCR;
import com.cylelor.yasm.utils.LocationUtil;
import com.getui.push.DemoApplication;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosprinterService;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen: a WebView with the start page, which DemoApplication talks to.
 */
public class FuctionActivity extends Activity {
    /**
     * Loaded once in onCreate; setLocation only works if this page defines window.setLocation.
     */
    public static final String START_PAGE = "file:///android_asset/index.html";

    // the label printer SDK's binder, set once its service is bound
    public static IMyBinder myBinder;

    private WebView webView;
    private LocationUtil locationUtil;

    /**
     * The binder goes into a static field, so every instance shares it, and it reads null before
     * the service connects and after it disconnects.
     */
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
        // Without JavaScript neither the window.app calls nor the javascript: URLs that EvalJS
        // loads would run.
        webView.getSettings().setJavaScriptEnabled(true);
        locationUtil = new LocationUtil(getApplicationContext());
        // Registered before loadUrl so the object is already there as window.app when the page
        // first runs.
        webView.addJavascriptInterface(new Jobs(), "app");
        setContentView(webView);
        webView.loadUrl(START_PAGE);
        DemoApplication.getApp().setMainViewActivity(this);
        bindService(new Intent(this, PosprinterService.class), printerConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(printerConnection);
        // Cleared only while it still points here, so a newer instance that has already registered
        // itself keeps its registration.
        if (DemoApplication.getApp().getMain() == this) {
            DemoApplication.getApp().setMainViewActivity(null);
        }
        super.onDestroy();
    }

    // Runs a "javascript:" URL in the page.
    public void EvalJS(final String js) {
        // Jobs methods run off the main thread, and a WebView may only be driven from the UI
        // thread, so the load is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    // Hands the location JSON to the page.
    public void setLocation(String json) {
        // json is inserted as it is and must be a valid JavaScript expression; e.g. {"lat":1}
        // gives javascript:window.setLocation({"lat":1}).
        EvalJS("javascript:window.setLocation(" + json + ")");
    }

    /**
     * The page's calls (window.app.*). WebView runs them on its JavaBridge thread, off the main thread, so the
     * bill and cloud requests are made here; answers go to the page function named cb.
     */
    public class Jobs {
        // the bonded printers as [[address, name], ...]
        @JavascriptInterface
        public void printers(String cb) {
            // Each bonded device becomes [address, name]; no bonded devices gives "[]".
            JSONArray list = new JSONArray();
            for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                list.put(new JSONArray().put(d.getAddress()).put(d.getName()));
            }
            DemoApplication.runJS(cb, list.toString());
        }

        // saved where AppInfo.init reads it; a link to the printer used before is dropped
        @JavascriptInterface
        public void setPrinter(String address, String name) {
            getSharedPreferences(AppInfo.PREFS, MODE_PRIVATE).edit().putString("btAddress", address).putString("btName", name).apply();
            // apply() updates the in-memory preferences at once, so init already reads the new
            // values before the disk write finishes.
            AppInfo.init(FuctionActivity.this);
            PrintQueue.getQueue(getApplicationContext()).disconnect();
        }

        @JavascriptInterface
        public void printDj(String url, String djId, String fph, int size) {
            print(maker().getDj(url, djId, fph, size));
        }

        @JavascriptInterface
        public void printDjLl(String url, String djId, String fph, int size) {
            print(maker().getDjLl(url, djId, fph, size));
        }

        @JavascriptInterface
        public void printDemo(int size) {
            print(maker().getPrintData(size));
        }

        // the e-voucher QR image, Base64
        @JavascriptInterface
        public void qrStream(String url, String scene, String content, String username, String cb) {
            DemoApplication.runJS(cb, maker().getQrStream(url, scene, content, username));
        }

        @JavascriptInterface
        public void printXp(String content, String starInfo, int clife, int num) {
            PrintQueue.getQueue(getApplicationContext()).printXp(content, starInfo, clife, num);
        }

        @JavascriptInterface
        public void printXpQrcode(String content, int clife) {
            PrintQueue.getQueue(getApplicationContext()).printXpQrcode(content, clife);
        }

        @JavascriptInterface
        public void setPrintway(int printway) {
            PrintQueue.getQueue(getApplicationContext()).setPrintway(printway);
        }

        @JavascriptInterface
        public void location(String cb) {
            locationUtil.location(cb);
        }

        @JavascriptInterface
        public void start(String cb) {
            locationUtil.start(cb);
        }

        @JavascriptInterface
        public void stop() {
            locationUtil.stop();
        }

        @JavascriptInterface
        public void getFromLocationName(String name, String cb) {
            DemoApplication.runJS(cb, locationUtil.getFromLocationName(name));
        }

        @JavascriptInterface
        public void getFromLocation(double lng, double lat, String cb) {
            DemoApplication.runJS(cb, locationUtil.getFromLocation(lng, lat));
        }

        @JavascriptInterface
        public void dishDetect(String path, String cb) {
            DemoApplication.runJS(cb, CaipinOCR.dishDetect(path));
        }

        // the live view of a shared camera: share id and owner uk
        @JavascriptInterface
        public void play(String shareid, String uk) {
            startActivity(new Intent(FuctionActivity.this, PlayActivity.class).putExtra("username", shareid).putExtra("passwd", uk));
        }

        /**
         * A fresh maker for every call, so no state carries over between receipts.
         */
        private PrintOrderDataMaker maker() {
            return new PrintOrderDataMaker(getApplicationContext(), "", 380, 255);
        }

        // The first add only starts the printer link (PrintQueue.print); flush again while it comes up.
        private void print(List<byte[]> receipt) {
            PrintQueue queue = PrintQueue.getQueue(getApplicationContext());
            // The queue gets a copy of the list, not the caller's list; the byte arrays inside are
            // shared.
            queue.add(new ArrayList<byte[]>(receipt));
            // 30 rounds of 100 ms, about 3 seconds of flushing that block this thread; an
            // interrupt ends the loop with no further flush.
            for (int i = 0; i < 30; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                queue.print();
            }
        }
    }
}
