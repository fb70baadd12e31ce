/*
 * Drives a repeating scan cycle for platform-specific subclasses. Each cycle starts the radio
 * scan, keeps it running for scanDuration, ends it through onScanCycleEnd, waits scanInterval, and
 * repeats while scanning stays true. Timing comes from polling workHandler in steps of at most 500
 * ms against absolute end and restart times, and an alarm is scheduled while the app is inactive.
 * createScanner picks the subclass by API level. start and stop toggle the loop, with scanStarted
 * keeping repeated calls from starting a second one.
 */
package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@TargetApi(18)
public abstract class BeaconScanner implements IBeaconScanner {

    /**
     * Both default to 1 s until setScanTiming changes them.
     */
    protected long scanDuration = TimeUnit.SECONDS.toMillis(1l);
    protected long scanInterval = TimeUnit.SECONDS.toMillis(1l);

    /**
     * scanning is the requested state, scanStarted means the cycle loop is running, and scanActive
     * means the radio scan is currently on.
     */
    protected boolean scanning = false;
    protected boolean scanStarted = false;
    protected boolean scanActive = false;
    protected boolean inForeground = false;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construction must
     * happen on a thread that has one.
     */
    private final Handler workHandler = new Handler();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long scanEndTime = 0;
    private long restartTime = 0;

    @NonNull
    protected final Context context;

    private ScanLifecycleCallback lifecycleCallback;
    private ScanAlarmManager alarmManager;
    private boolean supported;

    protected BluetoothAdapter bluetoothAdapter;

    public BeaconScanner(@NonNull Context context) {
        this.context = context;
        this.alarmManager = new ScanAlarmManager(context, scanDuration, scanInterval);
        getBluetoothAdapter();
        supported = BeaconUtil.isSupportedBeacon(this.context) && bluetoothAdapter != null;
        if(!supported){
            LogManager.w("unsupported bluetooth.");
            return;
        }
        // A disabled adapter is only logged; updateScanCycle checks isEnabled again before every
        // start.
        if(!bluetoothAdapter.isEnabled()){
            LogManager.w("bluetooth was disable.");
        }
    }

    protected abstract void onScanCycleEnd();

    /**
     * With the defaults, start at t=0 sets scanEndTime to 1000. Polls at 500 and 1000 finish the
     * cycle and set restartTime to 2000. Restart polls at 1500 and 2000 then start the radio again
     * with scanEndTime at 3000.
     */
    private void updateScanCycle(boolean enabled) {
        if (!enabled) {
            scanActive = false;
            stopScanning();
            return;
        }
        if (waitForRestart()) {
            return;
        }

        // The !scanActive guard keeps a second radio scan from starting while one is on.
        if (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() && scanning && !scanActive) {
            scanActive = true;
            try {
                startScanning();
            } catch (Exception e) {
                LogManager.e("AT scanning", e);
            }
        }
        // The end time is set even when the radio did not start, such as with Bluetooth off, so
        // the cycle timing keeps running.
        scanEndTime = new Date().getTime() + scanDuration;
        pollScanEnd();
    }

    /**
     * Returns null when beacons are unsupported. Nougat and later, Lollipop and older devices each
     * get their own subclass.
     */
    @Nullable
    public static IBeaconScanner createScanner(Context context) {
        if(!BeaconUtil.isSupportedBeacon(context)){
            return null;
        }
        IBeaconScanner scanner;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scanner = new BeaconScannerNougat(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new BeaconScannerLollipop(context);
        } else {
            scanner = new BeaconScannerJellyBean(context);
        }
        return scanner;
    }

    private void finishScanCycle() {
        // Reported on every cycle end, whether or not the radio was on.
        if (getLifecycleCallback() != null) {
            getLifecycleCallback().onScanCycleFinished();
        }
        if (scanActive) {
            scanActive = false;
            try {
                onScanCycleEnd();
            } catch (Exception e) {
                LogManager.e("finish scan cycle", e);
            }
        }
        if (scanning) {
            restartTime = new Date().getTime() + scanInterval;
            updateScanCycle(true);
        } else {
            // With scanning false the loop ends here, and the next start() begins a fresh cycle.
            scanStarted = false;
            alarmManager.cancelAlarm();
        }
    }

    // Polls every 500 ms at most until the pause between scan cycles is over.
    private boolean waitForRestart() {
        long remainingTime = restartTime - new Date().getTime();
        if (remainingTime > 0) {
            // Both polls share workHandler, and clearing it first keeps only one pending poll
            // queued.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateScanCycle(true);
                }
            }, remainingTime > 500L ? 500L : remainingTime);
            return true;
        }
        return false;
    }

    // Polls every 500 ms at most until the current scan cycle has run its duration.
    private void pollScanEnd() {
        long remainingTime = scanEndTime - new Date().getTime();
        if (remainingTime > 0) {
            // While StartUp reports the app inactive, the alarm is rescheduled on every poll.
            if (!StartUp.get().isActive()) {
                alarmManager.scheduleAlarm();
            }
            workHandler.removeCallbacksAndMessages(null);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollScanEnd();
                }
            }, remainingTime > 500L ? 500L : remainingTime);
        } else {
            finishScanCycle();
        }
    }

    @Override
    public final void start() {
        LogManager.d("SCAN START...");
        // Set before the check, so a start during a running loop still keeps it cycling.
        scanning = true;
        if (!scanStarted) {
            scanStarted = true;
            updateScanCycle(true);
            if (getLifecycleCallback() != null) {
                getLifecycleCallback().onScanStart();
            }
        } else {
            LogManager.d("Scan already started.");
        }
    }

    @Override
    public final void stop() {
        LogManager.d("SCAN STOP...");
        scanning = false;
        // A poll already queued on workHandler still runs; finishScanCycle then sees scanning
        // false and ends the loop.
        if (scanStarted) {
            scanStarted = false;
            updateScanCycle(false);
        } else {
            LogManager.d("Scan already stopped.");
        }
        alarmManager.cancelAlarm();
        // Runs even if the scan was already stopped, so onScanStop can fire more than once.
        if (getBluetoothAdapter() != null) {
            stopScanning();
            if (getLifecycleCallback() != null) {
                getLifecycleCallback().onScanStop();
            }
        }
    }

    protected abstract void startScanning();

    protected abstract void stopScanning();

    @Override
    public ScanLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    @Override
    public void setLifecycleCallback(ScanLifecycleCallback callback) {
        this.lifecycleCallback = callback;
    }

    /**
     * The current cycle keeps its computed end time; the new values apply from the next computed
     * end or restart.
     */
    @Override
    public void setScanTiming(long scanDuration, long scanInterval) {
        this.scanDuration = scanDuration;
        this.scanInterval = scanInterval;
        alarmManager.setPeriods(scanDuration, scanInterval);
    }

    @Override
    public synchronized void setForeground(boolean foreground) {
        inForeground = foreground;
    }

    /**
     * The adapter is looked up lazily and cached. While none exists, every call repeats the lookup
     * and returns null.
     */
    protected BluetoothAdapter getBluetoothAdapter() {
        if(bluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if(bluetoothAdapter == null) {
                LogManager.w("Failed to construct a BluetoothAdapter");
                return null;
            }
        }
        return bluetoothAdapter;
    }
}
