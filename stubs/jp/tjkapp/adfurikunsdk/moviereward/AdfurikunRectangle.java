/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;

public class AdfurikunRectangle extends StandInViewAd {
	private AdfurikunRectangleLoadListener loadListener = null;
	private AdfurikunRectangleVideoListener videoListener = null;

	public AdfurikunRectangle(Activity activity, String appId, int width, int height) {
		super(activity, appId, width, height);
	}

	public void setAdfurikunRectangleLoadListener(AdfurikunRectangleLoadListener listener) {
		loadListener = listener;
	}

	public void setAdfurikunRectangleVideoListener(AdfurikunRectangleVideoListener listener) {
		videoListener = listener;
	}

	public View getRectangleView() {
		return view();
	}

	public void releaseRectangleView() {
		releaseView();
	}

	@Override
	public void click() {
		videoListener.onRectangleViewClicked(appId);
	}

	@Override
	void loadFinished() {
		loadListener.onRectangleLoadFinish(new AdfurikunRectangleAdInfo(), appId);
	}

	@Override
	void loadFailed(AdfurikunMovieError error) {
		loadListener.onRectangleLoadError(error, appId);
	}

	@Override
	void playStarted() {
		videoListener.onRectangleViewPlayStart(appId);
	}

	@Override
	void playFinished(boolean completed) {
		videoListener.onRectangleViewPlayFinish(appId, completed);
	}

	@Override
	void playFailed(AdfurikunMovieError error) {
		videoListener.onRectangleViewPlayFail(appId, error);
	}
}
