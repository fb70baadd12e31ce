/*
 * Handles Firebase Cloud Messaging callbacks. Data messages carrying the uninstall-tracking key
 * are dropped. Messages with a notification payload may set the static deep-link fields on
 * MonsterStrike, and then always post a notification that opens MonsterStrike. A new registration
 * token goes to MonsterStrike and then to AdHelper, and exceptions from either call are discarded.
 */
package jp.co.oblato.monsterstrike.firebase;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.oblato.monsterstrike.ad.AdHelper;
import jp.co.oblato.monsterstrike.lib.R;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private NotificationManagerCompat notificationManager;

    /**
     * messagePriority is used as the notification ID; onMessageReceived always passes 1, so each
     * new push replaces the one already shown.
     */
    private void showNotification(String title, String notificationBottomMessage , int messagePriority) {

        Intent intent = new Intent(this, MonsterStrike.class);
        // Request code 0 and an unchanged intent mean every notification reuses the same immutable
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, MonsterStrike.FireBase_ChannelId)
                .setSmallIcon(R.drawable.push_notification_icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBottomMessage))
                .setContentText(notificationBottomMessage)
                .setTicker(notificationBottomMessage)
                .setColor(android.graphics.Color.WHITE)
                .setAutoCancel(true);


        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(messagePriority /* ID of notification */, notificationBuilder.build());
    }

    private void updatePushDeviceToken(String token)
    {
        try
        {
            // Any exception here is swallowed, so a failed update leaves no error state for
            // callers.
            MonsterStrike.getInstance().setPushNotifyDeviceToken(token);
        }
        catch (Exception e) {}
    };

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        //AppsFlyer用のアンインストール追跡.
        if ( remoteMessage.getData().containsKey("af-uinstall-tracking") ) {
            // Such messages end here: no notification is shown and the deep-link fields stay
            // untouched.
            return;
        }

        // Notification
        if( remoteMessage.getNotification() != null )
        {
            // Data is read only when a notification payload is also present, so data-only messages
            // do nothing past this point.
            if ( remoteMessage.getData().size() > 0 ) {

                String deeplinkparam = remoteMessage.getData().get("deeplink_type");
                if( deeplinkparam != null && deeplinkparam.isEmpty() == false ) {
                    MonsterStrike.foregroundDeepLinkParam = deeplinkparam;
                    String notificationIdText = remoteMessage.getData().get("notificationId");
                    // A missing notificationId gives 0, and "7" gives 7; a non-numeric value makes
                    // parseInt throw out of this method, before the notification is shown.
                    MonsterStrike.foregroundDeepLinkNotificationId = (notificationIdText != null)
                            ? Integer.parseInt(notificationIdText)
                            : 0;
                }
            }

            RemoteMessage.Notification pushMessageParams = remoteMessage.getNotification();
            // Title and body are passed on as the payload gives them, even when one is null.
            showNotification(pushMessageParams.getTitle(), pushMessageParams.getBody(), 1);
        }
    }

    @Override
    public void onNewToken(String token)
    {
        try
        {
            updatePushDeviceToken(token);
            // This still runs when the token update fails, because updatePushDeviceToken catches
            // its own exceptions.
            AdHelper.updateServerUninstallToken(token);
        }
        catch (Exception e) {}
    }
}
