/*
 * When a test lists this class in its shadows, Robolectric runs these methods in place of
 * MSAndroidTest's native ones, and each appends one line naming the call and its arguments. Tests
 * compare calls.toString() with expected strings, so this text format must match them.
 */
package jp.co.oblato.monsterstrikeTW;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the engine's side of the invitation screen's native methods: records each call.
 */
@Implements(MSAndroidTest.class)
public class ShadowMSAndroidTest {
	/**
	 * Static and shared across tests, so each test clears it in setUp.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected void setInvitateSelectedUserData(String name, String data) {
		calls.add("setInvitateSelectedUserData " + name + " " + data);
	}

	@Implementation
	protected void setJavaPhase(int phase) {
		calls.add("setJavaPhase " + phase);
	}

	@Implementation
	protected void sendSMSResult(boolean result) {
		calls.add("sendSMSResult " + result);
	}

	@Implementation
	protected void cancelInvitateSelected() {
		calls.add("cancelInvitateSelected");
	}

	@Implementation
	protected static void setInvitateCampagin(String campaign, String invitateCode) {
		calls.add("setInvitateCampagin " + campaign + " " + invitateCode);
	}
}
