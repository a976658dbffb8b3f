package com.velrelor.pay.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play billing, which is not rebuilt: setup succeeds, the inventory holds no
 * purchase and every purchase flow ends as cancelled by the user (response -1005), so nothing is
 * ever bought. Callbacks arrive on the UI thread. Only tests (same package) may set mTestPurchase;
 * no start, setting or property does.
 */
public class IabHelper {

	private static final int IABHELPER_USER_CANCELLED = -1005;

	/** Test-only: when set, a purchase flow ends paid with this purchase. */
	static Purchase mTestPurchase;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		final Purchase purchase = mTestPurchase;
		mHandler.post(new Runnable() {
			public void run() {
				if (purchase != null) {
					listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
				} else {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeFinishedListener listener) {
		for (Purchase purchase : purchases) {
			consumeAsync(purchase, listener);
		}
	}

	public void dispose() {
	}
}
