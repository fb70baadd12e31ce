/*
 * Invisible pass-through activity that forwards its launch URI to the MonsterStrike activity and
 * finishes at once. When the URI host is "fly" and isCalledFromXlnq accepts the caller, a
 * SecureRandom int is saved in SharedPreferences and added as an extra under the same key, so the
 * receiving side can compare the two values.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.garnevo.skewer.xlnq.XlnqBridge;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

import java.security.SecureRandom;
import java.util.Random;

public class XlnqActivity extends android.app.Activity {

	/**
	 * Doubles as the SharedPreferences file name.
	 */
	public static String activityClassName = XlnqActivity.class.getName();
	/**
	 * Used both as the preference key and as the intent extra name.
	 */
	public static String oneTimeKeyExtra = "XLNQ_ONETIME_KEY";
	@Override
	public void finish() {
		super.finish();
		// No animation on close either, matching onCreate, so the pass-through stays unseen.
		overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		Uri uri = getIntent().getData();

		Intent intent = new Intent(this, MonsterStrike.class);
		intent.setData(uri);

		/* cross-launch check */
		if (uri != null && "fly".equals(uri.getHost())) {
			if (XlnqBridge.isCalledFromXlnq(this)) {
				Random random = new SecureRandom();
				int ridExtraValue = random.nextInt();
				// Mode 0 is MODE_PRIVATE.
				SharedPreferences pref = getSharedPreferences(activityClassName, 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(oneTimeKeyExtra, ridExtraValue);
				// commit writes synchronously, so the value is stored before the forwarded
				// activity starts.
				editor.commit();
				intent.putExtra(oneTimeKeyExtra, ridExtraValue);
			}
		}

		// Forwarded in every case; only verified "fly" launches carry the one-time extra.
		startActivity(intent);
		finish();
	}
}
