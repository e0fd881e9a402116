package com.calvodor.android.http.mime;

/**
 * Possible values of the multipart mode.
 */
public enum HttpMultipartMode {

    /**
     * Mode value alongside BROWSER_COMPATIBLE.
     */
    STRICT,

    /**
     * Mode value alongside STRICT.
     */
    BROWSER_COMPATIBLE
}
