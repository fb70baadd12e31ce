/*
 * Creates deferred tasks that produce a ServiceRegion, either fetched from the ServiceRegion
 * endpoint or read from bundled default data. Both paths parse through the same transformer.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.repositories.transformer.ServiceRegionJsonTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.io.InputStream;
import java.util.concurrent.Callable;

public class ServiceRegionRepository {
    /**
     * Package-private so that AppRegionCallable can reuse this transformer through its owner
     * field.
     */
    Transformer<InputStream, ServiceRegion> transformer = new ServiceRegionJsonTransformer();

    @NonNull
    public TbBTFutureTask<ServiceRegion> fetchRegions(@NonNull final Context context, final int beaconType) {
        return new TbBTFutureTask<>(new Callable<ServiceRegion>() {
            @Override
            public ServiceRegion call() throws Exception {
                BitterHttpDispatcher.ParameterBuilder dispatcherParameter = new BitterHttpDispatcher.ParameterBuilder(context);
                dispatcherParameter.withCommonParams();
                // The target is fixed at 1 here, whereas AppRegionCallable sends its own
                // regionMode.
                dispatcherParameter.withTarget(1);
                dispatcherParameter.withBtype(beaconType);

                InputStream is = BitterHttpDispatcher.get(context, "BeaconTriggerProvider/ServiceRegion", dispatcherParameter.buildParameter(), false);

                return transformer.transform(is);
            }
        });
    }

    @NonNull
    public TbBTFutureTask<ServiceRegion> loadDefaultRegion(final Context context) {
        return new TbBTFutureTask<>(new Callable<ServiceRegion>() {
            @Override
            public ServiceRegion call() throws Exception {
                // Makes no network request and sets no parameters. It only parses the bundled
                // default region data.
                InputStream is = BitterUtil.readDefaultRegion(context);
                return transformer.transform(is);
            }
        });
    }


}
