/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
	void onProductDataResponse(ProductDataResponse response);
	void onPurchaseResponse(PurchaseResponse response);
	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
	void onUserDataResponse(UserDataResponse response);
}
