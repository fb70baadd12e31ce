/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

public class UserDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId mRequestId;
	private final RequestStatus mStatus;
	private final UserData mUserData;

	public UserDataResponse(RequestId requestId, RequestStatus status, UserData userData) {
		mRequestId = requestId;
		mStatus = status;
		mUserData = userData;
	}

	public RequestId getRequestId() {
		return mRequestId;
	}

	public RequestStatus getRequestStatus() {
		return mStatus;
	}

	public UserData getUserData() {
		return mUserData;
	}
}
