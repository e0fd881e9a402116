package com.calvodor.sdkbase;

/**
 * Upload progress of one request, as a percentage of the bytes of the request body.
 */
public class Progress {

    /** The request the progress belongs to. */
    public String requesterId;
    /** Percentage from 0 to 100. */
    public int value;

    public Progress(String requesterId, int value) {
        this.requesterId = requesterId;
        this.value = value;
    }
}
