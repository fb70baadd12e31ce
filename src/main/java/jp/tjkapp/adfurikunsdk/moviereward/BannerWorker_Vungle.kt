/*
 * Adapts the Vungle banner SDK to the BannerWorker lifecycle. initWorker validates application_id
 * and placement_reference_id from mOptions and starts the Vungle SDK if it is not yet initialized,
 * recording an initializing state while init runs. preload loads through loadBannerWhenReady,
 * which retries every 3 seconds until the SDK is initialized and no load is in flight, and gives
 * up after the timeout. A successful load stores the banner view and reports ad info. play renders
 * that view, and destroy tears it down while keeping the placement, so a later preload can load
 * again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

open class BannerWorker_Vungle(override val adNetworkKey: String) : BannerWorker() {
    /**
     * Returned as nativeAdView and rendered by play, so the exposed view is the one whose callback
     * reports clicks.
     */
    private var banner: VungleBanner? = null
    /**
     * Kept across destroy; loadBannerWhenReady reads it on each attempt and skips loading while it
     * is null.
     */
    private var placementReferenceId: String? = null
    private var adConfig: AdConfig? = null

    override val nativeAdView: View?
        get() = banner

    override val adNetworkName
        get() = "Vungle"

    override val isProvideTestMode: Boolean
        get() = false

    override val isPrepared: Boolean
        get() {
            // banner is assigned only in onAdLoad and cleared by destroy, so true means a load has
            // succeeded since the last destroy.
            val flag = banner != null
            LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $flag")
            return flag
        }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        AdfurikunSdk.getAppContext()?.let { context ->
            var errMsgError = ""
            val hashCurrent = mOptions
            // Only a missing application_id is rejected here, while the placement id below must
            // also be non-blank.
            hashCurrent?.getString("application_id")?.let { appId ->
                placementReferenceId = mOptions?.getString("placement_reference_id")
                // A local copy of the mutable property lets Kotlin smart-cast it after the null
                // check.
                val placementReferenceId : String? = placementReferenceId
                if (placementReferenceId == null || placementReferenceId.isBlank()) {
                    errMsgError = "${logPrefix()}: init is failed. placement_id is empty"
                    LogUtil.debug("adfurikun", errMsgError)
                } else {
                    AdNetworkSetting.setVungle()
                    // When the SDK is already initialized, no init is started and the load path
                    // finds the SDK ready at once.
                    if (!Vungle.isInitialized()) {
                        // The INITIALIZING state is saved before the asynchronous init starts, and
                        // each of the three callbacks sets it back to NOTHING.
                        FileUtil.saveAdnwState(adnwStateOwner(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                        Vungle.init(appId, context, object : InitCallback {
                            override fun onAutoCacheAdAvailable(placementId: String?) {
                                FileUtil.saveAdnwState(adnwStateOwner(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                LogUtil.debug("adfurikun", "${logPrefix()}: InitCallback.onAutoCacheAdAvailable")
                            }

                            override fun onError(throwable: VungleException?) {
                                FileUtil.saveAdnwState(adnwStateOwner(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                LogUtil.debug_e("adfurikun", "${logPrefix()}: InitCallback.onError, reason: " +
                                        "${throwable?.localizedMessage}")
                            }

                            override fun onSuccess() {
                                FileUtil.saveAdnwState(adnwStateOwner(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                LogUtil.debug("adfurikun", "${logPrefix()}: InitCallback.onSuccess")
                                adConfig = AdConfig()
                                adConfig?.let {
                                    it.setBackButtonImmediatelyEnabled(false)
                                    it.setImmersiveMode(true)
                                }
                            }
                        })
                    }
                }
            } ?: run {
                errMsgError = "${logPrefix()}: init is failed. application_id is empty"
                LogUtil.debug("adfurikun", errMsgError)
            }
            if (errMsgError.isNotEmpty()) {
                notifyInitFailed(errMsgError)
            }
        }
    }

    override fun preload() {
        // Resetting the count gives each preload call the full timeout window for its retries.
        setRetryCount(0)
        loadBannerWhenReady()
    }

    override fun play() {
        banner?.let {
            if (!isPlaying()) {
                setPlaying(true)
                // Rendering happens only on the first play after loading; the playing flag makes
                // repeat calls do nothing until it is reset.
                it.renderAd()
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun destroy() {
        super.destroy()
        // Only the view is torn down; placementReferenceId survives, so preload can load again
        // without another initWorker.
        banner?.destroyAd()
        banner = null
    }

    override fun isCheckParams(hashCurrent: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(hashCurrent, AdfurikunAdNetwork.AdNetwork.VUNGLE)
    }

    // Loads when the SDK is ready and idle; otherwise retries every 3 seconds until the timeout
    private fun loadBannerWhenReady() {
        // Both the SDK state and the loading flag are checked. A null placement id at this point
        // ends the attempt without scheduling a retry.
        if (Vungle.isInitialized() && !mIsLoading) {
            placementReferenceId?.let { placementReferenceId ->
                super.preload()
                // Set here so that retries and further preloads see the load in flight until one
                // of the two load callbacks clears the flag.
                mIsLoading = true
                // The same size config is passed to getBanner below, so the fetched view matches
                // the size that was loaded.
                val bannerAdConfig = BannerAdConfig(if (isRectangle()) {
                    com.vungle.warren.AdConfig.AdSize.VUNGLE_MREC
                } else {
                    com.vungle.warren.AdConfig.AdSize.BANNER
                })
                Banners.loadBanner(placementReferenceId, bannerAdConfig, object : LoadAdCallback {
                    override fun onAdLoad(id: String?) {
                        mIsLoading = false
                        // The view is obtained only after the load succeeds. Its callback forwards
                        // clicks to the base class, only logs the leave-app and creative events,
                        // and ignores the rest.
                        banner = Banners.getBanner(
                            placementReferenceId,
                            bannerAdConfig,
                            object : PlayAdCallback {
                                override fun onAdStart(id: String?) {}

                                override fun onAdEnd(
                                    id: String?,
                                    completed: Boolean,
                                    isCTAClicked: Boolean
                                ) {
                                }

                                override fun onAdEnd(id: String?) {}

                                override fun onAdClick(id: String?) {
                                    LogUtil.debug(
                                        "adfurikun",
                                        "${logPrefix()}: PlayAdCallback.onAdClick"
                                    )
                                    notifyClick()
                                }

                                override fun onAdRewarded(id: String?) {}

                                override fun onAdLeftApplication(id: String?) {
                                    LogUtil.debug(
                                        "adfurikun",
                                        "${logPrefix()}: PlayAdCallback.onAdLeftApplication"
                                    )
                                }

                                override fun onError(id: String?, exception: VungleException?) {}

                                override fun onAdViewed(id: String?) {}

                                override fun creativeId(creativeId: String?) {
                                    LogUtil.debug(
                                        "adfurikun",
                                        "${logPrefix()}: PlayAdCallback.creativeId, creativeId:$creativeId"
                                    )
                                }
                            })
                        val info = if (isRectangle()) {
                            AdfurikunRectangleAdInfo(
                                this@BannerWorker_Vungle,
                                adNetworkKey,
                                placementReferenceId)
                        } else {
                            AdfurikunBannerAdInfo(
                                this@BannerWorker_Vungle,
                                adNetworkKey,
                                placementReferenceId
                            )
                        }
                        // Banners are tagged as image media before listeners are told of the
                        // success.
                        info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        notifyLoadSuccess(info)
                        LogUtil.debug("adfurikun",
                            "${logPrefix()}: LoadAdCallback.onAdLoad " +
                                "placementReferenceId:$id")
                    }

                    override fun onError(id: String?, exception: VungleException?) {
                        mIsLoading = false
                        LogUtil.debug_e("adfurikun", "${logPrefix()}: LoadAdCallback.onError " +
                                "placementReferenceId:$id")
                        LogUtil.debug_e("adfurikun", "$exception")
                        // A missing exception is reported with code 0 and a null message.
                        notifyLoadError(adNetworkKey, exception?.exceptionCode ?: 0,
                            exception?.localizedMessage)
                    }
                })
            }
        } else {
            // Example: with a 10 second timeout, counts 0 to 3 give 0, 3000, 6000 and 9000 ms, all
            // under 10000 ms, so four retries are scheduled 3 seconds apart. At count 4, 12000 ms
            // fails the check and retrying stops without any failure being notified.
            if (getRetryCount() * 3000L < getTimeoutSeconds() * 1000L) {
                setRetryCount(getRetryCount() + 1)
                AdfurikunSdk.runOnMainThread({
                    // Here this is the worker itself, because the lambda is written inside a
                    // member function.
                    retryLoad(this)
                }, 3000L)
                LogUtil.detail("adfurikun", "${logPrefix()}: !isInitialized() Retry")
            } else {
                LogUtil.detail("adfurikun", "${logPrefix()}: Retry Time Out")
            }
        }
    }

    private fun retryLoad(bannerWorkerVungle: BannerWorker_Vungle) {
        // The loading flag is left as the load callbacks set it, so a load still in flight sends
        // the retry back to the retry branch instead of starting a second load.
        bannerWorkerVungle.loadBannerWhenReady()
    }
}
