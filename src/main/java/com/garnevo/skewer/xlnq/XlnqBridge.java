/*
 * Binds to an overlay control service in another package and forwards overlay commands to it over
 * the IOverlayControlService binder interface. connect binds only when signatureVerifier's
 * fingerprint for that package equals a fixed value; the ServiceConnection stores the binder proxy
 * when connected and clears it when the service goes away. Each command method does nothing while
 * overlayService is null, so commands before onServiceConnected or after disconnect are dropped,
 * and a RemoteException is only logged. isCalledFromXlnq is a separate static check that
 * activities run on their caller.
 */
package com.garnevo.skewer.xlnq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import android.util.Log;

import com.garnevo.skewer.util.SignatureVerifier;
import com.garnevo.skewer.xlnq.shared.IOverlayControlService;

public class XlnqBridge {

  static final String TAG = XlnqBridge.class.getSimpleName();

  /**
   * Set and cleared by the connection callbacks and by disconnect; non-null only while a live
   * binder is held.
   */
  private IOverlayControlService overlayService;
  /**
   * Result of bindService; true means a matching unbindService is owed, which disconnect performs.
   */
  private boolean bound;

  private final Context context;
  private final SignatureVerifier signatureVerifier;

  public XlnqBridge(@NonNull Context context) {
    this(context, new SignatureVerifier(context));
  }

  /**
   * Lets a test supply its own SignatureVerifier.
   */
  @VisibleForTesting
  XlnqBridge(@NonNull Context context, @NonNull SignatureVerifier signatureVerifier) {
    this.context = context;
    this.signatureVerifier = signatureVerifier;
  }

  /**
   * Activity.getCallingPackage is non-null only for launches via startActivityForResult, so plain
   * launches return false. The caller must be the fixed package, and that package's value from
   * signatureVerifier.getPackageFingerprint must equal the fixed string.
   */
  public static boolean isCalledFromXlnq(@NonNull Activity activity) {
    final String callerPackageName = activity.getCallingPackage();
    if (callerPackageName == null) {
      return false;
    }

    // The method is static, so it builds its own verifier from the activity instead of using the
    // instance field.
    final SignatureVerifier signatureVerifier = new SignatureVerifier(activity);
    final String callerSignature = signatureVerifier.getPackageFingerprint("jp.co.ratel.fly");
    return callerSignature != null &&
        callerPackageName.equals("jp.co.ratel.fly") &&
        callerSignature.equals("24b22ae73387fb9c98a959a351fe3b2db634cdce");
  }

  private final ServiceConnection connection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      Log.d(TAG, "service connected");
      // Stub.asInterface wraps the remote binder in a proxy implementing IOverlayControlService.
      overlayService = IOverlayControlService.Stub.asInterface(service);
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      Log.d(TAG, "service disconnected");
      overlayService = null;
    }
  };

  /**
   * A missing or different fingerprint returns silently, leaving bound false and overlayService
   * null, so all later commands are no-ops.
   */
  public void connect() {
    final String calleeSignature = signatureVerifier.getPackageFingerprint("jp.co.ratel.fly");
    if (calleeSignature == null || !calleeSignature.equals("24b22ae73387fb9c98a959a351fe3b2db634cdce")) {
      return;
    }

    Intent intent = new Intent("com.garnevo.xlnq.service.OverlayControlService.ACTION_CONNECT")
        .setPackage("jp.co.ratel.fly");
    // BIND_AUTO_CREATE creates the service if needed; true only means binding started, the binder
    // arrives later in onServiceConnected.
    bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  public void show() {
    // Same guard as in every command method: with no binder yet the call is skipped.
    if (overlayService == null) return;

    try {
      overlayService.show();
    } catch (RemoteException e) {
      Log.d(TAG, "failed to call show()", e);
    }
  }

  public void dismiss() {
    if (overlayService == null) return;

    try {
      overlayService.dismiss();
    } catch (RemoteException e) {
      Log.d(TAG, "failed to call dismiss()", e);
    }
  }

  public void changeFloatingDefaultStyle() {
    if (overlayService == null) return;

    try {
      overlayService.changeFloatingDefaultStyle();
    } catch (RemoteException e) {
      Log.d(TAG, "failed to call changeFloatingDefaultStyle()", e);
    }
  }

  public void changePartyInvitationStyle(@NonNull String passcode) {
    if (overlayService == null) return;

    try {
      overlayService.changePartyInvitationStyle(passcode);
    } catch (RemoteException e) {
      Log.d(TAG, "failed to call changePartyInvitationStyle(), passcode = " + passcode, e);
    }
  }

  public void sendPartyInvitationMessage(@NonNull String passcode, @NonNull String message) {
    if (overlayService == null) return;

    try {
      overlayService.sendPartyInvitationMessage(passcode, message);
    } catch (RemoteException e) {
      Log.d(TAG, "failed to call sendPartyInvitationMessage(), passcode = " + passcode + ", message = " + message, e);
    }
  }

  public void disconnect() {
    // Unbinds whenever connect bound, even before the service connects or after it died.
    if (bound) {
      context.unbindService(connection);
      bound = false;
    }
    // Cleared here as well because unbindService does not trigger onServiceDisconnected.
    overlayService = null;
  }
}
