/*
 * Drives VAMPWrapper's static bridge to a rewarded ad on a started MonsterStrike activity. Engine
 * records the wrapper's native callbacks as text in order, so a test can read a whole load, show
 * and close as one string. Tests run the main looper after each load and show before reading
 * calls. A wrapper deleted before its load records nothing. The last tests check that settings
 * passed in as numbers arrive in the SDK classes as the matching enum values.
 */
package jp.obnotia.vampcocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPAdvancedListener;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPManager;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPTargeting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, VAMPWrapperTest.Engine.class})
public class VAMPWrapperTest {

	/** Stands for the engine's side of the wrapper's native callbacks. */
	@Implements(VAMPWrapper.class)
	public static class Engine {
		/**
		 * Static, so setUp clears it before each test.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected void callLoadStart(String placementId, String appIdentifier, String seqId, int contextId) {
			// seqId is left out of every recorded line, so no expected string depends on its
			// value.
			calls.add("loadStart " + placementId + " " + appIdentifier + " " + contextId);
		}

		@Implementation
		protected void callLoadResult(String placementId, String appIdentifier, String seqId, boolean result, String response, int contextId) {
			calls.add("loadResult " + appIdentifier + " " + result + " " + response);
		}

		@Implementation
		protected void callReceive(String placementId, String appIdentifier, String seqId, int contextId) {
			calls.add("receive " + appIdentifier);
		}

		@Implementation
		protected void callFailedToLoad(String placementId, String seqId, int error, int contextId) {
			calls.add("failedToLoad " + error);
		}

		@Implementation
		protected void callOpen(String placementId, String appIdentifier, String seqId, int contextId) {
			calls.add("open");
		}

		@Implementation
		protected void callComplete(String placementId, String appIdentifier, String seqId, int contextId) {
			calls.add("complete");
		}

		@Implementation
		protected void callClose(String placementId, String appIdentifier, String seqId, boolean rewarded, int contextId) {
			calls.add("close " + rewarded);
		}

		@Implementation
		protected static void callGetLocation(String countryCode, String region, int id) {
			calls.add("location " + countryCode + " " + region + " " + id);
		}

		@Implementation
		protected static void callUserConsentRequired(boolean required, int id) {
			calls.add("consentRequired " + required + " " + id);
		}
	}

	@Before
	public void setUp() {
		Engine.calls.clear();
		// Each test runs with a started activity; only the calls recorded after this point are
		// checked.
		MonsterStrikeTest.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void load(VAMPWrapper vamp) {
		// The looper runs right after the load, so its callbacks are recorded before the caller
		// checks them.
		VAMPWrapper.load(vamp, 10, "title", null, null, null);
		idle();
	}

	@Test
	public void loadShowAndDelete() {
		// contextId 7 is echoed back in loadStart.
		VAMPWrapper vamp = VAMPWrapper.newVAMP("placement-1", "5.0.0", 7);
		load(vamp);
		assertTrue(VAMPWrapper.isReady(vamp));
		VAMPWrapper.show(vamp);
		idle();
		// One show adds open, complete and close with rewarded true, after the load's start,
		// result and receive.
		assertEquals("[loadStart placement-1 VAMPStandIn 7, loadResult VAMPStandIn true success, receive VAMPStandIn, open, complete, close true]",
				Engine.calls.toString());

		// After deleteVAMP the same handle is inert: preload records nothing and isReady answers
		// false.
		VAMPWrapper.deleteVAMP(vamp);
		Engine.calls.clear();
		VAMPWrapper.preload(vamp, 10, null, null, null, null);
		idle();
		assertTrue(Engine.calls.isEmpty());
		assertFalse(VAMPWrapper.isReady(vamp));
	}

	@Test
	public void failedLoadSendsTheErrorOrdinal() {
		VAMPWrapper vamp = VAMPWrapper.newVAMP("placement-1", "4.9.9", 7);
		// The forced failure reaches the engine as a load result of false with the error's name,
		// followed by failedToLoad with 3.
		VAMPManager.failNextLoad(VAMPError.NO_ADSTOCK);
		load(vamp);
		assertEquals("[loadStart placement-1 VAMPStandIn 7, loadResult VAMPStandIn false failed NO_ADSTOCK, failedToLoad 3]", Engine.calls.toString());
		assertFalse(VAMPWrapper.isReady(vamp));

		// A load result without a message reaches the engine as "".
		Engine.calls.clear();
		// The ad's listener is fetched by reflection so onLoadResult can be called directly with a
		// null message.
		VAMPRewardedAd ad = ReflectionHelpers.getField(vamp, "rewardedAd");
		((VAMPAdvancedListener) ReflectionHelpers.getField(ad, "listener")).onLoadResult("network", false, null);
		assertEquals("[loadResult network false ]", Engine.calls.toString());
	}

	@Test
	public void deleteRightAfterNewFromAnotherThread() throws Exception {
		final VAMPWrapper[] vamp = new VAMPWrapper[1];
		// Both new and delete happen off the main thread before the main looper runs; the later
		// load still records nothing.
		Thread gl = new Thread(() -> {
			vamp[0] = VAMPWrapper.newVAMP("placement-1", "5.0.0", 7);
			VAMPWrapper.deleteVAMP(vamp[0]);
		});
		gl.start();
		gl.join();
		idle();
		load(vamp[0]);
		assertTrue(Engine.calls.isEmpty());
	}

	@Test
	public void isReadyAnswersFromAnotherThreadWithoutAnAd() throws Exception {
		final AtomicBoolean ready = new AtomicBoolean(true);
		// isReady(null) is asked from another thread. The loop keeps running the main looper
		// between 20 ms joins, up to 100 rounds, so an answer that needs the main thread can still
		// arrive.
		Thread gl = new Thread(() -> ready.set(VAMPWrapper.isReady(null)));
		gl.start();
		for (int i = 0; i < 100 && gl.isAlive(); i++) {
			idle();
			gl.join(20);
		}
		assertFalse(gl.isAlive());
		assertFalse(ready.get());
	}

	@Test
	public void locationAndConsentAnswerByDeviceCountry() {
		// Location reports country US with an empty region and echoes id 5; consent is not
		// required, and id 6 is echoed.
		VAMPWrapper.getLocation(5);
		VAMPWrapper.isEUAccess(6);
		assertEquals("[location US  5, consentRequired false 6]", Engine.calls.toString());
	}

	@Test
	public void settingsReachTheSdk() {
		// The version is reported with a leading v.
		assertEquals("v5.0.0", VAMPWrapper.sdkVersion());
		assertTrue(VAMPWrapper.isSupportedOSVersion());
		VAMPWrapper.setTestMode(true);
		VAMPWrapper.setDebugMode(true);
		VAMPWrapper.setChildDirected(true);
		VAMPWrapper.setMetaAudienceNetworkBidding(true, false);
		assertTrue(VAMPWrapper.isTestMode() && VAMPWrapper.isDebugMode() && VAMPWrapper.isChildDirected()
				&& VAMPWrapper.useMetaAudienceNetworkBidding() && !VAMPWrapper.isMetaAudienceNetworkBiddingTestMode());

		// 1 maps to under-age TRUE and 2 to DENIED; 9 matches nothing and falls back to UNKNOWN.
		VAMPWrapper.setUnderAgeOfConsent(1);
		VAMPWrapper.setUserConsent(2);
		assertEquals(VAMPPrivacySettings.UnderAgeOfConsent.TRUE, VAMPPrivacySettings.getUnderAgeOfConsent());
		assertEquals(VAMPPrivacySettings.ConsentStatus.DENIED, VAMPPrivacySettings.getConsentStatus());
		VAMPWrapper.setUserConsent(9);
		assertEquals(VAMPPrivacySettings.ConsentStatus.UNKNOWN, VAMPPrivacySettings.getConsentStatus());

		// The arguments are gender, year, month and day. 2 gives FEMALE, and month 1 is January,
		// so the birthday is 15 January 2000, built here with GregorianCalendar's zero-based month
		// 0.
		VAMPWrapper.setTargeting(2, 2000, 1, 15);
		assertEquals(VAMPTargeting.Gender.FEMALE, VAMP.getTargeting().getGender());
		assertEquals(new GregorianCalendar(2000, 0, 15).getTime(), VAMP.getTargeting().getBirthday());
		// Gender 7 matches nothing and gives UNKNOWN, and year 0 leaves the birthday null.
		VAMPWrapper.setTargeting(7, 0, 1, 15);
		assertEquals(VAMPTargeting.Gender.UNKNOWN, VAMP.getTargeting().getGender());
		assertEquals(null, VAMP.getTargeting().getBirthday());

		VAMPWrapper.setRewardKey("reward-key");
		assertEquals("reward-key", VAMP.getRewardKey());
	}
}
