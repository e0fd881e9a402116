// Stand-in for the AppRTC demo classes (org.appspot.apprtc.PeerConnectionEvents): events of a PeerConnectionClient.
package org.appspot.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PeerConnectionEvents {

    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceConnected();

    void onIceDisconnected();

    void onIceGatheringStateChange(PeerConnection.IceGatheringState state);

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(StatsReport[] reports);

    void onPeerConnectionError(String description);
}
