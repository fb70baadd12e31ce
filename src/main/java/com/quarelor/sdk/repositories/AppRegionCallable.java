/*
 * Requests the AppRegion endpoint with the common parameters, regionMode as target and beaconType,
 * then parses the stream with the owner's transformer.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.model.ServiceRegion;

import java.io.InputStream;
import java.util.concurrent.Callable;

class AppRegionCallable implements Callable<ServiceRegion> {
    /**
     * These fields are package-private and must be set before call(). A null owner fails with a
     * NullPointerException only after the request has been made.
     */
    ServiceRegionRepository owner;
    Context context;

    int regionMode;
    int beaconType;

    @Override
    public ServiceRegion call() throws Exception {
        BitterHttpDispatcher.ParameterBuilder dispatcherParameter = new BitterHttpDispatcher.ParameterBuilder(context);
        dispatcherParameter.withCommonParams();
        dispatcherParameter.withTarget(regionMode);
        dispatcherParameter.withBtype(beaconType);

        InputStream is = BitterHttpDispatcher.get(context, "BeaconTriggerProvider/AppRegion", dispatcherParameter.buildParameter(), false);

        return owner.transformer.transform(is);
    }
}
