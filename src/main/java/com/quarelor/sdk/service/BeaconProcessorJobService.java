/*
 * Delivers the same beacon events as BeaconProcessor, but through JobScheduler. The static
 * startJob overloads flatten MonitorData, RangeData, or a region plus a state into a
 * PersistableBundle tagged with an action, and then schedule a job. When the system calls
 * onStartJob, it rebuilds the data from the job extras, picks a notifier runnable by action and
 * hands it to BeaconManager.scheduler, where JobWrapper calls jobFinished once the notifiers
 * return. Keys written by the *ToBundle helpers must match those read by toMonitorData,
 * toRangeData and bundleToRegion.
 */
package com.quarelor.sdk.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconMonitorNotifier;
import com.quarelor.sdk.BeaconRangeNotifier;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.MonitorData;
import com.quarelor.sdk.RangeData;
import com.quarelor.sdk.utils.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@RequiresApi
public class BeaconProcessorJobService extends JobService {
    /**
     * Key under which every job stores its action string; buildJobInfo also uses that string to
     * form the job id.
     */
    private static final String EXTRA_ACTION = "com.quarelor.sdk.service.EXTRA_ACTION";
    private static final String ACTION_NOTIFY_MONITOR = "ACTION_NOTIFY_MONITOR";
    private static final String ACTION_REQUEST_STATE = "ACTION_REQUEST_STATE";
    private static final String ACTION_NOT_FOUND = "ACTION_NOT_FOUND";
    private static final String ACTION_NOTIFY_RANGE = "ACTION_NOTIFY_RANGE";

    /**
     * MONITOR_DATA
     */
    private static final String EXTRA_MONITOR_DATA_IS_INSIDE = "com.quarelor.sdk.service.MONITOR_DATA_IS_INSIDE";

    /**
     * RANGE_DATA
     */
    private static final String EXTRA_RANGE_DATA_BEACON_DATA_LIST = "com.quarelor.sdk.service.RANGE_DATA_BEACON_DATA_LIST";

    /**
     * State for monitor
     */
    private static final String EXTRA_BEACON_MONITOR_REGION_STATE = "com.quarelor.sdk.service.BEACON_MONITOR_REGION_STATE";

    /**
     * REGION
     */
    private static final String EXTRA_BEACON_REGION_REGION_ID = "com.quarelor.sdk.service.BEACON_REGION_REGION_ID";
    private static final String EXTRA_BEACON_REGION_UUID = "com.quarelor.sdk.service.BEACON_REGION_UUID";
    private static final String EXTRA_BEACON_REGION_MAJOR = "com.quarelor.sdk.service.BEACON_REGION_MAJOR";
    private static final String EXTRA_BEACON_REGION_MINOR = "com.quarelor.sdk.service.BEACON_REGION_MINOR";
    private static final String EXTRA_BEACON_REGION_REGION_TYPE = "com.quarelor.sdk.service.BEACON_REGION_REGION_TYPE";
    private static final String EXTRA_BEACON_REGION_MANAGED_REGION_TYPE = "com.quarelor.sdk.service.BEACON_REGION_MANAGED_REGION_TYPE";
    private static final String EXTRA_BEACON_REGION_BEACON_TYPE = "com.quarelor.sdk.service.BEACON_REGION_BEACON_TYPE";


    /**
     * The job id comes from a region hashCode and the job's action, made non-negative, so the
     * monitor, not-found, state and range jobs for one region do not replace each other.
     * JobScheduler replaces a pending job when another with the same id is scheduled.
     */
    private static JobInfo buildJobInfo(Context context, PersistableBundle extras, int id) {
        // The job needs neither a network nor charging, and the 50 ms override deadline makes the
        // system run it within that delay at the latest.
        return new JobInfo.Builder(Math.abs(Objects.hash(id, extras.getString(EXTRA_ACTION))), new ComponentName(context, BeaconProcessorJobService.class.getName()))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setRequiresCharging(false)
                .setOverrideDeadline(50)
                .setExtras(extras)
                .build();
    }

    /**
     * Schedules a monitor-change job, and does nothing if the JobScheduler service is unavailable.
     * Because the job id comes from the region hashCode plus the action, a newer monitor job for
     * an equal region takes the place of one still pending.
     */
    public static void startJob(Context context, MonitorData data) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putAll(monitorDataToBundle(data));
        extras.putString(EXTRA_ACTION, ACTION_NOTIFY_MONITOR);
        jobScheduler.schedule(buildJobInfo(context, extras, data.getRegion().hashCode()));
    }

    /**
     * Same as the two-argument form, except that notFound selects the not-found action; that
     * action gives a different job id, so it does not displace a pending monitor job for the same
     * region.
     */
    public static void startJob(Context context, MonitorData data, boolean notFound) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putAll(monitorDataToBundle(data));
        extras.putString(EXTRA_ACTION, notFound ? ACTION_NOT_FOUND : ACTION_NOTIFY_MONITOR);
        jobScheduler.schedule(buildJobInfo(context, extras, data.getRegion().hashCode()));
    }

    /**
     * A ranging job carries the beacon list as encoded strings, together with the region fields.
     */
    public static void startJob(Context context, RangeData data) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putAll(rangeDataToBundle(data));
        extras.putString(EXTRA_ACTION, ACTION_NOTIFY_RANGE);
        jobScheduler.schedule(buildJobInfo(context, extras, data.getRegion().hashCode()));
    }

    /**
     * The state int is stored next to the region fields and read back in
     * createRegionStateRunnable.
     */
    public static void startJob(Context context, BeaconRegion updated, int state) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putAll(regionToBundle(updated));
        extras.putString(EXTRA_ACTION, ACTION_REQUEST_STATE);
        extras.putInt(EXTRA_BEACON_MONITOR_REGION_STATE, state);
        jobScheduler.schedule(buildJobInfo(context, extras, updated.hashCode()));
    }

    /**
     * Set on each onStartJob from the BeaconManager singleton; the create*Runnable methods build
     * nothing while it is null.
     */
    private IBeaconManager beaconManager;

    @Override
    public boolean onStartJob(JobParameters params) {
        LogManager.i("StartJob id -> " + params.getJobId());
        beaconManager = BeaconManager.getInstance(getApplicationContext());
        if (beaconManager == null) {
            return false;
        }

        // A missing or empty action ends the job at once, since returning false tells JobScheduler
        // that no work is still running.
        PersistableBundle extras = params.getExtras();
        String action = extras.getString(EXTRA_ACTION);
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Runnable runnable;
        int id;
        // As in BeaconProcessor, the action becomes a code from 0 to 3 and the code picks the
        // runnable builder; an unknown action gives -1 and a null runnable.
        switch (action) {
            case ACTION_NOT_FOUND:
                id = 0;
                break;
            case ACTION_NOTIFY_RANGE:
                id = 3;
                break;
            case ACTION_REQUEST_STATE:
                id = 1;
                break;
            case ACTION_NOTIFY_MONITOR:
                id = 2;
                break;
            default:
                id = -1;
                break;
        }
        switch (id) {
            case 0:
                runnable = createNotFoundRunnable(params, extras);
                break;
            case 1:
                runnable = createRegionStateRunnable(params, extras);
                break;
            case 2:
                runnable = createMonitorRunnable(params, extras);
                break;
            case 3:
                runnable = createRangeRunnable(params, extras);
                break;
            default:
                runnable = null;
                break;
        }
        if (runnable == null) {
            return false;
        } else {
            // onStartJob runs on the main thread, so the notifier callbacks are handed to
            // BeaconManager.scheduler.
            BeaconManager.scheduler.execute(runnable);
            // Returning true keeps the job alive until JobWrapper calls jobFinished after the
            // notifiers have run.
            return true;
        }
    }

    @Nullable
    private Runnable createNotFoundRunnable(JobParameters params, PersistableBundle extras) {
        if (beaconManager == null) {
            return null;
        }

        BeaconRegion region = bundleToRegion(extras);
        if (region == null) {
            return null;
        }

        // The notifier set is read here on the calling thread and iterated later on the scheduler
        // thread.
        Set<BeaconMonitorNotifier> notifiers = beaconManager.getMonitorNotifiers();

        return new BeaconProcessorJobService.JobWrapper(params) {
            @Override
            boolean isFinished() {
                for (BeaconMonitorNotifier notifier : notifiers) {
                    // A not-found job only calls onDetermineRegion for the rebuilt region.
                    notifier.onDetermineRegion(region);
                }
                return true;
            }
        };
    }

    @Nullable
    private Runnable createMonitorRunnable(JobParameters params, PersistableBundle extras) {
        if (beaconManager == null) {
            return null;
        }

        // toMonitorData yields null when any region key is missing, and the null runnable then
        // makes onStartJob return false without notifying anyone.
        MonitorData monitorData = toMonitorData(extras);
        if (monitorData == null) {
            return null;
        }

        Set<BeaconMonitorNotifier> notifiers = beaconManager.getMonitorNotifiers();

        return new BeaconProcessorJobService.JobWrapper(params) {
            @Override
            boolean isFinished() {
                for (BeaconMonitorNotifier notifier : notifiers) {
                    // 1: inside, 2: outside
                    notifier.onRegionStateChanged(monitorData.isInside() ? 1 : 2, monitorData.getRegion());
                    if (monitorData.isInside()) {
                        notifier.onEnterRegion(monitorData.getRegion());
                    } else {
                        notifier.onExitRegion(monitorData.getRegion());
                    }
                }
                return true;
            }
        };
    }

    @Nullable
    private Runnable createRegionStateRunnable(JobParameters params, PersistableBundle extras) {
        if (beaconManager == null) {
            return null;
        }

        BeaconRegion region = bundleToRegion(extras);
        if (region == null) {
            return null;
        }

        Set<BeaconMonitorNotifier> notifiers = beaconManager.getMonitorNotifiers();
        // getInt returns 0 when the key is absent, whereas BeaconProcessor treats a missing state
        // as -1.
        int state = extras.getInt(EXTRA_BEACON_MONITOR_REGION_STATE);
        return new BeaconProcessorJobService.JobWrapper(params) {
            @Override
            boolean isFinished() {
                for (BeaconMonitorNotifier notifier : notifiers) {
                    notifier.onRegionStateChanged(state, region);
                }
                return true;
            }
        };
    }

    @Nullable
    private Runnable createRangeRunnable(JobParameters params, PersistableBundle extras) {
        if (beaconManager == null) {
            return null;
        }

        // toRangeData returns null when the beacon list key or any region key is missing.
        RangeData rangeData = toRangeData(extras);
        if (rangeData == null) {
            return null;
        }

        Set<BeaconRangeNotifier> notifiers = beaconManager.getRangeNotifiers();
        return new BeaconProcessorJobService.JobWrapper(params) {
            @Override
            boolean isFinished() {
                for (BeaconRangeNotifier notifier : notifiers) {
                    notifier.onBeaconsRanged(rangeData.getBeacons(), rangeData.getRegion());
                }
                return true;
            }
        };
    }

    /**
     * Returning false means that a job stopped by the system is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Base for the notifier runnables. run calls isFinished, which does the notifying, and ends
     * the job only when it returns true. Every subclass here returns true and reschedule is always
     * false, so each job finishes once without a retry.
     */
    abstract class JobWrapper implements Runnable {
        private final boolean reschedule;
        private final JobParameters params;

        public JobWrapper(JobParameters params) {
            this.params = params;
            reschedule = false;
        }

        @Override
        public final void run() {
            if (isFinished()) {
                jobFinished(params, reschedule);
            }
        }

        abstract boolean isFinished();
    }

    /**
     * isInside is stored as 1 or 0; toMonitorData treats any nonzero value as inside and a missing
     * key as outside.
     */
    private static PersistableBundle monitorDataToBundle(MonitorData data) {
        PersistableBundle extra = new PersistableBundle();
        extra.putInt(EXTRA_MONITOR_DATA_IS_INSIDE, data.isInside() ? 1 : 0);
        extra.putAll(regionToBundle(data.getRegion()));
        return extra;
    }

    /**
     * A PersistableBundle holds only primitives, strings, their arrays and nested
     * PersistableBundles, so each beacon is written as regionId---segment---keycode. For example,
     * region "R1", segment 3 and keycode "K" become "R1---3---K", which toRangeData splits back
     * into three fields.
     */
    private static PersistableBundle rangeDataToBundle(RangeData data) {
        List<BeaconData> beaconDataList = data.getBeacons();
        PersistableBundle extras = new PersistableBundle();
        String[] beaconDataStringArray = new String[beaconDataList.size()];
        for (int i = 0, j = beaconDataList.size(); i < j; i++) {
            BeaconData beaconData = beaconDataList.get(i);
            beaconDataStringArray[i] = String.format("%s---%d---%s", beaconData.getRegionId(), beaconData.getSegment(), beaconData.getKeycode());
        }
        extras.putStringArray(EXTRA_RANGE_DATA_BEACON_DATA_LIST, beaconDataStringArray);
        extras.putAll(regionToBundle(data.getRegion()));
        return extras;
    }

    @NonNull
    private static PersistableBundle regionToBundle(BeaconRegion region) {
        // The initial capacity of 7 matches the seven region keys written below.
        PersistableBundle extra = new PersistableBundle(7);
        extra.putString(EXTRA_BEACON_REGION_REGION_ID, region.getRegionId());
        extra.putString(EXTRA_BEACON_REGION_UUID, region.getUuid());
        extra.putInt(EXTRA_BEACON_REGION_MAJOR, region.getMajor());
        extra.putInt(EXTRA_BEACON_REGION_MINOR, region.getMinor());
        extra.putInt(EXTRA_BEACON_REGION_REGION_TYPE, region.getRegionType());
        extra.putInt(EXTRA_BEACON_REGION_MANAGED_REGION_TYPE, region.getManagedRegionType());
        extra.putInt(EXTRA_BEACON_REGION_BEACON_TYPE, region.getBeaconType());
        return extra;
    }

    @Nullable
    private static MonitorData toMonitorData(PersistableBundle bundle) {
        if (bundle == null) {
            return null;
        }

        BeaconRegion region = bundleToRegion(bundle);
        if (region == null) {
            return null;
        }

        boolean isInside = bundle.getInt(EXTRA_MONITOR_DATA_IS_INSIDE, 0) != 0;

        return new MonitorData(isInside, region);
    }

    @Nullable
    private static RangeData toRangeData(PersistableBundle bundle) {
        if (bundle == null) {
            return null;
        }

        // A missing beacon list key rejects the whole bundle, whereas a present but null array
        // gives an empty beacon list.
        if (!bundle.containsKey(EXTRA_RANGE_DATA_BEACON_DATA_LIST)) {
            return null;
        }

        BeaconRegion region = bundleToRegion(bundle);
        if (region == null) {
            return null;
        }

        String[] beaconDataStringArray = bundle.getStringArray(EXTRA_RANGE_DATA_BEACON_DATA_LIST);
        if (beaconDataStringArray == null) {
            return new RangeData(new ArrayList<>(0), region);
        }

        List<BeaconData> beacons = new ArrayList<>(beaconDataStringArray.length);
        for (String beaconDataString : beaconDataStringArray) {
            // The limit -1 keeps a trailing empty keycode as the third part.
            String[] splitParts = beaconDataString.split("---", -1);
            // The middle part must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException.
            beacons.add(new BeaconData(splitParts[0], Integer.parseInt(splitParts[1]), splitParts[2]));
        }

        return new RangeData(beacons, region);
    }

    @Nullable
    private static BeaconRegion bundleToRegion(PersistableBundle extra) {
        if (extra == null) {
            return null;
        }

        // All seven keys must be present. Any absent key yields null, and the callers then return
        // a null runnable, so the job ends without notifying.
        if (!extra.containsKey(EXTRA_BEACON_REGION_REGION_ID)
                || !extra.containsKey(EXTRA_BEACON_REGION_UUID)
                || !extra.containsKey(EXTRA_BEACON_REGION_MAJOR)
                || !extra.containsKey(EXTRA_BEACON_REGION_MINOR)
                || !extra.containsKey(EXTRA_BEACON_REGION_REGION_TYPE)
                || !extra.containsKey(EXTRA_BEACON_REGION_MANAGED_REGION_TYPE)
                || !extra.containsKey(EXTRA_BEACON_REGION_BEACON_TYPE)) {
            return null;
        }

        // containsKey is true even for a key stored with a null value, so the two strings are also
        // checked for null before the constructor runs.
        if (extra.getString(EXTRA_BEACON_REGION_REGION_ID) == null
                || extra.getString(EXTRA_BEACON_REGION_UUID) == null) {
            return null;
        }

        return new BeaconRegion(Objects.requireNonNull(extra.getString(EXTRA_BEACON_REGION_REGION_ID)),
                Objects.requireNonNull(extra.getString(EXTRA_BEACON_REGION_UUID)),
                extra.getInt(EXTRA_BEACON_REGION_MAJOR),
                extra.getInt(EXTRA_BEACON_REGION_MINOR),
                extra.getInt(EXTRA_BEACON_REGION_REGION_TYPE),
                extra.getInt(EXTRA_BEACON_REGION_MANAGED_REGION_TYPE),
                extra.getInt(EXTRA_BEACON_REGION_BEACON_TYPE));
    }

}
