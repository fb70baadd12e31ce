/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AdfurikunInter {
	private static final String AD_NETWORK_KEY = "6006";

	private final String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdfurikunInterListener mListener = null;
	private boolean mPrepared = false;
	public boolean resumed = false;
	public HashMap<String, String> trackingId = null;
	public HashMap<String, String> playParams = null;

	public AdfurikunInter(String appId, Activity activity, boolean isAutoLoad) {
		mAppId = appId;
		AdfurikunSdk.appIds.add(appId);
	}

	public void setAdfurikunInterListener(AdfurikunInterListener listener) {
		mListener = listener;
	}

	public void onResume() {
		resumed = true;
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void load() {
		loadWithTimeout(0);
	}

	public void loadWithTimeout(float seconds) {
		mHandler.postDelayed(() -> {
			AdfurikunMovieError error = AdfurikunSdk.takeLoadError();
			mPrepared = error == null;
			if (mPrepared) {
				mListener.onPrepareSuccess(true);
			} else {
				mListener.onPrepareFailure(error);
			}
		}, (long) (seconds * 1000));
	}

	public void play() {
		play(null);
	}

	public void play(HashMap<String, String> params) {
		playParams = params;
		InterData data = new InterData(AD_NETWORK_KEY);
		if (!mPrepared) {
			mListener.onFailedPlaying(data, new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD));
			return;
		}
		mPrepared = false;
		mListener.onStartShowing(data);
		mListener.onStartPlaying(data);
		mListener.onFinishedPlaying(data);
		mListener.onAdClose(data);
	}

	/** For tests only: the user taps the ad. */
	public void click() {
		mListener.onClick(new InterData(AD_NETWORK_KEY));
	}

	public void setTrackingId(HashMap<String, String> params) {
		trackingId = params;
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
