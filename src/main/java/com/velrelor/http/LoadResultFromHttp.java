package com.velrelor.http;

import com.velrelor.manager.HttpManager;
import com.velrelor.util.HttpMode;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The request of HttpManager.getParseResult with the RequestCache installed at start: a GET answer
 * is kept by URL and given back when a later request of that URL gets none.
 */
public class LoadResultFromHttp {
	private static RequestCache mRequestCache;

	public static void setRequestCache(RequestCache requestCache) {
		mRequestCache = requestCache;
	}

	/**
	 * Body text, or null when neither the network nor the cache has one.
	 */
	public static String getResultFromNetWork(HttpMode mode, String url, List<NameValuePair> params) {
		String result = new HttpManager().getParseResult(mode, url, params);
		if (mode == HttpMode.GET && mRequestCache != null) {
			if (result != null) {
				mRequestCache.put(url, result);
			} else {
				result = mRequestCache.get(url);
			}
		}
		return result;
	}
}
