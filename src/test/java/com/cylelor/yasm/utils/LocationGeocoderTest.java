package com.cylelor.yasm.utils;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void geocoderLookups() {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("湖北省");
        a.setLocality("武汉市");
        a.setFeatureName("黄鹤楼");
        a.setLatitude(30.5446);
        a.setLongitude(114.3025);
        KnownPlacesGeocoder.places.add(a);
        KnownPlacesGeocoder.present = true;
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
}
