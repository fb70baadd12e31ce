/*
 * Handles touches on linked text so that URL spans go to a supplied listener while other clickable
 * spans keep their own onClick. Each touch is mapped to a character offset and the first span
 * found there is highlighted on press and fired on release. A touch that lands on no span clears
 * the selection and falls through to LinkMovementMethod.
 */
package com.garnevo.skewer.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * CustomLinkMovementMethod - It helps opening url by custom implementation. See CustomOnClickListener
 * interface and its implementation.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    private CustomOnClickListener listener;

    public interface CustomOnClickListener {
        void onLinkClicked(TextView textView, ClickableSpan clickableSpan);
        boolean isUrlSpan(ClickableSpan span);
    }

    public CustomLinkMovementMethod(CustomOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll; for example, a touch at x=50 with 16 padding and 0 scroll lands at x=34 in
            // the layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Start and end are both off, so only spans covering that offset match; when several
            // overlap, only link[0] is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // URL spans go to the listener, and other spans run their own onClick.
                    if (listener.isUrlSpan(link[0])) {
                        listener.onLinkClicked(widget, link[0]);
                    } else {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0]));
                }
                // Consuming both press and release keeps the base class from also acting on the
                // same link.
                return true;
            } else {
                // Clears any highlight left by an earlier press before the event goes to the base
                // class.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
