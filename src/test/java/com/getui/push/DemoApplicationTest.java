package com.getui.push;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.bluetoothprint.base.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {

    @Test
    public void startLoadsThePrinterAndTracksTheCurrentActivity() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("printer", Context.MODE_PRIVATE).edit()
                .putString("btAddress", "00:11:22:33:44:55").putString("btName", "RG-MTP80B").commit();
        app.onCreate();
        assertEquals("00:11:22:33:44:55", AppInfo.btAddress);
        assertEquals("RG-MTP80B", AppInfo.btName);

        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        assertSame(activity, DemoApplication.getCurrentActivity());
        assertSame(activity, DemoApplication.getApp().getMain());
        assertEquals(FuctionActivity.START_PAGE, lastUrl(activity));
    }

    @Test
    public void bridgeCallsReachThePage() {
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();

        DemoApplication.runJS("onLocation", "it's <b>\n");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.onLocation('it\\u0027s \\u003cb\\u003e\\u000a')", lastUrl(activity));

        DemoApplication.setParam("{\"lat\":1}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.setLocation({\"lat\":1})", lastUrl(activity));

        DemoApplication.alert("printed");
        assertEquals("printed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payloadsAreKeptOnlyWhileTheScreenIsSet() {
        DemoApplication.payloadData.setLength(0);
        ActivityController<FuctionActivity> screen = Robolectric.buildActivity(FuctionActivity.class).setup();
        DemoApplication.sendMessage(Message.obtain(null, 0, "first"));
        DemoApplication.sendMessage(Message.obtain(null, 1, "other code"));
        ShadowLooper.idleMainLooper();
        assertEquals("first\n", DemoApplication.payloadData.toString());

        screen.destroy();
        assertNull(DemoApplication.getApp().getMain());
        DemoApplication.sendMessage(Message.obtain(null, 0, "dropped"));
        DemoApplication.runJS("cb", "nothing to run");
        ShadowLooper.idleMainLooper();
        assertEquals("first\n", DemoApplication.payloadData.toString());
    }

    public static String lastUrl(FuctionActivity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The object the screen registers for the page's calls. */
    public static FuctionActivity.Jobs jobs(FuctionActivity activity) {
        return (FuctionActivity.Jobs) shadowOf(webView(activity)).getJavascriptInterface("app");
    }

    private static WebView webView(FuctionActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
