/*
 * Holds process-wide ad settings in a singleton and derives consent answers from them and from
 * consent strings in the default shared preferences. SDK flags take priority: the families policy
 * forces child-directed, child-directed forces minor, and an SDK consent value overrides any
 * stored string. Otherwise a network's consent needs every purpose granted first. It then looks up
 * the network's ID from one of the two maps in either the vendor consent bitstring or the
 * additional-consent list.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.preference.PreferenceManager
import java.util.Collections

object AdfurikunMovieOptions {

    /** 子供向けコンテンツの申告 */
    var isChildDirected: Boolean? = null

    /** Google families policy準拠の申告 */
    var isGoogleFamiliesPolicy: Boolean? = null

    /** ユーザ同意状態の事前申告(GDPR) 初期値: null (Consent Tool側のデータを使用) */
    var hasUserConsentInSDK: Boolean? = null

    /** ネイティブ広告同時ロード数上限値 */
    var nativeLoadingConcurrentCount: Int = 0

    /** ネイティブ広告同時ロード の待ち処理 */
    var isNativeLoadingConcurrentWait: Boolean = false

    /** ネイティブ広告同時ロード待ち処理の間隔 */
    var nativeLoadingConcurrentWaitInterval: Long = 500L

    /** ユーザが未成年であるフラグ 初期値: null */
    var userIsMinor: Boolean? = null

    /** 起動時のキャッシュを有効にするフラグ */
    var isEnableStartupCache: Boolean = false

    /** 有効期限に関係なく起動時キャッシュするAppIDのリスト */
    val startupCacheRegardlessOfExpiringList: MutableSet<String> = Collections.synchronizedSet(linkedSetOf<String>())

    /** AdNetworkInfoキャッシュの無効化フラグ */
    var disableAdNetworkInfoCache: Boolean = false

    /** ユーザの居住地域設定 */
    var region: AdfurikunSdk.Region = AdfurikunSdk.Region.DEVICE

    /** IABTCF_VendorConsentsで許可を確認するadNetworkのベンダーID */
    private val umpVendorIds: Map<AdfurikunAdNetwork.AdNetwork, Int> = mapOf(
        AdfurikunAdNetwork.AdNetwork.FYBER to 262,
        AdfurikunAdNetwork.AdNetwork.INMOBI to 333,
        AdfurikunAdNetwork.AdNetwork.VUNGLE to 667,
        AdfurikunAdNetwork.AdNetwork.ADMOB to 755,
        AdfurikunAdNetwork.AdNetwork.MINTEGRAL to 867,
        AdfurikunAdNetwork.AdNetwork.PANGLE to 986,
        AdfurikunAdNetwork.AdNetwork.RTB_PANGLE to 986
    )

    /** IABTCF_AddtlConsentで許可を確認するadNetworkのベンダーID */
    private val umpAddtlConsentIds: Map<AdfurikunAdNetwork.AdNetwork, Int> = mapOf(
        AdfurikunAdNetwork.AdNetwork.APPLOVIN to 1301,
        AdfurikunAdNetwork.AdNetwork.IRONSOURCE to 2878,
        AdfurikunAdNetwork.AdNetwork.UNITY_ADS to 3234,
        AdfurikunAdNetwork.AdNetwork.RTB_UNITY_ADS to 3234
    )

    /** サウンドの設定状況 */
    var soundStatus: AdfurikunSdk.Sound = AdfurikunSdk.Sound.OTHER

    /**
     * Returns null when there is no current activity or the value is missing or empty, false if
     * any character is not '1', and true only if all are; e.g. "1111" gives true and "1101" gives
     * false.
     */
    private fun allPurposeConsentsGranted(): Boolean? {
        val activity = AdfurikunSdk.getCurrentActivity()
        if (activity != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            prefs.getString("IABTCF_PurposeConsents", "")?.let { purposeConsents ->
                purposeConsents.run {
                    if (isEmpty()) {
                        return null
                    }
                    LogUtil.d("adfurikun", String.format("initConsentStatus: [IABTCF_PurposeConsents] %s", purposeConsents))
                    // PurposeConsents の1は許可、0は拒否 全ての項目に1が設定されていることを確認
                    for (consent in this) {
                        if (consent != '1') {
                            return false
                        }
                    }
                    return true
                }
            } ?: return null
        } else {
            return null
        }
    }

    /**
     * A families policy of true wins; with the policy false or null, the plain flag is returned,
     * which may itself be null.
     */
    val effectiveIsChildDirected: Boolean?
        get() {
            val googlePolicy = isGoogleFamiliesPolicy
            if (googlePolicy == true) {
                return true
            }
            return isChildDirected
        }

    /**
     * Chains on effectiveIsChildDirected, so a families policy of true also makes this true before
     * userIsMinor is read.
     */
    val effectiveUserIsMinor: Boolean?
        get() {
            val childDirected = effectiveIsChildDirected
            if (childDirected == true) {
                return true
            }
            return userIsMinor
        }

    /**
     * An SDK value, even false, replaces the stored purpose consents entirely.
     */
    val hasUserConsent: Boolean?
        get() = hasUserConsentInSDK ?: allPurposeConsentsGranted()

    /**
     * Returns the SDK value for every network when it is set; only null falls through to the
     * stored consent strings.
     */
    fun hasUserConsentAdNetwork(adNetwork: AdfurikunAdNetwork.AdNetwork): Boolean? {
        val consent = hasUserConsentInSDK
        if (consent != null) {
            return consent
        }
        return isUMPAllowAdNetwork(adNetwork)
    }

    fun getUMPAllowListStr(): String {
        // Networks whose answer is null go into neither list; shared IDs are added once per
        // network, so an ID can appear twice.
        val array = ArrayList<Int>()

        for ((network, vendorId) in umpVendorIds.entries) {
            if (hasUserConsentAdNetwork(network) == true) {
                array.add(vendorId)
            }
        }
        for ((network, addtlId) in umpAddtlConsentIds.entries) {
            if (hasUserConsentAdNetwork(network) == true) {
                array.add(addtlId)
            }
        }
        // Vendor IDs come first in map order, then additional consent IDs, comma-separated with no
        // spaces; the result is empty when nothing matches.
        return array.joinToString(",")
    }

    fun getUMPDenyListStr(): String {
        val array = ArrayList<Int>()
        for ((network, vendorId) in umpVendorIds.entries) {
            if (hasUserConsentAdNetwork(network) == false) {
                array.add(vendorId)
            }
        }
        for ((network, addtlId) in umpAddtlConsentIds.entries) {
            if (hasUserConsentAdNetwork(network) == false) {
                array.add(addtlId)
            }
        }
        return array.joinToString(",")
    }

    fun isStartupCacheRegardlessOfExpiring(appId: String?): Boolean {
        // Null or blank IDs always give false without touching the set.
        return appId?.let {
            appId.isNotBlank() && startupCacheRegardlessOfExpiringList.contains(appId)
        } ?: false
    }

    fun isUMPAllowAdNetwork(adNetwork: AdfurikunAdNetwork.AdNetwork): Boolean? {
        // 全ての許可が得られている時のみ、各adNetworkの許可確認
        val purposeConsentsGranted = allPurposeConsentsGranted()
        // A false or null purpose result is passed through unchanged, so no per-network string is
        // read unless every purpose is granted.
        if (purposeConsentsGranted != true) {
            return purposeConsentsGranted
        }
        when (adNetwork) {
            AdfurikunAdNetwork.AdNetwork.FYBER,
            AdfurikunAdNetwork.AdNetwork.INMOBI,
            AdfurikunAdNetwork.AdNetwork.MINTEGRAL,
            AdfurikunAdNetwork.AdNetwork.ADMOB,
            AdfurikunAdNetwork.AdNetwork.VUNGLE,
            AdfurikunAdNetwork.AdNetwork.PANGLE,
            AdfurikunAdNetwork.AdNetwork.RTB_PANGLE -> {
                val activity = AdfurikunSdk.getCurrentActivity()
                if (activity != null) {
                    umpVendorIds[adNetwork]?.run {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                        val vendorConsents = prefs.getString("IABTCF_VendorConsents", "") ?: ""
                        // The length check keeps the index in range; e.g. ID 3 with "001" reads
                        // index 2, which is '1', so true, while "00" gives false.
                        return (vendorConsents.isNotEmpty() && vendorConsents.length >= this && vendorConsents[this - 1] == '1')
                    }
                }
                return false
            }
            AdfurikunAdNetwork.AdNetwork.APPLOVIN,
            AdfurikunAdNetwork.AdNetwork.UNITY_ADS,
            AdfurikunAdNetwork.AdNetwork.IRONSOURCE,
            AdfurikunAdNetwork.AdNetwork.RTB_UNITY_ADS -> {
                val activity = AdfurikunSdk.getCurrentActivity()
                if (activity != null) {
                    umpAddtlConsentIds[adNetwork]?.run {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                        val addtlConsentTcString =
                            prefs.getString("IABTCF_AddtlConsent", "") ?: ""
                        // Expects at least three "~"-separated parts: the second holds allowed IDs
                        // split on ".", the third holds denied IDs after a "dv." prefix; e.g.
                        // "2~7.35~dv.9" allows 7 and 35 and denies 9.
                        val addtlConsentTcArray = addtlConsentTcString.split("~")
                        if (addtlConsentTcArray.size >= 3) {
                            val allowVendorIds = addtlConsentTcArray[1].split(".")
                            val denyVendorIds = addtlConsentTcArray[2].removePrefix("dv.").split(".")
                            // Allow is checked before deny, so an ID in both lists counts as
                            // granted.
                            if (allowVendorIds.contains(this.toString())) {
                                return true
                            }
                            if (denyVendorIds.contains(this.toString())) {
                                return false
                            }
                        }
                    }
                }
                // Null means undecided: there is no activity, fewer than three parts, or the ID is
                // in neither list.
                return null
            }
            else -> return false
        }
    }

    /**
     * ネイティブ広告のロード数制御を設定する
     * 同時ロード数は未設定(0)の場合のみ反映される
     *
     * @param concurrent ネイティブ広告同時ロード数
     * @param wait ネイティブ広告同時ロード時の待ち処理(待ち処理を行う場合はtrue 即時エラーの場合はfalse)
     * @param interval ネイティブ広告同時ロード時の待ち処理の間隔
     */
    fun setNativeLoadingConcurrent(concurrent: Int, wait: Boolean, interval: Long) {
        // A nonzero count set earlier is never replaced, while wait and interval take the latest
        // call's values; passing 0 leaves the count open to a later call.
        if (nativeLoadingConcurrentCount == 0) {
            nativeLoadingConcurrentCount = concurrent
        }
        isNativeLoadingConcurrentWait = wait
        nativeLoadingConcurrentWaitInterval = interval
    }
}
