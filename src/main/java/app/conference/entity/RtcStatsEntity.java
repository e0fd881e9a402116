package app.conference.entity;

/**
 * One statistics sample of a peer connection.
 */
public class RtcStatsEntity {
    public String peerId;
    public long sendBitrate;
    public long receiveBitrate;
    public double packetLossRate;

    @Override
    public String toString() {
        return "RtcStatsEntity{peerId=" + peerId + ", sendBitrate=" + sendBitrate
                + ", receiveBitrate=" + receiveBitrate + ", packetLossRate=" + packetLossRate + "}";
    }
}
