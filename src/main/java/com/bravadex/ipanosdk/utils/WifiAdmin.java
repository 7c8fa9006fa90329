/*
 * Holds a WifiManager taken from the application context, together with cached snapshots of the
 * connection, the scan results and the saved networks. Each snapshot changes only when its own
 * loader runs: refresh, startScan or getConfiguration. getWifiName and isWifiOfDevice read the
 * connection snapshot, so callers refresh after a network change. To join a camera, a caller
 * scans, passes getWifiList to AddWifiConfig or first checks IsConfiguration, and then calls
 * ConnectWifi with the returned id.
 */
package com.bravadex.ipanosdk.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravadex.ipanosdk.config.Config;

import java.util.List;

/**
 * Switches Wi-Fi on, scans, and finds or joins a camera's network through WifiManager.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;
	/**
	 * This is set by the constructor and by refresh only, so it can be stale after the network
	 * changes.
	 */
	private WifiInfo mWifiInfo;
	/**
	 * This stays null until startScan has run once.
	 */
	private List<ScanResult> mWifiList;
	/**
	 * This stays null until getConfiguration runs, and while it is null IsConfiguration always
	 * returns -1.
	 */
	private List<WifiConfiguration> mWifiConfigurations;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		refresh();
	}

	/** Reads the current connection again. */
	public void refresh() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public boolean isWifiEnable() {
		return mWifiManager.isWifiEnabled();
	}

	/** True when Wi-Fi is on or could be switched on. */
	public boolean openWifi() {
		// The || short-circuits, so setWifiEnabled is only called when Wi-Fi is off.
		return mWifiManager.isWifiEnabled() || mWifiManager.setWifiEnabled(true);
	}

	public void startScan() {
		// startScan only starts a scan, so getScanResults returns whatever the last completed scan
		// found.
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	/** The current network's SSID without its quotes. */
	public String getWifiName() {
		String ssid = mWifiInfo == null || mWifiInfo.getSSID() == null ? "" : mWifiInfo.getSSID();
		// Android reports a named SSID wrapped in double quotes, and stripping them lets the name
		// be compared with bare prefixes. With no snapshot this yields an empty string.
		return ssid.replace("\"", "");
	}

	/** Whether the current network is a camera's. */
	public boolean isWifiOfDevice() {
		String name = getWifiName();
		return name.startsWith(Config.IPANO2_WIFINAME_PREFIX) || name.startsWith(Config.IPANO3_WIFINAME_PREFIX)
				|| name.startsWith(Config.IPANO3_WIFINAME_PREFIX_PRE);
	}

	public void getConfiguration() {
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
	}

	/** The id of the saved network with this (quoted) SSID, or -1. */
	public int IsConfiguration(String ssid) {
		if (mWifiConfigurations != null) {
			for (WifiConfiguration config : mWifiConfigurations) {
				// The comparison is exact, so the caller must pass the SSID with its quotes, as
				// saved configurations store it.
				if (ssid.equals(config.SSID)) {
					return config.networkId;
				}
			}
		}
		return -1;
	}

	/** Adds a WPA network for an ssid that is in the list; its id, or -1. */
	public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String password) {
		if (wifiList == null) {
			return -1;
		}
		for (ScanResult sr : wifiList) {
			// Scan-result names are unquoted before comparing, and only the first matching entry
			// is used.
			if (sr.SSID != null && sr.SSID.replace("\"", "").equals(ssid)) {
				WifiConfiguration config = new WifiConfiguration();
				config.SSID = "\"" + ssid + "\"";
				// The password is quoted as well, which WifiConfiguration expects for a
				// passphrase.
				config.preSharedKey = "\"" + password + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.status = WifiConfiguration.Status.ENABLED;
				// addNetwork returns the new network id, or -1 when it refuses the configuration.
				return mWifiManager.addNetwork(config);
			}
		}
		return -1;
	}

	public boolean ConnectWifi(int netId) {
		// Passing true asks Android to disable the other saved networks so that this one is
		// joined.
		return mWifiManager.enableNetwork(netId, true);
	}
}
