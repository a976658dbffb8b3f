/*
 * Shows a toast when Wi-Fi is being turned off or has turned off, but only while the stored int
 * "wifi_open" equals 1. Every other Wi-Fi state, and any other broadcast action, is ignored.
 */
package com.velrelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.velrelor.app.faguhw.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private SharedPreManager mPreManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isCheck = true;
		mPreManager = new SharedPreManager(context);
		if (mPreManager.getInt("wifi_open") != 1) {
			isCheck = false;
		}
		if (isCheck && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it produces the
			// first toast.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);  
			switch (wifiState) {  
				case WifiManager.WIFI_STATE_DISABLING:  
					ShowManager.showToast(context, R.string.str_3Gunconnect);
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					ShowManager.showToast(context, R.string.str_3Gconnect);
					break;
			}
		}
	}
}
