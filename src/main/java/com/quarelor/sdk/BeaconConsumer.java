package com.quarelor.sdk;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * What binds to the SDK's BeaconService through the BeaconManager: a Context (such as a Service or
 * an Activity) that is told when the service is connected.
 */
public interface BeaconConsumer {
    void onBeaconServiceConnect();

    boolean bindService(Intent intent, ServiceConnection connection, int flags);

    void unbindService(ServiceConnection connection);
}
