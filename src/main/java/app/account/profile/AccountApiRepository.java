/*
 * Wraps `AccountApi` calls, choosing a host for each one, so that callers get observable results
 * without building a Retrofit client. For user info, it also derives the signature parameter from
 * the uid.
 */
package app.account.profile;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.settings.FaceCollectionStatus;

import app.net.Resource2;
import app.net.ApiClient;
import app.util.Md5Util;

public class AccountApiRepository {

    public LiveData<Resource2<FaceCollectionStatus>> getFaceCollectionStatus() {
        // This call builds its client through `getInstance().withBaseUrl`, while the other calls
        // use `forBaseUrl`.
        return ApiClient.getInstance().withBaseUrl(AccountApi.COURSE_API_HOST).create(AccountApi.class).getFaceCollectionStatus();
    }

    public LiveData<Resource2<DataModel<String>>> setUserRecommendConfig(String config) {
        return ApiClient.forBaseUrl(AccountApi.LEARN_HOST).create(AccountApi.class).setUserRecommendConfig(config);
    }

    public LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(String uid) {
        // The signature is the MD5 of the uid with `ENC_SALT` appended. For uid "123", the hashed
        // input is "123" followed by the salt.
        String md5 = Md5Util.md5(uid + AccountApi.ENC_SALT);
        // Both `last` and `original` are fixed at 1 here.
        return ApiClient.forBaseUrl(AccountApi.PASSPORT_HOST).create(AccountApi.class)
                .getExtendUserInfo(uid, md5, 1, 1);
    }
}
