/*
 * Declares the contract for binding consumers, starting and stopping ranging, and reading
 * monitored and ranged regions with their notifiers. The getters marked @NonNull must return a
 * collection, possibly empty, rather than null, while the notifier add and remove methods accept
 * null.
 */
package com.quarelor.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

/**
 * Provides access to beacon ranging/monitoring functionality.
 */
public interface IBeaconManager {
    boolean isBound();

    boolean startRanging();

    boolean stopRanging();

    boolean isScanning();

    @NonNull
    List<BeaconRegion> getMonitoredRegions();

    @NonNull
    Set<BeaconMonitorNotifier> getMonitorNotifiers();

    @NonNull
    List<BeaconRegion> getRangedRegions();

    @NonNull
    Set<BeaconRangeNotifier> getRangeNotifiers();

    List<BeaconRegion> getRegions(boolean isDefault);

    void bind(@NonNull BeaconConsumer consumer);

    void unbind(@NonNull BeaconConsumer consumer);

    void addRangeNotifier(@Nullable BeaconRangeNotifier notifier);

    boolean removeRangeNotifier(@Nullable BeaconRangeNotifier notifier);
}
