/*
 * Holds scan timing values in milliseconds for foreground, background and high modes, plus three
 * source-retained annotation markers that are dropped at compile time.
 */
package com.quarelor.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * Defines some beacon-related constants.
 */
public class TbBTConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegionType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ManagedRegionType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BeaconType {
    }

    /**
     * Foreground values are a 4000 ms stop-scan interval, a 2000 ms stop-scan duration, a 5000 ms
     * scan duration and a 2000 ms scan interval.
     */
    public static final long FOREGROUND_STOP_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(4);

    public static final long FOREGROUND_STOP_SCAN_DURATION = TimeUnit.SECONDS.toMillis(2);

    public static final long BACKGROUND_STOP_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(7);

    public static final long FOREGROUND_SCAN_DURATION = TimeUnit.SECONDS.toMillis(5);

    public static final long FOREGROUND_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(2);

    /**
     * MILLISECONDS.toMillis returns its argument unchanged, so the high-mode values are 2500 ms
     * and 400 ms.
     */
    public static final long HIGH_MODE_SCAN_INTERVAL = TimeUnit.MILLISECONDS.toMillis(2500);

    public static final long SECONDS_1 = TimeUnit.SECONDS.toMillis(1);

    public static final long HIGH_MODE_SCAN_DURATION = TimeUnit.MILLISECONDS.toMillis(400);

    public static final long BACKGROUND_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(3);

    public static final long BACKGROUND_SCAN_DURATION = TimeUnit.SECONDS.toMillis(2);
}
