/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public class VAMPLocation {
	private final String mCountryCode;
	private final String mRegion;

	public VAMPLocation(String countryCode, String region) {
		mCountryCode = countryCode;
		mRegion = region;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getRegion() {
		return mRegion;
	}
}
