package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for a ShareSDK platform (see ShareSDK): it holds the signed-in user, and showUser
 * builds the authorisation page, then reports that user at once on the calling thread.
 */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private String mName;
	private PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void removeAccount(boolean removeCookie) {
		mDb.set(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** No client app is asked here, so SSO on or off makes no difference. */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		try {
			// The app names its page customiser in the manifest: meta-data "AuthorizeAdapter".
			Context context = ShareSDK.sContext;
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString("AuthorizeAdapter") != null) {
				AuthorizeAdapter adapter = (AuthorizeAdapter) Class.forName(
						meta.getString("AuthorizeAdapter")).newInstance();
				adapter.buildPage(context);
				adapter.onCreate();
			}
		} catch (Exception e) {
			mListener.onError(this, ACTION_USER_INFOR, e);
			return;
		}
		String key = "sharesdk." + mName.toLowerCase(Locale.ENGLISH);
		mDb.set(System.getProperty(key + ".userid", "100001"),
				System.getProperty(key + ".username", "Test User"));
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", mDb.getUserId());
		res.put("name", mDb.getUserName());
		mListener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
