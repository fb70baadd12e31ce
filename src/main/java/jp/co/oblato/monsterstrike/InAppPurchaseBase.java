package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

/**
 * The state that the store bridges share with the engine: the purchase in hand, the status the
 * engine polls and the last store error.
 */
public class InAppPurchaseBase {
	static Activity me = null;
	static Context me_context = null;

	// 処理を一時的に管理しておく変数
	static String targetProductId = "";					// 課金アイテムの時の ProductId
	static String targetOrderId = "";					// 課金アイテムのトランザクションID
	static String targetOriginalJson = "";				// 課金アイテムの購入情報（Signature検証用）
	static String targetSignature = "";					// 課金アイテムの電子署名
	static int targetPrice = 0;							// 課金アイテムの価格

	private static int mPurchaseStatus = 1;
	private static int lastAppStoreErrorCode = 0;
	private static String lastAppStoreErrorMessage = "";

	public static void setStatus(int status) {
		int n = mPurchaseStatus;
		mPurchaseStatus = status;
		LogUtil.d("InAppPurchase", "setStatus " + n + " -> " + mPurchaseStatus);
	}

	public static int getStatus() {
		return mPurchaseStatus;
	}

	public static void setLastAppStoreError(int code, String message) {
		lastAppStoreErrorCode = code;
		lastAppStoreErrorMessage = message;
	}

	public static int getLastAppStoreErrorCode() {
		return lastAppStoreErrorCode;
	}

	public static String getLastAppStoreErrorMessage() {
		return lastAppStoreErrorMessage;
	}

	// 購入アイテム設定
	public static void setBuyProductId(String itemId) {
		targetProductId = itemId;
	}

	public static int getLastPurchasesPrice() {
		return targetPrice;
	}

	public static String getLastPurchasesResultJson() {
		return targetOriginalJson;
	}

	public static String getLastPurchasesResultOrderId() {
		return targetOrderId;
	}

	public static String getLastPurchasesResultProductId() {
		return targetProductId;
	}

	public static String getLastPurchasesSignature() {
		return targetSignature;
	}

	/**
	 * These are implemented in native code: the price of a product and the player's invitation id.
	 */
	public static native int getItemPriceFromProductIdStr(String aStr);
	public static native long getInvitationID();
}
