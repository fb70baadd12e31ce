/*
 * Connects the mediation framework's Adapter contract to the Unity Ads SDK. initialize starts the
 * SDK once, using one game ID taken from all the configurations. prepare then binds a single
 * configuration, trims its game and placement IDs, and rejects it when the SDK already runs under
 * another game ID. load and show call the SDK with the stored placement, and the two listener
 * fields turn SDK callbacks into Event objects sent to eventListener. The adLoaded flag is the
 * shared state: load and show clear it, a matching load callback sets it, and isReady reads it, so
 * prepare must come before load and show.
 */
package jp.obnotia.vamp.mediation.unityads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.core.properties.ClientProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * The SDK is reached only through static calls, so its initialization state and game ID are shared
 * by every instance, while gameId, placementId and adLoaded belong to one instance.
 */
public class UnityAdsAdapter implements Adapter {

    public final String tag = UnityAdsAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);

    /**
     * Set by prepare and may be null; every callback checks it before sending an event, so a null
     * listener means results are dropped without notice.
     */
    public AdapterEventListener eventListener;
    public AdapterConfiguration adapterConfiguration;

    /**
     * Both IDs are trimmed in prepare; gameId is also what load passes to UnityAds.initialize when
     * the SDK reports it is not initialized.
     */
    public String gameId;
    public String placementId;
    /**
     * True only between a load callback for this placement and the next load or show call.
     */
    public boolean adLoaded = false;

    @Override
    public String getAdNetworkName() {
        return "UnityAds";
    }

    @Override
    public String getAdNetworkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "4.1.0.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return adapterConfiguration;
    }

    @Override
    public void initialize(@NonNull final Context context,
                           @NonNull final List<AdapterConfiguration> configurations,
                           @Nullable final InitializationListener initializationListener) {
        // A set drops duplicates, so configurations whose IDs are " abc" and "abc" count as one ID
        // after trimming and trigger no warning.
        final Set<String> gameIds = new HashSet<>();
        boolean isTestMode = false;
        boolean isDebugMode = false;

        for (AdapterConfiguration config : configurations) {
            String gameId = config.getAdID();
            if (gameId != null) {
                gameId = gameId.trim();
            }

            if (!TextUtils.isEmpty(gameId)) {
                gameIds.add(gameId);
            }

            // These are overwritten on each pass, so the flags of the last configuration win; with
            // an empty list both stay false.
            isTestMode = config.isTestMode();
            isDebugMode = config.isDebugMode();
        }

        String gameId = "";

        if (gameIds.size() > 0) {
            // With several distinct IDs, HashSet iteration order picks the one used, not the order
            // of the configurations; the others are only logged.
            gameId = gameIds.iterator().next();
            String logMsg;
            if (gameIds.size() > 1) {
                logMsg = "Multiple gameID found. Using "
                        + gameId
                        + " to initialize the UnityAds SDK. :" + gameIds.toString();
                logger.w(logMsg);
            }
        }

        // Covers an empty list and lists whose IDs are all null or blank: the listener gets onFail
        // and the SDK is not touched.
        if (TextUtils.isEmpty(gameId)) {
            String errMessage = "Invalid game ID.";
            if (initializationListener != null) {
                initializationListener.onFail(errMessage);
            }
            return;
        }

        // isDebugMode is only logged here; the debug mode given to the SDK is set in
        // applyPrivacySettings from the first configuration.
        logger.d("isTestMode=" + isTestMode + ", isDebugMode=" + isDebugMode);

        // Privacy settings of the first configuration are applied to the SDK.
        if (configurations.size() > 0) {
            applyPrivacySettings(context, configurations.get(0));
        }

        // An already initialized SDK is reported as success at once, without comparing its game
        // ID; a different ID is caught later by isGameIdMatched in prepare and isReady.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(context, gameId, isTestMode, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    logger.d("onInitializationComplete called.");
                    if (initializationListener != null) {
                        initializationListener.onSuccess();
                    }
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    String logMsg = "Initialization Failed. error=" + error + ", " + message;
                    logger.w(logMsg);
                    if (initializationListener != null) {
                        // Only the message reaches the listener; the error enum appears only in
                        // the log.
                        initializationListener.onFail(message);
                    }
                }
            });
        } else {
            if (initializationListener != null) {
                initializationListener.onSuccess();
            }
        }
    }

    @Override
    public boolean isReady() {
        // Checked first, so an instance whose game ID differs from the running SDK never reports
        // ready, even with adLoaded set.
        if (!isGameIdMatched()) {
            return false;
        }
        // Both conditions are needed: adLoaded alone could stay true from a load callback while
        // the SDK reports it is not initialized.
        return UnityAds.isInitialized() && adLoaded;
    }

    @Override
    public boolean isSupported() {
        // LOLLIPOP is API level 21; older devices are reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public boolean isValid() {
        // Looks up by name every SDK class this adapter uses, so a missing SDK dependency gives
        // false here instead of an error on first use.
        try {
            Class.forName("com.unity3d.ads.UnityAds");
            Class.forName("com.unity3d.ads.IUnityAdsInitializationListener");
            Class.forName("com.unity3d.ads.IUnityAdsLoadListener");
            Class.forName("com.unity3d.ads.IUnityAdsShowListener");
            Class.forName("com.unity3d.ads.metadata.MetaData");
            Class.forName("com.unity3d.services.core.properties.ClientProperties");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void load(@NonNull final Context context) {
        // load before a successful prepare has no configuration; with a null listener it returns
        // without any signal.
        if (adapterConfiguration == null) {
            if (eventListener != null) {
                String errMessage = "Failed to load ad: AdapterConfiguration is null.";
                logger.w(errMessage);
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage(errMessage).build()));
            }
            return;
        }

        // Cleared before any request, so isReady stays false until loadListener sees this
        // placement loaded again; a failed load leaves it false.
        adLoaded = false;
        // When the SDK is not initialized, it is started here with this instance's gameId and test
        // flag, and the load is issued only from onInitializationComplete.
        if (!UnityAds.isInitialized()) {
            logger.d("initialize UnityAds SDK.");
            UnityAds.initialize(context, gameId, adapterConfiguration.isTestMode(), new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    logger.d("UnityAds SDK initialization completed.");
                    UnityAds.load(placementId, loadListener);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError initializationErrorCode, String errorMessage) {
                    // Initialization failure is reported as a load error; the SDK error name
                    // becomes the network error code.
                    if (eventListener != null) {
                        String errMessage = "Failed to initialize UnityAds SDK. error=" + initializationErrorCode + ", message=" + errorMessage;
                        logger.w(errMessage);
                        eventListener.onEvent(new Event(2, getAdNetworkName(),
                                new AdNetworkErrorInfo.Builder("load", VAMPError.ADNETWORK_ERROR)
                                        .setAdNetworkErrorCode(initializationErrorCode.name())
                                        .setAdNetworkErrorMessage(errorMessage).build()));
                    }
                }
            });
        } else {
            UnityAds.load(placementId, loadListener);
        }
    }

    @Override
    public boolean prepare(@NonNull final Context context,
                           @NonNull final AdapterConfiguration configuration,
                           @Nullable final AdapterEventListener listener) {
        // Stored before any check, so a rejected configuration still replaces the previous
        // listener and configuration.
        this.eventListener = listener;
        this.adapterConfiguration = configuration;

        Map<String, String> mediationParams = configuration.getMediationParams();
        if (mediationParams != null) {
            // With a null map, placementId keeps whatever an earlier prepare stored.
            placementId = mediationParams.get("zone");
        }

        gameId = adapterConfiguration.getAdID();
        if (gameId != null) {
            gameId = gameId.trim();
        }

        if (placementId != null) {
            placementId = placementId.trim();
        }

        // When ClientProperties reports no game ID, any gameId passes; if the SDK runs under
        // "111", a configuration with "222" is rejected here before the empty checks run.
        if (!isGameIdMatched()) {
            return false;
        }

        if (TextUtils.isEmpty(gameId)) {
            logger.w("gameId is null or empty.");
            return false;
        }

        if (TextUtils.isEmpty(placementId)) {
            logger.w("placementId is null or empty.");
            return false;
        }

        // Runs on each successful prepare, so this configuration's known privacy values are
        // committed again and can replace those written during initialize.
        applyPrivacySettings(context, configuration);

        String logMsg = String.format("%s is prepared. gameId:%s placementId:%s", tag, gameId, placementId);
        logger.d(logMsg);

        return true;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(@NonNull final Context context) {
        // UnityAds.show takes an Activity, so an application or service context fails here with an
        // error event and nothing is shown.
        if (!(context instanceof Activity)) {
            String errMessage = "Failed to show an ad from UnityAds: "
                    + "UnityAds requires Activity context to show an ad.";
            logger.w(errMessage);

            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage(errMessage).build();

                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        // Empty when prepare was never called or returned before reading the zone parameter.
        if (TextUtils.isEmpty(placementId)) {
            String errMessage = "Failed to an ad from UnityAds: "
                    + "UnityAds requires placementId to show an ad.";
            logger.w(errMessage);

            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage(errMessage).build();

                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        // Results arrive later through showListener, not from this call. The shown ad is used up.
        adLoaded = false;
        // The cast relies on the instanceof check at the top of this method.
        UnityAds.show((Activity) context, placementId, showListener);
    }

    /**
     * Held in a field so both load paths, direct and after initialization, pass the same listener
     * to UnityAds.load.
     */
    public final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            logger.d(String.format("onUnityAdsLoaded called. placementId=%s", placementId));
            // adLoaded is set only for this instance's placement, but event 1 below is sent for
            // any placement the SDK reports.
            if (UnityAdsAdapter.this.placementId.equals(placementId)) {
                adLoaded = true;
            }

            if (eventListener != null) {
                eventListener.onEvent(new Event(1, getAdNetworkName()));
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId,
                                           UnityAds.UnityAdsLoadError errorCode,
                                           String message) {
            logger.d(String.format("onUnityAdsFailedToLoad called. placementId=%s, error=%s, message=%s",
                    placementId, errorCode, message));

            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = null;
                // NO_FILL maps to NO_ADSTOCK and every other load error to ADNETWORK_ERROR; both
                // are sent as event 2 with the SDK error name as code.
                if (errorCode == UnityAds.UnityAdsLoadError.NO_FILL) {
                    errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.NO_ADSTOCK)
                            .setAdNetworkErrorCode(errorCode.name())
                            .setAdNetworkErrorMessage(message).build();
                } else {
                    errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.ADNETWORK_ERROR)
                            .setAdNetworkErrorCode(errorCode.name())
                            .setAdNetworkErrorMessage(message).build();
                }

                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
        }
    };

    public final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowClick(String placementId) {
            logger.d("onUnityAdsClick called. (" + placementId + ")");
            // Click and start events are forwarded only for this instance's placement.
            if (placementId.equals(UnityAdsAdapter.this.placementId) && eventListener != null) {
                eventListener.onEvent(new Event(64, getAdNetworkName()));
            }
        }

        @Override
        public void onUnityAdsShowComplete(String placementId,
                                           UnityAds.UnityAdsShowCompletionState state) {
            logger.d("onUnityAdsFinish called. (" + placementId + ", " + state + ")");
            if (placementId.equals(UnityAdsAdapter.this.placementId)) {
                // COMPLETED sends event 56, SKIPPED sends event 18 with USER_CANCEL, and any other
                // state sends event 18 with ADNETWORK_ERROR; both error cases carry the state as
                // "CompletionState:" plus its name.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(56, getAdNetworkName()));
                    }
                } else if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    if (eventListener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onUnityAdsFinish", VAMPError.USER_CANCEL)
                                .setAdNetworkErrorCode("CompletionState:" + state).build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                } else {
                    if (eventListener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onUnityAdsFinish", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorCode("CompletionState:" + state).build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                }
            }
        }

        @Override
        public void onUnityAdsShowFailure(String placementId,
                                          UnityAds.UnityAdsShowError errorCode,
                                          String message) {
            logger.d(String.format("onUnityAdsShowFailure called. errorCode=%s message=%s",
                    errorCode, message));

            // Unlike the other show callbacks, this one does not filter by placement, so any show
            // failure the SDK reports becomes event 2.
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onUnityAdsError", VAMPError.ADNETWORK_ERROR)
                        .setAdNetworkErrorCode(errorCode.name())
                        .setAdNetworkErrorMessage(message).build();

                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            logger.d("onUnityAdsStart called. (" + placementId + ")");
            if (placementId.equals(UnityAdsAdapter.this.placementId) && eventListener != null) {
                eventListener.onEvent(new Event(4, getAdNetworkName()));
            }
        }
    };

    // False when the SDK was already initialized with a different game ID.
    public final boolean isGameIdMatched() {
        // ClientProperties holds the game ID the SDK was started with: none yet returns true,
        // "111" with gameId "111" returns true, and "111" with gameId "222" is logged and returns
        // false.
        String resGameId = ClientProperties.getGameId();
        if (TextUtils.isEmpty(resGameId)) {
            return true;
        }

        if (resGameId.equals(gameId)) {
            return true;
        }

        String logMsg = "gameId has already been initialized with different identifier. "
                + "resGameId:" + resGameId + " gameId:" + gameId;
        logger.d(logMsg);

        return false;
    }

    public final void applyPrivacySettings(@NonNull Context context,
                                           @NonNull AdapterConfiguration configuration) {

        // UNKNOWN writes nothing; ACCEPTED writes true and any other known status writes false.
        if (configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            MetaData metaData = new MetaData(context);
            boolean consentState = (configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED);
            metaData.set("privacy.consent", consentState);

            String logMsg = "MetaData.set(privacy.consent, " + consentState + ")";
            logger.d(logMsg);
            metaData.commit();
        }

        VAMPPrivacySettings.UnderAgeOfConsent underAgeOfConsent = configuration.getUnderAgeOfConsent();
        VAMPPrivacySettings.ChildDirected childDirected = configuration.getChildDirected();

        // Written when either flag is known: under age UNKNOWN with child directed TRUE writes
        // false, under age FALSE with child directed UNKNOWN writes true, and both UNKNOWN writes
        // nothing.
        if (underAgeOfConsent != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN
                || childDirected != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            // A separate MetaData object is built and committed for each key, so each value is
            // committed on its own.
            MetaData metaData = new MetaData(context);
            boolean useroveragelimit = !(underAgeOfConsent == VAMPPrivacySettings.UnderAgeOfConsent.TRUE
                    || childDirected == VAMPPrivacySettings.ChildDirected.TRUE);
            metaData.set("privacy.useroveragelimit", useroveragelimit);
            metaData.commit();

            String logMsg = "MetaData.set(privacy.useroveragelimit, " + useroveragelimit + ")";
            logger.d(logMsg);
        }

        // Applied on every call, even when no metadata was written above.
        UnityAds.setDebugMode(configuration.isDebugMode());
    }
}
