package com.calvodor.multiVoice;

/**
 * Video resolution types; getRslType() is the number sent to the server as the room's "rsltype".
 */
public enum ZalveToVMRslType {
    VIDEO_MEETING_RSL_NULL(0);

    private final int rslType;

    ZalveToVMRslType(int rslType) {
        this.rslType = rslType;
    }

    public int getRslType() {
        return rslType;
    }
}
