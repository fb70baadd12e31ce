/*
 * Connects the game's native code to Google Nearby Messages. It publishes one message built from a
 * name, subscribes to others, and hands each found or lost message as a trimmed string to native
 * callbacks on the Cocos2d-x GL thread. initWithAPIKey must run first: it creates the single
 * listener instance, builds the GoogleApiClient and starts connecting. While the client is not
 * connected, the instance methods queue an action code and request a connection, and onConnected
 * replays that queue on the GL thread. A failed Nearby call with status 2802 starts a resolution
 * on the activity, but only one can be started until clearResolutionPending resets the flag.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.Strategy;

import java.nio.charset.Charset;
import java.util.LinkedList;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class SysNearbyNativeInternal extends MessageListener
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // ====================================================================
    // == Inner Types                                                   ==
    // ====================================================================
    class Constants {
        /**
         * Request code given to startResolutionForResult; the activity's onActivityResult receives
         * 1001 with the outcome of the resolution.
         */
        final static int RESOLVE_ERROR_CODE = 1001;

        /**
         * Action codes held in pendingActions while the client is disconnected and dispatched by
         * processPendingActions; they serve as switch labels, so each value must stay distinct.
         */
        final static int ACTION_PUBLISH = 0;
        final static int ACTION_UNPUBLISH = 1;
        final static int ACTION_SUBSCRIBE = 2;
        final static int ACTION_UNSUBSCRIBE = 3;
    }

    // ====================================================================
    // == Constant Members                                              ==
    // ====================================================================
    private static final Strategy strategy = new Strategy.Builder().setTtlSeconds(180).setDistanceType(0).build();

    // ====================================================================
    // == Static Members                                                ==
    // ====================================================================
    private static Cocos2dxActivity activity = null;
    /**
     * initWithAPIKey sets it. It serves both as the client's connection callback and as the
     * subscription listener. destroy clears it, and the static entry points then need
     * initWithAPIKey again.
     */
    private static SysNearbyNativeInternal instance = null;

    private static String logTag = "SysNearbyNative(Java Native)";

    /**
     * One client is shared by all four actions; every action first checks whether it is connected.
     */
    private static GoogleApiClient apiClient = null;
    /**
     * FIFO of action codes requested while disconnected, replayed oldest first.
     */
    private static LinkedList<Integer> pendingActions = null;
    /**
     * True from the moment a resolution starts until clearResolutionPending runs, so repeated
     * errors do not launch it again.
     */
    private static boolean resolutionPending = false;
    /**
     * Built once by the first startSharingWithName and reused by every publish and unpublish, so
     * unpublish removes the same message that was published.
     */
    private static Message message = null;

    // ====================================================================
    // == Static Properties                                             ==
    // ====================================================================
    private static Activity getActivity() {
        return activity;
    }
    public static SysNearbyNativeInternal getInstance() {
        return instance;
    }



    // ====================================================================
    // == Public Methods                                                ==
    // ====================================================================
    public static native void foundBeacon(String info);

    /**
     * Like foundBeacon, this is implemented in native code reached through JNI, so the native
     * library must be loaded before it is called.
     */
    public static native void lostBeacon(String info);

    public static native void gotbluetoothPowerError(String s);

    public static native void gotbluetoothPermissionError(String s);

    public static native void gotMicrophoneError(String s);


    // ====================================================================
    // == Static Methods                                                ==
    // ====================================================================
    public static void destroy() {
        // Clean-up runs only when the client is connected and no configuration change is under
        // way, so a restart such as a rotation keeps the subscription and connection. Because the
        // client is connected, unsubscribe and unpublish act at once instead of queuing.
        if(apiClient.isConnected() && !getActivity().isChangingConfigurations()) {
            getInstance().unsubscribe();
            getInstance().unpublish();
            apiClient.disconnect();
        }

        // The instance is dropped in every case, including when the clean-up above was skipped.
        instance = null;
    }

    public static void setNearbyPermission(boolean enabled) {
        LogUtil.d(logTag, " setNearbyPermission : " + enabled);
    }

    public static void startSharingWithName(String name) {
        LogUtil.d(logTag, " startSharingWithName : " + name);
        // Only the first name is used; later calls publish the message already built, even when
        // name differs.
        if(message == null) {
            message = SysNearbyNativeInternal.stringToMessage(name);
        }
        // Publishing is requested before subscribing, and each queues itself if the client is not
        // connected yet.
        getInstance().publish();
        getInstance().subscribe();
    }

    public static void stopSharing() {
        LogUtil.d(logTag, " stopSharing()");
        getInstance().unpublish();
        getInstance().unsubscribe();
    }

    public static void initWithAPIKey(String apiKey) {
        // The activity comes from the game's static instance and is needed later for runOnGLThread
        // and for starting resolutions.
        activity = MonsterStrike.getInstance();
        instance = new SysNearbyNativeInternal();

        // Setup Google API and start connecting
        apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(getInstance())
                .addOnConnectionFailedListener(getInstance())
                .build();

        // connect only starts the connection; onConnected reports when it is ready.
        apiClient.connect();
        // The queue is created here, so actions requested before initWithAPIKey have no queue to
        // go to.
        pendingActions = new LinkedList<Integer>();
    }



    // ====================================================================
    // == Non-Static Methods                                            ==
    // ====================================================================
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(logTag, "GoogleApiClient connected");
        // Everything requested while disconnected is replayed now, on the GL thread.
        processPendingActions();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged. Queued actions stay in pendingActions until a later call requests a
        // connection and onConnected replays them.
        Log.i(logTag, "connection to GoogleApiClient failed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged, with the cause named by describeCause; queued actions are not touched.
        Log.i(logTag, "GoogleApiClient connection suspended: " + describeCause(cause));
    }

    private void publish() {
        Log.i(logTag, "trying to publish");

        // When not connected, a connection is requested unless one is already in progress, and the
        // action is queued so that onConnected can repeat it.
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
                Log.i(logTag, "publish abort : No connection. we will start connecting.");
            }
            else{
                Log.i(logTag, "publish abort : Connecting to ApiClient..");
            }
            pendingActions.offer(Constants.ACTION_PUBLISH);
        }
        else{
            // The result arrives later through this callback; a failure goes to handleError, which
            // may start a resolution.
            Nearby.Messages.publish(apiClient, message, strategy).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if(status.isSuccess()) {
                        Log.i(logTag, "published successfully");
                    }
                    else {
                        Log.i(logTag, "could not publish");
                        handleError(status);
                    }
                }
            });
        }
    }

    private void unpublish() {
        Log.i(logTag, "trying to unpublish");

        // Follows the same queue-or-send pattern as publish and removes the stored message once
        // connected.
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
                Log.i(logTag, "unpublish abort : No connection. we will start connecting.");
            }
            else{
                Log.i(logTag, "unpublish abort : Connecting to ApiClient..");
            }
            pendingActions.offer(Constants.ACTION_UNPUBLISH);
        }
        else{
            Nearby.Messages.unpublish(apiClient, message).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if(status.isSuccess()) {
                        Log.i(logTag, "unpublished successfully");
                    }
                    else {
                        Log.i(logTag, "could not unpublish");
                        handleError(status);
                    }
                }
            });
        }
    }

    private void subscribe() {
        Log.i(logTag, "trying to subscribe");
        if(!apiClient.isConnected()) {
            // Like publish, this requests a connection only if none is in progress, but without
            // logging.
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }

            pendingActions.offer(Constants.ACTION_SUBSCRIBE);
        }
        else {
            // instance is passed as the listener, so its onFound and onLost receive the subscribed
            // messages.
            Nearby.Messages.subscribe(apiClient, instance, strategy).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Log.i(logTag, "subscribed successfully");
                    } else {
                        Log.i(logTag, "could not subscribe");
                        handleError(status);
                    }
                }
            });
        }
    }

    private void unsubscribe() {
        Log.i(logTag, "trying to unsubscribe");
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }

            pendingActions.offer(Constants.ACTION_UNSUBSCRIBE);
        }
        else {
            // The same listener object that subscribe registered is passed, so the Nearby service
            // removes that subscription.
            Nearby.Messages.unsubscribe(apiClient, instance).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Log.i(logTag, "unsubscribed successfully");
                    } else {
                        Log.i(logTag, "could not unsubscribe");
                        handleError(status);
                    }
                }
            });
        }

    }

    /**
     * Until this runs, handleError starts no new resolution, even for another 2802 status.
     */
    public void clearResolutionPending() {
        resolutionPending = false;
    }

    /**
     * Drops every queued action, so nothing is replayed at the next connection.
     */
    public void clearPendingActions() {
        pendingActions.clear();
    }

    // ====================================================================
    // == Private Methods                                               ==
    // ====================================================================
    private static String describeCause(int cause) {
        // Maps the GoogleApiClient suspension causes 1 and 2 to their constant names for the log;
        // other values are printed as numbers.
        switch (cause) {
            case 2:
                return "CAUSE_NETWORK_LOST";
            case 1:
                return "CAUSE_SERVICE_DISCONNECTED";
            default:
                return "CAUSE_UNKNOWN: " + cause;
        }
    }

    private void handleError(Status status) {
        Log.i(logTag, "processing error, status = " + status);
        // Only status code 2802 starts a resolution; for other codes the log line above is all
        // that happens.
        if(status.getStatusCode() == 2802) {
            if(!resolutionPending) {
                try {
                    // The flag is set before the attempt, so even when SendIntentException is
                    // thrown it stays set until clearResolutionPending.
                    resolutionPending = true;
                    status.startResolutionForResult(getActivity(), Constants.RESOLVE_ERROR_CODE);
                } catch(IntentSender.SendIntentException sie) {
                    sie.printStackTrace();
                }
            }
        }
        else{
            status.getStatusCode();
        }
    }

    static String messageToString(Message message) {
        // Decodes with the platform default charset and strips leading and trailing whitespace and
        // control characters before the text reaches native code.
        return new String(message.getContent()).trim();
    }

    /**
     * Encodes the name as UTF-8 bytes, which become the message content that publish sends.
     */
    static Message stringToMessage(String string) { return new Message(string.getBytes(Charset.forName("UTF-8"))); }

    public void processPendingActions() {
        // The actions queued so far are replayed on the GL thread. A replayed action that finds
        // the client disconnected queues itself again for the next connection.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                // The count is fixed before the pass, so actions that queue themselves again wait
                // for the next connection instead of looping forever. For example, with [PUBLISH,
                // SUBSCRIBE] queued and the client dropped, two polls run, each action queues
                // itself again, and the queue ends as [PUBLISH, SUBSCRIBE].
                for(int pending = pendingActions.size(); pending > 0; pending--) {
                    // The polled Integer is unboxed into an int, which works here because the loop
                    // bound keeps poll from running past the queued items.
                    int action = pendingActions.poll();
                    switch (action) {
                        case Constants.ACTION_PUBLISH:
                            publish();
                            break;
                        case Constants.ACTION_UNPUBLISH:
                            unpublish();
                            break;
                        case Constants.ACTION_SUBSCRIBE:
                            subscribe();
                            break;
                        case Constants.ACTION_UNSUBSCRIBE:
                            unsubscribe();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onFound(final Message emitterBeacon) {
        LogUtil.d(logTag, "foundBeacon! : " + emitterBeacon);
        // The message is captured as final and converted on the GL thread, where the native
        // callback runs.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                foundBeacon(SysNearbyNativeInternal.messageToString(emitterBeacon));
            }
        });
    }

    @Override
    public void onLost(final Message emitterBeacon) {
        LogUtil.d(logTag, "lostBeacon! : " + emitterBeacon);
        // Mirrors onFound for a message that is no longer seen, calling lostBeacon on the GL
        // thread.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                lostBeacon(SysNearbyNativeInternal.messageToString(emitterBeacon));
            }
        });
    }
}
