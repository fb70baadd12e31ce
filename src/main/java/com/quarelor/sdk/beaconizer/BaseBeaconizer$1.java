package com.quarelor.sdk.beaconizer;

import com.quarelor.sdk.BeaconCallback;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.utils.LogManager;

/**
 * Runs after a managed-region fetch. On failure it falls back to regions already stored and
 * reports an error only when none exist.
 */
class BaseBeaconizer$1 implements BeaconCallback<Boolean> {
BeaconizerCallback callback;
BaseBeaconizer owner;

@Override
public void onSuccess(Boolean data) {
        owner.startAdvertising();
        }

@Override
public void onFailure(Throwable throwable) {
        LogManager.w("ManagedRegionFetch Failure", throwable);
        if (owner.regionManager.getRegions(RegionType.getManagedRegion(2, owner.managedRegionType)).isEmpty()){
        callback.onAdvertiseError("ManagedBeaconRegionFetchFailure");
        owner.starting = false;
        } else{

        owner.startAdvertising();

        }
        }
        }
