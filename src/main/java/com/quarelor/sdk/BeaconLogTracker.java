/*
 * Holds pending BeaconData and a timer, and uploads beacon keycodes to the
 * BeaconTriggerProvider/BeaconTrack endpoint. clear() empties the pending set and cancels the
 * timer together under the instance lock. SendTask builds the request parameters for one region
 * and its beacon data, then posts them. On an IOException it reschedules itself on
 * BeaconManager.scheduler.
 */
package com.quarelor.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.utils.BtbTimer;
import com.quarelor.sdk.utils.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class BeaconLogTracker {

    private final Set<BeaconData> pendingData = new HashSet<>();

    private final BtbTimer timer = new BtbTimer();

    /**
     * Beaconブランドの配信を終了する
     */
    public synchronized void clear() {
        pendingData.clear();
        timer.cancel();
    }

    private static class SendTask implements Runnable {

        private Context context;
        private BeaconRegion region;
        private Collection<BeaconData> beaconData;

        private int retryCount;

        @Override
        public void run() {
            // A null or empty collection sends nothing and schedules no retry.
            if (beaconData != null && !beaconData.isEmpty()) {
                LogManager.i("send beacon track log.");
                try {
                    BitterHttpDispatcher.ParameterBuilder builder = new BitterHttpDispatcher.ParameterBuilder(context);

                    builder.withCommonParams();
                    builder.withBelong(this.region.getRegionId());

                    builder.withBrands(extractKeycodes(this.beaconData));

                    builder.withFirstBoot();
                    builder.withFirstInstall();
                    builder.withDeviceUuid();

                    final BitterHttpDispatcher.BitterHttpParameterList parameterList = builder.buildList();
                    BitterHttpDispatcher.post(
                            context,
                            "BeaconTriggerProvider/BeaconTrack",
                            parameterList,
                            true);
                } catch (final IOException e) {
                    LogManager.w("log send failure.");
                    // retryCount lives on the task, and the task reschedules itself, so the count
                    // rises across attempts. Failures one to three each schedule a rerun one
                    // minute later, and the fourth failure stops, giving at most four posts.
                    retryCount++;
                    if (retryCount <= 3) {
                        LogManager.w("log send retry... after 1s");
                        BeaconManager.scheduler.schedule(this, 1L, TimeUnit.MINUTES);
                    }
                }
        } else {
                LogManager.i("not send log, because beacon data was empty.");
            }
        }
    }

    /**
     * Beacon Data List -> Keycode list
     */
    @NonNull
    private static List<String> extractKeycodes(final Collection<BeaconData> beaconDataList) {
        // An empty input returns the shared immutable empty list, so callers must not add to the
        // result.
        if (beaconDataList.isEmpty()) {
            return Collections.emptyList();
        }
        
        final ArrayList<String> keycodeList = new ArrayList<>(beaconDataList.size());

        for (final BeaconData beaconData : beaconDataList) {
            keycodeList.add(beaconData.getKeycode());
        }
        return keycodeList;
    }
}
