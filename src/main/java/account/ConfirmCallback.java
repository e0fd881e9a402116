package account;

/**
 * Work to run once the user is confirmed logged in. Screens name the step onConfirm, onLoggedIn,
 * confirm or operate; onConfirm runs whichever of them the screen wrote.
 */
public interface ConfirmCallback {

    /**
     * 已登录，继续执行
     */
    default void onConfirm() {
        onLoggedIn();
        confirm();
        operate();
    }

    default void onLoggedIn() {
    }

    default void confirm() {
    }

    default void operate() {
    }
}
