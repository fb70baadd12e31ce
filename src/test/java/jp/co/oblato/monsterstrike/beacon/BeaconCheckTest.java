/*
 * Runs the beacon check end to end. BeaconHelper.startUp starts it, the SDK's BeaconService is
 * bound through Robolectric, and iBeacon results are pushed into the BLE scanner's callback. The
 * range jobs that the service schedules are run by hand. Engine replaces BeaconService's native
 * methods and records state changes, beacon data and error codes. Scan cycles run on SDK threads
 * by the wall clock, while the check's time limit follows the looper clock. The helpers therefore
 * mix real sleeps with looper idling, and results are polled with await. setUp starts a fresh SDK
 * against a new BeaconApiServer, which tearDown stops.
 */
package jp.co.oblato.monsterstrike.beacon;

import static com.quarelor.sdk.BeaconTesting.DEFAULT_UUID_2;
import static com.quarelor.sdk.BeaconTesting.await;
import static com.quarelor.sdk.BeaconTesting.freshSdk;
import static com.quarelor.sdk.BeaconTesting.iBeacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.service.BeaconProcessorJobService;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.service.StartRMData;
import com.quarelor.standin.BeaconApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowService;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, BeaconCheckTest.Engine.class})
public class BeaconCheckTest {

    /** Stands for the engine's side of the beacon check: its state, check count and results. */
    @Implements(BeaconService.class)
    public static class Engine extends ShadowService {
        /**
         * SDK threads append while the test thread polls, hence a copy-on-write list and a
         * volatile state.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();
        static volatile int state = 0;

        @Implementation
        protected static int getNatveState() {
            return state;
        }

        @Implementation
        protected static void setNatveState(int value) {
            state = value;
            calls.add("state " + value);
        }

        @Implementation
        protected static int getCheckNum() {
            // The check runs twice. In checkFindsABeaconOfTheDefaultRegion the first cycle reports
            // nothing, and only a second cycle that hears minor 8 produces a result.
            return 2;
        }

        @Implementation
        protected static void setBeaconData(String uuid, String major, String minor) {
            calls.add("beacon " + uuid + " " + major + " " + minor);
        }

        @Implementation
        protected static void setErrCode(int category, int sub) {
            calls.add("error " + category + "/" + sub);
        }
    }

    private Context app;
    private MonsterStrike activity;
    private BeaconApiServer server;
    private com.quarelor.sdk.service.BeaconService sdkService;

    @Before
    public void setUp() throws Exception {
        Engine.calls.clear();
        Engine.state = 0;
        // AsyncTasks run inline on the calling thread, so their results don't wait for an
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Resets the SDK singletons, turns Bluetooth LE on and points the SDK at the new server's
        // URL.
        server = freshSdk();
        activity = MonsterStrikeTest.start().get();
        // the system binds the SDK's service
        sdkService = Robolectric.buildService(com.quarelor.sdk.service.BeaconService.class).create().get();
        // Binding to the SDK service's component returns the binder of the service built above, so
        // the beacon manager talks to that instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, com.quarelor.sdk.service.BeaconService.class), sdkService.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The engine starts the check with permission granted, and the manager binds the service. */
    private void startCheck() throws Exception {
        // Runs the check with permission granted. The "high" ranging mode gives the 400 ms scan
        // cycles that scanCycles relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.quarelor.RangingMode", "high");
        BeaconHelper.startUp();
        // The first idle runs the bind; the wait lets the SDK threads register a range; the second
        // idle delivers what they posted to the main looper.
        idleFor(0);
        await(() -> BeaconRegionListManager.getInstance().getRangeCount() > 0);
        idleFor(0);
    }

    private static Set<ScanCallback> scans() {
        // The set holds the callback of a running scan and is empty between cycles.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The radio hears an iBeacon, once the scanner's next cycle is scanning. */
    private void hear(String uuid, int major, int minor, int rssi) throws Exception {
        // Each round sleeps 20 ms of real time and advances the looper 50 ms. If no scan has
        // started after 300 rounds, next() below throws and the test fails.
        for (int i = 0; i < 300 && scans().isEmpty(); i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        ScanCallback callback = scans().iterator().next();
        // The same iBeacon bytes the SDK parses, with tx power -59; only the rssi varies between
        // calls.
        ScanRecord record = ScanRecord.parseFromBytes(iBeacon(uuid, major, minor, -59));
        callback.onScanResult(ScanSettingsCallbackType.ALL,
                new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, rssi, 0));
    }

    // 1 is the value of ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
    private interface ScanSettingsCallbackType {
        int ALL = 1;
    }

    /**
     * Lets scan cycles end (the scanner times them by the wall clock, in high ranging mode 400 ms
     * each, while the check's 15 s limit follows the test clock), and the system runs the range
     * jobs the service schedules.
     */
    private void scanCycles(int cycles) throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int i = 0; i < 300 && cycles > 0; i++) {
            Thread.sleep(20);
            idleFor(50);
            // The list is copied and each job is cancelled before it runs, so a job is run once
            // even though pending jobs are read again every round. Each job run counts as one
            // cycle.
            for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
                scheduler.cancel(job.getId());
                BeaconProcessorJobService service = Robolectric.buildService(BeaconProcessorJobService.class).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
                cycles--;
            }
        }
    }

    @Test
    public void checkFindsABeaconOfTheDefaultRegion() throws Exception {
        startCheck();
        // 0x0102 is reported as 258. The weak minor 7 and the beacon with another UUID are not
        // chosen.
        hear(DEFAULT_UUID_2, 0x0102, 7, -95);
        hear(DEFAULT_UUID_2, 0x0102, 8, -60);
        hear("11111111-2222-3333-4444-555555555555", 1, 1, -40);
        scanCycles(1);
        // Gives the SDK threads time to post anything, so the empty check below is meaningful.
        Thread.sleep(100);
        assertTrue(Engine.calls.toString(), Engine.calls.isEmpty());
        hear(DEFAULT_UUID_2, 0x0102, 8, -61);
        scanCycles(1);
        await(() -> Engine.calls.contains("state 2"));
        // Only minor 8, heard in both cycles, is reported, followed by state 2.
        assertEquals("[beacon " + DEFAULT_UUID_2 + " 258 8, state 2]", Engine.calls.toString());
        idleFor(0);
        // Ranging stops once the check has its result.
        assertEquals(0, BeaconRegionListManager.getInstance().getRangeCount());
    }

    @Test
    public void noBeaconWithinFifteenSecondsIsATimeOut() throws Exception {
        startCheck();
        // Advancing the looper by the full 15 s with no beacon ends the check with error 13/0 and
        // state 9999.
        idleFor(15000);
        await(() -> Engine.calls.contains("state 9999"));
        assertEquals("[error 13/0, state 9999]", Engine.calls.toString());

        // range results that arrive after the time-out are ignored
        BeaconRegion region = new BeaconRegion("late", DEFAULT_UUID_2, 0, 0, 2);
        BeaconRegionListManager.getInstance().startRanging(region);
        BeaconRegionListManager.getInstance().getRangeState(region).upsertBeacon(Beacon.parseBeacon(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), iBeacon(DEFAULT_UUID_2, 1, 2, -59)));
        // Two late range calls on a new game-side BeaconService must not add anything to the
        // record.
        BeaconService late = new BeaconService(activity);
        List<BeaconData> ranged = Collections.singletonList(new BeaconData("late", 1, "k"));
        late.onBeaconsRanged(ranged, region);
        late.onBeaconsRanged(ranged, region);
        assertEquals("[error 13/0, state 9999]", Engine.calls.toString());
    }

    @Test
    public void bluetoothOffAsksToEnableIt() throws Exception {
        // With Bluetooth off, startUp asks the user to enable it. Cancelling ends the check with
        // error 11/0 and state 9999.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BeaconHelper.startUp();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("[error 11/0, state 9999]", Engine.calls.toString());
    }

    @Test
    public void withoutPermissionItAsksThenGoesOnWhenGranted() {
        BeaconHelper.startUp();
        idleFor(0);
        // Without permission, startUp asks with request code 125. Answering with a grant lets the
        // check go on until the manager is bound.
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(125, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idleFor(0);
        assertTrue(BeaconService.beaconManager.isBound());
    }

    @Test
    public void serviceStartsAndStopsRanging() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Message 2 starts ranging the given region: one range and one running scan. Message 3
        // with the same data removes both.
        Messenger messenger = new Messenger(sdkService.onBind(null));
        messenger.send(Message.obtain(null, 2, new StartRMData(RegionType.DEFAULT_REGION_ALT, 2000, 5000)));
        idleFor(0);
        assertEquals(1, BeaconRegionListManager.getInstance().getRangeCount());
        assertEquals(1, scans().size());

        messenger.send(Message.obtain(null, 3, new StartRMData(RegionType.DEFAULT_REGION_ALT, 2000, 5000)));
        idleFor(0);
        assertEquals(0, BeaconRegionListManager.getInstance().getRangeCount());
        assertTrue(scans().isEmpty());
    }
}
