package com.cms.iermu;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as the setup wizard uses it: state, scan, the current connection and its
 * addresses, joining a network and forgetting one.
 */
public class WifiAdmin {

	private WifiManager m_wifiManager;

	public WifiAdmin(Context context) {
		m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public int checkState() {
		return m_wifiManager.getWifiState();
	}

	public void startScan() {
		m_wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return m_wifiManager.getScanResults();
	}

	public String getSSID() {
		return m_wifiManager.getConnectionInfo().getSSID();
	}

	public String getBSSID() {
		return m_wifiManager.getConnectionInfo().getBSSID();
	}

	public int getNetWorkId() {
		return m_wifiManager.getConnectionInfo().getNetworkId();
	}

	public int getIpAddress() {
		return m_wifiManager.getConnectionInfo().getIpAddress();
	}

	public int getNetmask() {
		return m_wifiManager.getDhcpInfo().netmask;
	}

	public int getGateway() {
		return m_wifiManager.getDhcpInfo().gateway;
	}

	/**
	 * A network to join: type 1 open, 2 WEP, 3 WPA/WPA2. With checkPwd a saved network of that
	 * SSID is forgotten so the password given here is the one tried; without it a saved network
	 * is joined as it was stored.
	 */
	public WifiConfiguration createWifiInfo(String SSID, String password, int type, boolean checkPwd) {
		WifiConfiguration saved = savedNetwork(SSID);
		if (saved != null) {
			if (!checkPwd) return saved;
			m_wifiManager.removeNetwork(saved.networkId);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		return config;
	}

	/**
	 * Saves the network if it is new and joins it.
	 */
	public boolean addNetWork(WifiConfiguration config) {
		int id = config.networkId != -1 ? config.networkId : m_wifiManager.addNetwork(config);
		return id != -1 && m_wifiManager.enableNetwork(id, true);
	}

	public void delWifi(String SSID) {
		List<WifiConfiguration> configs = m_wifiManager.getConfiguredNetworks();
		if (configs == null) return;
		for (WifiConfiguration c : configs) {
			if (("\"" + SSID + "\"").equals(c.SSID)) m_wifiManager.removeNetwork(c.networkId);
		}
	}

	private WifiConfiguration savedNetwork(String SSID) {
		List<WifiConfiguration> configs = m_wifiManager.getConfiguredNetworks();
		if (configs == null) return null;
		for (WifiConfiguration c : configs) {
			if (("\"" + SSID + "\"").equals(c.SSID)) return c;
		}
		return null;
	}
}
