package account;

/**
 * Listener of the account state, registered with AccountManager for a lifecycle owner. The
 * manager reports four events: login finished, account refreshed by a sync, logout about to
 * start and logout finished. Screens name their steps differently (onStart3, onLogin,
 * onLoggedIn, onFinish2, ...); each event runs every name of its step, so a screen gets the
 * step it wrote once.
 */
public interface AccountStateListener {

    /**
     * 登录完成
     */
    default void onLoginSuccess() {
        onStart3();
        onStart();
        onLogin();
        onLoggedIn();
        onAccountLogin();
        onAccountChanged();
        onLoginFinished();
    }

    /**
     * 同步后账户已更新
     */
    default void onLoginSuccessUi() {
        onSuccess2();
        onSuccess();
        onAccountUpdate();
    }

    /**
     * 即将注销
     */
    default void onBeforeLogout() {
        onDetached();
    }

    /**
     * 注销完成
     */
    default void onLogout() {
        onFinish2();
        onFinish();
        onLoggedOut();
        onAccountLogout();
    }

    // 登录完成的各个名称
    default void onStart3() {
    }

    default void onStart() {
    }

    default void onLogin() {
    }

    default void onLoggedIn() {
    }

    default void onAccountLogin() {
    }

    default void onAccountChanged() {
    }

    default void onLoginFinished() {
    }

    // 账户更新的各个名称
    default void onSuccess2() {
    }

    default void onSuccess() {
    }

    default void onAccountUpdate() {
    }

    // 注销的各个名称
    default void onDetached() {
    }

    default void onFinish2() {
    }

    default void onFinish() {
    }

    default void onLoggedOut() {
    }

    default void onAccountLogout() {
    }

    // 登录失败或取消：AccountManager 不报告这两种结果
    default void onError6() {
    }

    default void onError() {
    }

    default void onCancel() {
    }

    default void onLoginCanceled() {
    }

    default void onFailure() {
    }
}
