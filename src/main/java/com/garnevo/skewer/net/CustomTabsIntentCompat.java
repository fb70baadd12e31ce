/*
 * Launches a CustomTabsIntent for a URI. At class load it looks up a static startActivity(…,
 * Intent, Bundle) method by reflection, preferring ActivityCompat and falling back to
 * ContextCompat. launch invokes that method with the intent's start-animation bundle. If the call
 * fails for any reason, it starts the bare intent through the activity instead.
 */
package com.garnevo.skewer.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class CustomTabsIntentCompat {
    private final static String TAG = "CustomTabsIntentCompat";
    private final static Method startActivityMethod;
    private final static Class compatClass;

    static {
        Method startActivity;
        Class clazz;
        try {
            clazz = ActivityCompat.class;
            startActivity = clazz.getDeclaredMethod("startActivity", Activity.class,
                    Intent.class, Bundle.class);
        } catch (NoSuchMethodException ne) {
            // Fallback to context compat.
            clazz = ContextCompat.class;
            try {
                startActivity = clazz.getDeclaredMethod("startActivity", Context.class, Intent.class, Bundle.class);
            } catch (NoSuchMethodException ne2) {
                // With neither method present the static initialiser fails, so the class cannot
                // load and every use of it throws.
                throw new RuntimeException(ne2);
            }
        }
        compatClass = clazz;
        startActivityMethod = startActivity;
    }

    private final CustomTabsIntent customTabsIntent;

    public CustomTabsIntentCompat(CustomTabsIntent customTabsIntent) {
        this.customTabsIntent = customTabsIntent;
    }

    public void launch(Activity activity, Uri uri) {
        Intent intent = customTabsIntent.intent;
        // This writes into the wrapped intent itself, so the URI stays set on it after launch
        // returns.
        intent.setData(uri);
        try {
            // The target is a static method, so Method.invoke ignores the compatClass receiver
            // argument.
            startActivityMethod.invoke(compatClass, activity, intent, customTabsIntent.startAnimationBundle);
        } catch (Exception e) {
            // Fallback to general way.
            Log.w(TAG, "CustomTabsIntentCompat method access fail", e);
            activity.startActivity(intent);
        }
    }

}
