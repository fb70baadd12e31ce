/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public class VAMPResponseInfo {
	private final String mAdNetworkName;
	private final String mSeqID;

	public VAMPResponseInfo(String adNetworkName, String seqID) {
		mAdNetworkName = adNetworkName;
		mSeqID = seqID;
	}

	public String getAdNetworkName() {
		return mAdNetworkName;
	}

	public String getSeqID() {
		return mSeqID;
	}
}
