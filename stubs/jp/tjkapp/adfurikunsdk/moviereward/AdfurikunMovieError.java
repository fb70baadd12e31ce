/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
	public enum MovieErrorType { NOT_NETWORK_CONNECTED, NO_AD, LOADING, INVALID_APP_ID, OTHER_ERROR }

	private final MovieErrorType mType;

	public AdfurikunMovieError(MovieErrorType type) {
		mType = type;
	}

	public MovieErrorType getErrorType() {
		return mType;
	}

	public int getErrorCode() {
		return 1000 + mType.ordinal();
	}
}
