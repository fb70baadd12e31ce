/*
 * Carries an int code along with the usual message and cause. Each of the four constructors
 * mirrors one of Exception's and stores the code, which getCode returns unchanged.
 */
package com.garnevo.skewer.exception;

/**
 * An account-service failure with its error code.
 */
public class XflagException extends Exception {
    private final int code;

    public XflagException(int code) {
        this.code = code;
    }

    public XflagException(int code, String message) {
        super(message);
        this.code = code;
    }

    public XflagException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public XflagException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
