/*
 * Holds the state gathered during an Amazon in-app purchase flow: the user id and marketplace, the
 * product catalog, the unavailable SKUs, and at most one receipt. Callers clear the receipt with
 * prepareReceiptCheck, pass each receipt through handleReceipt, then ask hasPendingReceipt and
 * getPendingReceipt. A failed product request does not store anything here; it only sets a status
 * on InAppPurchaseBase.
 */
package jp.co.oblato.monsterstrike.amazon;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.oblato.monsterstrike.InAppPurchaseBase;

/**
 * What the Amazon store told MSAmazonPurchasingListener: the user, the products, and the receipt
 * not yet fulfilled.
 */
public class MSAmazonIapManager {
	private UserIapData userIapData = null;
	/**
	 * setProductData merges into this map instead of replacing it, so products from several
	 * responses accumulate, and a later product with the same SKU overwrites the earlier one;
	 * nothing here ever clears it.
	 */
	private final Map<String, Product> productData = new HashMap<String, Product>();
	/**
	 * Grows in the same way as productData; SKUs are only added, never removed.
	 */
	private final Set<String> unavailableSkus = new HashSet<String>();
	private Receipt pendingReceipt = null;

	public void setUserIapData(String userId, String marketplace) {
		userIapData = new UserIapData(userId, marketplace);
	}

	public UserIapData getUserIapData() {
		return userIapData;
	}

	public void setProductData(Map<String, Product> products) {
		productData.putAll(products);
	}

	public void setUnavailableSkus(Set<String> skus) {
		unavailableSkus.addAll(skus);
	}

	public Map<String, Product> getProductData() {
		return productData;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public void onProductDataFailed() {
		InAppPurchaseBase.setStatus(-999);
	}

	public void prepareReceiptCheck() {
		pendingReceipt = null;
	}

	/**
	 * A canceled receipt needs nothing more; any other waits to be fulfilled.
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
		if (!receipt.isCanceled()) {
			// Only the latest non-canceled receipt is kept; a second one replaces the first.
			pendingReceipt = receipt;
		}
	}

	public boolean hasPendingReceipt() {
		return pendingReceipt != null;
	}

	public Receipt getPendingReceipt() {
		return pendingReceipt;
	}
}
