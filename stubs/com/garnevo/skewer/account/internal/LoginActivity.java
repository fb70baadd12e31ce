/*
 * Stand-in for the account service's sign-in screen (a sign-in service, not here): the redirect
 * brings it to the front with the stored response.
 */
package com.garnevo.skewer.account.internal;

import android.app.Activity;

public class LoginActivity extends Activity {
}
