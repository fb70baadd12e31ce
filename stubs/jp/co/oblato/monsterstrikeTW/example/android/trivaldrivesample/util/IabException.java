/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

public class IabException extends Exception {
	private final IabResult mResult;

	public IabException(IabResult result) {
		super(result.toString());
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
