/*
 * Checks that a beacon described by a BeaconData is currently listed in a registered region, then
 * asks a server to validate it once and reports the outcome through an optional callback. validate
 * runs its checks in order: the manager exists, the region's UUID is registered, and a listed
 * beacon matches with a valid major and minor. The first check that fails reports its status code
 * and stops. Otherwise a task from the shared static repository is scheduled on
 * BeaconManager.scheduler, and its handlers later report onSuccess, status 3 or status 4.
 */
package com.quarelor.sdk.dynamic;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.repositories.DynamicBeaconValidatorRepository;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.SingleArgFunction;
import com.quarelor.sdk.utils.TbBTFutureTask;

public class TbOneTimeValidationClient {

    /**
     * Static, so every validate call uses this single repository instance.
     */
    private static final DynamicBeaconValidatorRepository validatorRepository = new DynamicBeaconValidatorRepository();

    /**
     * With a null callback, every outcome is dropped without notice.
     */
    private static void notifyFailure(@Nullable TbOneTimeValidationCallback callback, @TbOneTimeValidationCallback.OneTimeValidationStatus int status) {
        if (callback != null) {
            callback.onFailure(status);
        }
    }

    public static void validate(Context context, BeaconRegion region, BeaconData beaconData, @Nullable TbOneTimeValidationCallback callback) {
        IBeaconManager manager = BeaconManager.getInstance(context);
        if (manager == null) {
            notifyFailure(callback, 1);
            return;
        }

        if (!hasRegion(context, region)) {
            notifyFailure(callback, 2);
            return;
        }

        Beacon beacon = findMatchingBeacon(region, beaconData);
        if (beacon == null) {
            notifyFailure(callback, 3);
            return;
        }

        // A beacon that matched on segment and keycode can still be rejected here, and it gets the
        // same status 3 as having no match at all.
        if (!BeaconUtil.isValidMajorMinor(beacon.getMajor(), beacon.getMinor())) {
            notifyFailure(callback, 3);
            return;
        }

        // fetchValidation only builds the task. No request is sent until the task is executed at
        // the end of this method, after both handlers are attached.
        TbBTFutureTask<DynamicBeaconOneTimeValidation> futureTask = validatorRepository.fetchValidation(context, beacon.getMajor(), beacon.getMinor());
        futureTask.setOnSuccess(new SingleArgFunction<DynamicBeaconOneTimeValidation>() {
            @Override
            public void apply(DynamicBeaconOneTimeValidation validation) {
                // A response whose status is anything but "Valid" is reported as status 3, the
                // same as an unknown beacon.
                if (validation.isValid()) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    notifyFailure(callback, 3);
                }
            }
        });
        // Failures that the task reports map to status 4, which sets request problems apart from a
        // rejected beacon.
        futureTask.setOnFailure(new SingleArgFunction<Throwable>() {
            @Override
            public void apply(Throwable e) {
                notifyFailure(callback, 4);
            }
        });
        BeaconManager.scheduler.execute(futureTask);
    }

    @Nullable
    private static Beacon findMatchingBeacon(BeaconRegion region, BeaconData beaconData) {
        // Returns the first beacon in list order whose segment, derived from its major, and whose
        // keycode, derived from its major and minor, both equal the values in beaconData. It
        // returns null when the list is empty or nothing matches.
        for (Beacon beacon : BeaconRegionListManager.getInstance().getBeacons(region)) {
            if (BeaconUtil.createSegment(beacon.getMajor()) == beaconData.getSegment()
                    && BeaconUtil.decideKeyCode(beacon.getMajor(), beacon.getMinor()).equals(beaconData.getKeycode())) {
                return beacon;
            }
        }
        return null;
    }

    private static boolean hasRegion(Context context, BeaconRegion region) {
        // Regions are compared by UUID only. The manager is fetched again here; validate has
        // already checked that it is non-null.
        for (BeaconRegion r : BeaconManager.getInstance(context).getRegions(false)) {
            if (r.getUuid().equals(region.getUuid())) {
                return true;
            }
        }
        return false;
    }
}
