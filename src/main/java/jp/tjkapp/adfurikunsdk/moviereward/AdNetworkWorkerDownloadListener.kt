/*
 * Routes each finished download to the worker's cache, success or failure handler, then counts it
 * and has the worker check for completion.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class AdNetworkWorkerDownloadListener(private val worker: AdNetworkWorker_9998) : AdfurikunAdDownloadManager.Listener {

    override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
        if (response.isCached) {
            worker.sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
        } else {
            if (response.isSuccess) {
                worker.sendImageRewardDownloadSuccess(response)
            } else {
                worker.sendImageRewardDownloadFailed(response)
            }
        }
        // Runs for every outcome, so the count reaches the total even when downloads fail.
        worker.downloadFinishedCount++
        worker.checkDownloadCompleted()
    }
}
