/*
 * Holds one loaded native ad: its network key, title, description, an untyped parts object and the
 * worker that loaded it. The three internal constructors fill different subsets of these fields,
 * and each turns a null network key into an empty string. adNetwork works out the network enum
 * from the key alone. showDebugInformation reads the worker's view size, impression state and load
 * start time, and draws a debug overlay on a caller-supplied ad view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork.AdNetwork

open class AdfurikunNativeAdInfo {
	internal var worker: NativeAdWorker? = null
	var adNetworkKey = ""
		private set
	var title = ""
		private set
	var description = ""
		private set
	internal var adId: String? = null
	var parts: Any? = null
		private set

	internal var mediaTypeStatus: String? = null

	/**
	 * Sets title and description, while parts stays null.
	 */
	internal constructor(worker: NativeAdWorker?, adNetworkKey: String?, id: String?, title: String, description: String) {
		this.worker = worker
		this.adNetworkKey = adNetworkKey ?: ""
		adId = id
		this.title = title
		this.description = description
	}

	/**
	 * Leaves title and description as empty strings.
	 */
	internal constructor(worker: NativeAdWorker?, adNetworkKey: String?, id: String?, parts: Any? = null) {
		this.worker = worker
		this.adNetworkKey = adNetworkKey ?: ""
		adId = id
		this.parts = parts
	}

	/**
	 * Takes description before title, the reverse of the first constructor, so callers must pass
	 * the arguments in this order.
	 */
	internal constructor(worker: NativeAdWorker?, adNetworkKey: String?, id: String?, description: String, title: String, parts: Any? = null) {
		this.worker = worker
		this.description = description
		this.title = title
		this.adNetworkKey = adNetworkKey ?: ""
		adId = id
		this.parts = parts
	}

	/**
	 * Keys not listed fall to the suffix rule below: "6301" ends in "1" and yields JS_TAG, while
	 * "6049" ends in "9" and yields null.
	 */
	val adNetwork: AdfurikunAdNetwork.AdNetwork?
		get() = when (adNetworkKey) {
			"6019" -> AdNetwork.ADMOB
			"6018" -> AdNetwork.FIVE_CUSTOM

			"6000",
			"6011",
			"6012",
			"6013",
			"6014",
			"6015",
			"6210",
			"6211",
			"6212",
			"6213"
			-> AdNetwork.APPLOVIN

			"6010",
			"6180",
			"6181",
			"6182",
			"6183",
			"6184"
			-> AdNetwork.AMOAD

			"6001",
			"6030",
			"6031",
			"6032",
			"6033",
			"6034",
			"6035",
			"6036",
			"6037",
			"6038"
			-> AdNetwork.UNITY_ADS

			"6006",
			"6200",
			"6201",
			"6202",
			"6203",
			"6204",
			"6205",
			"6206",
			"6207",
			"6208"
			-> AdNetwork.VUNGLE

			"6017",
			"6090",
			"6091",
			"6092",
			"6093",
			"6094",
			"6095",
			"6096",
			"6097",
			"6098"
			-> AdNetwork.PANGLE

			"6120",
			"6121",
			"6122",
			"6123",
			"6124",
			"6125",
			"6126",
			"6127",
			"6128",
			"6129"
			-> AdNetwork.MINTEGRAL

			"6060" -> AdNetwork.GAM
			"6220" -> AdNetwork.ADMOB_FOR_MCM

			"6140",
			"6141",
			"6142",
			"6143",
			"6144",
			"6145",
			"6146",
			"6147",
			"6148",
			"6149"
			-> AdNetwork.FYBER

			"6110",
			"6111",
			"6112",
			"6113",
			"6114",
			"6115",
			"6116",
			"6117",
			"6118",
			"6119"
			-> AdNetwork.IRONSOURCE

			"7501" -> AdNetwork.RTB_UNITY_ADS
			"7500" -> AdNetwork.RTB_PANGLE
			else -> {
				// Any other key ending in "8" or "1" is treated as a JS tag
				if (!adNetworkKey.endsWith("8") && !adNetworkKey.endsWith("1")) {
					null
				} else {
					AdNetwork.JS_TAG
				}
			}
		}

	/**
	 * Returns "Unknown" until mediaTypeStatus has been set.
	 */
	fun getMediaType(): String {
		return mediaTypeStatus ?: "Unknown"
	}

	/**
	 * As written, this getter always returns null.
	 */
	val clickableView: ArrayList<View>?
		get() = null

	fun showDebugInformation(adView: ViewGroup?) {
		val worker = this.worker
		// Does nothing unless a worker exists and the ad view already has at least one child.
		if (worker == null || adView == null || adView.childCount <= 0) return
		// Removes an earlier overlay so repeated calls don't stack. Only index 1 is checked, which
		// matches where the overlay lands when the view held exactly one child.
		if (adView.getChildAt(1) != null
			&& adView.getChildAt(1).findViewWithTag<View>("debugArea") != null
		) {
			adView.removeViewAt(1)
		}
		val debugLayout = RelativeLayout(adView.context)
		debugLayout.tag = "debugArea"
		// If nativeAdView is null, width and height fall back to -1, which is MATCH_PARENT.
		// Otherwise the overlay is 100 pixels taller than the ad view.
		val width = worker.nativeAdView?.width ?: -1
		val height =
			worker.nativeAdView?.let { it.height + 100 } ?: -1
		val rlp1 = RelativeLayout.LayoutParams(width, height)
		debugLayout.setBackgroundColor(Color.TRANSPARENT)
		debugLayout.layoutParams = rlp1
		val tvNetworkName = TextView(adView.context)
		val rlp2 = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		)
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_START)
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
		tvNetworkName.setBackgroundColor(Color.YELLOW)
		tvNetworkName.layoutParams = rlp2
		val tvImp = TextView(adView.context)
		val rlp3 = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		)
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_END)
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_TOP)
		tvImp.setBackgroundColor(Color.YELLOW)
		tvImp.layoutParams = rlp3
		tvImp.visibility = View.VISIBLE
		// The impression label is hidden until the worker reports an impression.
		if (!worker.isImpressionsed()) {
			tvImp.visibility = View.INVISIBLE
		}
		val tvTime = TextView(adView.context)
		val rlp4 = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		)
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_END)
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
		tvTime.setBackgroundColor(Color.YELLOW)
		tvTime.layoutParams = rlp4
		tvTime.text = ""
		// The explicit indices keep the children in the order network name, impression, time.
		debugLayout.addView(tvNetworkName, 0)
		debugLayout.addView(tvImp, 1)
		debugLayout.addView(tvTime, 2)
		adView.addView(debugLayout)
		tvNetworkName.text = adNetworkKey
		tvImp.text = if (worker.isImpressionsed()) "IMP" else ""
		LogUtil.d(
			"adfurikun",
			"showDebugInformation isImpressionsed :" + worker.isImpressionsed() + " "
		)
		// Shows the seconds since the worker's load start with three decimals. For example, a
		// start 2500 ms before now shows "2.500s". If formatting throws, the label falls back to
		// "0s".
		try {
			tvTime.text = String.format(
				"%1.3f", (System.currentTimeMillis() - worker.mLoadStartTime) / 1000.0
			) + "s"
		} catch (e: Exception) {
			e.printStackTrace()
			tvTime.text = "0s"
		}
	}

}
