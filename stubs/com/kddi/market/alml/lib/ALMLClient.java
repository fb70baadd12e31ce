/*
 * Stand-in for KDDI's au Market licence and billing client (ALML). It is a licence check against
 * the au Market app, which is not here: connecting always fails as "market app missing", so no
 * request is ever answered.
 */
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

public class ALMLClient {
	public static final int RESULT_MARKET_APP_NOTHING = -1;

	public interface IItemReceiptCallback {
		void a(int result, Map<String, Object> param);
		void b(int result, String originalJson, String signature, Map<String, Object> param);
		void c(int result, String originalJson, String signature, Map<String, Object> param);
		void e(int result, String originalJson, String signature, Map<String, Object> param);
	}

	/** Binds to the au Market app: always refused here. */
	public int b(Context context) {
		return RESULT_MARKET_APP_NOTHING;
	}

	/** Unbinds. */
	public void a() {
	}

	/** Receipt check: never answered without a connection. */
	public void a(String packageName, IItemReceiptCallback callback, String itemId, String a, String b, int kind) {
	}

	/** Purchase: never answered without a connection. */
	public void b(String packageName, IItemReceiptCallback callback, String itemId, String a, String invitationId) {
	}

	/** Consume: never answered without a connection. */
	public void a(String packageName, IItemReceiptCallback callback, String itemId, String a, String b) {
	}
}
