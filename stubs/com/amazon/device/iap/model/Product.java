/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

public class Product {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;

	public Product(String sku, String title, String price) {
		mSku = sku;
		mTitle = title;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}
