package com.elnoren.mobile.chat.rtc.base;

/**
 * Why an RTC call ended, as handed to EaseCallListener.onEndCallWithReason.
 */
public enum EaseCallEndReason {
    EaseCallEndReasonHangup,
    EaseCallEndReasonCancel,
    EaseCallEndReasonRemoteCancel,
    EaseCallEndReasonRefuse,
    EaseCallEndReasonBusy,
    EaseCallEndReasonNoResponse,
    EaseCallEndReasonRemoteNoResponse,
    EaseCallEndReasonHandleOnOtherDevice
}
