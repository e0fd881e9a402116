// Stand-in for the voice-room SDK's video resolution types (com.calvodor.multiVoice), which is not available.
// getRslType() is the number sent to the server as the room's "rsltype".
package com.calvodor.multiVoice;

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
