/*
 * Adapts the Mintegral banner SDK to the BannerWorker lifecycle. initWorker reads the app and
 * placement keys from mOptions, starts the Mintegral SDK and builds one MBBannerView sized as a
 * rectangle or a banner. preload asks that view to load, and the shared listener turns SDK
 * callbacks into load success, load failure and click notifications. isPrepared reads the view
 * together with the ad info that the load callback stores. destroy clears both, so after destroy
 * preload has no view to load into until initWorker runs again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

open class BannerWorker_Mintegral(override val adNetworkKey: String) : BannerWorker() {
    /**
     * Created in initWorker and cleared only by destroy; while it is null, preload skips loading
     * and play reports a play failure.
     */
    private var bannerView: MBBannerView? = null
    /**
     * Set only by a successful load that carries non-null ids; together with bannerView it decides
     * isPrepared.
     */
    private var nativeAdInfo: AdfurikunNativeAdInfo? = null
    /**
     * Built lazily on first read and then reused; destroy nulls it, so the next read after destroy
     * builds a fresh listener.
     */
    private var bannerAdListener: BannerAdListener? = null
        get() {
            if (field == null) {
                field = object : BannerAdListener {
                    override fun closeFullScreen(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.closeFullScreen" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    }

                    override fun onClick(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onClick" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        // Click is the only view event forwarded to the base class; the other view
                        // events are only logged.
                        notifyClick()
                    }

                    override fun onCloseBanner(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onCloseBanner" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    }

                    override fun onLeaveApp(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLeaveApp" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    }

                    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLoadFailed" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                        // The failure is sent through sendLoadFail and also passed to listeners as
                        // an AdNetworkError; both carry the SDK message, which may be null.
                        sendLoadFail(adNetworkKey, message = message)
                        notifyLoadFail(AdNetworkError(adNetworkKey, message = message))
                    }

                    override fun onLoadSuccessed(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLoadSuccessed" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                        // With null ids no ad info is built, so no success is notified and
                        // isPrepared stays false.
                        ids?.let { loadedIds ->
                            val info = if (isRectangle()) {
                                AdfurikunRectangleAdInfo(this@BannerWorker_Mintegral,
                                        adNetworkKey, loadedIds.placementId)
                            } else {
                                AdfurikunBannerAdInfo(this@BannerWorker_Mintegral,
                                        adNetworkKey, loadedIds.placementId)
                            }
                            // nativeAdInfo is assigned only after notifyLoadSuccess returns, so
                            // isPrepared is still false while that call runs.
                            notifyLoadSuccess(info)
                            nativeAdInfo = info
                        }
                    }

                    override fun onLogImpression(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLogImpression" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    }

                    override fun showFullScreen(ids: MBridgeIds?) {
                        LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.showFullScreen" +
                                " placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    }
                }
            }
            return field
        }

    override val nativeAdView: View?
        get() = bannerView

    override val adNetworkName: String
        get() = "Mintegral"

    override val isProvideTestMode: Boolean
        get() = false

    override val isPrepared: Boolean
        get() {
            // Both must be present: a view alone means init ran but no load has succeeded yet.
            val flag = (bannerView != null && nativeAdInfo != null)
            LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $flag")
            return flag
        }

    override fun isCheckParams(hashCurrent: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(hashCurrent, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        // With no app context nothing is set up and no failure is notified.
        AdfurikunSdk.getAppContext()?.let { context ->
            var errMsgError = ""
            val hashCurrent = mOptions
            val appKey = hashCurrent?.getString("app_key") ?: ""
            val appId = hashCurrent?.getString("app_id") ?: ""
            if (appKey.isNotBlank() && appId.isNotBlank()) {
                val placementId = hashCurrent?.getString("placement_id") ?: ""
                val unitId = hashCurrent?.getString("unit_id") ?: ""
                if (placementId.isNotBlank() && unitId.isNotBlank()) {
                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    val map = sdk.getMBConfigurationMap(appId, appKey)
                    // A null configuration map skips SDK init, but the banner view is still
                    // created below.
                    if (map != null) {
                        AdNetworkSetting.setMintegral(context, sdk)
                        sdk.init(map, context, object : SDKInitStatusListener {
                            override fun onInitFail(message: String?) {
                                LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                            }

                            override fun onInitSuccess() {
                                LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                            }
                        })
                    }
                    bannerView = MBBannerView(context)
                    bannerView?.let { bannerView ->
                        bannerView.init(
                            BannerSize(if (isRectangle()) 2 else 4, 0, 0), placementId, unitId)
                        bannerView.setBannerAdListener(bannerAdListener)
                        // The layout size is fixed in dp, 300x250 for rectangles and 320x50
                        // otherwise, and converted to pixels for this context.
                        bannerView.layoutParams = ViewGroup.LayoutParams(
                            Util.convertDpToPx(
                                context,
                                if (isRectangle()) {
                                    300
                                } else {
                                    320
                                }
                            ),
                            Util.convertDpToPx(
                                context,
                                if (isRectangle()) {
                                    250
                                } else {
                                    50
                                }
                            )
                        )
                    }
                    setMSdkVersion("MAL_16.5.71")
                } else {
                    errMsgError = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                    LogUtil.debug("adfurikun", errMsgError)
                }
            } else {
                errMsgError = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("adfurikun", errMsgError)
            }
            if (errMsgError.isNotEmpty()) {
                notifyInitFailed(errMsgError)
            }
        }
    }

    override fun preload() {
        // A load already in flight wins; the second call is dropped rather than queued.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
        } else {
            if (bannerView != null) {
                // Base preload runs first, so its bookkeeping is done before the SDK load starts.
                super.preload()
                bannerView?.load()
            } else {
                LogUtil.debug("adfurikun", "${logPrefix()}: preload - zone_id is null. can not init")
            }
        }
    }

    override fun play() {
        // Play renders nothing itself, because the view already holds the loaded ad. It only marks
        // the worker as playing once and starts viewability checking; repeat calls while playing
        // do nothing.
        bannerView?.let {
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun destroy() {
        // Base cleanup runs first, then the view is released and every per-load field is cleared,
        // which makes isPrepared false.
        super.destroy()
        bannerView?.release()
        bannerView = null
        nativeAdInfo = null
        bannerAdListener = null
    }
}
