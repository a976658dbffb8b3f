/*
 * Runs one HTTP request as a Callable and returns the response body as a string, or null. The
 * caller first sets the method, URL and form data with create() and then invokes call(), directly
 * or through an executor. Each call builds a new client and shuts it down in finally, so one
 * instance can be reconfigured and called again. Any exception is swallowed, and null comes back
 * instead.
 */
package com.velrelor.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnectionUtil implements Callable<String> {
	public static String mResult = "";
	private HttpClient mHttpClient;
	private HttpMode mMethod = HttpMode.GET;
	private String mUrl;
	private List<NameValuePair> mData;
	private boolean mIsAvilible = false;
	/**
	 * Connection timeout in milliseconds. It is set only as the connect timeout, so it does not
	 * limit how long reading the response may take.
	 */
	private static final int TIME_OUT = 6000;
	
	public HttpConnectionUtil() {
		
	}
	
	/**
	 * Must run before call(), or the request goes to a null URL. The data list is read only for
	 * POST, where it becomes the form body.
	 */
	public void create(HttpMode method, String url, List<NameValuePair> data) {
		mMethod = method;
		mUrl = url;
		mData = data;
	}
	
	
	/**
	 * Joins the lines without their line breaks, so a body of "a\nb" comes back as "ab". The
	 * reader uses the platform default charset. Any read error yields null.
	 */
	private String parseEntity(HttpEntity entity) {
		try {
			InputStream inputStream = entity.getContent();
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
			
		}

	}
	
	@Override
	public String call() throws Exception {
		HttpResponse httpResponse = null;
		String result = null;
		mHttpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(
				mHttpClient.getParams(), TIME_OUT);
		
		try {
			switch (mMethod) {
			case GET:
				mIsAvilible = true;
				httpResponse = mHttpClient.execute(new HttpGet(mUrl));
				break;
			case POST:
				mIsAvilible = true;
				HttpPost httpPost = new HttpPost(mUrl);
				// Form-encodes the pairs as UTF-8; for example [a=1, b=x y] is sent as
				// "a=1&b=x+y".
				httpPost.setEntity(new UrlEncodedFormEntity(mData, "UTF-8"));
				httpResponse = mHttpClient.execute(httpPost);
				break;
			case PUT:
				mIsAvilible = true;
				break;
			case DELETE:
				mIsAvilible = true;
				httpResponse = mHttpClient.execute(new HttpDelete(mUrl));
				break;
			default:
				mIsAvilible = false;
				break;
			}
			
			// A response without a body returns null here; the finally block still shuts the
			// client down.
			if (httpResponse.getEntity() == null) {
				return null;
			}
			
			if (mIsAvilible) {
				result = parseEntity(httpResponse.getEntity());
			}

			if (result != null) {
				mIsAvilible = false;
			}
			return result;

		} catch (Exception e) {
			mIsAvilible = false;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
