package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * The callee's device telling the caller that the invite arrived (action alert).
 */
public class InviteEvent extends CallEvent2 {

    public InviteEvent() {
        super(EaseCallAction.CALL_ALERT);
    }

    public InviteEvent(EaseCallAction callAction) {
        super(callAction);
    }
}
