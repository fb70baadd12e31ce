/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunAdNetwork {
	public enum AdNetwork {
		ADMOB, FIVE_CUSTOM, APPLOVIN, AMOAD, UNITY_ADS, VUNGLE, PANGLE, MINTEGRAL, GAM, ADMOB_FOR_MCM, FYBER,
		IRONSOURCE, RTB_UNITY_ADS, RTB_PANGLE, JS_TAG
	}
}
