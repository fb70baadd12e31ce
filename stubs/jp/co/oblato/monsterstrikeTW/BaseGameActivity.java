/*
 * Stand-in for Google's BaseGameActivity sample (Play Games sign-in over GameHelper), on top of the
 * cocos2d-x activity stand-in.
 */
package jp.co.oblato.monsterstrikeTW;

import android.os.Bundle;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.co.oblato.monsterstrikeTW.googleplay.GameHelper;

public abstract class BaseGameActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {
	protected GameHelper mHelper;

	/**
	 * Ignores requestedClients and never sets up GameHelper, unlike the sample, which does so in
	 * onCreate.
	 */
	protected BaseGameActivity(int requestedClients) {
		mHelper = new GameHelper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public GameHelper getGameHelper() {
		return mHelper;
	}

	protected GamesClient getGamesClient() {
		return mHelper.getGamesClient();
	}

	protected AppStateClient getAppStateClient() {
		return mHelper.getAppStateClient();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	public void reconnectClients(int whichClients) {
		mHelper.reconnectClients(whichClients);
	}
}
