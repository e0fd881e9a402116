/*
 * Holds what is needed to reopen a chat resource once login is confirmed. If the account for
 * loginId is not logged in, onConfirm sends the user to login for that id and stops. Otherwise it
 * calls loginIfNeeded with a ChatLoginResumeCallback that wraps this object and reads these public
 * fields to finish the open.
 */
package app.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import account.ConfirmCallback;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

public class ChatLoginRetryCallback implements ConfirmCallback {

    final public ResourceOpener opener;
    final public int loginId;
    final public LifecycleOwner owner;
    final public Context context;
    final public Resource resource;
    final public ChatCourseInfo info;

    public ChatLoginRetryCallback(ResourceOpener opener, int loginId, LifecycleOwner owner, Context context, Resource resource, ChatCourseInfo info) {
        this.opener = opener;
        this.loginId = loginId;
        this.owner = owner;
        this.context = context;
        this.resource = resource;
        this.info = info;
    }

    @Override
    public void onConfirm() {
        if (!AccountManager.getInstance().isLoggedIn(loginId)) {
            AccountManager.getInstance().toLogin(loginId);
            return;
        }
        AccountManager.getInstance().loginIfNeeded(loginId, owner, new ChatLoginResumeCallback(this));
    }
}
