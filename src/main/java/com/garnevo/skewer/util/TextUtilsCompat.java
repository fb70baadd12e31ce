/*
 * Joins tokens into one string with the delimiter placed only between neighbours, for arrays and
 * for any Iterable, and offers a lazily created singleton.
 */
package com.garnevo.skewer.util;

import java.util.Iterator;

public class TextUtilsCompat {
    private static TextUtilsCompat instance;

    private TextUtilsCompat() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TextUtilsCompat getInstance() {
        if (instance == null) {
            instance = new TextUtilsCompat();
        }

        return instance;
    }

    public static String join(CharSequence delimiter, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token: tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            // StringBuilder.append writes a null token as "null"; for example, {"a", null} joined
            // with "," gives "a,null".
            sb.append(token);
        }
        return sb.toString();
    }

    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();

        Iterator it = tokens.iterator();
        // An empty Iterable never enters this branch and yields "".
        if (it.hasNext()) { // Has at-least one element
            sb.append(it.next());
            while (it.hasNext()) {
                sb.append(delimiter).append(it.next());
            }
        }

        return sb.toString();
    }
}
