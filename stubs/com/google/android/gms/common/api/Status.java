/*
 * Stand-in for Google Play services' Status.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
	public static final String ACTION_RESOLVE = "com.google.android.gms.common.api.RESOLVE";

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/** The resolution of a status that has one: the user's consent screen. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(ACTION_RESOLVE).putExtra("statusCode", mStatusCode), requestCode);
	}

	public boolean isSuccess() {
		return mStatusCode == 0;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
