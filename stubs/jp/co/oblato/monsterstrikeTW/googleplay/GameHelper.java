/*
 * Stand-in for Google's GameHelper sample (Play Games sign-in). No sign-in service is here: the
 * player stays signed out until a test's own call to signIn(account) signs one in.
 */
package jp.co.oblato.monsterstrikeTW.googleplay;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GameHelperListener mListener;
	private final GamesClient mGamesClient = new GamesClient();
	private final AppStateClient mAppStateClient = new AppStateClient();
	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private PlusClient mPlusClient = null;

	public GameHelper(GameHelperListener listener) {
		mListener = listener;
	}

	/**
	 * A player whose clients were disconnected reads as signed out until a sign-in or reconnect.
	 */
	public boolean isSignedIn() {
		return mPlusClient != null && mApiClient.isConnected();
	}

	/**
	 * There is no sign-in service to ask, so a sign-in the user starts fails.
	 */
	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
		} else {
			mListener.onSignInFailed();
		}
	}

	/**
	 * For tests only: the player accountName signs in.
	 */
	public void signIn(String accountName) {
		mPlusClient = new PlusClient(accountName);
		mGamesClient.setConnected(true);
		mAppStateClient.setConnected(true);
		mApiClient.blockingConnect();
		mListener.onSignInSucceeded();
	}

	public void signOut() {
		disconnect();
		mPlusClient = null;
	}

	public void disconnect() {
		mGamesClient.setConnected(false);
		mAppStateClient.setConnected(false);
		mApiClient.disconnect();
	}

	public void reconnectClients(int whichClients) {
		boolean signedIn = mPlusClient != null;
		mGamesClient.setConnected(signedIn);
		mAppStateClient.setConnected(signedIn);
		if (signedIn) {
			mApiClient.blockingConnect();
		}
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public AppStateClient getAppStateClient() {
		return mAppStateClient;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public PlusClient getPlusClient() {
		return mPlusClient;
	}
}
