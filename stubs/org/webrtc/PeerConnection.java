// Stand-in for the WebRTC Android library (org.webrtc.PeerConnection): the types of a peer connection the app uses.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class PeerConnection {

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }
    }

    private PeerConnection() {
    }
}
