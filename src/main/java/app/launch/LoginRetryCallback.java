/*
 * Carries the opener, login id, lifecycle owner, context and resource so a resource open can
 * resume after login. If loginId is not logged in, onConfirm routes to login. Otherwise
 * loginIfNeeded receives a LoginResumeCallback built from this object, and that callback reopens
 * the resource.
 */
package app.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import account.ConfirmCallback;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

public class LoginRetryCallback implements ConfirmCallback {

    final public ResourceOpener opener;
    final public int loginId;
    final public LifecycleOwner owner;
    final public Context context;
    final public Resource resource;

    public LoginRetryCallback(ResourceOpener opener, int loginId, LifecycleOwner owner, Context context, Resource resource) {
        this.opener = opener;
        this.loginId = loginId;
        this.owner = owner;
        this.context = context;
        this.resource = resource;
    }

    @Override
    public void onConfirm() {
        if (!AccountManager.getInstance().isLoggedIn(loginId)) {
            AccountManager.getInstance().toLogin(loginId);
            return;
        }
        AccountManager.getInstance().loginIfNeeded(loginId, owner, new LoginResumeCallback(this));
    }
}
