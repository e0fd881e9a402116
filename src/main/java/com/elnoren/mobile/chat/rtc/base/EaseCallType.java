package com.elnoren.mobile.chat.rtc.base;

/**
 * Kind of an RTC call; code is what the invite message carries.
 */
public enum EaseCallType {
    SINGLE_VOICE_CALL(0),
    SINGLE_VIDEO_CALL(1),
    CONFERENCE_CALL(2);

    public int code;

    EaseCallType(int code) {
        this.code = code;
    }

    /**
     * The type of the code; an unknown code is a voice call.
     */
    public static EaseCallType getfrom(int code) {
        for (EaseCallType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return SINGLE_VOICE_CALL;
    }
}
