package com.elnoren.mobile.live.dalvifen;

/**
 * What a page asks of a running voice live: audioLiveType 1 is the float window, 2 the live
 * player; controlCode is the ordinal of a {@link CCEnum}.
 */
public class ControlConfig {

    /**
     * Control codes in the order the pages number them.
     */
    public enum CCEnum {
        PAUSE, PLAY, RELEASE, MUTE, NOTE_MUTE
    }

    private int audioLiveType;
    private int controlCode;

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public int getControlCode() {
        return controlCode;
    }

    public void setControlCode(int controlCode) {
        this.controlCode = controlCode;
    }
}
