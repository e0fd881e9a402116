package com.elnoren.mobile.live.dalvifen;

/**
 * A control request for a voice live from a page: the live it is meant for and what to do.
 */
public class VoiceControl {

    private String liveId;
    private ControlConfig controlConfig;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }
}
