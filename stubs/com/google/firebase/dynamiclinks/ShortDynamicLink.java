/*
 * Stand-in for Firebase Dynamic Links (the service is not here). A long link carries its deep link
 * and parameters in its query (link, apn, ibi, ipbi); a short link is kept in memory and expands to
 * the long one.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
	private final Uri mShortLink;

	ShortDynamicLink(Uri shortLink) {
		mShortLink = shortLink;
	}

	public Uri getShortLink() {
		return mShortLink;
	}
}
