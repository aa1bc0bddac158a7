package com.cms.iermu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.CameraLan;
import standin.CmsCamera;

/**
 * The Wi-Fi around the phone in the tests, on Robolectric's Wi-Fi shadows: access points in range
 * (home networks, cameras' own access points) and the network the phone is on. A network the app
 * enables is joined on the next step() when the password matches, announced by the sticky
 * NETWORK_STATE_CHANGED broadcast; on a camera's access point the camera's LAN side answers.
 */
class Air {
	static class Ap {
		String ssid, bssid, caps, password, subnet, camId;
		int level;
	}

	final Context app = RuntimeEnvironment.getApplication();
	final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	final ShadowWifiManager sw = shadowOf(wm);
	final List<Ap> aps = new ArrayList<Ap>();
	Ap current;
	Pair<Integer, Boolean> lastEnabled;

	Air() {
		CameraLan.join(null);
		wm.setWifiEnabled(true);
		update();
	}

	Ap home(String ssid, String password, String caps, int level, String subnet) {
		Ap ap = new Ap();
		ap.ssid = ssid;
		ap.bssid = String.format("a4:56:02:%02x:%02x:%02x", aps.size(), subnet.length(), level & 0xff);
		ap.password = password;
		ap.caps = caps;
		ap.level = level;
		ap.subnet = subnet;
		aps.add(ap);
		update();
		return ap;
	}

	/** A camera switched on and waiting to be set up: online for the camera SDK, its access point in range. */
	Ap camera(String devId, int level) {
		CmsCamera.add(devId);
		Ap ap = home(CameraLan.ssid(devId), CameraLan.AP_PASSWORD, "[WPA2-PSK-CCMP][ESS]", level, "192.168.58.");
		ap.bssid = CameraLan.bssid(devId);
		ap.camId = devId;
		update();
		return ap;
	}

	void update() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (Ap ap : aps) {
			list.add(ShadowScanResult.newInstance(ap.ssid, ap.bssid, ap.caps, ap.level, 2437));
		}
		sw.setScanResults(list);
	}

	/** The phone was on this network before (saved) and is on it now. */
	void onSaved(Ap ap) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ap.ssid + "\"";
		c.preSharedKey = "\"" + ap.password + "\"";
		int id = wm.addNetwork(c);
		connect(ap, id);
	}

	/** Joins the network the app enabled last, if it is in range and the password fits. */
	void step() {
		Pair<Integer, Boolean> last = sw.getLastEnabledNetwork();
		if (last == null || last == lastEnabled) {
			return;
		}
		lastEnabled = last;
		WifiConfiguration c = sw.getWifiConfiguration(last.first);
		for (Ap ap : aps) {
			if (c != null && c.SSID.equals("\"" + ap.ssid + "\"")) {
				String key = ap.caps.contains("WEP") ? c.wepKeys[0] : ap.caps.contains("WPA") ? c.preSharedKey : null;
				if (key == null || key.equals("\"" + ap.password + "\"")) {
					connect(ap, last.first);
					return;
				}
			}
		}
		connect(null, -1);
	}

	void connect(Ap ap, int networkId) {
		try {
			current = ap;
			WifiInfo info = ShadowWifiInfo.newInstance();
			if (ap != null) {
				shadowOf(info).setSSID(ap.ssid);
				shadowOf(info).setBSSID(ap.bssid);
				shadowOf(info).setNetworkId(networkId);
				shadowOf(info).setInetAddress(InetAddress.getByName(ap.subnet + "100"));
				DhcpInfo dhcp = new DhcpInfo();
				dhcp.ipAddress = ip(ap.subnet + "100");
				dhcp.netmask = ip("255.255.255.0");
				dhcp.gateway = ip(ap.subnet + "1");
				sw.setDhcpInfo(dhcp);
			}
			sw.setConnectionInfo(info);
			CameraLan.join(ap == null ? null : ap.camId);
			NetworkInfo ni = ShadowNetworkInfo.newInstance(ap == null ? NetworkInfo.DetailedState.DISCONNECTED
					: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ap != null);
			Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
			app.sendStickyBroadcast(intent);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An address as WifiInfo and DhcpInfo hold it, lowest byte first. */
	static int ip(String dotted) {
		String[] p = dotted.split("\\.");
		int v = 0;
		for (int i = 3; i >= 0; i--) {
			v = (v << 8) | Integer.parseInt(p[i]);
		}
		return v;
	}
}
