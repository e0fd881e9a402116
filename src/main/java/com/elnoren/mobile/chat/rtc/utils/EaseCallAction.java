package com.elnoren.mobile.chat.rtc.utils;

import android.text.TextUtils;

/**
 * The signalling steps of an RTC call; state is the value of the action attribute of the call
 * messages.
 */
public enum EaseCallAction {
    CALL_INVITE("invite"),
    CALL_ALERT("alert"),
    CALL_CONFIRM_RING("confirmRing"),
    CALL_CANCEL("cancelCall"),
    CALL_ANSWER("answerCall"),
    CALL_CONFIRM_CALLEE("confirmCallee");

    public String state;

    EaseCallAction(String state) {
        this.state = state;
    }

    /**
     * The action of a message's action attribute, or null for an unknown one.
     */
    public static EaseCallAction getfrom(String state) {
        for (EaseCallAction action : values()) {
            if (TextUtils.equals(action.state, state)) {
                return action;
            }
        }
        return null;
    }
}
