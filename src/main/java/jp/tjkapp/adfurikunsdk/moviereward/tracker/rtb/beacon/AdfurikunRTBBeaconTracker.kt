/*
 * Wires two trackers in a singleton. RTB beacons go through the primary tracker, and when it
 * reports its retry limit, its listener hands the beacon to the failed-beacon tracker through
 * enqueue. The failed tracker's listener ignores its own retry limit, and the other callbacks on
 * both listeners only log. init runs from the object initializer and is guarded by a flag, so the
 * listeners are attached once. sendEvent returns false only when the send call throws
 * synchronously.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

object AdfurikunRTBBeaconTracker {

    private val tag = AdfurikunRTBBeaconTracker::class.java.simpleName
    /**
     * Set only after both listeners are attached, and it makes later init calls return early.
     */
    private var initialized = false
    private val beaconTracker = GlossomAdsRTBBeaconTracker()
    private val failedBeaconTracker = GlossomAdsFailedRTBBeaconTracker()
    private val trackerListener: GlossomAdsEventTrackerBase.GlossomAdsEventListener =
        object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
            override fun onStartEvent(urlStr: String?, uniqueId: String?) {
                LogUtil.i("adfurikun", "$tag.mTracker: onStartEvent url= $urlStr")
            }

            override fun onFinishEvent(urlStr: String?, isSent: Boolean, uniqueId: String?) {
                LogUtil.i("adfurikun", "$tag.mTracker: onFinishEvent url= $urlStr, isSuccess= $isSent")
            }

            override fun onRetryEvent(
                urlStr: String?,
                retryCount: Int,
                httpStatusCode: Int,
                isResume: Boolean,
                uniqueId: String?
            ) {
                LogUtil.i("adfurikun", "$tag.mTracker: onRetryEvent url= $urlStr, retryCount= $retryCount")
            }

            override fun onMaxRetryCount(
                urlStr: String?,
                beaconInfo: String?,
                retryCount: Int,
                uniqueId: String?,
                httpStatusCode: Int
            ) {
                // Passes the same URL, info, retry count, id and status to the failed tracker for
                // another round of attempts.
                failedBeaconTracker.enqueue(urlStr, beaconInfo, retryCount, uniqueId, httpStatusCode)
            }
        }
    private val failedTrackerListener: GlossomAdsEventTrackerBase.GlossomAdsEventListener =
        object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
            override fun onStartEvent(urlStr: String?, uniqueId: String?) {
                LogUtil.i("adfurikun", "$tag.mFailedTracker: onStartEvent url= $urlStr")
            }

            override fun onFinishEvent(urlStr: String?, isSent: Boolean, uniqueId: String?) {
                LogUtil.i("adfurikun", "$tag.mFailedTracker: onFinishEvent url= $urlStr, isSuccess= $isSent")
            }

            override fun onRetryEvent(
                urlStr: String?,
                retryCount: Int,
                httpStatusCode: Int,
                isResume: Boolean,
                uniqueId: String?
            ) {
                LogUtil.i("adfurikun", "$tag.mFailedTracker: onRetryEvent url= $urlStr, retryCount= $retryCount")
            }

            override fun onMaxRetryCount(
                urlStr: String?,
                beaconInfo: String?,
                retryCount: Int,
                uniqueId: String?,
                httpStatusCode: Int
            ) {
                // The failed tracker's own exhausted beacons are dropped here, so they are not
                // retried without end.
            }
        }

    fun clearEventData() {
        // Clears both trackers, so queued failed beacons are discarded as well.
        beaconTracker.clearEventData()
        failedBeaconTracker.clearEventData()
    }

    init {
        // Attaching the listeners during object initialization means they are set before any
        // sendEvent.
        init()
    }

    fun init() {
        if (initialized) return

        beaconTracker.setGlossomAdsEventListener(trackerListener)
        failedBeaconTracker.setGlossomAdsEventListener(failedTrackerListener)

        initialized = true
    }

    fun sendEvent(url: String, appId: String, body: String): Boolean {
        return try {
            // appId is passed in the uniqueId position of GlossomAdsRTBBeaconTracker.sendEvent.
            beaconTracker.sendEvent(url, appId, body)
            // True means only that the call returned. Delivery results arrive later through the
            // listeners.
            true
        } catch (_: Exception) {
            LogUtil.e("adfurikun", "")
            false
        }
    }
}
