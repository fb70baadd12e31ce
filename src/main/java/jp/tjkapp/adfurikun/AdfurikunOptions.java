package jp.tjkapp.adfurikun;

import android.content.Context;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

/**
 * This is the AdfurikunOptions class.
 */
public class AdfurikunOptions {

    /**
     * Set debug flag for AdfurikunMovie video AD SDK.
     * <pre>
     * Initializes the SDK with the given context, then sets debug mode and detail logging.
     * </pre>
     *
     * @param isDebug If true means debug mode is set; if false means debug
     *                mode is not set.
     */
    public static void setDebugMode(Context context, boolean isDebug) {
        // Initialization runs before the flags are applied, on every call.
        AdfurikunSdk.init(context);
        AdfurikunSdk.setDebugMode(isDebug);
        // Detail logging always follows the debug flag. There is no separate switch for it here.
        AdfurikunSdk.setDetailLog(isDebug);
    }

    /**
     * Set adnetwork test mode for AdfurikunMovie video AD SDK.
     * <pre>
     * Initializes the SDK with the given context, then sets test mode on each AD network.
     * </pre>
     *
     * @param isTest If true means test mode is set; if false means test
     *               mode is not set.
     */
    public static void setTestMode(Context context, boolean isTest) {
        // Uses the same order as setDebugMode: the SDK is initialized first, then test mode is set
        // on the AD networks.
        AdfurikunSdk.init(context);
        AdfurikunSdk.setAdNetworkTestMode(isTest);
    }

    /**
     * Specifies whether ad requests are treated as child-directed.
     *
     * @param isMark false : do not mark an ad request as child-directed
     *               true : mark an ad request as child-directed
     */
    public static void setChildDirected(boolean isMark) {
        // Unlike the two setters above, this one does not initialize the SDK first.
        AdfurikunSdk.setChildDirected(isMark);
    }

    /**
     * Specifies whether your application opts-in to Google's families
     * policy.
     *
     * @param isParticipating false : not opts-in
     *                        true : opts-in
     */
    public static void setGoogleFamiliesPolicy(boolean isParticipating) {
        AdfurikunSdk.setGoogleFamiliesPolicy(isParticipating);
    }

    /**
     * Specifies an end user's consent for the collection, sharing, and use
     * of personal data for advertising.
     *
     * @param hasUserConsent false : if a user denies consent for ads processing
     *                       true  : if a user provides consent for ads processing
     */
    public static void setHasUserConsent(boolean hasUserConsent) {
        AdfurikunSdk.setHasUserConsent(hasUserConsent);
    }

    /**
     * Set ad region
     *
     * @param index index into {@code AdfurikunSdk.Region.values()}
     */
    public static void setRegion(int index) {
        // The index follows the declaration order of Region. A value below 0, or at least
        // values().length, throws ArrayIndexOutOfBoundsException.
        AdfurikunSdk.Region regionArray[] = AdfurikunSdk.Region.values();
        AdfurikunSdk.setRegion(regionArray[index]);
    }

    /**
     * Set sound state for AdfurikunMovie video AD SDK.
     *
     * @param isSoundState If true means sound is on; if false means sound is
     *                     off.
     */
    public static void setMovieSoundState(boolean isSoundState) {
        AdfurikunSdk.setAdfurikunMovieSoundState(isSoundState);
    }

    /**
     * Get AdfurikunSDK version.
     *
     * @return version code.
     */
    public static String version() {
        return AdfurikunSdk.getVersion();
    }

}
