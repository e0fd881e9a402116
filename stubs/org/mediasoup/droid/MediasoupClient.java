// Stand-in for the mediasoup Android client (org.mediasoup.droid.MediasoupClient): library set-up. The native client is not here.
package org.mediasoup.droid;

import android.content.Context;

public class MediasoupClient {

    public static void initialize(Context appContext) {
    }
}
