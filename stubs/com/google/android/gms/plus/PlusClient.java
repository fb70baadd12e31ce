/*
 * Stand-in for Google+ PlusClient: the signed-in player's account name.
 */
package com.google.android.gms.plus;

public class PlusClient {
	private final String mAccountName;

	public PlusClient(String accountName) {
		mAccountName = accountName;
	}

	public String getAccountName() {
		return mAccountName;
	}
}
