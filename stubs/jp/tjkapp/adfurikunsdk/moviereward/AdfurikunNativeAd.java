/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class AdfurikunNativeAd extends StandInViewAd {
	private AdfurikunNativeAdLoadListener loadListener = null;
	private AdfurikunNativeAdVideoListener videoListener = null;
	public AdfurikunNativeAdInfo adInfo = null;

	public AdfurikunNativeAd(Activity activity, String appId, int width, int height) {
		super(activity, appId, width, height);
	}

	public void setAdfurikunNativeAdLoadListener(AdfurikunNativeAdLoadListener listener) {
		loadListener = listener;
	}

	public void setAdfurikunNativeAdVideoListener(AdfurikunNativeAdVideoListener listener) {
		videoListener = listener;
	}

	public View getNativeAdView() {
		return view();
	}

	public void releaseNativeAdView() {
		releaseView();
	}

	@Override
	public void click() {
		videoListener.onNativeAdViewClicked(appId);
	}

	/** The ad's title and description name its placement. */
	@Override
	void loadFinished() {
		adInfo = new AdfurikunNativeAdInfo(new NativeAdWorker(view()), "6019", appId, "Ad for " + appId, "A native ad of " + appId);
		loadListener.onNativeAdLoadFinish(adInfo, appId);
	}

	@Override
	void loadFailed(AdfurikunMovieError error) {
		loadListener.onNativeAdLoadError(error, appId);
	}

	@Override
	void playStarted() {
		videoListener.onNativeAdViewPlayStart(appId);
	}

	@Override
	void playFinished(boolean completed) {
		videoListener.onNativeAdViewPlayFinish(appId, completed);
	}

	@Override
	void playFailed(AdfurikunMovieError error) {
		videoListener.onNativeAdViewPlayFail(appId, error);
	}
}
