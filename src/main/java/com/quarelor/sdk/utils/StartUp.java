/*
 * Counts the app's started activities through lifecycle callbacks on one shared instance, so
 * isActive tells whether any activity is started. init must run before the count means anything.
 * BeaconService reads the result at each scan start and passes it to the scanner's foreground
 * setting.
 */
package com.quarelor.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the app is in the foreground: it counts the app's started activities.
 */
public class StartUp implements Application.ActivityLifecycleCallbacks {
    private static final StartUp instance = new StartUp();

    private int startedActivities = 0;

    public static StartUp get() {
        return instance;
    }

    /**
     * Starts following the app's activities. It is called from a started activity, which counts.
     */
    public static void init(Application application) {
        // Unregistering first means a repeated init leaves the callbacks registered only once, so
        // starts and stops are not counted twice.
        application.unregisterActivityLifecycleCallbacks(instance);
        application.registerActivityLifecycleCallbacks(instance);
        // The calling activity started before registration, so its start was missed. Counting it
        // here lets its later stop bring the count back to 0.
        instance.startedActivities = 1;
    }

    public boolean isActive() {
        // For example, if A starts, then B starts, then A stops, the count is 1 and the app is
        // still active.
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
