/*
 * Checks the sign-in, achievements and cloud save paths that MonsterStrike and MSGooglePlayUtils
 * expose to the engine, signing in by hand through the activity's GameHelper. Engine records the
 * auth, upload and download callbacks of MSGooglePlayUtils as text, and tests compare that list in
 * call order. Saves and loads made while signed out record nothing; each signed-in save or load
 * records one entry.
 */
package jp.co.oblato.monsterstrikeTW.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, GooglePlayTest.Engine.class})
public class GooglePlayTest {

	/** Stands for the engine's side of the TW bridge's native methods. */
	@Implements(MSGooglePlayUtils.class)
	public static class Engine {
		/**
		 * Static and package-visible, so setUp clears it before each test.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void finishedWithUpload(boolean succeeded) {
			calls.add("upload " + succeeded);
		}

		@Implementation
		protected static void finishedWithDownload(boolean succeeded, byte[] data) {
			calls.add("download " + succeeded + " " + Arrays.toString(data));
		}

		@Implementation
		protected static void finishedWithAuth(boolean loggedin, String name) {
			calls.add("auth " + loggedin + " " + name);
		}
	}

	private MonsterStrike activity;
	private GameHelper helper;

	@Before
	public void setUp() {
		Engine.calls.clear();
		activity = MonsterStrikeTest.start().get();
		// The helper belongs to the started activity, so signing in through it changes what
		// MonsterStrike's static methods report.
		helper = activity.getGameHelper();
	}

	@Test
	public void signInToggle() {
		// no sign-in service here: the attempt fails
		MonsterStrike.gameServicesSignIn();
		assertFalse(MonsterStrike.getGooglePlayLoginStatus());

		helper.signIn("player@example.com");
		assertTrue(MonsterStrike.getGooglePlayLoginStatus());
		assertEquals("player@example.com", MonsterStrike.getGooglePlayLoginAccount());

		// While signed in, this call signs out instead, clearing both the status and the account.
		MonsterStrike.gameServicesSignIn();
		assertFalse(MonsterStrike.getGooglePlayLoginStatus());
		assertNull(MonsterStrike.getGooglePlayLoginAccount());
		// The failed attempt reports auth false with an empty name, and the manual sign-in reports
		// auth true with the account. Signing out adds nothing.
		assertEquals("[auth false , auth true player@example.com]", Engine.calls.toString());
	}

	@Test
	public void achievementsOnlyWhenSignedIn() {
		MonsterStrike.showAchievements();
		// While signed out, no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		helper.signIn("player@example.com");
		MonsterStrike.showAchievements();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
		// The achievements screen is started for result with request code 5001.
		assertEquals(5001, shown.requestCode);
	}

	@Test
	public void cloudSaveThenLoad() {
		helper.signIn("player@example.com");
		// The first load finds nothing saved and reports download false with null data; after the
		// save, the load returns the saved bytes.
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		MSGooglePlayUtils.saveUserDataToGoogleCloud(new byte[] {1, 2, 3});
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		assertEquals("[auth true player@example.com, download false null, upload true, download true [1, 2, 3]]", Engine.calls.toString());
	}

	@Test
	public void conflictKeepsTheLocalData() {
		helper.signIn("player@example.com");
		// Server data under key 2 makes the save meet a conflict; the local bytes win, so the
		// later load gives [1], not [9].
		helper.getAppStateClient().setServerData(2, new byte[] {9});
		MSGooglePlayUtils.saveUserDataToGoogleCloud(new byte[] {1});
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		assertEquals("[auth true player@example.com, upload true, download true [1]]", Engine.calls.toString());
	}

	@Test
	public void loadConflictReportsTheServerData() {
		helper.signIn("player@example.com");
		MSGooglePlayUtils.saveUserDataToGoogleCloud(new byte[] {9});
		// Here the conflict comes on load, and the saved server bytes [9] are reported, not the
		// local [1].
		helper.getAppStateClient().setLocalData(2, new byte[] {1});
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		assertEquals("[auth true player@example.com, upload true, download true [9]]", Engine.calls.toString());
	}

	@Test
	public void signedOutReconnectsWithoutAResult() {
		// While signed out, neither call reports anything to the engine.
		MSGooglePlayUtils.saveUserDataToGoogleCloud(new byte[] {1});
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		assertTrue(Engine.calls.isEmpty());
	}
}
