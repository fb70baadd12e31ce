/*
 * Checks under Robolectric that CustomLinkMovementMethod passes a URLSpan to its listener when a
 * touch is released over the link. The test sets up a real TextView with the word help spanned as
 * a link, lays it out, and sends one ACTION_UP. The listener records the URL it receives, so the
 * assertion also shows the span arrived exactly once.
 */
package com.garnevo.skewer.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomLinkMovementMethodTest {
    @Test
    public void releasingAUrlSpanHandsItToTheListener() {
        final List<String> clicked = new ArrayList<>();
        // The TextView needs a live activity context so it can be measured and laid out.
        TextView text = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        SpannableString link = new SpannableString("help");
        link.setSpan(new URLSpan("https://game.example/help"), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(link);
        CustomLinkMovementMethod method = new CustomLinkMovementMethod(new CustomLinkMovementMethod.CustomOnClickListener() {
            @Override
            public void onLinkClicked(TextView textView, ClickableSpan span) {
                clicked.add(((URLSpan) span).getURL());
            }

            @Override
            public boolean isUrlSpan(ClickableSpan span) {
                return span instanceof URLSpan;
            }
        });
        text.setMovementMethod(method);
        // Measuring and laying out at 400 by 100 gives the text a layout, so the point (1, 1)
        // falls on the first character of help, inside the span set over offsets 0 to 4.
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 400, 100);
        // Only an ACTION_UP is sent, with no ACTION_DOWN before it, and the listener must still
        // see the span's URL.
        method.onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[https://game.example/help]", clicked.toString());
    }
}
