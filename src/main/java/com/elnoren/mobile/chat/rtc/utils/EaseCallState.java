package com.elnoren.mobile.chat.rtc.utils;

/**
 * State of the RTC call of this device.
 */
public enum EaseCallState {
    CALL_IDLE,
    CALL_OUTGOING,
    CALL_ALERTING,
    CALL_ANSWERED
}
