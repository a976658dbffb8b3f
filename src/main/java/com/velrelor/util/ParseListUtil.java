package com.velrelor.util;

import android.content.Context;

import com.velrelor.manager.HttpManager;

public class ParseListUtil {

	public ParseListUtil(Context context) {
	}

	/**
	 * GETs a URL that carries its parameters in the path and returns the body, or null. The
	 * request runs on HttpManager's worker, so the UI thread only waits. The only caller passes
	 * true; the flag changes nothing.
	 */
	public static String getResultCode(String url, boolean flag) {
		return new HttpManager().getParseResult(HttpMode.GET, url, null);
	}
}
