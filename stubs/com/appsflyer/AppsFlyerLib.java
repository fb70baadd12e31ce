/*
 * Stand-in for the AppsFlyer SDK's uninstall tracking (an ad-measurement service that is not
 * here): it keeps the push token it is handed.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String mUninstallToken = null;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void updateServerUninstallToken(Context context, String token) {
		mUninstallToken = token;
	}

	public String getUninstallToken() {
		return mUninstallToken;
	}
}
