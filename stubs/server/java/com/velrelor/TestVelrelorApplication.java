package com.velrelor;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric takes this in place of VelrelorApplication (its name says so), in the start and the
 * tests. It does the device's part only: the shared storage is mounted (Robolectric's own
 * temporary folder), so the app never writes to the host's /data.
 */
public class TestVelrelorApplication extends VelrelorApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
