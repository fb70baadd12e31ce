/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers on the main looper. The store knows only the products a test registers, holds only the
 * receipts a test adds, and fails every purchase unless a test's own call lets the next succeed.
 * Receipts are returned a page of one at a time.
 */
public class PurchasingService {
	private static final UserData user = new UserData("amzn1.user." + UUID.randomUUID(), "TW");
	private static final Map<String, Product> products = new HashMap<String, Product>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static PurchasingListener listener = null;
	private static boolean nextPurchaseSucceeds = false;
	private static boolean reachable = true;
	private static int updatesOffset = 0;

	/** For tests only: the store sells sku. */
	public static void addProduct(String sku, String title, String price) {
		products.put(sku, new Product(sku, title, price));
	}

	/** For tests only: a purchase of sku, unfulfilled or canceled. */
	public static void addReceipt(String sku, boolean canceled) {
		receipts.add(new Receipt(UUID.randomUUID().toString(), sku, canceled));
	}

	/** For tests only: whether the store answers; when not, every request fails. */
	public static void setReachable(boolean storeReachable) {
		reachable = storeReachable;
	}

	/** For tests only: the next purchase succeeds. */
	public static void allowNextPurchase() {
		nextPurchaseSucceeds = true;
	}

	/** For tests only: an empty store. */
	public static void reset() {
		products.clear();
		receipts.clear();
		nextPurchaseSucceeds = false;
		reachable = true;
		updatesOffset = 0;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		final UserDataResponse.RequestStatus status = reachable ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED;
		post(() -> listener.onUserDataResponse(new UserDataResponse(id, status, user)));
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		final Map<String, Product> found = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (products.containsKey(sku)) {
				found.put(sku, products.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		final ProductDataResponse.RequestStatus status = reachable ? ProductDataResponse.RequestStatus.SUCCESSFUL : ProductDataResponse.RequestStatus.FAILED;
		post(() -> listener.onProductDataResponse(new ProductDataResponse(id, status, found, unavailable)));
		return id;
	}

	public static RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		final PurchaseResponse response;
		if (!reachable) {
			response = new PurchaseResponse(id, user, PurchaseResponse.RequestStatus.FAILED, null);
		} else if (!products.containsKey(sku)) {
			response = new PurchaseResponse(id, user, PurchaseResponse.RequestStatus.INVALID_SKU, null);
		} else if (nextPurchaseSucceeds) {
			Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, false);
			receipts.add(receipt);
			response = new PurchaseResponse(id, user, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
		} else {
			response = new PurchaseResponse(id, user, PurchaseResponse.RequestStatus.FAILED, null);
		}
		nextPurchaseSucceeds = false;
		post(() -> listener.onPurchaseResponse(response));
		return id;
	}

	/** Pages of one receipt; reset starts from the first. */
	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		if (reset) {
			updatesOffset = 0;
		}
		final List<Receipt> page = new ArrayList<Receipt>();
		if (updatesOffset < receipts.size()) {
			page.add(receipts.get(updatesOffset++));
		}
		final boolean hasMore = updatesOffset < receipts.size();
		final PurchaseUpdatesResponse.RequestStatus status = reachable ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED;
		post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, status, user, page, hasMore)));
		return id;
	}

	/** A fulfilled receipt is no longer handed out. */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		receipts.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
