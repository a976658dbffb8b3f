package com.velrelor.pay.google;

/**
 * Stand-in for Google Play billing, which is not rebuilt: a bought product. The stand-in never
 * makes one; only tests do.
 */
public class Purchase {
	private String mSku;
	private String mOrderId;
	private long mPurchaseTime;

	Purchase(String sku, String orderId, long purchaseTime) {
		mSku = sku;
		mOrderId = orderId;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return "";
	}

	@Override
	public String toString() {
		return "Purchase(sku:" + mSku + ", order:" + mOrderId + ")";
	}
}
