package app.core.module.chat.rtc.listener;

/**
 * Hands back the token and RTC uid to join a channel with.
 */
public interface RtcTokenListener {

    void onSetToken(String token, int uid);
}
