package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the settings parsed from the server config. The Long intervals are in milliseconds;
 * several are converted from seconds during parsing. The defaults here are also the fallback
 * values the parser restores on bad input.
 */
data class AdInfoConfig(
	var nextLoadInterval: Int = 0,

	var loadMode: Int = 2,
	var lowSpeedInitNum: Int = 2,
	var initInterval: Long = 4000,
	var loadInterval: Long = 3000,
	var customMaxKeyLength: Int = 50,
	var customMaxValueLength: Int = 100,
	var customMaxKeyNum: Int = 50,
	var preInitNum: Int = 2,
	var adnwTimeout: Int = 3,
	var adnwInitializeInterval: Long = 0,
	var vimpPixelRate: Int = 50,
	var vimpDisplayTime: Long = 1000,
	var vimpTimerInterval: Long = 1000,
	var availabilityCheck: Int = 1,
	var checkPixelCount: Int = 10,
	var threshold: Int = 10,
	var generateMissingCallback: Int = 0,
	var checkAdView: Int = 0,
	var uiHierarchyCloseTiming: Long = 2000,
	var checkExpiredInterval: Long = 900000,
	var loadFailedRetryInterval: Long = 60000,
	var loadFailedRetryMode: Int = 1,
	var sendRetryInfo: Int = 1,
	var playErrorCheckInterval: Long = 0,
	var playErrorCheckCount: Int = 0,
	var playErrorSuspendTime: Long = 0,
	var resendInterval: Long = 0,
	var playedPointInterval: Long = 0,
	var eventLevel: Int = 1,
	var topPriorityLoadingAdNetworkKey: String? = "",
	var inhouseAdEnoughFreeSpace: Int = 50,
	var inhouseAdMaxCacheCount: Int = 20,
	var waitForAdnetworkResponse: Int = 0,
	var waitingAdnetworkResponseThreshold: Int = 10,
	var maxFileSize: Float = 1.0f,
	var maxQueuingEventCount: Int = 500,
	var resendMinInterval: Int = 3600,
	var retryCountForRemove: Int = 100,
	var remainQueuePercentage: Int = 50,
	var getinfoFailCount: Int = 0,
	var loadingAdnetworkKey: String? = "",
	var networkMonitoringEnable: Int = 0,
	var networkMonitoringMinimumVersion: String? = "",
	var networkMonitoringSamplingRate: Int = 100,
	var debugLogMaxLength: Int = 4096,
	var debugLogSendOnlyWifi: Int = 1,
	var playbackFrequency: Int = 0,
	var playbackFrequencyInterval: Int = 1,
	var loadFunctionTimeout: Float = 0f,
	var resumeBlockTime: Float = 1f,
	var forceReloadAdNetworkKeys: List<String> = ArrayList()
) {

	companion object {
		/**
		 * Always installs a fresh config on adInfo, even when aInfo is null, blank or malformed.
		 * Any earlier config is replaced, and every field a section does not set goes back to its
		 * default.
		 */
		fun getAdInfoConfig(adInfo: AdInfo, aInfo: String?) {
			val adInfoConfig = AdInfoConfig()
			if (!aInfo.isNullOrBlank()) {
				try {
					// Throws JSONException on malformed text, which the outer catch handles. No
					// section is then parsed and the config stays all defaults.
					val jInfo = JSONObject(aInfo)
					// Sections are handled independently, so their order in the JSON does not
					// matter. Unknown keys fall through to the empty else branch and are ignored.
					jInfo.keys().forEach { key ->
						when (key) {
							"adnw" -> {
								// If "adnw" is not an object, the whole section is skipped. Any
								// field that throws outside its own inner try also ends the
								// section, leaving later adnw fields at their defaults.
								try {
									val jAdnw = jInfo.getJSONObject(key)
									if (jAdnw.has("load_mode")) {
										try {
											val mode = jAdnw.getInt("load_mode")
											// Only 1 and 2 are accepted. Any other integer leaves
											// the default of 2, the same value the catch restores
											// for a non-numeric entry.
											if (mode == 1 || mode == 2) {
												adInfoConfig.loadMode = mode
											}
										} catch (e: JSONException) {
											adInfoConfig.loadMode = 2
										}

										LogUtil.i("adfurikun", "load_mode[${adInfoConfig.loadMode}]")
									}

									if (jAdnw.has("low_speed_init_num")) {
										try {
											val num = jAdnw.getInt("low_speed_init_num")
											if (num > 0) {
												adInfoConfig.lowSpeedInitNum = num
											}
										} catch (e: JSONException) {
											adInfoConfig.lowSpeedInitNum = 2
										}

										LogUtil.i("adfurikun", "low_speed_init_num[${adInfoConfig.lowSpeedInitNum}]")
									}

									if (jAdnw.has("init_interval")) {
										try {
											// The server sends seconds as a double, stored as
											// milliseconds. For example, 1.5 becomes 1500. Zero is
											// accepted here, but negative values keep the default.
											val interval = jAdnw.getDouble("init_interval")
											if (interval >= 0) {
												adInfoConfig.initInterval = (1000 * interval).toLong()
											}
										} catch (e: JSONException) {
											adInfoConfig.initInterval = 4000
										}

										LogUtil.i("adfurikun", "init_interval[${adInfoConfig.initInterval}]")
									}

									if (jAdnw.has("load_interval")) {
										try {
											val interval = jAdnw.getDouble("load_interval")
											if (interval >= 0) {
												adInfoConfig.loadInterval = (1000 * interval).toLong()
											}
										} catch (e: JSONException) {
											adInfoConfig.loadInterval = 3000
										}

										LogUtil.i("adfurikun", "load_interval[${adInfoConfig.loadInterval}]")
									}

									if (jAdnw.has("pre_init_num")) {
										try {
											val num = jAdnw.getInt("pre_init_num")
											if (num > 0) {
												adInfoConfig.preInitNum = num
											}
										} catch (e: JSONException) {
											adInfoConfig.preInitNum = 2
										}

										LogUtil.i("adfurikun", "pre_init_num[${adInfoConfig.preInitNum}]")
									}

									if (jAdnw.has("adnw_timeout")) {
										try {
											val timeout = jAdnw.getInt("adnw_timeout")
											if (timeout > 0) {
												adInfoConfig.adnwTimeout = timeout
											}
										} catch (e: JSONException) {
											adInfoConfig.adnwTimeout = 3
										}

										LogUtil.i("adfurikun", "adnw_timeout[${adInfoConfig.adnwTimeout}]")
									}

									if (jAdnw.has("adnw_initialize_interval")) {
										try {
											val interval = jAdnw.getDouble("adnw_initialize_interval")
											// Unlike init_interval, this requires a strictly
											// positive value, so 0 or a negative value leaves the
											// field at 0.
											if (interval > 0) {
												adInfoConfig.adnwInitializeInterval = (1000 * interval).toLong()
											}
										} catch (e: JSONException) {
											adInfoConfig.adnwInitializeInterval = 0
										}

										LogUtil.i("adfurikun", "adnw_initialize_interval[${adInfoConfig.adnwInitializeInterval}]")
									}

									if (jAdnw.has("check_expired_interval")) {
										try {
											val interval = jAdnw.getInt("check_expired_interval")
											if (interval > 0) {
												// Multiplying by 1000L widens to Long before the
												// product is formed, so large second counts do not
												// overflow Int. For example, 900 becomes 900000.
												adInfoConfig.checkExpiredInterval = interval * 1000L
											}
										} catch (e: JSONException) {
											adInfoConfig.checkExpiredInterval = 900000
										}

										LogUtil.i("adfurikun", "check_expired_interval[${adInfoConfig.checkExpiredInterval}]")
									}

									if (jAdnw.has("load_failed_retry_interval")) {
										try {
											val interval = jAdnw.getInt("load_failed_retry_interval")
											if (interval > 0) {
												adInfoConfig.loadFailedRetryInterval = interval * 1000L
											}
										} catch (e: JSONException) {
											adInfoConfig.loadFailedRetryInterval = 60000
										}

										LogUtil.i("adfurikun", "load_failed_retry_interval[${adInfoConfig.loadFailedRetryInterval}]")
									}

									if (jAdnw.has("load_failed_retry_mode")) {
										try {
											val mode = jAdnw.getInt("load_failed_retry_mode")
											// Only modes 1 and 2 are accepted. Anything else keeps
											// the default of 1.
											if (mode == 1 || mode == 2) {
												adInfoConfig.loadFailedRetryMode = mode
											}
										} catch (e: JSONException) {
											adInfoConfig.loadFailedRetryMode = 1
										}

										LogUtil.i("adfurikun", "load_failed_retry_mode[${adInfoConfig.loadFailedRetryMode}]")
									}

									if (jAdnw.has("top_priority_loading_adnetwork_key")) {
										try {
											// optString does not throw for a present key, so the
											// catch below is not reached in practice.
											adInfoConfig.topPriorityLoadingAdNetworkKey = jAdnw.optString("top_priority_loading_adnetwork_key")
										} catch (e: JSONException) {
											adInfoConfig.topPriorityLoadingAdNetworkKey = ""
										}

										LogUtil.i("adfurikun", "top_priority_loading_adnetwork_key[${adInfoConfig.topPriorityLoadingAdNetworkKey}]")
									}

									if (jAdnw.has("wait_for_adnetwork_response")) {
										adInfoConfig.waitForAdnetworkResponse = Util.convertJSONBooleanToInt(jAdnw.get("wait_for_adnetwork_response"), 0, 1, 0)

										LogUtil.i("adfurikun", "wait_for_adnetwork_response[${adInfoConfig.waitForAdnetworkResponse}]")
									}

									if (jAdnw.has("waiting_adnetwork_response_threshold")) {
										// optInt yields 0 for a non-numeric value, which the check
										// below turns into the default of 10.
										adInfoConfig.waitingAdnetworkResponseThreshold = jAdnw.optInt("waiting_adnetwork_response_threshold")
										if (adInfoConfig.waitingAdnetworkResponseThreshold <= 0) {
											adInfoConfig.waitingAdnetworkResponseThreshold = 10
										}

										LogUtil.i("adfurikun", "waiting_adnetwork_response_threshold[${adInfoConfig.waitingAdnetworkResponseThreshold}]")
									}

									if (jAdnw.has("load_function_timeout")) {
										adInfoConfig.loadFunctionTimeout = jAdnw.optDouble("load_function_timeout").toFloat()
										if (adInfoConfig.loadFunctionTimeout <= 0) {
											adInfoConfig.loadFunctionTimeout = 0f
										}

										LogUtil.i("adfurikun", "load_function_timeout[${adInfoConfig.loadFunctionTimeout}]")
									}

									if (jAdnw.has("resume_block_time")) {
										adInfoConfig.resumeBlockTime = jAdnw.optDouble("resume_block_time").toFloat()
										if (adInfoConfig.resumeBlockTime <= 0) {
											adInfoConfig.resumeBlockTime = 0f
										}

										LogUtil.i("adfurikun", "resume_block_time[${adInfoConfig.resumeBlockTime}]")
									}

									if (jAdnw.has("force_reload_adnetwork_keys")) {
										// A value that is not an array yields an empty list. Each
										// element is read with optString, so non-string entries
										// become their string form.
										adInfoConfig.forceReloadAdNetworkKeys = jAdnw.optJSONArray(
											"force_reload_adnetwork_keys"
										)?.let { ja ->
											(0 until ja.length()).map {
												ja.optString(it)
											}
										} ?: emptyList()

										LogUtil.i("adfurikun", "force_reload_adnetwork_keys${adInfoConfig.forceReloadAdNetworkKeys}")
									}
								} catch (e: JSONException) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"custom_params" -> {
								try {
									val jCustomParams = jInfo.getJSONObject(key)
									if (jCustomParams.has("max_key_length")) {
										// There is no range check here: any integer, including
										// zero or a negative one, is taken as is. Only a
										// non-numeric value reverts to 50.
										adInfoConfig.customMaxKeyLength = try {
											jCustomParams.getInt("max_key_length")
										} catch (e: JSONException) {
											50
										}

										LogUtil.i("adfurikun", "max_key_length[${adInfoConfig.customMaxKeyLength}]")
									}
									if (jCustomParams.has("max_value_length")) {
										adInfoConfig.customMaxValueLength = try {
											jCustomParams.getInt("max_value_length")
										} catch (e: JSONException) {
											100
										}

										LogUtil.i("adfurikun", "max_value_length[${adInfoConfig.customMaxValueLength}]")
									}

									if (jCustomParams.has("max_key_num")) {
										adInfoConfig.customMaxKeyNum = try {
											jCustomParams.getInt("max_key_num")
										} catch (e: JSONException) {
											50
										}

										LogUtil.i("adfurikun", "max_key_num[${adInfoConfig.customMaxKeyNum}]")
									}
								} catch (e: JSONException) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"viewability_definitions" -> {
								try {
									val jVimp = jInfo.getJSONObject(key)
									if (jVimp.has("pixel_rate")) {
										adInfoConfig.vimpPixelRate = try {
											jVimp.getInt("pixel_rate")
										} catch (e: JSONException) {
											50
										}

										LogUtil.i("adfurikun", "pixel_rate[${adInfoConfig.vimpPixelRate}]")
									}

									if (jVimp.has("display_time")) {
										adInfoConfig.vimpDisplayTime = try {
											// Stored as given, with no seconds-to-milliseconds
											// scaling, unlike the intervals in the adnw section.
											jVimp.getLong("display_time")
										} catch (e: JSONException) {
											1000
										}

										LogUtil.i("adfurikun", "display_time[${adInfoConfig.vimpDisplayTime}]")
									}

									if (jVimp.has("timer_interval")) {
										adInfoConfig.vimpTimerInterval = try {
											jVimp.getLong("timer_interval")
										} catch (e: JSONException) {
											1000
										}

										LogUtil.i("adfurikun", "timer_interval[${adInfoConfig.vimpTimerInterval}]")
									}
								} catch (e: JSONException) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"inventory" -> {
								try {
									val jInventory = jInfo.getJSONObject(key)
									if (jInventory.has("availability_check")) {
										// This is the only inventory field read without its own
										// try. The catch below restores 1 only when the section
										// itself is not an object.
										adInfoConfig.availabilityCheck = Util.convertJSONBooleanToInt(jInventory.get("availability_check"), 0, 1, 1)
									}

									if (jInventory.has("check_pixel_count")) {
										adInfoConfig.checkPixelCount = try {
											jInventory.getInt("check_pixel_count")
										} catch (e: JSONException) {
											10
										}
										LogUtil.i("adfurikun", "check_pixel_count[${adInfoConfig.checkPixelCount}]")
									}

									if (jInventory.has("threshold")) {
										adInfoConfig.threshold = try {
											jInventory.getInt("threshold")
										} catch (e: JSONException) {
											10
										}
										LogUtil.i("adfurikun", "threshold[${adInfoConfig.threshold}]")
									}
								} catch (e: JSONException) {
									adInfoConfig.availabilityCheck = 1
								}

								// Logged even when the key is absent or the section was malformed,
								// so the log always shows the effective value.
								LogUtil.i("adfurikun", "availability_check[${adInfoConfig.availabilityCheck}]")
							}
							"callback_check" -> {
								try {
									val jCallback = jInfo.getJSONObject(key)
									if (jCallback.has("generate_missing_callback")) {
										adInfoConfig.generateMissingCallback = Util.convertJSONBooleanToInt(jCallback.get("generate_missing_callback"), 0, 1, 0)
										LogUtil.i("adfurikun", "generate_missing_callback[${adInfoConfig.generateMissingCallback}]")
									}

									if (jCallback.has("check_ad_view")) {
										adInfoConfig.checkAdView = Util.convertJSONBooleanToInt(jCallback.get("check_ad_view"), 0, 1, 0)
										LogUtil.i("adfurikun", "check_ad_view[${adInfoConfig.checkAdView}]")
									}
								} catch (e: JSONException) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"request" -> {
								try {
									val jRequest = jInfo.getJSONObject(key)
									if (jRequest.has("next_load_interval")) {
										// getInt throws on a non-numeric value. The catch then
										// resets the field to 0, the same as the default.
										adInfoConfig.nextLoadInterval = jRequest.getInt("next_load_interval")
									}
								} catch (e: JSONException) {
									adInfoConfig.nextLoadInterval = 0
								}

								LogUtil.i("adfurikun", "next_load_interval[${adInfoConfig.nextLoadInterval}]")
							}
							"event" -> {
								// Fields here use getInt/getDouble without per-field catches. The
								// first bad value ends the section: fields before it keep their
								// parsed values, and fields after it stay at their defaults.
								// Reordering these blocks changes which values survive.
								try {
									val jEvent = jInfo.getJSONObject(key)
									if (jEvent.has("send_retry_information")) {
										adInfoConfig.sendRetryInfo =
											Util.convertJSONBooleanToInt(jEvent.get("send_retry_information"), 0, 1, 1)
										LogUtil.i("adfurikun", "send_retry_information[${adInfoConfig.sendRetryInfo}]")
									}

									if (jEvent.has("played_point_interval")) {
										// Seconds become milliseconds. For example, 5 becomes
										// 5000. Negative values are not rejected.
										adInfoConfig.playedPointInterval = jEvent.getInt("played_point_interval") * 1000L
										LogUtil.i("adfurikun", "played_point_interval[${adInfoConfig.playedPointInterval}]")
									}
									if (jEvent.has("event_level")) {
										adInfoConfig.eventLevel = jEvent.getInt("event_level")
										LogUtil.i("adfurikun", "event_level[${adInfoConfig.eventLevel}]")
									}
									if (jEvent.has("max_file_size")) {
										// A size of zero or less falls back to 1.0.
										adInfoConfig.maxFileSize = jEvent.getDouble("max_file_size").toFloat()
										if (adInfoConfig.maxFileSize <= 0) {
											adInfoConfig.maxFileSize = 1.0f
										}
										LogUtil.i("adfurikun", "max_file_size[${adInfoConfig.maxFileSize}]")
									}
									if (jEvent.has("max_queuing_event_count")) {
										adInfoConfig.maxQueuingEventCount = jEvent.getInt("max_queuing_event_count")
										if (adInfoConfig.maxQueuingEventCount <= 0) {
											adInfoConfig.maxQueuingEventCount = 500
										}
										LogUtil.i("adfurikun", "max_queuing_event_count[${adInfoConfig.maxQueuingEventCount}]")
									}
									if (jEvent.has("resend_min_interval")) {
										adInfoConfig.resendMinInterval = jEvent.getInt("resend_min_interval")
										if (adInfoConfig.resendMinInterval <= 0) {
											adInfoConfig.resendMinInterval = 3600
										}
										LogUtil.i("adfurikun", "resend_min_interval[${adInfoConfig.resendMinInterval}]")
									}
									if (jEvent.has("retry_count_for_remove")) {
										adInfoConfig.retryCountForRemove = jEvent.getInt("retry_count_for_remove")
										if (adInfoConfig.retryCountForRemove <= 0) {
											adInfoConfig.retryCountForRemove = 100
										}
										LogUtil.i("adfurikun", "retry_count_for_remove[${adInfoConfig.retryCountForRemove}]")
									}
									if (jEvent.has("remain_queue_percentage")) {
										adInfoConfig.remainQueuePercentage = jEvent.getInt("remain_queue_percentage")
										// Valid range is 0 to 100 inclusive. Anything outside it
										// becomes 50.
										if (adInfoConfig.remainQueuePercentage < 0 || adInfoConfig.remainQueuePercentage > 100) {
											adInfoConfig.remainQueuePercentage = 50
										}
										LogUtil.i("adfurikun", "remain_queue_percentage[${adInfoConfig.remainQueuePercentage}]")
									}
									if (jEvent.has("debug_log_max_length")) {
										adInfoConfig.debugLogMaxLength = jEvent.getInt("debug_log_max_length")
										if (adInfoConfig.debugLogMaxLength <= 0) {
											adInfoConfig.debugLogMaxLength = 4096
										}
										LogUtil.i("adfurikun", "debug_log_max_length[${adInfoConfig.debugLogMaxLength}]")
									}
									if (jEvent.has("debug_log_send_only_wifi")) {
										adInfoConfig.debugLogSendOnlyWifi = Util.convertJSONBooleanToInt(jEvent.get("debug_log_send_only_wifi"), 0, 1, 1)
										LogUtil.i("adfurikun", "debug_log_send_only_wifi[${adInfoConfig.debugLogSendOnlyWifi}]")
									}
								} catch (e: JSONException) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"ui_hierarchy" -> {
								try {
									val jUi = jInfo.getJSONObject(key)
									if (jUi.has("close_timing")) {
										// optInt gives 0 for a non-numeric value, so both that
										// case and non-positive seconds fall back to 2000 ms. For
										// example, 3 becomes 3000.
										adInfoConfig.uiHierarchyCloseTiming = jUi.optInt("close_timing") * 1000L
										if (adInfoConfig.uiHierarchyCloseTiming <= 0) {
											adInfoConfig.uiHierarchyCloseTiming = 2000
										}
									}
								} catch (e: JSONException) {
									adInfoConfig.uiHierarchyCloseTiming = 2000
								}

								LogUtil.i("adfurikun", "close_timing[${adInfoConfig.uiHierarchyCloseTiming}]")
							}
							"play_error" -> {
								try {
									val jPlayError = jInfo.getJSONObject(key)

									if (jPlayError.has("check_interval")) {
										// optInt turns a non-numeric value into 0 rather than
										// throwing, so a bad entry silently sets 0 here.
										adInfoConfig.playErrorCheckInterval = jPlayError.optInt("check_interval") * 1000L
									}
									LogUtil.i("adfurikun", "check_interval[${adInfoConfig.playErrorCheckInterval}]")

									if (jPlayError.has("check_count")) {
										adInfoConfig.playErrorCheckCount = jPlayError.optInt("check_count")
									}
									LogUtil.i("adfurikun", "check_count[${adInfoConfig.playErrorCheckCount}]")

									if (jPlayError.has("suspend_time")) {
										adInfoConfig.playErrorSuspendTime = jPlayError.optInt("suspend_time") * 1000L
									}
									LogUtil.i("adfurikun", "suspend_time[${adInfoConfig.playErrorSuspendTime}]")
								} catch (e: Exception) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"image_inhouse_ad" -> {
								try {
									val jImageInhouse = jInfo.getJSONObject(key)

									if (jImageInhouse.has("enough_free_space")) {
										var enoughFreeSpace = jImageInhouse.optInt("enough_free_space")
										// Valid range is 0 to 1000 inclusive. Out-of-range values
										// become 50.
										if (enoughFreeSpace < 0 || enoughFreeSpace > 1000) {
											enoughFreeSpace = 50
										}
										adInfoConfig.inhouseAdEnoughFreeSpace = enoughFreeSpace
									}
									LogUtil.i("adfurikun", "enough_free_space[${adInfoConfig.inhouseAdEnoughFreeSpace}]")

									if (jImageInhouse.has("max_cache_count")) {
										val maxCacheCount = jImageInhouse.optInt("max_cache_count")
										// Same inclusive range of 0 to 1000 as enough_free_space.
										// Out-of-range values become 20.
										if (maxCacheCount in 0..1000) {
											adInfoConfig.inhouseAdMaxCacheCount = maxCacheCount
										} else {
											adInfoConfig.inhouseAdMaxCacheCount = 20
										}
									}
									LogUtil.i("adfurikun", "max_cache_count[${adInfoConfig.inhouseAdMaxCacheCount}]")
								} catch (e: Exception) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"failover" -> {
								try {
									val jFailover = jInfo.getJSONObject(key)

									if (jFailover.has("getinfo_fail_count")) {
										// No range check. A non-numeric value becomes 0 through
										// optInt.
										adInfoConfig.getinfoFailCount = jFailover.optInt("getinfo_fail_count")
									}
									LogUtil.i("adfurikun", "getinfo_fail_count[${adInfoConfig.getinfoFailCount}]")

									if (jFailover.has("loading_adnetwork_key")) {
										adInfoConfig.loadingAdnetworkKey = jFailover.optString("loading_adnetwork_key")
									}
									LogUtil.i("adfurikun", "loading_adnetwork_key[${adInfoConfig.loadingAdnetworkKey}]")
								} catch (e: Exception) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"network_monitoring" -> {
								try {
									val jMonitoring = jInfo.getJSONObject(key)
									if (jMonitoring.has("enable")) {
										adInfoConfig.networkMonitoringEnable = Util.convertJSONBooleanToInt(jMonitoring.get("enable"), 0, 1, 0)

										LogUtil.i("adfurikun", "network_monitoring_enable[${adInfoConfig.networkMonitoringEnable}]")
									}
									if (jMonitoring.has("minimum_version")) {
										adInfoConfig.networkMonitoringMinimumVersion = jMonitoring.optString("minimum_version")
										// optString renders a JSON null as the text "null", which
										// is mapped to an empty string here.
										if (adInfoConfig.networkMonitoringMinimumVersion == "null") {
											adInfoConfig.networkMonitoringMinimumVersion = ""
										}
										LogUtil.i("adfurikun", "network_monitoring_minimum_version[${adInfoConfig.networkMonitoringMinimumVersion}]")
									}
									if (jMonitoring.has("sampling_rate")) {
										val rate = jMonitoring.get("sampling_rate")
										// Only a value parsed as an Int is taken. A decimal such
										// as 50.0, a numeric string or a number too large for Int
										// is ignored, and the previous value is kept.
										if (rate is Int) {
											adInfoConfig.networkMonitoringSamplingRate = jMonitoring.optInt("sampling_rate")
										}
										LogUtil.i("adfurikun", "network_monitoring_sampling_rate[${adInfoConfig.networkMonitoringSamplingRate}]")
									}
								} catch (e: Exception) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							"frequency" -> {
								try {
									val jFreq = jInfo.getJSONObject(key)
									if (jFreq.has("playback_frequency")) {
										adInfoConfig.playbackFrequency = jFreq.optInt("playback_frequency")
										// Valid range is 0 to 999. Out-of-range values reset to 0.
										if(adInfoConfig.playbackFrequency < 0 || adInfoConfig.playbackFrequency > 999) {
											adInfoConfig.playbackFrequency = 0
										}

										LogUtil.i("adfurikun", "playback_frequency[${adInfoConfig.playbackFrequency}]")
									}
									if (jFreq.has("playback_interval")) {
										adInfoConfig.playbackFrequencyInterval = jFreq.optInt("playback_interval")
										// Valid range is 1 to 99. Out-of-range values, including
										// 0, reset to 1.
										if(adInfoConfig.playbackFrequencyInterval < 1 || adInfoConfig.playbackFrequencyInterval > 99) {
											adInfoConfig.playbackFrequencyInterval = 1
										}

										LogUtil.i("adfurikun", "playback_interval[${adInfoConfig.playbackFrequencyInterval}]")
									}
								} catch (e: Exception) {
									// a malformed section is skipped; parsing continues with the next key
								}
							}
							else -> {
							}
						}
					}
				} catch (e: JSONException) {
					// Reached only when the top-level text is not a JSON object. Every section
					// handler catches its own errors.
					LogUtil.e("adfurikun", "JSONException")
					LogUtil.e("adfurikun", e)

					// Reports the parse failure with the app id so it is visible outside the
					// device log.
					AdfurikunEventTracker.sendSevereError(errorDescription = e.localizedMessage, appId = adInfo.appId)
				}
			}
			// Assigned after all parsing, so a top-level failure still leaves a complete config on
			// adInfo, never a null one.
			adInfo.adInfoConfig = adInfoConfig
		}
	}
}
