/*
 * Sends event payloads by POST through the base tracker and also keeps a file-backed queue of
 * discarded events, which is later drained to AdfurikunApplicationLogSender. The queue is obtained
 * in init, and its restore listener trims the queue once stored entries are loaded. When the queue
 * is over its limit or capacity, trimming keeps only the newest retained share of entries.
 * addDiscardedEvent and sendDiscardedEvent post their queue work to the tracker handler instead of
 * running it directly, and they do nothing if that handler is null. clearEventData clears the base
 * data and the queue.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunApplicationLogSender
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import org.json.JSONObject

class GlossomAdsEventTracker :
    GlossomAdsEventTrackerBase(
        GlossomAdsEventTrackerBase.TrackerType.EVENT,
        "GlossomAdsLibrary_Event",
        "event",
        "glossomAdsLibraryEvent",
        10,
        2,
        4,
        GlossomAdsLoader.HttpMethod.POST
    ) {

    private var queue: GlossomAdsFileBasedQueue? = null
    /**
     * Queue name passed to GlossomAdsFileBasedQueue.getInstance.
     */
    private val discardedEventName = "discarded_event"
    private val eventMap = HashMap<String, Any>()

    fun sendEvent(urlStr: String?, params: JSONObject?) {
        // A null params is passed on as a null string, not as "null".
        sendEvent(urlStr, params?.toString())
    }

    fun sendEvent(urlStr: String?, params: JSONObject?, uniqueId: String? = null, retryCount: Int = 0) {
        // Forwards the uniqueId and retry count unchanged to the base string overload.
        sendEvent(urlStr, params?.toString(), uniqueId, retryCount)
    }

    override fun clearEventData() {
        super.clearEventData()
        try {
            // Base data is cleared first, so a failure while clearing the queue is swallowed
            // without undoing it.
            queue?.clear()
        } catch (_: Exception) {
        }
    }

    init {
        queue = GlossomAdsFileBasedQueue.getInstance(
            discardedEventName,
            AdfurikunSdk.getAppContext(),
            getTrackerHandler(),
            object : GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
                override fun onComplete() {
                    // Trimming right after restore cuts a backlog loaded from storage down to the
                    // limits.
                    trimQueue()
                }
            }
        )
    }

    // Once the queue is over its limits, only the newest retained share of entries is put back
    private fun trimQueue() {
        try {
            val q = queue ?: return
            if (isOverQueueLimit(q) || isOverQueueCapacity(q)) {
                // A retain percent of zero or below keeps nothing.
                if (getRetainPercent() <= 0) {
                    q.clear()
                } else {
                    val size = q.size()
                    // For example, retain 40 and size 25 give inValue 10 and outValue 15, so
                    // polled indexes 15 to 24 are kept.
                    val inValue = (getRetainPercent() * size / 100.0f).toInt()
                    val outValue = size - inValue

                    // If either share is zero, the queue is left untouched even though it is over
                    // its limits, for example when size × percent is below 100.
                    if (outValue > 0 && inValue > 0) {
                        val outQue = arrayListOf<JSONObject?>()

                        // Polls exactly size times to drain the queue, and null entries are lost
                        // along with the dropped ones.
                        for (i in 0 until size) {
                            val de = q.poll()
                            if (de != null && i >= outValue) {
                                outQue.add(de)
                            }
                        }
                        // The oldest outValue entries are dropped. The newest inValue entries are
                        // then re-added in their original order.
                        q.clear()
                        for (json in outQue) {
                            json?.let { jsonObj ->
                                q.add(jsonObj)
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    fun addDiscardedEvent(eventInfo: String) {
        val handler = getTrackerHandler()
        handler?.post {
            try {
                queue?.let {
                    val events = HashMap<String, Any>()
                    // This key must match the one read back in sendDiscardedEvent.
                    events["pramString"] = eventInfo
                    it.add(JSONObject(events))
                    // Trimming after every add keeps the queue bounded as it grows.
                    trimQueue()
                }
            } catch (_: Exception) {
            }
        }
    }

    @Synchronized
    fun sendDiscardedEvent() {
        val handler = getTrackerHandler()
        handler?.post {
            try {
                queue?.let {
                    if (it.size() > 0) {
                        while (true) {
                            // Each entry is removed before it is sent, so it is not re-queued if
                            // the send fails. An exception stops the loop and leaves the remaining
                            // entries in the queue.
                            val de = it.poll() ?: break
                            // A missing key yields "", and JSONObject("") throws. The outer catch
                            // then ends the whole drain.
                            val params = JSONObject(de.optString("pramString", ""))
                            if (params.toString().isNotBlank()) {
                                val appId = params.optString("id", "")
                                // Falls back to the current time when the entry has no timestamp.
                                val sdkTimeMs = params.optLong("sdk_time_ms", System.currentTimeMillis())
                                // Only entries that carry an application_log array are forwarded.
                                params.optJSONArray("application_log")?.let { appAnalyticsLog ->
                                    AdfurikunApplicationLogSender.sendEvent(appAnalyticsLog, appId, sdkTimeMs)
                                }
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }
    }
}
