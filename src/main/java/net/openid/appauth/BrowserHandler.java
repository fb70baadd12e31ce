/*
 * Binds to the chosen browser's Custom Tabs service as soon as it is built, and hands out Custom
 * Tabs intent builders tied to a session from that service. The service callbacks store the client
 * in an atomic reference and release a one-shot latch. getIntentBuilder waits on that latch for at
 * most one second before it reads the reference, so a slow or failed bind still yields a builder,
 * only without a session. unbind releases the binding when the caller is done.
 */
package net.openid.appauth;

import net.openid.appauth.internal.Logger;

import android.content.ComponentName;
import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class BrowserHandler {
  private final Context context;
  private final String browserPackage;
  private final AtomicReference<CustomTabsClient> connectedClient;
  private final CountDownLatch connectLatch;
  private final CustomTabsServiceConnection connection;

  BrowserHandler(Context context) {
    this.context = context;
    this.browserPackage = BrowserPackageHelper.getInstance().findBrowserPackage(context);
    this.connectedClient = new AtomicReference<>();
    this.connectLatch = new CountDownLatch(1);
    // Must run after browserPackage and the latch are set, because createConnection reads the
    // package and may count the latch down at once.
    this.connection = createConnection();
  }

  private CustomTabsServiceConnection createConnection() {
    boolean bound;
    CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
      private void setClient(CustomTabsClient client) {
        connectedClient.set(client);
        // The client is set before the latch is counted down, so a thread released by the latch
        // sees the new value; on disconnect the stored null makes later builders carry no session.
        connectLatch.countDown();
      }

      @Override
      public void onCustomTabsServiceConnected(ComponentName name,
                                               CustomTabsClient client) {
        Logger.debug("CustomTabsService is connected");
        // Warming up asks the browser to start its process early, so the later launch is faster.
        client.warmup(0L);
        setClient(client);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        Logger.debug("CustomTabsService is disconnected");
        setClient(null);
      }
    };
    bound = browserPackage != null
        && CustomTabsClient.bindCustomTabsService(context, browserPackage, connection);
    if (!bound) {
      Logger.info("Unable to bind custom tabs service");
      // A failed bind never gets a callback, so the latch is released here to keep getSession from
      // waiting its full second.
      connectLatch.countDown();
      connection = null;
    }
    return connection;
  }

  private CustomTabsSession getSession() {
    try {
      // The timeout result is ignored: after one second the code reads whatever client is present,
      // possibly null.
      connectLatch.await(1, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Logger.info("Interrupted while waiting for browser connection");
      // Releasing the latch after an interrupt stops later calls from waiting again.
      connectLatch.countDown();
    }
    CustomTabsClient client = connectedClient.get();
    if (client != null) {
      return client.newSession(null);
    }
    return null;
  }

  public CustomTabsIntent.Builder getIntentBuilder() {
    return new CustomTabsIntent.Builder(getSession());
  }

  public void unbind() {
    // connection is null when binding failed, so there is nothing to unbind.
    if (connection == null) {
      return;
    }
    context.unbindService(connection);
    connectedClient.set(null);
    Logger.debug("CustomTabsService is disconnected");
  }
}
