/*
 * Drives in-app purchases through an ALMLManager and its ALMLClient, reporting progress only
 * through setStatus and setLastAppStoreError. Data passes through static fields inherited from the
 * base class. setup must run first, since every request method dereferences manager without a null
 * check. requestProductDataStart sends a receipt query and blocks, polling callbackState, until
 * the receipt callback records an outcome or the timeout passes. startBuyProduct and
 * finishTransaction send their request and return at once, and their outcomes arrive later as
 * status changes made by the callback handlers.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

import jp.co.oblato.monsterstrike.AMAL.ALMLManager;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public  class InAppPurchaseAu extends InAppPurchaseBase {

	/**
	 * setup creates it on the calling thread, so it binds to that thread's Looper; setup therefore
	 * has to run on a thread that has one.
	 */
	protected static Handler handler = null;
	
	protected enum ProcResult{
		CHARGE,
		ADD_POINT,
		ERROR,
		EXIT,
	}
	
	public enum ReceiptCallbackState {
		CALLBACK_SLEEP, 
		CALLBACK_WAKE, 
		CALLBACK_RESULT_NO_INVALIDATEITEM, 
		CALLBACK_RESULT_INVALIDATEITEM,
		CALLBACK_RESULT_INVITATION_ID_ERROR,
		CALLBACK_ERROR,
	}
	/**
	 * Handshake between requestProductDataStart and handleReceiptCheck. It is WAKE while a query
	 * waits, becomes one of the RESULT or ERROR values once the handler answers, and returns to
	 * SLEEP when the waiting method finishes.
	 */
	static ReceiptCallbackState callbackState;

	protected static ALMLManager manager = null;
    protected static ALMLClient client = null;
    /**
     * Upper bound in milliseconds for the blocking wait in requestProductDataStart; 100000 allows
     * about 100 seconds, at most roughly 10000 sleeps of 10 ms.
     */
    protected static long timeoutMillis = 100000;
	

	/**
	 * Drops every static reference, so isIabService reports false until setup runs again.
	 */
	public static void dispose(){
		me = null;
		me_context = null;
		if( manager != null){
			manager = null;
		}
        client = null;
        handler = null;
	}

	public static boolean isIabService() {
		return manager != null;
	}

	public static void setup(Activity tmp, Context context) {
		dispose();
		me = tmp;
		me_context = context;
		// dispose has just cleared manager, so this branch runs on every setup, binding the
		// singleton manager to the new context and re-reading its client.
		if (manager == null) {
			manager = ALMLManager.getInstance();
			manager.setContext(me_context);
			client = manager.getClient();
		}
		if (handler == null) {
			handler = new Handler();
		}
	}
	

	/**
	 * One listener is shared by all client calls: method a goes to handleConsumeResult, c to
	 * handleReceiptCheck and e to handleInventoryResult.
	 */
	static private ALMLClient.IItemReceiptCallback receiptCallback = new ALMLClient.IItemReceiptCallback() {
		@Override
		public void a(int result, Map<String, Object> param) {
			handleConsumeResult(result, param);
		}
		@Override
		public void b(int result, String originalJson, String signature, Map<String, Object> param) {
		}
		@Override
		public void c(int result, String originalJson, String signature, Map<String, Object> param) {
			handleReceiptCheck(result, originalJson, signature, param);
		}
		@Override
		public void e(int result, String originalJson, String signature, Map<String, Object> param) {
			handleInventoryResult(result, originalJson, signature, param);
		}
	};


	/*
	 * IAB processes( initialize・get・buy・complete)
	 */
	public static void requestProductDataStart() {

		LogUtil.d("InAppPurchase", ">>>>>> requestProductDataStart start");

		// Status 2 marks the query as started before any check, so each failure below replaces it
		// with -999.
		setStatus(2);

        // If connect fails, the query ends at once with the manager's own error code.
        if (!manager.connect()) {
            setLastAppStoreError(manager.getErrorCode(), "");
            setStatus(-999);
            return;
        }

        // A WAKE state means another call is still waiting on its query, so this one is refused
        // with 700002 rather than sharing the single callbackState.
        if (callbackState == ReceiptCallbackState.CALLBACK_WAKE) {
            setLastAppStoreError(700002, "");
            setStatus(-999);
            return;
        }

        // The state must be WAKE before the request goes out. Otherwise a callback that answered
        // immediately would have its result overwritten, and the loop below would miss it.
        callbackState = ReceiptCallbackState.CALLBACK_WAKE;
        client.a(MonsterStrike.mContext.getPackageName(), receiptCallback, "", "", "", 1);

        long nowTime = System.currentTimeMillis();
        // Busy-waits on the calling thread. Only handleReceiptCheck moves the state off WAKE, so
        // the loop ends when callback c arrives or the timeout fires.
        while(callbackState == ReceiptCallbackState.CALLBACK_WAKE) {
            try {
                Thread.sleep(10);
                // On timeout the state is reset to SLEEP so that a later query is not refused as
                // still running, and 700003 is reported.
                if (System.currentTimeMillis() - nowTime > timeoutMillis) {
                    callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
                    setLastAppStoreError(700003, "");
                    setStatus(-999);
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Each outcome is mapped to a status, and the state is reset to SLEEP so the next query
        // passes the WAKE guard. Here handleReceiptCheck has stored a receipt in
        // targetOriginalJson and targetSignature, and status 4 reports it.
        if(callbackState == ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM) {
            LogUtil.d("InAppPurchase", "requestProduct find recovery  :orderId:" + targetOrderId);
            LogUtil.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
            LogUtil.d("InAppPurchase", "Signature   : " + targetSignature);
            setStatus(4);
            callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
        }
        else if(callbackState == ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM) {
            LogUtil.d("InAppPurchase", "recept check ok! ");
            setStatus(3);
            callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
        }
        else if(callbackState == ReceiptCallbackState.CALLBACK_RESULT_INVITATION_ID_ERROR) {
            setStatus(-995);
            callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
        }
        else if(callbackState == ReceiptCallbackState.CALLBACK_ERROR) {
            setStatus(-999);
            LogUtil.d("InAppPurchase", "recept check error \uff53\uff54\uff41\uff54\uff55\uff53 error! ");
            callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
        }
        else {
            callbackState = ReceiptCallbackState.CALLBACK_SLEEP;
            setStatus(3);
        }
	}


	/**
	 * Result 0 stores the receipt and sets INVALIDATEITEM, and -24 sets NO_INVALIDATEITEM without
	 * storing anything. Every other code becomes a store error through makeMsAuErrcode and sets
	 * CALLBACK_ERROR.
	 */
	private static void handleReceiptCheck(int result, String originalJson, String Signature, Map<String, Object> param) {
		if (result == 0) {
			manager.parseXmlToMap(originalJson);
			// Only the JSON and signature are kept from this callback; the product id is emptied
			// and the price zeroed.
			targetProductId = "";
			targetOriginalJson = originalJson;
			targetSignature = Signature;
			targetPrice = 0;
			callbackState = ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM;
		}
		else{
			if (result == -24) {
				callbackState = ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM;
			} else {
				setLastAppStoreError(ALMLManager.makeMsAuErrcode(result), "");
				callbackState = ReceiptCallbackState.CALLBACK_ERROR;
			}
		}
	}


	/**
	 * Result 0 stores the receipt and looks up the price of targetProductId, which must still hold
	 * the id set before buying. Result -20 reports -998, and every other code becomes a store
	 * error with -997.
	 */
	private static void handleInventoryResult(int result, String originalJson, String Signature, Map<String, Object> param) {
		if(result == 0) {
			targetOriginalJson = originalJson;
			targetSignature = Signature;
			targetPrice = getItemPriceFromProductIdStr(targetProductId);
            LogUtil.d("InAppPurchase", "onQueryInventoryFinished find recovery item : " + targetProductId + " :orderId:" + targetOrderId);
			LogUtil.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
			LogUtil.d("InAppPurchase", "Signature   : " + targetSignature);

            LogUtil.d("InAppPurchase", "targetPrice   : " + targetPrice);
			setStatus(8);
		}
        else if (result == -20) {
			setStatus(-998);
			LogUtil.d("InAppPurchase", "setIssueReceiptResult canceled: " + result);
		}
        else {
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(result), "");
			setStatus(-997);
			LogUtil.d("InAppPurchase", "setIssueReceiptResult result error(): " + result);
		}
	}



	public static void startBuyProduct() {

			LogUtil.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId="+targetProductId);
			setStatus(7);

            // Each early exit reports -997, the same status an error in handleInventoryResult
            // gives.
            if (!manager.connect()) {
                setLastAppStoreError(manager.getErrorCode(), "");
                setStatus(-997);
                return;
            }

            // An empty product id is refused with 700001 before anything is sent to the store.
            if(targetProductId.equals("")) {
            	setLastAppStoreError(700001, "");
                setStatus(-997);
                return;
			}

            // An invitation id of 0 or -1 stops the purchase with -995, the same status
            // requestProductDataStart uses for INVITATION_ID_ERROR.
            long load_invitationID = getInvitationID();
            if(load_invitationID == 0 || load_invitationID == -1){
                setStatus(-995);
                return;
            }

            String invitation_id_str = String.valueOf(load_invitationID);
            LogUtil.d("Sammary", "Sammary dp:" + invitation_id_str);

			// The method does not wait for an answer; status 7 stays set until a callback handler
			// sets another.
			client.b(me_context.getPackageName(), receiptCallback, targetProductId, "", invitation_id_str);
			setStatus(7);

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	}



		public static void finishTransaction() {

			LogUtil.d("InAppPurchase", ">>> finishTransaction");

			if (!manager.connect()) {
				setLastAppStoreError(manager.getErrorCode(), "");
				setStatus(-999);
				return;
			}

            LogUtil.d("InAppPurchase", "targetProductId:" + targetProductId);

			// Status 100 is set as soon as the request is sent, not when it completes;
			// handleConsumeResult later replaces it with 101 or -996.
			client.a(me_context.getPackageName(), receiptCallback, targetProductId, "", "");
			setStatus(100);
			LogUtil.d("InAppPurchase", "finishTransaction <<<");
		}

	private static void handleConsumeResult(int result, Map<String, Object> param) {
		// The product id is cleared whatever the result, so retrying after a failed consume needs
		// targetProductId set again.
		targetProductId = "";
		if (result == 0) {
			LogUtil.d("InAppPurchase", ">>> onConsumeFinished onSuccess end");
			setStatus(101);

		} else {
            setLastAppStoreError(ALMLManager.makeMsAuErrcode(result),"");
			LogUtil.d("InAppPurchase", ">>> onConsumeFinished error end result:" + result);
			setStatus(-996);
		}
	}

}
