package com.velrelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.velrelor.app.faguhw.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The receiver declared in the manifest shows the 3G notices when Wi-Fi goes off, if the
 * wifi_open setting is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectChangedReceiverTest {

	@Test
	public void wifiGoingOffShowsThe3GNotices() {
		Application app = RuntimeEnvironment.getApplication();
		send(app, WifiManager.WIFI_STATE_DISABLED);
		assertNull(ShadowToast.getTextOfLatestToast());

		new SharedPreManager(app).saveInt(SharedPreManager.WIFI_OPEN, 1);
		send(app, WifiManager.WIFI_STATE_DISABLING);
		assertEquals(app.getString(R.string.str_3Gunconnect), ShadowToast.getTextOfLatestToast());
		send(app, WifiManager.WIFI_STATE_DISABLED);
		assertEquals(app.getString(R.string.str_3Gconnect), ShadowToast.getTextOfLatestToast());
	}

	private static void send(Application app, int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		Host.idle();
	}
}
