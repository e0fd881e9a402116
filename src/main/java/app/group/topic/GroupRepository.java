package app.group.topic;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiClient;
import app.net.Resource2;
import group.circle.api.GroupTopicApi;

/**
 * Loads one group's data from the group service (apis/circle/getCircle) for the current account.
 */
public class GroupRepository {

    private static volatile GroupRepository instance;

    public static GroupRepository getInstance() {
        if (instance == null) {
            synchronized (GroupRepository.class) {
                if (instance == null) {
                    instance = new GroupRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The requests of this repository.
     */
    public GroupRepository getGroupApi() {
        return this;
    }

    /**
     * The group of the given bbsid; with an empty bbsid the params must name the group
     * ("circleId"). Images in the answer are at most maxW wide.
     */
    public LiveData<Resource2<TData<Group>>> loadGroups(String bbsid, int maxW, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return ApiClient.getInstance().setBaseUrl(GroupTopicApi.groupBaseUrl)
                .create(GroupTopicApi.class)
                .getCircle(puid, bbsid, maxW, params);
    }

    public LiveData<Resource2<TData<Group>>> loadGroupByBbsid(String bbsid, int maxW, Map<String, Object> params) {
        return loadGroups(bbsid, maxW, params);
    }

    public LiveData<Resource2<TData<Group>>> getGroupByBbsid(String bbsid, int maxW, Map<String, Object> params) {
        return loadGroups(bbsid, maxW, params);
    }
}
