// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechError): why a recognition failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** The SDK's code for "the speech component is not installed". */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    /** The description, with the error code after it when asked. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (error code: " + errorCode + ")" : description;
    }
}
