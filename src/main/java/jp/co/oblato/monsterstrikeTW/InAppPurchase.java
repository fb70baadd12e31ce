/*
 * Runs in-app billing through static methods and a status code that callers read back through
 * getStatus and the getLastPurchases accessors. setup creates the helper for an activity, and
 * setProductId fills the product list that requestProductDataStart scans for owned products to
 * recover. setBuyProductId and then startBuyProduct begin a purchase, whose listener stores the
 * order id, JSON, signature and price. finishTransaction queries the inventory again, and its
 * listener consumes the first owned product in the list. All state sits in static fields shared by
 * these calls and the listeners, so only one purchase flow can be tracked at a time.
 */
package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabException;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabHelper;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabHelper.OnIabSetupFinishedListener;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabHelper.QueryInventoryFinishedListener;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabResult;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.Inventory;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.Purchase;
import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.SkuDetails;

/**
 * Extends Activity, but every member is static; the activity actually used for UI-thread posts and
 * purchase launches is the one handed to setup and kept in me.
 */
public class InAppPurchase extends Activity {
	static final String TAG = "InAppPurchase";

	// 課金周りの状態管理用
	private static final int IN_APP_PURCHASE_STATUS__ERROR = -999;	// 課金関係の処理中の致命的なエラー;
	private static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL = -998;	// 購入キャンセル
	private static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR = -997;	// 購入エラー
	private static final int IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR = -996;	// 消費エラー
	private static final int IN_APP_PURCHASE_STATUS__WAIT = 1;		// ゲームサーバーにレシートを送った後の待ち

	// 課金周りの初期化待ちステート (2-4)
	private static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK = 2;	//	購入済みの課金アイテムチェック待ち
	private static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH = 3;
	private static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY = 4;	//	購入済みの課金アイテムがあった時


	// 課金周りの購入処理待ちステート (7-8)
	private static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT = 7;	// 購入処理中
	private static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH = 8;	// 購入処理完了

	// 課金周りの購入後処理ステート (100-101)
	private static final int IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT = 100; // ファイナライズ前処理or消費処理起動待ち
	private static final int IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH = 101; // トランザクション終了

	private static final int REQUEST_CODE = 826;


    // リクエストした課金タイプ(商品ID)
	private static List<String> additionalSkuList = null;


    // IAB Helper;
    static Activity me = null;						// アクティビティ
    private static Context me_context = null;
    /**
     * Set by requestProductDataStart and by mGotInventoryListener; finishTransaction and the
     * product detail getters dereference it, so one of those must have filled it first.
     */
    static Inventory me_inventory;

    // 処理を一時的に管理しておく変数
    static String targetProductId = "";					// 課金アイテムの時の ProductId
    static String targetOrderId = "";					// 課金アイテムのトランザクションID
    static String targetOriginalJson = "";				// 課金アイテムの購入情報（Signature検証用）
    static String targetSignature = "";					// 課金アイテムの電子署名
    static int targetPrice = 0;							// 課金アイテムの価格
    /**
     * Filled by mGotInventoryListener just before it is handed to the consume call.
     */
    static Purchase targetPurchase = null;

    // IabHelperの実態
	public static IabHelper mBillingHelper = null;
	/**
	 * Holds WAIT (1) until setup or a later step changes it; every change goes through setStatus
	 * so it is logged.
	 */
	public static int mPurchaseStatus = IN_APP_PURCHASE_STATUS__WAIT;

	private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * 初期化処理
     * @param activity
     * @param context
     */
	public static void setup(Activity activity, Context context) {
    	// dispose runs first so a repeated setup releases the previous helper; because dispose
    	// leaves mBillingHelper null, the check below always finds it null and builds a new
    	// helper.
    	dispose();
       	me = activity;
       	me_context = context;

        // create the helper, passing it our context and the public key to verify signatures with
    	if(null == mBillingHelper){
    		mBillingHelper = new IabHelper(me, BILLING_PUBLIC_KEY);
            // enable debug logging
            mBillingHelper.a();				// 旧︙enableDebugLogging(true);
    	}
		
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mBillingHelper.a(new OnIabSetupFinishedListener() {
            // A failure branch sets ERROR, which later makes requestProductDataStart return at
            // once; on success the status is left unchanged.
            public void a(IabResult result) {
            	Log.d(TAG, ">>> OnIabSetupFinishedListener");
                if (result.d()) {
                    // Oh noes, there was a problem.
                    setStatus(IN_APP_PURCHASE_STATUS__ERROR);
                    Log.d(TAG, "OnIabSetupFinishedListener result.isFailure(): " + result);
                	return;
                }
                Log.d(TAG, "OnIabSetupFinishedListener <<<");
            }
        });
   
	}

	/**
	 * Gives false before setup or after dispose, otherwise whatever the helper's d() reports.
	 */
	public static boolean isIabService() {
		if(mBillingHelper != null) {
			return mBillingHelper.d();			
		}
		return false;
	}

	
	public static void dispose() {
		// Don't forget to clean up the billing helper if the launching Activity was killed.
		me = null;
		me_context = null;
		// An IllegalArgumentException from b() is printed and swallowed so the helper reference is
		// still cleared below.
		if (mBillingHelper != null) {
			try{
				mBillingHelper.b();		
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		mBillingHelper = null;
	}

	

	/**
	 * 購入済みの詳細情報のクリア ＆ 購入処理の完了通知
	 */
	public static void finishTransaction() {
		// Does nothing unless me_inventory.d accepts targetProductId; in that case the status
		// stays unchanged and no consume happens.
		Log.d(TAG, ">>> finishTransaction");
    	// item の消費
		if(me_inventory.d(targetProductId)) 
		{
			Log.d(TAG, "targetProductId:"+targetProductId);

			// TRANSACTION_WAIT (100) is set before posting, so the status moves from 100 to 101 or
			// -996 only after the consume listener runs.
			setStatus(IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT);
			me.runOnUiThread(new Runnable() {
				public void run() {
					// 対象アイテムの在庫を問い合わせ、結果のリスナーで消費する
					List<String> li = new ArrayList<String>();
					li.add(targetProductId);
					// The answer arrives in mGotInventoryListener, which performs the consume.
					mBillingHelper.a(li, mGotInventoryListener);										
				}
			});
			
		}
		Log.d(TAG, "finishTransaction <<<");
	}

	
	// 購入完了()
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void a(IabResult result, Purchase purchase) {

	        // 終了時のエラー
	        if (-1005 == result.a()){
				setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL);
				Log.d(TAG, "onIabPurchaseFinished canceled: " + result);
	            return;
	        }
	        if (result.d()) {
				setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
				Log.d(TAG, "onIabPurchaseFinished result.isFailure(): " + result);
	            return;
	        }

	        // 自前で持つパラメータに保持する
			targetOrderId = purchase.b();
			targetOriginalJson = purchase.e();
			targetSignature = purchase.f();
			// 値段の取得（Nativeコール）
			targetPrice = getItemPriceFromProductIdStr(targetProductId);

			Log.d(TAG, "onQueryInventoryFinished find recovery item : " + targetProductId + " :orderId:" +targetOrderId);
			Log.d(TAG, "oiginalJson : " + targetOriginalJson);
			Log.d(TAG, "Signature   : " + targetSignature);
			Log.d(TAG, "targetPrice   : " + targetPrice);
			
			// BUY_FINISH (8) is set last, so a caller that sees 8 finds the order id, JSON,
			// signature and price already stored.
			setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH);
	    }
	};

	
    /**
     * リクエストされたアイテムのデータ取得終了時にコールされるリスナー
     */         
    static QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void a(IabResult result, Inventory inventory) 
        {
        	Log.d(TAG, ">>> onQueryInventoryFinished");
            if (result.d()) 
            {
                // Handle failure here.
            	setStatus(IN_APP_PURCHASE_STATUS__ERROR);
            	Log.d(TAG, "onQueryInventoryFinished > result.isFailure(): " + result);
                return;
            }
            
            // Replaces the inventory that the detail getters and finishTransaction read.
            me_inventory = inventory;

            // 最初に見つかった購入済みアイテムを消費する
            for(int i = 0; i < getProductNum(); ++i)
            {
            	// Walks the requested ids in list order and consumes only the first that
            	// inventory.c accepts; with ids [A, B] and only B accepted, B is consumed. When
            	// none match, no consume starts and the status stays at 100.
            	String itemId = getProductID(i);

            	// 消費対象のアイテムがあれば消費させる。
            	if(inventory.c(itemId)) 
            	{

		   			// アイテムID
            		targetProductId = itemId;
            		
                  	// 消費する時はpurchase情報から消費を実行。
	            	targetPurchase = me_inventory.b(targetProductId);
	            	Log.d(TAG, "consumeAsync targetPurchase:"+targetPurchase);
	                mBillingHelper.a(targetPurchase, mConsumeFinishedListener);
	                break;
            	}
            }

    		Log.d(TAG, "onQueryInventoryFinished <<<");
        }
    };
    
    
    /**
     * 消費終了時にコールされるリスナー
     */         
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        // result.c() true leads to TRANSACTION_FINISH (101), anything else to TRANSACTION_ERROR
        // (-996).
        public void a(IabResult result) 
        {
            if (result.c()) 
            {
            	Log.d(TAG, ">>> onConsumeFinished onSuccess end");				//完了
				setStatus(IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH);
            } 
            else 
            {   
            	Log.d(TAG, ">>> onConsumeFinished error end result" + ":" + result);	//エラー
				setStatus(IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR);
            }
         }
    };

    
	// リストの購入済み課金データをセットアップ
	public static void requestProductDataStart() {
		// Skips all work once setup has reported an error.
		if(getStatus() == IN_APP_PURCHASE_STATUS__ERROR) { return; }

		// 課金情報の初期設定を開始する
		setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK);

		// 過去に購入された課金アイテムをチェックする
		try {
			// This call returns the inventory directly instead of through a listener; on
			// IabException me_inventory keeps its earlier value, which may be null.
			me_inventory = mBillingHelper.a(true, additionalSkuList);
	 	} catch (IabException e) {
			e.printStackTrace();
	 	}
	 	
		// リクエストしたアイテムの数だけ回して確認
	    if(me_inventory != null)
	    {
	    	for(int i = 0; i < getProductNum(); ++i) 
	    	{
	    		String itemId = getProductID(i);
	    		
	    		// 復旧対象のアイテムがあれば処理する
	    		if(me_inventory.c(itemId)) 
	    		{
	    			// The method returns at the first restorable item, with its details and price
	    			// stored.
	    			setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY);
	               			
	    			// アイテムID
	    			targetProductId = itemId;

	    			Purchase purchase = me_inventory.b(targetProductId);

	    			// 自前で持つパラメータに保持する
	    			targetOrderId = purchase.b();
	    			targetOriginalJson = purchase.e();
	    			targetSignature = purchase.f();
	    			// 値段の取得（Nativeコール）
	    			targetPrice = getItemPriceFromProductIdStr(targetProductId);
	    			Log.d(TAG, "requestProduct find recovery item : " + itemId + " :orderId:" +targetOrderId);
					Log.d(TAG, "oiginalJson : " + targetOriginalJson);
					Log.d(TAG, "Signature   : " + targetSignature);

					// 一旦ここで処理を抜ける
	    			return;
	    		}
	    	}
	    }
	    // Reached when no listed product needs recovery or no inventory is available, giving
	    // status 3 instead of 4.
	    setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH);
	}
	

	/**
	 * Empties the list but keeps it, so getProductNum then returns 0.
	 */
	public static void resetRequestProductId() {
		if(additionalSkuList != null) {
			additionalSkuList.clear();			
		}
	}

	public static void setProductId(String id) {
		if(additionalSkuList == null) {
			additionalSkuList = new ArrayList<String>();
		}
		Log.d(TAG, id);
		additionalSkuList.add(id);
	}
	
	/**
	 * Returns null when no id was ever added; an index outside 0 to size-1 makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	public static String getProductID(int index) {
		if(additionalSkuList == null) {
			return null;
		}
		
		return additionalSkuList.get(index);
	}
	
	public static int getProductNum() {
		if(additionalSkuList == null) {
			return 0;
		}
		
		return additionalSkuList.size();
	}


	/**
	 * These getters return the last stored values; nothing clears them after consumption, so they
	 * keep describing the previous purchase until a new one overwrites them.
	 */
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
	 * Logs the change as old and new value, for example "setStatus 7 -> 8" when a purchase
	 * completes.
	 */
	public static void setStatus(int status){
		int n = mPurchaseStatus;
		mPurchaseStatus = status;
		Log.d(TAG, "setStatus " + n +" -> "+mPurchaseStatus);
	}
	
	public static int getStatus() {
		return mPurchaseStatus;
	}
	
	/**
	 * Each of these three getters returns the literal "ERROR" when me_inventory.d rejects the id,
	 * otherwise one string field of that id's SkuDetails.
	 */
	public static String getProductTitle(String productId){
		if (!me_inventory.d(productId)) return "ERROR";
		return _getDetails(productId).c();
	}
	public static String getProductDescription(String productId){
		if (!me_inventory.d(productId)) return "ERROR";
		return _getDetails(productId).d();
	}
	public static String getProductPrice(String productId){
		if (!me_inventory.d(productId)) return "ERROR";
		return _getDetails(productId).b();
	}
	
	/**
	 * Gives null for an id that me_inventory.d rejects, although the public callers above already
	 * check this first.
	 */
	private static SkuDetails _getDetails(String productId){
		if (!me_inventory.d(productId)) return null;
		SkuDetails det = me_inventory.a(productId);
		return det;
	}
	
	/**
	 * Returns 1 only when both d and c accept the id on me_inventory, and 0 in every other case.
	 */
	public static int isProductPurchased(String productId){
		if(!me_inventory.d(productId)) return 0;
		if(me_inventory.c(productId)) return 1;
		
		return 0;
	}
		
	// 購入アイテム設定
	public static void setBuyProductId(String itemId) {
		// Must be called before startBuyProduct, which launches the purchase for whatever id is
		// stored here.
		targetProductId = itemId;
		Log.d(TAG, ">>> setBuyProductID:"+targetProductId);
	}

	public static void startBuyProduct() {
		
    	Log.d(TAG, ">>>>>> startBuyProductID start : itemId=" + targetProductId);

    	// プロダクトIDを送信して購入処理
		setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT);
		me.runOnUiThread(new Runnable() {
			public void run() {
				mBillingHelper.a(me, targetProductId, mPurchaseFinishedListener);
			}
		});
	}
     
	/**
	 * Implemented outside Java through JNI; both the purchase listener and the recovery path call
	 * it to fill targetPrice.
	 */
	public static native int getItemPriceFromProductIdStr(String aStr); 


}
