/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId mRequestId;
	private final RequestStatus mStatus;
	private final Map<String, Product> mProductData;
	private final Set<String> mUnavailableSkus;

	public ProductDataResponse(RequestId requestId, RequestStatus status, Map<String, Product> productData, Set<String> unavailableSkus) {
		mRequestId = requestId;
		mStatus = status;
		mProductData = productData;
		mUnavailableSkus = unavailableSkus;
	}

	public RequestId getRequestId() {
		return mRequestId;
	}

	public RequestStatus getRequestStatus() {
		return mStatus;
	}

	public Map<String, Product> getProductData() {
		return mProductData;
	}

	public Set<String> getUnavailableSkus() {
		return mUnavailableSkus;
	}
}
