package app.core.login.account;

/**
 * Result of asking the passport to send a verification code.
 */
public interface PendingCallback {

    /**
     * 验证码已发送
     */
    void onCodeSent();

    /**
     * 发送失败
     */
    void onError(String message);
}
