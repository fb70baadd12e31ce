/*
 * Robolectric shadows that replace the static native callbacks of five ad bridge classes: app
 * open, interstitial, banner, rectangle and native ad. Each shadowed method appends one
 * space-separated text entry to the shared calls list instead of reaching the game engine. A test
 * drives a bridge and then reads the list to see which callbacks fired and in what order. All five
 * nested shadows write to that single list, and nothing in this class empties it.
 */
package jp.tjkapp.adfurikun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge;
import jp.tjkapp.adfurikun.banner.cocos2dx.AdfurikunBannerActivityBridge;
import jp.tjkapp.adfurikun.interstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.nativead.cocos2dx.AdfurikunNativeAdActivityBridge;
import jp.tjkapp.adfurikun.rectangle.cocos2dx.AdfurikunRectangleActivityBridge;

/**
 * Stands for the engine's side of the ad bridges' native callbacks: records each call.
 */
public class AdfurikunEngine {
	/**
	 * Entries appear in call order across all bridges. Banner, rectangle and native ad use the
	 * same prefixes (loadFinish, loadError, playStart, playFinish), so an entry alone does not say
	 * which of those three fired.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Robolectric matches shadow methods by name and parameter types, so each method here must
	 * keep the bridge's exact signature to stand in for it.
	 */
	@Implements(AdfurikunAppOpenAdActivityBridge.class)
	public static class AppOpen {
		@Implementation
		protected static void onPrepareSuccess(String appId) {
			calls.add("prepareSuccess " + appId);
		}

		@Implementation
		protected static void onPrepareFailure(String appId, int errorCode) {
			calls.add("prepareFailure " + appId + " " + errorCode);
		}

		@Implementation
		protected static void onStartPlaying(String appId, String adnetworkKey) {
			calls.add("start " + appId + " " + adnetworkKey);
		}

		@Implementation
		protected static void onAdClose(String appId, String adnetworkKey) {
			calls.add("close " + appId + " " + adnetworkKey);
		}

		/**
		 * The entry keeps the app id and error code but not adnetworkKey, so ("app1", "netA", 3)
		 * records "failedPlaying app1 3".
		 */
		@Implementation
		protected static void onFailedPlaying(String appId, String adnetworkKey, int errorCode) {
			calls.add("failedPlaying " + appId + " " + errorCode);
		}
	}

	@Implements(AdfurikunInterstitialActivityBridge.class)
	public static class Interstitial {
		@Implementation
		protected static void onPrepareSuccess(String appId, boolean isPrepared) {
			calls.add("prepareSuccess " + appId + " " + isPrepared);
		}

		@Implementation
		protected static void onPrepareFailure(String appId, int errorCode) {
			calls.add("prepareFailure " + appId + " " + errorCode);
		}

		@Implementation
		protected static void onStartPlaying(String appId, String adnetworkKey) {
			calls.add("start " + appId + " " + adnetworkKey);
		}

		/**
		 * This entry and the close, click and failedPlaying entries below carry only the app id,
		 * so a test cannot check the network key for them.
		 */
		@Implementation
		protected static void onFinishedPlaying(String appId, String adnetworkKey) {
			calls.add("finish " + appId);
		}

		@Implementation
		protected static void onAdClose(String appId, String adnetworkKey) {
			calls.add("close " + appId);
		}

		@Implementation
		protected static void onClick(String appId, String adnetworkKey) {
			calls.add("click " + appId);
		}

		@Implementation
		protected static void onFailedPlaying(String appId, String adnetworkKey) {
			calls.add("failedPlaying " + appId);
		}
	}

	@Implements(AdfurikunBannerActivityBridge.class)
	public static class Banner {
		@Implementation
		protected static void onBannerLoadFinish(String appId) {
			calls.add("loadFinish " + appId);
		}

		@Implementation
		protected static void onBannerLoadError(String appId, int errorType) {
			calls.add("loadError " + appId + " " + errorType);
		}

		@Implementation
		protected static void onBannerPlayStart(String appId) {
			calls.add("playStart " + appId);
		}

		@Implementation
		protected static void onBannerPlayFinish(String appId, boolean result) {
			// The result flag is printed after the id, as "playFinish app1 false".
			calls.add("playFinish " + appId + " " + result);
		}

		@Implementation
		protected static void onBannerPlayFail(String appId, int errorType) {
			calls.add("playFail " + appId + " " + errorType);
		}
	}

	@Implements(AdfurikunRectangleActivityBridge.class)
	public static class Rectangle {
		@Implementation
		protected static void onRectangleLoadFinish(String appId) {
			calls.add("loadFinish " + appId);
		}

		@Implementation
		protected static void onRectangleLoadError(String appId, int errorType) {
			calls.add("loadError " + appId + " " + errorType);
		}

		@Implementation
		protected static void onRectanglePlayStart(String appId) {
			calls.add("playStart " + appId);
		}

		@Implementation
		protected static void onRectanglePlayFinish(String appId, boolean isAdInterrupted) {
			calls.add("playFinish " + appId + " " + isAdInterrupted);
		}
	}

	@Implements(AdfurikunNativeAdActivityBridge.class)
	public static class NativeAd {
		@Implementation
		protected static void onNativeAdLoadFinish(String appId) {
			calls.add("loadFinish " + appId);
		}

		@Implementation
		protected static void onNativeAdLoadError(String appId, int errorType) {
			calls.add("loadError " + appId + " " + errorType);
		}

		@Implementation
		protected static void onNativeAdPlayStart(String appId) {
			calls.add("playStart " + appId);
		}

		@Implementation
		protected static void onNativeAdPlayFinish(String appId, boolean isRewarded) {
			calls.add("playFinish " + appId + " " + isRewarded);
		}
	}
}
