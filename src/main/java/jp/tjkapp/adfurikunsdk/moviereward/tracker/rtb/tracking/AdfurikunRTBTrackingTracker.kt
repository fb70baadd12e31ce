/*
 * Sends ad tracking requests through a shared tracker and passes requests that run out of retries
 * to a second tracker for another attempt. The object's init block attaches a listener to each
 * tracker once. The primary listener's onMaxRetryCount passes the request's URL, post value, retry
 * counts and timeout to the second tracker's enqueue. clearEventData empties both trackers
 * together.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

internal object AdfurikunRTBTrackingTracker {
    /**
     * Guards init so the listeners are attached only once; the init block already calls init, so
     * any later call returns at once.
     */
    private var initialized = false
    private val logTag = AdfurikunRTBTrackingTracker::class.java.simpleName
    /**
     * Primary tracker that every URL from sendEvents goes through.
     */
    private val rtbTracker = GlossomAdsRTBTrackingTracker()
    /**
     * Receives only requests handed over by trackerListener.onMaxRetryCount; when these run out of
     * retries again, they reach the no-op listener below.
     */
    private val failedRtbTracker = GlossomAdsFailedRTBTrackingTracker()
    private val trackerListener: GlossomAdsEventTrackerBase.GlossomAdsEventListener =
        object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
            override fun onStartEvent(
                url: String?,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mTracker: onStartEvent url= $url")
            }

            override fun onFinishEvent(
                url: String?,
                isSuccess: Boolean,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
            }

            override fun onRetryEvent(
                url: String?,
                retryCount: Int,
                timeout: Int,
                isSuccess: Boolean,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mTracker: onRetryEvent url= $url, retryCount= $retryCount")
            }

            override fun onMaxRetryCount(
                url: String?,
                postValue: String?,
                retryCount: Int,
                timeout: String?,
                lastRetryCount: Int
            ) {
                // Passes the exhausted request's values to the second tracker unchanged.
                failedRtbTracker.enqueue(url, postValue, retryCount, timeout, lastRetryCount)
            }
        }

    private val failedTrackerListener: GlossomAdsEventTrackerBase.GlossomAdsEventListener =
        object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
            override fun onStartEvent(
                url: String?,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mFailedTracker: onStartEvent url= $url")
            }

            override fun onFinishEvent(
                url: String?,
                isSuccess: Boolean,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mFailedTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
            }

            override fun onRetryEvent(
                url: String?,
                retryCount: Int,
                timeout: Int,
                isSuccess: Boolean,
                payload: String?
            ) {
                LogUtil.i("adfurikun", "$logTag.mFailedTracker: onRetryEvent url= $url, retryCount= $retryCount")
            }

            override fun onMaxRetryCount(
                url: String?,
                postValue: String?,
                retryCount: Int,
                timeout: String?,
                lastRetryCount: Int
            ) {
                // A request that runs out of retries on the failed tracker is dropped, so it is
                // not retried without end.
            }
        }

    init {
        init()
    }

    /**
     * URLリストのすべてにトラッキングを発行
     */
    fun sendEvents(
        url: String?,
        urls: List<String>
    ) {
        // Each tracking URL is sent on its own, and the same url value goes with every one as its
        // post value; an empty list sends nothing. The Boolean from sendEvent is not checked, so
        // one failing URL does not stop the rest.
        for (trackingUrl in urls) {
            sendEvent(trackingUrl, url)
        }
    }

    /**
     * 配信URLにトラッキングを発行
     * 戻り値は送信に成功した場合は `true`、失敗した場合は`false`
     */
    private fun sendEvent(
        trackingUrl: String?,
        url: String?
    ) = try {
        // An exception thrown from rtbTracker.sendEvent is caught here and turned into false, so
        // it never reaches sendEvents.
        rtbTracker.sendEvent(trackingUrl, url)
        true
    } catch (e: Exception) {
        LogUtil.e("adfurikun", "")
        false
    }

    /**
     * Clears the primary tracker and the second tracker together.
     */
    fun clearEventData() {
        rtbTracker.clearEventData()
        failedRtbTracker.clearEventData()
    }

    fun init() {
        if (initialized) {
            return
        }
        // The primary listener must be attached before events are sent, or exhausted requests are
        // not handed to the second tracker.
        rtbTracker.setGlossomAdsEventListener(trackerListener)
        failedRtbTracker.setGlossomAdsEventListener(failedTrackerListener)
        // Set only after both listeners are attached.
        initialized = true
    }
}
