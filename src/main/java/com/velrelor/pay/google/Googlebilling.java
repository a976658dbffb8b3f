/*
 * Runs a Google Play in-app purchase through IabHelper and reports each consumed purchase to the
 * order server. A Googlebilling instance must be constructed first, because its constructor stores
 * the context and activity in static fields. initPay then creates the helper; if setup succeeds,
 * it queries the inventory and consumes any purchases found. pauseInGoogle saves the buy details
 * to shared preferences and launches the purchase flow. A successful purchase is consumed, the
 * consume listener posts message 163, and the handler builds an encrypted order, posts it and
 * shows a result toast. All state is static, so each purchase overwrites the last one's fields.
 */
package com.velrelor.pay.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.velrelor.app.faguhw.R;
import com.velrelor.http.API;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Common;
import com.velrelor.util.HttpMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Googlebilling {

	/**
	 * Passed to the IabHelper constructor in initPay.
	 */
	private static String mGoogleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

	/**
	 * Overwritten by pauseInGoogle with the SKU actually launched.
	 */
	private static String SKU_str = "velrelor001";

	
	private static Context mContext;
	private static Activity mActivity;
	private static String TAG = "Google";	
	/**
	 * Stays false until the setup callback reports success.
	 */
	public static boolean CanUseGoogleIAP = false;

	private static SharedPreManager mPreManager;
	private static ProgressDialog mPayProgress;
	public static IabHelper mHelper;

	private static final int RC_REQUEST = 10001;
	private static Handler mHandler;
	private static int mPayType;
	private static int mItemId;
	private static int mCid;
	private static int mUserid;
	private static int mPayCash;
	/**
	 * Sent as productId. It changes only when the purchased SKU matches one of the four mapped
	 * cases.
	 */
	private static String mPaySku = "velrelor002";
	private static ServiceConnection mServiceConn;
	private static Purchase mPurchase;
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that loads this
	 * class; the order POST runs synchronously there. Message 163 carries the consumed Purchase in
	 * obj.
	 */
	static Handler mGoogleBillingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 163:
				mPurchase = (Purchase) msg.obj;
				// Map the purchased SKU to the product id and price reported to the server
				switch (mPurchase.getSku()) {
				// Example: buying "velrelor022" reports productId velrelor001 with cash 699. An
				// unmatched SKU keeps whatever mPaySku and mPayCash already hold, which starts as
				// "velrelor002" and 0.
				case "velrelor021":
					mPaySku = "velrelor001";
					mPayCash = 499;
					break;
				case "velrelor022":
					mPaySku = "velrelor001";
					mPayCash = 699;
					break;
				case "velrelor023":
					mPaySku = "velrelor001";
					mPayCash = 599;
					break;
				case "velrelor024":
					mPaySku = "velrelor001";
					mPayCash = 999;
					break;
				}
				if (mPayType == 0) {
					mPayType = mPreManager
							.getInt(SharedPreManager.PAUSE_BUY_TYPE);
					mItemId = mPreManager
							.getInt(SharedPreManager.PAUSE_ITEM_ID);
					mUserid = mPreManager
							.getInt(SharedPreManager.USER_KEY);
					mCid = mPreManager
							.getInt(SharedPreManager.PAUSE_ITEM_CID);
				}
				// Reloading from preferences lets a purchase consumed by the startup inventory
				// query still carry the buy type, item id and cid saved by pauseInGoogle. The user
				// id comes from USER_KEY.
				mPayType = mPreManager
						.getInt(SharedPreManager.PAUSE_BUY_TYPE);
				mItemId = mPreManager
						.getInt(SharedPreManager.PAUSE_ITEM_ID);
				mUserid = mPreManager
						.getInt(SharedPreManager.USER_KEY);
				mCid = mPreManager
						.getInt(SharedPreManager.PAUSE_ITEM_CID);
				String orderid = mPurchase.getOrderId();
				// With no Play order id, the network time is used as the order id.
				if (orderid == null || orderid.equals("")) {
					orderid = Common.getCurrentTimeFromNetwork() + "";
				}
				String StrOrder = null;
				// Type 2 sends the item id as cid. Type 3 sends cid plus the item id as gid, e.g.
				// cid 5 and item 12 give "cid=5&gid=12&userId=...". Type 4 sends a fixed mid=1.
				// Any other type leaves StrOrder null.
				if (mPayType == 2) {
					StrOrder = "cid=" + mItemId + "&userId=" + mUserid
							+ "&orderId=" + orderid + "&cash=" + mPayCash
							+ "&currency=TWD" + "&productId=" + mPaySku
							+ "&purchaseTime=" + mPurchase.getPurchaseTime()
							+ "&source=googleplay";
				} else if (mPayType == 3) {
					StrOrder = "cid=" + mCid + "&gid=" + mItemId
							+ "&userId=" + mUserid
							+ "&orderId=" + orderid + "&cash=" + mPayCash
							+ "&currency=TWD" + "&productId=" + mPaySku
							+ "&purchaseTime=" + mPurchase.getPurchaseTime()
							+ "&source=googleplay";
				} else if (mPayType == 4) {
					StrOrder = "mid=" + 1 + "&userId=" + mUserid
							+ "&orderId=" + orderid + "&cash=" + mPayCash
							+ "&currency=TWD" + "&productId=" + mPaySku
							+ "&purchaseTime=" + mPurchase.getPurchaseTime()
							+ "&source=googleplay";
				}

				Common.traceLog('d', TAG, mPurchase.toString());
				Common.traceLog('d', TAG, "StrOrder=" + StrOrder);
				Common.traceLog('d', TAG, "mPayType=" + mPayType);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The order string is sent encrypted under "content", alongside a fixed "mainkey"
				// field.
				nameValuePairs.add(new BasicNameValuePair("content", Encryption
						.encrypt(StrOrder, "ENCRYPTION_KEY_PLACEHOLDER")));
				nameValuePairs.add(new BasicNameValuePair("mainkey",
						"MAIN_KEY_PLACEHOLDER"));

				HttpManager http = new HttpManager();
				// This blocking POST decides the outcome through PayManager.isPayVerify.
				String PayBookResult = http.getParseResult(HttpMode.POST,
						API.URL_ORDER, nameValuePairs);

				if (PayManager.isPayVerify(PayBookResult)) {
					if (mPayProgress != null) {
						mPayProgress.dismiss();
					}
					if (mHandler != null) {
						// Only the verified path notifies the caller's handler, with what -103.
						mHandler.sendEmptyMessage(-103);
					}
					ShowManager.showToast(
							mContext,
							mContext.getResources().getString(
									R.string.pay_successed));
				} else {
					if (mPayProgress != null) {
						mPayProgress.dismiss();
					}
					ShowManager.showToast(mContext,
							mContext.getResources()
									.getString(R.string.pay_failed));
				}
				break;
			}
		}
	};

	/**
	 * Must run before initPay or pauseInGoogle, since both read mContext or mActivity.
	 */
	public Googlebilling(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * Creates the preference manager used later by pauseInGoogle and the handler, so it must
	 * precede any purchase.
	 */
	public static void initPay() {
		Common.traceLog('d', TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, mGoogleKey);
		mPreManager = new SharedPreManager(mContext);

		mHelper.enableDebugLogging(false);
		Common.traceLog('d', TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Common.traceLog('d', TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Common.traceLog('d', TAG,
							"Problem setting up in-app billing:  +result"
									+ result);

					CanUseGoogleIAP = false;

				} else {
					CanUseGoogleIAP = true;


					Common.traceLog('d', TAG, "IabResult=" + result);
					Common.traceLog('d', TAG,
							"Setup successful. Querying inventory.");
					// The inventory is queried only after a successful setup.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * Sets mHelper to null, which makes a pending inventory callback return early.
	 */
	public static void destoryPay() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
	}

	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Common.traceLog('d', TAG, "Query inventory finished.");

			// Guards against destoryPay having run before the async query returned.
			if (mHelper == null)
				return;

			// complain shows the failure to the user as a toast.
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Common.traceLog('d', TAG, "Query inventory was successful.");


			// Consume any purchases left unconsumed from an earlier session
			if ((inventory.getAllPurchases().size()) > 0) {
				mHelper.consumeAsync(inventory.getAllPurchases(),
						mConsumeFinishedListener);
			}

			Common.traceLog('d', TAG,
					"Initial inventory query finished; enabling main UI.");
		}
	};

	public static void pauseInGoogle(String strSku, int userId,
			int itemId, int cid, int buyType, Handler hander) {
		Common.traceLog('d', TAG, "Launching purchase flow.");
		SKU_str = strSku;
		mUserid = userId;
		mPayType = buyType;
		mItemId = itemId;
		mHandler = hander;
		mCid = cid;
		// Persisted so the handler can restore these values if the static fields were reset before
		// consumption finished.
		mPreManager.saveInt(SharedPreManager.PAUSE_BUY_TYPE, mPayType);
		mPreManager.saveInt(SharedPreManager.PAUSE_ITEM_ID, mItemId);
		mPreManager.saveInt(SharedPreManager.PAUSE_ITEM_CID, mCid);
		mPreManager.saveString(SharedPreManager.PAUSE_SKU_STR, strSku);

		// Not shown here; the handler dismisses it once the server replies.
		mPayProgress = new ProgressDialog(mActivity);

		// RC_REQUEST identifies this flow's activity result.
		mHelper.launchPurchaseFlow(mActivity, SKU_str, RC_REQUEST,
				mPurchaseFinishedListener);
	}

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Common.traceLog('d', TAG, "Purchase finished: " + result
					+ ", purchase: " + purchase);

			// Stored before the failure check, so it may hold null after a failed purchase.
			mPurchase = purchase;


			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}


			Common.traceLog('d', TAG, "Purchase successful.");

			Common.traceLog('d', TAG, "Purchase is gas. Starting gas consumption.");
			// Consuming right away lets the same SKU be bought again and triggers the server
			// report.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Common.traceLog('d', TAG, "Consumption finished. Purchase: "
					+ purchase + ", result: " + result);


			if (result.isSuccess()) {
				Common.traceLog('d', TAG, "Consumption successful. Provisioning.");
				// Hands the purchase to the handler, which reports it to the server.
				mGoogleBillingHandler.sendMessage(mGoogleBillingHandler
						.obtainMessage(163, purchase));
			} else {
				// A failed consume never reaches the handler, so no order is reported.
				complain("Error while consuming: " + result);
			}
			Common.traceLog('d', TAG, "End consumption flow.");
		}
	};



	/**
	 * Any message containing "1005" anywhere gets the cancel text instead of the raw error.
	 */
	private static void complain(String message) {
		// Response code 1005 means the user cancelled the purchase
		if (message.contains("1005")) {
			ShowManager.showToast(mContext, mContext.getResources().getString(
					R.string.pay_user_cancel_pay));
		} else {
			Common.traceLog('d', TAG, "**** TrivialDrive Error: " + message);
			ShowManager.showToast(mContext, "Error: " + message);
		}
	}

	/**
	 * Returns true for any purchase; the payload is read and discarded.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();


		return true;
	}
}
