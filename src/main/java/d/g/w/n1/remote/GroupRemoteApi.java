/*
 * Exposes three NoteApi calls, each returning the service's LiveData unchanged. getLearnMessages
 * targets a different base URL from the other two, and every call looks the service up again
 * through the eagerly created shared instance.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TMsg;

import app.net.ApiClient;
import app.net.Resource2;

import app.note.remote.NoteApi;

public class GroupRemoteApi {

    public static GroupRemoteApi instance = new GroupRemoteApi();

    public static GroupRemoteApi getInstance() {
        return instance;
    }

    public LiveData<Resource2<TMsg<String>>> getGroupMessages(String ut, String pageSize, int flag) {
        return ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class)
                .attentionCircle(ut, pageSize, flag);
    }

    /**
     * All five arguments go in order to updateFollowTopsign, including imei and flag, with no
     * checks.
     */
    public LiveData<Resource2<TMsg<String>>> getLearnMessages(String ut, String pageSize, String type, String imei, int flag) {
        return ApiClient.forBaseUrl("https://study.example/")
                .getService(NoteApi.class)
                .updateFollowTopsign(ut, pageSize, type, imei, flag);
    }

    /**
     * Only the token is sent, and the reply is a dynamic-data list from getCommendDynamics.
     */
    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getDynamicDataList(String ut) {
        return ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class)
                .getCommendDynamics(ut);
    }
}
