package jp.co.oblato.monsterstrike;

import com.amazon.device.iap.model.Receipt;

import jp.co.oblato.monsterstrike.amazon.MSAmazonIapManager;

/**
 * The Amazon store's side of the billing bridge: the receipt that MSAmazonIapManager holds becomes
 * the purchase the engine reads.
 */
public class InAppPurchaseAmazon extends InAppPurchaseBase {
	public static final MSAmazonIapManager iapManager = new MSAmazonIapManager();

	public static void setTargetReceipt() {
		Receipt receipt = iapManager.getPendingReceipt();
		targetProductId = receipt.getSku();
		targetOrderId = receipt.getReceiptId();
		targetOriginalJson = receipt.toJSON().toString();
		targetSignature = iapManager.getUserIapData().getUserId();
	}

	/**
	 * The store's codes go to the engine as they are: 30000 + the purchase status, 20000 + the
	 * update status.
	 */
	public static int makeMsPlaytoreErrorCode(int code) {
		return code;
	}
}
