/*
 * Stand-in for Firebase Dynamic Links (the service is not here). A long link carries its deep link
 * and parameters in its query (link, apn, ibi, ipbi); a short link is kept in memory and expands to
 * the long one.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

	final Map<Uri, Uri> shortLinks = new HashMap<Uri, Uri>();

	public static FirebaseDynamicLinks getInstance() {
		return instance;
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder(this);
	}

	/** The long link a short link stands for, or the link itself. */
	public Uri expand(Uri link) {
		return shortLinks.containsKey(link) ? shortLinks.get(link) : link;
	}

	/** The deep link of the dynamic link an app was opened with; null when it has none. */
	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		if (intent == null || intent.getData() == null || !intent.getData().isHierarchical()) {
			return Task.forResult(null);
		}
		String deepLink = expand(intent.getData()).getQueryParameter("link");
		return Task.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
	}
}
