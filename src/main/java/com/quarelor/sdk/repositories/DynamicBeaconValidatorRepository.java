/*
 * Builds a deferred task that sends a beacon's major and minor to the one-time validation endpoint
 * and parses the response into a DynamicBeaconOneTimeValidation. No request is made until the
 * returned task is executed.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.repositories.transformer.DynamicBeaconValidationTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.io.InputStream;
import java.util.concurrent.Callable;

public class DynamicBeaconValidatorRepository {

    /**
     * One transformer per repository instance, shared by every task it creates.
     */
    private Transformer<InputStream, DynamicBeaconOneTimeValidation> validationTransformer = new DynamicBeaconValidationTransformer();


    public TbBTFutureTask<DynamicBeaconOneTimeValidation> fetchValidation(@NonNull final Context context, final int major, final int minor) {
        // context, major and minor are captured when the task is created, so later changes to them
        // have no effect on it.
        return new TbBTFutureTask<>(new Callable<DynamicBeaconOneTimeValidation>() {
            @Override
            public DynamicBeaconOneTimeValidation call() throws Exception {
                BitterHttpDispatcher.ParameterBuilder dispatcherParameter = new BitterHttpDispatcher.ParameterBuilder(context);
                dispatcherParameter.withCommonParams();
                dispatcherParameter.withMj(major);
                dispatcherParameter.withMn(minor);

                if (major < 10) {
                    // majors below 10 are sent with this flag set
                    dispatcherParameter.withTbr(true);
                }

                // Exceptions from the request or from transform propagate out of call() to the
                // task.
                InputStream is = BitterHttpDispatcher.get(context, "OnetimeValidationServer/ValidateBeacon", dispatcherParameter.buildParameter(), false);

                return validationTransformer.transform(is);
            }
        });
    }
}
