/*
 * Receives the browser redirect and looks up the request that XflagAuthorizationService saved
 * under the same state. It then either stores a parsed response in preferences or packs an error
 * into the intent that reopens LoginActivity.
 */
package net.openid.appauth;

import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;

/**
 * Handles the redirection step from the OAuth provider in a browser.
 * The response is matched to the stored request by its state, stored,
 * and then {@link LoginActivity} is brought to the front.
 */
public class XflagRedirectUriReceiverActivity extends Activity {

  /**
   * Clock handed to the response builder's fromUri when a successful redirect is parsed.
   */
  private Clock clock = SystemClock.INSTANCE;

  public XflagRedirectUriReceiverActivity() {
  }

    public void addRedirectUrl(Intent intent, Uri uri) {
        // Only a non-empty url query parameter is copied, under the same key; onCreate calls this
        // only on the error path.
        String next = uri.getQueryParameter("url");
        if (next != null && !next.isEmpty()) {
            intent.putExtra("url", next);
        }
    }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent responseIntent = getIntent();
    Uri responseUri = responseIntent.getData();
    if (responseUri == null || !responseUri.isHierarchical()) {
      // Uri empty or not appropriate
      finish();
    } else {
        String state = responseUri.getQueryParameter("state");

        AccountPreferences preferences = new AccountPreferences(this);
        AuthorizationRequest request = preferences.getAuthorizationRequest(state);

        // The request is removed before the null check, so a repeated redirect with the same state
        // finds no request and is only logged.
        preferences.removeAuthorizationRequest(state); // clean the request anyway

        if (request != null) {
          Intent completeIntent = new Intent(this, LoginActivity.class);
          // The error parameter selects this path whenever it is present, even if its value is
          // empty.
          if (responseUri.getQueryParameterNames().contains(AuthorizationException.PARAM_ERROR)) {
            String reason = responseUri.getQueryParameter(AuthorizationException.PARAM_ERROR);
            AuthorizationException ex = AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.AuthorizationRequestErrors.byString(reason),
                    reason,
                    responseUri.getQueryParameter(AuthorizationException.PARAM_ERROR_DESCRIPTION),
                    UriUtil.parseUriIfAvailable(responseUri.getQueryParameter(AuthorizationException.PARAM_ERROR_URI)));

            Intent intent = ex.toIntent();
            addRedirectUrl(intent, responseUri);
            completeIntent.putExtras(intent);

          } else {
            AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                    .fromUri(responseUri, clock)
                    .build();

            // On success the response goes into preferences rather than the intent; on error the
            // exception travels as intent extras instead.
            preferences.saveAuthorizationResponse(response);
          }

          Logger.debug("Forwarding redirect");
          preferences.setRedirectForwarded(true);

          // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task instead of
          // stacking a new one, and closes the activities above it.
          completeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

          startActivity(completeIntent);
        } else {
          Logger.error("Response received for unknown request with state %s", state);
        }

        // Reached on both the matched and unmatched paths, so this activity does not stay on the
        // back stack.
        finish();
    }
  }
}
