/*
 * Sends the recommendation on/off choice to the account API and, once the server confirms it,
 * writes the choice into the locally stored account. updateRecommend returns a new
 * MediatorLiveData for each call, and it emits at most one Boolean. It emits false for guests, for
 * errors or for a server result other than 1, and true after the local account has been updated.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Recommend;
import com.elnoren.study.account.model.UserConfig;

import app.account.profile.AccountApiRepository;
import app.json.GsonFactory;
import app.net.Resource2;

public class PrivacyViewModel extends AndroidViewModel {

    /**
     * Created once in the constructor and reused by every updateRecommend call.
     */
    public AccountApiRepository repository;

    public PrivacyViewModel(@NonNull Application application) {
        super(application);
        repository = new AccountApiRepository();
    }

    public LiveData<Boolean> updateRecommend(final boolean checked) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        // Guests get false without any request, and the activity then resets the switch to off.
        if(AccountManager.getInstance().isGuest()){
            result.postValue(false);
            return result;
        }
        // update user config
        final Recommend recommend = new Recommend();
        // The request body carries only the all flag, 1 for on and 0 for off, serialized with
        // Gson.
        recommend.setAll(checked ? 1 : 0);

        final String json = GsonFactory.toJson(recommend);
        final LiveData<Resource2<DataModel<String>>> liveData = repository.setUserRecommendConfig(json);
        result.addSource(liveData, res -> {
            // Loading states are skipped so that only the final state is handled.
            if(res.isLoading()){
                return;
            }
            // Removing the source after the first final state keeps the result from firing twice
            // if the repository emits again.
            result.removeSource(liveData);
            if (res.isSuccess() && res.data != null && res.data.getResult() == 1){
                // update account
                AccountManager.getInstance().updateAccount(account -> {
                    UserConfig config = account.getUserConfig() != null ? account.getUserConfig() : new UserConfig();
                    Recommend recommend1 = config.getRecommend() != null ? config.getRecommend() : new Recommend();
                    recommend1.setAll(checked ? 1 : 0);
                    config.setRecommend(recommend1);
                    account.setUserConfig(config);

                    return true;
                });
                result.postValue(true);
            } else {
                result.postValue(false);
            }
        });
        return result;
    }
}
