/*
 * Exercises the beacon SDK end to end under Robolectric, against the local BeaconApiServer that
 * freshSdk returns and tearDown stops. setUp adds two server regions. After consent, each of the
 * two lists the manager returns holds one default region and one server region. The tests cover
 * region loading and storage, service binding and ranging, the helper checks, one-time validation,
 * delivery through the processor and through jobs, the BLE scanner, boot handling, parsing and
 * matching, the database upgrade, cursor cleanup, manifest defaults and offline posting.
 * Reflection reaches fields and methods the public API does not expose.
 */
package com.quarelor.sdk;

import static com.quarelor.sdk.BeaconTesting.DEFAULT_UUID_2;
import static com.quarelor.sdk.BeaconTesting.await;
import static com.quarelor.sdk.BeaconTesting.beacon;
import static com.quarelor.sdk.BeaconTesting.freshSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.quarelor.sdk.data.db.BeaconSQLiteOpenHelper;
import com.quarelor.sdk.data.db.DaoImpl;
import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.dynamic.TbOneTimeValidationCallback;
import com.quarelor.sdk.dynamic.TbOneTimeValidationClient;
import com.quarelor.sdk.receiver.StartupBroadcastReceiver;
import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.service.BeaconProcessor;
import com.quarelor.sdk.service.BeaconProcessorJobService;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.service.BeaconService;
import com.quarelor.sdk.service.RangeState;
import com.quarelor.sdk.service.StartRMData;
import com.quarelor.sdk.service.scanner.BeaconScanner;
import com.quarelor.sdk.service.scanner.IBeaconScanner;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.TbBTFutureTask;
import com.quarelor.standin.BeaconApiServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest {
    private Context app;
    private BeaconApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = freshSdk();
        // server-1 comes back in getRegions(true) and server-2 in getRegions(false), each beside
        // one default region, as the first test asserts.
        server.addRegion("server-1", "6A1D93C0-7E42-4C35-B8F2-0E9D4F6128A7", 1, 1);
        server.addRegion("server-2", "B8F20E9D-4F61-4C35-28A7-6A1D93C07E42", 2, 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sorts the ids so that assertions do not depend on the order in which the manager returns
     * regions.
     */
    private static List<String> ids(List<BeaconRegion> regions) {
        List<String> ids = new ArrayList<>();
        for (BeaconRegion region : regions) {
            ids.add(region.getRegionId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    /**
     * getInstance with true records consent, which the first test checks through isAgreed. The
     * fetch from the server finishes later, so this waits until both lists hold two regions.
     */
    private IBeaconManager agreedManager() throws Exception {
        final IBeaconManager manager = BeaconManager.getInstance(app, true);
        await(() -> manager.getRegions(false).size() == 2 && manager.getRegions(true).size() == 2);
        return manager;
    }

    @Test
    public void managerLoadsDefaultAndServerRegions() throws Exception {
        IBeaconManager manager = agreedManager();
        assertTrue(BeaconPreferences.newInstance(app).isAgreed());
        assertEquals("[default-1, server-1]", ids(manager.getRegions(true)).toString());
        assertEquals("[default-2, server-2]", ids(manager.getRegions(false)).toString());
        // a later fetch of the second beacon type keeps the first type's regions
        server.addRegion("server-3", "28A76A1D-93C0-4C35-B8F2-7E420E9D4F61", 2, 2);
        // Triggers, through reflection, a fetch for the second beacon type only, which should pick
        // up server-3.
        ReflectionHelpers.callInstanceMethod(RegionManager.getInstance(app), "fetchServiceRegions", ReflectionHelpers.ClassParameter.from(int.class, 2));
        await(() -> manager.getRegions(false).size() == 3);
        synchronized (RegionManager.getInstance(app)) { // held by the sync until it is done
            assertEquals("[default-1, server-1]", ids(manager.getRegions(true)).toString());
        }

        // the server's regions were stored: a new start reads them without the server
        server.setFailing(true);
        // Clearing both singletons makes the next getInstance build a new manager; with the server
        // failing, server-3 can only come from storage.
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionManager.class, "instance", null);
        assertEquals("[default-2, server-2, server-3]", ids(BeaconManager.getInstance(app, true).getRegions(false)).toString());

        // a fetch cancelled before it runs reports nothing and does not throw
        assertTrue(new TbBTFutureTask<>(() -> "regions").cancel(true));

        // getInstance with false returns null and withdraws consent; after that, the one-argument
        // getInstance returns null too.
        assertNull(BeaconManager.getInstance(app, false));
        assertFalse(BeaconPreferences.newInstance(app).isAgreed());
        assertNull(BeaconManager.getInstance(app));
    }

    @Test
    public void rangingRequestsReachTheServiceAndBeaconsAreAnswered() throws Exception {
        final List<StartRMData> requests = new CopyOnWriteArrayList<>();
        // Stands in for the bound BeaconService: the manager is handed this Messenger, and each
        // message it sends is recorded as a StartRMData.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add((StartRMData) msg.obj);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeaconService.class), service.getBinder());
        BeaconManager manager = (BeaconManager) agreedManager();
        final List<String> connected = new ArrayList<>();
        BeaconConsumer consumer = new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {
                connected.add("connected");
            }

            // The consumer binds through the application context, so the Robolectric binding
            // registered just above applies to it.
            @Override
            public boolean bindService(Intent intent, android.content.ServiceConnection connection, int flags) {
                return app.bindService(intent, connection, flags);
            }

            @Override
            public void unbindService(android.content.ServiceConnection connection) {
                app.unbindService(connection);
            }
        };
        manager.bind(consumer);
        // Idling the main looper delivers the connection, after which the consumer is notified
        // exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connected]", connected.toString());

        // A second start while already ranging returns false; only the getRegions(false) regions
        // are ranged.
        assertTrue(manager.startRanging());
        assertFalse(manager.startRanging());
        assertEquals("[default-2, server-2]", ids(manager.getRangedRegions()).toString());
        // a stop clears the log tracker's pending sends
        ReflectionHelpers.setField(manager, "logTracker", new BeaconLogTracker());
        assertTrue(manager.stopRanging());
        shadowOf(Looper.getMainLooper()).idle();
        // background, low mode: the stop waits the configured five minutes
        assertEquals(RegionType.DEFAULT_REGION_ALT, requests.get(0).getRegionType());
        // 300000 ms is the five minutes named in the comment above.
        assertEquals(300000, requests.get(1).getScanDuration());

        BeaconRegion region = manager.getRegions(false).get(0);
        // Ranging is started directly on the region list manager so that a beacon can be inserted
        // into its range state without a scan; the manager then reports that beacon for the
        // region.
        BeaconRegionListManager.getInstance().startRanging(region);
        BeaconRegionListManager.getInstance().getRangeState(region).upsertBeacon(beacon(region.getUuid(), 3, 4, -60));
        assertEquals(4, manager.getBeaconsInRegion(region).get(0).getMinor());

        // the last consumer leaves while ranging; bound again, it starts ranging anew
        assertTrue(manager.startRanging());
        manager.unbind(consumer);
        assertFalse(manager.isBound());
        // startRanging returns false while no consumer is bound, and succeeds again only after a
        // new bind and an idle looper.
        assertFalse(manager.startRanging());
        manager.bind(consumer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.startRanging());
    }

    @Test
    public void helpers() throws Exception {
        // Under Robolectric the device reports beacon support and Bluetooth on, but the location
        // permission starts out not granted.
        assertTrue(BeaconServiceHelper.isSupportBeacon(app));
        assertTrue(BeaconServiceHelper.isBluetoothEnabled());
        assertFalse(BeaconServiceHelper.allowedPermission(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconServiceHelper.requestPermissionIfNeeded(activity);
        // The request goes out with code 125. handlePermissionRequestResult returns true only for
        // that code together with a grant; a denial or another code gives false.
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] coarse = {Manifest.permission.ACCESS_COARSE_LOCATION};
        assertTrue(BeaconServiceHelper.handlePermissionRequestResult(app, 125, coarse, new int[] {PackageManager.PERMISSION_GRANTED}));
        assertFalse(BeaconServiceHelper.handlePermissionRequestResult(app, 125, coarse, new int[] {PackageManager.PERMISSION_DENIED}));
        assertFalse(BeaconServiceHelper.handlePermissionRequestResult(app, 1, coarse, new int[] {PackageManager.PERMISSION_GRANTED}));

        assertFalse(BeaconServiceHelper.isRootedDevice(app));
        // The overload takes a check callback, and a callback that always answers true makes the
        // device count as rooted.
        assertTrue(BeaconServiceHelper.isRootedDevice(app, context -> true));

        // dispatchLog reaches the server later, hence the wait. The recorded event carries 3 under
        // _event, the region id under _region and monsterstrike-tw under _aac.
        BeaconServiceHelper.dispatchLog(app, 3, "default-2");
        await(() -> !server.getEvents().isEmpty());
        assertEquals("3", server.getEvents().get(0).get("_event"));
        assertEquals("default-2", server.getEvents().get(0).get("_region"));
        assertEquals("monsterstrike-tw", server.getEvents().get(0).get("_aac"));
    }

    /** The one-time validation's answer for a beacon ranged in the region. */
    private String validate(BeaconRegion region, int major, int minor) throws Exception {
        final List<String> answers = new CopyOnWriteArrayList<>();
        // The BeaconData gets a segment built from major and a key code built from major and
        // minor, using the SDK's own BeaconUtil.
        TbOneTimeValidationClient.validate(app, region, new BeaconData(region.getRegionId(),
                com.quarelor.sdk.utils.BeaconUtil.createSegment(major), com.quarelor.sdk.utils.BeaconUtil.decideKeyCode(major, minor)),
                new TbOneTimeValidationCallback() {
                    @Override
                    public void onSuccess() {
                        answers.add("valid");
                    }

                    @Override
                    public void onFailure(int status) {
                        answers.add(String.valueOf(status));
                    }
                });
        // Returns whichever callback answers first; a failure comes back as its status number in
        // text.
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void oneTimeValidation() throws Exception {
        BeaconRegion region = new BeaconRegion("default-2", DEFAULT_UUID_2, 100, 1, 2);
        // Before consent and ranging, validation fails with status 1.
        assertEquals("1", validate(region, 0x0102, 7));

        agreedManager();
        // Registers major 0x0102 with minor 7 as valid on the server, then ranges both minor 7 and
        // minor 8 in the region.
        server.addValidBeacon(0x0102, 7);
        BeaconRegionListManager.getInstance().startRanging(region);
        BeaconRegionListManager.getInstance().getRangeState(region).upsertBeacon(beacon(DEFAULT_UUID_2, 0x0102, 7, -60));
        BeaconRegionListManager.getInstance().getRangeState(region).upsertBeacon(beacon(DEFAULT_UUID_2, 0x0102, 8, -60));
        // A ranged, registered beacon validates. The ranged but unregistered minor 8 and the
        // never-ranged minor 9 both give 3, a region with another UUID gives 2, and a failing
        // server gives 4.
        assertEquals("valid", validate(region, 0x0102, 7));
        assertEquals("3", validate(region, 0x0102, 8));
        assertEquals("3", validate(region, 0x0102, 9));
        assertEquals("2", validate(new BeaconRegion("other", "11111111-2222-3333-4444-555555555555", 100, 1, 2), 1, 1));
        server.setFailing(true);
        assertEquals("4", validate(region, 0x0102, 7));
    }

    /** Range and monitor events, as the notifiers hear them. */
    private static List<String> listen(IBeaconManager manager) {
        final List<String> heard = new CopyOnWriteArrayList<>();
        manager.addRangeNotifier((beacons, region) -> heard.add("ranged " + beacons.size() + " " + region.getRegionId()));
        // The monitor notifier is added straight into the manager's monitorNotifiers set through
        // reflection.
        ReflectionHelpers.<java.util.Set<BeaconMonitorNotifier>>getField(manager, "monitorNotifiers").add(new BeaconMonitorNotifier() {
            @Override
            public void onRegionStateChanged(int state, BeaconRegion region) {
                heard.add("state " + state);
            }

            @Override
            public void onEnterRegion(BeaconRegion region) {
                heard.add("enter");
            }

            @Override
            public void onExitRegion(BeaconRegion region) {
                heard.add("exit");
            }

            @Override
            public void onDetermineRegion(BeaconRegion region) {
                heard.add("not found");
            }
        });
        return heard;
    }

    @Test
    public void processorsDeliverEventsToTheNotifiers() throws Exception {
        final List<String> heard = listen(agreedManager());
        BeaconRegion region = new BeaconRegion("default-2", DEFAULT_UUID_2, 100, 1, 2);
        // Two beacons in one range event, so the range notifier reports a count of 2.
        RangeData range = new RangeData(java.util.Arrays.asList(new BeaconData("default-2", 1, "0102"), new BeaconData("default-2", 1, "")), region);
        MonitorData inside = new MonitorData(true, region);
        Intent[] events = {BeaconProcessor.newIntent(app, range), BeaconProcessor.newIntent(app, inside),
                BeaconProcessor.newIntent(app, new MonitorData(false, region), true), BeaconProcessor.newIntentForRequestState(app, region, 2)};
        BeaconProcessor processor = Robolectric.buildIntentService(BeaconProcessor.class).create().get();
        for (Intent event : events) {
            // onHandleIntent is called directly, so each event is handled in order before the
            // assertion and no wait is needed.
            ReflectionHelpers.callInstanceMethod(processor, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, event));
        }
        // The range event gives ranged 2. The inside event gives state 1 then enter. The outside
        // event with the extra flag gives not found instead of exit. The state request gives state
        // 2.
        String expected = "[ranged 2 default-2, state 1, enter, not found, state 2]";
        assertEquals(expected, heard.toString());

        heard.clear();
        // the jobs of one region, scheduled together, all run
        BeaconProcessorJobService.startJob(app, range);
        BeaconProcessorJobService.startJob(app, inside);
        BeaconProcessorJobService.startJob(app, new MonitorData(false, region), true);
        BeaconProcessorJobService.startJob(app, region, 2);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Robolectric.buildService(BeaconProcessorJobService.class).create().get().onStartJob(
                    new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            // Only the first pass really waits; later passes find the list already non-empty.
            await(() -> heard.size() > 0);
        }
        await(() -> heard.size() == 5);
        // Sorted, because the jobs may finish in any order.
        java.util.Collections.sort(heard);
        assertEquals("[enter, not found, ranged 2 default-2, state 1, state 2]", heard.toString());
    }

    @Test
    public void scannerRunsOneScanAndNoneWhileBluetoothIsOff() {
        // Location permission is granted before the scanner is created; the radio shadow lists
        // which scans are active.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner radio = shadowOf(adapter.getBluetoothLeScanner());
        IBeaconScanner scanner = BeaconScanner.createScanner(app);
        // Bluetooth goes off before the posted start runs: the platform's startScan would throw
        scanner.start();
        shadowOf(adapter).setEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        // No scan may be active while the adapter was off when the posted start ran.
        assertEquals(0, radio.getActiveScans().size());
        shadowOf(adapter).setEnabled(true);
        // a stop and a start in one go: the start drops the posted stop and stops the running scan
        for (int i = 0; i < 2; i++) {
            scanner.stop();
            scanner.start();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After two stop-and-start rounds exactly one scan is active: neither none nor two.
        assertEquals(1, radio.getActiveScans().size());
    }

    @Test
    public void bootCreatesTheManagerOnlyWhenAgreed() throws Exception {
        // Before consent, a boot broadcast creates no manager; after setAgreement(true), the same
        // broadcast does.
        new StartupBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(ReflectionHelpers.getStaticField(BeaconManager.class, "instance"));
        BeaconPreferences.newInstance(app).setAgreement(true);
        new StartupBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(ReflectionHelpers.getStaticField(BeaconManager.class, "instance") != null);
    }

    @Test
    public void parsingMatchingAndRanging() {
        // The tx power of -59 is not among the arguments passed; it comes from the parsed record.
        Beacon parsed = beacon(DEFAULT_UUID_2, 513, 1027, -70);
        assertEquals(DEFAULT_UUID_2, parsed.getUuid());
        assertEquals(513, parsed.getMajor());
        assertEquals(1027, parsed.getMinor());
        assertEquals(-59, parsed.getTxPower());
        // A blank 62-byte record with a null device gives no beacon.
        assertNull(Beacon.parseBeacon(null, new byte[62]));

        // UUID matching ignores case. A region that names a major and a minor must match both, so
        // minor 1 against 1027 fails, as does another UUID.
        assertTrue(new BeaconRegion("r", DEFAULT_UUID_2.toLowerCase(), 100, 1, 2).matches(parsed));
        assertTrue(new BeaconRegion("r", DEFAULT_UUID_2, 513, 1027, 100, 1, 2).matches(parsed));
        assertFalse(new BeaconRegion("r", DEFAULT_UUID_2, 513, 1, 100, 1, 2).matches(parsed));
        assertFalse(new BeaconRegion("r", "11111111-2222-3333-4444-555555555555", 100, 1, 2).matches(parsed));

        RangeState state = new RangeState();
        state.upsertBeacon(beacon(DEFAULT_UUID_2, 1, 1, -90));
        state.upsertBeacon(beacon(DEFAULT_UUID_2, 1, 2, -50));
        state.upsertBeacon(beacon(DEFAULT_UUID_2, 1, 1, -80));
        // Sorted strongest first: the -50 beacon, then -80.
        List<Beacon> nearestFirst = state.getSortedBeacons();
        assertEquals(2, nearestFirst.get(0).getMinor());
        assertEquals(-80, nearestFirst.get(1).getRssi());
        // Moving the clock forward by 20001 ms leaves no beacon in the sorted list.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 20001);
        assertTrue(state.getSortedBeacons().isEmpty());
    }

    @Test
    public void upgradeAddsTheBeaconTypeColumn() {
        // Builds a version 1 database without beacon_type; opening it through
        // BeaconSQLiteOpenHelper must run the upgrade that adds that column.
        File path = app.getDatabasePath("3bitter.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE regions(region_id TEXT PRIMARY KEY, uuid TEXT NOT NULL, register_time TEXT NOT NULL, "
                + "last_updated TEXT NOT NULL, region_type INTEGER DEFAULT 0, managed_region_type INTEGER DEFAULT 0)");
        v1.setVersion(1);
        v1.close();
        Cursor columns = new BeaconSQLiteOpenHelper(app).getWritableDatabase().rawQuery("PRAGMA table_info(regions)", null);
        List<String> names = new ArrayList<>();
        while (columns.moveToNext()) {
            names.add(columns.getString(columns.getColumnIndexOrThrow("name")));
        }
        columns.close();
        assertTrue(names.toString(), names.contains("beacon_type"));
    }

    @Test
    public void aFailingRowMapperLeavesNoCursorOpen() throws Exception {
        // Fills the regions table, so the mapper is called at least once.
        agreedManager();
        final List<Cursor> mapped = new ArrayList<>();
        try {
            // The row mapper throws on its first row, and the cursor it was given must already be
            // closed when the exception reaches the test.
            new DaoImpl(app).query("regions", (cursor, row) -> {
                mapped.add(cursor);
                throw new IllegalStateException("unreadable row");
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(mapped.get(0).isClosed());
    }

    @Test
    public void settingsWithoutMetaDataTakeTheirDefaults() {
        // Removing the package's meta-data makes ConfigRepository fall back to an empty app code
        // and a five-minute background period.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        ConfigRepository config = ConfigRepository.newInstance(app);
        assertEquals("", config.getDeveloperAppCode());
        assertEquals(5, config.getBackgroundPeriodMinutes());
    }

    @Test
    public void offlinePostFailsBeforeConnecting() throws Exception {
        // No active network. A loopback socket with a backlog of 1 becomes the API URL, so any
        // connection attempt would be accepted there.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("quarelor.api.url", "http://127.0.0.1:" + listener.getLocalPort());
            try {
                BitterHttpDispatcher.post(app, "BeaconTriggerProvider/BeaconTrack", new BitterHttpDispatcher.ParameterBuilder(app).buildList(), false);
                fail();
            } catch (IOException expected) {
            }
            // A 200 ms accept timeout shows that no connection was made after post threw
            // IOException.
            listener.setSoTimeout(200);
            try {
                listener.accept().close();
                fail("connected while offline");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
