// Stand-in for the Hyphenate IM SDK (com.hyphenate.exceptions): the checked error of IM calls.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    protected int errorCode = -1;

    public HyphenateException() {
    }

    public HyphenateException(String message) {
        super(message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
