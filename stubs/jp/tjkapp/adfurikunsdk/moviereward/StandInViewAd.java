/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * What the banner, rectangle and native ads share: a view of the size asked for, a load that
 * finishes after its timeout, and a play from start to finish.
 */
abstract class StandInViewAd {
	final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View view;
	private boolean loaded = false;
	public boolean paused = false;
	public HashMap<String, String> trackingId = null;
	public HashMap<String, String> playParams = null;

	StandInViewAd(Activity activity, String appId, int width, int height) {
		this.appId = appId;
		view = new FrameLayout(activity);
		changeAdSize(width, height);
		AdfurikunSdk.appIds.add(appId);
	}

	View view() {
		return view;
	}

	void releaseView() {
		view = null;
	}

	public void changeAdSize(int width, int height) {
		if (view != null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		}
	}

	public void load() {
		loadWithTimeout(0);
	}

	public void loadWithTimeout(float seconds) {
		handler.postDelayed(() -> {
			AdfurikunMovieError error = AdfurikunSdk.takeLoadError();
			loaded = error == null;
			if (loaded) {
				loadFinished();
			} else {
				loadFailed(error);
			}
		}, (long) (seconds * 1000));
	}

	public void play(HashMap<String, String> params) {
		playParams = params;
		if (!loaded) {
			playFailed(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD));
			return;
		}
		loaded = false;
		playStarted();
		playFinished(true);
	}

	public void setTrackingId(HashMap<String, String> params) {
		trackingId = params;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void remove() {
		handler.removeCallbacksAndMessages(null);
		view = null;
	}

	/** For tests only: the user taps the ad. */
	public abstract void click();

	abstract void loadFinished();

	abstract void loadFailed(AdfurikunMovieError error);

	abstract void playStarted();

	abstract void playFinished(boolean completed);

	abstract void playFailed(AdfurikunMovieError error);
}
