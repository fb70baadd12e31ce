/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/** The response code. */
	public int a() {
		return mResponse;
	}

	/** Success. */
	public boolean c() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	/** Failure. */
	public boolean d() {
		return !c();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
