package jp.obnotia.vamp;

import android.content.Context;
import android.os.Build;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.obnotia.vamp.i.ConfigManager;
import jp.obnotia.vamp.j.a.ReportException;
import jp.obnotia.vamp.j.c.NetworkUtil;

/**
 * Runs on its own worker thread and builds one JSON payload per report.
 */
class ReportSendTask implements Runnable {
    final VAMPReport report;
    final ReportData requestData;
    final Context context;

    ReportSendTask(VAMPReport report, ReportData requestData, Context context) {
        this.report = report;
        this.requestData = requestData;
        this.context = context;
    }

    @Override
    public void run() {
        Map<String, String> map = this.requestData.toMap();
        JSONArray dataArray = new JSONArray();
        JSONObject json = new JSONObject();
        NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(this.context);
        // Network types other than WIFI and MOBILE are sent as "unknown".
        String network = "unknown";
        if (networkType == NetworkUtil.NetworkType.WIFI) {
            network = "wifi";
        } else if (networkType == NetworkUtil.NetworkType.MOBILE) {
            network = "carrier";
        }
        try {
            json.put("device", Build.MODEL);
            json.put("os", "android");
            json.put("osv", Build.VERSION.RELEASE);
            json.put("package", this.report.packageName);
            json.put("appv", this.report.appVersion);
            json.put("test_mode", VAMP.isTestMode());
            json.put("debug_mode", VAMP.isDebugMode());
            // orientation may still be null here, in which case put leaves "do" out of the
            // payload.
            json.put("do", this.report.orientation);
            json.put("network", network);
            // "data" is an array, but it always holds a single entry built from this report's map.
            dataArray.put(new JSONObject(map));
            json.put("data", dataArray);
            try {
                // The config is read again for the log URL; if that read fails, the report is
                // dropped.
                VAMPReport.postLog(this.report, json, ConfigManager.getInstance().getConfigResult(this.context).logUrl);
            } catch (ReportException | JSONException e) {
                e.getMessage();
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }
}
