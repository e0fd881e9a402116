package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * A signalling message of an RTC call, sent to or received from the other side.
 */
public class CallEvent2 {
    public EaseCallAction callAction;
    public String callId;
    public String callerDeviceId;
    public String calleeDeviceId;

    public CallEvent2(EaseCallAction callAction) {
        this.callAction = callAction;
    }
}
