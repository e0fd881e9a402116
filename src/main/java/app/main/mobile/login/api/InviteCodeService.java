package app.main.mobile.login.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.net.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Invitation code requests.
 */
public interface InviteCodeService {

    /**
     * Checks an invitation code; url carries the code and the app version in its query.
     */
    @GET
    LiveData<Resource2<ResponseResult<ValidInvitationCodeResult>>> request(@Url String url);
}
