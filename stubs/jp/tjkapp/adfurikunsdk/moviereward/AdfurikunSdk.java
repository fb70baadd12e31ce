/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdfurikunSdk {
	public enum Region { NONE, JAPAN, ASIA, NORTH_AMERICA, EUROPE }

	public static Context context = null;
	public static boolean debugMode = false;
	public static boolean detailLog = false;
	public static boolean adNetworkTestMode = false;
	public static boolean childDirected = false;
	public static boolean googleFamiliesPolicy = false;
	public static boolean hasUserConsent = false;
	public static boolean soundState = true;
	public static Region region = Region.NONE;
	public static String platform = null;
	public static final Set<String> appIds = new HashSet<String>();
	private static AdfurikunMovieError.MovieErrorType nextLoadError = null;

	/** For tests only: the next load fails with type. */
	public static void failNextLoad(AdfurikunMovieError.MovieErrorType type) {
		nextLoadError = type;
	}

	/** The error the next load meets, once. */
	static AdfurikunMovieError takeLoadError() {
		AdfurikunMovieError error = nextLoadError == null ? null : new AdfurikunMovieError(nextLoadError);
		nextLoadError = null;
		return error;
	}

	public static void init(Context c) {
		context = c;
	}

	public static void setDebugMode(boolean value) {
		debugMode = value;
	}

	public static void setDetailLog(boolean value) {
		detailLog = value;
	}

	public static void setAdNetworkTestMode(boolean value) {
		adNetworkTestMode = value;
	}

	public static void setChildDirected(boolean value) {
		childDirected = value;
	}

	public static void setGoogleFamiliesPolicy(boolean value) {
		googleFamiliesPolicy = value;
	}

	public static void setHasUserConsent(boolean value) {
		hasUserConsent = value;
	}

	public static void setRegion(Region value) {
		region = value;
	}

	public static void setAdfurikunMovieSoundState(boolean value) {
		soundState = value;
	}

	public static String getVersion() {
		return "3.20.0";
	}

	public static void setPlatformInfo(String name, String version) {
		platform = name + " " + version;
	}

	public static void removeAppId(String appId) {
		appIds.remove(appId);
	}
}
