/*
 * Advertises this device as a Bluetooth LE beacon, using the UUID of the first stored managed
 * region of the type given at construction together with the fixed major and minor values.
 * startAdvertising looks up the region first and the advertiser second, and reports a string error
 * to the callback when either is missing. ManagedRegionFetchCallback starts advertising after a
 * region fetch; if the fetch fails it still starts when stored regions already exist. The result
 * arrives later through AdvertiseCallbackImpl, which clears starting, records whether advertising
 * is on and forwards the outcome to BeaconizerCallback. The Bluetooth adapter and advertiser are
 * looked up lazily and cached.
 */
package com.quarelor.sdk.beaconizer;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.BeaconCallback;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RegionManager;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class BaseBeaconizer implements Beaconizer {
    /**
     * Chooses which stored managed regions are used, both by startAdvertising and by the fetch
     * callback's fallback check, so the two always look at the same region list.
     */
    final int managedRegionType;
    final RegionManager regionManager;
    /**
     * Package-visible so the nested callbacks can clear it; it is reset on advertise success, on
     * advertise failure and on a failed fetch with no stored region.
     */
    boolean starting;
    private BluetoothAdapter bluetoothAdapter;
    private boolean advertising;
    @Nullable
    private BeaconizerCallback callback;
    private BluetoothLeAdvertiser advertiser;
    @Nullable private BeaconRegion beaconRegion;
    @Nullable private AdvertiseCallback advertiseCallback;
    private final int major, minor;
    private final Context context;

    BaseBeaconizer(Context context, int major, int minor, int managedRegionType) {
        this.context = context;
        this.major = major;
        this.minor = minor;
        this.regionManager = RegionManager.getInstance(context);
        this.managedRegionType = managedRegionType;

    }

    @Nullable
    private BluetoothLeAdvertiser getAdvertiser(){
        // A null result is not cached, so a later call asks the adapter again, for example after
        // Bluetooth is switched on.
        if (advertiser != null) return advertiser;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) return null;

        return (advertiser = adapter.getBluetoothLeAdvertiser());
    }

    final void startAdvertising(){
        // start advertise
        List<BeaconRegion> managedRegions = regionManager.getRegions(RegionType.getManagedRegion(2, managedRegionType));
        // Only the first region returned is advertised, so which UUID goes out depends on the
        // order the region manager returns.
        beaconRegion = managedRegions.isEmpty() ? null : managedRegions.get(0);

        // Each early return reports an error code but leaves starting unchanged.
        if (beaconRegion == null) {
            if (callback != null)
                callback.onAdvertiseError("NotFoundManagedBeaconRegion");
            return;
        }

        BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser == null) {
            if (callback != null)
                callback.onAdvertiseError("DeviceNotSupportAdvertise");
            return;
        }

        LogManager.i("start advertising, using UUID: " + beaconRegion.getUuid() + "/ major-minor:" + major + "-" + minor);

        // The platform identifies an advertisement by its callback object, so this instance is
        // kept in a field and a new one is made for each start.
        advertiseCallback = new AdvertiseCallbackImpl();

        LogManager.i("start advertising, using UUID: " + createAdvertiseData(beaconRegion).getServiceUuids() + "/ major-minor:" + major + "-" + minor);
        advertiser.startAdvertising(createAdvertiseSettings(), createAdvertiseData(beaconRegion), advertiseCallback);

    }

    @Nullable
    private BluetoothAdapter getBluetoothAdapter(){
        if (bluetoothAdapter != null) return bluetoothAdapter;
        // Only a non-null adapter is cached; a null result is looked up again on the next call.
        return (bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
    }

    @NonNull
    protected AdvertiseSettings createAdvertiseSettings(){
        // Low latency and medium power, with a timeout of 0 so advertising runs until it is
        // stopped, and connectable.
        return new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setTimeout(0)
                .setConnectable(true).build();
    }

    @NonNull
    protected AdvertiseData createAdvertiseData(@NonNull BeaconRegion region){
        // The whole advertisement is a single manufacturer-data entry under id 0x004c, whose
        // payload BeaconUtil builds from the region UUID, major and minor.
        return new AdvertiseData.Builder()
                .addManufacturerData(0x004c, BeaconUtil.createAdvertiseData(region.getUuid(), major, minor))
                .build();
    }

    /**
     * Non-static so that the asynchronous results can update the outer instance's starting and
     * advertising fields.
     */
    private class AdvertiseCallbackImpl extends AdvertiseCallback{
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            starting = false;
            advertising = false;
            if (callback != null)
                callback.onAdvertiseFailed(errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            starting = false;
            advertising = true;
            if (callback != null)
                callback.onAdvertiseStarted();
        }
    }

/**
 * Static, so owner and callback must be assigned before either method runs; onFailure calls
 * callback without a null check, and onSuccess ignores the Boolean it receives.
 */
static class ManagedRegionFetchCallback implements BeaconCallback<Boolean> {
BeaconizerCallback callback;
BaseBeaconizer owner;

@Override
public void onSuccess(Boolean data) {
        owner.startAdvertising();
        }

@Override
public void onFailure(Throwable throwable) {
        LogManager.w("ManagedRegionFetch Failure", throwable);
        // When regions were stored by an earlier fetch, advertising goes ahead with them despite
        // the failure.
        if (owner.regionManager.getRegions(RegionType.getManagedRegion(2, owner.managedRegionType)).isEmpty()){
        callback.onAdvertiseError("ManagedBeaconRegionFetchFailure");
        owner.starting = false;
        } else{

        owner.startAdvertising();

        }
        }
        }
}
