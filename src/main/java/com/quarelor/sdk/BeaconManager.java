/*
 * Process-wide entry point for beacon ranging, created only while the user's agreement is true and
 * kept as a single instance. Consumers bind to BeaconService through one shared ServiceConnection;
 * when the service connects, its Messenger is stored and each consumer not yet notified gets
 * onBeaconServiceConnect. Ranging is started and stopped by sending Messages with codes 2 and 3
 * that carry a StartRMData, whose scan interval and duration depend on high mode and foreground
 * state. rangingTypes records which region types have been requested. Requests work only after
 * binding has connected; before that, and after the last consumer unbinds, they return false.
 */
package com.quarelor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.service.BeaconService;
import com.quarelor.sdk.service.StartRMData;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 3Bitter.BeaconManager
 */
public class BeaconManager implements IBeaconManager {

// ---- サービスへの接続 関連 ----

    /**
     * クライアント（このSDKやアプリ）がBind済みかどうかを管理するクラス
     */
    private class ConsumerInfo {
        /**
         * Set to true the first time the service connects after this consumer was added, and never
         * reset, so a consumer is notified at most once while it stays in the map.
         */
        public boolean connected = false;
    }

    /**
     * サービスにBindしているクライアントを管理するMap
     */
    private final ConcurrentMap<BeaconConsumer, BeaconManager.ConsumerInfo> consumers =
            new ConcurrentHashMap<>();

    /**
     * サービス向けのMessenger
     */
    private Messenger serviceMessenger = null;

    /**
     * サービスとの通信状況確認用のコネクション
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // サービス側のMessengerを格納する
            serviceMessenger = new Messenger(service);

            /* まだ接続通知していないConsumerに通知し、接続状況をConnectedに */
            synchronized (consumers) {
                // Locks the same monitor as bind and unbind, so the consumer set cannot change
                // while it is walked.
                for (final Map.Entry<BeaconConsumer, BeaconManager.ConsumerInfo> consumerEntry : consumers.entrySet()) {
                    if (!consumerEntry.getValue().connected) {
                        final BeaconConsumer consumer = consumerEntry.getKey();
                        consumer.onBeaconServiceConnect();
                        consumerEntry.getValue().connected = true;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the messenger is cleared here; rangingTypes keeps its entries until the last
            // consumer unbinds.
            serviceMessenger = null;
        }
    };


    // ---- BeaconManagerの共通実装・インスタンス ----

    /**
     * 3BitterBeaconManagerのインスタンス
     */
    private static BeaconManager instance;

    /**
     * アプリのContextを入れる変数
     */
    @NonNull
    private final Context appContext;

    /**
     * 現在モニター中のリージョンタイプ
     */
    private final List<RegionType> monitoringTypes = new ArrayList<>();
    /**
     * 現在レンジング中のリージョンタイプ
     */
    private final List<RegionType> rangingTypes = new ArrayList<>();

    /**
     * ビーコンの登録を含めたリージョンのリスト
     */
    private final BeaconRegionListManager regionListManager;

    private final ConfigRepository configRepository;

    private final Set<BeaconRangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();

    private final Set<BeaconMonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();

    /**
     * Shared pool of two threads; BeaconLogTracker reschedules failed uploads on it.
     */
    public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * ビーコンの生存確認に使う有効期間
     */
    public static final long expiryMillis = TimeUnit.SECONDS.toMillis(20);

    private RegionManager regionManager;

    private UsableBeaconManager usableBeaconManager;

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    private BeaconLogTracker logTracker;

    /**
     * 3BitterBeaconManagerを生成する。Agreement状態は加味されないので、注意。
     *
     * @param context applicationContext相当の引数を渡すこと。<br/>
     *                もしくはActivityのContextを渡してもよい
     */
    private BeaconManager(@NonNull final Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // an Activity that was passed in.
        this.appContext = context.getApplicationContext();

        /* regionManagerの初期化 */
        this.regionListManager = BeaconRegionListManager.getInstance();
        this.regionManager = RegionManager.getInstance(this.appContext);
        this.regionManager.refreshServiceRegions();
        this.usableBeaconManager = new UsableBeaconManager(appContext);
        this.regionManager.setBeaconManager(usableBeaconManager);

        /* ConfigRepositoryをリストア */
        this.configRepository = ConfigRepository.newInstance(context);

    }

    /**
     * サービスに対して計測開始のリクエストを送る
     */
    private boolean sendStartRequest(final RegionType regionType) {
        // Message code 2 asks the service to start. No target Handler is set because the message
        // is delivered through serviceMessenger, which callers must already have checked for null.
        final Message msg = Message.obtain(null, 2, 0, 0);

        // リクエストに必要な情報を組み立て
        msg.obj = new StartRMData(
                regionType,
                getScanInterval(true),
                getScanDuration(true));

        // メッセージを送信
        try {
            serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            LogManager.e("", e);
            return false;
        }
        return true;
    }

    /**
     * BeaconManagerのインスタンスを取得する
     *
     * @param context アプリケーションコンテキストを渡すこと
     * @return instance
     */
    @Nullable
    public static synchronized IBeaconManager getInstance(final Context context) {
        // Once an instance exists it is returned without re-reading the agreement; the stored
        // agreement is looked up only when no instance exists.
        if (instance != null) {
            return instance;
        }
        final boolean can3BitterService = BeaconServiceHelper.isAgreement3BitterService(context);
        return getInstance(context, can3BitterService);
    }

    /**
     * 3BitterBeaconManagerを生成する。
     *
     * @param context                 アプリケーションコンテキスト
     * @param isAgreementedBeaconUsage ビーコン利用に同意されていて処理が許可されていればtrue
     */
    @Nullable
    public static synchronized IBeaconManager getInstance(final Context context, final boolean isAgreementedBeaconUsage) {
        if (isAgreementedBeaconUsage && instance != null) {
            return instance;
        }
        // The agreement is saved on every call that reaches this line. Passing false also drops
        // the singleton, so the next getInstance(context) re-reads the agreement and builds a
        // fresh manager only if it is now true.
        BeaconPreferences.newInstance(context).setAgreement(isAgreementedBeaconUsage);

        /* 許可されていなければNullを返す */
        if (!isAgreementedBeaconUsage) {
            instance = null;
            LogManager.i("not allowed. instance was null.");
            return null;
        }

        synchronized (BeaconManager.class) {
            if (instance == null) {
                instance = new BeaconManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * サービスへビーコンのレンジング開始を要求する
     */
    @Override
    public boolean startRanging() {
        // Asks the service to start ranging the type returned by
        // getServiceRegion(2). It returns true only when ranging was newly started.
        final RegionType beaconType = RegionType.getServiceRegion(2);
        if (this.serviceMessenger == null) {
            /* サービスに対してMSG_START_RANGINGを送っても届かないのでスルー */
            return false;
        }

        // 既にレンジング中であれば何もしない
        if (isRanging(beaconType)) {
            // If this type is already being ranged, the call returns false without sending a
            // second start request.
            return false;
        }

        // メッセージを送信してサービス側へ計測の開始を要求
        if (!sendStartRequest(beaconType)) {
            // A failed send returns false before the type is recorded, so a later call can try
            // again.
            return false;
        }

        // リストへビーコンの計測をしている旨を記録
        this.rangingTypes.add(beaconType);

        return true;
    }


    // ----- レンジング機能 ----
    @NonNull
    @Override
    public List<BeaconRegion> getRangedRegions() {
        // Builds a new list on each call from the regions of every ranged type; a region returned
        // for two types would appear twice.
        final List<BeaconRegion> rangedBeaconRegion = new ArrayList<>();
        for (final RegionType rangingType : this.rangingTypes) {
            rangedBeaconRegion.addAll(this.regionManager.getRegions(rangingType));
        }
        return rangedBeaconRegion;
    }

    /**
     * @return 登録済みのRangeNotifierのコピー
     */
    @NonNull
    @Override
    public Set<BeaconRangeNotifier> getRangeNotifiers() {
        // Returns a copy, so callers can iterate or change it without touching the registered set.
        return new HashSet<>(this.rangeNotifiers);
    }

    /**
     * USABLE_BEACON_REGIONをレンジング中かを判定する
     *
     * @return レンジング中であればtrue
     */
    @Override
    public boolean isScanning() {
        return isRanging(RegionType.USABLE_BEACON_REGION);
    }

    /**
     * @return 登録済みのMonitorNotifierのコピー
     */
    @NonNull
    @Override
    public Set<BeaconMonitorNotifier> getMonitorNotifiers() {
        return new HashSet<>(this.monitorNotifiers);
    }

    /**
     * サービスへビーコンのレンジング停止を要求する
     */
    @Override
    public boolean stopRanging() {
        // Sends a stop request for the type returned by
        // getServiceRegion(2) and then removes that type from rangingTypes.
        final RegionType beaconType = RegionType.getServiceRegion(2);
        if (this.serviceMessenger == null) {
            /* サービスに対してリクエストを送っても届かないのでスルー */
            return false;
        }

        // The stop request is sent even when the type is not in rangingTypes; in that case the
        // remove below does nothing and the call still returns true.
        if (!this.sendStopRequest(beaconType))
            return false;

        /* リストから該当のRegionタイプを削除 */
        this.rangingTypes.remove(beaconType);
        return true;
    }

    public List<Beacon> getBeaconsInRegion(@Nullable final BeaconRegion region) {
        return regionListManager.getBeacons(region);
    }

    /**
     * 指定のRegionTypeをレンジング中かを判定する
     */
    private boolean isRanging(final @NonNull RegionType regionType) {
        synchronized (this.rangingTypes) {
            return this.rangingTypes.contains(regionType);
        }
    }


    /**
     * サービスに対して計測解除のリクエストを送る
     */
    private boolean sendStopRequest(final @NonNull RegionType regionType) {
        // Code 3 asks the service to stop. stopRanging calls this before it removes the type, so
        // rangingTypes is not empty here. With high mode on, getScanInterval(false) and
        // getScanDuration(false) therefore still return the high-mode values.
        final Message msg = Message.obtain(null, 3, 0, 0);

        // リクエストに必要な情報を組み立て
        msg.obj = new StartRMData(
                regionType,
                getScanInterval(false),
                getScanDuration(false));

        // メッセージを送信
        try {
            this.serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            LogManager.e("", e);
            return false;
        }

        //解除リクエストが成功したので、現在対応中のBrandCodeを削除しておく
        if (logTracker != null) {
            logTracker.clear();
        }
        return true;
    }

    /**
     * 取得したDefaultRegionのリスト
     */
    @Override
    public List<BeaconRegion> getRegions(final boolean useDefault) {
        if (useDefault) {
            return regionManager.getRegions(RegionType.DEFAULT_REGION);
        }
        return regionManager.getRegions(RegionType.DEFAULT_REGION_ALT);
    }

    @Override
    public void bind(@NonNull final BeaconConsumer consumer) {
        /* Beacon利用可能端末でなければ何もしない */
        if (!BeaconUtil.isSupportedBeacon(appContext)) {
            LogManager.w("この端末(OS)はSupportされてません。");
            return;
        }

        synchronized (consumers) {
            /* BIndのリストに存在しないConsumerの場合、bind処理を行う。 */
            if (consumers.putIfAbsent(consumer, new ConsumerInfo()) != null) {
                LogManager.d("This consumer is already bound");
            } else {
                LogManager.d("This consumer is not bound.  binding: " + consumer);

                /* ServiceにBindする */
                consumer.bindService(new Intent(appContext, BeaconService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                LogManager.d("consumer count is now:" + consumers.size());
            }
        }
    }

    /**
     * ハイモードでレンジング中であれば専用の値、それ以外はStartUpの状態に応じた値を返す
     */
    private long getScanInterval(final boolean isStart) {
        // && binds tighter than ||, so the condition reads (stop request with nothing ranging) or
        // (high mode off). Traced: a start request with high mode on gives
        // HIGH_MODE_SCAN_INTERVAL. With high mode off, StartUp picks the foreground or background
        // constant, and isStart then picks the start or stop variant.
        if (!isStart && this.rangingTypes.isEmpty() || !BitterUtil.enabledHighMode(appContext)) {
            if (StartUp.get().isActive()) {
                return isStart ? TbBTConstants.FOREGROUND_SCAN_INTERVAL : TbBTConstants.FOREGROUND_STOP_SCAN_INTERVAL;
            }
            return isStart ? TbBTConstants.BACKGROUND_SCAN_INTERVAL : TbBTConstants.BACKGROUND_STOP_SCAN_INTERVAL;
        }
        return TbBTConstants.HIGH_MODE_SCAN_INTERVAL;
    }

    private long getScanDuration(final boolean isStart) {
        if (!isStart && this.rangingTypes.isEmpty() || !BitterUtil.enabledHighMode(appContext)) {
            if (StartUp.get().isActive()) {
                return isStart ? TbBTConstants.FOREGROUND_SCAN_DURATION : TbBTConstants.FOREGROUND_STOP_SCAN_DURATION;
            }
            // The background stop duration comes from configuration in minutes; for example, 15
            // minutes becomes 900000 ms.
            return isStart ? TbBTConstants.BACKGROUND_SCAN_DURATION : TimeUnit.MINUTES.toMillis(configRepository.getBackgroundPeriodMinutes());
        }
        return TbBTConstants.HIGH_MODE_SCAN_DURATION;
    }

    @Override
    public void unbind(@NonNull final BeaconConsumer consumer) {
        //Beacon利用可能端末でなければ何もしない
        if (!BeaconUtil.isSupportedBeacon(appContext)) {
            LogManager.w("この端末(OS)はSupportされてません。");
            return;
        }

        // ConsumerがListに存在する場合はunbindする。
        synchronized (consumers) {
            // Only a consumer present in the map is unbound; an unknown consumer only causes the
            // bound entries to be logged.
            if (consumers.containsKey(consumer)) {
                LogManager.d("Unbinding");
                consumer.unbindService(serviceConnection);
                consumers.remove(consumer);

                // When the last consumer leaves, the messenger is cleared, so later requests
                // report false, and so are the ranged types, which a new service ranges anew.
                if (consumers.size() == 0) {
                    serviceMessenger = null;
                    rangingTypes.clear();
                }
            } else {
                LogManager.d("This consumer is not bound to:" + consumer);
                LogManager.d("Bound consumers: ");

                for (final Map.Entry<BeaconConsumer, BeaconManager.ConsumerInfo> entry : consumers.entrySet()) {
                    LogManager.d("" + entry.getValue());
                }
            }
        }
    }

    @Override
    public void addRangeNotifier(@Nullable final BeaconRangeNotifier notifier) {
        // A null notifier is ignored, and the set drops duplicates.
        if (notifier == null) {
            return;
        }
        synchronized (rangeNotifiers) {
            rangeNotifiers.add(notifier);
        }
    }

    @NonNull
    @Override
    public List<BeaconRegion> getMonitoredRegions() {
        final List<BeaconRegion> monitoredRegions = new ArrayList<>();
        for (final RegionType monitoringType : this.monitoringTypes) {
            monitoredRegions.addAll(this.regionManager.getRegions(monitoringType));
        }

        return monitoredRegions;
    }

    @Override
    public boolean removeRangeNotifier(@Nullable final BeaconRangeNotifier notifier) {
        // Returns false for null or for a notifier that was never added.
        if (notifier == null) {
            return false;
        }
        synchronized (rangeNotifiers) {
            return rangeNotifiers.remove(notifier);
        }
    }

    @Override
    public boolean isBound() {
        // True as soon as bind has added any consumer, even before the service has connected.
        return !consumers.isEmpty();
    }
}
