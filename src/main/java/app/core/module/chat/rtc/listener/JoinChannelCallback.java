package app.core.module.chat.rtc.listener;

/**
 * Answers which user joined an RTC channel under an RTC uid.
 */
public interface JoinChannelCallback {

    void onReceivedUsername(String username);
}
