package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * The caller cancelling the call; cancelledByUser is false when it timed out unanswered.
 */
public class CancelEvent extends CallEvent2 {
    public boolean cancelledByUser = true;

    public CancelEvent() {
        super(EaseCallAction.CALL_CANCEL);
    }
}
