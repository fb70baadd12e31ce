/*
 * Robolectric tests of the sign-in redirect flow. Opening the authorization page stores the
 * request in AccountPreferences under its state and starts a custom tab. A browser return is
 * simulated by launching the redirect receiver activity with a VIEW intent. The receiver forwards
 * to LoginActivity only when the returned state matches a stored request, which it then removes.
 * So each test saves the request before every redirect it expects to succeed.
 */
package net.openid.appauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInRedirectTest {
    /**
     * Serves as the request's redirect URI and as the base of every simulated return.
     */
    private static final String REDIRECT = "jp.co.oblato.monsterstriketw:/oauth2redirect";

    private Context app;
    private AuthorizationRequest request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse("https://account.example/authorize"), Uri.parse("https://account.example/token"));
        // The tests use request.state as the key for the stored request and put it in each
        // redirect query.
        request = new AuthorizationRequest.Builder(configuration, "game-client", ResponseTypeValues.CODE, Uri.parse(REDIRECT)).build();
    }

    private SharedPreferences stored() {
        // This is the preferences file the account code writes to. The tests read its raw keys
        // authorization_response and redirect_forwarded directly.
        return app.getSharedPreferences("com.garnevo.skewer.account", Context.MODE_PRIVATE);
    }

    /** The browser redirects back with uri; what the receiver hands on (null for nothing). */
    private Intent redirect(String uri) {
        // Every case finishes the receiver. getNextStartedActivity gives null when the receiver
        // started nothing, which the negative tests rely on.
        Activity receiver = Robolectric.buildActivity(XflagRedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertTrue(receiver.isFinishing());
        return shadowOf(receiver).getNextStartedActivity();
    }

    @Test
    public void openAuthorizationPageStoresTheRequestAndStartsTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new XflagAuthorizationService(activity).openAuthorizationPage(request, new CustomTabsIntent.Builder().build());
        assertNotNull(new AccountPreferences(app).getAuthorizationRequest(request.state));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(request.toUri(), browser.getData());
        // The tab must be built with its title hidden, and -1 is returned if the extra is absent.
        assertEquals(CustomTabsIntent.NO_TITLE, browser.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
    }

    @Test
    public void withoutABrowserNothingIsBoundAndTheTabKeepsNoSession() {
        // The Robolectric package manager lists no browser here, so no custom tabs session exists
        // to attach.
        CustomTabsIntent tab = new BrowserHandler(app).getIntentBuilder().build();
        new BrowserSupport(app).removeSessionIfUntrusted(tab);
        assertFalse(tab.intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void redirectWithTheStoredStateSavesTheResponseAndBringsLoginToTheFront() {
        new AccountPreferences(app).saveAuthorizationRequest(request);
        Intent login = redirect(REDIRECT + "?state=" + request.state + "&code=abc");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(stored().getString("authorization_response", "").contains("abc"));
        assertTrue(stored().getBoolean("redirect_forwarded", false));
        // The matched request is consumed, so a second redirect with the same state would find
        // nothing.
        assertNull(new AccountPreferences(app).getAuthorizationRequest(request.state));
    }

    @Test
    public void errorRedirectHandsOnTheErrorAndItsUrl() {
        new AccountPreferences(app).saveAuthorizationRequest(request);
        // The url query parameter travels as a separate extra next to the error, and no response
        // is saved.
        Intent login = redirect(REDIRECT + "?state=" + request.state + "&error=access_denied&url=https://game.example/help");
        assertEquals("access_denied", AuthorizationException.fromIntent(login).error);
        assertEquals("https://game.example/help", login.getStringExtra("url"));
        assertFalse(stored().contains("authorization_response"));

        // The request is saved again because the first redirect removed it. Without a url
        // parameter, the extra is absent.
        new AccountPreferences(app).saveAuthorizationRequest(request);
        assertFalse(redirect(REDIRECT + "?state=" + request.state + "&error=access_denied").hasExtra("url"));
    }

    @Test
    public void unknownStateOrOpaqueUriForwardsNothing() {
        new AccountPreferences(app).saveAuthorizationRequest(request);
        // A state of "other" matches nothing, and a mailto URI is opaque, so there is no query to
        // read. Neither starts an activity, and the stored request stays.
        assertNull(redirect(REDIRECT + "?state=other&code=abc"));
        assertNull(redirect("mailto:player@example.com"));
        assertNotNull(new AccountPreferences(app).getAuthorizationRequest(request.state));
    }
}
