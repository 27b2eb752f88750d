/*
 * Wraps WifiManager calls on the stored Context.
 */
package com.norravo.loggingutils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class AppLogUtils {
	Context context;

	public AppLogUtils(Context context) {

		this.context = context;
	}



	/**
	 * Returns true only when Wi-Fi is enabled and the connection has a BSSID, meaning it is
	 * associated with an access point. Otherwise it shows a toast and returns false.
	 */
	public boolean isWiFiAvailable() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (wm.isWifiEnabled() && wi.getBSSID() != null) {
			return true;
		} else {
			Toast.makeText(context.getApplicationContext(),
					"*** Network is temporarily unavailable ***",

					+Toast.LENGTH_LONG).show();
			return false;
		}
	}


	/**
	 * Returns the current connection info, fetched fresh from WifiManager on each call.
	 */
	public WifiInfo getWifiInfo() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi;
	}
	
	public boolean isWifiEnabled(){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
		
		
	}
	/**
	 * The boolean result of setWifiEnabled is discarded, so callers cannot tell whether the change
	 * took effect.
	 */
	public void setWifiEnabled(boolean boo){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(boo);

		
	}

}
