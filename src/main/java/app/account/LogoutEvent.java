package app.account;

/**
 * 强制退出登录（CMD_LOGOUT_USER）
 */
public class LogoutEvent {
}
