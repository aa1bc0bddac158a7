/*
 * Wraps an Android context to get the device position and turn it into address data. The
 * constructor picks a location provider and registers the new object as a static instance.
 * location() reads the last known fix for that provider and calls start() when there is none. Both
 * that path and the update listener pass coordinates to getBDLocation, which builds a Baidu
 * reverse-geocoding request and returns HttpClientUtil.getUrl's result for it. That text goes to
 * DemoApplication.runJS under the callback name held in mCallback, and also to
 * DemoApplication.setParam. getFromLocationName and getFromLocation do forward and reverse lookups
 * through the platform Geocoder instead.
 */
package com.cylelor.yasm.utils;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.getui.push.DemoApplication;
import com.cylelor.hao.yasm.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 功能说明：获取现在位置的辅助类
 *
 */
public class LocationUtil extends ContextWrapper {

    /**
     * Holds the most recently constructed instance: it is null until the constructor first runs,
     * and each new instance replaces it.
     */
    private static LocationUtil mLocationUtil;

    public static LocationUtil getLocationUtil() {
        return mLocationUtil;
    }

    /**
     * Field initializers run after super(base), so getSystemService already has a base context
     * here, and the manager is set before the constructor body calls getProvider.
     */
    LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Callback name handed to runJS. An empty string suppresses both runJS and setParam, in the
     * listener and in location() alike.
     */
    String mCallback = "locate";

    Context context = null;

    public LocationUtil(Context base) {
        super(base);
        context = base;
        // mProvider gets a concrete provider name here, before start() or location() can use it.
        mProvider = getProvider();
        mLocationUtil = this;
    }

    /**
     * Receives the updates registered by start(). Each new fix is reverse-geocoded through
     * getBDLocation and forwarded under the current callback name.
     */
    private final class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
//获取变化后的坐标
            Log.e("location", "onLocationChanged" + location.toString());
            double lng = location.getLongitude();
            double lat = location.getLatitude();

            String sResult = getBDLocation(lng, lat);

            // mCallback is read when each update arrives, so a later start() or location() call
            // redirects updates that were registered earlier.
            if (!mCallback.equals("")) {
                DemoApplication.runJS(mCallback, sResult);
                DemoApplication.setParam(sResult);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("location", "onStatusChanged" + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("location", "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("location", "onProviderDisabled");

        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Unregisters the shared listener, so no further updates arrive until start() is called
        // again.
        mLocationManager.removeUpdates(myLocationListener);
    }

    /**
     * 开始定位
     */
    public void start(String sCallBack) {
        // The callback name is stored even when the provider is disabled or permission is missing;
        // in those cases no updates are requested.
        mCallback = sCallBack;
        Log.d("location==mProvider", "mProvider==" + mProvider);
        if (mLocationManager.isProviderEnabled(mProvider)) {//查看定位提供者是否可用
            // The method returns only when both fine and coarse permission are denied, so either
            // one alone is enough to proceed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates come at most every 5 milliseconds and only after the device moves at least
            // 10 metres.
            mLocationManager.requestLocationUpdates(mProvider, 5, 10, myLocationListener);
        }
    }


    /***   * 获取当前位置，并回调   */
    public void location(String sCallBack) {
        String strLocationInfo = "";
        Location location;
        mCallback = sCallBack;

        //手动检查权限（检查是否已经获取到权限）
        Log.d("location==ActivityCompat", "location=ActivityCompat222");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last fix is read with the provider chosen earlier. mProvider is refreshed only
        // afterwards, so a changed provider first takes effect in the start() call below or on the
        // next call.
        location = mLocationManager.getLastKnownLocation(mProvider);
        mProvider = getProvider();
        if (location == null) {
            // With no cached fix, updates are started so the listener can report a real position
            // later. This call still goes on and reports coordinates 0,0.
            start(mCallback);
        }
        double lng = 0;
        double lat = 0;
        if (location != null) {
            //地理坐标基础信息
            lng = location.getLongitude();
            lat = location.getLatitude();
        }

        strLocationInfo = getBDLocation(lng, lat);
        if (!mCallback.equals("")) {
            Log.d("location3addr", strLocationInfo);
            DemoApplication.runJS(mCallback, strLocationInfo);
            DemoApplication.setParam(strLocationInfo);
        }

    }


    /**
     * 获得位置提供者
     */
    String mProvider = "";

    /**
     * Ranks providers as gps 0, network 1 and passive 2, with 3 meaning none was found. The loop
     * stops as soon as it sees gps; otherwise the lowest rank seen wins. For example, the list
     * [passive, network] gives rank 2 and then 1, so network is returned. A null list, or one
     * holding none of the three, keeps the default gps.
     */
    public String getProvider() {
        String provider = "gps";
        List<String> providers = mLocationManager.getAllProviders();
        if (providers != null) {
            int providerCode = 3;
            for (String name : providers) {
                Log.e("location", "name:" + name);
                if (name.equals(LocationManager.GPS_PROVIDER)) {
                    providerCode = 0;
                    break;
                }
                if (name.equals(LocationManager.PASSIVE_PROVIDER)) {
                    if (providerCode > 2) providerCode = 2;
                }
                if (name.equals(LocationManager.NETWORK_PROVIDER)) {
                    if (providerCode > 1) providerCode = 1;
                }
            }
            // Ranks 0 and 3 have no case, so both keep the initial gps value.
            switch (providerCode) {
                case 1:
                    provider = LocationManager.NETWORK_PROVIDER;
                    break;
                case 2:
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;
            }
        }

        Log.d("location3=getProvider=", "StringProvider=" + provider);
        return provider;
    }


    /**
     * 将输入的地点转换为经纬度
     */
    public String getFromLocationName(String sLocationName) {
        // This default with zero coordinates is returned when the geocoder is absent, finds
        // nothing, or throws.
        String result = "{\"Latitude\":\"0\",\"Longitude\":\"0\"}";
        Geocoder geoCoder = new Geocoder(this, Locale.CHINA);
        boolean flag = Geocoder.isPresent();//判断是否可用
        Log.i("flag=====", "" + flag + "LocationName=" + sLocationName);
        if (flag) {
            try {
                // Only the first match is requested and used.
                List<Address> addresses = geoCoder.getFromLocationName(sLocationName, 1);
                if (addresses == null) {
                    return result;
                }
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String sAdminarea = "";
                    try {
                        // Province and city fall back to empty strings when the address lacks
                        // them.
                        sAdminarea = (address.getAdminArea() == null ? "" : address.getAdminArea());//省
                        Log.e("location1", "adminarea：" + address.getAdminArea());
                    } catch (Exception ex) {
                    }
                    String sLocality = "";
                    try {
                        sLocality = (address.getLocality() == null ? "" : address.getLocality());//市
                        Log.e("location1", "city：" + address.getLocality());
                    } catch (Exception ex) {
                    }

                    if (address != null) {
                        Log.e("location1", "sAddress：" + address.getLatitude());  //输出纬度
                        Log.e("location2", "sAddress：" + address.getLongitude());  //输出经度
                        // Areaname is province plus city plus the input with both of them removed,
                        // so the prefix appears only once. For example, the input 广东省广州市天河区 with
                        // 广东省 and 广州市 yields the same text. replaceAll treats both values as
                        // regular expressions; an empty value matches everywhere and replaces it
                        // with nothing, leaving the input unchanged.
                        result = ("{\"Latitude\":\"" + address.getLatitude() + "\",\"Longitude\":\"" + address.getLongitude() + "\",\"Areaname\":\""
                                + sAdminarea + sLocality + sLocationName.replaceAll(sAdminarea, "").replaceAll(sLocality, "") + "\"}");
                        Log.i("location2=====", result);
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取百度地图地理位置返回信息
     */
    public String getBDLocation(double lng, double lat) {
        // The key is read from the string resource baidu_ak and appended as the ak parameter.
        String ak = getResources().getString(R.string.baidu_ak);
        // Latitude goes first, so lng 113.3 with lat 23.1 becomes "23.1,113.3". coordtype wgs84ll
        // marks these as raw GPS coordinates.
        String latLng = "" + lat + "," + lng;
        String url = "http://api.map.baidu.com/geocoder/v2/?callback=&location="
                + latLng + "&output=json&coordtype=wgs84ll&radius=200&pois=1&latest_admin=1&ak=" + ak;
        // url is overwritten with getUrl's result, so the method returns that result rather than
        // the request address.
        url = HttpClientUtil.getUrl(url);
        //返回的是接口响应 json
        Log.d("location3", url);
        return url;

    }


    /**
     * 根据经纬度返回地址信息
     */
    public String getFromLocation(double lng, double lat) {
        // Returns "city feature" when both names exist, only the city when the feature name is
        // empty, and an empty string when the city is empty, nothing matches, the geocoder is
        // absent, or an IOException occurs.
        Geocoder gc = new Geocoder(this, Locale.CHINA);
        String strLocation = "";
        boolean flag = Geocoder.isPresent();//判断是否可用
        if (flag) {
            try {
                // Geocoder takes latitude before longitude, the reverse of this method's parameter
                // order.
                List<Address> locationAddress = gc.getFromLocation(lat, lng, 1);
                String sAddress = "";
                if (locationAddress != null && locationAddress.size() > 0) {
                    Address address = locationAddress.get(0);
                    if (!TextUtils.isEmpty(address.getLocality())) {
                        if (!TextUtils.isEmpty(address.getFeatureName())) {
                            sAddress = address.getLocality() + " " + address.getFeatureName();
                        } else {
                            sAddress = address.getLocality();
                        }
                    }
                    Log.e("location", "sAddress：" + sAddress);
                    strLocation = sAddress;
                    return strLocation;
                }
            } catch (IOException e) {
                Log.e("location", e.getMessage());
            }
        }
        return strLocation;
    }
}
