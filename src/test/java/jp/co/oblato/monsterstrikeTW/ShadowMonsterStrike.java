/*
 * Robolectric runs these methods in place of MonsterStrike's native ones, and each adds one line
 * naming the call and its arguments to calls, in call order. Extending ShadowActivity lets
 * shadowOf(activity) still act as an activity shadow, which the tests use to read started intents
 * and deliver results.
 */
package jp.co.oblato.monsterstrikeTW;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands for the engine's side of MonsterStrike's native methods: records each call.
 */
@Implements(MonsterStrike.class)
public class ShadowMonsterStrike extends ShadowActivity {
	/**
	 * Static, so entries from an earlier test stay until a test clears them.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected void setDeviceToken(String uniqueId) {
		calls.add("setDeviceToken " + uniqueId);
	}

	@Implementation
	protected static void setDispatchKeyAction(int action, int keycode) {
		calls.add("setDispatchKeyAction " + action + " " + keycode);
	}

	@Implementation
	protected static void onReceiveMemoryWarning() {
		calls.add("onReceiveMemoryWarning");
	}

	@Implementation
	protected void setPushNotifyDeviceToken(String token) {
		calls.add("setPushNotifyDeviceToken " + token);
	}

	@Implementation
	protected static void setDynamicLinkInvite(String s, String iid, String type) {
		calls.add("setDynamicLinkInvite " + s + " " + iid + " " + type);
	}

	@Implementation
	protected static void setDeepLinkParams(String type, int kind) {
		calls.add("setDeepLinkParams " + type + " " + kind);
	}
}
