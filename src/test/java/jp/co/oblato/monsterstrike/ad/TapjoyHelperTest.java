/*
 * Checks that TapjoyHelper forwards its session, user and event calls to Tapjoy only when the
 * app's manifest meta-data holds a non-empty SDK key. Tapjoy.sent records each call as a string,
 * in order. The Engine shadow fixes the stage numbers that the tutorial event reports.
 */
package jp.co.oblato.monsterstrike.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapjoyHelperTest.Engine.class)
public class TapjoyHelperTest {

	/** Stands for the engine's stage numbers. */
	@Implements(TapjoyHelper.class)
	public static class Engine {
		@Implementation
		protected static int getCurStagePhaseNo() {
			// Together with the 10 below, this yields "(Last:3 / Total:10)" in the tutorial event.
			return 3;
		}

		@Implementation
		protected static int getMaxStagePhaseNo() {
			return 10;
		}
	}

	@Before
	public void setUp() {
		// The record is static, so it is cleared before each test.
		Tapjoy.sent.clear();
	}

	private static void setSdkKey(String key) {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Writes the key into the installed package's meta-data, which is what TapjoyHelper reads
		// it from.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
				.applicationInfo.metaData.putString("jp.co.oblato.monsterstrike.TAPJOY_SDK_KEY", key);
	}

	private static void sendEverything() {
		// init is called reflectively; the 5 shows up as "friendCount 5".
		ReflectionHelpers.callStaticMethod(TapjoyHelper.class, "init", ClassParameter.from(int.class, 5));
		TapjoyHelper.startSession();
		TapjoyHelper.setUserId("user-1");
		TapjoyHelper.setUserLevel(42);
		TapjoyHelper.trackDidFinishTutorialEvent(true);
		TapjoyHelper.trackEventUsedOrbs("continue", 2);
		TapjoyHelper.trackInvitationCampaignEvent("sent", "LINE");
		TapjoyHelper.trackPurchaseEvent("gem.120", "TWD", 120.0);
		TapjoyHelper.trackSocialFriendshipEvent("friend-9");
		TapjoyHelper.endSession();
	}

	@Test
	public void enabledEventsReachTapjoy() {
		setSdkKey("sdk-key");
		sendEverything();
		// Connect is preceded by debug false and followed by friendCount and appDataVersion,
		// before the session starts. Arguments the helper doesn't pass appear as null:
		// trackEventUsedOrbs("continue", 2) becomes "event Items/Use Orbs continue null 2".
		assertEquals("[debug false, connect sdk-key, friendCount 5, appDataVersion 6.0.0, startSession, userId user-1, userLevel 42, "
				+ "event Scenario/Tutorial Complete (Last:3 / Total:10), event Items/Use Orbs continue null 2, "
				+ "event Social/Invitation sent LINE, purchase gem.120 TWD 120.0 null, event Social/Friendship friend-9 null, endSession]",
				Tapjoy.sent.toString());
	}

	@Test
	public void disabledSendsNothing() {
		// An empty key suppresses every call, including the debug and connect calls.
		setSdkKey("");
		sendEverything();
		assertTrue(Tapjoy.sent.isEmpty());
	}
}
