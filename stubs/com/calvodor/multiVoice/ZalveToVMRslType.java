// Stand-in for the voice-room SDK's video resolution types (com.calvodor.multiVoice), which is not available.
package com.calvodor.multiVoice;

public enum ZalveToVMRslType {
    VIDEO_MEETING_RSL_NULL
}
