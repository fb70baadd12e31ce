/*
 * Receives Amazon Appstore purchasing callbacks and turns them into calls on the IAP manager plus
 * numeric states in InAppPurchaseBase. Product data fills the manager's product and
 * unavailable-SKU lists or reports failure. A successful purchase handles its receipt and sets
 * status 8, and each other purchase outcome records an error code and sets -997. A
 * purchase-updates reply handles only its first receipt, then pages on, sets 3, or marks the
 * target receipt and sets 4; its failure sets -999. User data replies store the user id and
 * marketplace.
 */
package jp.co.oblato.monsterstrike.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Iterator;

import jp.co.oblato.monsterstrike.InAppPurchaseAmazon;
import jp.co.oblato.monsterstrike.InAppPurchaseBase;
import jp.co.oblato.monsterstrike.LogUtil;

public class MSAmazonPurchasingListener implements PurchasingListener {
  private static final String TAG = "MSAmazonIAP";

  private final MSAmazonIapManager iapManager;

  public MSAmazonPurchasingListener(MSAmazonIapManager iapManager) {
    this.iapManager = iapManager;
  }

  @Override
  public void onProductDataResponse(ProductDataResponse response) {
    final ProductDataResponse.RequestStatus status = response.getRequestStatus();
    LogUtil.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

    switch (status) {
      case SUCCESSFUL:
        LogUtil.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
        LogUtil.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");

        // Product data is stored before the unavailable SKUs, in that order.
        iapManager.setProductData(response.getProductData());
        iapManager.setUnavailableSkus(response.getUnavailableSkus());

        break;

      case FAILED:
      case NOT_SUPPORTED:
        LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
        // FAILED and NOT_SUPPORTED are handled alike here.
        iapManager.onProductDataFailed();
        break;
    }
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse response) {
    final String requestId = response.getRequestId().toString();
    final String userId = response.getUserData().getUserId();
    final PurchaseResponse.RequestStatus status = response.getRequestStatus();
    LogUtil.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

    switch (status) {
      case SUCCESSFUL:
        final Receipt receipt = response.getReceipt();

        // The user id and marketplace are refreshed from the purchase response before the receipt
        // is handled.
        iapManager.setUserIapData(response.getUserData().getUserId(), response.getUserData().getMarketplace());
        LogUtil.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
        iapManager.handleReceipt(receipt, response.getUserData());
        InAppPurchaseAmazon.setTargetReceipt();

        // The status is set last, after the receipt is handled and marked as the target.
        InAppPurchaseBase.setStatus(8);
        break;

      case ALREADY_PURCHASED:
        LogUtil.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
        // The error code is the status ordinal plus 30000 before makeMsPlaytoreErrorCode wraps it;
        // for example, an ordinal of 2 gives 30002. The message is empty.
        InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(status.ordinal() + 30000), "");
        InAppPurchaseBase.setStatus(-997);
        break;

      case INVALID_SKU:
        LogUtil.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
        InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(status.ordinal() + 30000), "");
        InAppPurchaseBase.setStatus(-997);
        break;

      case FAILED:
      case NOT_SUPPORTED:
        LogUtil.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
        InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(status.ordinal() + 30000), "");
        InAppPurchaseBase.setStatus(-997);
        break;
    }
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    LogUtil.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ")"
            + " purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ")"
            + " userId (" + response.getUserData().getUserId() + ")");

    final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

    switch (status) {
      case SUCCESSFUL:
        iapManager.setUserIapData(response.getUserData().getUserId(), response.getUserData().getMarketplace());

        // prepareReceiptCheck is called before any receipt is handled and before hasPendingReceipt
        // is read.
        iapManager.prepareReceiptCheck();

        // 先頭のレシートのみ処理する
        Iterator<Receipt> it = response.getReceipts().iterator();
        while(it.hasNext()) {
          Receipt receit = it.next();
          iapManager.handleReceipt(receit, response.getUserData());
          // The break ends the loop after the first receipt; an empty receipt list skips the loop,
          // and hasPendingReceipt alone decides the outcome.
          break;
        }

        if (!iapManager.hasPendingReceipt()) {
          if(response.hasMore()) {
            // Passing false asks for updates continuing from the last position instead of from the
            // start, and this callback runs again with the next page.
            PurchasingService.getPurchaseUpdates(false);    // あと残ってたら調べてもらう。
          } else {
            LogUtil.d(TAG, "recept check ok! ");
            // Status 3 is reached only when no receipt is pending and no further pages remain.
            InAppPurchaseBase.setStatus(3);
          }
        } else {
          // A pending receipt stops paging, so remaining pages are not requested on this path.
          InAppPurchaseAmazon.setTargetReceipt();
          InAppPurchaseBase.setStatus(4);
        }

        break;

      case FAILED:
      case NOT_SUPPORTED:
        LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
        // Purchase-updates failures use the 20000 offset, separate from the 30000 range of
        // purchase errors, and set status -999 instead of -997.
        InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(status.ordinal() + 20000), "");
        InAppPurchaseBase.setStatus(-999);
        break;
    }
  }

  @Override
  public void onUserDataResponse(UserDataResponse response) {
    LogUtil.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

    final UserDataResponse.RequestStatus status = response.getRequestStatus();
    switch (status) {
      case SUCCESSFUL:
        LogUtil.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                + ", marketplace (" + response.getUserData().getMarketplace() + ") ");

        iapManager.setUserIapData(response.getUserData().getUserId(), response.getUserData().getMarketplace());

        break;

      case FAILED:
      case NOT_SUPPORTED:
        LogUtil.d(TAG, "onUserDataResponse failed, status code is " + status);

        // On failure both the user id and the marketplace are passed as null.
        iapManager.setUserIapData(null, null);

        break;
    }
  }
}
