package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.oblato.monsterstrike.AMAL.ALMLManager;
import jp.co.oblato.monsterstrike.amazon.MSAmazonPurchasingListener;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class StoreBillingTest {

	@Before
	public void setUp() {
		MonsterStrike activity = MonsterStrikeTest.start().get();
		InAppPurchaseBase.setStatus(1);
		InAppPurchaseBase.setLastAppStoreError(0, "");
		InAppPurchaseAu.setup(activity, activity.getApplicationContext());
		PurchasingService.reset();
		PurchasingService.registerListener(activity, new MSAmazonPurchasingListener(InAppPurchaseAmazon.iapManager));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStatusAndError(int status, int error) {
		assertEquals(status, InAppPurchaseBase.getStatus());
		assertEquals(error, InAppPurchaseBase.getLastAppStoreErrorCode());
	}

	@Test
	public void auLicenceCheckRefusesEveryRequest() {
		assertTrue(InAppPurchaseAu.isIabService());
		InAppPurchaseAu.requestProductDataStart();
		assertStatusAndError(-999, 600001);

		InAppPurchaseBase.setBuyProductId("gem.120");
		InAppPurchaseAu.startBuyProduct();
		assertStatusAndError(-997, 600001);

		InAppPurchaseAu.finishTransaction();
		assertStatusAndError(-999, 600001);
	}

	@Test
	public void auEmptyProductIsRefusedBeforeConnecting() {
		InAppPurchaseBase.setBuyProductId("");
		InAppPurchaseAu.startBuyProduct();
		assertStatusAndError(-997, 700001);
		assertEquals(600024, ALMLManager.makeMsAuErrcode(-24));
	}

	@Test
	public void auReceiptXml() {
		ALMLManager manager = ALMLManager.getInstance();
		assertEquals("{item_id=gem.120, price=120}", new TreeMap<String, String>(
				manager.parseXmlToMap("<receipt>\n <item_id> gem.120 </item_id>\n <price>120</price>\n</receipt>")).toString());
		assertNull(manager.parseXmlToMap("<receipt><item_id>gem</receipt>"));
		assertNull(manager.parseXmlToMap(null));
	}

	@Test
	public void amazonUserAndProductData() {
		PurchasingService.getUserData();
		PurchasingService.addProduct("gem.120", "120 gems", "NT$120");
		PurchasingService.getProductData(new HashSet<String>(Arrays.asList("gem.120", "gem.gone")));
		idle();
		assertTrue(InAppPurchaseAmazon.iapManager.getUserIapData().getUserId().startsWith("amzn1.user."));
		assertEquals("[gem.120]", InAppPurchaseAmazon.iapManager.getProductData().keySet().toString());
		assertEquals("[gem.gone]", InAppPurchaseAmazon.iapManager.getUnavailableSkus().toString());

		PurchasingService.setReachable(false);
		PurchasingService.getProductData(new HashSet<String>(Arrays.asList("gem.120")));
		PurchasingService.getUserData();
		idle();
		assertEquals(-999, InAppPurchaseBase.getStatus());
		assertNull(InAppPurchaseAmazon.iapManager.getUserIapData().getUserId());
	}

	@Test
	public void amazonPurchases() {
		PurchasingService.addProduct("gem.120", "120 gems", "NT$120");
		PurchasingService.purchase("gem.120");
		idle();
		assertStatusAndError(-997, 30001);
		PurchasingService.purchase("gem.none");
		idle();
		assertStatusAndError(-997, 30002);

		PurchasingService.allowNextPurchase();
		PurchasingService.purchase("gem.120");
		idle();
		assertEquals(8, InAppPurchaseBase.getStatus());
		assertEquals("gem.120", InAppPurchaseBase.getLastPurchasesResultProductId());
		assertTrue(InAppPurchaseBase.getLastPurchasesResultJson().contains(InAppPurchaseBase.getLastPurchasesResultOrderId()));
	}

	@Test
	public void amazonPurchaseUpdates() {
		PurchasingService.getPurchaseUpdates(true);
		idle();
		assertEquals(3, InAppPurchaseBase.getStatus());

		// a canceled receipt needs nothing: the next page holds the pending one
		PurchasingService.addReceipt("gem.50", true);
		PurchasingService.addReceipt("gem.120", false);
		PurchasingService.getPurchaseUpdates(true);
		idle();
		assertEquals(4, InAppPurchaseBase.getStatus());
		assertEquals("gem.120", InAppPurchaseBase.getLastPurchasesResultProductId());

		PurchasingService.setReachable(false);
		PurchasingService.getPurchaseUpdates(true);
		idle();
		assertStatusAndError(-999, 20001);
	}
}
