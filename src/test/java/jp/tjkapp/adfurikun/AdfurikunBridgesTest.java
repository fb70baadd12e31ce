/*
 * Drives five ad bridges (app-open, interstitial, banner, rectangle and native) on a started
 * MonsterStrike activity. AdfurikunEngine's shadows record every bridge's native callbacks in one
 * shared list. Loads finish on the main looper after a timeout given in seconds, so tests advance
 * the looper's clock with idleFor before checking readiness or calls. Failures are set up in
 * advance with AdfurikunSdk.failNextLoad. The bridges' static maps are read by reflection to reach
 * the SDK objects and check what the bridges handed them.
 */
package jp.tjkapp.adfurikun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;
import jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge;
import jp.tjkapp.adfurikun.banner.cocos2dx.AdfurikunBannerActivityBridge;
import jp.tjkapp.adfurikun.interstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.nativead.cocos2dx.AdfurikunNativeAdActivityBridge;
import jp.tjkapp.adfurikun.rectangle.cocos2dx.AdfurikunRectangleActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangle;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, AdfurikunEngine.AppOpen.class, AdfurikunEngine.Interstitial.class,
		AdfurikunEngine.Banner.class, AdfurikunEngine.Rectangle.class, AdfurikunEngine.NativeAd.class})
public class AdfurikunBridgesTest {
	private ActivityController<MonsterStrike> controller;
	private MonsterStrike activity;

	@Before
	public void setUp() {
		// The list is static and shared by all five shadows, so one clear resets them all.
		AdfurikunEngine.calls.clear();
		controller = MonsterStrikeTest.start();
		activity = controller.get();
	}

	private static void idleFor(long millis) {
		// Advances the main looper's clock by millis and runs whatever falls due; 0 runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String calls() {
		return AdfurikunEngine.calls.toString();
	}

	@Test
	public void appOpen() {
		AdfurikunAppOpenAdActivityBridge.initializeWithAppID("open-1");
		AdfurikunAppOpenAdActivityBridge.load("open-1", 2.7f);
		// With the 2.7 second timeout the ad is not ready at 1999 ms but is one millisecond later,
		// at 2000 ms, not at 2700.
		idleFor(1999);
		assertFalse(AdfurikunAppOpenAdActivityBridge.isPrepared("open-1"));
		idleFor(1);
		assertTrue(AdfurikunAppOpenAdActivityBridge.isPrepared("open-1"));
		AdfurikunAppOpenAdActivityBridge.play("open-1");
		idleFor(0);
		// Play reports start and close, each with 6019, after the earlier prepare success.
		assertEquals("[prepareSuccess open-1, start open-1 6019, close open-1 6019]", calls());

		AdfurikunEngine.calls.clear();
		AdfurikunSdk.failNextLoad(AdfurikunMovieError.MovieErrorType.NO_AD);
		// With the failure set and timeout 0, play comes before the load has finished. The failed
		// play is recorded first, then the load's failure, both with 1001.
		AdfurikunAppOpenAdActivityBridge.load("open-1", 0);
		AdfurikunAppOpenAdActivityBridge.play("open-1");
		idleFor(0);
		assertEquals("[failedPlaying open-1 1001, prepareFailure open-1 1001]", calls());
	}

	@Test
	public void interstitial() {
		AdfurikunInterstitialActivityBridge.initializeWithAppID("inter-1");
		// Playing before any load gives failedPlaying, the first entry in the expected list.
		AdfurikunInterstitialActivityBridge.play("inter-1");
		// The 1 second timeout falls due at exactly 1000 ms, when readiness is checked.
		AdfurikunInterstitialActivityBridge.loadWithTimeout("inter-1", 1f);
		idleFor(1000);
		assertTrue(AdfurikunInterstitialActivityBridge.isPrepared("inter-1"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "3");
		// The same map goes to setTrackingId and to play; assertSame below checks that the SDK
		// object holds these very instances.
		AdfurikunInterstitialActivityBridge.setTrackingId("inter-1", params);
		AdfurikunInterstitialActivityBridge.play("inter-1", params);
		AdfurikunInter inter = (AdfurikunInter) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunInterstitialActivityBridge.class, "interMap")).get("inter-1");
		inter.click();
		idleFor(0);
		assertSame(params, inter.trackingId);
		assertSame(params, inter.playParams);
		assertEquals("[failedPlaying inter-1, prepareSuccess inter-1 true, start inter-1 6006, finish inter-1, close inter-1, click inter-1]", calls());

		AdfurikunEngine.calls.clear();
		AdfurikunSdk.failNextLoad(AdfurikunMovieError.MovieErrorType.LOADING);
		AdfurikunInterstitialActivityBridge.load("inter-1");
		idleFor(0);
		// The LOADING failure arrives as prepareFailure with 1002.
		assertEquals("[prepareFailure inter-1 1002]", calls());
	}

	@Test
	public void interstitialResumesWithTheActivity() {
		// Initialized while the activity is paused, the SDK object is not resumed; resuming the
		// activity resumes it, so the bridge follows the activity's lifecycle.
		controller.pause();
		AdfurikunInterstitialActivityBridge.initializeWithAppID("inter-2");
		AdfurikunInter inter = (AdfurikunInter) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunInterstitialActivityBridge.class, "interMap")).get("inter-2");
		assertFalse(inter.resumed);
		controller.resume();
		assertTrue(inter.resumed);
	}

	@Test
	public void bannerPlacedShownAndRemoved() {
		// The frame is x 10, y 20, width 320, height 50, and the bridge adds its layout to the
		// activity's content view.
		AdfurikunBannerActivityBridge.initializeWithAppID("banner-1", 10, 20, 320, 50);
		FrameLayout layout = AdfurikunBannerActivityBridge.bannerLayout;
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		AdfurikunBannerActivityBridge.loadWithTimeout("banner-1", 0.5f);
		// A 0.5 second timeout, so the load finishes at 500 ms.
		idleFor(500);
		AdfurikunBannerActivityBridge.showAd("banner-1");
		idleFor(0);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals("[loadFinish banner-1, playStart banner-1, playFinish banner-1 true]", calls());

		// setFrame puts x and y into the layout's margins and the width and height onto its first
		// child.
		AdfurikunBannerActivityBridge.setFrame("banner-1", 5, 6, 300, 40);
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(5, frame.leftMargin);
		assertEquals(6, frame.topMargin);
		assertEquals(300, layout.getChildAt(0).getLayoutParams().width);

		View decor = activity.getWindow().getDecorView();
		// A 640 by 100 banner, fitted to the width and placed at the bottom. The expected height
		// is the decor height times 100/640: on a decor 800 high, (int)(800 * 0.15625) = 125, so
		// the top margin is 800 - 125 = 675.
		AdfurikunBannerActivityBridge.setFitWidthFrame("banner-1", 640, 100, AdfurikunBannerActivityBridge.VerticalGravity.BOTTOM.ordinal());
		int height = (int) (decor.getHeight() * (100 / 640f));
		assertEquals(decor.getHeight() - height, ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);
		assertEquals(height, layout.getChildAt(0).getLayoutParams().height);
		// Design size 640 by 960, banner 320 by 96, aligned right. The banner spans half the
		// width, so the left margin is the width minus that half: on a 480-wide decor, 480 - 240 =
		// 240.
		AdfurikunBannerActivityBridge.setFrameGravity("banner-1", 640, 960, 320, 96, AdfurikunBannerActivityBridge.HorizontalGravity.RIGHT.ordinal(), 0);
		assertEquals(decor.getWidth() - (int) (decor.getWidth() * 0.5f), ((FrameLayout.LayoutParams) layout.getLayoutParams()).leftMargin);
		// y is counted from the bottom of the 960-high design: 960 - 0 - 96 = 864. On an 800-high
		// decor the top margin is (int)(800 * 864/960) = 720.
		AdfurikunBannerActivityBridge.setConvertFrame("banner-1", 640, 960, 0, 0, 640, 96);
		assertEquals((int) (decor.getHeight() * (864 / 960f)), ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);

		AdfurikunBanner banner = (AdfurikunBanner) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunBannerActivityBridge.class, "banners")).get("banner-1");
		// removeAd empties and hides the layout, drops the SDK's banner view and removes the app
		// id from AdfurikunSdk.appIds.
		AdfurikunBannerActivityBridge.removeAd("banner-1");
		assertEquals(0, layout.getChildCount());
		assertEquals(View.INVISIBLE, layout.getVisibility());
		assertNull(banner.getBannerView());
		assertFalse(AdfurikunSdk.appIds.contains("banner-1"));
	}

	@Test
	public void bannerLoadError() {
		AdfurikunBannerActivityBridge.initializeWithAppID("banner-2");
		AdfurikunSdk.failNextLoad(AdfurikunMovieError.MovieErrorType.NOT_NETWORK_CONNECTED);
		AdfurikunBannerActivityBridge.load("banner-2");
		idleFor(0);
		// NOT_NETWORK_CONNECTED reaches the engine as error 0.
		assertEquals("[loadError banner-2 0]", calls());
	}

	@Test
	public void rectangle() {
		AdfurikunRectangleActivityBridge.initializeWithAppID("rect-1", 0, 0, 300, 250);
		AdfurikunRectangleActivityBridge.load("rect-1");
		idleFor(0);
		AdfurikunRectangleActivityBridge.showAd("rect-1");
		// setFrame is called before the looper runs; the margin is read only after idle.
		AdfurikunRectangleActivityBridge.setFrame("rect-1", 7, 8, 300, 250);
		idleFor(0);
		FrameLayout container = AdfurikunRectangleActivityBridge.container;
		assertEquals(7, ((FrameLayout.LayoutParams) container.getLayoutParams()).leftMargin);
		assertEquals(1, container.getChildCount());
		assertEquals("[loadFinish rect-1, playStart rect-1, playFinish rect-1 true]", calls());

		AdfurikunRectangle rectangle = (AdfurikunRectangle) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunRectangleActivityBridge.class, "rectangles")).get("rect-1");
		// After removeAd and a looper run, the container is empty and the SDK's rectangle view is
		// gone.
		AdfurikunRectangleActivityBridge.removeAd("rect-1");
		idleFor(0);
		assertEquals(0, container.getChildCount());
		assertNull(rectangle.getRectangleView());

		AdfurikunEngine.calls.clear();
		AdfurikunRectangleActivityBridge.initializeWithAppID("rect-2", 0, 0, 300, 250);
		AdfurikunRectangle rect2 = (AdfurikunRectangle) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunRectangleActivityBridge.class, "rectangles")).get("rect-2");
		// The listener the bridge gave the SDK is read by reflection and fired directly, as the
		// SDK would on a failed load.
		AdfurikunRectangleLoadListener sdkSide = ReflectionHelpers.getField(rect2, "loadListener");
		sdkSide.onRectangleLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID), "rect-2");
		// The error is not passed on at once: nothing is recorded until the looper runs, and then
		// INVALID_APP_ID arrives as 3.
		assertEquals("[]", calls());
		idleFor(0);
		assertEquals("[loadError rect-2 3]", calls());
	}

	@Test
	public void nativeAd() {
		AdfurikunNativeAdActivityBridge.initializeWithAppID("native-1", 0, 0, 320, 180);
		AdfurikunNativeAdActivityBridge.loadWithTimeout("native-1", 0.25f);
		// A 0.25 second timeout, due at 250 ms.
		idleFor(250);
		AdfurikunNativeAdActivityBridge.showAd("native-1");
		AdfurikunNativeAdActivityBridge.setFrame("native-1", 3, 4, 320, 180);
		idleFor(0);
		assertEquals("[loadFinish native-1, playStart native-1, playFinish native-1 true]", calls());
		AdfurikunNativeAd ad = (AdfurikunNativeAd) ((HashMap<?, ?>) ReflectionHelpers.getStaticField(AdfurikunNativeAdActivityBridge.class, "adMap")).get("native-1");
		assertEquals("Ad for native-1", ad.adInfo.getTitle());
		assertEquals("A native ad of native-1", ad.adInfo.getDescription());
		// The native view is created with the activity as its context.
		assertSame(activity, ad.getNativeAdView().getContext());
		View decor = activity.getWindow().getDecorView();
		AdfurikunNativeAdActivityBridge.setFitWidthFrame("native-1", 320, 50, AdfurikunNativeAdActivityBridge.VerticalGravity.BOTTOM.ordinal());
		// Fitting to the width scales the height by the decor width: on a 480-wide decor,
		// (int)(480 * 50/320) = 75.
		assertEquals((int) (decor.getWidth() * (50 / 320f)), ad.getNativeAdView().getLayoutParams().height);

		AdfurikunNativeAdActivityBridge.removeAd("native-1");
		idleFor(0);
		assertNull(ad.getNativeAdView());
	}

	@Test
	public void nativeAdNetworkByKey() {
		// Each key is checked against the network at the same index; 9998 and 9991 share one
		// network, while 9990 and the empty key give null.
		String[] keys = {"6019", "6033", "6212", "7500", "9998", "9991", "9990", ""};
		AdfurikunAdNetwork.AdNetwork[] networks = {AdfurikunAdNetwork.AdNetwork.ADMOB, AdfurikunAdNetwork.AdNetwork.UNITY_ADS,
				AdfurikunAdNetwork.AdNetwork.APPLOVIN, AdfurikunAdNetwork.AdNetwork.RTB_PANGLE, AdfurikunAdNetwork.AdNetwork.JS_TAG,
				AdfurikunAdNetwork.AdNetwork.JS_TAG, null, null};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], networks[i], new AdfurikunNativeAdInfo(null, keys[i], "id", "t", "d").getAdNetwork());
		}
		// A null key gives the media type Unknown.
		assertEquals("Unknown", new AdfurikunNativeAdInfo(null, null, "id", "t", "d").getMediaType());
	}

	@Test
	public void optionsReachTheSdk() {
		// Each setter writes into AdfurikunSdk's static fields; the assertions show that debug
		// mode also turns on detail logging and that test mode sets the ad network test mode.
		AdfurikunOptions.setDebugMode(activity, true);
		AdfurikunOptions.setTestMode(activity, true);
		AdfurikunOptions.setChildDirected(true);
		AdfurikunOptions.setGoogleFamiliesPolicy(true);
		AdfurikunOptions.setHasUserConsent(true);
		AdfurikunOptions.setMovieSoundState(false);
		AdfurikunOptions.setRegion(1);
		assertSame(activity, AdfurikunSdk.context);
		assertTrue(AdfurikunSdk.debugMode && AdfurikunSdk.detailLog && AdfurikunSdk.adNetworkTestMode && AdfurikunSdk.childDirected
				&& AdfurikunSdk.googleFamiliesPolicy && AdfurikunSdk.hasUserConsent && !AdfurikunSdk.soundState);
		// setRegion takes an index into Region.values(), so 1 picks the second region.
		assertEquals(AdfurikunSdk.Region.values()[1], AdfurikunSdk.region);
		assertEquals(AdfurikunSdk.getVersion(), AdfurikunOptions.version());
		// An index equal to the number of regions throws ArrayIndexOutOfBoundsException.
		try {
			AdfurikunOptions.setRegion(AdfurikunSdk.Region.values().length);
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}
}
