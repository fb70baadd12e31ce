/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String sku, String orderId, String originalJson, String signature) {
		mSku = sku;
		mOrderId = orderId;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	/** The order id. */
	public String b() {
		return mOrderId;
	}

	/** The purchase JSON. */
	public String e() {
		return mOriginalJson;
	}

	/** The signature. */
	public String f() {
		return mSignature;
	}
}
