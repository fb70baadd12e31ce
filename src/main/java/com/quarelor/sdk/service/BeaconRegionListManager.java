/*
 * Holds, as a process-wide singleton, the regions being monitored and ranged, each mapped in a
 * concurrent map to its own MonitorState or RangeState. Starting a region puts a fresh state
 * object under it, and stopping removes every region of a given RegionType. The list getters
 * return new lists, so callers can iterate them without touching the live maps. Lookups depend on
 * how BeaconRegion defines equality.
 */
package com.quarelor.sdk.service;

import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconRegionListManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BeaconRegionListManager instance = new BeaconRegionListManager();
    private final Map<BeaconRegion, MonitorState> monitorStates;
    private final Map<BeaconRegion, RangeState> rangeStates;

    private BeaconRegionListManager() {
        monitorStates = new ConcurrentHashMap<>();
        rangeStates = new ConcurrentHashMap<>();
    }

    public static BeaconRegionListManager getInstance() {
        return instance;
    }

    public void startMonitoring(List<BeaconRegion> monitoringRegions) {
        for (BeaconRegion region : monitoringRegions) {
            startMonitoring(region);
        }
    }

    public void startRanging(List<BeaconRegion> rangingRegions) {
        for (BeaconRegion region : rangingRegions) {
            startRanging(region);
        }
    }

    public int getRangeCount() {
        return rangeStates.size();
    }

    @Nullable
    public MonitorState getMonitorState(BeaconRegion region) {
        return monitorStates.get(region);
    }

    @Nullable
    public RangeState getRangeState(BeaconRegion region) {
        return rangeStates.get(region);
    }

    public List<Beacon> getBeacons(@Nullable BeaconRegion region) {
        RangeState state = region == null ? null : rangeStates.get(region);
        if (state == null) {
            return Collections.emptyList();
        }

        // The result is a new ArrayList, so adding to it or removing from it leaves the RangeState
        // untouched.
        return new ArrayList<>(state.getSortedBeacons());
    }

    public List<BeaconRegion> getRangingRegions() {
        return new ArrayList<>(rangeStates.keySet());
    }

    /**
     * Restarting a region that is already monitored discards its old MonitorState, so the inside
     * flag, last-seen time and not-found count all start over.
     */
    public void startMonitoring(BeaconRegion r) {
        if (monitorStates.containsKey(r))
            monitorStates.remove (r);
        monitorStates.put(r, new MonitorState());
        LogManager.d("start monitoring with uuid:" + r.getUuid());
    }

    /**
     * In the same way, restarting ranging replaces the region's RangeState with a new one.
     */
    public void startRanging(BeaconRegion region) {
        if (rangeStates.containsKey(region))
            rangeStates.remove(region);
        rangeStates.put(region, new RangeState());
        LogManager.d("start ranging with uuid:" + region.getUuid());
    }

    /**
     * Matching regions are collected first, removed in a second pass and then returned to the
     * caller; an empty list means that no region matched.
     */
    public List<BeaconRegion> stopMonitoring(RegionType regionType) {
        List<BeaconRegion> toStop = new ArrayList<>();
        synchronized (monitorStates) {
            for (BeaconRegion r : monitorStates.keySet()) {
                if (BeaconUtil.isRegionType(r, regionType)) {
                    toStop.add(r);
                }
            }
            for (BeaconRegion r : toStop) {
                monitorStates.remove(r);
                LogManager.d("stop monitoring with uuid:" + r.getUuid());
            }
        }
        return toStop;
    }

    /**
     * Unlike stopMonitoring, this does not return the removed regions.
     */
    public void stopRanging(RegionType regionType) {
        List<BeaconRegion> toStop = new ArrayList<>();
        synchronized (rangeStates) {
            for (BeaconRegion r : rangeStates.keySet()) {
                if (BeaconUtil.isRegionType(r, regionType)) {
                    toStop.add(r);
                }
            }
            for (BeaconRegion r : toStop) {
                LogManager.d("stop ranging with uuid:" + r.getUuid());
                rangeStates.remove(r);
            }
        }
    }

    public int getMonitorCount() {
        return monitorStates.size();
    }

    public List<BeaconRegion> getMonitoringRegions() {
        return new ArrayList<>(monitorStates.keySet());
    }
}
