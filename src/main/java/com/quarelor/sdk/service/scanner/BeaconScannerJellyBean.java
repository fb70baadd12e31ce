/*
 * Scans with the pre-Lollipop BluetoothAdapter.startLeScan API. One callback instance is kept for
 * the object's lifetime so stopLeScan can stop the scan started with it. Each cycle end stops the
 * scan, and the base class restarts it for the next cycle.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quarelor.sdk.Beacon;

@TargetApi(18)
class BeaconScannerJellyBean extends BeaconScanner {

    public BeaconScannerJellyBean(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onScanCycleEnd() {
        stopScanning();
    }

    @Override
    protected void startScanning() {
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().startLeScan(leScanCallback);
        }
    }

    @Override
    protected void stopScanning() {
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().stopLeScan(leScanCallback);
        }
    }

    /**
     * Parsing is skipped while no lifecycle callback is set. RSSI comes from the platform
     * callback.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (getLifecycleCallback() != null) {
                Beacon beacon = Beacon.parseBeacon(device, scanRecord);
                if (beacon != null) {
                    beacon.setRssi(rssi);
                    getLifecycleCallback().onBeaconScanned(beacon);
                }
            }
        }
    };
}
