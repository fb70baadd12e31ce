/*
 * Stand-in for Firebase Dynamic Links (the service is not here). A long link carries its deep link
 * and parameters in its query (link, apn, ibi, ipbi); a short link is kept in memory and expands to
 * the long one.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

public class PendingDynamicLinkData {
	private final Uri mLink;

	PendingDynamicLinkData(Uri link) {
		mLink = link;
	}

	public Uri getLink() {
		return mLink;
	}

	public Bundle getExtensions() {
		return new Bundle();
	}
}
