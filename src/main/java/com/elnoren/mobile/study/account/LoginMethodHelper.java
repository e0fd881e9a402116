/*
 * Keeps one process-wide record of whether the current sign-in was typed in by hand or done
 * automatically, starting as manual; callers get the shared object through getInstance and read or
 * change the flag on it.
 */
package com.elnoren.mobile.study.account;

public class LoginMethodHelper {

    public enum LoginMethod {
        ManualLogin, AutoLogin
    }

    public static volatile LoginMethodHelper instance = null;

    public LoginMethod loginMethod = LoginMethod.ManualLogin;

    public static LoginMethodHelper getInstance() {
        if (instance == null) {
            synchronized (LoginMethodHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new LoginMethodHelper();
                }
            }
        }
        return instance;
    }

    public void setLoginMethod(LoginMethod loginMethod) {
        this.loginMethod = loginMethod;
    }

    public boolean isManualLogin() {
        return loginMethod == LoginMethod.ManualLogin;
    }

    public void resetToManualLogin() {
        this.loginMethod = LoginMethod.ManualLogin;
    }

    public boolean isAutoLogin() {
        return loginMethod == LoginMethod.AutoLogin;
    }
}
