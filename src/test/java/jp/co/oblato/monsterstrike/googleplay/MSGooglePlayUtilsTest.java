/*
 * Tests the Google Play bridge: cloud save upload, download, conflict resolution and deletion
 * through Games.Snapshots, achievement state tracking, and reconnect handling after the
 * leaderboard screen. Engine intercepts the bridge's native callbacks and records each one as a
 * line in a single static list, so tests check the order and the arguments of the results that
 * reach the engine. setUp resets that list and the snapshot name, makes async tasks run inline,
 * starts the activity and signs in, so the client is connected before any test calls the bridge.
 */
package jp.co.oblato.monsterstrike.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, MSGooglePlayUtilsTest.Engine.class})
public class MSGooglePlayUtilsTest {

	/** Stands for the engine's side of the bridge's native methods. */
	@Implements(MSGooglePlayUtils.class)
	public static class Engine {
		/**
		 * This list is static and shared by every test, hence cleared in setUp; each entry is the
		 * callback name followed by its arguments, joined by spaces.
		 */
		static final List<String> calls = new ArrayList<String>();
		/**
		 * This value is returned as the name the bridge saves under; setUp restores it because
		 * deleteRemovesEverySave changes it.
		 */
		static String snapshotName = "save-1";

		@Implementation
		protected static void finishedWithUpload(boolean result, int id, int status, String conflict) {
			calls.add("upload " + result + " " + id + " " + status + " " + conflict);
		}

		@Implementation
		protected static void finishedWithDownload(boolean result, byte[] data, int code, int status, String conflict) {
			// Arrays.toString keeps the byte contents comparable; for example, {4, 5} is recorded
			// as [4, 5].
			calls.add("download " + result + " " + Arrays.toString(data) + " " + code + " " + status + " " + conflict);
		}

		@Implementation
		protected static void finishedWithDelete(int result) {
			calls.add("delete " + result);
		}

		@Implementation
		protected static String makeSnapshotName() {
			return snapshotName;
		}
	}

	private MonsterStrike activity;
	private GoogleApiClient client;

	@Before
	public void setUp() {
		Engine.calls.clear();
		Engine.snapshotName = "save-1";
		// Running AsyncTask bodies on the calling thread makes background snapshot work finish
		// inside the call, leaving only main-looper posts for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = MonsterStrikeTest.start().get();
		activity.getGameHelper().signIn("player@example.com");
		client = activity.getGameHelper().getApiClient();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Idling after the upload makes sure its callback is recorded before the next step starts.
	private static void save(byte[] data) {
		MSGooglePlayUtils.saveUserDataToGoogleCloud(data);
		idle();
	}

	@Test
	public void saveThenLoad() {
		save(new byte[] {4, 5});
		// No idle follows this call: with the inline executor, the download callback is already
		// recorded when the assertion runs.
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		assertEquals("[upload true 0 0 , download true [4, 5] 0 0 ]", Engine.calls.toString());
	}

	@Test
	public void loadFailures() {
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		save(new byte[0]);
		MSGooglePlayUtils.getUserDataFromGoogleCloud();
		// A load before any save reports false with 4, 4000 and a null conflict. After an empty
		// array is saved, the load reports false with 5, so empty data gives a different result
		// from no data.
		assertEquals("[download false [] 4 4000 null, upload true 0 0 , download false [] 5 0 ]", Engine.calls.toString());
	}

	@Test
	public void conflictsResolveWithinThreeTries() throws Exception {
		// Each addConflict queues one conflict on the named snapshot; the first save, facing two
		// queued conflicts, still succeeds.
		Games.Snapshots.addConflict(client, "save-1", new byte[] {8}, System.currentTimeMillis() + 60000);
		Games.Snapshots.addConflict(client, "save-1", new byte[] {9}, 1);
		save(new byte[] {1});
		// the third resolve succeeds
		for (int i = 0; i < 3; i++) {
			Games.Snapshots.addConflict(client, "save-1", new byte[] {9}, i);
		}
		save(new byte[] {2});
		// a fourth conflict fails the save, which writes nothing
		for (int i = 0; i < 4; i++) {
			Games.Snapshots.addConflict(client, "save-1", new byte[] {9}, i);
		}
		save(new byte[] {3});
		// The expected callbacks are two successful uploads, then a failure with 1, 4004 and the
		// conflicting snapshot name; the stored contents stay {2} from the second save.
		assertEquals("[upload true 0 0 , upload true 0 0 , upload false 1 4004 save-1]", Engine.calls.toString());
		assertArrayEquals(new byte[] {2}, client.snapshots.get("save-1").getSnapshotContents().readFully());
	}

	@Test
	public void deleteRemovesEverySave() {
		save(new byte[] {1});
		Engine.snapshotName = "save-2";
		save(new byte[] {2});
		// One call covers both snapshot names written above: the engine gets three delete
		// callbacks, while the SavedGames log shows exactly two successful deletes.
		MSGooglePlayUtils.deleteUserDataFromGoogleCloudSG();
		idle();
		assertTrue(client.snapshots.isEmpty());
		int deleted = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SavedGames")) {
			deleted += item.msg.equals("Success: delete") ? 1 : 0;
		}
		assertEquals(2, deleted);
		assertEquals("[upload true 0 0 , upload true 0 0 , delete 1, delete 1, delete 1]", Engine.calls.toString());
	}

	@Test
	public void unlockFillsAchievementStates() {
		// A revealed but locked achievement maps to false in the static achievementStates, and the
		// unlocked id maps to true.
		Games.Achievements.reveal(client, "first-win");
		new MSGooglePlayUtils(activity, client).unlockAchievement("ten-wins");
		assertEquals("{first-win=false, ten-wins=true}", MSGooglePlayUtils.achievementStates.toString());
	}

	@Test
	public void leaderboardThenReconnectRequiredDisconnects() {
		new MSGooglePlayUtils(activity, client).showLeaderboard();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, shown.intent.getAction());
		// The result below is delivered with this request code, so the bridge's result handling
		// treats it as the leaderboard request.
		assertEquals(5001, shown.requestCode);

		// RESULT_RECONNECT_REQUIRED coming back from the leaderboard screen makes the bridge
		// disconnect the client.
		shadowOf(activity).receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(client.isConnected());
		// the engine then reads a signed-out player, and its achievements call shows nothing
		assertFalse(MonsterStrike.getGooglePlayLoginStatus());
		MonsterStrike.showAchievements();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Reconnecting restores the signed-in status that the engine reads.
		activity.reconnectClients(4);
		assertTrue(MonsterStrike.getGooglePlayLoginStatus());
	}
}
