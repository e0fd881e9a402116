package account.login;

/**
 * Result of a passport request that answers with a message, such as sending a verification
 * code: started, succeeded with the server's message, or failed with a message.
 */
public interface LoginCallback {

    /**
     * 请求已发出
     */
    default void onStart() {
    }

    /**
     * 请求成功
     *
     * @param message 提示信息
     */
    void onSuccess(String message);

    /**
     * 请求失败
     *
     * @param message 提示信息
     */
    void onError(String message);
}
