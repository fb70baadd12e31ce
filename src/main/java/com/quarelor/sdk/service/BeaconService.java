/*
 * Runs the scanning behind the SDK's Messenger, handling messages one at a time on the main
 * looper. A start message adds a region type's regions to the shared ranging list and starts the
 * scanner. A stop message removes them and stops the scanner once nothing is ranged. The scanner
 * reports back through the ScanLifecycleCallback methods: each beacon joins the range state of
 * every ranging region it matches. At the end of each cycle, each region's beacons become a
 * RangeData that is handed to a job or service for processing.
 */
package com.quarelor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RangeData;
import com.quarelor.sdk.RegionManager;
import com.quarelor.sdk.service.scanner.BeaconScanner;
import com.quarelor.sdk.service.scanner.IBeaconScanner;
import com.quarelor.sdk.service.scanner.ScanLifecycleCallback;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's scanning service, bound through BeaconManager's Messenger: what=2 starts ranging the
 * regions of a StartRMData's type for its interval and duration, what=3 stops them. Each scan
 * cycle's beacons of each ranged region go to the range notifiers.
 */
public class BeaconService extends Service implements ScanLifecycleCallback {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both handled codes carry a StartRMData in obj.
            StartRMData data = (StartRMData) msg.obj;
            if (msg.what == 2) {
                startRanging(data);
            } else if (msg.what == 3) {
                stopRanging(data);
            }
        }
    });

    /**
     * This is a singleton, so the ranging state outlives this service object and is shared with
     * other users of the manager.
     */
    private final BeaconRegionListManager regionListManager = BeaconRegionListManager.getInstance();
    private IBeaconScanner scanner;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stop();
        }
        super.onDestroy();
    }

    private void startRanging(StartRMData data) {
        // Regions are registered before the scanner check, so they stay ranged even when the
        // device can't scan.
        regionListManager.startRanging(RegionManager.getInstance(this).getRegions(data.getRegionType()));
        // The scanner is created on the first start and then reused. If creation fails it stays
        // null, and the next start tries again.
        if (scanner == null) {
            scanner = BeaconScanner.createScanner(this);
            if (scanner == null) {
                LogManager.w("beacons are not supported.");
                return;
            }
            scanner.setLifecycleCallback(this);
        }
        // StartRMData carries the interval first, then the duration.
        scanner.setScanTiming(data.getScanDuration(), data.getScanInterval());
        // The flag is read at each start, so it reflects whether an activity is started at that
        // moment.
        scanner.setForeground(StartUp.get().isActive());
        scanner.start();
    }

    private void stopRanging(StartRMData data) {
        regionListManager.stopRanging(data.getRegionType());
        // The scanner keeps running while any region type is still ranged.
        if (regionListManager.getRangeCount() == 0 && scanner != null) {
            scanner.stop();
        }
    }

    @Override
    public void onScanStart() {
        LogManager.d("scan started.");
    }

    @Override
    public void onScanStop() {
        LogManager.d("scan stopped.");
    }

    @Override
    public void onBeaconScanned(Beacon beacon) {
        for (BeaconRegion region : regionListManager.getRangingRegions()) {
            RangeState state = regionListManager.getRangeState(region);
            // Regions without a range state are skipped, and one beacon may be added to several
            // regions.
            if (state != null && region.matches(beacon)) {
                state.upsertBeacon(beacon);
            }
        }
    }

    @Override
    public void onScanCycleFinished() {
        for (BeaconRegion region : regionListManager.getRangingRegions()) {
            List<BeaconData> beacons = new ArrayList<>();
            for (Beacon beacon : regionListManager.getBeacons(region)) {
                // For example, major 0x1234 and minor 0x5678 give segment 0x12 (18) and key code
                // 345678.
                beacons.add(new BeaconData(region.getRegionId(), BeaconUtil.createSegment(beacon.getMajor()),
                        BeaconUtil.decideKeyCode(beacon.getMajor(), beacon.getMinor())));
            }
            // A region that saw no beacons this cycle still gets a RangeData, with an empty list.
            RangeData rangeData = new RangeData(beacons, region);
            // From Android 8 on, starting services from the background is restricted, so there the
            // work goes through a job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BeaconProcessorJobService.startJob(this, rangeData);
            } else {
                startService(BeaconProcessor.newIntent(this, rangeData));
            }
        }
    }
}
