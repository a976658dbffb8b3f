package com.velrelor.http;

import java.util.HashMap;

/**
 * GET answers kept by URL for the life of the process, handed back when the network fails.
 */
public class RequestCache {
	private HashMap<String, String> mResults = new HashMap<String, String>();

	public synchronized void put(String url, String result) {
		mResults.put(url, result);
	}

	public synchronized String get(String url) {
		return mResults.get(url);
	}
}
