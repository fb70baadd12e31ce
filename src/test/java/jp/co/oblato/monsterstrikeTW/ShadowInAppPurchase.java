package jp.co.oblato.monsterstrikeTW;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands for the engine's price table behind InAppPurchase's native call.
 */
@Implements(InAppPurchase.class)
public class ShadowInAppPurchase extends ShadowActivity {
	@Implementation
	protected static int getItemPriceFromProductIdStr(String productId) {
		return productId.length() * 10;
	}
}
