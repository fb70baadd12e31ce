package jp.obnotia.vamp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Runs on the main thread and fills the report's package name, app version and orientation once,
 * then notifies the listener.
 */
class ReportInitTask implements Runnable {
    final VAMPReport report;
    final VAMPReport.InitializationListener listener;
    final Context context;

    ReportInitTask(VAMPReport report, VAMPReport.InitializationListener listener, Context context) {
        this.report = report;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        // Already initialized: only the listener is notified.
        if (this.report.initialized) {
            if (this.listener != null) {
                this.listener.onInitialized();
                return;
            }
            return;
        }
        if (this.context != null) {
            // Stays empty if the package lookup fails.
            this.report.appVersion = "";
            PackageManager packageManager = this.context.getPackageManager();
            try {
                this.report.appVersion = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
            Resources resources = this.context.getResources();
            // With null resources, initialized stays false and the listener is never called, so
            // this report is dropped and the next send tries again.
            if (resources != null) {
                int orientation = resources.getConfiguration().orientation;
                // Any other value leaves orientation as it was.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.report.orientation = "landscape";
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.report.orientation = "portrait";
                }
                this.report.packageName = this.context.getPackageName();
                this.report.initialized = true;
                if (this.listener != null) {
                    this.listener.onInitialized();
                }
            }
        }
    }
}
