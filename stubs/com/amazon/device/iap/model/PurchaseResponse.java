/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestId mRequestId;
	private final UserData mUserData;
	private final RequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus status, Receipt receipt) {
		mRequestId = requestId;
		mUserData = userData;
		mStatus = status;
		mReceipt = receipt;
	}

	public RequestId getRequestId() {
		return mRequestId;
	}

	public UserData getUserData() {
		return mUserData;
	}

	public RequestStatus getRequestStatus() {
		return mStatus;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
