/*
 * Prefixes each message with the instance's tag and passes it to the LogUtil method of the same
 * name, with false as the last argument.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.j.d.LogUtil;

/**
 * Forwards to LogUtil with the tag prepended.
 */
public class VAMPLogger {
    private String tag = "VAMPLogger";

    public VAMPLogger(String tag) {
        this.tag = tag;
    }

    /**
     * For tag "Ad" and message "start" this yields "[Ad] start".
     */
    private String format(String message) {
        return String.format("[%s] %s", tag, message);
    }

    public void v(String message) {
        LogUtil.v(format(message), false);
    }

    public void d(String message) {
        LogUtil.d(format(message), false);
    }

    public void i(String message) {
        LogUtil.i(format(message), false);
    }

    public void w(String message) {
        LogUtil.w(format(message), false);
    }

    public void w(String message, Throwable th) {
        LogUtil.w(format(message), th, false);
    }

    public void e(String message) {
        LogUtil.e(format(message), false);
    }

    public void e(String message, Throwable th) {
        LogUtil.e(format(message), th, false);
    }
}
