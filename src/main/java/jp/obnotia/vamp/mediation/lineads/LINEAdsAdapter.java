/*
 * Bridges the com.five_corp.ad rewarded-video SDK into the mediation Adapter contract. prepare()
 * stores the event listener and configuration, reads and trims the app and slot IDs, and
 * initializes the SDK once with the test and privacy settings. load() needs an Activity; it builds
 * a FiveAdVideoReward for the slot, attaches the two listener fields and starts it. isReady() and
 * show() then act on that same videoReward. SDK callbacks become numeric Event codes sent to
 * eventListener, but only when the callback's fai.a() string equals this adapter's slotId, so
 * prepare() has to run before load() and load() before show().
 */
package jp.obnotia.vamp.mediation.lineads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdAgeRating;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdViewEventListener;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;

import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

/**
 * One instance serves one slot: slotId, adapterConfiguration and videoReward are overwritten by
 * each prepare() or load() call, and the listeners read whatever values are current.
 */
public class LINEAdsAdapter implements Adapter {
    public final String logTag = LINEAdsAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(logTag);
    /**
     * Set by prepare(), possibly to null; every notification checks for null first, so events are
     * dropped silently while it is unset.
     */
    public AdapterEventListener eventListener;

    /**
     * Both IDs are trimmed in prepare(); slotId is also the value every SDK callback is matched
     * against before an event is forwarded.
     */
    public String appId;
    public String slotId;

    /**
     * Null until prepare() runs; load() refuses to proceed while it is null, and the listeners
     * skip debug logging in that case.
     */
    public AdapterConfiguration adapterConfiguration;

    /**
     * Replaced by each load() and cleared by destroy(); isReady() treats null as not ready.
     */
    public FiveAdVideoReward videoReward = null;

    /**
     * Attached to every FiveAdVideoReward created in load(). A successful load is sent as event
     * code 1 and a failed load as code 2, and both require the fai.a() value to equal slotId.
     */
    public final FiveAdLoadListener loadListener = new FiveAdLoadListener() {
        @Override
        public void onFiveAdLoad(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdLoad called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // 成功通知
            String slotId = fai.a();
            // The null check comes first so that a callback with no value for fai.a() is ignored
            // rather than compared; a value that does not match slotId is also ignored.
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                if (null != eventListener) {
                    eventListener.onEvent(new Event(1, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdLoadError(@NonNull FiveAdInterface fai, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            // Load errors are logged on every call, even when no event is sent because the slot
            // does not match.
            logger.d("onFiveAdLoadError called. errorCode：" + fiveAdErrorCode);
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // エラー通知
            String slotId = fai.a();
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                // NO_AD becomes NO_ADSTOCK and every other SDK code becomes ADNETWORK_ERROR. The
                // SDK code's string and the current ad state go into the error info so the
                // original cause is kept.
                VAMPError error = fiveAdErrorCode.equals(FiveAdErrorCode.NO_AD) ? VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;
                if (null != eventListener) {
                    eventListener.onEvent(new Event(2, getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onFiveAdLoadError", error)
                            .setAdNetworkErrorCode(fiveAdErrorCode.toString())
                            .setAdNetworkErrorMessage("state:" + fai.getState())
                            .build()));
                }
            }
        }
    };

    /**
     * Playback callbacks are attached alongside loadListener in load(). Start, view error, click,
     * close and view-through are forwarded as events; stall, impression, pause, resume, replay and
     * recover are only logged.
     */
    public final FiveAdViewEventListener viewEventListener = new FiveAdViewEventListener() {

        @Override
        public void onFiveAdStart(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdStart called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // 表示開始通知
            String slotId = fai.a();
            // Playback start is reported as event code 4, gated by the same slot match as the load
            // callbacks.
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                if (null != eventListener) {
                    eventListener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdViewError(@NonNull FiveAdInterface fai, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            logger.d("onFiveAdViewError called. errorCode：" + fiveAdErrorCode);
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // エラー通知
            String slotId = fai.a();
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                // This uses the same error mapping as onFiveAdLoadError and the same event code 2,
                // but the error info records onFiveAdViewError as its origin.
                VAMPError error = fiveAdErrorCode.equals(FiveAdErrorCode.NO_AD) ? VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;
                if (null != eventListener) {
                    eventListener.onEvent(new Event(2, getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onFiveAdViewError", error)
                                    .setAdNetworkErrorCode(fiveAdErrorCode.toString())
                                    .setAdNetworkErrorMessage("state:" + fai.getState())
                                    .build()));
                }
            }
        }

        // No event is sent here or in the later logging-only callbacks, so the mediation layer is
        // never told about stalls, impressions, pauses, resumes, replays or recoveries.
        @Override
        public void onFiveAdStall(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdStall called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }

        @Override
        public void onFiveAdImpression(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdImpression called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }

        @Override
        public void onFiveAdClick(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdClick called");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // クリック成功通知
            String slotId = fai.a();
            // A click is reported as event code 64 for a matching slot.
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                if (null != eventListener) {
                    eventListener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdClose(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdClose called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // 終了通知 (ERROR状態で閉じられた場合はエラー通知)
            String slotId = fai.a();
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                // The ad's state at close decides the event: any state except ERROR sends code 48,
                // while ERROR sends code 18 with ADNETWORK_ERROR and the message "Invalid state."
                // and no SDK error code.
                if (fai.getState() != FiveAdState.ERROR) {
                    if (null != eventListener) {
                        eventListener.onEvent(new Event(48, getAdNetworkName()));
                    }
                } else {
                    if (null != eventListener) {
                        eventListener.onEvent(new Event(18, getAdNetworkName(),
                                new AdNetworkErrorInfo.Builder(
                                        "onFiveAdClose",
                                        VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorMessage("Invalid state.")
                                .build()));
                    }
                }
            }
        }

        @Override
        public void onFiveAdPause(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdPause called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }

        @Override
        public void onFiveAdResume(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdResume called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }

        @Override
        public void onFiveAdViewThrough(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdViewThrough called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }

            // 完了通知
            String slotId = fai.a();
            if (null != slotId && slotId.equals(LINEAdsAdapter.this.slotId)) {
                if (null != eventListener) {
                    // Reaching the end of the video is reported as event code 8; the adapter
                    // raises no separate reward event.
                    eventListener.onEvent(new Event(8, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdReplay(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdReplay called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }

        @Override
        public void onFiveAdRecover(@NonNull FiveAdInterface fai) {
            logger.d("onFiveAdRecover called.");
            if (null != adapterConfiguration && adapterConfiguration.isDebugMode()) {
                logFiveAdInfo(LINEAdsAdapter.this, fai);
            }
        }
    };

    @Override
    public boolean isValid() {
        // Reports the adapter as usable only if every listed SDK class can be loaded. The first
        // missing class throws ClassNotFoundException, which turns into false without checking the
        // rest.
        try {
            Class.forName("com.five_corp.ad.CreativeType");
            Class.forName("com.five_corp.ad.FiveAd");
            Class.forName("com.five_corp.ad.FiveAdAgeRating");
            Class.forName("com.five_corp.ad.FiveAdConfig");
            Class.forName("com.five_corp.ad.FiveAdFormat");
            Class.forName("com.five_corp.ad.FiveAdInterface");
            Class.forName("com.five_corp.ad.FiveAdListener");
            Class.forName("com.five_corp.ad.FiveAdState");
            Class.forName("com.five_corp.ad.FiveAdVideoReward");
            Class.forName("com.five_corp.ad.NeedChildDirectedTreatment");
            Class.forName("com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment");
        }
        catch (ClassNotFoundException exp) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupported() {
        // Devices below API level 21 (LOLLIPOP) are reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull List<AdapterConfiguration> configurations, @Nullable InitializationListener listener) {
        // No SDK work happens here and success is reported at once; the real SDK initialization is
        // deferred to prepare(), which has the app ID.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public boolean prepare(@NonNull Context context, @NonNull AdapterConfiguration configurations, @Nullable AdapterEventListener adapterListener) {
        // AdapterEventListenerをセットする
        eventListener = adapterListener;

        // AdapterConfigurationをセットする
        adapterConfiguration = configurations;

        // AdNetwork SDKのセットアップに必要なパラメーター準備やその他処理
        // mediationParams から情報を取り出す
        Map<String, String> medParams = configurations.getMediationParams();

        // A missing mediation params map fails prepare() before any field except eventListener and
        // adapterConfiguration has changed.
        if (null == medParams) {
            logger.w("invalid parameter. mediationParams is null.");
            return false;
        }

        // アプリIDと広告枠IDを取得
        appId = configurations.getAdID();
        // The app ID comes from the configuration's ad ID, while the slot ID comes from the
        // "slotId" key of the mediation params.
        slotId = medParams.get("slotId");

        // The values are trimmed before the emptiness checks, so an ID made only of whitespace,
        // such as "  ", becomes "" and is rejected.
        if (null != appId) appId = appId.trim();
        if (null != slotId) slotId = slotId.trim();

        if (TextUtils.isEmpty(appId)) {
            logger.w("Invalid App ID.");
            return false;
        }

        // A missing slotId key gives null, which TextUtils.isEmpty treats as empty, so prepare()
        // returns false.
        if (TextUtils.isEmpty(slotId)) {
            logger.w("Invalid Slot ID.");
            return false;
        }

        // SDKの初期化
        if(FiveAd.isInitialized() == false) {
            // FiveAdConfigを作成する
            FiveAdConfig config = new FiveAdConfig(appId);

            // [VAMP SDKのテスト設定を参照]
            config.b = adapterConfiguration.isTestMode();
            // Everything set on config from here on takes effect only on the first successful
            // prepare(); once FiveAd is initialized, later prepares with other app IDs or privacy
            // settings skip this block.
            logger.d("FiveAdConfig isTest:" + config.b);

            // [VAMP SDKの年齢制限設定を参照]
            if (adapterConfiguration.getUnderAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
                // UNKNOWN leaves the config default unchanged. TRUE (under the age of consent)
                // maps to ALL_AGE and FALSE maps to AGE_18_AND_OVER.
                config.e = adapterConfiguration.getUnderAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE ?
                        FiveAdAgeRating.ALL_AGE : FiveAdAgeRating.AGE_18_AND_OVER;
                logger.d("fiveAdAgeRating=" + config.c());
            }
            // [VAMP SDKのGDPR設定を参照] 同意済みの場合のみパーソナライズ広告を許可する
            if (adapterConfiguration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
                // Only ACCEPTED maps to FALSE; every other known consent status maps to TRUE, and
                // UNKNOWN leaves the field unset.
                config.c = adapterConfiguration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED ?
                        NeedGdprNonPersonalizedAdsTreatment.FALSE : NeedGdprNonPersonalizedAdsTreatment.TRUE;
                logger.d("needGdprNonPersonalizedAdsTreatment=" + config.e());
            }
            // [VAMP SDKの児童指向設定を参照]
            if (adapterConfiguration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
                // ChildDirected TRUE maps directly to NeedChildDirectedTreatment.TRUE and FALSE to
                // FALSE; UNKNOWN is not forwarded.
                config.d = adapterConfiguration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE ?
                        NeedChildDirectedTreatment.TRUE : NeedChildDirectedTreatment.FALSE;
                logger.d("needChildDirectedTreatment=" + config.d());
            }

            logger.d("Initializes FiveAd.");
            FiveAd.initialize(context, config);
        }

        // 成功ログ
        logger.d(String.format("%s is prepared. \nappId:%s\nslotId:%s", logTag, appId, slotId));

        // Returning true means only that the IDs were valid and initialization was requested; no
        // ad has been requested yet.
        return true;
    }

    @Override
    public boolean isReady() {
        // videoRewardのstateがLOADED = 広告が再生可能
        return (null != videoReward && videoReward.getState() == FiveAdState.LOADED);
    }

    @Override
    public void load(@NonNull Context context) {
        // The SDK's video reward constructor takes an Activity, so any other Context is rejected
        // with an INVALID_PARAMETER error event instead of an exception.
        if (!(context instanceof Activity)) {
            String errorMessage = String.format("%s requires an Activity context to load an ad.", getAdNetworkName());
            logger.w(errorMessage);
            if (null != eventListener) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage(errorMessage)
                        .build()));
            }
            return;
        }

        // Guards against load() being called before a successful prepare() assigned the
        // configuration.
        if (null == adapterConfiguration) {
            if (null != eventListener) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("adapterConfiguration must not be null.")
                        .build()));
            }
            return;
        }

        Activity activity = (Activity)context;
        // Each load builds a new FiveAdVideoReward, and the previous one is dropped without any
        // call on it; both listener fields are shared across these instances.
        videoReward = new FiveAdVideoReward(activity, slotId);
        videoReward.a(loadListener);
        videoReward.a(viewEventListener);
        videoReward.e();// 広告リソースのロードを開始
    }

    @Override
    public void show(@NonNull Context context) {
        // Acts on the ad built by the latest load(); isReady() should report true first, because
        // videoReward is null before load() and after destroy().
        videoReward.f();
    }

    @Override
    public void destroy() {
        // 広告をnullにすることにより参照を切り後始末に持って行ってもらう
        videoReward = null;
    }

    @Override
    public String getAdNetworkName() {
        return "LINEAds";
    }

    @Override
    public String getAdNetworkVersion() {
        // The version is read from the SDK singleton only after initialization; before that,
        // "Unknown" is returned so the singleton is not touched.
        return FiveAd.isInitialized()? String.valueOf(FiveAd.getSingleton().b()):"Unknown";
    }

    @Override
    public String getAdapterVersion() {
        return "2.4.20220216.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return adapterConfiguration;
    }

    /**
     * A static helper that is called from every listener callback when debug mode is on. The
     * adapter is passed in only so the helper can use that adapter's logger.
     */
    public static void logFiveAdInfo(LINEAdsAdapter adapter, FiveAdInterface interFai) {
        String slotId = interFai.a();
        Enum creativeType = interFai.b();
        boolean isSoundEnabled = interFai.d();
        String fiveAdTag = interFai.c();
        Enum state = interFai.getState();
        // Null values are written as empty strings so that a callback with partial data still
        // produces one complete multi-line log entry.
        adapter.logger.d(new StringBuilder()
                .append("FiveAdInterface:\nslotId: ").append(null != slotId ? slotId : "")
                .append("\ncreativeType: ").append(null != creativeType ? creativeType.toString() : "")
                .append("\nisSoundEnabled: ").append(isSoundEnabled)
                .append("\nfiveAdTag: ").append(null != fiveAdTag ? fiveAdTag : "")
                .append("\nstate: ").append(null != state ? state : "")
                .toString());
    }
}
