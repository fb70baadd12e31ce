/*
 * Picks one browser package for the device and remembers it in a shared singleton.
 * findBrowserPackage asks the package manager for activities that handle a plain web VIEW intent
 * and keeps those that isBrowserCandidate accepts. It prefers the first one that also exposes a
 * Custom Tabs service and otherwise falls back to the first candidate. The result is kept in field
 * a, which later calls return without a new query; BrowserSupport may also overwrite that field by
 * reflection.
 */
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Iterator;
import java.util.List;

class BrowserPackageHelper {
    // Looked up by name via reflection in BrowserSupport.
    private String a;
    private static BrowserPackageHelper instance;
    static final Intent BROWSER_INTENT = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));

    private BrowserPackageHelper() {
    }

    /**
     * The package manager resolves this service intent only if the named package declares the
     * Custom Tabs service action.
     */
    private boolean hasCustomTabsService(PackageManager packageManager, String packageName) {
        Intent serviceIntent = (new Intent()).setAction("android.support.customtabs.action.CustomTabsService").setPackage(packageName);

        return packageManager.resolveService(serviceIntent, 0) != null;
    }

    public static synchronized BrowserPackageHelper getInstance() {
        if (instance == null) {
            instance = new BrowserPackageHelper();
        }

        return instance;
    }

    public String findBrowserPackage(Context context) {
        if (this.a != null) {
            return this.a;
        } else {
            PackageManager packageManager = context.getPackageManager();
            // GET_RESOLVED_FILTER fills in each ResolveInfo.filter, which isBrowserCandidate
            // reads.
            List resolveInfos = packageManager.queryIntentActivities(BROWSER_INTENT, PackageManager.GET_RESOLVED_FILTER);
            ResolveInfo defaultViewHandlerInfo = null;
            Iterator iterator = resolveInfos.iterator();

            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                if (this.isBrowserCandidate(resolveInfo)) {
                    if (defaultViewHandlerInfo == null) {
                        defaultViewHandlerInfo = resolveInfo;
                    }

                    if (this.hasCustomTabsService(packageManager, resolveInfo.activityInfo.packageName)) {
                        return this.a = resolveInfo.activityInfo.packageName;
                    }
                }
            }

            // When there is no candidate the result is null, and null is not treated as cached, so
            // the next call queries again.
            if (defaultViewHandlerInfo != null) {
                this.a = defaultViewHandlerInfo.activityInfo.packageName;
            } else {
                this.a = null;
            }

            return this.a;
        }
    }

    public boolean isBrowserCandidate(ResolveInfo resolveInfo) {
        // An app whose filter names particular hosts has authorities and is skipped; a general
        // browser lists schemes but no hosts.
        if (resolveInfo.filter.hasAction("android.intent.action.VIEW") && resolveInfo.filter.hasCategory("android.intent.category.BROWSABLE") && resolveInfo.filter.schemesIterator() != null && resolveInfo.filter.authoritiesIterator() == null) {
            Iterator schemeIterator = resolveInfo.filter.schemesIterator();
            boolean checkHttp = false;
            boolean checkHttps = false;

            while (schemeIterator.hasNext()) {
                String scheme = (String) schemeIterator.next();
                checkHttp |= "http".equals(scheme);
                checkHttps |= "https".equals(scheme);
                // Both schemes are needed: a filter listing http and https returns true, while one
                // listing only https finishes the loop and returns false.
                if (checkHttp && checkHttps) {
                    return true;
                }
            }
        }

        return false;
    }
}
