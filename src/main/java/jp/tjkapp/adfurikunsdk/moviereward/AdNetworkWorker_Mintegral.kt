/*
 * Adapts the Mintegral SDK to the AdNetworkWorker lifecycle, so one worker can load and show
 * either a rewarded video or a new-style interstitial. initWorker must run first. It reads app and
 * placement keys from mOptions, starts the Mintegral SDK and builds one handler, chosen by
 * isInterstitial(). preload(), play() and isPrepared() then act only on that handler. The
 * listeners attached when the handler is built turn SDK callbacks into the base class
 * notifications for load success, load failure, start, finish, close and show failure. The
 * mIsPlaying and mIsLoading flags are shared with the base class, and destroy() drops the handler,
 * after which the other methods do nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey goes into every sendLoadFail call and every AdNetworkError built here, so load
 * failures are reported under the key this worker was created with.
 */
internal open class AdNetworkWorker_Mintegral(override val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only by createRewardVideo when isInterstitial() is false. It stays null if initWorker
     * stopped early, so isPrepared returns false and play or preload do nothing.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Interstitial counterpart of rewardVideoHandler, set only by createInterstitial. Each
     * initWorker call fills only one of the two fields.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    override fun getAdNetworkName(): String = "Mintegral"

    /**
     * Validation of extraData is done entirely by AdNetworkSetting for the MINTEGRAL network, and
     * this worker adds no checks of its own.
     */
    override fun isCheckParams(extraData: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(extraData, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isProvideTestMode(): Boolean = true

    /**
     * Readiness comes from the isReady value of the active ad type's SDK handler, not from any
     * flag set by the load callbacks. A null handler, as after destroy() or a failed init, yields
     * false.
     */
    override fun isPrepared(): Boolean {
        // 準備完了チェック
        val prepared: Boolean =
            if (isInterstitial()) interstitialHandler?.isReady ?: false
            else rewardVideoHandler?.isReady ?: false && !mIsPlaying

        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $prepared")

        return prepared
    }

    /**
     * super.play() runs before any check, so the base class is told a play was requested even when
     * no handler exists or the ad is not ready; in those cases nothing is shown.
     */
    override fun play() {

        // 動画広告再生処理を読んでいることを通知
        super.play()

        if (isInterstitial()) {
            // interstitial
            interstitialHandler?.also { handler ->

                // 読み込み済み？
                if (handler.isReady) {

                    // Mute is set just before show(). ENABLE and DISABLE pass different
                    // playVideoMute arguments, and any other sound status leaves the handler's
                    // current setting as it is.
                    AdfurikunMovieOptions.also { pcmOptions ->
                        if (pcmOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
                            handler.playVideoMute(2)
                        } else if (pcmOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                            handler.playVideoMute(1)
                        }
                    }
                    // 再生中フラグたてる
                    mIsPlaying = true
                    // 再生する
                    handler.show()
                }
            }
        } else {
            // rewarded video
            rewardVideoHandler?.also { handler ->

                // 読み込み済み？
                if (handler.isReady) {

                    // 再生中フラグたてる
                    mIsPlaying = true
                    // In this branch mIsPlaying is raised before the mute setting, while the
                    // interstitial branch raises it after. Both set it before show() is called.
                    AdfurikunMovieOptions.also { pcmOptions ->
                        if (pcmOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
                            handler.playVideoMute(2)
                        } else if (pcmOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                            handler.playVideoMute(1)
                        }
                    }

                    // 再生する
                    handler.show()
                }
            }
        }
    }

    /**
     * Starts a load only when none is in progress and the handler is not already ready, so
     * repeated calls do nothing while an ad is cached.
     */
    override fun preload() {

        // mIsLoading is kept by the base class. Checking it first stops a second load() from being
        // issued while an earlier one is still in progress.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logPrefix()} : preload() already loading. skip")
            return
        }

        if (isInterstitial()) {
            // interstitial
            interstitialHandler?.also { handler ->

                // 再生準備ができている場合は何もしない
                if (!handler.isReady) {
                    // super.preload() is called only when handler.load() really follows, so the
                    // base class bookkeeping matches an actual load. With a null handler neither
                    // call happens.
                    super.preload()
                    // ロード
                    handler.load()
                }
            }
        } else {
            // rewarded video
            rewardVideoHandler?.also { handler ->

                // 再生準備ができている場合は何もしない
                if (!handler.isReady) {
                    super.preload()
                    // ロード
                    handler.load()
                }
            }
        }
    }

    /**
     * Runs only when AdfurikunSdk.appContext is set. If it is null, the method returns without
     * creating a handler and without calling notifyFailedInitialize.
     */
    override fun initWorker() {

        LogUtil.debug("adfurikun", "${logPrefix()}: mintegral init")

        // SDK初期化:広告AppKey/AppIDチェック
        AdfurikunSdk.appContext?.also { context ->

            val appKey: String = mOptions?.getString(AdNetworkSetting.KEY_APP_KEY) ?: ""
            // Missing option keys become empty strings, so the isBlank() test below treats absent
            // and blank values alike.
            val appID: String = mOptions?.getString(AdNetworkSetting.KEY_APP_ID) ?: ""

            // パラメータがない場合は初期化失敗
            if (appKey.isBlank() || appID.isBlank()) {
                val message = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("adfurikun", message)

                notifyFailedInitialize(message)
                // return@also leaves only the lambda, which also skips the setMSdkVersion call at
                // the end. No handler is created, so later preload and play calls do nothing.
                return@also
            }

            // PlacementId/UnitId
            val placementId: String = mOptions?.getString(AdNetworkSetting.KEY_PLACEMENT_ID) ?: ""
            // Placement and unit ids are checked apart from the app credentials, so each failure
            // message names the pair that was missing.
            val unitId: String = mOptions?.getString(AdNetworkSetting.KEY_UNIT_ID) ?: ""

            // パラメータがない場合は初期化失敗
            if (placementId.isBlank() || unitId.isBlank()) {
                val message =
                    "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                LogUtil.debug("adfurikun", message)

                notifyFailedInitialize(message)
                return@also
            }

            val mbridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            // If getMBConfigurationMap returns null, SDK init is skipped, yet the code below still
            // creates the handler.
            val sdkMap = mbridgeSDK.getMBConfigurationMap(appID, appKey)

            if (sdkMap != null) {

                AdNetworkSetting.setMintegral(context, mbridgeSDK)

                // 初期化
                mbridgeSDK.init(sdkMap, context, object : SDKInitStatusListener {
                    // Both init callbacks only log, and neither result is forwarded. The worker
                    // therefore never waits for SDK initialization before creating handlers.
                    override fun onInitSuccess() {
                        LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                    }

                    override fun onInitFail(message: String?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                    }
                })
            }

            // This branch decides which single handler exists. isPrepared, play and preload repeat
            // the same test and look only at the handler created here.
            if (isInterstitial()) {
                // INTERSTITIAL
                createInterstitial(context, placementId, unitId)
            } else {
                // NORMAL
                createRewardVideo(context, placementId, unitId)
            }

            // msdk に保有しているバージョンをセット
            setMSdkVersion("MAL_16.5.71")
        }
    }

    /**
     * Builds the rewarded handler and binds a listener whose callbacks call the base class notify
     * methods. The click, end-card and onLoadSuccess callbacks only log.
     */
    private fun createRewardVideo(context: Context, placementId: String, unitId: String) {
        rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId)
        rewardVideoHandler?.apply {
            // リスナ登録
            setRewardVideoListener(object : RewardVideoListener {
                // Readiness is reported from onVideoLoadSuccess. onLoadSuccess below only logs, so
                // notifyPrepareSuccess depends on this callback alone.
                override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                    // ロード成功(準備完了)
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 準備完了通知
                    notifyPrepareSuccess()
                }

                // A null message becomes an empty string. The failure is first sent through
                // sendLoadFail with isLoadFail = true, then passed to notifyLoadFail as an
                // AdNetworkError under adNetworkKey.
                override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // 準備失敗の通知
                    sendLoadFail(adNetworkKey, errorMessage = message ?: "", isLoadFail = true)
                    // 失敗したことを報告
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = message ?: ""))
                }

                // Start is reported from the SDK's onAdShow, not from play(), so
                // notifyStartPlaying fires only once the ad is actually displayed.
                override fun onAdShow(ids: MBridgeIds?) {
                    // 動画再生開始通知
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyStartPlaying()
                }

                // notifyAdClose runs before notifyAdCycleFinished. The RewardInfo argument is not
                // read here.
                override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                    // 動画再生終了のため終了通知
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 動画広告サイクルが終了したことを通知
                    notifyAdClose()
                    notifyAdCycleFinished()
                }

                // Show failures go only to notifyFailedPlaying, while load failures also go
                // through sendLoadFail.
                override fun onShowFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // 再生失敗
                    notifyFailedPlaying(errorMessage = message ?: "")
                }

                override fun onVideoAdClicked(ids: MBridgeIds?) {
                    // クリック
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onVideoComplete(ids: MBridgeIds?) {
                    // 動画再生完了
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 動画再生完了を通知
                    notifyFinishPlaying()
                }

                override fun onEndcardShow(ids: MBridgeIds?) {
                    // 動画再生終了時エンドカード表示
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onLoadSuccess(ids: MBridgeIds?) {
                    // ロード成功
                    LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
            })
        }
    }

    /**
     * Mirrors createRewardVideo for the interstitial handler. Its resource load callbacks map to
     * the same notifications the rewarded video load callbacks use.
     */
    private fun createInterstitial(context: Context, placementId: String, unitId: String) {
        interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId)
        interstitialHandler?.apply {
            // リスナ登録
            setInterstitialVideoListener(object : NewInterstitialListener {

                override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                    // ロード成功(準備完了)
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 準備完了通知
                    notifyPrepareSuccess()
                }

                override fun onShowFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // 再生失敗
                    notifyFailedPlaying(errorMessage = message ?: "")
                }

                // Campaign data alone is not treated as ready, and notifyPrepareSuccess waits for
                // onResourceLoadSuccess.
                override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                    // 使わない
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")

                }

                override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // 準備失敗の通知
                    sendLoadFail(adNetworkKey, errorMessage = message ?: "", isLoadFail = true)
                    // 失敗したことを報告
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = message ?: ""))
                }

                override fun onAdShow(ids: MBridgeIds?) {
                    // 動画再生開始通知
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyStartPlaying()
                }

                override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                    // 動画再生終了のため終了通知
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 動画広告サイクルが終了したことを通知
                    notifyAdClose()
                    notifyAdCycleFinished()
                }

                // This close variant only logs. notifyAdClose and notifyAdCycleFinished come from
                // onAdClose alone.
                override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onVideoComplete(ids: MBridgeIds?) {
                    // 動画再生完了
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // 動画再生完了を通知
                    notifyFinishPlaying()
                }

                override fun onEndcardShow(ids: MBridgeIds?) {
                    // 動画再生終了時エンドカード表示
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onAdClicked(ids: MBridgeIds?) {
                    // クリック
                    LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

            })
        }
    }

    /**
     * super.destroy() runs first, then the caches of whichever handler exists are cleared. The
     * rewarded handler drops its bitmap and video caches, the interstitial only its video cache.
     */
    override fun destroy() {
        super.destroy()

        rewardVideoHandler?.apply {
            clearBitmapCache()
            clearVideoCache()
        }
        // Nulling the handler fields makes isPrepared return false, and makes play and preload do
        // nothing, until initWorker builds a new handler.
        rewardVideoHandler = null

        interstitialHandler?.apply {
            clearVideoCache()
        }
        interstitialHandler = null
    }
}
