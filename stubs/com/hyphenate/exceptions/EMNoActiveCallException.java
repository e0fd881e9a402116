// Stand-in for the Hyphenate IM SDK (com.hyphenate.exceptions): thrown when there is no call to act on.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {

    public EMNoActiveCallException(String message) {
        super(EMErrorCodes.CALL_NO_ACTIVE, message);
    }
}
