/*
 * Bridges a Cocos2d-x game's native code to the VAMP rewarded-ad SDK on Android. Native code
 * creates a wrapper with newVAMP, then drives it through static methods that take the wrapper as
 * an argument. Each ad operation is posted to the Activity's UI thread, where the VAMPRewardedAd
 * is created, used and released. SDK events come back through an inner listener that reads the
 * wrapper's placementId and rewardedAd and forwards each event to a native method, tagged with the
 * contextId given at creation. Global settings such as privacy, targeting and test modes go
 * straight to the SDK's static API, while location and EU-access queries answer later through
 * static native callbacks keyed by a caller-supplied id.
 */
package jp.obnotia.vampcocos2dx;

import android.app.Activity;
import android.util.Log;

import java.util.GregorianCalendar;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPAdvancedListener;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPGetLocationListener;
import jp.obnotia.vamp.VAMPLocation;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPRequest;
import jp.obnotia.vamp.VAMPResponseInfo;
import jp.obnotia.vamp.VAMPRewardedAd;
import jp.obnotia.vamp.VAMPTargeting;
import jp.obnotia.vamp.VAMPVideoConfiguration;
import jp.obnotia.vampcocos2dx.internal.IsReadyObject;
import jp.obnotia.vampcocos2dx.internal.VAMPCocosLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

/***
 * VAMP Cocos2d-x Plugin
 */
class VAMPWrapper {

    /**
     * Written only on the UI thread by the constructor's task and read by the listener to tag
     * every forwarded event; stays null if the Activity could not be obtained.
     */
    private String placementId;

    /**
     * Null until the constructor's UI task runs, and null again after deleteVAMP; each ad
     * operation and listener callback checks it and does nothing while it is null.
     */
    private VAMPRewardedAd rewardedAd;

    /**
     * The fields are assigned inside the posted task, so the wrapper handed back to native code
     * may still have a null ad. Without an Activity nothing is posted, the wrapper stays empty for
     * good, and every later ad call on it is a logged no-op. The listener is bound to this
     * instance, so its events reach this object's native methods together with contextId.
     */
    private VAMPWrapper(String placementId, final int contextId) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VAMPWrapper.this.placementId = placementId;
                    VAMPWrapper.this.rewardedAd = new VAMPRewardedAd(activity, placementId);
                    VAMPWrapper.this.rewardedAd.setListener(new AdListener(contextId));
                    VAMPCocosLogger.d("Created rewardedAd object.");
                }
            });
        } else {
            VAMPCocosLogger.w("Could not get Activity.");
        }
    }

    private static boolean checkSdkVersion(String pluginExpectedVersion) {
        boolean ok = true;
        String[] expectedVersions = pluginExpectedVersion.split("\\.");
        // Only a lowercase leading v is removed, so a version starting with "V" keeps it and fails
        // the comparison.
        String fixedSdkVersion = VAMP.SDKVersion().startsWith("v") ? VAMP.SDKVersion().substring(1) : VAMP.SDKVersion();
        String[] sdkVersions = fixedSdkVersion.split("\\.");

        if (expectedVersions.length == sdkVersions.length && expectedVersions.length == 3) {
            if (    !expectedVersions[0].equals(sdkVersions[0]) ||
                    !expectedVersions[1].equals(sdkVersions[1]) ||
                    !expectedVersions[2].equals(sdkVersions[2])) {
                ok = false;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Returns without posting anything when the wrapper or the Activity is missing; native code
     * gets no signal in either case.
     */
    public static void deleteVAMP(VAMPWrapper vampWrapper) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (vampWrapper == null || activity == null) {
            return;
        }

        // Runs on the UI thread, as the creation and every use of the ad do, so it comes after the
        // creation task and never between a use's null check and its call. The listener is
        // detached before the field is cleared, so the SDK stops sending events to this wrapper.
        // Any callback that still arrives sees a null rewardedAd and is dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VAMPRewardedAd rewardedAd = vampWrapper.rewardedAd;
                if (rewardedAd != null) {
                    rewardedAd.setListener(null);
                    vampWrapper.rewardedAd = null;
                    VAMPCocosLogger.d("Deleted rewardedAd object.");
                } else {
                    VAMPCocosLogger.w("Could not get rewardedAd object.");
                }
            }
        });
    }

    /**
     * The answer reaches native code through callGetLocation with the same id, so the native side
     * can tell which request it belongs to. Without an Activity nothing is posted and no answer
     * comes.
     */
    public static void getLocation(final int id) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VAMP.getLocation(new VAMPGetLocationListener() {
                    @Override
                    public void onLocation(VAMPLocation location) {
                        // A null location is reported as the fixed country code "99" and an empty
                        // region, so native code gets no null strings.
                        String countryCode = "99";
                        String region = "";
                        if (location != null) {
                            countryCode = location.getCountryCode();
                            region = location.getRegion();
                        }
                        callGetLocation(countryCode, region, id);
                    }
                });
            }
        });
    }

    public static boolean isChildDirected() {
        // Any status other than TRUE reads as false.
        return VAMPPrivacySettings.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE;
    }

    public static boolean isDebugMode() {
        return VAMP.isDebugMode();
    }

    /**
     * Returns at once; the answer arrives later through callUserConsentRequired with the given id.
     * Without an Activity only a warning is logged and no answer is sent.
     */
    public static void isEUAccess(final int id) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            VAMPCocosLogger.w("Could not get Activity.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VAMP.isEUAccess(activity, new VAMPPrivacySettings.UserConsentListener() {
                    @Override
                    public void onRequired(boolean required) {
                        callUserConsentRequired(required, id);
                    }
                });
            }
        });
    }

    public static boolean isMetaAudienceNetworkBiddingTestMode() {
        return VAMP.isMetaAudienceNetworkBiddingTestMode();
    }

    /**
     * Unlike the other ad calls, this one returns its result synchronously. Every return path of
     * the posted task sets a value, so the wait below always has an answer to collect; without an
     * Activity it returns false before posting.
     */
    public static boolean isReady(VAMPWrapper vampWrapper) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            VAMPCocosLogger.w("Could not get Activity.");
            return false;
        }

        final IsReadyObject readyObject = new IsReadyObject();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vampWrapper == null) {
                    VAMPCocosLogger.w("vampWrapper object is null.");
                    readyObject.setReady(false);
                    return;
                }

                VAMPRewardedAd rewardedAd = vampWrapper.rewardedAd;
                if (rewardedAd == null) {
                    VAMPCocosLogger.w("rewardedAd object is null.");
                    readyObject.setReady(false);
                    return;
                }

                readyObject.setReady(vampWrapper.rewardedAd.isReady());
            }
        });

        // The ready flag is read on the UI thread and handed back through readyObject, and this
        // thread waits here for it. Without an ad the task answers false.
        readyObject.waitForReady();
        return readyObject.isReady();
    }

    public static boolean isSupportedOSVersion() {
        return VAMP.isSupported();
    }

    public static boolean isTestMode() {
        return VAMP.isTestMode();
    }

    /**
     * The video configuration is built on the calling thread, and a null text leaves that alert
     * string at its default. The request itself is built on the UI thread, after the wrapper and
     * ad checks.
     */
    public static void load(VAMPWrapper vampWrapper, final int timeout,
                            String title,
                            String body,
                            String close,
                            String next) {
        // Starts from getDefaultConfiguration and overrides only the alert texts that were given.
        final VAMPVideoConfiguration videoConfig = VAMPVideoConfiguration.getDefaultConfiguration();
        if (title != null) {
            videoConfig.setPlayerAlertTitleText(title);
        }
        if (body != null) {
            videoConfig.setPlayerAlertBodyText(body);
        }
        if (close != null) {
            videoConfig.setPlayerAlertCloseButtonText(close);
        }
        if (next != null) {
            videoConfig.setPlayerAlertContinueButtonText(next);
        }

        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            VAMPCocosLogger.w("Could not get Activity.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vampWrapper == null) {
                    VAMPCocosLogger.w("vampWrapper object is null.");
                    return;
                }

                VAMPRewardedAd rewardedAd = vampWrapper.rewardedAd;
                if (rewardedAd == null) {
                    VAMPCocosLogger.w("rewardedAd object is null.");
                    return;
                }

                // Built fresh for each call, combining the caller's timeout, passed through
                // unchanged, with the configuration prepared before posting.
                VAMPRequest request = new VAMPRequest.Builder()
                        .setRequestTimeout(timeout)
                        .setVideoConfiguration(videoConfig)
                        .build();
                vampWrapper.rewardedAd.load(request);
            }
        });
    }

    /**
     * A version mismatch only logs a warning, and the wrapper is created either way. The check
     * runs on the calling thread, while the ad itself is created later on the UI thread.
     */
    public static VAMPWrapper newVAMP(String placementId, String pluginExpectedVersion, final int contextId) {
        if (!checkSdkVersion(pluginExpectedVersion)) {
            String message = "[WARNING] VAMPCocos2dx plugin requires VAMP SDK ver." + pluginExpectedVersion;
            Log.w(VAMPCocosLogger.TAG, message);
        }
        return new VAMPWrapper(placementId, contextId);
    }

    /**
     * Same steps as load but ends in preload on the ad. Here the Activity is fetched before the
     * configuration is built and checked after it, which changes no result.
     */
    public static void preload(VAMPWrapper vampWrapper, final int timeout,
                               String title,
                               String body,
                               String close,
                               String next) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        final VAMPVideoConfiguration videoConfig = VAMPVideoConfiguration.getDefaultConfiguration();
        if (title != null) {
            videoConfig.setPlayerAlertTitleText(title);
        }
        if (body != null) {
            videoConfig.setPlayerAlertBodyText(body);
        }
        if (close != null) {
            videoConfig.setPlayerAlertCloseButtonText(close);
        }
        if (next != null) {
            videoConfig.setPlayerAlertContinueButtonText(next);
        }

        if (activity == null) {
            VAMPCocosLogger.w("Could not get Activity.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vampWrapper == null) {
                    VAMPCocosLogger.w("vampWrapper object is null.");
                    return;
                }

                VAMPRewardedAd rewardedAd = vampWrapper.rewardedAd;
                if (rewardedAd == null) {
                    VAMPCocosLogger.w("rewardedAd object is null.");
                    return;
                }

                VAMPRequest request = new VAMPRequest.Builder()
                        .setRequestTimeout(timeout)
                        .setVideoConfiguration(videoConfig)
                        .build();
                vampWrapper.rewardedAd.preload(request);
            }
        });
    }

    public static String sdkVersion() {
        return VAMP.SDKVersion();
    }

    public static void setChildDirected(boolean isChildDirected) {
        VAMPPrivacySettings.setChildDirected(isChildDirected ? VAMPPrivacySettings.ChildDirected.TRUE : VAMPPrivacySettings.ChildDirected.FALSE);
    }

    /**
     * Sets the SDK's debug mode and the plugin logger's DEBUG flag to the same value.
     */
    public static void setDebugMode(boolean debugMode) {
        VAMP.setDebugMode(debugMode);
        VAMPCocosLogger.DEBUG = debugMode;
    }

    public static void setMetaAudienceNetworkBidding(boolean enable, boolean testMode) {
        VAMP.setMetaAudienceNetworkBidding(enable, testMode);
    }

    public static void setRewardKey(String key) {
        VAMP.setRewardKey(key);
    }

    /**
     * genderCode 1 is male, 2 female, any other value unknown, and a gender is set on every call.
     * The birthday is set only when year, month and day are all positive, with month counted from
     * 1.
     */
    public static void setTargeting(int genderCode, int year, int month, int day) {
        VAMPTargeting targeting = new VAMPTargeting();

        switch (genderCode) {
            case 1:
                targeting.setGender(VAMPTargeting.Gender.MALE);
                break;
            case 2:
                targeting.setGender(VAMPTargeting.Gender.FEMALE);
                break;
            default:
                targeting.setGender(VAMPTargeting.Gender.UNKNOWN);
                break;
        }

        if (year > 0 && month > 0 && day > 0) {
            // GregorianCalendar counts months from 0, so (2000, 1, 15) becomes
            // GregorianCalendar(2000, 0, 15), which is 15 January 2000. The calendar is lenient by
            // default, so out-of-range values roll over: month 13 gives January of the next year.
            GregorianCalendar gc = new GregorianCalendar(year, month - 1, day);
            targeting.setBirthday(gc.getTime());
        }

        VAMP.setTargeting(targeting);
    }

    public static void setTestMode(boolean testMode) {
        VAMP.setTestMode(testMode);
    }

    /**
     * 1 maps to TRUE and 2 to FALSE; any other code, including 0, matches no case and leaves
     * UNKNOWN.
     */
    public static void setUnderAgeOfConsent(int ageCode) {
        VAMPPrivacySettings.UnderAgeOfConsent age = VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN;

        switch (ageCode) {
            case 1:
                age = VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
                break;
            case 2:
                age = VAMPPrivacySettings.UnderAgeOfConsent.FALSE;
                break;
        }

        VAMPPrivacySettings.setUnderAgeOfConsent(age);
    }

    /**
     * Same mapping as setUnderAgeOfConsent: 1 is accepted, 2 denied, any other code unknown.
     */
    public static void setUserConsent(int consentCode) {
        VAMPPrivacySettings.ConsentStatus status = VAMPPrivacySettings.ConsentStatus.UNKNOWN;

        switch (consentCode) {
            case 1:
                status = VAMPPrivacySettings.ConsentStatus.ACCEPTED;
                break;
            case 2:
                status = VAMPPrivacySettings.ConsentStatus.DENIED;
                break;
        }

        VAMPPrivacySettings.setConsentStatus(status);
    }

    /**
     * The Activity fetched here is also the one the ad is shown on.
     */
    public static void show(VAMPWrapper vampWrapper) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            VAMPCocosLogger.w("Could not get Activity.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vampWrapper == null) {
                    VAMPCocosLogger.w("vampWrapper object is null.");
                    return;
                }

                VAMPRewardedAd rewardedAd = vampWrapper.rewardedAd;
                if (rewardedAd == null) {
                    VAMPCocosLogger.w("rewardedAd object is null.");
                    return;
                }

                vampWrapper.rewardedAd.show(activity);
            }
        });
    }

    public static boolean useMetaAudienceNetworkBidding() {
        return VAMP.useMetaAudienceNetworkBidding();
    }

    //
    // For Native Callback
    //

    private static native void callUserConsentRequired(boolean required, int id);

    /**
     * The static natives carry the id from getLocation or isEUAccess instead of a wrapper.
     */
    private static native void callGetLocation(String countryCode, String region, int id);

    /**
     * The instance natives are called on the wrapper that owns the ad, and each passes back the
     * contextId given to newVAMP.
     */
    private native void callClose(String placementId, String appIdentifier, String seqId, boolean rewarded, int contextId);

    private native void callComplete(String placementId, String appIdentifier, String seqId, int contextId);

    private native void callExpired(String placementId, int contextId);

    private native void callFailedToLoad(String placementId, String seqId, int error, int contextId);

    private native void callFailedToShow(String placementId, String appIdentifier, String seqId, int error, int contextId);

    private native void callLoadResult(String placementId, String appIdentifier, String seqId, boolean result, String response, int contextId);

    private native void callLoadStart(String placementId, String appIdentifier, String seqId, int contextId);

    private native void callOpen(String placementId, String appIdentifier, String seqId, int contextId);

    private native void callReceive(String placementId, String appIdentifier, String seqId, int contextId);

    /**
     * A non-static inner class, so its callbacks read the enclosing wrapper's current rewardedAd
     * and placementId rather than copies. Each callback returns early once the ad is cleared,
     * turns null strings into empty ones and null errors into UNKNOWN, then makes one native call.
     */
    private class AdListener implements VAMPAdvancedListener {

        /**
         * Fixed at construction and passed back unchanged in every forwarded event.
         */
        private final int contextId;

        public AdListener(int contextId) {
            this.contextId = contextId;
        }

        @Override
        public void onClosed(boolean rewarded) {
            if (rewardedAd == null) {
                return;
            }
            // The network name and sequence ID come from the ad's current response info. Nulls
            // become empty strings, so native code receives no null string from this callback.
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String appIdentifier = responseInfo.getAdNetworkName();
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            // The SDK's rewarded flag is forwarded exactly as received.
            callClose(placementId, appIdentifier, seqId, rewarded, contextId);
        }

        @Override
        public void onCompleted() {
            if (rewardedAd == null) {
                return;
            }
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String appIdentifier = responseInfo.getAdNetworkName();
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            callComplete(placementId, appIdentifier, seqId, contextId);
        }

        @Override
        public void onExpired() {
            if (rewardedAd == null) {
                return;
            }
            // Only the placement is sent; no response info is read.
            callExpired(placementId, contextId);
        }

        @Override
        public void onFailedToLoad(VAMPError vampError) {
            if (rewardedAd == null) {
                return;
            }
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            // No network name is sent for a failed load, only the sequence ID.
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            // The error crosses to native code as its enum ordinal, so the native side's error
            // numbers must follow VAMPError's declaration order. A null error is sent as UNKNOWN's
            // ordinal.
            if (vampError == null) {
                vampError = VAMPError.UNKNOWN;
            }
            callFailedToLoad(placementId, seqId, vampError.ordinal(), contextId);
        }

        @Override
        public void onFailedToShow(VAMPError vampError) {
            if (rewardedAd == null) {
                return;
            }
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String appIdentifier = responseInfo.getAdNetworkName();
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            // Same ordinal rule as onFailedToLoad; here the network name is sent as well.
            if (vampError == null) {
                vampError = VAMPError.UNKNOWN;
            }
            callFailedToShow(placementId, appIdentifier, seqId, vampError.ordinal(), contextId);
        }

        @Override
        public void onLoadResult(String appIdentifier, boolean result, String response) {
            if (rewardedAd == null) {
                return;
            }
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            // The network name comes from the SDK's appIdentifier argument, not from the response
            // info, which supplies only the sequence ID.
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            // A null response string is sent as empty, alongside the boolean result.
            if (response == null) {
                response = "";
            }
            callLoadResult(placementId, appIdentifier, seqId, result, response, contextId);
        }

        @Override
        public void onLoadStart(String appIdentifier) {
            if (rewardedAd == null) {
                return;
            }
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            // As in onLoadResult, the argument supplies the network name and the response info
            // only the sequence ID.
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            callLoadStart(placementId, appIdentifier, seqId, contextId);
        }

        @Override
        public void onOpened() {
            if (rewardedAd == null) {
                return;
            }
            // Same pattern as onClosed: network name and sequence ID come from the response info,
            // with nulls made empty.
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String appIdentifier = responseInfo.getAdNetworkName();
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            callOpen(placementId, appIdentifier, seqId, contextId);
        }

        @Override
        public void onReceived() {
            if (rewardedAd == null) {
                return;
            }
            // Same pattern as onOpened, forwarded to callReceive.
            VAMPResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String appIdentifier = responseInfo.getAdNetworkName();
            if (appIdentifier == null) {
                appIdentifier = "";
            }
            String seqId = responseInfo.getSeqID();
            if (seqId == null) {
                seqId = "";
            }
            callReceive(placementId, appIdentifier, seqId, contextId);
        }
    }
}
