/*
 * Tests the in-app purchase bridge between the engine and IabHelper: service setup and disposal,
 * the product id list, the restore check, buying through the store's result screen, consuming, and
 * product details. Because these values are static and shared between tests, setUp resets
 * IabHelper, registers one product, clears the product id list and sets status 1 before starting
 * the activity. Each step is checked through the status code that InAppPurchase exposes to the
 * engine.
 */
package jp.co.oblato.monsterstrikeTW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.oblato.monsterstrikeTW.example.android.trivaldrivesample.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, ShadowInAppPurchase.class})
public class InAppPurchaseTest {
	private static final String GEMS = "jp.gems.50";

	private MonsterStrike activity;

	@Before
	public void setUp() {
		IabHelper.reset();
		// productDetails reads this title, description and price back for GEMS.
		IabHelper.addProduct(GEMS, "50 gems", "A bag of gems", "NT$150");
		InAppPurchase.resetRequestProductId();
		InAppPurchase.setStatus(1);
		activity = MonsterStrikeTest.start().get();
	}

	/** The engine's restore check over the given product ids. */
	private static void requestProducts(String... ids) {
		// Ids build up in InAppPurchase's list until resetRequestProductId;
		// requestProductDataStart then runs the restore check over all of them.
		for (String id : ids) {
			InAppPurchase.setProductId(id);
		}
		InAppPurchase.requestProductDataStart();
	}

	/** The engine buys GEMS; the store's screen answers with resultCode. */
	private void buy(int resultCode) {
		InAppPurchase.setBuyProductId(GEMS);
		InAppPurchase.startBuyProduct();
		// Status 7 is expected as soon as the store's purchase screen has started, before any
		// result arrives.
		assertEquals(7, InAppPurchase.getStatus());
		ShadowActivity shadow = shadowOf(activity);
		// The result comes back on the intent the purchase started, so the activity's result
		// handling completes the purchase.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, null);
	}

	@Test
	public void setupDisposeAndCheck() {
		assertTrue(MonsterStrike.isIabService());
		MonsterStrike.disposeIabService();
		assertFalse(MonsterStrike.isIabService());
		MonsterStrike.checkIabService();
		assertTrue(MonsterStrike.isIabService());
	}

	@Test
	public void failedSetupIsAnError() {
		// A billing-unavailable first response makes setup fail with status -999; the restore
		// check below then leaves that status unchanged.
		IabHelper.setResponses(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, IabHelper.IABHELPER_USER_CANCELLED, 0);
		MonsterStrike.disposeIabService();
		MonsterStrike.checkIabService();
		assertFalse(MonsterStrike.isIabService());
		assertEquals(-999, InAppPurchase.getStatus());
		// the restore check is blocked
		requestProducts(GEMS);
		assertEquals(-999, InAppPurchase.getStatus());
	}

	@Test
	public void productList() {
		InAppPurchase.setProductId("a");
		InAppPurchase.setProductId("b");
		assertEquals(2, InAppPurchase.getProductNum());
		assertEquals("b", InAppPurchase.getProductID(1));
		InAppPurchase.resetRequestProductId();
		assertEquals(0, InAppPurchase.getProductNum());
	}

	@Test
	public void restoreWithAndWithoutAnOwnedItem() {
		// an id of its own, so the price cannot be left over from another test's purchase
		String owned = "jp.gems.restored";
		requestProducts(GEMS, owned);
		// With nothing owned, the check gives status 3; once owned is added, the rerun gives 4 and
		// fills the last-purchase fields.
		assertEquals(3, InAppPurchase.getStatus());

		IabHelper.addPurchase(owned);
		InAppPurchase.requestProductDataStart();
		assertEquals(4, InAppPurchase.getStatus());
		assertEquals(owned, InAppPurchase.getLastPurchasesResultProductId());
		assertTrue(InAppPurchase.getLastPurchasesResultJson().contains(InAppPurchase.getLastPurchasesResultOrderId()));
		assertFalse(InAppPurchase.getLastPurchasesSignature().isEmpty());
		// The expected price is ten times the product id's length; here 16 characters give 160.
		assertEquals(owned.length() * 10, InAppPurchase.getLastPurchasesPrice());
	}

	@Test
	public void buyThenConsume() {
		requestProducts(GEMS);
		IabHelper.setResponses(0, 0, 0);
		buy(Activity.RESULT_OK);
		assertEquals(8, InAppPurchase.getStatus());
		assertTrue(InAppPurchase.getLastPurchasesResultOrderId().startsWith("GPA."));
		assertTrue(InAppPurchase.getLastPurchasesResultJson().contains(GEMS));
		assertFalse(InAppPurchase.getLastPurchasesSignature().isEmpty());
		// GEMS has 10 characters, so the expected price is 100.
		assertEquals(GEMS.length() * 10, InAppPurchase.getLastPurchasesPrice());

		// Consuming gives status 101, and the consumed item no longer counts as owned, so the next
		// check returns to 3.
		InAppPurchase.finishTransaction();
		assertEquals(101, InAppPurchase.getStatus());
		InAppPurchase.requestProductDataStart();
		assertEquals(3, InAppPurchase.getStatus());
	}

	@Test
	public void cancelledAndFailedPurchases() {
		requestProducts(GEMS);
		// unpaid: the store cancels
		buy(Activity.RESULT_OK);
		// Without setResponses, an OK result still ends as -998, as does an explicit
		// RESULT_CANCELED; an error in the second response gives -997.
		assertEquals(-998, InAppPurchase.getStatus());
		IabHelper.setResponses(0, 0, 0);
		buy(Activity.RESULT_CANCELED);
		assertEquals(-998, InAppPurchase.getStatus());
		IabHelper.setResponses(0, IabHelper.BILLING_RESPONSE_RESULT_ERROR, 0);
		buy(Activity.RESULT_OK);
		assertEquals(-997, InAppPurchase.getStatus());
	}

	@Test
	public void failedConsume() {
		IabHelper.addPurchase(GEMS);
		// Only the third response is an error, so the owned item is found but consuming it fails
		// with -996.
		IabHelper.setResponses(0, 0, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		requestProducts(GEMS);
		InAppPurchase.finishTransaction();
		assertEquals(-996, InAppPurchase.getStatus());
	}

	@Test
	public void productDetails() {
		requestProducts(GEMS);
		assertEquals("50 gems", InAppPurchase.getProductTitle(GEMS));
		assertEquals("A bag of gems", InAppPurchase.getProductDescription(GEMS));
		assertEquals("NT$150", InAppPurchase.getProductPrice(GEMS));
		assertEquals(0, InAppPurchase.isProductPurchased(GEMS));
		// An unknown id gives the title ERROR and counts as not purchased.
		assertEquals("ERROR", InAppPurchase.getProductTitle("unknown"));
		assertEquals(0, InAppPurchase.isProductPurchased("unknown"));
		IabHelper.addPurchase(GEMS);
		InAppPurchase.requestProductDataStart();
		// isProductPurchased shows the new ownership only after the restore check runs again.
		assertEquals(1, InAppPurchase.isProductPurchased(GEMS));
	}
}
