/*
 * Drives the start of beacon ranging through Bluetooth and location permission checks, keeping the
 * activity and BeaconService in static fields that the constructor sets and that every static
 * method needs. startUp checks for an adapter, asks the user to turn Bluetooth on when it is off,
 * and checks device support. The Bluetooth and permission prompts come back through
 * onActivityResult and onRequestPermissionsResult, which call startUp again on success. Each
 * failure sends an error code pair to native code and sets its state to 9999.
 */
package jp.co.oblato.monsterstrike.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.quarelor.sdk.BeaconServiceHelper;

import jp.co.oblato.monsterstrike.LogUtil;

public class BeaconHelper {

	private static BeaconService service;
    static Activity activity;
    
    /**
     * Each new instance replaces the shared activity and service, so the latest one is used by
     * every static callback.
     */
    public BeaconHelper(Activity thisActivity)
    {
        activity = thisActivity;
        service = new BeaconService(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are ignored.
        if (REQUEST_ENABLE_BLUETOOTH != requestCode)
        {
            return;
        }

        if (REQUEST_ENABLE_BLUETOOTH == requestCode)
        {
            //オーケーかキャンセルか判定してください
            if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.w("DynamicSample", "OS Bluetooth ON/OFF キャンセル");
                service.setErrCode(11, 0);
                service.setNatveState(9999);
                return;
            }
            //bluetoothはONです
            startUp();
        }
        else
        {
            service.setErrCode(20, 2);
            service.setNatveState(9999);
        }
    }
    /**
     * The same code launches the enable request in startUp, so only that request is matched in
     * onActivityResult.
     */
    private final static int REQUEST_ENABLE_BLUETOOTH = 60000;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Acts only when the SDK helper reports handling this result, and then re-checks the
        // permission itself rather than reading grantResults.
        if (BeaconServiceHelper.handlePermissionRequestResult(activity, requestCode, permissions, grantResults))
        {
            if (BeaconServiceHelper.allowedPermission(activity))
            {
                startUp();
            }
            else
            {
                Log.w("DynamicSample", "位置情報サービス使用が許可されていません");
                service.setErrCode(12, 0);
                service.setNatveState(9999);
            }
        }
    }

    public static void startUp()
    {
        //ログに起動開始を書く
    	LogUtil.d("BeaconHelper", "startUp start\n");
        try{
        	boolean supportBeacon = BeaconServiceHelper.isSupportBeacon(activity);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null)
            {
                //Bluetoothがインストールされていません
                service.setErrCode(10, 0);
                service.setNatveState(9999);
                return;
            }

            if(mBluetoothAdapter.isEnabled() == false)
            {
                //Bluetoothがオンでない場合はオンにさせてください
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // startUp stops here and runs again from onActivityResult once the user answers.
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                return;
            }
            //推奨デバイスかどうかを判断します
            if(supportBeacon)
            {
                //推奨デバイスです
                StartBeaconTask task = new StartBeaconTask();
                // The task does nothing in the background; its onPostExecute runs on the main
                // thread and continues the start.
                task.execute();
            }
            else
            {
                //推奨デバイスではありません
                service.setErrCode(10, 0);
                service.setNatveState(9999);
            }
        }catch(Exception ex){
            LogUtil.d("BeaconHelper", "startUp error\n");
            // Any exception during these checks is reported as error 20 with subcode 1.
            service.setErrCode(20, 1);
            service.setNatveState(9999);
        }
	}

    public static class StartBeaconTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 位置情報サービスの使用が許可されているかをチェックします
            if(BeaconServiceHelper.allowedPermission(activity) == true) {
                //位置情報サービス使用が許可されています
                service.initBeaconManager();
            }
            else {
                //位置情報サービス使用が許可されていません
                //位置情報サービス使用の許可を求めます
                com.quarelor.sdk.BeaconServiceHelper.requestPermissionIfNeeded(activity);
            }
        }
    }
}
