package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * The caller's reply to an alert: whether the call is still ringing for that callee device.
 */
public class AlertEvent extends InviteEvent {
    public boolean ringing;

    public AlertEvent() {
        super(EaseCallAction.CALL_CONFIRM_RING);
    }
}
