/*
 * Places Adfurikun banners into a Cocos2d-x activity. Static methods called from native code post
 * to the UI thread, create one AdfurikunBanner per app ID, and put banner views into a single
 * shared FrameLayout added as a content view. The layout is positioned by margins derived from
 * pixel values or from camera coordinates scaled to the decor view size. Load and play events go
 * back to native methods on the GL thread, and custom parameters stored at load time are consumed
 * by the next showAd. All state is static, and after onDestroy a new bridge re-creates the last
 * banner with its last frame.
 */
package jp.tjkapp.adfurikun.banner.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * `AdfurikunBanner`機能をCocos2d-xに提供する。
 * <ul>
 * <li> 1. インスタンスを作成する: `public AdfurikunBannerActivityBridge(Activity activity)`。 </li>
 * <li> 2. アプリIDを指定して初期化する: `public static void initializeWithAppID(String appId, int x, int y, int width, int height)`。 </li>
 * <li> 3. バナーを読み込む: `public static void load(String appId)`。 </li>
 * <li> 4. バナーを表示する: `public static void showAd(String appId)`。 </li>
 * <li> 5. バナーのフレームを設定する: `setFrame`, `setFitWidthFrame`, `setConvertFrame`, `setFrameGravity`。 </li>
 * </ul>
 */
public class AdfurikunBannerActivityBridge {
    /**
     * Shared by all instances and replaced by each constructor call; while it is null, posted UI
     * work is dropped and createBanner would fail on the activity calls.
     */
    private static Activity currentActivity = null;
    private static int STATE_RESUMED = 0x01;
    private static int STATE_PAUSED = 0x02;
    private static int STATE_DESTROYED = 0x03;
    /**
     * Read by the constructor to detect a destroyed activity and by createBanner to resume or
     * pause a newly made banner.
     */
    private static int state = 0;

    // 広告情報を保持するバナーハッシュテーブル
    private static HashMap banners = new HashMap<String, AdfurikunBanner>();
    /**
     * One-shot parameters per ID: loadWithCustomParam stores them and showAd removes them, so only
     * the next play receives them.
     */
    private static HashMap customParams = new HashMap<String, HashMap>();

    /**
     * These five fields hold the arguments of the last createBanner call and are replayed by the
     * constructor after a destroy.
     */
    private static String appId = null;
    private static int leftMargin;
    private static int topMargin;
    private static int bannerWidth;
    private static int bannerHeight;

    /**
     * バナーレイアウト。
     */
    public static FrameLayout bannerLayout = null;

    /**
     * Measures the decor view, which reports 0 by 0 before its first layout pass, so every frame
     * method depending on it would then give zero sizes.
     */
    private static Point computeScreenSize(Activity activity) {
        Point point = new Point(0, 0);
        View rootView = activity.getWindow().getDecorView();

        point.set(rootView.getWidth(), rootView.getHeight());

        return point;
    }

    static Activity getActivity() {
        return currentActivity;
    }

    static AdfurikunBanner getBanner(String appId) {
        return findBanner(appId);
    }

    /**
     * Removes the entry while returning it, so a second showAd without a new loadWithCustomParam
     * plays with null.
     */
    static HashMap getCustomParams(String appId) {
        return removeCustomParams(appId);
    }

    static Point getScreenSize(Activity activity) {
        return computeScreenSize(activity);
    }

    private static void runOnCocosGlThread(Activity activity, Runnable runnable) {
        // Events are dropped when the activity is null or not a Cocos2dxActivity.
        if (activity != null) {
            if (activity instanceof Cocos2dxActivity) {
                ((Cocos2dxActivity) (activity)).runOnGLThread(runnable);
            }
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    static void runOnGlThread(Activity activity, Runnable runnable) {
        runOnCocosGlThread(activity, runnable);
    }

    /**
     * 指定されたアクティビティを持つ`AdfurikunBannerActivityBridge`インスタンスを作成する。
     * 破棄済みの場合は最後の設定で再初期化する。
     * \param activity `AdfurikunBannerActivityBridge`が存在するアクティビティ
     */
    public AdfurikunBannerActivityBridge(Activity activity) {
        currentActivity = activity;
        // Re-creates only the last banner with its last margins and size; other banners removed by
        // onDestroy are not rebuilt.
        if (state == STATE_DESTROYED && AdfurikunBannerActivityBridge.appId != null) {
            initializeWithAppID(AdfurikunBannerActivityBridge.appId, AdfurikunBannerActivityBridge.leftMargin, AdfurikunBannerActivityBridge.topMargin, AdfurikunBannerActivityBridge.bannerWidth, AdfurikunBannerActivityBridge.bannerHeight);
        }
    }

    static void setLayoutVisible(boolean visible) {
        setVisible(visible);
    }

    /**
     * bringToFront keeps the banner layout above views added earlier, such as the game surface.
     */
    private static void setVisible(boolean visible) {
        if (bannerLayout == null) {
            return;
        }
        if (visible) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.bringToFront();
        } else {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 指定されたアプリIDでインスタンスを初期化する。
     * \param appId アプリID
     */
    public static void initializeWithAppID(String appId) {
        // Creates the banner with zero margins and a 0 by 0 size; a frame method is expected to
        // set real values later.
        final String _appId = appId;
        runOnUiThread(currentActivity, new Runnable() {
            @Override
            public void run() {
                addBanner(_appId, 0, 0, 0, 0);
            }
        });
    }

    static void addBanner(String appId, int leftMargin, int topMargin, int width, int height) {
        createBanner(appId, leftMargin, topMargin, width, height);
    }

    /**
     * 指定されたアプリID、左上の座標（x,y）および幅、高さでインスタンスを初期化する。
     * \param appId アプリID
     * \param leftMargin バナーの左上のx座標
     * \param topMargin バナーの左上のy座標
     * \param width バナーの幅
     * \param height バナーの高さ
     */
    public static void initializeWithAppID(String appId, int leftMargin, int topMargin, int width, int height) {
        final String _appId = appId;
        final int _leftMargin = leftMargin;
        final int _topMargin = topMargin;
        final int _width = width;
        final int _height = height;

        runOnUiThread(currentActivity, new Runnable() {
            @Override
            public void run() {
                addBanner(_appId, _leftMargin, _topMargin, _width, _height);
            }
        });
    }

    static void applyFrame(AdfurikunBanner banner, int x, int y, int width, int height) {
        applyLayout(banner, x, y, width, height);
    }

    /**
     * Returns null for unknown IDs, and every public caller then does nothing.
     */
    private static AdfurikunBanner findBanner(String appId) {
        if (banners.containsKey(appId)) {
            return (AdfurikunBanner) banners.get(appId);
        }
        return null;
    }

    /**
     * Any exception from the map is swallowed and treated as no parameters.
     */
    private static HashMap removeCustomParams(String appId) {
        try {
            if (customParams.containsKey(appId)) {
                return (HashMap) customParams.remove(appId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void putCustomParams(String appId, HashMap params) {
        try {
            // Null or empty maps are not stored, so an earlier entry for the same ID stays in
            // place.
            if (params != null && !params.isEmpty()) {
                customParams.put(appId, params);
            }
        } catch (Exception ignored) {
        }
    }

    private static void applyLayout(AdfurikunBanner banner, int leftMargin, int topMargin, int width, int height) {
        // Does nothing until createBanner has made the shared layout.
        if (bannerLayout != null) {
            banner.changeAdSize(width, height);
            View view = banner.getBannerView();
            // This is where the banner view is put into bannerLayout; createBanner only detaches
            // it, so a banner is attached once one of the frame methods runs.
            if (view != null && view.getParent() == null) {
                bannerLayout.addView(view);
            }
            // The margins belong to the shared layout, not to the banner view, so all banners move
            // together and the last frame call wins; the cast relies on the FrameLayout params
            // given in createBanner.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerLayout.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            // Keeps the existing right and bottom margins while setting left and top.
            layoutParams.setMargins(leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            bannerLayout.setLayoutParams(layoutParams);
        }
    }

    private static void createBanner(String appId, int leftMargin, int topMargin, int width, int height) {
        AdfurikunSdk.setPlatformInfo("cocos", "1.3.0");
        // Initializing an ID again first removes its old banner, so each ID has at most one
        // banner.
        if (banners.containsKey(appId)) {
            AdfurikunBanner banner = (AdfurikunBanner) banners.get(appId);
            if (banner != null) {
                banner.remove();
                banners.remove(appId);
            }
        }

        AdfurikunBanner banner = new AdfurikunBanner(currentActivity, appId, width, height);
        banner.setAdfurikunBannerLoadListener(new AdfurikunBannerLoadDelegate());
        banner.setAdfurikunBannerVideoListener(new AdfurikunBannerVideoDelegate());
        banners.put(appId, banner);
        // Created once and shared by every banner.
        if (bannerLayout == null) {
            bannerLayout = new FrameLayout(currentActivity);
        }
        View bannerView = banner.getBannerView();
        if (bannerView != null) {
            ViewGroup parentView = (ViewGroup) bannerView.getParent();
            if (parentView != null) {
                parentView.removeView(bannerView);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        // A view can have only one parent, so the layout is detached before being added to the
        // current activity; this also moves it to a new activity after re-initialization.
        ViewGroup parentView = (ViewGroup) bannerLayout.getParent();
        if (parentView != null) {
            parentView.removeView(bannerLayout);
        }
        currentActivity.addContentView(bannerLayout, layoutParams);
        // Hidden until showAd makes it visible.
        setVisible(false);

        // With state 0, before any lifecycle call, the new banner is neither resumed nor paused.
        if (state == STATE_RESUMED) {
            banner.resume();
        }
        if (state == STATE_PAUSED) {
            banner.pause();
        }

        // Recorded last so the constructor can replay this exact call after a destroy.
        AdfurikunBannerActivityBridge.appId = appId;
        AdfurikunBannerActivityBridge.leftMargin = leftMargin;
        AdfurikunBannerActivityBridge.topMargin = topMargin;
        AdfurikunBannerActivityBridge.bannerWidth = width;
        AdfurikunBannerActivityBridge.bannerHeight = height;
    }

    /**
     * バナーを読み込む。
     * \param bannerId アプリID
     */
    public static void load(final String bannerId) {
        // The lookup runs on the calling thread before posting, so the banner must already have
        // been created by the posted initialization or the load is dropped.
        final AdfurikunBanner banner = findBanner(bannerId);
        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    banner.load();
                }
            });
        }
    }

    /**
     * カスタムパラメータを保存し、タイムアウト付きでバナーを読み込む。
     * \param bannerId アプリID
     * \param tracking 次の表示時に渡すカスタムパラメータ。
     * \param timeout 読み込みのタイムアウト時間。
     */
    public static void loadWithCustomParam(String bannerId, HashMap<String, String> tracking, float timeout) {
        final AdfurikunBanner banner = findBanner(bannerId);
        if (banner != null) {
            final float _timeout = timeout;
            // Stored before loading and not passed to the load itself; showAd hands them to play.
            putCustomParams(bannerId, tracking);
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    banner.loadWithTimeout(_timeout);
                }
            });
        }
    }

    /**
     * タイムアウト付きでバナーを読み込む。
     * \param bannerId アプリID
     * \param timeout 読み込みのタイムアウト時間。
     */
    public static void loadWithTimeout(String bannerId, float timeout) {
        final AdfurikunBanner banner = findBanner(bannerId);
        if (banner != null) {
            final float _timeout = timeout;
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    banner.loadWithTimeout(_timeout);
                }
            });
        }
    }

    private static class AdfurikunBannerLoadDelegate implements AdfurikunBannerLoadListener {
        @Override
        public void onBannerLoadError(final AdfurikunMovieError adfurikunMovieError, final String appId) {
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    // The error type's ordinal is sent, not an error code, so native code must use
                    // the same ordering of MovieErrorType.
                    AdfurikunBannerActivityBridge.onBannerLoadError(appId, adfurikunMovieError.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onBannerLoadFinish(AdfurikunBannerAdInfo adfurikunBannerAdInfo, final String appId) {
            // Looked up on the SDK callback thread; if the banner was removed meanwhile, native
            // code receives OTHER_ERROR instead of a finish event.
            final AdfurikunBanner banner = AdfurikunBannerActivityBridge.getBanner(appId);
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (banner != null) {
                        AdfurikunBannerActivityBridge.onBannerLoadFinish(appId);
                    } else {
                        AdfurikunBannerActivityBridge.onBannerLoadError(appId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
                    }
                }
            });
        }
    }

    private static class AdfurikunBannerVideoDelegate implements AdfurikunBannerVideoListener {
        @Override
        public void onBannerViewClicked(final String appId) {
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerClicked(appId);
                }
            });
        }

        @Override
        public void onBannerViewPlayFail(final String appId, final AdfurikunMovieError adfurikunMovieError) {
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayFail(appId, adfurikunMovieError.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onBannerViewPlayFinish(final String appId, final boolean result) {
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayFinish(appId, result);
                }
            });
        }

        @Override
        public void onBannerViewPlayStart(final String appId) {
            runOnGlThread(AdfurikunBannerActivityBridge.getActivity(), new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayStart(appId);
                }
            });
        }
    }

    /**
     * バナーを表示して再生する。
     * \param appId アプリID
     */
    public static void showAd(String appId) {
        final AdfurikunBanner banner = findBanner(appId);
        final String _appId = appId;
        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    // Visibility applies to the shared layout, so showing one banner shows every
                    // banner attached to it.
                    setLayoutVisible(true);
                    banner.play(AdfurikunBannerActivityBridge.getCustomParams(_appId));
                }
            });
        }
    }

    /**
     * バナーの位置と大きさを再設定する。
     * \param appId アプリID
     * \param x バナーの左上のx座標
     * \param y バナーの左上のy座標
     * \param width バナーの幅
     * \param height バナーの高さ
     */
    public static void setFrame(String appId, int x, int y, int width, int height) {
        final AdfurikunBanner banner = findBanner(appId);
        final int _x = x;
        final int _y = y;
        final int _width = width;
        final int _height = height;
        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    applyFrame(banner, _x, _y, _width, _height);
                }
            });
        }
    }

    /**
     * Native code passes these as ordinals, so reordering the constants changes which position an
     * int selects.
     */
    public enum HorizontalGravity {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Also passed as ordinals by native code, so the order of the constants must match it.
     */
    public enum VerticalGravity {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * バナーの位置と大きさを画面サイズに換算して再設定する。
     * \param appId アプリID
     * \param camera_width カメラの幅
     * \param camera_height カメラの高さ
     * \param x カメラ単位のバナーの左下のx座標
     * \param y カメラ単位のバナーの左下のy座標（下端基準）
     * \param width カメラ単位のバナーの幅
     * \param height カメラ単位のバナーの高さ
     */
    public static void setConvertFrame(String appId, float camera_width, float camera_height, float x, float y, float width, float height) {
        final AdfurikunBanner banner = findBanner(appId);
        final float _x = x;
        final float _y = y;
        final float _width = width;
        final float _height = height;
        final float _camera_width = camera_width;
        final float _camera_height = camera_height;

        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    int translated_x;
                    int translated_y;
                    int translated_w;
                    int translated_h;
                    float translated;
                    float screenWidth;
                    float screenHeight;
                    Point displaySize;

                    // 下端基準のy座標を上端基準に変換する
                    translated = _y;
                    // Camera y grows upward, while view margins grow downward, and y is the
                    // banner's bottom edge. Example: with camera 960x640 and screen 1920x1080, y 100
                    // and height 64 give 476, then 1080 * 476 / 640 = 803 after truncation.
                    translated = _camera_height - translated - _height;
                    // The decor view size is read when the task runs, so it reflects the current
                    // window.
                    displaySize = computeScreenSize(getActivity());
                    screenWidth = _camera_width;
                    screenHeight = _camera_height;

                    // Example: with camera width 960 and screen width 1920, x 240 maps to 1920 *
                    // 0.25 = 480 pixels.
                    translated_x = (int) (displaySize.x * (_x / screenWidth));
                    translated_y = (int) (displaySize.y * (translated / screenHeight));
                    // Width and height use the same ratios as x and y, so a banner covering half
                    // the camera covers half the screen.
                    translated_w = (int) (displaySize.x * (_width / screenWidth));
                    translated_h = (int) (displaySize.y * (_height / screenHeight));

                    applyFrame(banner, translated_x, translated_y, translated_w, translated_h);
                }
            });
        }
    }

    /**
     * バナーを画面幅いっぱいに再設定する。
     * \param bannerId アプリID
     * \param camera_width カメラの幅
     * \param width カメラ単位のバナーの幅
     * \param vGravity `VerticalGravity`の序数で指定するバナーの表示位置
     */
    public static void setFitWidthFrame(String bannerId, float camera_width, float width, int vGravity) {
        // The banner always spans the full screen width from x 0, and its height is the screen
        // height scaled by width over camera_width.
        final AdfurikunBanner banner = findBanner(bannerId);
        final float _camera_width = camera_width;
        final float _width = width;
        final int _vGravity = vGravity;
        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    int converted_x;
                    int converted_y;
                    int converted_w;
                    int converted_h;
                    float scale;
                    Point point;

                    point = computeScreenSize(getActivity());

                    scale = _width / _camera_width;

                    converted_x = 0;
                    converted_y = 0;
                    converted_w = point.x;
                    // Example: width 120, camera_width 960 and screen 1920 by 1080 give scale
                    // 0.125 and height 135.
                    converted_h = (int) (point.y * scale);

                    // Continuing the example, CENTER gives (int) (540 - 67.5) = 472 and BOTTOM
                    // gives 1080 - 135 = 945; TOP or any other value keeps y at 0.
                    if (_vGravity == VerticalGravity.CENTER.ordinal()) {
                        converted_y = (int) (point.y * 0.5 - converted_h * 0.5);
                    } else if (_vGravity == VerticalGravity.BOTTOM.ordinal()) {
                        converted_y = point.y - converted_h;
                    }

                    applyFrame(banner, converted_x, converted_y, converted_w, converted_h);
                }
            });
        }
    }

    /**
     * バナーの位置と大きさを重力で再設定する。
     * \param appId アプリID
     * \param camera_width カメラの幅
     * \param camera_height カメラの高さ
     * \param width カメラ単位のバナーの幅
     * \param height カメラ単位のバナーの高さ
     * \param hGravity `HorizontalGravity`の序数で指定するバナーの表示位置
     * \param vGravity `VerticalGravity`の序数で指定するバナーの表示位置
     */
    public static void setFrameGravity(String appId, float camera_width, float camera_height, float width, float height, int hGravity, int vGravity) {
        // Example: camera 960 by 640, width 480, height 64 and screen 1920 by 1080 give a 960 by
        // 108 banner; CENTER puts x at 480 and BOTTOM puts y at 972.
        final AdfurikunBanner banner = findBanner(appId);
        final float _camera_width = camera_width;
        final float _camera_height = camera_height;
        final float _width = width;
        final float _height = height;
        final int _hGravity = hGravity;
        final int _vGravity = vGravity;
        if (banner != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    int converted_x;
                    int converted_y;
                    int converted_w;
                    int converted_h;
                    float scaleX;
                    float scaleY;
                    Point point;

                    point = computeScreenSize(getActivity());

                    scaleX = _width / _camera_width;
                    scaleY = _height / _camera_height;

                    converted_x = 0;
                    converted_y = 0;
                    converted_w = (int) (point.x * scaleX);
                    converted_h = (int) (point.y * scaleY);

                    // Any ordinal other than CENTER or RIGHT, including LEFT, leaves x at 0.
                    if (_hGravity == HorizontalGravity.CENTER.ordinal()) {
                        converted_x = (int) (point.x * 0.5 - converted_w * 0.5);
                    } else if (_hGravity == HorizontalGravity.RIGHT.ordinal()) {
                        converted_x = point.x - converted_w;
                    }

                    // Any ordinal other than CENTER or BOTTOM, including TOP, leaves y at 0.
                    if (_vGravity == VerticalGravity.CENTER.ordinal()) {
                        converted_y = (int) (point.y * 0.5 - converted_h * 0.5);
                    } else if (_vGravity == VerticalGravity.BOTTOM.ordinal()) {
                        converted_y = point.y - converted_h;
                    }

                    applyFrame(banner, converted_x, converted_y, converted_w, converted_h);
                }
            });
        }
    }

    /**
     * バナーのビューを取り外し、レイアウトを非表示にする。
     * \param bannerId アプリID
     */
    public static void disableAd(String bannerId) {
        final AdfurikunBanner banner = findBanner(bannerId);
        // The view is checked on the calling thread; the task then detaches it and hides the
        // shared layout, which hides other banners too.
        if (banner != null && banner.getBannerView() != null) {
            runOnUiThread(currentActivity, new Runnable() {
                @Override
                public void run() {
                    if (bannerLayout != null) {
                        View bannerView = banner.getBannerView();
                        ViewGroup parentView = (ViewGroup) bannerView.getParent();
                        if (parentView != null) {
                            parentView.removeView(bannerView);
                        }
                        banner.releaseBannerView();
                        setLayoutVisible(false);
                    }
                }
            });
        }
    }

    /**
     * バナーを削除する。
     * \param appId アプリID
     */
    public static void removeAd(String appId) {
        AdfurikunBanner banner = findBanner(appId);
        if (banner != null) {
            // disableAd only posts its work, so when called off the UI thread, remove and the map
            // removal below happen before the view is detached.
            disableAd(appId);
            banner.remove();
            banners.remove(appId);
        }
        // Runs even when no banner exists for the ID.
        AdfurikunSdk.removeAppId(appId);
    }

    /**
     * バナーのトラッキングIDを設定する。
     * \param bannerId アプリID
     * \param params トラッキングID
     */
    public static void setTrackingId(String bannerId, HashMap<String, String> params) {
        // Runs on the calling thread without posting to the UI thread.
        AdfurikunBanner banner = findBanner(bannerId);
        if (banner != null) {
            banner.setTrackingId(params);
        }
    }

    /**
     * Implemented in native code and called only from tasks on the Cocos GL thread.
     */
    public static native void onBannerClicked(String appId);

    public static native void onBannerLoadError(String appId, int errorType);

    public static native void onBannerLoadFinish(String appId);

    public static native void onBannerPlayFail(String appId, int errorType);

    public static native void onBannerPlayFinish(String appId, boolean result);

    public static native void onBannerPlayStart(String appId);

    /**
     * すべてのバナーを削除する。
     * アクティビティの破棄時に呼び出す。
     */
    public void onDestroy() {
        if (!banners.isEmpty()) {
            // removeAdがbannersから削除するため、キーのコピーを走査する
            Set keys = new HashSet(banners.keySet());

            for (Object key : keys) {
                removeAd((String) key);
            }

            // Also clears custom parameters that no showAd consumed.
            banners.clear();
            customParams.clear();
        }

        // Set even when there were no banners; appId and the frame fields are kept so the next
        // constructor call re-creates the last banner.
        state = STATE_DESTROYED;
    }

    /**
     * 一時停止状態を記録する。
     * アクティビティの一時停止時に呼び出す。
     */
    public void onPause() {
        // Read by createBanner, which pauses banners created while paused; existing banners are
        // not paused here.
        state = STATE_PAUSED;
    }

    /**
     * 再開状態を記録する。
     * アクティビティの再開時に呼び出す。
     */
    public void onResume() {
        // Read by createBanner, which resumes banners created while resumed; existing banners are
        // not resumed here.
        state = STATE_RESUMED;
    }
}
