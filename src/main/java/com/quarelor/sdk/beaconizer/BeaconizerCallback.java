/*
 * Receives a beaconizer's results: the advertiser started, the platform rejected the start with an
 * error code, or a named precondition failed.
 */
package com.quarelor.sdk.beaconizer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BeaconizerCallback {
    @Retention(RetentionPolicy.SOURCE)
    @interface BeaconizerAdvertiseCallbackStatus {

    }
    void onAdvertiseStarted();
    void onAdvertiseFailed(@BeaconizerAdvertiseCallbackStatus int errorCode);
    void onAdvertiseError(String errorCode);

}
