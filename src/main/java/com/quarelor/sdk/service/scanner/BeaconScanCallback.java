/*
 * Turns results from the android.bluetooth.le scan API into beacons and forwards them to the
 * scanner's lifecycle callback. Single and batched results go through the same steps: parse the
 * advertisement bytes, drop anything that is not a beacon, stamp the reported RSSI, then call
 * onBeaconScanned. setScanner(null) detaches the scanner, after which late results are parsed but
 * not delivered.
 */
package com.quarelor.sdk.service.scanner;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quarelor.sdk.Beacon;

import java.util.List;

@RequiresApi
class BeaconScanCallback extends ScanCallback {

    /**
     * Cleared when the owning scanner stops its scan.
     */
    @Nullable
    private IBeaconScanner scanner;

    BeaconScanCallback(@Nullable IBeaconScanner scanner) {
        this.scanner = scanner;
    }

    public void setScanner(@Nullable IBeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        for(ScanResult result : results) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                Beacon beacon = Beacon.parseBeacon(result.getDevice(), scanRecord.getBytes());
                if (beacon != null) {
                    // RSSI comes from the ScanResult, not from the parsed bytes.
                    beacon.setRssi(result.getRssi());
                    if(scanner != null && scanner.getLifecycleCallback() != null){
                        scanner.getLifecycleCallback().onBeaconScanned(beacon);
                    }
                }
            }
        }
    }

    /**
     * Failures go only to the superclass; no lifecycle callback hears of them.
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        ScanRecord scanRecord = result.getScanRecord();
        if(scanRecord != null) {
            Beacon beacon = Beacon.parseBeacon(result.getDevice(), scanRecord.getBytes());
            if (beacon != null) {
                beacon.setRssi(result.getRssi());
                if(scanner != null && scanner.getLifecycleCallback() != null){
                    scanner.getLifecycleCallback().onBeaconScanned(beacon);
                }
            }
        }
    }
}
