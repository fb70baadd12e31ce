/*
 * Bridges Adfurikun native video ads to a Cocos2d-x game. Static calls create one
 * AdfurikunNativeAd per app id, put its view in a single shared FrameLayout laid over the activity
 * content, and load, size, show and remove it on the UI thread. Every ad's view goes into that one
 * layout, so moving or hiding it moves or hides them all. The last placed app id and frame are
 * kept in static fields, so a new instance constructed after onActivityDestroy re-creates that ad.
 * Load and playback events return to the game through native methods run on the GL thread.
 */
package jp.tjkapp.adfurikun.nativead.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunNativeAdActivityBridge {
	/**
	 * Horizontal alignment
	 */
	public enum HorizontalGravity {
		LEFT,
		CENTER,
		RIGHT
	}

	/**
	 * Vertical alignment
	 */
	public enum VerticalGravity {
		TOP,
		CENTER,
		BOTTOM
	}

	private static Activity activity;
	private static int stateResumed = 1;
	private static int statePaused = 2;
	private static int stateDestroyed = 3;
	/**
	 * Starts at 0, matching no lifecycle code, so placeAd neither resumes nor pauses an ad before
	 * the first lifecycle call.
	 */
	private static int state;
	/**
	 * Placement of the last ad created by placeAd, replayed by the constructor after a destroy.
	 */
	private static int leftMargin;
	private static int topMargin;
	private static int width;
	private static int height;
	private static HashMap adMap = new HashMap();
	/**
	 * Custom params per app id, saved by loadWithCustomParam and consumed by the next showAd for
	 * that id.
	 */
	private static HashMap customParamMap = new HashMap();
	private static String appId = null;
	/**
	 * Created on the first placeAd and shared by every ad; nothing here sets it back to null.
	 */
	public static FrameLayout adLayout = null;

	public AdfurikunNativeAdActivityBridge(Activity activity) {
		this.activity = activity;

		// After a destroy the ads are gone, but appId and the frame fields are not cleared, so the
		// last placement is rebuilt on the new activity.
		if(state == stateDestroyed && this.appId != null) {
			initializeWithAppID(
				this.appId, this.leftMargin, this.topMargin, this.width, this.height);
		}
	}

	static Activity getActivity() {
		return activity;
	}

	static AdfurikunNativeAd getAd(String appId) {
		return findAd(appId);
	}

	static HashMap takeCustomParam(String appId) {
		return removeCustomParam(appId);
	}

	static Point getWindowSize(Activity activity) {
		return computeWindowSize(activity);
	}

	/**
	 * The ad and its view are checked on the calling thread; the detach, view release and hiding
	 * of the shared layout happen later on the UI thread.
	 */
	public static void disableAd(String appId) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null && ad.getNativeAdView() != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if(adLayout != null) {
						View adView = ad.getNativeAdView();
						ViewGroup parent = (ViewGroup) adView.getParent();
						if(parent != null) {
							parent.removeView(adView);
						}
						ad.releaseNativeAdView();
						updateVisibility(false);
					}
				}
			});
		}
	}

	static void createAd(String appId, int leftMargin, int topMargin, int width, int height) {
		placeAd(appId, leftMargin, topMargin, width, height);
	}

	static void postToGlThread(Activity me, Runnable r) {
		runOnGlThread(me, r);
	}

	static void applyFrame(AdfurikunNativeAd ad, int leftMargin, int topMargin, int width, int height) {
		layoutAdView(ad, leftMargin, topMargin, width, height);
	}

	static void updateVisibility(boolean isVisible) {
		setAdVisible(isVisible);
	}

	private static AdfurikunNativeAd findAd(String appId) {
		AdfurikunNativeAd ad = null;
		if(adMap.containsKey(appId)) {
			ad = (AdfurikunNativeAd) adMap.get(appId);
		}
		return ad;
	}

	public static void initializeWithAppID(final String appId, final int leftMargin,
		final int topMargin, final int width, final int height) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				createAd(appId, leftMargin, topMargin, width, height);
			}
		});
	}

	/**
	 * Removing makes custom params one-shot: they apply to a single play, and later plays get null
	 * until new params are stored.
	 */
	private static HashMap removeCustomParam(String appId) {
		try {
			if(customParamMap.containsKey(appId)) {
				return (HashMap) customParamMap.remove(appId);
			} else {
				return null;
			}
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Uses the decor view's current size, which is 0x0 before the first layout pass, so frames
	 * computed that early come out as zero.
	 */
	private static Point computeWindowSize(Activity activity) {
		Point p = new Point(0, 0);
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		p.set(decorView.getWidth(), decorView.getHeight());

		return p;
	}

	/**
	 * Creating the same app id again removes and replaces its old ad rather than reusing it.
	 */
	private static void placeAd(String appId, int leftMargin, int topMargin, int width, int height) {

		AdfurikunSdk.setPlatformInfo("cocos", "1.3.0");

		if(adMap.containsKey(appId)) {
			AdfurikunNativeAd ad = (AdfurikunNativeAd) adMap.get(appId);
			if(ad != null) {
				ad.remove();
				adMap.remove(appId);
			}
		}

		AdfurikunNativeAd ad = new AdfurikunNativeAd(activity, appId, width, height);
		ad.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadDelegate());
		ad.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoDelegate());

		adMap.put(appId, ad);

		if(adLayout == null) {
			adLayout = new FrameLayout(activity);
		}

		View adView = ad.getNativeAdView();

		if(adView != null) {
			ViewGroup parent = (ViewGroup) adView.getParent();
			if(parent != null) {
				parent.removeView(adView);
			}
		}

		// The layout wraps its content and is positioned by the margins alone. The ad's own size
		// comes from the width and height given to AdfurikunNativeAd.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;

		// addContentView throws if the view already has a parent, so the shared layout is detached
		// first; each placeAd thus re-adds it with the new margins.
		ViewGroup parent = (ViewGroup) adLayout.getParent();
		if(parent != null) {
			parent.removeView(adLayout);
		}

		activity.addContentView(adLayout, lp);

		// Hidden until showAd. The ad's view is not added to the layout here; layoutAdView adds it
		// on the first frame call.
		setAdVisible(false);

		// In state 0 or after a destroy, the ad is neither resumed nor paused.
		if(state == stateResumed) {
			ad.resume();
		}

		if(state == statePaused) {
			ad.pause();
		}

		AdfurikunNativeAdActivityBridge.appId = appId;
		AdfurikunNativeAdActivityBridge.leftMargin = leftMargin;
		AdfurikunNativeAdActivityBridge.topMargin = topMargin;
		AdfurikunNativeAdActivityBridge.width = width;
		AdfurikunNativeAdActivityBridge.height = height;
	}

	public static void load(final String appId) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					ad.load();
				}
			});
		}
	}

	/**
	 * Params are stored on the calling thread before the load is queued. Null or empty params
	 * store nothing, which leaves any earlier params for the next showAd.
	 */
	public static void loadWithCustomParam(final String appId, final HashMap<String, String> params,
		final float timeout) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			storeCustomParam(appId, params);
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					ad.loadWithTimeout(timeout);
				}
			});
		}
	}

	public static void loadWithTimeout(final String appId, final float timeout) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					ad.loadWithTimeout(timeout);
				}
			});
		}
	}

	private static void runOnGlThread(Activity activity, Runnable r) {
		if(activity != null && activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity)activity).runOnGLThread(r);
		}
	}	

	private static void runOnUiThread(Activity me, Runnable r) {
		if(me != null) {
			me.runOnUiThread(r);
		}
	}	

	private static void storeCustomParam(String appId, HashMap params) {
		try {
			if(params != null && !params.isEmpty()) {
				customParamMap.put(appId, params);
			}
		} catch(Exception e) {
			// Do nothing
		}
	}

	/**
	 * disableAd only queues the detach on the UI thread, while remove and the map update run now
	 * on the calling thread. The SDK is told to drop the app id even when no ad was found.
	 */
	public static void removeAd(String appId) {
		AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			disableAd(appId);
			ad.remove();
			adMap.remove(appId);
		}

		AdfurikunSdk.removeAppId(appId);
	}

	/**
	 * Resizes the ad, adds its view to the shared layout on first use, then moves the whole
	 * layout, so every ad in it shares these margins. Does nothing before placeAd has created the
	 * layout.
	 */
	private static void layoutAdView(AdfurikunNativeAd ad, int leftMargin, int topMargin,
		int width, int height) {

		if(adLayout != null) {
			ad.changeAdSize(width, height);

			View adView = ad.getNativeAdView();

			if(adView != null && adView.getParent() == null) {
				adLayout.addView(adView);
			}

			FrameLayout.LayoutParams lp =
				(FrameLayout.LayoutParams) adLayout.getLayoutParams();

			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;

			lp.setMargins(leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);

			adLayout.setLayoutParams(lp);
		}
	}

	/**
	 * Converts a rectangle in a base_w by base_h design space into window pixels measured from the
	 * top-left. In the design space y is measured from the bottom and gives the top edge. Example:
	 * base 640x960, window 1080x1920, x 0, y 480, w 640, h 96 gives frame 0, 960, 1080, 192.
	 */
	public static void setConvertFrame(final String appId, final float base_w, final float base_h,
		final float x, final float y, final float w, final float h) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					float ny = base_h - y;
					Point p = getWindowSize(getActivity());
					float fx = x / base_w;
					float fy = ny / base_h;
					float fw = w / base_w;
					float fh = h / base_h;
					int nx = (int) (p.x * fx);
					int ny2 = (int) (p.y * fy);
					int nw = (int) (p.x * fw);
					int nh = (int) (p.y * fh);

					applyFrame(ad, nx, ny2, nw, nh);
				}
			});
		}
	}

	/**
	 * The ad takes the full window width. Its height is window width times design_h/design_w.
	 * vGravity is compared with VerticalGravity ordinals: 1 centers, 2 puts the ad at the bottom,
	 * anything else puts it at the top. Example: design 320x50, window 1080x1920 gives nh 168;
	 * bottom gives ny 1752.
	 */
	public static void setFitWidthFrame(final String appId, final float design_w,
		final float design_h, final int vGravity) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					Point p = getWindowSize(getActivity());
					float wh = design_h / design_w;
					int nx = 0;
					int ny = 0;
					int nw = p.x;
					int nh = (int) (p.x * wh);

					if(vGravity == VerticalGravity.CENTER.ordinal()) {
						// With the documented example, nh 168 in a 1920-high window gives ny 960 -
						// 84 = 876.
						ny = (int) ((float)p.y * 0.5 - (float)nh * 0.5);
					} else if(vGravity == VerticalGravity.BOTTOM.ordinal()) {
						ny = p.y - nh;
					}

					applyFrame(ad, nx, ny, nw, nh);
				}
			});
		}
	}

	/**
	 * x, y, width and height are taken as window pixels with no conversion.
	 */
	public static void setFrame(final String appId, final int x, final int y,
		final int width, final int height) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					applyFrame(ad, x, y, width, height);
				}
			});
		}
	}

	/**
	 * Scales the ad by its ratio to the given screen size, then aligns it by ordinals; values
	 * other than CENTER, RIGHT or BOTTOM give 0. Example: screen 640x960, ad 320x96, window
	 * 1080x1920 gives 540x192. CENTER and BOTTOM then give x 270 and y 1728.
	 */
	public static void setFrameGravity(final String appId, final float screenWidth,
		final float screenHeight, final float adWidth, final float adHeight,
		final int horizontal, final int vertical) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					Point p = getWindowSize(getActivity());
					float fw = adWidth / screenWidth;
					float fh = adHeight / screenHeight;
					int nw = (int) (p.x * fw);
					int nh = (int) (p.y * fh);
					int nx = 0;
					int ny = 0;

					if(horizontal == HorizontalGravity.CENTER.ordinal()) {
						nx = (int) ((float)p.x * 0.5 - (float)nw * 0.5);
					} else if(horizontal == HorizontalGravity.RIGHT.ordinal()) {
						nx = p.x - nw;
					}

					if(vertical == VerticalGravity.CENTER.ordinal()) {
						ny = (int) ((float)p.y * 0.5 - (float)nh * 0.5);
					} else if(vertical == VerticalGravity.BOTTOM.ordinal()) {
						ny = p.y - nh;
					}

					applyFrame(ad, nx, ny, nw, nh);
				}
			});
		}
	}

	public static void setTrackingId(String appId, HashMap<String, String> params) {
		AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			ad.setTrackingId(params);
		}
	}

	/**
	 * Shows the shared layout before playing, and hands over the stored custom params, which may
	 * be null.
	 */
	public static void showAd(final String appId) {
		final AdfurikunNativeAd ad = findAd(appId);
		if(ad != null) {
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					updateVisibility(true);
					ad.play(takeCustomParam(appId));
				}
			});
		}
	}

	/**
	 * INVISIBLE keeps the layout's place. It acts on the shared layout, so every ad's view is
	 * hidden or shown together.
	 */
	private static void setAdVisible(boolean isVisible) {
		if(adLayout == null) {
			return;
		}

		if(isVisible) {
			adLayout.setVisibility(View.VISIBLE);
			adLayout.bringToFront();
		} else {
			adLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Removes every ad, which also drops each app id from the SDK, and only then marks the state.
	 * The remembered appId and frame survive for the constructor.
	 */
	public void onActivityDestroy() {
		if(!adMap.isEmpty()) {
			// Copy the keys, since removeAd modifies the map while iterating
			Set<String> keys = new HashSet<String>(adMap.keySet());
			for(String key : keys) {
				removeAd(key);
			}
			adMap.clear();
			customParamMap.clear();
		}

		state = stateDestroyed;
	}

	/**
	 * Only records the state; placeAd reads it for ads created afterwards.
	 */
	public void onActivityPause() {
		state = statePaused;
	}

	public void onActivityResume() {
		state = stateResumed;
	}

	/**
	 * Creates the ad with a zero frame and size, and records that zero placement for re-creation.
	 * A frame call must follow before the ad gets a size.
	 */
	public static void initializeWithAppID(final String appId) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				createAd(appId, 0, 0, 0, 0);
			}
		});
	}

	/**
	 * Implemented in native game code and called only on the GL thread; error types are sent as
	 * ordinals.
	 */
	public static native void onNativeAdClicked(String appId);
	public static native void onNativeAdLoadError(String appId, int errorType);
	public static native void onNativeAdLoadFinish(String appId);
	public static native void onNativeAdPlayFail(String appId, int errorType);
	public static native void onNativeAdPlayFinish(String appId, boolean isRewarded);
	public static native void onNativeAdPlayStart(String appId);

	private static class AdfurikunNativeAdLoadDelegate implements AdfurikunNativeAdLoadListener {
		@Override
		public void onNativeAdLoadError(final AdfurikunMovieError error,
			final String appId) {
			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						AdfurikunNativeAdActivityBridge.onNativeAdLoadError(appId, error.getErrorType().ordinal());
					}
				});
		}

		@Override
		public void onNativeAdLoadFinish(final AdfurikunNativeAdInfo adInfo,
			final String appId) {
			// Looked up when loading finishes. If the app id has been removed meanwhile, the game
			// gets a load error with OTHER_ERROR instead of a finish.
			final AdfurikunNativeAd ad = getAd(appId);

			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						if(ad != null) {
							AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(appId);
						} else {
							AdfurikunNativeAdActivityBridge.onNativeAdLoadError(
								appId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
						}
					}
				});
		}
	}

	private static class AdfurikunNativeAdVideoDelegate implements AdfurikunNativeAdVideoListener {
		@Override
		public void onNativeAdViewClicked(final String appId) {
			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						onNativeAdClicked(appId);
					}
				});
		}

		@Override
		public void onNativeAdViewPlayFail(final String appId, final AdfurikunMovieError error) {
			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						onNativeAdPlayFail(appId, error.getErrorType().ordinal());
					}
				});
		}

		/**
		 * isCompleteReading is passed on as the native isRewarded flag.
		 */
		@Override
		public void onNativeAdViewPlayFinish(final String appId, final boolean isCompleteReading) {
			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						onNativeAdPlayFinish(appId, isCompleteReading);
					}
				});
		}

		@Override
		public void onNativeAdViewPlayStart(final String appId) {
			postToGlThread(getActivity(), 
				new Runnable() {
					@Override
					public void run() {
						onNativeAdPlayStart(appId);
					}
				});
		}
	}
}
