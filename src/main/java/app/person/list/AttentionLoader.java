/*
 * Requests the follow state of an account through UserApi and passes each finished result to a
 * callback, shaped so that the callback can read it without null checks.
 */
package app.person.list;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

import app.net.ApiClient;
import app.net.Resource2;
import app.mine.info.UserApi;

public class AttentionLoader {
    public void loadAttentionState(LifecycleOwner owner, Account account, AttentionCallback callback) {
        // The request's LiveData is observed with the given owner, so results stop arriving once
        // that lifecycle is destroyed.
        ApiClient.forBaseUrl("https://learn.example/")
                .create(UserApi.class)
                .isFollower(account.getUid(), account.getPuid())
                .observe(owner, new Observer<Resource2<ResponseResult<AttentionState>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> responseResultResource2) {
                        // Loading emissions are skipped, while success and error both reach the
                        // callback. A missing response becomes a ResponseResult carrying a fixed
                        // error message, and a missing payload becomes an empty AttentionState, so
                        // the callback always gets a non-null response and non-null data.
                        if (responseResultResource2.isSuccess() || responseResultResource2.isError()) {
                            ResponseResult<AttentionState> data = responseResultResource2.data;
                            if (data == null) {
                                ResponseResult<AttentionState> result = new ResponseResult<>();
                                result.setErrorMsg("数据加载失败了");
                                data = result;
                            }
                            if (data.getData() == null) {
                                AttentionState data1 = new AttentionState();
                                data.setData(data1);
                            }
                            if (callback != null) {
                                callback.onAttentionResult(data);
                            }
                        }
                    }
                });
    }

    /**
     * Receives the normalized result; a response with an error message and an empty state stands
     * for a failed load.
     */
    public interface AttentionCallback {
        public void onAttentionResult(ResponseResult<AttentionState> response);
    }
}
