/*
 * Schedules and cancels a one-shot alarm that broadcasts a wakeup intent to
 * StartupBroadcastReceiver one full cycle ahead, where a cycle is the scan duration plus the
 * pause. setPeriods changes the lengths that later schedules use.
 */
package com.quarelor.sdk.service.scanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quarelor.sdk.receiver.StartupBroadcastReceiver;

/**
 * Wakes the app for the next scan cycle while it is in the background: the alarm goes to
 * StartupBroadcastReceiver with "wakeup".
 */
class ScanAlarmManager {
    private final Context context;
    private long scanDuration;
    private long scanInterval;

    ScanAlarmManager(Context context, long scanDuration, long scanInterval) {
        this.context = context;
        setPeriods(scanDuration, scanInterval);
    }

    void setPeriods(long scanDuration, long scanInterval) {
        this.scanDuration = scanDuration;
        this.scanInterval = scanInterval;
    }

    void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting during deep sleep, and the wakeup type wakes the device.
        // For example, a 10000 ms scan and a 50000 ms pause put the alarm 60 s ahead.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + scanDuration + scanInterval, wakeUpIntent());
    }

    void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(wakeUpIntent());
    }

    private PendingIntent wakeUpIntent() {
        Intent intent = new Intent(context, StartupBroadcastReceiver.class).putExtra("wakeup", true);
        // Each call builds an equal intent with request code 0 and so yields the same
        // PendingIntent. A new schedule therefore replaces the pending alarm, and cancelAlarm can
        // find it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
