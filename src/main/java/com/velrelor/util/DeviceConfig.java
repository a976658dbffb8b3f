package com.velrelor.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.velrelor.VelrelorApplication;
import com.velrelor.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server which user (-1 after logout) and push client id this device belongs to.
 */
public class DeviceConfig {

	public DeviceConfig(Context context) {
	}

	/**
	 * Posts in the background; the answer is not read.
	 */
	public void sendDeviceConfig(Context context, int userId, String pushClientId) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("userid", userId + ""));
		params.add(new BasicNameValuePair("deviceid", IdInfor.getDeviceId(context)));
		params.add(new BasicNameValuePair("clientid", pushClientId));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		new Thread() {
			@Override
			public void run() {
				new HttpManager().getParseResult(HttpMode.POST,
						VelrelorApplication.getUriUtil().getPostDeviceConfigUrl(), params);
			}
		}.start();
	}

	public static class IdInfor {

		/**
		 * ANDROID_ID (maker and model where a device has none), at most DEVICE_ID_MAX_LENGTH chars.
		 */
		public static String getDeviceId(Context context) {
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (id == null) {
				id = Build.MANUFACTURER + Build.MODEL;
			}
			return id.length() > Const.DEVICE_ID_MAX_LENGTH ? id.substring(0,
					Const.DEVICE_ID_MAX_LENGTH) : id;
		}
	}
}
