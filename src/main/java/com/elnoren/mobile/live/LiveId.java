package com.elnoren.mobile.live;

/**
 * The key of one live as the status list request sends it: stream name plus vdoid, or the live id
 * alone when it is known.
 */
public class LiveId {
    public String streamName;
    public String vdoid;
    public String liveId;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
