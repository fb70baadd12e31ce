/*
 * Runs one ranging session through the beacon SDK and reports to native code each beacon seen
 * often enough. BeaconHelper creates it with new; initBeaconManager binds it as consumer and range
 * notifier, onBeaconServiceConnect starts ranging and a 15 second timeout, and onBeaconsRanged
 * counts sightings per major/minor pair. A beacon reaching the native threshold (state 2) or the
 * timeout (error 13, state 9999) stops ranging and detaches this object. The manager, the
 * ignoreRanging flag and the candidate list are static and shared with the timer thread.
 */
package jp.co.oblato.monsterstrike.beacon;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconConsumer;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRangeNotifier;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BeaconService extends Service implements BeaconConsumer, BeaconRangeNotifier {

	static IBeaconManager beaconManager;
    static Activity activity;
    private static boolean fallbackEnabled = true;

    public BeaconService(Activity thisActivity)
    {
        activity = thisActivity;
        // The service is built with new rather than started by the system, so it gets its base
        // context here.
        this.attachBaseContext(activity.getApplicationContext());
    }

    /**
     * Only detaches: fetches the manager again and removes this object as range notifier and
     * consumer without binding again; success, timeout and a failed start all call it.
     */
    private void rebindBeaconManager(){
        //Beaconマネージャーの取得

        beaconManager = BeaconManager.getInstance(activity.getApplicationContext());
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(this);
            beaconManager.unbind(this);
        }
    }

    public void initBeaconManager(){
        StartUp.init(activity.getApplication());
        //Beaconマネージャーの取得
        //1. BeaconManagerのインスタンス生成
        beaconManager = BeaconManager.getInstance(activity.getApplicationContext());
        // When the plain lookup returns null, it is retried with the fallback flag.
        if (beaconManager == null && fallbackEnabled) {
            beaconManager = BeaconManager.getInstance(activity.getApplicationContext(), fallbackEnabled);
        }
        if (beaconManager != null) {
            //2. BeaconConsumerとBeaconRangeNotifierを登録
            beaconManager.bind(this);

            beaconManager.addRangeNotifier(this);
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean ignoreRanging = false;

    private Timer timeoutTimer;
    @Override
    public void onBeaconServiceConnect() {

    	// Cleared so a new session handles ranging callbacks after an earlier one was stopped.
    	ignoreRanging =false;
    	//Beaconマネージャーの取得
        beaconManager = BeaconManager.getInstance(activity.getApplicationContext());
        if (beaconManager == null) {
            return;
        }

               	// Once scheduled, the task checks this deadline every second starting at once, so
               	// the timeout acts on the first run at or after 15000 ms.
               	final long timeoutAt = System.currentTimeMillis() + 15000;
                timeoutTimer = new Timer();
                TimerTask timertask = new TimerTask() {

                    @Override
                    public void run() {
                        long currentime = System.currentTimeMillis();
                        String str = "***************TimeOut timer：current_time： "+currentime +"  to_time："+timeoutAt ;
                        if(currentime >= timeoutAt) {
                            beaconManager.stopRanging();
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
                            timeoutTimer = null;
                            ignoreRanging = true;
                            rebindBeaconManager();
                            // A result already recorded, 2 for success or 9999 for failure, is not
                            // overwritten by the timeout.
                            if(getNatveState() != 2 && getNatveState() != 9999){
                                //monitoring失敗
                                setErrCode(13, 0);
                                setNatveState(9999);
                            }
                        }
                    }
                };
                    //候補ビーコン
                beaconCandidates.clear();

                // The candidate list was just cleared so counts do not carry over between
                // sessions; if ranging cannot start, the still unscheduled timer is cancelled,
                // this object is detached and error 20 with subcode 3 is sent.
                if(beaconManager.startRanging() != true) {
                    // Monitoring失敗
                    beaconManager.stopRanging();

                    timeoutTimer.cancel();
                    timeoutTimer = null;
                    rebindBeaconManager();

                    setErrCode(20, 3);
                    setNatveState(9999);
                    return;
                }
            //1秒間隔
            timeoutTimer.schedule(timertask, 0, 1000);
    }

    /**
     * One entry per major/minor pair in the current session, counting how often it passed the
     * signal filter.
     */
    static List<checkBeacons> beaconCandidates = new ArrayList<checkBeacons>();
    class checkBeacons {
        String uuid;
        int major;
        int minor;

        int count;
    }

    @Override
    public void onBeaconsRanged(@NonNull List<BeaconData> list, @NonNull BeaconRegion baseRegion) {

        // Callbacks arriving after success or timeout are dropped.
        if(ignoreRanging){
            return;
        }
        String str;
        // Only non-empty callbacks for regions of beacon type 2 are handled; the cast requires the
        // manager to be the concrete BeaconManager.
        if(!list.isEmpty() && 2 == baseRegion.getBeaconType()){
            str = "=========================="+"=nativeState："+getNatveState();
            List<Beacon> beaconRegion = ((BeaconManager) beaconManager).getBeaconsInRegion(baseRegion);

            int index;
            for (index = 0; index< beaconRegion.size();index++)
            {
                str = "DynamicSample beaconRegion[" + index + "]";
                str = "DynamicSample beaconRegion[" + index + "]";
                str = "rssi: " + beaconRegion.get(index).getRssi();
                str = "DynamicSample beaconRegion[" + index + "]";
                str = "major: " + beaconRegion.get(index).getMajor();
                str = "DynamicSample beaconRegion[" + index + "]";
                str = "minor: " + beaconRegion.get(index).getMinor();
                str = "DynamicSample beaconRegion[" + index + "]";
                str = "uuid: " + beaconRegion.get(index).getUuid();
                // An rssi of -95 is skipped, while -89 is counted.
                if(beaconRegion.get(index).getRssi() <= -90) {
                    continue;
                }

                boolean isCandidate = true;
                // Matching uses major and minor only, so the uuid is refreshed from the latest
                // sighting; a pair listed twice in one callback is counted twice.
                for(checkBeacons cand : beaconCandidates){
                    if(cand.major == beaconRegion.get(index).getMajor() && cand.minor == beaconRegion.get(index).getMinor()) {
                        cand.uuid = beaconRegion.get(index).getUuid();
                        cand.count++;
                        isCandidate = false;
                        break;
                    }
                }
                if(isCandidate){
                    checkBeacons newbeacon = new checkBeacons();
                    newbeacon.uuid = beaconRegion.get(index).getUuid();
                    newbeacon.major = beaconRegion.get(index).getMajor();
                    newbeacon.minor = beaconRegion.get(index).getMinor();
                    newbeacon.count = 1;
                    beaconCandidates.add(newbeacon);
                }
            }

            boolean checked = false;
            for(checkBeacons cand : beaconCandidates){
                // Every candidate at or above the threshold is reported, so one callback can send
                // several beacons; with a threshold of 3, a beacon seen in three callbacks is
                // reported on the third.
                if(cand.count >= getCheckNum()) {

                	str = "=============checkNum： "+getCheckNum();

                    str = "major: " +cand.major;
                    str = "minor: " +cand.minor;
                    str = "cnt: " +cand.count;
                    str = "uuid: " +cand.uuid;

                	setBeaconData(cand.uuid,String.valueOf(cand.major),String.valueOf(cand.minor));
                    checked = true;
            	}
            }

            if(checked){
                // Set before stopping so callbacks still in flight are ignored.
                ignoreRanging = true;
            	beaconManager.stopRanging();

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                timeoutTimer = null;
                rebindBeaconManager();

                if(getNatveState() != 2 && getNatveState() !=9999) {
                    //モニタリング成功
                    setNatveState(2);
                }

            }


        }else{
            if(list.isEmpty()){
            }
        }

    }

    public static native int  getNatveState();
    public static native void setNatveState(int value);
    public static native int  getCheckNum();
    /**
     * 検出したBeaconデータを設定する
     */
    public static native void setBeaconData(String uuid , String sub0_sf , String sub1_sf);

    /**
     * Codes sent by the shown code: 10 for no adapter or unsupported device, 11 for a cancelled
     * Bluetooth prompt, 12 for denied location permission, 13 for timeout, and 20 with subcode 1,
     * 2 or 3 for other failures.
     */
    public static native void setErrCode(int categ_code , int sub_code );
}
