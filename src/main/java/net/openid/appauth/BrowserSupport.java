/*
 * Chooses the browser used for authorization and shapes the intents sent to it.
 * cacheBrowserPackage queries every web VIEW handler and keeps those BrowserPackageHelper accepts.
 * It picks one with selectBrowser, caches its ResolveInfo here and writes its package into the
 * helper's cached field, so findBrowserPackage elsewhere returns the same choice. createViewIntent
 * then aims at the cached activity, and removeSessionIfUntrusted strips the Custom Tabs session
 * extra unless the chosen package passes a signature check. Calls made before cacheBrowserPackage
 * see no cached activity and rely on the helper's own search.
 */
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BrowserSupport {
    private static final Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
    private Context context;
    private SignatureVerifier signatureVerifier;
    /**
     * Set by the first resolveBrowserPackage that finds a browser and never cleared; a null
     * selection leaves it null, so a later call searches again.
     */
    private ResolveInfo cachedInfo = null;

    public BrowserSupport(Context context) {
        this(context, new SignatureVerifier(context));
    }

    BrowserSupport(Context context, SignatureVerifier signatureVerifier) {
        this.context = context;
        this.signatureVerifier = signatureVerifier;
    }

    private String resolveBrowserPackage(BrowserPackageHelper browserPackageHelper) {
        if (cachedInfo != null) {
            return cachedInfo.activityInfo.packageName;
        }

        PackageManager packageManager = context.getPackageManager();
        int flags = PackageManager.GET_RESOLVED_FILTER;

        // From API 23, MATCH_ALL stops the platform from filtering the returned handlers, so more
        // candidates reach filterBrowsers.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PackageManager.MATCH_ALL;
        }

        List<ResolveInfo> list = packageManager.queryIntentActivities(viewIntent, flags);
        List<ResolveInfo> browsers = filterBrowsers(browserPackageHelper, list);
        cachedInfo = selectBrowser(browsers);

        if (cachedInfo != null) {
            return cachedInfo.activityInfo.packageName;
        }

        return null;
    }

    private boolean isExcludedPackage(String packageName) {
        return packageName.equals("jp.softbank.mb.parentalcontrols");
    }

    private boolean isTrustedPackage(String packageName) {
        boolean result = false;

        if ("com.android.chrome".equals(packageName)) {
            // Only this one package name can pass, and only when signatureVerifier confirms it
            // against the fixed expected value; any other name, including null, returns false.
            result = signatureVerifier.verify(packageName, "f0fd6c5b410f25cb25c3b53346c8972fae30f8ee7411df910480ad6b2d60db83");
        }

        return result;
    }

    private List<ResolveInfo> filterBrowsers(BrowserPackageHelper browserPackageHelper, List<ResolveInfo> resolveInfos) {
        List<ResolveInfo> browsers = new ArrayList<>();

        for (ResolveInfo resolveInfo : resolveInfos) {
            if (browserPackageHelper.isBrowserCandidate(resolveInfo)) {
                browsers.add(resolveInfo);
            }
        }

        return browsers;
    }

    /**
     * Create an intent for ACTION_VIEW using the supplied Uri.
     *
     * If a browser has already been resolved by {@code cacheBrowserPackage},
     * the intent targets that browser's activity.
     */
    public Intent createViewIntent(Uri contentUri) {
        Intent intent = new Intent("android.intent.action.VIEW", contentUri);

        if (cachedInfo != null) {
            ActivityInfo info = cachedInfo.activityInfo;
            intent.setClassName(info.packageName, info.name);
        }

        return intent;
    }

    /**
     * Perform a lookup for matching browsers and cache a positive result.
     *
     * @throws XflagTokenException if no browser is available on the device.
     */
    public void cacheBrowserPackage() throws XflagTokenException {
        BrowserPackageHelper browserPackageHelper = BrowserPackageHelper.getInstance();
        String browserPackage = resolveBrowserPackage(browserPackageHelper);

        if (browserPackage == null) {
            // Finding no browser is reported as an exception rather than a null return.
            throw new XflagTokenException(126, "no available browsers");
        }

        try {
            // Writing the helper's private cache field makes later findBrowserPackage calls, such
            // as those in XflagAuthorizationService and removeSessionIfUntrusted, return this
            // selection without their own search. If the field cannot be set, those calls keep
            // using the helper's search.
            Field packageField = BrowserPackageHelper.class.getDeclaredField("a");
            packageField.setAccessible(true);
            packageField.set(browserPackageHelper, browserPackage);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // ignore
        }
    }

    boolean allExcludedPackages(List<ResolveInfo> list) {
        // An empty list returns false, so selectBrowser does not take element 0 of an empty list;
        // its loop then runs over nothing and it returns null.
        if (list.isEmpty()) {
            return false;
        }

        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;

            if (!isExcludedPackage(packageName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Remove the CustomTabsSession from the intent unless the browser
     * package is a known trusted package.
     */
    public void removeSessionIfUntrusted(CustomTabsIntent builder) {
        Intent intent = builder.intent;
        String packageName = BrowserPackageHelper.getInstance().findBrowserPackage(context);

        // A null package from the helper also fails the check, so the session extra is removed.
        if (!isTrustedPackage(packageName)) {
            intent.removeExtra(CustomTabsIntent.EXTRA_SESSION);
        }
    }

    // If browsers contain an excluded package and an another package,
    // select the another one.
    // Otherwise, do usual selection.
    ResolveInfo selectBrowser(List<ResolveInfo> browsers) {
        // Example: a list holding only the excluded package returns that entry. For the excluded
        // package, P and Q, where only Q passes isTrustedPackage, the result is Q; if neither
        // passes, it is P, the first non-excluded entry.
        if (allExcludedPackages(browsers)) {
            return browsers.get(0);
        }

        ResolveInfo standard = null;

        for (ResolveInfo resolveInfo : browsers) {
            String packageName = resolveInfo.activityInfo.packageName;

            if (isExcludedPackage(packageName)) {
                continue;
            }

            if (isTrustedPackage(packageName)) {
                return resolveInfo;
            }

            if (standard == null) {
                standard = resolveInfo;
            }
        }

        return standard;
    }
}
