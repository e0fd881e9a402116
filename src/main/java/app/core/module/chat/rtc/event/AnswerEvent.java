package app.core.module.chat.rtc.event;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * The callee's answer (CallAttrs.STATUS_*), and whether a video call is taken as voice.
 */
public class AnswerEvent extends CallEvent2 {
    public String status;
    public boolean switchToVoice;

    public AnswerEvent() {
        super(EaseCallAction.CALL_ANSWER);
    }
}
