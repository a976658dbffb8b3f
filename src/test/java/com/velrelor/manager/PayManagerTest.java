/*
 * Checks PayManager.isPayVerify and isReturnVerify on answers fetched from ContentServer, and on
 * literal strings of other shapes. post sends a form POST through HttpManager and returns the raw
 * body, which isReturnVerify receives unchanged.
 */
package com.velrelor.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrelor.VelrelorApplication;
import com.velrelor.http.API;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.HttpMode;
import com.velrelor.util.ParseListUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PayManager's verdicts on the answers of the content-server replacement (user 2 holds VIP and book 7,
 * user 1 nothing) and on answers of other shapes.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	@Before
	public void setUp() {
		ContentServer.ensureStarted();
	}

	@Test
	public void isPayVerifyOnlyForResultOne() {
		// User 2 with book 7 passes and user 1 fails. A literal string with result "1" also fails,
		// and null gives false instead of throwing.
		assertTrue(PayManager.isPayVerify(ParseListUtil.getResultCode(VelrelorApplication.getUriUtil().getBookIsPaidUrl(2, 7), true)));
		assertFalse(PayManager.isPayVerify(ParseListUtil.getResultCode(VelrelorApplication.getUriUtil().getBookIsPaidUrl(1, 7), true)));
		assertFalse(PayManager.isPayVerify("{\"result\":\"1\"}"));
		assertFalse(PayManager.isPayVerify(null));
	}

	@Test
	public void isReturnVerifyForLifetimeOrUnexpired() {
		// The VIP answer passes for user 2 and fails for user 1, and user 2's answer for book 7
		// passes. The literal with buy_lifetime "0" plus end_time fails, and so does a numeric
		// buy_lifetime with no end_time.
		assertTrue(PayManager.isReturnVerify(post(API.VERSION_PAY_POST, "uid", "2")));
		assertFalse(PayManager.isReturnVerify(post(API.VERSION_PAY_POST, "uid", "1")));
		assertTrue(PayManager.isReturnVerify(post(API.BOOK_PAY_POST, "uid", "2", "gid", "7")));
		assertFalse(PayManager.isReturnVerify("{\"buy_lifetime\":\"0\",\"end_time\":\"1262304000\"}"));
		assertFalse(PayManager.isReturnVerify("{\"buy_lifetime\":1}"));
	}

	public static String post(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Reads pairs two at a time; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new HttpManager().getParseResult(HttpMode.POST, url, params);
	}
}
