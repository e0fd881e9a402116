// Stand-in for the Hyphenate IM SDK (com.hyphenate.exceptions): thrown when the IM service is not connected.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {

    public EMServiceNotReadyException(String message) {
        super(EMErrorCodes.SERVER_NOT_REACHABLE, message);
    }
}
