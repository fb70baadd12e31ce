/*
 * Passes each download result to its worker. A cached response sends only its URL and file path,
 * while others report success or failure with the whole response.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONException

internal class NativeAdWorker_9998AdDownloadListener(private val worker: NativeAdWorker_9998) :
    AdfurikunAdDownloadManager.Listener {

    @Throws(JSONException::class)
    override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
        if (response.isCached) {
            worker.sendImageRewardDownloadCache(
                response.contentsUrl,
                response.contentFilePath
            )
        } else if (response.isSuccess) {
            worker.sendImageRewardDownloadSuccess(response)
        } else {
            worker.sendImageRewardDownloadFailed(response)
        }

        // The count rises for every outcome, whether cached, successful or failed, before the
        // worker checks whether all downloads are done.
        worker.downloadFinishCount++
        worker.checkDownloadFinish()
    }
}
