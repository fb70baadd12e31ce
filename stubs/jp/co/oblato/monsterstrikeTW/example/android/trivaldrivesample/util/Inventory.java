/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The details of sku. */
	public SkuDetails a(String sku) {
		return mSkuMap.get(sku);
	}

	/** The purchase of sku. */
	public Purchase b(String sku) {
		return mPurchaseMap.get(sku);
	}

	/** Whether sku is owned. */
	public boolean c(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/** Whether the store knows sku. */
	public boolean d(String sku) {
		return mSkuMap.containsKey(sku);
	}
}
