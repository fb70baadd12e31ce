package com.quarelor.sdk;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Ranging results arrive as BeaconData, not as raw Beacon objects.
 */
public interface BeaconRangeNotifier {

    /**
     * 測定されたBeaconの一覧をBeaconDataとして返す
     * @param beacons 測定されたBeacon一覧
     * @param region 測定対象のリージョン
     */
    void onBeaconsRanged(@NonNull List<BeaconData> beacons, @NonNull BeaconRegion region);
}
