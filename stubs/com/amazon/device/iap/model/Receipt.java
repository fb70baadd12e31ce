/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
	private final String mReceiptId;
	private final String mSku;
	private final boolean mCanceled;

	public Receipt(String receiptId, String sku, boolean canceled) {
		mReceiptId = receiptId;
		mSku = sku;
		mCanceled = canceled;
	}

	public String getReceiptId() {
		return mReceiptId;
	}

	public String getSku() {
		return mSku;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
