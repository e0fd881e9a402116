/*
 * Issues invite-code requests to HomeApi through a shared, eagerly created instance.
 * fetchInviteCode uses a Retrofit Call with callbacks and adapts its outcome to ResponseCallback.
 * The other methods observe or return LiveData. The phone-based calls install
 * InviteCodeResultParser, so their responses arrive as InviteCodeResult rather than the default
 * parsing. The calls built with the two-argument forBaseUrl pass true as the second argument,
 * while the parser-based ones use the builder instead.
 */
package invitecode.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.Data1;

import app.util2.AppConfig;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseCallback;
import app.home.api.HomeApi;
import app.invitecode.popup.InviteCodeResultParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeRepository {

    /**
     * Created when the class loads; the field is public and not final, so other code can replace
     * it.
     */
    public static InviteCodeRepository INSTANCE = new InviteCodeRepository();

    public static InviteCodeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A successful response with an empty body still reaches onResponse as a new empty Data, so
     * callback never receives null there; a non-2xx status becomes a ServerException built from
     * the status code, for example 500.
     */
    public void fetchInviteCode(String schoolId, final ResponseCallback<Data<InviteCodeData>> callback) {
        ApiClient.forBaseUrl("https://apps.vendor.example/", true)
                .create(HomeApi.class)
                .getHomeConfigByUid(schoolId)
                .enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                        if (response.isSuccessful()) {
                            Data<InviteCodeData> data = response.body();
                            if (data == null) {
                                data = new Data<InviteCodeData>();
                            }
                            callback.onResponse(data);
                        } else {
                            callback.onFailure(new ServerException(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    /**
     * The observer is bound to owner's lifecycle, so LiveData delivers results only while that
     * owner is active.
     */
    public void observeRecovery(LifecycleOwner owner, String phone, Observer<Resource2<InviteCodeResult>> observer) {
        ApiClient.builder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.vendor.example/")
                .create(HomeApi.class)
                .checkInviteCode(phone)
                .observe(owner, observer);
    }

    /**
     * The app's version name is sent along with the phone, ids and enc.
     */
    public void observeInviteCodeResult(LifecycleOwner owner, String phone, int fid, int uid, int enc, Observer<Resource2<InviteCodeResult>> observer) {
        ApiClient.builder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.vendor.example/")
                .create(HomeApi.class)
                .verifyInviteCode(phone, fid, uid, enc, AppConfig.versionName)
                .observe(owner, observer);
    }

    /**
     * The call uses the fixed function value "recovery", and the caller has to observe the
     * returned LiveData to receive the result.
     */
    public LiveData<Resource2<InviteCodeResult>> recoverInviteCode(String phone) {
        return ApiClient.builder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.vendor.example/")
                .create(HomeApi.class)
                .verifyInviteCodeFunc(phone, "recovery");
    }

    public void observeInviteCodeData(LifecycleOwner owner, String fid, Observer<Resource2<Data>> observer) {
        ApiClient.forBaseUrl("https://apps.vendor.example/", true)
                .create(HomeApi.class)
                .quitInviteCode(fid)
                .observe(owner, observer);
    }

    /**
     * Sends the fixed argument 1 to the endpoint.
     */
    public LiveData<Resource2<Data1<InviteCodeData>>> getInviteCodeLiveData() {
        return ApiClient.forBaseUrl("https://apps.vendor.example/", true)
                .create(HomeApi.class)
                .getHomeConfigByDelete(1);
    }
}
