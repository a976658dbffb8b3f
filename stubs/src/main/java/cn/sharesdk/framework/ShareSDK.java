package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK sign-in service, which is not rebuilt: one Platform per name, and
 * showUser signs in the user named by the system properties "sharesdk.<name>.userid" and
 * "sharesdk.<name>.username" (name in lower case) instead of asking the real service.
 */
public class ShareSDK {
	static Context sContext;
	private static HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		sContext = context;
	}

	public static Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
