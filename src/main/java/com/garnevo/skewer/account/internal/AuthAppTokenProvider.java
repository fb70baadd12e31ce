/*
 * Obtains a delegated token for this client from an account authenticator through AccountManager
 * and turns it into an XflagAccount. login and loginIfAccountExists first run
 * hasTrustedAuthenticator, then either start addAccount or call fetchAuthToken, which requires
 * exactly one account and requests a token whose type is the client id. Results arrive
 * asynchronously in AccountManagerCallback instances and are passed on to the
 * AuthenticatorCallback as onAuthToken, onAuthIntentRequest, onCancel or onFail with a numeric
 * XflagTokenException code. refreshTokens repeats the token request for every account but only
 * logs success. The client id and signer are fixed at construction and shared by every request.
 */
package com.garnevo.skewer.account.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.Log;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.XflagAccountProvider.AuthenticatorCallback;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.io.IOException;

/**
 * Gets delegated tokens for this client from the authenticator of type "com.garnevo.auth.account"
 * through AccountManager. Every outcome is reported through an AuthenticatorCallback rather than a
 * return value.
 */
public class AuthAppTokenProvider {

    static final String TAG = AuthAppTokenProvider.class.getSimpleName();
    /**
     * Value from clientInfo.a(); used as the authTokenType for getAuthToken and addAccount and as
     * the client id given to XflagAccount.fromDelegatedTokenJson.
     */
    private final String clientId;

    /**
     * Built once from clientInfo.b() and handed to XflagAccount.fromDelegatedTokenJson for each
     * token received.
     */
    private final TokenSigner signer;

    /**
     * When true, hasTrustedAuthenticator accepts the authenticator by its type alone and
     * signatureVerifier is not consulted.
     */
    private final boolean skipVerification;
    private final SignatureVerifier signatureVerifier;
    /**
     * Obtained once from the context; every account lookup, token request and account creation
     * goes through it.
     */
    final AccountManager accountManager;

    public AuthAppTokenProvider(@NonNull Context context,
                                @NonNull XflagAccountProvider.ClientInfo clientInfo, boolean skipSignatureVerification) {
        this.accountManager = AccountManager.get(context);
        this.clientId = clientInfo.a();

        this.signer = new ObfuscatedSigner(clientInfo.b());
        this.skipVerification = skipSignatureVerification;
        signatureVerifier = new SignatureVerifier(context);
    }

    /**
     * A null token string reports code 101; otherwise only the payload extracted by
     * TokenUtil.getPayload is parsed, together with clientId and signer.
     */
    private XflagAccount toXflagAccount(String tokenJsonString)
            throws XflagTokenException {
        if (tokenJsonString == null) {
            throw new XflagTokenException(101);
        } else {
            return XflagAccount.fromDelegatedTokenJson(clientId,
                    TokenUtil.getPayload(tokenJsonString), signer);
        }
    }

    private void fetchAuthToken(Account[] accounts, final XflagAccountProvider.AuthenticatorCallback callback) {
        // Exactly one account is required; zero or several fail with code 121 and the count in the
        // message, so two accounts give "account count:2".
        if (accounts.length != 1) {
            callback.onFail(new XflagTokenException(121,
                    "account count:" + accounts.length));
        } else {
            Bundle options = new Bundle();
            // notifyAuthFailure is true, so the authenticator may post its own notification when
            // user input is needed; the null handler makes the callback run on the main thread.
            accountManager.getAuthToken(accounts[0], clientId, options, true, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    Bundle result;
                    try {
                        // The operation has finished when the callback runs; a cancel maps to
                        // onCancel, while I/O and authenticator errors both map to code 101.
                        result = future.getResult();
                    } catch (OperationCanceledException oce) {
                        callback.onCancel();
                        return;
                    } catch (IOException ioe) {
                        callback.onFail(new XflagTokenException(101,
                                ioe));
                        return;
                    } catch (AuthenticatorException ae) {
                        callback.onFail(new XflagTokenException(101,
                                ae));
                        return;
                    }
                    // Bundle.getBoolean returns false for a missing key, so only an explicit true
                    // takes the token path.
                    boolean isAuthSucceeded = result.getBoolean("booleanResult");
                    if (isAuthSucceeded) {
                        try {
                            // Exceptions from parsing the token are turned into onFail instead of
                            // escaping the callback.
                            callback.onAuthToken(toXflagAccount(result.getString("authtoken")));
                        } catch (XflagTokenException te) {
                            callback.onFail(te);
                        }
                    } else if (result.containsKey("sign_in_intent")) {
                        // The authenticator needs user interaction; the Intent is handed to the
                        // caller to launch rather than started here.
                        callback.onAuthIntentRequest((Intent) result.getParcelable("sign_in_intent"));
                    } else {
                        // Neither success nor a sign-in intent: reported as the generic failure
                        // 101.
                        callback.onFail(new XflagTokenException(101));
                    }
                }
            }, null);
        }
    }

    /**
     * Only the first authenticator of this type is examined, because of the break. With
     * skipVerification the type alone decides; otherwise the result of signatureVerifier.verify for its
     * package decides. No such authenticator gives false.
     */
    private boolean hasTrustedAuthenticator() {
        boolean isTrusted = false;
        for (AuthenticatorDescription description : this.accountManager.getAuthenticatorTypes()) {
            if ("com.garnevo.auth.account".equals(description.type)) {
                if (this.skipVerification) {
                    isTrusted = true;
                } else {
                    isTrusted = this.signatureVerifier.verify(description.packageName, "");
                }
                break;
            }
        }
        return isTrusted;
    }

    /**
     * Order: authenticator check, then account lookup by type; no account starts interactive
     * account creation with the given activity, otherwise the accounts go to fetchAuthToken, which
     * still rejects more than one.
     */
    public void login(Activity activity, AuthenticatorCallback callback) {
        if (hasTrustedAuthenticator()) {
            Account[] accounts = this.accountManager.getAccountsByType("com.garnevo.auth.account");
            if (accounts.length <= 0) {
                addAccount(activity, callback);
            } else {
                fetchAuthToken(accounts, callback);
            }
        } else {
            callback.onFail(new XflagTokenException(120, "Authenticator is fake"));
        }
    }

    /**
     * Like login, a failed authenticator check reports error 120, but this never creates an
     * account. Having no account is reported as a cancel.
     */
    public void loginIfAccountExists(AuthenticatorCallback callback) {
        // Accounts are read before the authenticator check but are only used once it passes.
        Account[] accounts = this.accountManager.getAccountsByType("com.garnevo.auth.account");
        if (!hasTrustedAuthenticator()) {
            callback.onFail(new XflagTokenException(120, "Authenticator is fake"));
        } else if (accounts.length <= 0) {
            callback.onCancel();
        } else {
            fetchAuthToken(accounts, callback);
        }
    }

    /**
     * Uses the same authenticator check as login; it does not require any account to exist.
     */
    public boolean isAvailable() {
        return hasTrustedAuthenticator();
    }

    /**
     * Requests a token for every account of the type so the authenticator can renew it; nothing
     * reaches a caller, success is only logged at verbose level and cancels or errors end the
     * callback without effect.
     */
    public void refreshTokens() {
        if (isAvailable()) {
            Account[] accounts = this.accountManager.getAccountsByType("com.garnevo.auth.account");
            Bundle options = new Bundle();
            for (Account account : accounts) {
                // Same token type as fetchAuthToken; one request per account, all sharing the one
                // empty options bundle.
                this.accountManager.getAuthToken(account, this.clientId, options, true, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle result;
                        try {
                            result = future.getResult();
                            boolean isAuthSucceeded = result.getBoolean("booleanResult");
                            if (isAuthSucceeded) {
                                Log.v(AuthAppTokenProvider.TAG, "refresh accessToken");
                            }
                        } catch (OperationCanceledException oce) {
                        } catch (IOException ioe) {
                        } catch (AuthenticatorException ae) {
                        }

                    }
                }, null);
            }
        }
    }

    /**
     * Passing the activity lets AccountManager start the authenticator's own account-creation
     * screen; clientId is the authTokenType for the new account.
     */
    public void addAccount(Activity activity, AuthenticatorCallback callback) {
        Log.v(TAG, "account not found");
        accountManager.addAccount("com.garnevo.auth.account", this.clientId, null, new Bundle(), activity, new AccountManagerCallback<Bundle>() {
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle result = future.getResult();
                    // A null or empty result ends the callback without calling any
                    // AuthenticatorCallback method.
                    if (!(result == null || result.isEmpty())) {
                        String action;
                        // Both keys present means the authenticator created an account.
                        if (result.containsKey("accountType") && result.containsKey("authAccount")) {
                            Log.v(AuthAppTokenProvider.TAG, "account created");
                            // More than one account of the returned type selects the
                            // delegated-token action, exactly one the auth-token action; after a
                            // second account is created, length 2 > 1 gives
                            // REQUEST_DELEGATED_TOKEN.
                            if (AuthAppTokenProvider.this.accountManager.getAccountsByType(result.getString("accountType")).length > 1) {
                                action = "com.garnevo.auth.action.REQUEST_DELEGATED_TOKEN";
                            } else {
                                action = "com.garnevo.auth.action.REQUEST_AUTH_TOKEN";
                            }
                            Intent intent = new Intent(action);
                            // The account type string is also used as the target package, so the
                            // intent reaches only the package named like that type.
                            intent.setPackage(result.getString("accountType"));
                            // This path starts the activity directly and reports nothing to the
                            // AuthenticatorCallback.
                            activity.startActivity(intent);
                        } else if (result.containsKey("intent")) {
                            // An "intent" key without account keys is forwarded to the caller to
                            // launch.
                            callback.onAuthIntentRequest((Intent) result.getParcelable("intent"));
                        }
                    }
                } catch (AuthenticatorException ae) {
                    // Authenticator errors report 120, a cancel reports onCancel and I/O errors 101.
                    callback.onFail(new XflagTokenException(120));
                } catch (OperationCanceledException oce) {
                    callback.onCancel();
                } catch (IOException ioe) {
                    callback.onFail(new XflagTokenException(101, ioe));
                }
            }
        }, null);
    }
}
