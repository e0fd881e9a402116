// Stand-in for the mediasoup Android client (org.mediasoup.droid.MediasoupException): a failed mediasoup call.
package org.mediasoup.droid;

public class MediasoupException extends Exception {

    public MediasoupException(String message) {
        super(message);
    }
}
