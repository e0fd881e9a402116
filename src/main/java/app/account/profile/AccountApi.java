package app.account.profile;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.settings.FaceCollectionStatus;

import app.net.Resource2;

import p.r.f_2;
import p.r.o_2;
import p.r.t_2;
import p.r.e_2;
import p.r.c_2;

public interface AccountApi {

    public static final String ENC_SALT = "YOUR_ENC_SALT";
    public static final String COURSE_API_HOST = "https://course-api.example/";
    public static final String PASSPORT_HOST = "https://passport.example/";
    public static final String AUTH_HOST = "https://auth.example/";
    public static final String LEARN_HOST = "https://learn.example/";

    public static final String LOGOUT_URL = "https://passport.example/logoutAccount/applyLogout";
    public static final String AUTH_SIGN_URL = "https://auth.example/authsign/show";

    @f_2("visit/phone/isOpenFace")
    LiveData<Resource2<FaceCollectionStatus>> getFaceCollectionStatus();

    @o_2("apis/user/setUserRecommendConfig")
    @e_2
    LiveData<Resource2<DataModel<String>>> setUserRecommendConfig(@c_2("config") String config);

    @f_2("api/extenduserinfo")
    LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(@t_2("uid") String uid, @t_2("enc") String ens,
                                                                 @t_2("last") int last, @t_2("original") int original);

    @f_2("apis/user/updateUserRights")
    LiveData<Resource2<DataModel<String>>> updateUserRights(@t_2("uid") String uid, @t_2("code") long code);

}
