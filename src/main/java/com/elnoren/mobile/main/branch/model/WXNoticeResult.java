package com.elnoren.mobile.main.branch.model;

/**
 * Whether the user gets reminders through the WeChat service account: remindState 1 on, 0 off.
 */
public class WXNoticeResult {

    private int remindState;

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }
}
