/*
 * Bridges Adfurikun interstitial ads to a Cocos2d-x game. Static calls from the game create, load
 * and play one AdfurikunInter per app id on the UI thread. Each ad's listener sends its events
 * back through native methods on the GL thread. The ads live in a static map and share one static
 * activity and lifecycle state. An instance must be constructed with the activity before any
 * static call does anything, and the activity's destroy, pause and resume must be forwarded to the
 * instance methods.
 */
package jp.tjkapp.adfurikun.interstitial.cocos2dx;

import android.app.Activity;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.InterData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunInterstitialActivityBridge {
	private static Activity activity;
	/**
	 * Lifecycle codes. state starts at 0, which matches none of them, so the first construction
	 * never re-initializes and no ad is resumed before the first resume is reported.
	 */
	private static int stateResumed = 1;
	private static int statePaused = 2;
	private static int stateDestroyed = 3;
	private static int state;
	private static HashMap interMap = new HashMap();
	/**
	 * Last app id passed to initializeWithAppID. It survives onActivityDestroy so the next
	 * constructor can re-create it.
	 */
	private static String pendingAppId = null;

	public AdfurikunInterstitialActivityBridge(Activity activity) {
		this.activity = activity;

		// Only after a destroy: the map is empty then, so the remembered app id is set up again
		// against the new activity.
		if(state == stateDestroyed && pendingAppId != null) {
			initializeWithAppID(pendingAppId);
		}
	}

	static int getStateResumed() {
		return stateResumed;
	}

	static Activity getActivity() {
		return activity;
	}

	static int getState() {
		return state;
	}

	static HashMap getInterMap() {
		return interMap;
	}

	static void setPendingAppId(String pendingAppId) {
		AdfurikunInterstitialActivityBridge.pendingAppId = pendingAppId;
	}

	static void postToGlThread(Runnable r) {
		runOnGlThread(r);
	}

	/**
	 * Runs on the UI thread, and the request is dropped while no activity is set. An existing
	 * entry is reused, so calling twice with the same id keeps one ad and one listener.
	 */
	public static void initializeWithAppID(final String appId) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				AdfurikunInter inter = null;

				if(interMap.containsKey(appId)) {
					inter = (AdfurikunInter) interMap.get(appId);
				} else {
					inter = new AdfurikunInter(appId, activity, true);
					inter.setAdfurikunInterListener(new AdfurikunInterDelegate(appId));
					interMap.put(appId, inter);
				}

				AdfurikunSdk.setPlatformInfo("cocos", "1.3.0");

				// A new ad is resumed here only if the activity is already resumed; otherwise
				// onActivityResume resumes it later.
				if(state == stateResumed) {
					inter.onResume();
				}

				// Only the most recent app id is remembered. Re-creation acts on that one entry
				// alone.
				setPendingAppId(appId);
			}
		});
	}

	/**
	 * Checked on the calling thread, while initializeWithAppID takes effect only when its
	 * UI-thread task runs. An id whose initialization is still queued, or never happened, gives
	 * false.
	 */
	public static boolean isPrepared(String appId) {
		if(interMap.containsKey(appId)) {
			return ((AdfurikunInter) interMap.get(appId)).isPrepared();
		} else {
			return false;
		}
	}

	/**
	 * Events are dropped when the activity is null or not a Cocos2dxActivity, since instanceof is
	 * false for both.
	 */
	private static void runOnGlThread(Runnable r) {
		if(activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity)activity).runOnGLThread(r);
		}
	}	

	private static void runOnUiThread(Activity me, Runnable r) {
		if(me != null) {
			me.runOnUiThread(r);
		}
	}	

	/**
	 * Unknown app ids are ignored. The lookup happens inside the UI-thread task, so a load
	 * requested from another thread right after initializeWithAppID runs after the queued
	 * initialization.
	 */
	public static void load(final String appId) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				if(interMap.containsKey(appId)) {
					((AdfurikunInter) interMap.get(appId)).load();
				}
			}
		});
	}

	public static void loadWithTimeout(final String appId, final float timeout) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				if(interMap.containsKey(appId)) {
					((AdfurikunInter) interMap.get(appId)).loadWithTimeout(timeout);
				}
			}
		});
	}

	public static void play(final String appId) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				if(interMap.containsKey(appId)) {
					((AdfurikunInter) interMap.get(appId)).play();
				}
			}
		});
	}

	/**
	 * Unlike load and play, this runs directly on the calling thread and has no effect until the
	 * app id's ad exists.
	 */
	public static void setTrackingId(String appId, HashMap<String, String> params) {
		if(interMap.containsKey(appId)) {
			((AdfurikunInter) interMap.get(appId)).setTrackingId(params);
		}
	}

	public void onActivityDestroy() {
		state = stateDestroyed;
		// Every entry is destroyed and removed; re-creation sets up the last initialized app id
		// again.
		for(Object inter : interMap.values()) {
			((AdfurikunInter) inter).onDestroy();
		}
		interMap.clear();
	}

	/**
	 * Only records the state; entries are not paused here, and the state decides whether
	 * initializeWithAppID resumes a new ad.
	 */
	public void onActivityPause() {
		state = statePaused;
	}

	public void onActivityResume() {
		state = stateResumed;
		for(Object inter : interMap.values()) {
			((AdfurikunInter) inter).onResume();
		}
	}

	public static void play(final String appId, final HashMap<String, String> params) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				if(interMap.containsKey(appId)) {
					((AdfurikunInter) interMap.get(appId)).play(params);
				}
			}
		});
	}

	/**
	 * Implemented in native game code. The delegate calls them only on the GL thread and tags each
	 * event with the app id its ad was created for.
	 */
	public static native void onAdClose(String appId, String adnetworkKey);
	public static native void onClick(String appId, String adnetworkKey);
	public static native void onFailedPlaying(String appId, String adnetworkKey);
	public static native void onFinishedPlaying(String appId, String adnetworkKey);
	public static native void onPrepareFailure(String appId, int errorCode);
	public static native void onPrepareSuccess(String appId, boolean isPrepared);
	public static native void onStartPlaying(String appId, String adnetworkKey);

	/**
	 * One delegate per ad, holding the app id so the game can tell events from different ads
	 * apart.
	 */
	private static class AdfurikunInterDelegate implements AdfurikunInterListener {
		private String appId;
		public AdfurikunInterDelegate(String id) {
			appId = id;
		}

		static String getAppId(AdfurikunInterDelegate delegate) {
			return delegate.appId;
		}

		@Override
		public void onAdClose(final InterData interData) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onAdClose(getAppId(AdfurikunInterDelegate.this), interData.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onClick(final InterData interData) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onClick(getAppId(AdfurikunInterDelegate.this), interData.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onFailedPlaying(final InterData interData, final AdfurikunMovieError error) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onFailedPlaying(getAppId(AdfurikunInterDelegate.this), interData.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onFinishedPlaying(final InterData interData) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onFinishedPlaying(getAppId(AdfurikunInterDelegate.this), interData.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onStartPlaying(final InterData interData) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onStartPlaying(getAppId(AdfurikunInterDelegate.this), interData.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onStartShowing(InterData interData) {
		}

		@Override
		public void onPrepareFailure(final AdfurikunMovieError error) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					// -1 stands for a failure reported without an error object.
					int errCode = -1;
					if(error != null) {
						errCode = error.getErrorCode();
					}

					AdfurikunInterstitialActivityBridge.onPrepareFailure(getAppId(AdfurikunInterDelegate.this), errCode);
				}
			});
		}

		@Override
		public void onPrepareSuccess(final boolean isPrepared) {
			postToGlThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onPrepareSuccess(getAppId(AdfurikunInterDelegate.this), isPrepared);
				}
			});
		}
	}
}
