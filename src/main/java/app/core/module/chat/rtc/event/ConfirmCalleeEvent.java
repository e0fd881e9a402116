package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * The caller confirming which callee device answered, with that answer's status.
 */
public class ConfirmCalleeEvent extends CallEvent2 {
    public String status;

    public ConfirmCalleeEvent() {
        super(EaseCallAction.CALL_CONFIRM_CALLEE);
    }
}
