/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid. It knows
 * the products a test registers and holds no purchase; a purchase is cancelled unless a test's own
 * call makes it succeed, and only a test's call puts an owned item in the store.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	static final int REQUEST_CODE = 10001;

	public interface OnIabSetupFinishedListener {
		void a(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void a(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void a(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void a(IabResult result, Purchase purchase);
	}

	// The store, shared by every helper in the process.
	private static final Map<String, SkuDetails> sProducts = new HashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static int sSetupResponse = BILLING_RESPONSE_RESULT_OK;
	private static int sPurchaseResponse = IABHELPER_USER_CANCELLED;
	private static int sConsumeResponse = BILLING_RESPONSE_RESULT_OK;

	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private String mPurchasingSku = null;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: the store sells sku. */
	public static void addProduct(String sku, String title, String description, String price) {
		sProducts.put(sku, new SkuDetails(sku, title, description, price));
	}

	/** For tests only: sku is owned. */
	public static void addPurchase(String sku) {
		sOwned.put(sku, newPurchase(sku));
	}

	/** For tests only: the answers of setup, of the next purchases and of consuming. */
	public static void setResponses(int setup, int purchase, int consume) {
		sSetupResponse = setup;
		sPurchaseResponse = purchase;
		sConsumeResponse = consume;
	}

	/** For tests only: an empty, unpaid store. */
	public static void reset() {
		sProducts.clear();
		sOwned.clear();
		setResponses(BILLING_RESPONSE_RESULT_OK, IABHELPER_USER_CANCELLED, BILLING_RESPONSE_RESULT_OK);
	}

	/** Enables debug logging. */
	public void a() {
		mDebugLog = true;
	}

	/** Starts setup. */
	public void a(OnIabSetupFinishedListener listener) {
		mSetupDone = sSetupResponse == BILLING_RESPONSE_RESULT_OK;
		log("setup: " + sSetupResponse);
		listener.a(new IabResult(sSetupResponse, mSetupDone ? "Setup successful." : "Billing unavailable."));
	}

	/** Whether setup is done. */
	public boolean d() {
		return mSetupDone;
	}

	/** Disposes. */
	public void b() {
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/** Queries the inventory of the store and of what is owned. */
	public Inventory a(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		inventory.mPurchaseMap.putAll(sOwned);
		if (querySkuDetails) {
			inventory.mSkuMap.putAll(sProducts);
		}
		return inventory;
	}

	/** Queries the inventory, answering listener. */
	public void a(List<String> moreSkus, QueryInventoryFinishedListener listener) {
		try {
			listener.a(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), a(true, moreSkus));
		} catch (IabException e) {
			listener.a(e.getResult(), null);
		}
	}

	/** Consumes purchase. */
	public void a(Purchase purchase, OnConsumeFinishedListener listener) {
		int response = sConsumeResponse;
		if (purchase == null || !sOwned.containsKey(purchase.getSku())) {
			response = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
		if (response == BILLING_RESPONSE_RESULT_OK) {
			sOwned.remove(purchase.getSku());
		}
		log("consume: " + response);
		listener.a(new IabResult(response, "Consume"));
	}

	/** Starts the purchase of sku; the store's screen answers through handleActivityResult. */
	public void a(Activity act, String sku, OnIabPurchaseFinishedListener listener) {
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", sku), REQUEST_CODE);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = resultCode == Activity.RESULT_OK ? sPurchaseResponse : IABHELPER_USER_CANCELLED;
		log("purchase " + mPurchasingSku + ": " + response);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.a(new IabResult(response, "Purchase failed."), null);
			return true;
		}
		Purchase purchase = newPurchase(mPurchasingSku);
		sOwned.put(mPurchasingSku, purchase);
		listener.a(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	private static Purchase newPurchase(String sku) {
		String orderId = "GPA." + UUID.randomUUID();
		String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}";
		return new Purchase(sku, orderId, json, Integer.toHexString(json.hashCode()));
	}

	private void log(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
