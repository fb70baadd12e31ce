/*
 * Runs the game's Android activity and gives native code a set of static calls into platform
 * services. A static initializer first looks for the native library on disk and records an error
 * state, then loads it; if the library failed to link, onCreate shows that state in
 * AlertDialogActivity and stops. onCreate stores the activity in the static mContext and ins
 * fields, which many static helpers read, so those helpers depend on onCreate having run. The
 * activity also runs a repeating memory sampler, passes lifecycle events to the ad bridges, and
 * routes activity results, key events and deep links to billing, Google Play, beacon, Nearby and
 * native handlers.
 */
package jp.co.oblato.monsterstrikeTW;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.deploygate.sdk.DeployGate;
import com.deploygate.sdk.DeployGateCallback;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.MotionSensorHelper;
import jp.co.oblato.monsterstrike.SysNearbyNativeInternal;
import jp.co.oblato.monsterstrike.beacon.BeaconHelper;
import jp.co.oblato.monsterstrike.firebase.DynamicLinkManager;
import jp.co.oblato.monsterstrike.location.MonSpotSensorHelper;
import jp.co.oblato.monsterstrikeTW.googleplay.GameHelper;
import jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge;
import jp.tjkapp.adfurikun.banner.cocos2dx.AdfurikunBannerActivityBridge;
import jp.tjkapp.adfurikun.interstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.nativead.cocos2dx.AdfurikunNativeAdActivityBridge;
import jp.tjkapp.adfurikun.rectangle.cocos2dx.AdfurikunRectangleActivityBridge;
import jp.co.oblato.monsterstrikeTW.googleplay.MSGooglePlayUtils;

import org.apache.http.conn.util.InetAddressUtils;

public class MonsterStrike extends BaseGameActivity implements LocationListener, DeployGateCallback {
	/**
	 * Delay in milliseconds between memory samples, which gives about ten samples a second.
	 */
	private static final int MEMORY_CHECK_INTERVAL = 100;

	/**
	 * Set first in onCreate; static helpers cast it to MonsterStrike, so it must always hold this
	 * activity.
	 */
	public static Context mContext;

	/**
	 * Assigned partway through onCreate, after billing setup and the device token call; static
	 * helpers that use ins and run before that point see null.
	 */
	public static MonsterStrike ins = null;

	public boolean isEditingLocationConfig = false;

	/**
	 * Id of the notification channel that onCreate registers.
	 */
	public static final String FireBase_ChannelId = "monsterstrike_push";
	public static String foregroundDeepLinkParam = null;
	public static int foregroundDeepLinkNotificationId = 0;
    private static Semaphore mSemaphore = null;

    private static String mUserAgent = null;
    
    private static boolean isDeployGate = true;
    
    /**
     * Filled from PackageInfo in onCreate; stays null if the package lookup fails.
     */
    private static String appVersionName = null;
    
    /**
     * The three Max fields only grow, because memoryCheck merges each sample with Math.max.
     */
    private static long nativeHeapAllocatedSizeMax = 0;
    private static long javaMemorySizeMax = 0;
    private static long totalUseMemorySizeMax = 0;
    /**
     * Most recent sample from memoryCheck; both current values stay 0 until the first sample runs.
     */
    private static long currentJavaMemorySize = 0;
    private static long currentNativeHeapAllocatedSize = 0;
    
    /**
     * Written on the caller's thread and read later by the runnable posted to the main thread, so
     * that runnable applies whatever value is current when it runs.
     */
    static boolean isSetKeepScreen = false;
    /**
     * Index into the message table in resultCheckLoadLibrary: 0 found and readable, 1 not found, 2
     * open failed, 3 read failed, 4 header bytes differ. It must stay within 0..4.
     */
    private static int startErrState = 0;
    private static String startLibPath = "";
	/**
	 * Stays -1 when checkLoadLibrary finds no library file.
	 */
	private static long startLibSize = -1;
    private static boolean isLibLoad = false;

    /**
     * Clone of the latest intent from onNewIntent, read later by the runnable that onNewIntent
     * posts.
     */
    static Intent invitate_intent = null;

    /**
     * Created on the thread that builds the activity, so memoryCheck runs on that thread's looper.
     */
    private final Handler memoryCheckHandler = new Handler();

    // 広告のブリッジ (アクティビティのライフサイクルを渡す)
    private final AdfurikunAppOpenAdActivityBridge appOpenAdBridge = new AdfurikunAppOpenAdActivityBridge(this);
    private final AdfurikunInterstitialActivityBridge interstitialBridge = new AdfurikunInterstitialActivityBridge(this);
    private final AdfurikunBannerActivityBridge bannerBridge = new AdfurikunBannerActivityBridge(this);
    private final AdfurikunRectangleActivityBridge rectangleBridge = new AdfurikunRectangleActivityBridge(this);
    private final AdfurikunNativeAdActivityBridge nativeAdBridge = new AdfurikunNativeAdActivityBridge(this);

    // メモリ使用量を MEMORY_CHECK_INTERVAL ms ごとに記録する
    private final Runnable memoryCheck = new Runnable() {
        @Override
        public void run() {
            Runtime rt = Runtime.getRuntime();
            currentJavaMemorySize = rt.totalMemory() - rt.freeMemory();
            currentNativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
            javaMemorySizeMax = Math.max(javaMemorySizeMax, currentJavaMemorySize);
            nativeHeapAllocatedSizeMax = Math.max(nativeHeapAllocatedSizeMax, currentNativeHeapAllocatedSize);
            // getSystemMemoryLogUseSize adds the two current values, so this line must come after
            // both are written.
            totalUseMemorySizeMax = Math.max(totalUseMemorySizeMax, getSystemMemoryLogUseSize());
            // Reschedules itself; the loop keeps running until onDestroy removes the callback.
            memoryCheckHandler.postDelayed(this, MEMORY_CHECK_INTERVAL);
        }
    };
	
    static {
    	//ライブラリチェック
    	checkLoadLibrary();

    	//ライブラリ読込み
		try {
			// Only UnsatisfiedLinkError is caught; it leaves isLibLoad false so onCreate can
			// report the checkLoadLibrary state instead of crashing.
			System.loadLibrary("monsterstrike");
			isLibLoad = true;
		} catch(UnsatisfiedLinkError e) {
			isLibLoad = false;
		}
    }

    public MonsterStrike() {
		super(7);
	}

	/**
	 * Sets billing up again through ins when the service isn't available, so ins must already be
	 * assigned.
	 */
	public static void checkIabService() {
		if (!InAppPurchase.isIabService()){
			InAppPurchase.setup(ins, ins.getApplicationContext());
		}
	}

	/**
	 * Called from onLowMemory.
	 */
	public static native void onReceiveMemoryWarning();

	/**
	 * Tries each base directory in order; the first package folder that contains
	 * lib/libmonsterstrike.so wins, and its path and size are recorded. For example, if the first
	 * folder is missing, the second is checked; if neither has the library, startErrState becomes
	 * 1. When a file is found, its first four bytes are compared with staticSoMagic.
	 */
	private static void checkLoadLibrary() {
		String[] chkName = {
				"/data/data/",
				"/mnt/asec/",
		};

		byte[] staticSoMagic = {(byte)0x7F, (byte)0x45, (byte)0x4C, (byte)0x46};
		byte[] readBin;

		int endLoop = 0;
		File soFile = null;
		for (int libFullCheck = 0; libFullCheck < chkName.length; libFullCheck++) {
            String chkFilePath = chkName[libFullCheck] + "jp.co.oblato.monsterstrikeTW";
            File chkFile = new File(chkFilePath);

            if (chkFile.exists() == false) {
            	continue;
            }

            soFile = new File(chkFilePath + "/lib/libmonsterstrike.so");
            if (soFile.exists()) {
            	startLibPath = chkFilePath + "/lib/libmonsterstrike.so";
                startLibSize = soFile.length();

            	endLoop = 1;
            }

            if (endLoop == 1) {
            	break;
            }
        }

		if (endLoop != 1) {
        	startErrState = 1;
        } else {
			try {
				InputStream filein = new FileInputStream(soFile);
				// readBinaryFull needs exactly four bytes; a shorter file throws EOFException,
				// which is an IOException and so sets state 3.
				readBin = MonsterStrike.readBinaryFull(filein, 4);
				if (staticSoMagic[0] != readBin[0] ||
					staticSoMagic[1] != readBin[1] ||
					staticSoMagic[2] != readBin[2] ||
					staticSoMagic[3] != readBin[3]) {
					startErrState = 4;
				}
				filein.close();
			} catch (FileNotFoundException e) {
				startErrState = 2;
			} catch (IOException e) {
				startErrState = 3;
			}
		}
    }

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}
	
	public static void disposeIabService() {
		InAppPurchase.dispose();
	}

	/**
	 * isEnable true clears FLAG_KEEP_SCREEN_ON so the device may sleep; false sets it. Window
	 * flags are changed on the main thread through a posted runnable, so the change takes effect
	 * after this method returns.
	 */
	public static void enableDeviceSleepTimer(boolean isEnable) {
		Log.d("enableDeviceSleepTimer", "call enableDeviceSleepTimer");
		
		if(isEnable)
		{
			isSetKeepScreen = false;
		} else {
			isSetKeepScreen = true;
		}
		
		Handler handler = new Handler(ins.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isSetKeepScreen)
				{
					ins.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					ins.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
		Log.d("enableDeviceSleepTimer", "end enableDeviceSleepTimer");
	}
	
	/**
	 * Relies on ins; startActivity throws ActivityNotFoundException when no app handles the URI.
	 */
	public static void execWebBrowser(String url) {
		Log.d("execWebBrowser", "url:" + url);

		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ins.startActivity(webIntent);
	}
	
	public static String func1(String strArg,int intArg,boolean booleanArg) {
		System.out.println("java func1 call  string="+ strArg + "int=" + intArg + "bool=" + booleanArg);
		return "java FUNC1 CALL!!";
	}

	/**
	 * Toggles sign-in: when signed out it starts sign-in if Play Services report SUCCESS, and when
	 * signed in it signs out. mHelper is not null-checked here, unlike in the two getters.
	 */
	public static void gameServicesSignIn() {
        GameHelper mHelper = ((MonsterStrike)mContext).mHelper;
        if(mHelper.isSignedIn() == false) {
        	if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
        		((MonsterStrike)mContext).beginUserInitiatedSignIn();
        	} else {
        		Log.e("monster", "no google service");
        	}
        } else {
        	mHelper.signOut();
        	Log.e("monster-debug","google service SignOut");
        }
	}

	/**
	 * The argument is ignored; returns null until onCreate has read the version name.
	 */
	public static String getAppVersionStr(int dummy)
	{
		return appVersionName;
	}
	
	/**
	 * Returns null when the helper is missing or nobody is signed in.
	 */
	public static String getGooglePlayLoginAccount() {
        GameHelper mHelper = ((MonsterStrike)mContext).mHelper;
        String result= null;
        if(mHelper != null && mHelper.isSignedIn()) {
        	result = mHelper.getPlusClient().getAccountName();
        }
        return result;
	}
	
	public static boolean getGooglePlayLoginStatus() {
        GameHelper mHelper = ((MonsterStrike)mContext).mHelper;
        boolean result = false;
        if (mHelper != null) {
        	result = mHelper.isSignedIn();
        }
        return result;
	}

	/**
	 * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order.
	 * Returns null if there is none or if a SocketException occurs; onCreate uses the result only
	 * for logging.
	 */
	private static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress().toString())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	private static long getMaxAppHeapSize() {
		return Runtime.getRuntime().maxMemory();
	}

	public static final String getModelName() {
		return Build.MODEL;
	}
	
	/**
	 * Codes returned: 0 no connected network, 1 Wi-Fi, 2 any listed mobile type, 3 any other
	 * connected type, such as a Bluetooth tether.
	 */
	public static int getNetworkStatus() {
		int result = 0;  // none

		ConnectivityManager connectivityMgr = (ConnectivityManager)ins.getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			// Network OK
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				result = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				result = 2;
				break;
			default:
				result = 3;
				break;
			}
		} else {
			// no Network
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Any exception from RootChecker is reported as not rooted.
	 */
	public static boolean getRootStatus(){
		boolean isRooted = false;
		try {
			Log.d("debug","getRootStatus start");
			isRooted = RootChecker.checkRootStatus(mContext);
		} catch (Exception e) {
			Log.d("debug","getRootStatus error");
			isRooted = false;
		}
		return isRooted;
	}
	
	/**
	 * Uses the last sampled values, so the result can lag by up to one interval and is 0 before
	 * the first sample.
	 */
	public static long getSystemMemoryLogUseSize() {
		return currentJavaMemorySize + currentNativeHeapAllocatedSize;
	}

	// MemTotal取得
	private long getTotalMemorySize() {
	    String line;
	    Process process = null;
	     
	    try {
	        process = Runtime.getRuntime().exec("cat /proc/meminfo");
	        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
	        while ((line = reader.readLine()) != null) {
	            if (line.contains("MemTotal:")) {
	                // Drops every non-digit, for example "MemTotal:  3867452 kB" becomes 3867452,
	                // and 3867452/1024 returns 3776 MB. If no MemTotal line is found, or an
	                // IOException occurs, the method returns 0.
	                line = line.replaceAll("\\D+","");
	                return Long.parseLong(line)/1024;
	            }
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // destroy also closes the process's streams
	        if (process != null) {
	            process.destroy();
	        }
	    }
	    return 0;
	}

	/**
	 * Same sum as a memoryCheck sample, but measured fresh at call time.
	 */
	private static long getUseHeapSize() {
		long javaUseSize = 0;
		long nativeUseSize = 0;
		Runtime rt = Runtime.getRuntime();
		
		javaUseSize = rt.totalMemory() - rt.freeMemory();
		nativeUseSize = Debug.getNativeHeapAllocatedSize();
		return javaUseSize + nativeUseSize;
	}
	
	private static String getUserAgent() {
		return Build.MODEL + "; AOS " + Build.VERSION.RELEASE;
	}
	
	private native void initNdk(AssetManager assetManager, String sdcardPath);
	
	/**
	 * True only on API level 17.
	 */
	public static final boolean isAndroid422() {
		try {
			if( Build.VERSION.SDK_INT == 17){
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static MonsterStrike getInstance() {
		return ins;
	}

	// プッシュ通知のデバイストークン、招待リンク、ディープリンクをエンジンに渡す
	public native void setPushNotifyDeviceToken(String token);
	public static native void setDynamicLinkInvite(String s, String iid, String type);
	public static native void setDeepLinkParams(String type, int kind);

	/**
	 * True when either the fine or the coarse location permission has been granted.
	 */
	public static boolean isLocationPermission() {
		return mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isIabService() {
		return InAppPurchase.isIabService();
	}

	/**
	 * After logging memory figures, reports low spec below API 14 or when MemTotal is under 512
	 * MB. A failed /proc/meminfo read returns 0 and therefore also counts as low spec; 3776 MB
	 * returns false. The file is read twice, once for the log line and once for the test.
	 */
	public static boolean isLowSpecMachines() {
        ActivityManager activityManager = (ActivityManager)ins.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

	    Log.d("LinuxHeap", "memoryInfo.availMem[MB] = " + (int)(memoryInfo.availMem / 1024 / 1024) );
	    Log.d("LinuxHeap", "memoryInfo.threshold[MB] = " + (int)(memoryInfo.threshold / 1024 / 1024) );
	    Log.d("LinuxHeap", "memoryInfo.lowMemory = " + memoryInfo.lowMemory );
	    Log.d("JavaHeap", "maxMemory[MB] = " + Runtime.getRuntime().maxMemory() / 1024 / 1024 );
	    Log.d("NaitiveHeap", "getNativeHeapAllocatedSize[MB] = " + Debug.getNativeHeapAllocatedSize() / 1024 / 1024 );
	    Log.d("RSS", "Memory[MB] = " + ins.getTotalMemorySize() );

	    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			return true;
		}
	    
	    if(ins.getTotalMemorySize() < 512) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * readFully blocks until size bytes arrive or throws EOFException; the caller keeps ownership
	 * of the stream and must close it.
	 */
	private static byte[] readBinaryFull(InputStream filein, int size) throws IOException{
		
		DataInputStream dis = new DataInputStream(filein);
		byte[] readBuf = new byte[size];
		dis.readFully(readBuf);
		
		return readBuf;
	}

	public static void requestLINE_Message(String contentsStr) {
		Log.d("debug", "requestLINE_Message in" + contentsStr);
		
		MSAndroidTest.RequestLINE_Message(contentsStr);
	}
	
	/**
	 * Picks the message for startErrState and appends the library path, library size, max heap and
	 * used heap. With no library found, the path is empty, so the text reads "[staticLibCheck]Not
	 * found[1]." followed by two spaces, -1 and the two heap figures.
	 */
	private static String resultCheckLoadLibrary() {
		String[] Message = {
				"[staticLibCheck]Normaly.",
				"[staticLibCheck]Not found[1].",
				"[staticLibCheck]Not found[2].",
				"[staticLibCheck]Is read check error.",
				"[staticLibCheck]Is not ELF File magic no.",
		};
		
		return Message[startErrState] + " " + startLibPath
				+ " " + startLibSize
				+ " " + getMaxAppHeapSize()
				+ " " + getUseHeapSize();
	}
	
	private native void setDeviceToken(String uniqueId);

	@Override
	public void onInitialized(boolean success) {
		Log.d("ms", "DeployGate SDK initialized, is DeployGate available? : " + success);
	}

	/**
	 * Receives the action and key code of every key event before normal dispatch.
	 */
	public static native void setDispatchKeyAction(int _action, int _keycode);
	
	public static void showAchievements() {
		if (((MonsterStrike)mContext).mHelper.isSignedIn()) {
			MSGooglePlayUtils gpUtils = new MSGooglePlayUtils(mContext, ((MonsterStrike)mContext).getGamesClient(), ((MonsterStrike)mContext).getAppStateClient());
	        gpUtils.showAchievements();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// The event still goes to super, so native code sees keys but does not consume them.
		setDispatchKeyAction(event.getAction(), event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}

    public native String getSumJni(String strSum, int intSum1, int intSum2);
    
	/**
	 * Billing gets the result first when its helper exists and its status isn't -999; if billing
	 * handles it, super is skipped. The Google Play, beacon, Nearby and MSAndroidTest handlers run
	 * for every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		boolean iabResult = false;
		
		if (InAppPurchase.mBillingHelper != null && InAppPurchase.getStatus() != -999) {
			if (!InAppPurchase.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d("InAppPurchase", "onActivityResult.");
			}
			else {
				Log.d("InAppPurchase", "onActivityResult handled by IABUtil.");
				iabResult = true;
			}
		}
		
		if (iabResult == false) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		// This is the MSGooglePlayUtils from the monsterstrike package, not the imported TW class.
		jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils.onActivityResult(requestCode, resultCode, data);
		BeaconHelper.onActivityResult(requestCode, resultCode, data);
		// Nearbyの許可ダイアログの結果
		if (requestCode == 1001 && SysNearbyNativeInternal.getInstance() != null) {
			SysNearbyNativeInternal.getInstance().clearResolutionPending();
			// Pending Nearby actions are dropped unless the user accepted the dialog.
			if (resultCode != RESULT_OK) {
				SysNearbyNativeInternal.getInstance().clearPendingActions();
			}
		}

		if( MSAndroidTest.getInstance() != null )
		{
			// Any activity result ends an open MSAndroidTest session with a false SMS result.
			MSAndroidTest.getInstance().sendSMSResult(false);
			MSAndroidTest.getInstance().destroy();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BeaconHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;

		// mContext is already set before this call, so code reached from super.onCreate can use
		// it.
		try {
			super.onCreate(savedInstanceState);
		}
		catch (UnsatisfiedLinkError e) {
			if (isLibLoad) {
				// ネイティブライブラリのUnsatisfiedLinkErrorが発生した場合は、アプリ継続不能.
				throw new RuntimeException("Activity OnCreate crashed.");
			}
			else {
				// ネイティブライブラリのUnsatisfiedLinkErrorが発生しているので終了.
				Intent libProgChk = new Intent(this, AlertDialogActivity.class);
				libProgChk.putExtra("ERR_STRING", resultCheckLoadLibrary());
				startActivity(libProgChk);
				finish();

				return;
			}
		}
		
		// Nothing below runs when the library failed to link, because that branch returns.
		Log.d("ipadderss","Local IP:"+getIpAddress());
		
		if (!DeployGate.isInitialized()) {
			DeployGate.install(getApplication());
		}

		Cocos2dxWebView.setContext(this);


		MSAndroidTest.setContext(this);
		DynamicLinkManager.getDynamicLink(getIntent(), this);

		// syncContext must come before getOpenUDIDInContext; otherwise the id would be null and
		// the token would read ":null".
		OpenUDID.syncContext(this);
		
		// Init in-app purchase
		InAppPurchase.setup(this, getApplicationContext());
		
		String uniqueId = ":" + OpenUDID.getOpenUDIDInContext();
		setDeviceToken(uniqueId);
		
		// From here on, the static helpers that use ins can work.
		ins = this;
		LocationManagerHelper.setupSingleton();
		LocationManagerHelper.setup(this);
		MotionSensorHelper.setContext(this);
		MonSpotSensorHelper.setContext(this);
		MonSpotSensorHelper.instance = new MonSpotSensorHelper();
		new BeaconHelper(this);

		Log.d("ipadderss","Local IP:"+getIpAddress());
		
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Takes the first sample now; every later sample is scheduled by the runnable itself.
		memoryCheck.run();

		// Registers the channel under FireBase_ChannelId, named after the app_name string.
		getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(FireBase_ChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

		 
		new MSGooglePlayUtils(mContext, getGamesClient(), getAppStateClient());
		new jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils(mContext, getGameHelper().getApiClient());

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sampler loop; without this the handler would keep rescheduling memoryCheck
        // after the activity is destroyed.
        memoryCheckHandler.removeCallbacks(memoryCheck);
        appOpenAdBridge.onDestroy();
        interstitialBridge.onActivityDestroy();
        bannerBridge.onDestroy();
        rectangleBridge.reset();
        nativeAdBridge.onActivityDestroy();
        InAppPurchase.dispose();
        // Location teardown happens only when the native library loaded, matching the path on
        // which onCreate set the helper up.
        if (isLibLoad) {
            LocationManagerHelper.locationServiceStop();
            LocationManagerHelper.desposeSingleton();
        }
		
		if( MSAndroidTest.getInstance() != null )
		{
			MSAndroidTest.getInstance().sendSMSResult(false);
			MSAndroidTest.getInstance().cancelInvitateSelected();
			MSAndroidTest.getInstance().destroy();
		}
    }

	@Override
	public void onLocationChanged(Location location) {
		Log.d("Location", "Latitude:" + location.getLatitude());
		Log.d("Location", "Latitude:" + location.getLongitude());
	}

	/**
	 * Forwards the system low-memory signal to native code.
	 */
	@Override
	public void onLowMemory()
	{			
		super.onLowMemory();

		onReceiveMemoryWarning();
	}

	/**
	 * Keeps a clone and parses it later on the main looper. For scheme monsterstrike-tw-app with
	 * host invitate_campaign, a path "/spring" and query invitate_code=X lead to
	 * setInvitateCampagin("spring", "X"). DynamicLinkManager also receives every new intent.
	 */
	@Override
	public void onNewIntent(Intent data)
	{
		invitate_intent = (Intent)data.clone();
		DynamicLinkManager.getDynamicLink(data, this);

		Handler handler = new Handler(ins.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				Log.d("invite", "newIntent on.");
				
				if( invitate_intent != null )
				{
					Uri uri = invitate_intent.getData();

					if (uri != null) {
						if( "monsterstrike-tw-app".equals(uri.getScheme()) )
						{
							if( uri.getHost() != null && uri.getHost().equals("invitate_campaign") )
							{
								String rawPath = uri.getPath();
								String invitateCode = uri.getQueryParameter("invitate_code");
								// The non-empty path check makes substring(1), which drops the
								// leading slash, valid.
								if( rawPath.length() != 0 && invitateCode != null && invitateCode.length() != 0 )
								{
									MSAndroidTest.setInvitateCampagin(rawPath.substring(1, rawPath.length()), invitateCode);
								}
							}
						}
					}		
				}
				
			}
		
		});

	}
	
	/**
	 * Stops location, lets the screen sleep again, unregisters DeployGate and pauses every ad
	 * bridge. onResume does not restart location or set keep-screen-on again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LocationManagerHelper.locationServiceStop();
		
		enableDeviceSleepTimer(true);
		DeployGate.unregisterCallback(this);
		appOpenAdBridge.onPause();
		interstitialBridge.onActivityPause();
		bannerBridge.onPause();
		rectangleBridge.pause();
		nativeAdBridge.onActivityPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Mirrors onPause for DeployGate and the ad bridges.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DeployGate.registerCallback(this, true);
		appOpenAdBridge.onResume();
		interstitialBridge.onActivityResume();
		bannerBridge.onResume();
		rectangleBridge.resume();
		nativeAdBridge.onActivityResume();
	}

	@Override
	public void onSignInFailed() {
		Log.e("monster", "onSignInFailed");
		
		// A failed sign-in reports an empty account name.
		MSGooglePlayUtils.finishedWithAuth(false, "");
	}

	@Override
	public void onSignInSucceeded() {
		Log.e("monster", "onSignInSucceeded" + mHelper.getPlusClient().getAccountName());
		
		MSGooglePlayUtils.finishedWithAuth(true, mHelper.getPlusClient().getAccountName());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStatusChanged(boolean isManaged, boolean isAuthorized, String loginUsername, boolean isStopped) {
		Log.d("ms", "DeployGate Status Changed : isManaged = " + isManaged + " : isAuthorized = " + isAuthorized + " : loginUsername = " + loginUsername + " : isStopped = " + isStopped);
	}

	@Override
	public void onUpdateAvailable(int versionBehind, String versionName, int versionCode) {
		Log.d("ms", "DeployGate Update Available : serial = " + versionBehind + " : versionName = " + versionName + " : versionCode = " + versionCode);
	}
}
