/*
 * Stand-in for Google's in-app billing sample helpers (trivialdrive util), under the shortened
 * member names the game calls. Google Play billing is not here: the store answers unpaid.
 */
package jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util;

public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String sku, String title, String description, String price) {
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	/** The price. */
	public String b() {
		return mPrice;
	}

	/** The title. */
	public String c() {
		return mTitle;
	}

	/** The description. */
	public String d() {
		return mDescription;
	}
}
