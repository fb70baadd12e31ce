/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VAMP {
	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
			"FR", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE",
			"SI", "SK", "GB");

	private static boolean debugMode = false;
	private static boolean testMode = false;
	private static boolean metaBidding = false;
	private static boolean metaBiddingTestMode = false;
	private static String rewardKey = null;
	private static VAMPTargeting targeting = null;

	public static String SDKVersion() {
		return "v5.0.0";
	}

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= 21;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static void setMetaAudienceNetworkBidding(boolean enable, boolean testMode) {
		metaBidding = enable;
		metaBiddingTestMode = testMode;
	}

	public static boolean useMetaAudienceNetworkBidding() {
		return metaBidding;
	}

	public static boolean isMetaAudienceNetworkBiddingTestMode() {
		return metaBiddingTestMode;
	}

	public static void setRewardKey(String key) {
		rewardKey = key;
	}

	public static String getRewardKey() {
		return rewardKey;
	}

	public static void setTargeting(VAMPTargeting value) {
		targeting = value;
	}

	public static VAMPTargeting getTargeting() {
		return targeting;
	}

	/** The device's country, from its locale; no region. */
	public static void getLocation(VAMPGetLocationListener listener) {
		String country = Locale.getDefault().getCountry();
		listener.onLocation(country.isEmpty() ? null : new VAMPLocation(country, ""));
	}

	/** Consent is required where the device's country is in the European Economic Area. */
	public static void isEUAccess(Context context, VAMPPrivacySettings.UserConsentListener listener) {
		listener.onRequired(EEA.contains(Locale.getDefault().getCountry()));
	}
}
