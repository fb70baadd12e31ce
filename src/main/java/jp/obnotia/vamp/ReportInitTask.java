package jp.obnotia.vamp;

import android.content.Context;
import android.content.pm.PackageManager;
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
            VAMPReport.InitializationListener initializationListener = this.listener;
            if (initializationListener != null) {
                initializationListener.onInitialized();
                return;
            }
            return;
        }
        Context context = this.context;
        if (context != null) {
            // Stays empty if the package lookup fails.
            this.report.appVersion = "";
            PackageManager packageManager = context.getPackageManager();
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
                // 2 and 1 are the Configuration landscape and portrait values; any other value
                // leaves orientation as it was.
                if (orientation == 2) {
                    this.report.orientation = "landscape";
                } else if (orientation == 1) {
                    this.report.orientation = "portrait";
                }
                this.report.packageName = this.context.getPackageName();
                this.report.initialized = true;
                VAMPReport.InitializationListener initializedListener = this.listener;
                if (initializedListener != null) {
                    initializedListener.onInitialized();
                }
            }
        }
    }
}
