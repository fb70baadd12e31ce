/*
 * Scans with BluetoothLeScanner and delivers results through BeaconScanCallback. Start and stop
 * are both posted to the main thread, and each first clears pending mainHandler work, so a start
 * followed quickly by a stop leaves only the stop to run. Settings follow the foreground flag
 * combined with the configured ranging mode, and an empty filter list is passed.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
class BeaconScannerLollipop extends BeaconScanner {

    @Nullable
    private BluetoothLeScanner leScanner;

    @Nullable
    private BeaconScanCallback scanCallback;

    public BeaconScannerLollipop(@NonNull Context context) {
        super(context);
        leScanner = getLeScanner();
    }

    @Override
    protected void onScanCycleEnd() {
        stopScanning();
    }

    /**
     * Outside the foreground, createScanSettings(false) chooses between balanced and low power.
     */
    private boolean isHighRangingMode() {
        return inForeground &&
                ConfigRepository.newInstance(context).getRangingMode().equals("high");
    }

    /**
     * The platform returns null while Bluetooth is off, so lookup is retried until a scanner is
     * cached.
     */
    @Nullable
    private BluetoothLeScanner getLeScanner() {
        if (leScanner != null) {
            return leScanner;
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        return leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    @Override
    protected void startScanning() {
        LogManager.i("start scan");
        // Permission and scanner presence are checked on the calling thread, before the post.
        if (BeaconScanUtils.hasPermission(context)) {
            if (getLeScanner() != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cached scanner outlives a Bluetooth switch-off, and its startScan
                        // throws while Bluetooth is off.
                        if (!getBluetoothAdapter().isEnabled()) {
                            LogManager.w("Bluetooth was turn off");
                            return;
                        }
                        List<ScanFilter> scanFilters = new ArrayList<>();
                        ScanSettings settings = BeaconScanUtils.createScanSettings(isHighRangingMode());
                        // Each start makes a new callback, and stopScanning needs this same
                        // instance to stop it, so a scan still running is stopped first.
                        if (scanCallback != null) {
                            getLeScanner().stopScan(scanCallback);
                        }
                        scanCallback = new BeaconScanCallback(BeaconScannerLollipop.this);
                        getLeScanner().startScan(scanFilters, settings, scanCallback);
                    }
                });
            } else {
                LogManager.w("Bluetooth was turn off");
            }
        } else {
            LogManager.w("not allowed permission.");
        }
    }

    @Override
    protected void stopScanning() {
        LogManager.i("stop scan");
        // With Bluetooth off nothing is posted, and scanCallback is kept; the next start stops it
        // before replacing it.
        if (getLeScanner() != null && getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (scanCallback != null) {
                            getLeScanner().stopScan(scanCallback);
                            // Detaching the scanner stops delivery of results the old callback may
                            // still receive.
                            scanCallback.setScanner(null);
                            scanCallback = null;
                        }
                    } catch (IllegalArgumentException e) {
                        // ignored
                    }
                }
            });
        }
    }
}
