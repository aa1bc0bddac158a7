package com.cylelor.yasm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.cylelor.hao.yasm.FuctionActivity;
import com.getui.push.DemoApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationGeocoderTest.KnownPlacesGeocoder.class)
public class LocationGeocoderTest {
    /**
     * The device's geocoder backend: Robolectric's ShadowGeocoder keeps its answers per instance (the app makes its
     * own) and SDK 35 sends the synchronous name lookup past it, so this one answers every instance from a list.
     */
    @Implements(Geocoder.class)
    public static class KnownPlacesGeocoder {
        static final List<Address> places = new ArrayList<Address>();
        static boolean present;

        @Implementation
        protected static boolean isPresent() {
            return present;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return getFromLocation(0, 0, max);
        }
    }

    private static Address huanghelou() {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("湖北省");
        a.setLocality("武汉市");
        a.setFeatureName("黄鹤楼");
        a.setLatitude(30.5446);
        a.setLongitude(114.3025);
        KnownPlacesGeocoder.places.clear();
        KnownPlacesGeocoder.places.add(a);
        KnownPlacesGeocoder.present = true;
        return a;
    }

    @Test
    public void geocoderLookups() {
        Address a = huanghelou();
        LocationUtil util = new LocationUtil(RuntimeEnvironment.getApplication());
        assertEquals("武汉市 黄鹤楼", util.getFromLocation(114.3025, 30.5446));
        assertEquals("{\"Latitude\":\"30.5446\",\"Longitude\":\"114.3025\",\"Areaname\":\"湖北省武汉市蛇山黄鹤楼\"}",
                util.getFromLocationName("武汉市蛇山黄鹤楼"));
        a.setFeatureName(null);
        assertEquals("武汉市", util.getFromLocation(114.3025, 30.5446));
        KnownPlacesGeocoder.places.clear();
        assertEquals("", util.getFromLocation(114.3025, 30.5446));
        assertEquals("{\"Latitude\":\"0\",\"Longitude\":\"0\"}", util.getFromLocationName("黄鹤楼"));
        KnownPlacesGeocoder.places.add(a);
        KnownPlacesGeocoder.present = false;
        assertEquals("", util.getFromLocation(114.3025, 30.5446));
        assertEquals("{\"Latitude\":\"0\",\"Longitude\":\"0\"}", util.getFromLocationName("黄鹤楼"));
    }

    @Test
    public void pageGeocoding() {
        huanghelou();
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        DemoApplicationTest.jobs(activity).getFromLocation(114.3025, 30.5446, "show");
        assertEquals("javascript:window.show('武汉市 黄鹤楼')", DemoApplicationTest.lastUrl(activity));
        DemoApplicationTest.jobs(activity).getFromLocationName("武汉市蛇山黄鹤楼", "show");
        assertTrue(DemoApplicationTest.lastUrl(activity).endsWith("\\u0022Areaname\\u0022:\\u0022湖北省武汉市蛇山黄鹤楼\\u0022}')"));
    }
}
