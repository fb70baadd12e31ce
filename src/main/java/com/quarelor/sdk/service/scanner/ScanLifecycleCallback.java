package com.quarelor.sdk.service.scanner;

import com.quarelor.sdk.Beacon;

/**
 * What a scanner tells its owner: start, stop, each beacon seen and the end of each cycle.
 */
public interface ScanLifecycleCallback {
    void onScanStart();

    void onScanStop();

    void onBeaconScanned(Beacon beacon);

    void onScanCycleFinished();
}
