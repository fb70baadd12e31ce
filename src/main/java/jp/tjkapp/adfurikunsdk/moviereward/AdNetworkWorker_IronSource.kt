/*
 * Connects the IronSource demand-only SDK to the AdNetworkWorker lifecycle. initWorker reads
 * app_key and instance_id from the options and starts the SDK. preload and play each register a
 * listener, created on first use, for the interstitial or rewarded-video format, then ask the SDK
 * to load or show that instance. Listener callbacks for this instanceId are forwarded to the base
 * class's notify methods. While an ad is playing, the activity hooks pause IronSource for one
 * activity and resume it when that same activity is destroyed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils

open class AdNetworkWorker_IronSource  (override val adNetworkKey: String) : AdNetworkWorker() {
    override val adNetworkName: String
        get() = "IronSource"

    /**
     * Returns false, so this worker offers no test mode.
     */
    override val isProvideTestMode: Boolean
        get() = false

    /**
     * Created once by getRewardedVideoListener and reused, so every registration passes the SDK
     * the same object.
     */
    private var rewardedVideoListener: ISDemandOnlyRewardedVideoListener? = null
    /**
     * Created once by getInterstitialListener and reused, in the same way as
     * rewardedVideoListener.
     */
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null
    /**
     * Set only in initWorker, from the "instance_id" option. While it is null or blank, every
     * listener callback returns early, and load, show and the ready checks receive that null
     * value.
     */
    private var instanceId: String? = null
    /**
     * Class name of the activity that IronSource was paused for during playback; null means no
     * pause is pending.
     */
    private var pausedActivityName: String? = null

    // Callbacks are only handled for this worker's own instance id
    private fun getRewardedVideoListener(): ISDemandOnlyRewardedVideoListener {
        // The listener is built on the first call and returned unchanged on later calls.
        if (rewardedVideoListener == null) {
            rewardedVideoListener = object : ISDemandOnlyRewardedVideoListener {
                override fun onRewardedVideoAdOpened(id: String?) {
                    // A blank instanceId rejects every callback, even one whose id is also blank,
                    // because isNullOrBlank is checked before the equality test.
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdOpened instanceId: $id")
                    this@AdNetworkWorker_IronSource.notifyStartPlaying()
                }

                override fun onRewardedVideoAdClosed(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClosed instanceId: $id")
                    // The close is reported before resetAfterClose runs, so the base class sees
                    // the close while the worker's state is still intact.
                    notifyAdClose()
                    this@AdNetworkWorker_IronSource.resetAfterClose()
                }

                override fun onRewardedVideoAdLoadSuccess(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadSuccess instanceId: $id")
                    notifyPrepareSuccess()
                }

                override fun onRewardedVideoAdRewarded(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdRewarded instanceId: $id")
                    // For rewarded video, the reward callback is what marks playback as finished;
                    // the close arrives separately in onRewardedVideoAdClosed.
                    notifyFinishPlaying()
                }

                override fun onRewardedVideoAdShowFailed(id: String?, error: IronSourceError?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdShowFailed instanceId: $id, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                    // A null error is reported as code 0 with an empty message, so the notify call
                    // always receives non-null values.
                    notifyFailedPlaying(error?.errorCode ?: 0, error?.errorMessage ?: "")
                }

                override fun onRewardedVideoAdClicked(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClicked instanceId: $id")
                }

                override fun onRewardedVideoAdLoadFailed(id: String?, error: IronSourceError?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadFailed instanceId: $id, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                    // A load failure is reported twice, first through sendLoadError and then to
                    // the base class as an AdNetworkError built from the same code and message; a
                    // missing error again becomes 0 and "".
                    sendLoadError(adNetworkKey, error?.errorCode ?: 0, error?.errorMessage ?: "", true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, error?.errorCode ?: 0, error?.errorMessage ?: ""))
                }
            }
        }
        return rewardedVideoListener!!
    }

    private fun getInterstitialListener(): ISDemandOnlyInterstitialListener {
        if (interstitialListener == null) {
            interstitialListener = object : ISDemandOnlyInterstitialListener {
                override fun onInterstitialAdReady(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdReady instanceId: $id")
                    // Interstitial readiness plays the same role as onRewardedVideoAdLoadSuccess
                    // and ends the load with prepare success.
                    notifyPrepareSuccess()
                }

                override fun onInterstitialAdLoadFailed(id: String?, error: IronSourceError?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdLoadFailed instanceId: $id, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                    sendLoadError(adNetworkKey, error?.errorCode ?: 0, error?.errorMessage ?: "", true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, error?.errorCode ?: 0, error?.errorMessage ?: ""))
                }

                override fun onInterstitialAdOpened(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdOpened instanceId: $id")
                    notifyStartPlaying()
                }

                override fun onInterstitialAdClosed(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdClosed instanceId: $id")
                    // Interstitials have no reward callback, so closing one counts as finishing
                    // it. The order is finish, then close, then reset.
                    notifyFinishPlaying()
                    notifyAdClose()
                    this@AdNetworkWorker_IronSource.resetAfterClose()
                }

                override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdShowFailed instanceId: $id, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                    notifyFailedPlaying(error?.errorCode ?: 0, error?.errorMessage ?: "")
                }

                // Clicks are only logged for both formats; nothing is forwarded to the base class.
                override fun onInterstitialAdClicked(id: String?) {
                    if (instanceId.isNullOrBlank() || instanceId != id) { return }
                    LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyInterstitialListener.onInterstitialAdClicked instanceId: $id")
                }
            }
        }
        return interstitialListener!!
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        // Without a current activity, init does nothing at all: the SDK is not started and no
        // failure is reported.
        val activity = AdfurikunSdk.currentActivity
        if (activity != null) {
            // Only app_key is required. instance_id is read afterwards and may still be null,
            // which leaves this worker ignoring every callback.
            val appKey = getOptions()?.getString("app_key")
            if (appKey != null) {
                instanceId = getOptions()?.getString("instance_id")
                // The SDK is started with the application context for the rewarded-video,
                // interstitial and banner ad units.
                IronSource.initISDemandOnly(activity.applicationContext, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
                AdNetworkSetting.setIronSource()
                // The SDK version reported by IronSource is stored in mSdkVersion once
                // initialization succeeds.
                mSdkVersion = IronSourceUtils.getSDKVersion()
                LogUtil.debug("adfurikun", "${logPrefix()}: init success")
            } else {
                val message = "${logPrefix()}: init is failed. app_key is empty"
                LogUtil.debug_e("adfurikun", message)
                notifyInitFail(message)
            }
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, AdfurikunAdNetwork.AdNetwork.IRONSOURCE)
    }

    override fun isPrepared(): Boolean {
        // isInterstitial chooses which SDK readiness check runs; both checks are given the
        // instanceId read during init.
        val ret: Boolean = if (isInterstitial()) {
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
        } else {
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
        }
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $ret")
        return ret
    }

    // Pauses IronSource for the first activity created while playing; resumed when that activity is destroyed
    override fun notifyActivityCreated(activity: Activity?) {
        super.notifyActivityCreated(activity)
        // Pausing happens only while mIsPlaying is set. Because of the pausedActivityName check,
        // any further activity created during the same playback is ignored.
        if (activity != null && mIsPlaying) {
            if (pausedActivityName.isNullOrBlank()) {
                pausedActivityName = activity.javaClass.name
                IronSource.onPause(activity)
            }
        }
    }

    override fun notifyActivityDestroyed(activity: Activity?) {
        super.notifyActivityDestroyed(activity)
        // A null activity maps to "". That can never match, since a blank pausedActivityName is
        // rejected first.
        val className = activity?.javaClass?.name ?: ""
        if (!pausedActivityName.isNullOrBlank() && pausedActivityName == className) {
            // onResume is called only for the activity whose creation triggered onPause, after
            // which the pending pause is cleared.
            IronSource.onResume(activity)
            pausedActivityName = null
        }
    }

    override fun play() {
        super.play()
        mIsPlaying = true
        // Each play starts with no pause pending, so a name left from an earlier playback cannot
        // block a new pause.
        pausedActivityName = null
        if (isInterstitial()) {
            // The listener is registered again right before showing, so this worker's object is in
            // place when the show callbacks arrive.
            IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
            IronSource.showISDemandOnlyInterstitial(instanceId)
        } else {
            IronSource.setISDemandOnlyRewardedVideoListener(getRewardedVideoListener())
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }
    }

    override fun preload() {
        // A preload that arrives while a load is in progress is dropped, so at most one load
        // request per worker is issued at a time.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }

        val activity = AdfurikunSdk.currentActivity
        // With no current activity, preload returns silently, and super.preload is not called
        // either.
        if (activity != null) {
            super.preload()

            if (isInterstitial()) {
                // The listener is registered before the load request, so the ready or failed
                // callback for this instanceId reaches this worker.
                IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
                IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
            } else {
                IronSource.setISDemandOnlyRewardedVideoListener(getRewardedVideoListener())
                IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
            }
        }
    }
}
