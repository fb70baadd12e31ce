/*
 * Sends GET tracking requests after filling in URL macros with a random cache buster, the local
 * time and the limit-ad-tracking flag. Macros are expanded again on each send, and the result goes
 * to the inherited sendEvent with the optional post value.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking

import android.content.SharedPreferences
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class GlossomAdsRTBTrackingTracker : GlossomAdsEventTrackerBase(
    GlossomAdsEventTrackerBase.TrackerType.TRACKING,
    "GlossomAdsLibrary_Tracking",
    "tracking",
    "glossomAdsLibraryTracking",
    10,
    2,
    4,
    GlossomAdsLoader.HttpMethod.GET
) {
    private fun expandMacros(url: String): String {
        // Random value from 0 to 99999999 inclusive, left-padded to 8 digits, so 42 becomes
        // 00000042.
        val cacheBuster = (0..99999999).random().toString().padStart(8, '0')
        var url = url.replace("[CACHEBUSTING]", cacheBuster)

        // Use local time and format the timezone offset as +09:00
        val f: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        f.timeZone = TimeZone.getDefault()
        val timestamp = f.format(Date())
        // The Z pattern yields an offset such as +0900 or -0530; the regex, anchored to the end of
        // the string, inserts a colon after the hour digits, giving +09:00 or -05:30.
        val formattedTimestamp = timestamp.replace(Regex("(\\+|-)(\\d{2})(\\d{2})$"), "$1$2:$3")
        url = url.replace("[TIMESTAMP]", formattedTimestamp)

        // Limit-ad-tracking flag is read from GlossomAdsPreferencesUtil
        val prefs: SharedPreferences? = GlossomAdsPreferencesUtil.getSharedPreferences(AdfurikunSdk.appContext, "GlossomAdsLibrary")
        // Yields 1 only when the preferences exist and idfa_limit is true; missing preferences or
        // a missing key give 0.
        val includeIdfa = if (prefs?.getBoolean("idfa_limit", false) == true) "1" else "0"
        url = url.replace("[LIMITADTRACKING]", includeIdfa)
        return url
    }

    fun sendEvent(trackingUrl: String?, postValue: String? = null) {
        // Null or blank URLs are dropped without sending or any error.
        if (!trackingUrl.isNullOrBlank()) {
            val url = expandMacros(trackingUrl)
            sendEvent(url, null, postValue)
        }
    }
}
