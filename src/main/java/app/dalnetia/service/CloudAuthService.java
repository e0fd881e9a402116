/*
 * Builds the per-member permission toggles shown for a folder and sends folder-membership and
 * permission changes to the cloud-drive API. Every network method follows one pattern. It takes
 * the ApiClient singleton, adds a TokenInterceptor and a base URL that MirrorResolver derives from
 * the MirrorConfig's fid, mirror flag and mirror config string, creates DalneTiaApi and returns
 * the LiveData from one endpoint call. The puid sent with each request is read from
 * AccountManager's current account at call time, so a signed-in account is needed before any of
 * these calls.
 */
package app.dalnetia.service;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CloudAuthService {
    /**
     * person must not be null, but dalneTiaFile1 may be, and a null file is treated as a non-root
     * folder.
     */
    public LiveData<List<AuthSetting>> getAuthSettings(DalneTiaFile1 dalneTiaFile1, UnitPerson person) {
        MutableLiveData<List<AuthSetting>> data = new MediatorLiveData<>();
        List<AuthSetting> result = new ArrayList<>();
        // Each flag is true only when the matching person field equals exactly 1; any other value,
        // such as 0, 2 or -1, yields false.
        AuthSetting pubilc = new AuthSetting("可见", "open", person.getOpen() == 1 ? true : false);
        AuthSetting create = new AuthSetting("新建/上传", "create", person.getCreate() == 1 ? true : false);
        AuthSetting delete = new AuthSetting("删除", "delete", person.getDelete() == 1 ? true : false);
        AuthSetting download = new AuthSetting("下载/保存/转发", "download", person.getDownload() == 1 ? true : false);
        AuthSetting rename = new AuthSetting("重命名", "rename", person.getRename() == 1 ? true : false);
        AuthSetting move = new AuthSetting("移动", "move", person.getMove() == 1 ? true : false);
        //根目录无可见性配置
        if (dalneTiaFile1 != null && Objects.equals(dalneTiaFile1.getResid(), "0")) {
            result.add(create);
            result.add(delete);
            result.add(download);
            result.add(rename);
            result.add(move);
        } else {
            // For other folders the "open" flag gates the rest. With open equal to 1, all six
            // entries appear with open first. Otherwise only the open entry, set to false, is
            // listed, and the other flags are hidden even if set. Example: open 0 and create 1
            // give a one-item list.
            if (person.getOpen() == 1) {
                result.add(pubilc);
                result.add(create);
                result.add(delete);
                result.add(download);
                result.add(rename);
                result.add(move);
            }else {
                result.add(pubilc);
            }
        }

        // postValue hands the list to the main thread asynchronously, so getValue on the returned
        // object can still be null right after this method returns.
        data.postValue(result);
        return data;
    }

    /**
     * 更新用户权限
     */
    public LiveData<Resource2<CloudBaseResponse>> updatePersonAuth(String resId, String uid, MirrorConfig config, String auth) {

        // Sends resId, uid and auth, together with the current puid, through the
        // deleteFolderAuthMembers endpoint.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .deleteFolderAuthMembers(AccountManager.getInstance().getCurrentAccount().getPuid(), resId, uid, auth);
    }

    public LiveData<Resource2<CloudBaseResponse>> addPersonAuth(String resId, String uid, MirrorConfig config, String auth) {

        // Same request setup as the method above, but the values go to saveFolderMemberAuth.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .saveFolderMemberAuth(AccountManager.getInstance().getCurrentAccount().getPuid(), resId, uid, auth);
    }

    /**
     * 获取目录成员
     */
    public LiveData<Resource2<CloudUserListResponse>> getUserList(String resId, String uid, MirrorConfig config) {

        // resId comes first and puid second in this call, the reverse of the order used by the two
        // permission calls above.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getFolderAuthMembers(resId, AccountManager.getInstance().getCurrentAccount().getPuid(), uid);
    }

    /**
     * 添加群成员权限
     */
    public LiveData<Resource2<CloudBaseResponse>> addMembers(String fid, String folderId, MirrorConfig config, String addMemberArray) {
        // The four form fields are sent as one map, and addMemberArray is passed through as the
        // caller's string without change.
        Map<String,String> map = new HashMap<>(4);
        map.put("fid",fid);
        map.put("folderId",folderId);
        map.put("addMemberArray",addMemberArray);
        map.put("puid",AccountManager.getInstance().getCurrentAccount().getPuid());
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .addFolderAuthMembers(map);

    }
}
