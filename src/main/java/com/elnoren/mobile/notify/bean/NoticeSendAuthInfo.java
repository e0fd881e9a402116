package com.elnoren.mobile.notify.bean;

/**
 * Which reminders the user may add when sending a notice: email, sms, voice call, app push and
 * WeChat, each 1 when allowed.
 */
public class NoticeSendAuthInfo {

    private int showEmailRemindSet;
    private int showSmsRemindSet;
    private int showVoiceRemindSet;
    private int showAppRemindSet;
    private int showWxRemindSet;

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public void setShowEmailRemindSet(int showEmailRemindSet) {
        this.showEmailRemindSet = showEmailRemindSet;
    }

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public void setShowSmsRemindSet(int showSmsRemindSet) {
        this.showSmsRemindSet = showSmsRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }

    public void setShowVoiceRemindSet(int showVoiceRemindSet) {
        this.showVoiceRemindSet = showVoiceRemindSet;
    }

    public int getShowAppRemindSet() {
        return showAppRemindSet;
    }

    public void setShowAppRemindSet(int showAppRemindSet) {
        this.showAppRemindSet = showAppRemindSet;
    }

    public int getShowWxRemindSet() {
        return showWxRemindSet;
    }

    public void setShowWxRemindSet(int showWxRemindSet) {
        this.showWxRemindSet = showWxRemindSet;
    }

    /**
     * Whether any reminder may be set, so the reminder option is worth showing.
     */
    public boolean isShowRemindSet() {
        return showEmailRemindSet == 1 || showSmsRemindSet == 1 || showVoiceRemindSet == 1
                || showAppRemindSet == 1 || showWxRemindSet == 1;
    }
}
