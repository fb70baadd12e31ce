/*
 * Returns null on every call, so callers of fetchAdvertisingIdParam must handle a missing id.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdvertisingIdRepository implements IAdvertisingIdRepository {

    @Nullable
    public AdvertisingIdParam fetchAdvertisingIdParam(@NonNull Context context) {
        return null;
    }


}
