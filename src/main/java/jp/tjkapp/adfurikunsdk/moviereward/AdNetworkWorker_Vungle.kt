/*
 * Adapts the Vungle SDK to the AdNetworkWorker lifecycle for rewarded movie ads. initWorker reads
 * the application and placement ids from the options, starts the SDK once, and builds the shared
 * AdConfig when it succeeds. preload and tryLoadAd load the ad, retrying every 3 seconds while the
 * SDK is not yet initialized. play then shows the ad. Every Vungle callback checks the placement
 * id it gets against the stored one before it notifies the base worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * The adNetworkKey given at construction is returned by getAdNetworkKey and used as the key in
 * load errors.
 */
open class AdNetworkWorker_Vungle(
    private val adNetworkKey: String
) : AdNetworkWorker() {

    /**
     * Stays null until Vungle's init onSuccess runs in this instance, so loads and plays before
     * then pass a null config.
     */
    private var adConfig: AdConfig? = null
    /**
     * Set in initWorker even when blank; every callback compares against it to drop events for
     * other placements.
     */
    private var placementReferenceId: String? = null

    override fun getAdNetworkKey(): String {
        return this.adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, AdfurikunAdNetwork.AdNetwork.VUNGLE)
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogTag()} : Vungle init")

        // Without an application context the worker stays uninitialized, and no failure is
        // reported.
        val context = AdfurikunSdk.appContext ?: return

        (getOptions()?.getString("application_id")
            ?.also { applicationId ->
                getOptions()?.getString("placement_reference_id").apply {
                    // The return below is a non-local return from the inline lambdas, so a blank
                    // placement id ends initWorker before the SDK is touched.
                    placementReferenceId = this
                    if (this.isNullOrBlank()) {
                        val message = "${getLogTag()}: init is failed. placement_id is empty"
                        LogUtil.debug("adfurikun", message)
                        notifyInitFailed(message)
                        return
                    }
                }

                AdNetworkSetting.setVungle()

                // Only the first worker to get here starts the SDK; the saved state is
                // INITIALIZING until any one of the three callbacks resets it to NOTHING.
                if (!Vungle.isInitialized()) {
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

                    Vungle.init(applicationId, context, object : InitCallback {
                        override fun onAutoCacheAdAvailable(placementId: String?) {
                            FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug("adfurikun", "${getLogTag()}: InitCallback.onAutoCacheAdAvailable")
                        }

                        override fun onSuccess() {
                            FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug("adfurikun", "${getLogTag()}: InitCallback.onSuccess")

                            adConfig = AdConfig()
                            adConfig?.setBackButtonImmediatelyEnabled(false) // バックキーを即時に有効にしない
                            adConfig?.setImmersiveMode(true) // 没入モードON
                        }

                        override fun onError(throwable: VungleException?) {
                            FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug_e("adfurikun", "${getLogTag()}: InitCallback.onError, reason: ${throwable?.localizedMessage}")
                        }
                    })
                }
            })
            ?: apply {
                val message = "${getLogTag()}: init is failed. application_id is empty"
                LogUtil.debug("adfurikun", message)
                notifyInitFailed(message)
            }
    }

    override fun preload() {
        // Resetting the count gives each preload the full retry budget in tryLoadAd.
        setRetryCount(0)
        tryLoadAd()
    }

    override fun play() {
        super.play()

        // With no placement id, play returns after super.play() and never sets the playing flag.
        val id = placementReferenceId ?: return

        // Only ENABLE or DISABLE change muting; any other sound status leaves the config as it
        // was. With a null config, nothing is changed.
        if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
            adConfig?.setMuted(false)
        } else if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
            adConfig?.setMuted(true)
        }

        setMIsPlaying(true)

        Vungle.playAd(id, adConfig, object : PlayAdCallback {
            // This overload only logs; the lifecycle notifications come from the single-argument
            // onAdEnd below.
            override fun onAdEnd(placementReferenceId: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdEnd, completed:$wasSuccessfulView, isCTAClicked:$wasCallToActionClicked")
            }

            override fun onError(placementReferenceId: String?, throwable: VungleException?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onError, reason: ${throwable?.localizedMessage}")
                if (!placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                    // A null exception is reported as code 0 with an empty message.
                    notifyFailedPlaying(throwable?.exceptionCode ?: 0, throwable?.localizedMessage ?: "")
                }
            }

            override fun onAdStart(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdStart")
                if (!placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                    notifyStartPlaying()
                }
            }

            override fun onAdEnd(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdEnd")

                if (!placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                    // The close notifications below are sent on every matching end, but finish is
                    // sent only when shouldNotifyFinish allows it. onAdRewarded also calls
                    // notifyFinishPlaying without that check.
                    if (shouldNotifyFinish()) {
                        notifyFinishPlaying()
                    }
                    notifyAdClose()
                    onAdClosed()
                }
            }

            override fun onAdRewarded(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdRewarded")
                if (!placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                    notifyFinishPlaying()
                }
            }

            override fun onAdClick(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdClick")
            }

            override fun onAdLeftApplication(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdLeftApplication")
            }

            override fun onAdViewed(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.onAdViewed")
            }

            override fun creativeId(creativeId: String?) {
                LogUtil.debug("adfurikun", "${getLogTag()}: PlayAdCallback.creativeId, creativeId:$creativeId")
            }
        })
    }

    override fun isPrepared(): Boolean {
        val id = placementReferenceId
        // The && order means canPlayAd is called only when an id exists and the SDK is
        // initialized.
        val isPrepared = id != null && Vungle.isInitialized() && Vungle.canPlayAd(id)
        LogUtil.debug("adfurikun", "${getLogTag()}: try isPrepared: $isPrepared")

        return isPrepared
    }

    private fun tryLoadAd() {
        // Skips a second load while one is in progress; retryLoadAfterInit clears this flag so its
        // scheduled retries get past it.
        if (getMIsLoading()) {
            LogUtil.detail("adfurikun", "${getLogTag()} : preload() already loading. skip")
            return
        }

        if (Vungle.isInitialized()) {
            // With no placement id, nothing is loaded and nothing is reported.
            placementReferenceId?.also { id ->
                super.preload()

                Vungle.loadAd(id, adConfig, object : LoadAdCallback {
                    override fun onAdLoad(placementReferenceId: String?) {
                        LogUtil.debug(
                            "adfurikun",
                            "${getLogTag()}: LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId"
                        )
                        if (!this@AdNetworkWorker_Vungle.placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                            notifyPrepareSuccess()
                        }
                    }

                    override fun onError(placementReferenceId: String?, throwable: VungleException?) {
                        LogUtil.debug_e(
                            "adfurikun",
                            "${getLogTag()}: LoadAdCallback.onError placementReferenceId:$placementReferenceId"
                        )
                        LogUtil.debug_e("adfurikun", throwable.toString())
                        if (!this@AdNetworkWorker_Vungle.placementReferenceId.isNullOrBlank() && this@AdNetworkWorker_Vungle.placementReferenceId == placementReferenceId) {
                            setLastError(
                                AdNetworkError(
                                    adNetworkKey,
                                    throwable?.exceptionCode ?: 0,
                                    throwable?.localizedMessage
                                )
                            )
                            // The error is also stored through setLastError, with the same code
                            // and message.
                            notifyLoadFail(adNetworkKey, throwable?.exceptionCode ?: 0, throwable?.localizedMessage, true)
                        }
                    }
                })
            }
        } else {
            // getMaxPreloadTime is treated as seconds and compared with 3000 ms per retry.
            // Example: with 10, the value is 10000 ms. Retry counts 0 to 3 give 0, 3000, 6000 and
            // 9000, all under the limit, so four retries are scheduled. Count 4 gives 12000 and
            // stops. After the timeout no load failure is notified.
            val maxPreloadTime = getMaxPreloadTime() * 1000.toLong()
            if (getRetryCount() * 3000.toLong() >= maxPreloadTime) {
                LogUtil.detail("adfurikun", "${getLogTag()}: Retry Time Out")
                return
            }
            setRetryCount(getRetryCount() + 1)

            // SDK not initialized yet: retry loading after 3 seconds
            AdfurikunSdk.runOnMainThread(
                Runnable {
                    // Runs on the main thread after the delay and starts the initialization check
                    // again.
                    retryLoadAfterInit(this)
                },
                3000L
            )
            LogUtil.detail("adfurikun", "${getLogTag()}: !isInitialized() Retry")
        }
    }

    private fun retryLoadAfterInit(
        adNetworkWorker: AdNetworkWorker_Vungle
    ) {
        // Clearing the loading flag first keeps the getMIsLoading guard at the top of tryLoadAd
        // from dropping this retry.
        adNetworkWorker.setMIsLoading(false)
        adNetworkWorker.tryLoadAd()
    }
}
