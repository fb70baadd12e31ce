/*
 * Launches the authorization endpoint in a browser through a prepared Custom Tabs intent. The
 * request is saved to AccountPreferences first, so XflagRedirectUriReceiverActivity can look it up
 * by its state when the browser redirects back.
 */
package net.openid.appauth;

import net.openid.appauth.internal.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.internal.AccountPreferences;

public class XflagAuthorizationService extends AuthorizationService {
    public XflagAuthorizationService(Context context) {
        super(context);
    }

    public void openAuthorizationPage(AuthorizationRequest request, CustomTabsIntent builder) {
        Uri authRequest = request.toUri();
        AccountPreferences preferences = new AccountPreferences(this.mContext);

        preferences.saveAuthorizationRequest(request);

        Intent intent = builder.intent;

        intent.setData(authRequest);

        // A package already set on the intent wins; otherwise the helper's choice is used, which
        // may be null if no browser was found.
        if (TextUtils.isEmpty(intent.getPackage())) {
            intent.setPackage(BrowserPackageHelper.getInstance().findBrowserPackage(this.mContext));
        }

        Logger.debug("Using %s as browser for auth", intent.getPackage());

        intent.putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, CustomTabsIntent.NO_TITLE);
        Logger.debug("Initiating authorization request to %s", request.configuration.authorizationEndpoint);
        this.mContext.startActivity(intent);
    }
}
