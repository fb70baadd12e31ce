/*
 * Success callback for a managed-region fetch: it syncs the fetched regions under region type 102
 * with the stored managed type, then reports success on the main handler.
 */
package com.quarelor.sdk;

import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.utils.SingleArgFunction;

class RegionManager$4 implements SingleArgFunction<ServiceRegion> {
    BeaconCallback callback;
    RegionManager manager;
    int managedRegionType;

    RegionManager$4() {
    }

    /**
     * manager must be assigned before apply runs because it is used unchecked; callback may stay
     * null, and then nothing is posted.
     */
    @Override
    public void apply(ServiceRegion arg) {
        this.manager.syncRegions(arg.getRegions(), RegionType.MANAGED_REGION.getRegionType(), this.managedRegionType);
        if (this.callback != null) {
            BeaconManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RegionManager$4.this.callback.onSuccess(true);
                }
            });
        }
    }
}
