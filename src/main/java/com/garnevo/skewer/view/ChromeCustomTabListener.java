/*
 * Opens a clicked URL span in a Custom Tab built from the options given at construction.
 * onLinkClicked reads the span's URL, applies the title flag, and applies the toolbar color and
 * the two animation pairs only when each is non-null, then launches through CustomTabsIntentCompat
 * with the held activity. isUrlSpan tells the caller which spans to route here.
 */
package com.garnevo.skewer.view;

import android.app.Activity;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.garnevo.skewer.net.CustomTabsIntentCompat;

public class ChromeCustomTabListener implements CustomLinkMovementMethod.CustomOnClickListener {
    private Activity activity;
    private boolean showTitle;
    /**
     * Each pair holds the enter and then the exit animation resource id, and both must be Integers
     * for the casts in onLinkClicked to succeed.
     */
    private Pair startAnimations;
    private Pair exitAnimations;
    private Integer toolbarColor;

    public ChromeCustomTabListener(Activity activity, boolean showTitle, Pair startAnimations,
                                   Pair exitAnimations, Integer toolbarColor) {
        this.activity = activity;
        this.showTitle = showTitle;
        this.startAnimations = startAnimations;
        this.exitAnimations = exitAnimations;
        this.toolbarColor = toolbarColor;
    }

    @Override
    public void onLinkClicked(TextView textView, ClickableSpan clickableSpan) {
        // The cast relies on isUrlSpan having returned true for this span before the call.
        String url = ((URLSpan) clickableSpan).getURL();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(showTitle);
        // toolbarColor is a color resource id, resolved to an actual color against the activity
        // here.
        if (toolbarColor != null) builder.setToolbarColor(ContextCompat.getColor(activity, toolbarColor));
        if (startAnimations != null) builder.setStartAnimations(activity,
            (Integer) startAnimations.first, (Integer) startAnimations.second);
        if (exitAnimations != null) builder.setExitAnimations(activity, (Integer) exitAnimations.first,
            (Integer) exitAnimations.second);
        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabsIntentCompat customTabsIntentCompat = new CustomTabsIntentCompat(customTabsIntent);
        customTabsIntentCompat.launch(activity, Uri.parse(url));
    }

    @Override
    public boolean isUrlSpan(ClickableSpan span) {
        return (span instanceof URLSpan);
    }
}
