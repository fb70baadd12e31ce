/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AdfurikunAppOpenAd {
	private static final String AD_NETWORK_KEY = "6019";

	private final String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdfurikunAppOpenAdListener mListener = null;
	private boolean mPrepared = false;
	public boolean initialized = false;

	public AdfurikunAppOpenAd(String appId, Activity activity) {
		mAppId = appId;
	}

	public void setAdfurikunAppOpenAdListener(AdfurikunAppOpenAdListener listener) {
		mListener = listener;
	}

	public void initialize(HashMap<String, String> params) {
		initialized = true;
		AdfurikunSdk.appIds.add(mAppId);
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	/** Loads after timeoutMillis. */
	public void load(long timeoutMillis) {
		mHandler.postDelayed(() -> {
			AdfurikunMovieError error = AdfurikunSdk.takeLoadError();
			mPrepared = error == null;
			if (mPrepared) {
				mListener.onPrepareSuccess(mAppId);
			} else {
				mListener.onPrepareFailure(mAppId, error);
			}
		}, timeoutMillis);
	}

	public void play(Activity activity) {
		AppOpenAdData data = new AppOpenAdData(AD_NETWORK_KEY);
		if (!mPrepared) {
			mListener.onFailedPlaying(data, new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD));
			return;
		}
		mPrepared = false;
		mListener.onStartPlaying(data);
		mListener.onAdClose(data);
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mPrepared = false;
	}
}
