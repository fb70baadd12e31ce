/*
 * Exercises the au and Amazon billing bridges through the static state they share in
 * InAppPurchaseBase: a status, the last store error code and the product id to buy. setUp resets
 * that state and PurchasingService before each test. Amazon answers arrive through the main
 * looper, so a test reads the status right after a request (request in flight) and again after
 * idle (the answer). Negative statuses are failures, paired with a store error code.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.oblato.monsterstrike.AMAL.ALMLManager;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class StoreBillingTest {

	@Before
	public void setUp() {
		MonsterStrike activity = MonsterStrikeTest.start().get();
		// The status, error and product id are static and survive between tests, so each test
		// starts from status 1 with no error and no product.
		InAppPurchaseBase.setStatus(1);
		InAppPurchaseBase.setLastAppStoreError(0, "");
		InAppPurchaseBase.setBuyProductId("");
		InAppPurchaseAu.setup(activity, activity.getApplicationContext());
		// PurchasingService keeps the products, receipts, reachability and allowance set through
		// its static methods; reset drops what an earlier test added before setup registers.
		PurchasingService.reset();
		InAppPurchaseAmazon.setup(activity, activity.getApplicationContext());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks both halves of an outcome at once, because a failure always sets the status and the
	 * error code together.
	 */
	private static void assertStatusAndError(int status, int error) {
		assertEquals(status, InAppPurchaseBase.getStatus());
		assertEquals(error, InAppPurchaseBase.getLastAppStoreErrorCode());
	}

	@Test
	public void auLicenceCheckRefusesEveryRequest() {
		// The service reports itself available, but every au request fails the licence check with
		// error 600001. Product data fails with status -999.
		assertTrue(InAppPurchaseAu.isIabService());
		InAppPurchaseAu.requestProductDataStart();
		assertStatusAndError(-999, 600001);

		InAppPurchaseBase.setBuyProductId("gem.120");
		InAppPurchaseAu.startBuyProduct();
		// A purchase fails with status -997 instead.
		assertStatusAndError(-997, 600001);
		// the licence is checked before the product id
		InAppPurchaseBase.setBuyProductId("");
		InAppPurchaseAu.startBuyProduct();
		assertStatusAndError(-997, 600001);

		// finishTransaction reports -999 like the product-data request.
		InAppPurchaseAu.finishTransaction();
		assertStatusAndError(-999, 600001);
		// The store's code -24 maps to 600024, the same 6000xx range as the licence error above.
		assertEquals(600024, ALMLManager.makeMsAuErrcode(-24));
	}

	@Test
	public void auReceiptXml() {
		ALMLManager manager = ALMLManager.getInstance();
		// Tag text is trimmed (" gem.120 " becomes gem.120), and the TreeMap sorts the keys so the
		// string form is fixed.
		assertEquals("{item_id=gem.120, price=120}", new TreeMap<String, String>(
				manager.parseXmlToMap("<receipt>\n <item_id> gem.120 </item_id>\n <price>120</price>\n</receipt>")).toString());
		// Mismatched tags and null input both give null, not an empty map.
		assertNull(manager.parseXmlToMap("<receipt><item_id>gem</receipt>"));
		assertNull(manager.parseXmlToMap(null));
	}

	@Test
	public void amazonUserAndProductData() {
		assertTrue(InAppPurchaseAmazon.isIabService());
		PurchasingService.addProduct("gem.120", "120 gems", "NT$120");
		InAppPurchaseBase.setBuyProductId("gem.120");
		InAppPurchaseAmazon.requestProductDataStart();
		// Status 2 while the request is in flight, 3 once the looper delivers the answer with the
		// user data and products.
		assertEquals(2, InAppPurchaseBase.getStatus());
		idle();
		assertEquals(3, InAppPurchaseBase.getStatus());
		assertTrue(InAppPurchaseAmazon.iapManager.getUserIapData().getUserId().startsWith("amzn1.user."));
		assertEquals("[gem.120]", InAppPurchaseAmazon.iapManager.getProductData().keySet().toString());
		// A product the store doesn't have is listed among the unavailable SKUs.
		InAppPurchaseBase.setBuyProductId("gem.gone");
		InAppPurchaseAmazon.requestProductDataStart();
		idle();
		assertEquals("[gem.gone]", InAppPurchaseAmazon.iapManager.getUnavailableSkus().toString());

		// With the store unreachable, the request fails with -999 and error 20001, and the user id
		// is cleared to null.
		PurchasingService.setReachable(false);
		InAppPurchaseAmazon.requestProductDataStart();
		idle();
		assertStatusAndError(-999, 20001);
		assertNull(InAppPurchaseAmazon.iapManager.getUserIapData().getUserId());
	}

	@Test
	public void amazonPurchases() {
		PurchasingService.addProduct("gem.120", "120 gems", "NT$120");
		InAppPurchaseBase.setBuyProductId("gem.120");
		InAppPurchaseAmazon.startBuyProduct();
		// Status 7 while the purchase is in flight. Without allowNextPurchase the store refuses
		// it: -997 with error 30001.
		assertEquals(7, InAppPurchaseBase.getStatus());
		idle();
		assertStatusAndError(-997, 30001);
		InAppPurchaseBase.setBuyProductId("gem.none");
		// An unknown SKU fails with a different error, 30002.
		InAppPurchaseAmazon.startBuyProduct();
		idle();
		assertStatusAndError(-997, 30002);

		// Lets exactly the next purchase through. Success sets status 8 and a result whose JSON
		// contains its own order id.
		PurchasingService.allowNextPurchase();
		InAppPurchaseBase.setBuyProductId("gem.120");
		InAppPurchaseAmazon.startBuyProduct();
		idle();
		assertEquals(8, InAppPurchaseBase.getStatus());
		assertEquals("gem.120", InAppPurchaseBase.getLastPurchasesResultProductId());
		assertTrue(InAppPurchaseBase.getLastPurchasesResultJson().contains(InAppPurchaseBase.getLastPurchasesResultOrderId()));

		// Finishing is synchronous: status 101 is set without idling.
		InAppPurchaseAmazon.finishTransaction();
		assertEquals(101, InAppPurchaseBase.getStatus());
		// fulfilled: nothing is left to restore
		InAppPurchaseAmazon.requestProductDataStart();
		idle();
		assertEquals(3, InAppPurchaseBase.getStatus());
	}

	@Test
	public void amazonPurchaseUpdates() {
		// a canceled receipt needs nothing: the next page holds the pending one
		PurchasingService.addReceipt("gem.50", true);
		PurchasingService.addReceipt("gem.120", false);
		InAppPurchaseAmazon.requestProductDataStart();
		idle();
		// Status 4 with gem.120 set: the pending receipt is reported as a purchase result.
		assertEquals(4, InAppPurchaseBase.getStatus());
		assertEquals("gem.120", InAppPurchaseBase.getLastPurchasesResultProductId());
	}
}
