/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class AdfurikunBanner extends StandInViewAd {
	private AdfurikunBannerLoadListener loadListener = null;
	private AdfurikunBannerVideoListener videoListener = null;

	public AdfurikunBanner(Activity activity, String appId, int width, int height) {
		super(activity, appId, width, height);
	}

	public void setAdfurikunBannerLoadListener(AdfurikunBannerLoadListener listener) {
		loadListener = listener;
	}

	public void setAdfurikunBannerVideoListener(AdfurikunBannerVideoListener listener) {
		videoListener = listener;
	}

	public View getBannerView() {
		return view();
	}

	public void releaseBannerView() {
		releaseView();
	}

	@Override
	public void click() {
		videoListener.onBannerViewClicked(appId);
	}

	@Override
	void loadFinished() {
		loadListener.onBannerLoadFinish(new AdfurikunBannerAdInfo(), appId);
	}

	@Override
	void loadFailed(AdfurikunMovieError error) {
		loadListener.onBannerLoadError(error, appId);
	}

	@Override
	void playStarted() {
		videoListener.onBannerViewPlayStart(appId);
	}

	@Override
	void playFinished(boolean completed) {
		videoListener.onBannerViewPlayFinish(appId, completed);
	}

	@Override
	void playFailed(AdfurikunMovieError error) {
		videoListener.onBannerViewPlayFail(appId, error);
	}
}
