/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import java.util.UUID;

public class VAMPManager {
	public static final String AD_NETWORK_NAME = "VAMPStandIn";

	public interface VAMPManagerListener {
		void onStartedLoading(String adNetworkName);
		void onLoaded(String adNetworkName, VAMPError error);
		void onOpened();
		void onReceived();
		void onFailedToLoad(VAMPError error);
		void onFailedToShow(VAMPError error);
		void onClosed(boolean reachedReward);
		void onCompleted();
		void onExpired();
	}

	private static VAMPError nextLoadError = null;

	final String placementId;
	private final VAMPManagerListener mListener;
	private VAMPResponseInfo mResponseInfo = new VAMPResponseInfo(null, null);
	private boolean mReady = false;

	public VAMPManager(Activity activity, String placementId, VAMPManagerListener listener) {
		this.placementId = placementId;
		mListener = listener;
	}

	/** For tests only: the next load fails with error. */
	public static void failNextLoad(VAMPError error) {
		nextLoadError = error;
	}

	public VAMPResponseInfo getResponseInfo() {
		return mResponseInfo;
	}

	public boolean isReady() {
		return mReady;
	}

	public void load(VAMPRequest request) {
		mResponseInfo = new VAMPResponseInfo(AD_NETWORK_NAME, UUID.randomUUID().toString());
		mListener.onStartedLoading(AD_NETWORK_NAME);
		VAMPError error = nextLoadError;
		nextLoadError = null;
		mListener.onLoaded(AD_NETWORK_NAME, error);
		if (error == null) {
			mReady = true;
			mListener.onReceived();
		} else {
			mListener.onFailedToLoad(error);
		}
	}

	/** Loads ahead of time; the ad is received as by load. */
	public void preload(VAMPRequest request) {
		load(request);
	}

	public void show(Activity activity) {
		if (!mReady) {
			mListener.onFailedToShow(VAMPError.NOT_LOADED_AD);
			return;
		}
		mReady = false;
		mListener.onOpened();
		mListener.onCompleted();
		mListener.onClosed(true);
	}
}
