/*
 * Stand-in for Amazon's in-app purchasing SDK. The SDK is served, but it answers only through the
 * Amazon store app, which is not here: this answers unpaid from memory instead.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
	private final String mId = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return mId;
	}
}
