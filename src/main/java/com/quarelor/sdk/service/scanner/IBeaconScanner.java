package com.quarelor.sdk.service.scanner;

/**
 * A Bluetooth LE scan that runs in cycles of a scan duration and a pause.
 */
public interface IBeaconScanner {
    void start();

    void stop();

    ScanLifecycleCallback getLifecycleCallback();

    void setLifecycleCallback(ScanLifecycleCallback callback);

    void setScanTiming(long scanDuration, long scanInterval);

    void setForeground(boolean foreground);
}
