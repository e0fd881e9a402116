// Part of the Hyphenate IM SDK stand-in: error codes this stand-in reports (values as in the SDK's EMError).
package com.hyphenate.exceptions;

public final class EMErrorCodes {

    public static final int USER_NOT_LOGIN = 201;
    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int CALL_NO_ACTIVE = 802;

    private EMErrorCodes() {
    }
}
