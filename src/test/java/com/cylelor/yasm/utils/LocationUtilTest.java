package com.cylelor.yasm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cylelor.hao.yasm.FuctionActivity;
import com.getui.push.DemoApplicationTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.MapCloud;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {
    /** The app's page, recording the JavaScript the app runs in it. */
    public static class Page extends FuctionActivity {
        final List<String> js = new ArrayList<String>();

        @Override
        public void EvalJS(String script) {
            js.add(script);
        }
    }

    private Application app;
    private Page page;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        MapCloud.clear();
        MapCloud.addPlace("天安门", "北京市", "北京市", "东城区", "东长安街", 39.9087, 116.3975);
        MapCloud.addPlace("故宫博物院", "北京市", "北京市", "东城区", "景山前街", 39.9163, 116.3972);
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Page.class).setup().get();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The reply the page got last, checked to come through runJS(cb) and setParam alike. */
    private JSONObject lastReply(String cb) throws Exception {
        int n = page.js.size();
        String call = page.js.get(n - 2), param = page.js.get(n - 1);
        String prefix = "javascript:window." + cb + "('";
        assertTrue(call, call.startsWith(prefix) && call.endsWith("')"));
        String json = param.substring("javascript:window.setLocation(".length(), param.length() - 1);
        String escaped = call.substring(prefix.length(), call.length() - 2);
        assertEquals(json.replace("\"", "\\u0022").replace("'", "\\u0027"), escaped);
        return new JSONObject(json);
    }

    @Test
    public void locationWithLastFixSendsTheGeocodedPlaceToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9088, 116.3976));
        new LocationUtil(app).location("onLocate");
        JSONObject result = lastReply("onLocate").getJSONObject("result");
        assertEquals("北京市东城区东长安街", result.getString("formatted_address"));
        assertEquals(39.9088, result.getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals(1, result.getJSONArray("pois").length());
        assertEquals("天安门", result.getJSONArray("pois").getJSONObject(0).getString("name"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationWithoutFixStartsUpdatesAndSendsEachLaterFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new LocationUtil(app).location("onLocate");
        assertEquals("", lastReply("onLocate").getJSONObject("result").getString("formatted_address"));
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        locations.simulateLocation(fix(39.9160, 116.3970));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = lastReply("onLocate").getJSONObject("result");
        assertEquals("景山前街", result.getJSONObject("addressComponent").getString("street"));
        assertEquals("故宫博物院", result.getJSONArray("pois").getJSONObject(0).getString("name"));
    }

    // the page's calls: the place now, then each fix until it stops the updates
    @Test
    public void pageLocationCalls() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9088, 116.3976));
        FuctionActivity.Jobs jobs = DemoApplicationTest.jobs(page);
        jobs.location("onLocate");
        assertEquals("天安门", lastReply("onLocate").getJSONObject("result").getJSONArray("pois").getJSONObject(0).getString("name"));
        jobs.start("onMove");
        locations.simulateLocation(fix(39.9160, 116.3970));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("景山前街", lastReply("onMove").getJSONObject("result").getJSONObject("addressComponent").getString("street"));
        jobs.stop();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationWithoutPermissionReturnsQuietly() {
        new LocationUtil(app).location("onLocate");
        assertTrue(page.js.isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void providerIsGpsElseNetworkElsePassive() {
        assertEquals("gps", new LocationUtil(app).getProvider());
        locations.removeProvider(LocationManager.GPS_PROVIDER);
        assertEquals("network", new LocationUtil(app).getProvider());
        locations.removeProvider(LocationManager.NETWORK_PROVIDER);
        assertEquals("passive", new LocationUtil(app).getProvider());
    }
}
