package jp.obnotia.vamp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps a VAMPManager for one placement and passes its events to the listener on the main thread.
 */
public class VAMPRewardedAd {

    private final Handler handler;
    private final VAMPManager manager;
    /**
     * Every event is posted to the main-thread handler. Listener methods therefore run on the main
     * thread, in the order the manager fired them, whichever thread the manager used.
     */
    private final VAMPManager.VAMPManagerListener managerListener = new VAMPManager.VAMPManagerListener() {
        @Override
        public void onStartedLoading(final String placementId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Load start and load result only reach listeners that also implement
                    // VAMPAdvancedListener; a plain VAMPListener never receives them.
                    if (listener instanceof VAMPAdvancedListener) {
                        ((VAMPAdvancedListener) listener).onLoadStart(placementId);
                    }
                }
            });
        }

        @Override
        public void onLoaded(final String placementId, @Nullable final VAMPError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null error means the load succeeded.
                    if (error == null) {
                        if (listener instanceof VAMPAdvancedListener) {
                            ((VAMPAdvancedListener) listener).onLoadResult(placementId, true, "success");
                        }
                    } else {
                        if (listener instanceof VAMPAdvancedListener) {
                            ((VAMPAdvancedListener) listener).onLoadResult(placementId, false, "failed " + String.valueOf(error));
                        }
                    }
                }
            });
        }

        @Override
        public void onOpened() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted runnable runs, not when the event
                    // fired. If setListener is called in between, the new listener gets the event.
                    // If no listener is set, the event is dropped.
                    if (listener != null) { listener.onOpened(); }
                }
            });
        }

        @Override
        public void onReceived() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onReceived(); }
                }
            });
        }

        @Override
        public void onFailedToLoad(final VAMPError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onFailedToLoad(error); }
                }
            });
        }

        @Override
        public void onFailedToShow(final VAMPError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onFailedToShow(error); }
                }
            });
        }

        @Override
        public void onClosed(final boolean reachedReward) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onClosed(reachedReward); }
                }
            });
        }

        @Override
        public void onCompleted() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onCompleted(); }
                }
            });
        }

        @Override
        public void onExpired() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) { listener.onExpired(); }
                }
            });
        }
    };

    /**
     * Read on the main thread each time an event runs; null drops events.
     */
    private VAMPListener listener;

    public VAMPRewardedAd(
            @NonNull Activity activity, @NonNull String placementId) {
        // The handler is assigned before the manager is created, so any callback the manager makes
        // during construction already has a handler to post to.
        handler = new Handler(Looper.getMainLooper());
        manager = new VAMPManager(activity, placementId, managerListener);
    }

    public String getPlacementID() {
        return manager.placementId;
    }

    public VAMPResponseInfo getResponseInfo() {
        return manager.getResponseInfo();
    }

    public boolean isReady() {
        return manager.isReady();
    }

    public void load(@NonNull VAMPRequest request) {
        manager.load(request);
    }

    public void preload(@NonNull VAMPRequest request) {
        manager.preload(request);
    }

    /**
     * Takes effect for every event that has not yet run, including ones already posted.
     */
    public void setListener(VAMPListener listener) {
        this.listener = listener;
    }

    public void show(@NonNull Activity activity) {
        manager.show(activity);
    }
}
