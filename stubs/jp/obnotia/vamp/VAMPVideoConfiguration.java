/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public class VAMPVideoConfiguration {
	String playerAlertTitleText = "";
	String playerAlertBodyText = "";
	String playerAlertCloseButtonText = "";
	String playerAlertContinueButtonText = "";

	public static VAMPVideoConfiguration getDefaultConfiguration() {
		return new VAMPVideoConfiguration();
	}

	public void setPlayerAlertTitleText(String text) {
		playerAlertTitleText = text;
	}

	public void setPlayerAlertBodyText(String text) {
		playerAlertBodyText = text;
	}

	public void setPlayerAlertCloseButtonText(String text) {
		playerAlertCloseButtonText = text;
	}

	public void setPlayerAlertContinueButtonText(String text) {
		playerAlertContinueButtonText = text;
	}
}
