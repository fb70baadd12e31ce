/*
 * Stand-in for Firebase Dynamic Links (the service is not here). A long link carries its deep link
 * and parameters in its query (link, apn, ibi, ipbi); a short link is kept in memory and expands to
 * the long one.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

	public static class AndroidParameters {
		final String packageName;

		AndroidParameters(String packageName) {
			this.packageName = packageName;
		}

		public static class Builder {
			private final String mPackageName;

			public Builder(String packageName) {
				mPackageName = packageName;
			}

			public AndroidParameters build() {
				return new AndroidParameters(mPackageName);
			}
		}
	}

	public static class IosParameters {
		final String bundleId;
		final String ipadBundleId;

		IosParameters(String bundleId, String ipadBundleId) {
			this.bundleId = bundleId;
			this.ipadBundleId = ipadBundleId;
		}

		public static class Builder {
			private final String mBundleId;
			private String mIpadBundleId = null;

			public Builder(String bundleId) {
				mBundleId = bundleId;
			}

			public Builder setIpadBundleId(String ipadBundleId) {
				mIpadBundleId = ipadBundleId;
				return this;
			}

			public IosParameters build() {
				return new IosParameters(mBundleId, mIpadBundleId);
			}
		}
	}

	public static class Builder {
		private final FirebaseDynamicLinks mLinks;
		private Uri mLink = null;
		private String mDomain = null;
		private AndroidParameters mAndroid = null;
		private IosParameters mIos = null;

		Builder(FirebaseDynamicLinks links) {
			mLinks = links;
		}

		public Builder setLink(Uri link) {
			mLink = link;
			return this;
		}

		public Builder setDomainUriPrefix(String domainUriPrefix) {
			mDomain = domainUriPrefix;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters parameters) {
			mAndroid = parameters;
			return this;
		}

		public Builder setIosParameters(IosParameters parameters) {
			mIos = parameters;
			return this;
		}

		public Task<ShortDynamicLink> buildShortDynamicLink() {
			if (mLink == null || mDomain == null) {
				return Task.forException(new IllegalArgumentException("link and domain are required"));
			}
			Uri.Builder longLink = Uri.parse(mDomain).buildUpon().appendQueryParameter("link", mLink.toString());
			if (mAndroid != null) {
				longLink.appendQueryParameter("apn", mAndroid.packageName);
			}
			if (mIos != null) {
				longLink.appendQueryParameter("ibi", mIos.bundleId);
				if (mIos.ipadBundleId != null) {
					longLink.appendQueryParameter("ipbi", mIos.ipadBundleId);
				}
			}
			// The short link is made in memory from the hex hash of the long link's text, unlike
			// Firebase, whose server issues it; two long links with equal hashes get one short
			// link, and the later one replaces the earlier.
			Uri shortLink = Uri.parse(mDomain + "/" + Integer.toHexString(longLink.toString().hashCode()));
			mLinks.shortLinks.put(shortLink, longLink.build());
			return Task.forResult(new ShortDynamicLink(shortLink));
		}
	}
}
