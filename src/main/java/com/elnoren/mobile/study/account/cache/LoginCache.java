package com.elnoren.mobile.study.account.cache;

/**
 * One remembered login of the login screen's dropdown: the mobile number, its password and when it
 * was saved. LoginCacheRepository keeps a list of them as JSON in preferences.
 */
public class LoginCache {

    public String mobile;
    public String encryptPwd;
    public long createTime;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
