/*
 * Backs the settings screen with two independent flows. loadAccount fetches the extended account
 * info on demand, and updateRecommend sends the recommendation switch to the server and, on
 * success, writes the same value into the locally cached account. Unlike the profile view model,
 * nothing is loaded at construction, so the screen must call loadAccount itself.
 */
package com.elnoren.study.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Recommend;
import com.elnoren.study.account.model.UserConfig;

import app.account.profile.AccountApiRepository;
import app.json.GsonFactory;
import app.net.Resource2;

public class SettingsViewModel extends AndroidViewModel {
    public AccountApiRepository repository = new AccountApiRepository();
    public final MediatorLiveData<UnitAccountData> accountLiveData = new MediatorLiveData<>();

    public SettingsViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadAccount() {
        if (AccountManager.getInstance().isGuest()) {
            accountLiveData.postValue(null);
        } else {
            // Each call adds a new request source to the same mediator; results with a code other
            // than 1 are dropped.
            LiveData<Resource2<ResponseResult<UnitAccountData>>> accountLiveData1 = repository.getExtendUserInfo(AccountManager.getInstance().getAccount().getPuid());
            this.accountLiveData.addSource(accountLiveData1, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
                @Override
                public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> res) {
                    if (res.isSuccess()) {
                        ResponseResult<UnitAccountData> result = res.data;
                        if (result.getResult() == 1) {
                            accountLiveData.postValue(result.getData());
                        }
                    }
                }
            });
        }
    }

    public MediatorLiveData<UnitAccountData> getAccountData() {
        return accountLiveData;
    }

    public LiveData<Boolean> updateRecommend(boolean checked) {
        // Each call returns a new LiveData, so each toggle is observed separately; it emits true
        // only when the request succeeded with result 1.
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        if (AccountManager.getInstance().isGuest()) {
            // Guests are answered false without any request.
            result.postValue(false);
        } else {
            Recommend recommend = new Recommend();
            // The switch is sent as an int flag: checked true sends all = 1, false sends all = 0.
            int all = checked ? 1 : 0;
            recommend.setAll(all);

            String recommendStr = GsonFactory.toJson(recommend);
            LiveData<Resource2<DataModel<String>>> liveData = repository.setUserRecommendConfig(recommendStr);
            result.addSource(liveData, res -> {
                // Loading emissions are skipped so that only the final outcome is handled.
                if (res.isLoading()) {
                    return;
                }
                // Removing the source after the first non-loading result means later emissions
                // from the request are not handled again or posted twice.
                result.removeSource(liveData);
                if (res.isSuccess() && res.data != null && res.data.getResult() == 1) {
                    // The cached account is patched in place, creating UserConfig and Recommend
                    // when they are absent, so local state matches what was sent without reloading
                    // the account.
                    AccountManager.getInstance().updateAccount((Account it) -> {
                        UserConfig userConfig = it.getUserConfig() != null
                                ? it.getUserConfig()
                                : new UserConfig();
                        Recommend recommend1 = userConfig.getRecommend() != null
                                ? userConfig.getRecommend()
                                : new Recommend();
                        recommend1.setAll(checked ? 1 : 0);
                        userConfig.setRecommend(recommend1);

                        it.setUserConfig(userConfig);
                        return true;
                    });
                    result.postValue(true);
                } else {
                    result.postValue(false);
                }
            });
        }

        return result;
    }

}
