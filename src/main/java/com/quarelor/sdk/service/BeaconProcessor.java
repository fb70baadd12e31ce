/*
 * Delivers beacon events on an IntentService worker thread to the notifiers held by the
 * BeaconManager singleton. Callers build an Intent with one of the static factories, which tag it
 * with an action and attach MonitorData, RangeData, or a region plus a state. onHandleIntent maps
 * the action to a code and calls the matching notify method. The manager is fetched in onCreate,
 * so it is set before any intent is handled.
 */
package com.quarelor.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconMonitorNotifier;
import com.quarelor.sdk.BeaconRangeNotifier;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.MonitorData;
import com.quarelor.sdk.RangeData;

/**
 * {@link IntentService} to notify monitor and range data to the registered notifiers.
 */
public class BeaconProcessor extends IntentService {
    /**
     * The action names select the handler, and the extra keys below carry the payload; the keys
     * must match between the factories and the notify methods that read them.
     */
    private static final String ACTION_NOTIFY_MONITOR = "ACTION_NOTIFY_MONITOR";
    private static final String ACTION_NOTIFY_RANGE = "ACTION_NOTIFY_RANGE";
    private static final String ACTION_REQUEST_STATE = "ACTION_REQUEST_STATE";
    private static final String ACTION_NOT_FOUND = "ACTION_NOT_FOUND";

    private static final String EXTRA_MONITOR_DATA = "com.quarelor.sdk.service.BeaconProcessor.MONITOR_DATA";
    private static final String EXTRA_MONITOR_STATE = "com.quarelor.sdk.service.BeaconProcessor.MONITOR_STATE";
    private static final String EXTRA_RANGE_DATA = "com.quarelor.sdk.service.BeaconProcessor.RANGE_DATA";
    private static final String EXTRA_REGION = "com.quarelor.sdk.service.BeaconProcessor.REGION";

    private IBeaconManager beaconManager;

    public static Intent newIntent(Context context, MonitorData data) {
        Intent intent = new Intent(context, BeaconProcessor.class);
        intent.setAction(ACTION_NOTIFY_MONITOR);
        intent.putExtra(EXTRA_MONITOR_DATA, data);
        return intent;
    }

    /**
     * With notFound true, the intent goes to notifyNotFound, which only calls onDetermineRegion;
     * with false, it behaves like the two-argument factory.
     */
    public static Intent newIntent(Context context, MonitorData data, boolean notFound) {
        Intent intent = new Intent(context, BeaconProcessor.class);
        intent.setAction(notFound ? ACTION_NOT_FOUND : ACTION_NOTIFY_MONITOR);
        intent.putExtra(EXTRA_MONITOR_DATA, data);
        return intent;
    }

    public static Intent newIntent(Context context, RangeData data) {
        Intent intent = new Intent(context, BeaconProcessor.class);
        intent.setAction(ACTION_NOTIFY_RANGE);
        intent.putExtra(EXTRA_RANGE_DATA, data);
        return intent;
    }

    /**
     * Carries a region and a caller-supplied state, which notifyRegionState passes unchanged to
     * every monitor notifier.
     */
    public static Intent newIntentForRequestState(Context context, BeaconRegion region, int state) {
        Intent intent = new Intent(context, BeaconProcessor.class);
        intent.setAction(ACTION_REQUEST_STATE);
        intent.putExtra(EXTRA_REGION, region);
        intent.putExtra(EXTRA_MONITOR_STATE, state);
        return intent;
    }

    public BeaconProcessor() {
        super(BeaconProcessor.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are dropped, because every handler reads its payload from the
        // extras.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String action = intent.getAction();
        // Action strings become codes 0 to 3. An unknown action gets -1, which matches no case in
        // the second switch, so nothing is notified.
        int type;
        switch (action) {
            case ACTION_NOTIFY_MONITOR:
                type = 2;
                break;
            case ACTION_NOT_FOUND:
                type = 0;
                break;
            case ACTION_NOTIFY_RANGE:
                type = 3;
                break;
            case ACTION_REQUEST_STATE:
                type = 1;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                notifyNotFound(intent);
                break;
            case 1:
                notifyRegionState(intent);
                break;
            case 2:
                notifyMonitor(intent);
                break;
            case 3:
                notifyRange(intent);
                break;
        }
    }

    private void notifyMonitor(Intent intent) {
        MonitorData data = intent.getParcelableExtra(EXTRA_MONITOR_DATA);
        for (BeaconMonitorNotifier notifier : beaconManager.getMonitorNotifiers()) {
            // 1: inside, 2: outside
            notifier.onRegionStateChanged(data.isInside() ? 1 : 2, data.getRegion());

            // Each notifier gets the state change first and then exactly one of enter or exit,
            // before the next notifier is called.
            if (data.isInside()) {
                notifier.onEnterRegion(data.getRegion());
            } else {
                notifier.onExitRegion(data.getRegion());
            }
        }
    }

    /**
     * Passes the ranged beacon list and its region as they are to each range notifier.
     */
    private void notifyRange(Intent intent) {
        RangeData data = intent.getParcelableExtra(EXTRA_RANGE_DATA);
        for (BeaconRangeNotifier notifier : beaconManager.getRangeNotifiers()) {
            notifier.onBeaconsRanged(data.getBeacons(), data.getRegion());
        }
    }

    private void notifyNotFound(Intent intent) {
        MonitorData data = intent.getParcelableExtra(EXTRA_MONITOR_DATA);
        for (BeaconMonitorNotifier notifier : beaconManager.getMonitorNotifiers()) {
            notifier.onDetermineRegion(data.getRegion());
        }
    }

    private void notifyRegionState(Intent intent) {
        BeaconRegion region = intent.getParcelableExtra(EXTRA_REGION);
        // A missing state extra reads as -1 and is still forwarded to the notifiers.
        int state = intent.getIntExtra(EXTRA_MONITOR_STATE, -1);

        for (BeaconMonitorNotifier notifier : beaconManager.getMonitorNotifiers()) {
            notifier.onRegionStateChanged(state, region);
        }
    }
}
