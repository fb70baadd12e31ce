/*
 * Checks both push paths. A GCM broadcast is handed to GcmIntentService, and an FCM message goes
 * through MyFirebaseMessagingService. The results are read from the shadow NotificationManager,
 * the static deep-link fields of MonsterStrike, the AppsFlyer uninstall token and the engine calls
 * that ShadowMonsterStrike records. setUp starts the game activity and then clears the recorded
 * calls, so each test sees only the calls its push caused.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import jp.co.oblato.monsterstrike.firebase.MyFirebaseMessagingService;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class PushTest {
	private Context app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow lets tests look up posted notifications by id and count them.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		MonsterStrikeTest.start();
		// Cleared after start, so calls made while the activity starts up don't show in the token
		// assertions.
		ShadowMonsterStrike.calls.clear();
	}

	/** A GCM broadcast as the receiver hands it to the service. */
	private Intent receive(String... extras) {
		// The category carries the app's package name, as GCM broadcasts do, so the app's receiver
		// matches it.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras come as key, value pairs: ("title", "Event", "message", "No id") puts title=Event
		// and message=No id. An odd count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(message);
		// Delivers the broadcast; the receiver answers by starting the service, whose intent is
		// read on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric doesn't run started services by itself, so the service is built and handed
		// the started intent directly.
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
		service.onHandleIntent(started);
		// Checked on every receive: the wake lock taken for the message has been released by the
		// time handling ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return started;
	}

	@Test
	public void gcmMessagePostsItsNotification() {
		// The string id "12" becomes notification id 12. The text is expected as big text, and the
		// tap intent must open the MonsterStrike activity.
		receive("title", "Event", "message", "A new quest has begun", "notificationId", "12");
		Notification shown = notifications.getNotification(12);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new quest has begun", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(MonsterStrike.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// without a numeric id the message still shows, under id 0
		receive("title", "Event", "message", "No id");
		// This message is read from EXTRA_TEXT, not from big text as above.
		assertEquals("No id", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void gcmErrorsAndIncompleteMessagesPostNothing() {
		// The send_error and deleted_messages types are skipped even with complete fields. A
		// message with no "message" extra is skipped too, so three receives post nothing.
		receive("message_type", "send_error", "title", "t", "message", "m", "notificationId", "1");
		receive("message_type", "deleted_messages", "title", "t", "message", "m", "notificationId", "2");
		receive("title", "t", "notificationId", "3");
		assertEquals(0, notifications.size());
	}

	private static MyFirebaseMessagingService fcm() {
		return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
	}

	@Test
	public void fcmNotificationAndDeepLink() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("deeplink_type", "schedule");
		data.put("notificationId", "7");
		// The notification is posted under id 1. The data's notificationId 7 only goes to
		// foregroundDeepLinkNotificationId, together with the deep-link type.
		fcm().onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Today", "Double drops")));
		Notification shown = notifications.getNotification(1);
		assertEquals(MonsterStrike.FireBase_ChannelId, shown.getChannelId());
		assertEquals("Today", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double drops", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("schedule", MonsterStrike.foregroundDeepLinkParam);
		assertEquals(7, MonsterStrike.foregroundDeepLinkNotificationId);

		// With notificationId removed, the stored id falls back to 0.
		data.remove("notificationId");
		fcm().onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Today", "Again")));
		assertEquals(0, MonsterStrike.foregroundDeepLinkNotificationId);
	}

	@Test
	public void fcmUninstallTrackingPostsNothing() {
		Map<String, String> data = new HashMap<String, String>();
		// The presence of this data key alone is enough for the message to be dropped without a
		// notification.
		data.put("af-uinstall-tracking", "1");
		fcm().onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("x", "y")));
		assertEquals(0, notifications.size());
	}

	@Test
	public void newTokenReachesTheEngineAndUninstallTracking() {
		// One token is expected to reach both places: the engine through setPushNotifyDeviceToken
		// and AppsFlyer as the uninstall token.
		fcm().onNewToken("token-1");
		assertEquals("[setPushNotifyDeviceToken token-1]", ShadowMonsterStrike.calls.toString());
		assertEquals("token-1", AppsFlyerLib.getInstance().getUninstallToken());

		// without a running game the engine gets nothing, and the service goes on
		MonsterStrike.ins = null;
		fcm().onNewToken("token-2");
		assertEquals("token-2", AppsFlyerLib.getInstance().getUninstallToken());
		// Still one call: token-2 reached AppsFlyer but not the engine.
		assertEquals(1, ShadowMonsterStrike.calls.size());
	}
}
