/*
 * Stand-in for the Tapjoy SDK (an ad and analytics service, not here): it keeps the session, the
 * user and each event it is handed, in the order sent.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
	/** What the SDK was handed, oldest first. */
	public static final List<String> sent = new ArrayList<String>();

	public static void setDebugEnabled(boolean enabled) {
		sent.add("debug " + enabled);
	}

	/** Connects with the app's SDK key; an empty key cannot connect. */
	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		sent.add("connect " + sdkKey);
		if (sdkKey == null || sdkKey.isEmpty()) {
			listener.onConnectFailure();
		} else {
			listener.onConnectSuccess();
		}
	}

	public static void setUserFriendCount(int count) {
		sent.add("friendCount " + count);
	}

	public static void setAppDataVersion(String version) {
		sent.add("appDataVersion " + version);
	}

	public static void setUserID(String userId) {
		sent.add("userId " + userId);
	}

	public static void setUserLevel(int level) {
		sent.add("userLevel " + level);
	}

	public static void startSession() {
		sent.add("startSession");
	}

	public static void endSession() {
		sent.add("endSession");
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		sent.add("event " + category + "/" + name + " " + parameter1 + " " + parameter2);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) {
		sent.add("event " + category + "/" + name + " " + parameter1 + " " + parameter2 + " " + value);
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		sent.add("purchase " + productId + " " + currencyCode + " " + price + " " + campaignId);
	}
}
