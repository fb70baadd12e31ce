/*
 * Turns incoming GCM push messages into system notifications. onHandleIntent runs on the
 * IntentService worker thread, classifies the message with GoogleCloudMessaging.getMessageType,
 * and for ordinary messages carrying both a title and a message calls showNotification with the
 * notificationId extra as the notification id. Every handled intent is finally passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package jp.co.oblato.monsterstrike;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.R;

public class GcmIntentService extends IntentService {

	/**
	 * Looked up again on every showNotification call.
	 */
	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Reusing a notification_id replaces the shown notification. Request code 0 gives every
	 * notification the same PendingIntent that opens MonsterStrike.
	 */
	private void showNotification(String title, String bodyText, int notification_id) {

		notificationManager =
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
			new Intent(this, MonsterStrike.class), PendingIntent.FLAG_IMMUTABLE);

		// The channel id comes from MonsterStrike.FireBase_ChannelId; DEFAULT_ALL adds the default
		// sound, vibration and lights, and auto-cancel removes the notification when tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, MonsterStrike.FireBase_ChannelId)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(title)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText))
			.setContentText(bodyText)
			.setTicker(bodyText)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notification_id, mBuilder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all handling but still reach completeWakefulIntent.
		if (!extras.isEmpty()) {
			// Send-error and deleted-messages notices are accepted and do nothing.
			if ("send_error".equals(messageType)) {

			} else if ("deleted_messages".equals(messageType)) {
				
			} else if ("gcm".equals(messageType)) {
				try {
					// Waits five seconds on the worker thread before posting; an interrupt just
					// ends the wait early.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}

				// Both title and message are required; otherwise nothing is shown.
				if (extras.getString("title") != null && extras.getString("message") != null) {
					// A missing or non-numeric notificationId gives 0.
					int notificationId = 0;
					try {
						notificationId = Integer.parseInt(extras.getString("notificationId"));
					} catch (NumberFormatException e) {
					}
					showNotification(extras.getString("title"), extras.getString("message"),
									 notificationId);
					Log.i("msgcm", "Received: " + extras.toString());
				}
			}
		}

		// Reached on every path, including unrecognised message types.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
