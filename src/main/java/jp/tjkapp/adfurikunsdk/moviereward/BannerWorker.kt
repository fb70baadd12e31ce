/*
 * Builds a banner worker for an ad network key by reflection. Keys starting with 1, 8 or 9 all map
 * to the single BannerWorker_Banner class. Other keys go through a fixed table that gives a worker
 * suffix and an SDK class name, and such a worker is built only when
 * AdNetworkWorkerCommon.isEnable accepts that pair. Worker class names are built from this class's
 * own package, so each worker must sit in the same package and have a public constructor taking
 * the key string.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal abstract class BannerWorker : NativeAdWorker() {

    companion object {
        /**
         * Returns null when the key has no table entry, the SDK check fails, the class or its
         * String constructor cannot be found, or the built object is not a NativeAdWorker. Each of
         * these failures is logged instead of thrown.
         */
        fun createWorker(adNetworkKey: String): NativeAdWorker? {
            var worker: Any? = null
            try {
                // Only the first character is tested, so keys such as "1005" or "9" take this
                // branch with no SDK check.
                if (adNetworkKey.startsWith("1")
                    || adNetworkKey.startsWith("8")
                    || adNetworkKey.startsWith("9")
                ) {

                    val workerName = StringBuilder()
                        .append(BannerWorker::class.java.`package`?.name)
                        .append(".BannerWorker_Banner")
                        .toString()

                    LogUtil.d("adfurikun", "workerName[$workerName]")

                    val workerClass = Class.forName(workerName)
                    val params = arrayOf<Class<*>>(String::class.java)
                    val constructor = workerClass.getConstructor(*params)
                    worker = constructor.newInstance(
                        adNetworkKey)
                } else {
                    // A blank name here means either an unknown key or a failed SDK check, and
                    // both stop before any reflection.
                    val workerName = getEnableBannerWorkerName(adNetworkKey)
                    if (workerName.isBlank()) {
                        LogUtil.e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                        return null
                    }
                    LogUtil.d("adfurikun", "BannerWorker_ workerName[$workerName]")
                    val workerClass = Class.forName(workerName)
                    val params = arrayOf<Class<*>>(String::class.java)
                    val constructor = workerClass.getConstructor(*params)
                    worker = constructor.newInstance(adNetworkKey)
                }
            } catch (e : Exception) {
                LogUtil.e("adfurikun", "createWorker failed. $adNetworkKey")
            }

            // The as? cast gives null instead of throwing when reflection produced some other
            // type.
            return worker as? NativeAdWorker?
        }

        /**
         * With check set to false the SDK presence test is skipped, so any key in the table yields
         * a name, while an unknown key always yields an empty string. For example, "6019" with
         * check false gives the package name followed by ".BannerWorker_AdMob".
         */
        fun getEnableBannerWorkerName(adNetworkKey: String, check: Boolean = true): String {
            // Worker name suffix and the SDK class that has to be present for it
            val classOrigin = when (adNetworkKey) {
                "6019", "6060", "6220" -> arrayOf(
                    "AdMob",
                    "com.google.android.gms.ads.admanager.AdManagerAdView"
                )

                "6000", "6011", "6012", "6013", "6014", "6015",
                "6210", "6211", "6212", "6213" -> arrayOf(
                    "AppLovin",
                    "com.applovin.sdk.AppLovinSdk"
                )

                "6110", "6111", "6112", "6113", "6114",
                "6115", "6116", "6117", "6118", "6119" -> arrayOf(
                    "IronSource",
                    "com.ironsource.mediationsdk.IronSource"
                )

                "6120", "6121", "6122", "6123", "6124",
                "6125", "6126", "6127", "6128", "6129" -> arrayOf(
                    "Mintegral",
                    "com.mbridge.msdk.mbbanner.view.MBBannerWebView"
                )

                "6006", "6200", "6201", "6202", "6203", "6204",
                "6205", "6206", "6207", "6208" -> arrayOf(
                    "Vungle",
                    "com.vungle.ads.VungleAds"
                )

                "6001", "6030", "6031", "6032", "6033", "6034",
                "6035", "6036", "6037", "6038" -> arrayOf(
                    "UnityAds",
                    "com.unity3d.ads.UnityAds"
                )

                "6140", "6141", "6142", "6143", "6144",
                "6145", "6146", "6147", "6148", "6149" -> arrayOf(
                    "Fyber",
                    "com.fyber.inneractive.sdk.external.InneractiveAdManager"
                )

                "6017", "6090", "6091", "6092", "6093", "6094",
                "6095", "6096", "6097", "6098" -> arrayOf(
                    "Pangle",
                    "com.bytedance.sdk.openadsdk.api.init.PAGSdk"
                )

                "6190", "6191", "6192", "6193", "6194",
                "6195", "6196", "6197", "6198", "6199" -> arrayOf(
                    "InMobi",
                    "com.inmobi.sdk.InMobiSdk"
                )

                else -> arrayOf("", "")
            }

            // Index 0 is the worker class suffix and index 1 is the SDK class name handed to
            // isEnable.
            val workerName = classOrigin[0]
            val sdkName = classOrigin[1]

            val isWorkerNameBlank = if (check) {
                !AdNetworkWorkerCommon.isEnable(adNetworkKey, sdkName)
            } else {
                false
            }

            return if (isWorkerNameBlank || workerName.isBlank()) {
                ""
            } else StringBuilder()
                .append(BannerWorker::class.java.`package`?.name)
                .append(".BannerWorker_")
                .append(workerName)
                .toString()

        }
    }
}
