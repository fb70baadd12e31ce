package com.quarelor.sdk;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BeaconMonitorNotifier {

    /**
     * Source-only marker for the state parameter. It lists no constants and gives no compile-time
     * check of allowed values.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @interface MonitorRegionState {
    }

    /**
     * Called with a region state.
     *
     * @param state  a state of region
     * @param region the region that changes state.
     */
    void onRegionStateChanged(@MonitorRegionState int state, @NonNull BeaconRegion region);

    /**
     * Called when a region is entered.
     *
     * @param region the region that is entered.
     */
    void onEnterRegion(BeaconRegion region);

    /**
     * Called when a region is exited.
     *
     * @param region the region that is exited.
     */
    void onExitRegion(BeaconRegion region);

    /**
     * Called with required of state.
     *
     * @param region the region that is target.
     */
    void onDetermineRegion(@NonNull BeaconRegion region);
}
