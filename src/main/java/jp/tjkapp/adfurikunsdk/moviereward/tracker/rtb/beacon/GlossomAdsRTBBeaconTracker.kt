/*
 * Sends RTB beacons by POST through the base tracker. Before each send it fills the URL's
 * placeholders: a random cache-buster, a timestamp in the local time zone, and a limit-ad-tracking
 * flag read from shared preferences. Each send starts with retry count 0.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

class GlossomAdsRTBBeaconTracker :
    GlossomAdsEventTrackerBase(
        GlossomAdsEventTrackerBase.TrackerType.BEACON,
        "GlossomAdsLibrary_Beacon",
        "beacon",
        "glossomAdsLibraryBeacon",
        10,
        2,
        4,
        GlossomAdsLoader.HttpMethod.POST
    ) {

    private fun applyMacros(beaconUrl: String): String {
        var processedUrl = beaconUrl

        // Replace [CACHEBUSTING] template variable
        val cacheBusting = Random.nextInt(0, 100000000).toString().padStart(8, '0')
        processedUrl = processedUrl.replace("[CACHEBUSTING]", cacheBusting)

        // Replace [TIMESTAMP] template variable
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        formatter.timeZone = TimeZone.getDefault()
        val dateString = formatter.format(Date())
        // Inserts a colon into the zone offset, so "…00.123+0900" becomes "…00.123+09:00".
        val formattedDate = dateString.replace(Regex("(\\+|-)(\\d{2})(\\d{2})$"), "$1$2:$3")
        processedUrl = processedUrl.replace("[TIMESTAMP]", formattedDate)

        // Replace [LIMITADTRACKING] template variable
        val sharedPreferences = GlossomAdsPreferencesUtil.getSharedPreferences(
            AdfurikunSdk.getAppContext(), "GlossomAdsLibrary"
        )
        // Missing preferences or a missing key both give false, which becomes "0".
        val isLimitAdTracking = sharedPreferences?.getBoolean("idfa_limit", false) ?: false
        processedUrl = processedUrl.replace("[LIMITADTRACKING]", if (isLimitAdTracking) "1" else "0")

        return processedUrl
    }

    fun sendEvent(url: String, uniqueId: String, body: String) {
        // Macros are applied on every call, so each beacon gets a fresh cache-buster and
        // timestamp.
        sendEvent(applyMacros(url), body, uniqueId, 0)
    }
}
