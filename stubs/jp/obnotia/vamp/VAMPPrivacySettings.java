/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public class VAMPPrivacySettings {
	public enum ChildDirected { UNKNOWN, TRUE, FALSE }

	public enum UnderAgeOfConsent { UNKNOWN, TRUE, FALSE }

	public enum ConsentStatus { UNKNOWN, ACCEPTED, DENIED }

	public interface UserConsentListener {
		void onRequired(boolean required);
	}

	private static ChildDirected childDirected = ChildDirected.UNKNOWN;
	private static UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;
	private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

	public static ChildDirected getChildDirected() {
		return childDirected;
	}

	public static void setChildDirected(ChildDirected value) {
		childDirected = value;
	}

	public static UnderAgeOfConsent getUnderAgeOfConsent() {
		return underAgeOfConsent;
	}

	public static void setUnderAgeOfConsent(UnderAgeOfConsent value) {
		underAgeOfConsent = value;
	}

	public static ConsentStatus getConsentStatus() {
		return consentStatus;
	}

	public static void setConsentStatus(ConsentStatus value) {
		consentStatus = value;
	}
}
