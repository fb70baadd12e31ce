package jp.obnotia.vamp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.obnotia.vamp.i.ConfigManager;
import jp.obnotia.vamp.i.ConfigResult;
import jp.obnotia.vamp.j.a.ReportException;
import jp.obnotia.vamp.j.c.HttpClient;
import jp.obnotia.vamp.j.c.HttpMethod;
import jp.obnotia.vamp.j.c.HttpRequest;
import jp.obnotia.vamp.j.e.TextUtil;

/**
 * {@link VAMP} report manager.
 *
 * It sends report data to the cloud log server.
 */

class VAMPReport {

    /**
     * Guards the one-time creation in getInstance; instance is volatile so a thread that skips the
     * lock still sees a fully built object.
     */
    private static final Object instanceLock = new Object();
    private static volatile VAMPReport instance = null;

    boolean initialized = false;
    String packageName;
    String appVersion;
    String orientation;

    public void send(
            final Context context,
            final ReportData requestData,
            final VAMPManager.VAMPState state,
            @Nullable final VAMPError error,
            final String placementId) {

        if (context == null || requestData == null) {
            return;
        }

        // Any one of these settings is enough to turn cloud logging off: denied consent,
        // child-directed, or under the age of consent.
        final boolean inPersonalized =
                VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.DENIED ||
                VAMPPrivacySettings.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE ||
                VAMPPrivacySettings.getUnderAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE;

        // canLog is 0 exactly when one of those privacy settings holds, and then nothing is
        // fetched or sent.
        final int canLog = inPersonalized ? 0 : 1;

        if (canLog == 0) {
            return;
        }

        // Config must be fetched first because the show policy and the log URL come from it; a
        // failed fetch drops this report.
        ConfigManager.getInstance().fetch(context, new ConfigManager.ConfigFetchListener() {
            @Override
            public void onFetched(boolean result) {
                if (!result) {
                    return;
                }
                try {
                    ConfigResult configResult = ConfigManager.getInstance().getConfigResult(context);

                    ConfigResult.ShowPolicy showPolicy = configResult.getShowPolicy(placementId);
                    // Under SHOW, LOADING and LOADED states are not reported. Under
                    // SHOW_EXCEPT_USER_CANCEL, USER_CANCEL errors are skipped as well. Any other
                    // policy reports every state.
                    if (showPolicy == ConfigResult.ShowPolicy.SHOW) {
                        if (state == VAMPManager.VAMPState.LOADING
                                || state == VAMPManager.VAMPState.LOADED) {
                            String message = "Cloud-log is not available for placementID(" + placementId + ")";
                            return;
                        }
                    } else if (showPolicy == ConfigResult.ShowPolicy.SHOW_EXCEPT_USER_CANCEL) {
                        if (state == VAMPManager.VAMPState.LOADING
                                || state == VAMPManager.VAMPState.LOADED
                                || error == VAMPError.USER_CANCEL) {
                            String message = "Cloud-log is not available for placementID(" + placementId + ")";
                            return;
                        }
                    }
                } catch (ReportException | JSONException | ConfigResult.ConfigException ee) {
                    return;
                }

                // Initialization runs on the main thread, and sending then moves to a new thread,
                // so the HTTP request is not made on the main thread.
                VAMPReport.this.initialize(context, new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        VAMPReport.this.collectAndSend(context, requestData);
                    }
                });
            }
        });
    }

    /**
     * The task is always posted, even when already initialized, so the listener fires later on the
     * main thread and never inside this call.
     */
    private void initialize(Context context, @Nullable InitializationListener listener) {
        new Handler(Looper.getMainLooper())
                .post(new ReportInitTask(this, listener, context));
    }

    //
    // Utility Methods
    //
    private void collectAndSend(Context context, ReportData requestData) {
        // Each report starts its own thread; threads are not reused.
        new Thread(new ReportSendTask(this, requestData, context)).start();
    }

    static void postLog(
            final VAMPReport report,
            JSONObject jsonObject,
            @Nullable String url) {

        // A null or empty URL sends nothing.
        if (!TextUtil.isEmpty(url)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Vamp-Token", "YOUR_VAMP_TOKEN");

            String urlMessage = "cloud log url:" + url;
            // Taken just before sending so ReportCallback can measure how long the request took.
            final long startTimeMillis = System.currentTimeMillis();
            HttpRequest request = new HttpRequest(url)
                    .setMethod(HttpMethod.POST)
                    .setBody(jsonObject.toString())
                    .setHeaders(headers);
            HttpClient.getInstance().send(request, new ReportCallback(report, startTimeMillis));
            String jsonMessage = "json:" + jsonObject.toString();
        }

    }

    //
    // Singleton Methods
    //

    public static VAMPReport getInstance() {
        // Double-checked locking: the unsynchronized check avoids the lock once the instance
        // exists, and the second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VAMPReport();
                }
            }
        }
        return instance;
    }

    //
    // Inner Interface
    //

    interface InitializationListener {
        void onInitialized();
    }
}
