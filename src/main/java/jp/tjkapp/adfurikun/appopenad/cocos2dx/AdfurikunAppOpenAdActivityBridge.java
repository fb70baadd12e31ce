/*
 * Connects app-open ads to a Cocos2d-x game. Static methods called from native code post work to
 * the current activity's UI thread, where one AdfurikunAppOpenAd per app ID is created or reused
 * in a shared map. Each ad's delegate sends SDK events back to the native methods on the Cocos GL
 * thread. All state is static, so every bridge instance shares the activity, the map, the
 * lifecycle state and the last initialized app ID. A bridge must be constructed first so the
 * activity is set, and after onDestroy a new bridge re-creates only the last initialized ID.
 */
package jp.tjkapp.adfurikun.appopenad.cocos2dx;

import android.app.Activity;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAppOpenAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAppOpenAdListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.AppOpenAdData;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * `AdfurikunAppOpenAd`の機能をCocos2d-xに提供する。
 * <ul>
 * <li> 1. インスタンスを作成する: `public AdfurikunAppOpenAdActivityBridge(Activity activity)`。 </li>
 * <li> 2. アプリIDを指定して初期化する: `public static void initializeWithAppID(String appId)`。 </li>
 * <li> 3. 広告をロードする: `public static void load(String appId, float timeout)`。 </li>
 * <li> 4. 広告が準備完了かどうかを確認する: `public static boolean isPrepared(String appId)`。 </li>
 * <li> 5. 広告を再生する: `public static void play(String appId)`。 </li>
 * </ul>
 */
public class AdfurikunAppOpenAdActivityBridge {
    /**
     * Replaced by each constructor call and shared by all instances; while it is null, every
     * posted UI task and every GL callback is silently dropped.
     */
    private static Activity currentActivity = null;
    private static int STATE_RESUMED = 0x01;
    private static int STATE_PAUSED = 0x02;
    private static int STATE_DESTROYED = 0x03;
    /**
     * Stays 0 until the first lifecycle call; in this class only the constructor reads it, to
     * detect that the previous activity was destroyed.
     */
    private static int state = 0;

    /**
     * Raw map keyed by app ID whose values are cast to AdfurikunAppOpenAd on read; posted tasks
     * change it on the UI thread, while isPrepared reads it on the caller's thread.
     */
    private static HashMap ads = new HashMap<String, AdfurikunAppOpenAd>();
    /**
     * The last ID passed to initializeWithAppID. The constructor uses it to re-initialize.
     */
    private static String appId = null;

    /**
     * 指定されたアクティビティを持つAdfurikunAppOpenAdActivityBridgeのインスタンスを作成する。
     * 破棄済みの場合は最後のアプリIDで再初期化する。
     * \param activity AdfurikunAppOpenAdActivityBridgeが存在するアクティビティ
     */
    public AdfurikunAppOpenAdActivityBridge(Activity activity) {
        // The activity is replaced before the check, so re-initialization posts to the new
        // activity; state stays DESTROYED until onResume or onPause records a new one.
        currentActivity = activity;
        if (state == STATE_DESTROYED && AdfurikunAppOpenAdActivityBridge.appId != null) {
            initializeWithAppID(AdfurikunAppOpenAdActivityBridge.appId);
        }
    }

    static Activity getActivity() {
        return currentActivity;
    }

    static HashMap getAds() {
        return ads;
    }

    static void setAppId(String appId) {
        AdfurikunAppOpenAdActivityBridge.appId = appId;
    }

    static void runOnGlThread(Runnable runnable) {
        runOnCocosGlThread(runnable);
    }

    private static void runOnCocosGlThread(Runnable runnable) {
        // A null activity or one that is not a Cocos2dxActivity fails this test, so the event
        // never reaches native code.
        if (currentActivity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) (currentActivity)).runOnGLThread(runnable);
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 指定されたアプリIDでインスタンスを初期化する。
     * \param appId アプリID
     */
    public static void initializeWithAppID(String appId) {
        initializeWithAppID(appId, null);
    }

    /**
     * 指定されたアプリIDでインスタンスを初期化する。
     * \param appId アプリID
     * \param adNetworkKey 使用されない。
     */
    public static void initializeWithAppID(String appId, String adNetworkKey) {
        runOnUiThread(currentActivity, new Runnable() {
            @Override
            public void run() {
                AdfurikunAppOpenAd ad;

                // A reused ad keeps the listener it got when first created; a repeated call only
                // runs initialize again.
                if (getAds().containsKey(appId)) {
                    ad = (AdfurikunAppOpenAd) getAds().get(appId);
                } else {
                    ad = new AdfurikunAppOpenAd(appId, getActivity());
                    ad.setAdfurikunAppOpenAdListener(new AdfurikunAppOpenAdDelegate(appId));
                    getAds().put(appId, ad);
                }

                // Runs for both new and reused ads, so calling initializeWithAppID twice
                // initializes the same ad object twice.
                ad.initialize(null);
                AdfurikunSdk.setPlatformInfo("cocos", "1.3.0");

                // Set inside the UI task, so the ID is remembered for re-initialization only when
                // the task actually ran on an activity.
                setAppId(appId);
            }
        });
    }

    /**
     * Implemented in native code, and the delegate calls these methods only from tasks run on the
     * Cocos GL thread.
     */
    public static native void onAdClose(String appId, String adnetworkKey);

    public static native void onFailedPlaying(String appId, String adnetworkKey, int errorCode);

    public static native void onPrepareFailure(String appId, int errorCode);

    public static native void onPrepareSuccess(String appId);

    public static native void onStartPlaying(String appId, String adnetworkKey);

    /**
     * Reports the app ID it was built with, not the ID the SDK passes to onPrepareFailure or
     * onPrepareSuccess.
     */
    private static class AdfurikunAppOpenAdDelegate implements AdfurikunAppOpenAdListener {
        private String appId;

        public AdfurikunAppOpenAdDelegate(String appId) {
            this.appId = appId;
        }

        @Override
        public void onAdClose(final AppOpenAdData adData) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge.onAdClose(appId, adData.getAdnetworkKey());
                }
            });
        }

        @Override
        public void onFailedPlaying(final AppOpenAdData adData, final AdfurikunMovieError error) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // Stays -1 when the SDK gives no error object, so native code can tell a
                    // missing error from a real code.
                    int errorCode = -1;

                    if (error != null) {
                        errorCode = error.getErrorCode();
                    }

                    jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge.onFailedPlaying(appId, adData.getAdnetworkKey(), errorCode);
                }
            });
        }

        @Override
        public void onPrepareFailure(String failedAppId, final AdfurikunMovieError error) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    int errorCode = -1;

                    if (error != null) {
                        errorCode = error.getErrorCode();
                    }

                    jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge.onPrepareFailure(appId, errorCode);
                }
            });
        }

        @Override
        public void onPrepareSuccess(String preparedAppId) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge.onPrepareSuccess(appId);
                }
            });
        }

        @Override
        public void onStartPlaying(final AppOpenAdData adData) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    jp.tjkapp.adfurikun.appopenad.cocos2dx.AdfurikunAppOpenAdActivityBridge.onStartPlaying(appId, adData.getAdnetworkKey());
                }
            });
        }
    }

    /**
     * 広告が準備完了かどうかを返す。
     * \param appId アプリID
     * \return 広告が準備完了の場合はtrue、そうでない場合はfalse。
     */
    public static boolean isPrepared(String appId) {
        // Reads the map on the caller's thread without posting; unknown IDs and IDs cleared by
        // onDestroy give false.
        if (ads.containsKey(appId)) {
            return ((AdfurikunAppOpenAd) ads.get(appId)).isPrepared();
        } else {
            return false;
        }
    }

    /**
     * 広告をロードする。
     * \param appId アプリID
     * \param timeout タイムアウト時間（秒単位、小数部は切り捨て）。
     * これらのイベントを参照: onPrepareSuccess, onPrepareFailure。
     */
    public static void load(final String appId, final float timeout) {
        // The map check runs inside the UI task, so a load issued after initializeWithAppID from
        // the same thread finds the ad created by the earlier queued task; unknown IDs are
        // ignored.
        runOnUiThread(currentActivity, new Runnable() {
            @Override
            public void run() {
                if (getAds().containsKey(appId)) {
                    // The cast applies to timeout before the multiply, so 2.7 seconds becomes 2,
                    // then 2000 ms, and 0.5 becomes 0.
                    long msec = (long) timeout * 1000L;
                    ((AdfurikunAppOpenAd) getAds().get(appId)).load(msec);
                }
            }
        });
    }

    /**
     * 広告を再生する。
     * \param appId アプリID
     * これらのイベントを参照: onStartPlaying, onAdClose, onFailedPlaying。
     */
    public static void play(final String appId) {
        runOnUiThread(currentActivity, new Runnable() {
            @Override
            public void run() {
                // The ad plays in whichever activity the last constructor call stored.
                if (getAds().containsKey(appId)) {
                    ((AdfurikunAppOpenAd) getAds().get(appId)).play(getActivity());
                }
            }
        });
    }

    /**
     * すべての広告を破棄する。
     * アクティビティの破棄時に呼び出す。
     */
    public void onDestroy() {
        // Set before the ads are destroyed; appId is left as it is, so the next constructor call
        // re-creates that one ID.
        state = STATE_DESTROYED;
        // Every ad is destroyed and removed; a new bridge re-creates the last-initialized one.
        for (Object ad : ads.values()) {
            ((AdfurikunAppOpenAd) ad).destroy();
        }
        // After this, load, play and isPrepared do nothing or return false for every ID until it
        // is initialized again.
        ads.clear();
    }

    /**
     * 一時停止状態を記録する。
     * アクティビティの一時停止時に呼び出す。
     */
    public void onPause() {
        // Only records the state; the ads themselves are not paused.
        state = STATE_PAUSED;
    }

    /**
     * 再開状態を記録する。
     * アクティビティの再開時に呼び出す。
     */
    public void onResume() {
        // Only records the state; the ads themselves are not resumed.
        state = STATE_RESUMED;
    }
}
