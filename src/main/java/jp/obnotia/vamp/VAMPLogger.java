package jp.obnotia.vamp;

import jp.obnotia.vamp.j.d.a_2;

/**
 * Forwards to a_2 with the tag prepended.
 */
public class VAMPLogger {
    private String tag = "VAMPLogger";

    public VAMPLogger(String tag) {
        this.tag = tag;
    }

    /**
     * For example, tag "Ads" and message "loaded" give "[Ads] loaded".
     */
    private String format(String message) {
        return String.format("[%s] %s", tag, message);
    }

    public void v(String message) {
        a_2.d(format(message), false);
    }

    public void d(String message) {
        a_2.a(format(message), false);
    }

    public void i(String message) {
        a_2.c(format(message), false);
    }

    public void w(String message) {
        a_2.e(format(message), false);
    }

    public void w(String message, Throwable th) {
        a_2.b(format(message), th, false);
    }

    public void e(String message) {
        a_2.b(format(message), false);
    }

    public void e(String message, Throwable th) {
        a_2.a(format(message), th, false);
    }
}
