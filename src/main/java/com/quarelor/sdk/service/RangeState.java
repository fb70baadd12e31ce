/*
 * Keeps the latest reading of each beacon, identified by UUID, major and minor, and returns the
 * unexpired ones ordered by estimated distance. upsertBeacon replaces an earlier entry with the
 * same identity rather than adding a duplicate. getSortedBeacons copies the unexpired entries into
 * a new list before sorting, so the stored list is not reordered.
 */
package com.quarelor.sdk.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.utils.BeaconUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RangeState
{
    /**
     * Expired beacons stay in this list and are filtered out only when read. Iterating a
     * CopyOnWriteArrayList walks a snapshot, so concurrent upserts do not disturb a read.
     */
    private final List<Beacon> beacons = new CopyOnWriteArrayList<>();

    /**
     * Replacing the stored instance means the newest RSSI and expiry state win for that identity.
     */
    public void upsertBeacon(@NonNull Beacon beacon) {
        int index = indexOfBeacon(beacons, beacon);
        if (index < 0) {
            beacons.add(beacon);
        }else{
            beacons.set(index, beacon);
        }
    }

    public List<Beacon> getSortedBeacons(){
        List<Beacon> sortingBeacons = new ArrayList<>();

        synchronized (beacons) {
            for (Beacon beacon : beacons) {
                if(!beacon.isExpired()){
                    sortingBeacons.add(beacon);
                }
            }
        }
        // nearest beacon first
        Collections.sort(sortingBeacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon beacon, Beacon other) {
                double distance1 = BeaconUtil.calculateDistance(beacon.getTxPower(), beacon.getRssi());
                double distance2 = BeaconUtil.calculateDistance(other.getTxPower(), other.getRssi());
                if (distance1 > distance2){
                    return 1;
                }
                if (distance2 > distance1){
                    return -1;
                }
                return 0;
            }

        });
        return sortingBeacons;
    }


    /**
     * Linear search by identity; returns -1 when none matches.
     */
    private static int indexOfBeacon(@NonNull List<Beacon> beacons, @NonNull Beacon other) {
        if(beacons.isEmpty()){
            return -1;
        }
        for (int i = 0; i < beacons.size(); i++) {
            Beacon beacon = beacons.get(i);
            // TextUtils.equals treats two null UUIDs as equal.
            if (TextUtils.equals(beacon.getUuid(), other.getUuid())
                    && beacon.getMajor() == other.getMajor()
                    && beacon.getMinor() == other.getMinor())
                return i;
        }
        return -1;
    }
}
