package jp.obnotia.vamp;

import jp.obnotia.vamp.j.c.HttpCallback;
import jp.obnotia.vamp.j.c.HttpResponse;

/**
 * Only measures the request time; the report argument is not kept.
 */
class ReportCallback implements HttpCallback {
    final long startTimeMillis;

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        // Elapsed time is shown in seconds, for example 1500 ms gives 1.5 sec.
        String elapsedMessage = "Elapsed time = " + (System.currentTimeMillis() - this.startTimeMillis) / 1000.0f + " sec";
    }

    @Override
    public void onFail(String error) {
        long elapsedMillis = System.currentTimeMillis() - this.startTimeMillis;
        String failureMessage = "Failed to send logs. " + error;
        String elapsedMessage = "Elapsed time = " + elapsedMillis / 1000.0f + " sec";
    }

    ReportCallback(VAMPReport report, long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }
}
