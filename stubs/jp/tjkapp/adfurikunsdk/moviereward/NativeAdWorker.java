/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.view.View;

public class NativeAdWorker {
	public long mLoadStartTime = System.currentTimeMillis();
	private final View mNativeAdView;
	private boolean mImpressioned = false;

	public NativeAdWorker(View nativeAdView) {
		mNativeAdView = nativeAdView;
	}

	public View getNativeAdView() {
		return mNativeAdView;
	}

	public boolean isImpressionsed() {
		return mImpressioned;
	}

	void setImpressioned() {
		mImpressioned = true;
	}
}
