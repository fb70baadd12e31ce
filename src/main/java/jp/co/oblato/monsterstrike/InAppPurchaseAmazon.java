package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;

import java.util.Collections;
import java.util.HashSet;

import jp.co.oblato.monsterstrike.amazon.MSAmazonIapManager;
import jp.co.oblato.monsterstrike.amazon.MSAmazonPurchasingListener;

/**
 * The Amazon store's side of the billing bridge: the receipt that MSAmazonIapManager holds becomes
 * the purchase the engine reads.
 */
public class InAppPurchaseAmazon extends InAppPurchaseBase {
	public static final MSAmazonIapManager iapManager = new MSAmazonIapManager();
	protected static MSAmazonPurchasingListener listener = null;

	public static void dispose() {
		me = null;
		me_context = null;
		listener = null;
	}

	public static boolean isIabService() {
		return listener != null;
	}

	public static void setup(Activity tmp, Context context) {
		dispose();
		me = tmp;
		me_context = context;
		listener = new MSAmazonPurchasingListener(iapManager);
		PurchasingService.registerListener(me_context, listener);
	}

	/**
	 * The store answers through the listener: status 3 for no pending receipt, 4 for one, -999 for
	 * an error.
	 */
	public static void requestProductDataStart() {
		LogUtil.d("InAppPurchase", ">>>>>> requestProductDataStart start");
		setStatus(2);
		PurchasingService.getUserData();
		if (!targetProductId.equals("")) {
			PurchasingService.getProductData(new HashSet<String>(Collections.singleton(targetProductId)));
		}
		PurchasingService.getPurchaseUpdates(true);
	}

	/**
	 * The listener ends the purchase in status 8 or -997.
	 */
	public static void startBuyProduct() {
		LogUtil.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId=" + targetProductId);
		setStatus(7);
		PurchasingService.purchase(targetProductId);
	}

	/**
	 * The store takes the fulfilment without an answer, so the transaction ends here.
	 */
	public static void finishTransaction() {
		LogUtil.d("InAppPurchase", ">>> finishTransaction");
		PurchasingService.notifyFulfillment(targetOrderId, FulfillmentResult.FULFILLED);
		targetProductId = "";
		setStatus(101);
	}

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
