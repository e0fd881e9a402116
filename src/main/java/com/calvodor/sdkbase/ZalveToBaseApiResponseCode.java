package com.calvodor.sdkbase;

/**
 * Result codes shared by every module's server answers (Result.getResultCode()); each module
 * adds its own codes in an interface that extends this one.
 */
public interface ZalveToBaseApiResponseCode {

    /** 成功 */
    int OK = 0;
    /** 无法连接服务器 */
    int NO_NETWORK = Result.CODE_IO_ERROR;
    /** 请求超时 */
    int TIMEOUT = Result.CODE_TIMEOUT;
    /** 帐号未注册 */
    int ACCOUNT_NOT_REGISTERED = 1002;
    /** 帐号已注销 */
    int ACCOUNT_CANCELED = 1007;
    /** 帐号被禁用 */
    int ACCOUNT_BANNED = 1010;
    /** 会话失效，帐号在其它设备登录 */
    int SESSION_INVALID = 1011;
    /** 服务器繁忙 */
    int SERVER_BUSY = 9997;
}
