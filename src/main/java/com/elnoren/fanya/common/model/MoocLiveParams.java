package com.elnoren.fanya.common.model;

/**
 * The live stream of a course mission, read from the mission's description: its stream name and
 * video id, which together look up the live status.
 */
public class MoocLiveParams {

    private String streamName;
    private String vdoid;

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
}
