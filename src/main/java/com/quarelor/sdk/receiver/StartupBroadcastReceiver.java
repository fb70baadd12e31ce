/*
 * Answers a broadcast by checking beacon support and whether the manager is bound, and only logs
 * the outcome.
 */
package com.quarelor.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

public class StartupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        if (!BeaconUtil.isSupportedBeacon(context)) {
            return;
        }

        // Passes the application context rather than the receiver's context.
        IBeaconManager beaconManager = BeaconManager.getInstance(context.getApplicationContext());
        if (beaconManager == null) {
            LogManager.w("can not instance create.");
            return;
        }

        if (beaconManager.isBound()) {
            // An intent without the "wakeup" extra is treated as false, so a bound manager then
            // logs nothing.
            boolean isWakeUp = data.getBooleanExtra("wakeup", false);
            if (isWakeUp) {
                LogManager.i("wake up completed.");
            }
        } else {
            LogManager.i("wake up ignored.");
        }
    }

}
