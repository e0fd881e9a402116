package account;

import android.content.Intent;

/**
 * The screens the account manager sends the user to: login, certification pages and the pages
 * opened after a login step.
 */
public interface AccountNavigator {

    /**
     * 登录界面的 Intent
     */
    Intent createLoginIntent();

    /**
     * 打开登录界面
     */
    void openLogin();

    /**
     * 打开认证地址，认证完成后刷新账户
     */
    void openCertification(String url);

    /**
     * 打开认证地址，认证完成后按 loginMethod 登录
     */
    void openCertificationWithMethod(String url, int loginMethod);

    /**
     * 展示认证结果页面
     */
    void onCertificationResult(String title, String authUrl);

    /**
     * 认证出错，返回 true 表示已处理
     */
    boolean onCertificationError(String authUrl, boolean needRedirect);

    /**
     * 认证失败，返回 true 表示已处理
     */
    boolean onCertificationFailure(String title, boolean interrupt);

    /**
     * 本地会话已失效
     */
    void onSessionInvalid();

    /**
     * 执行认证的界面
     */
    Class getActivityClass();

    boolean isSkippable();

    boolean isCancelable();
}
