/*
 * Decides whether the invite-code entry should be shown and reports each change to one callback.
 * The object is its own lifecycle owner: it is marked RESUMED at construction and DESTROYED in
 * release, and it is the owner handed to the invite-code manager with the listener. The expected
 * order is setCallback, then registerInviteListener, then release when done. A change event that
 * arrives while no callback is set is dropped.
 */
package app.home.mainpage;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.AppLifecycleManager;

import java.util.Objects;

public class InviteCodeWatcher implements LifecycleOwner {
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public InviteCodeCallback callback;

    public void setCallback(InviteCodeCallback callback) {
        this.callback = callback;
    }

    public InviteCodeWatcher() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public void registerInviteListener() {
        InviteCodeManager.getInstance().addListener(this, inviteListener);
    }

    /**
     * Guests never see the entry; otherwise the stored data decides. Two or more codes show it
     * whatever they hold. Exactly one code shows it only if the code is non-null and its dwcode
     * differs from "000000". Null data, a null list or an empty list hide it. Example: ["000000"]
     * gives false, ["123456"] gives true.
     */
    public boolean shouldShowInviteCode() {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        Application context = AppLifecycleManager.getInstance().getApplication();

        InviteCodeData codeData = InviteCodeManager.getInstance().loadInviteCodeData(context);
        if (codeData != null && codeData.getList() != null) {
            if (codeData.getList().size() > 1) {
                return true;
            } else if (codeData.getList().size() == 1) {
                InviteCode code = codeData.getList().get(0);
                boolean validCode = code != null && !Objects.equals("000000", code.getDwcode());
                return validCode;
            }
        }
        return false;
    }

    public final InviteCodeListener inviteListener = new InviteCodeListener() {
        @Override
        public void onReasonChanged(Reason reason) {
            if (callback != null) {
                // The callback is read when the event arrives, so a callback set after
                // registration still receives events; add is true only for INVITE_ADD.
                callback.onInviteCodeChanged(shouldShowInviteCode(), Reason.INVITE_ADD == reason);
            }
        }

        @Override
        public boolean checkCode(String s) {
            return false;
        }
    };

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    public void release() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        InviteCodeManager.getInstance().removeListener(InviteCodeWatcher.this);
    }


    public interface InviteCodeCallback {
        void onInviteCodeChanged(boolean shouldShow, boolean add);
    }
}
