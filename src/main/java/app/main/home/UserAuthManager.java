/*
 * Keeps one process-wide cache of the current user's operation permissions and fills it with an
 * asynchronous request. getUserAuth starts a load on first access for a non-guest account but
 * returns at once, so it yields null until a successful response arrives. setUserAuth replaces the
 * cached value directly.
 */
package app.main.home;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.Model.UserAuth;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsg;

import app.net.ApiClient;
import app.net.Resource2;
import app.core.mobile.service.api.UserAuthApi;

public class UserAuthManager {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile UserAuthManager instance = null;
    /**
     * Set before the request goes out and cleared on a success or error response, so calls in
     * between start no second request.
     */
    public boolean loading;
    public CurrentUserAuth userAuth;

    public static UserAuthManager getInstance() {
        if (instance == null) {
            synchronized (UserAuthManager.class) {
                if (instance == null) {
                    instance = new UserAuthManager();
                }
            }
        }
        return instance;
    }

    public CurrentUserAuth getUserAuth() {
        if (userAuth == null && !AccountManager.getInstance().isGuest()) {
            loadUserAuth();
        }
        return userAuth;
    }

    public int getRole() {
        // Returns 0 until permissions have been loaded or set.
        return userAuth == null ? 0 : userAuth.getRole();
    }

    public void loadUserAuth() {
        // 请求进行中时不重复发起
        if (loading) {
            return;
        }
        loading = true;
        final String uid = AccountManager.getInstance().getAccount().getUid();
        final String fid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient
                .forBaseUrl("https://user.service.example/")
                .create(UserAuthApi.class)
                .getUserAuth(fid, fid, uid)
                .observeForever(new Observer<Resource2<TMsg<UserAuth>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<UserAuth>> response) {
                        if (response.isSuccess()) {
                            loading = false;
                            TMsg<UserAuth> msg = response.data;
                            // The cache changes only when the result code is 1 and the message is
                            // present; otherwise the previous value stays.
                            if (msg != null && msg.getResult() == 1 && msg.getMsg() != null) {
                                userAuth = msg.getMsg().getOperationAuth();
                            }
                        } else if (response.isError()) {
                            loading = false;
                        }
                    }
                });
    }

    public void setUserAuth(CurrentUserAuth auth) {
        this.userAuth = auth;
    }
}
