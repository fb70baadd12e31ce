package jp.co.oblato.monsterstrikeTW;

import android.content.Context;

/**
 * The engine's WebView bridge: it shows its pages in the activity given here.
 */
public class Cocos2dxWebView {
	static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
