package app.core.account.callback;

/**
 * Result of one passport login: started, succeeded, failed with a message or cancelled, plus the
 * login name once the server accepted it and the request to bind a student id.
 */
public interface LoginCallback {

    /**
     * 登录请求已发出
     */
    default void onLoginStart() {
    }

    /**
     * 登录成功，账户已保存
     */
    void onSuccess();

    /**
     * 登录失败
     *
     * @param message 提示信息
     */
    void onError(String message);

    /**
     * 登录已取消
     */
    default void onCancel() {
    }

    /**
     * 服务器已接受该登录账号
     */
    default void onAccountReceived(String account) {
    }

    /**
     * 登录需要先绑定学号
     */
    default void onBindRequired(String uid, String token) {
    }
}
