/*
 * Builds request parameters and calls HomeApi for the home activity lists and tabs, returning each
 * call as LiveData wrapped in Resource2. Most methods pass straight through ApiClient.withBaseUrl.
 * getActiveListByCata instead builds a raw-mode client with its own ResponseParser, so the body is
 * parsed here. parseAndFilterActiveList then fills in or drops hot-group entries, and
 * markJoinedGroups flags the groups the user already belongs to. One shared instance is handed out
 * by getInstance.
 */
package app.home.activelist;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.gartetor.loader.Data1;
import com.google.gson.reflect.TypeToken;

import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.home.api.HomeApi;
import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

public class ActiveListRepository {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile ActiveListRepository instance;

    /**
     * Sends every value as a string in a query map, so a pageSize of 20 goes out as "20".
     */
    public LiveData<Resource2<DataModel<ActiveListData>>> getActiveListByLabel(String puid, String roleType, int pageSize, long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("labelid", roleType);
        params.put("pageSize", pageSize + "");
        params.put("ignoreField", "extendParam");
        // lastValue is the paging cursor: any negative value leaves it out, while 0 or more is
        // sent as given.
        if (lastValue >= 0) {
            params.put("lastValue", lastValue + "");
        }
        return ApiClient.withBaseUrl("https://apps.example/")
                .create(HomeApi.class)
                .getActivityByLabel(params);
    }


    /**
     * Same query as getActiveListByLabel but keyed by catalogue id. RAW mode with the custom
     * parser hands the whole body to parseAndFilterActiveList, so the LiveData carries an already
     * filtered list.
     */
    public LiveData<Resource2<DataModel<ActiveListData>>> getActiveListByCata(String puid, String cataId, int pageSize, long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("cataid", cataId);
        params.put("pageSize", pageSize + "");
        params.put("ignoreField", "extendParam");
        if (lastValue >= 0) {
            params.put("lastValue", lastValue + "");
        }
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<DataModel<ActiveListData>>() {
                    @Override
                    public DataModel<ActiveListData> parse(ResponseBody body) throws IOException {
                        // ResponseBody.string() consumes the body, so it is read exactly once
                        // here.
                        String strActiveList = body.string();
                        return parseAndFilterActiveList(strActiveList);
                    }
                })
                .build(ApiClient.RequestMode.RAW, "https://apps.example/")
                .create(HomeApi.class)
                .getActivityListV2(params);
    }

    /**
     * Walks the list with an explicit Iterator so that entries can be removed during the walk;
     * removing inside a for-each loop would throw ConcurrentModificationException. Entries of
     * other categories, and hot-group entries with empty content, are kept unchanged.
     */
    private DataModel<ActiveListData> parseAndFilterActiveList(String strActiveList) {
        DataModel<ActiveListData> list = GsonProvider.getGson().fromJson(strActiveList, new TypeToken<DataModel<ActiveListData>>() {
        }.getType());
        if (list.getData() != null && list.getData().getList() != null) {
            List<Resource> resources = list.getData().getList();
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (Objects.equals(resource.getCataid(), "100000013")) {
                    // 热门群组
                    if (StringUtils2.isNotEmpty(resource.getContent())) {
                        // content holds a nested JSON string, so it is parsed a second time; a
                        // null result drops the entry.
                        MainHotGroup hotGroup = GsonProvider.getGson().fromJson(resource.getContent(), MainHotGroup.class);
                        if (hotGroup == null) {
                            iterator.remove();
                            continue;
                        }
                        // Chooses one topic in order of preference: the first most-praised topic,
                        // else the first essence topic, else the lastUpdateTopic string parsed as
                        // a Topic. For example, an empty most-praised list and two essence topics
                        // select the first essence topic.
                        Topic showHotTopic = null;
                        if (hotGroup.getMostPraiseList() != null && !hotGroup.getMostPraiseList().isEmpty()) {
                            showHotTopic = hotGroup.getMostPraiseList().get(0);
                        } else if (hotGroup.getEssenceList() != null && !hotGroup.getEssenceList().isEmpty()) {
                            showHotTopic = hotGroup.getEssenceList().get(0);
                        } else {
                            // 帖子为空
                            if (StringUtils2.isNotEmpty(hotGroup.getLastUpdateTopic())) {
                                // A malformed lastUpdateTopic string is swallowed, which leaves
                                // showHotTopic null so the entry is removed below.
                                try {
                                    showHotTopic = GsonProvider.getGson().fromJson(hotGroup.getLastUpdateTopic(), Topic.class);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        if (showHotTopic == null) {
                            iterator.remove();
                            continue;
                        }
                        hotGroup.setShowHotTopic(showHotTopic);
                        // Storing the parsed object in contents is what lets markJoinedGroups find
                        // this entry through its instanceof check.
                        resource.setContents(hotGroup);
                    }
                }
            }
            // Join marking is best effort: any exception is ignored and the list is still
            // returned.
            try {
                markJoinedGroups(resources);
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    public LiveData<Resource2<DataModel<List<MainActiveTab>>>> getActiveTabsByLabel(String puid, String roleType) {
        return ApiClient.withBaseUrl("https://apps.example/")
                .create(HomeApi.class)
                .getLabelByCategory(puid, roleType);
    }

    /**
     * Joins the ids with commas and trims the single trailing comma, so ["a","b"] becomes "a,b";
     * an empty list gives "".
     */
    public LiveData<Resource2<DataModel<List<String>>>> getHotGroupsByIds(String puid, List<String> groupIds) {
        StringBuilder sb = new StringBuilder();
        for (String groupId : groupIds) {
            sb.append(groupId).append(",");
        }
        String ids = sb.toString();
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ApiClient.withBaseUrl("https://groups.example/")
                .create(HomeApi.class)
                .getHotGroupsByIds(puid, ids);
    }

    /**
     * Asks which of the given topics the user has praised; the uuids are sent comma-joined.
     */
    public LiveData<Resource2<DataModel<List<String>>>> getPraisedTopics(String puid, List<String> topicIds) {
        // A comma goes before every id except the first, so nothing has to be trimmed afterwards:
        // ["x","y","z"] gives "x,y,z".
        StringBuilder sb = new StringBuilder();
        for (String topicId : topicIds) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(topicId);
        }
        return ApiClient.withBaseUrl(HomeApi.appsUrl)
                .create(HomeApi.class)
                .getPraiseStatus(puid, sb.toString());
    }

    public LiveData<Resource2<Data1<List<MainActiveTab>>>> getActiveTabs(String puid) {
        return ApiClient.withBaseUrl("https://apps.example/")
                .create(HomeApi.class)
                .getActivityType(puid);
    }

    /**
     * Returns the Data1 envelope with no ignoreField and no client-side filtering. Here only 0
     * omits the cursor; a negative lastValue such as -1 is sent as "-1".
     */
    public LiveData<Resource2<Data1<ActiveListData>>> getActiveListPage(String puid, String cataId, int pageSize, long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("cataid", cataId);
        params.put("pageSize", pageSize + "");
        if (lastValue != 0) {
            params.put("lastValue", lastValue + "");
        }
        return ApiClient.withBaseUrl("https://apps.example/")
                .create(HomeApi.class)
                .getActivityList(params);
    }


    /**
     * Matches each hot group's bbsid against the user's groups using Objects.equals, so two null
     * bbsids count as a match. The cost is resources × groups comparisons.
     */
    private void markJoinedGroups(List<Resource> resources) throws Exception {
        if (resources == null || resources.isEmpty()) return;
        List<Group> groups = GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getGroups();
        for (Resource resource : resources) {
            if (!(resource.getContents() instanceof MainHotGroup)) {
                continue;
            }
            MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
            // Resetting to 0 first means a group with no match ends up explicitly unjoined.
            hotGroup.setJoinState(0);
            for (Group group : groups) {
                if (Objects.equals(group.getBbsid(), hotGroup.getBbsid())) {
                    hotGroup.setJoinState(1);
                    break;
                }
            }
        }
    }

    /**
     * The first unsynchronised test skips locking once the instance exists. The second test inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static ActiveListRepository getInstance() {
        if (instance == null) {
            synchronized (ActiveListRepository.class) {
                if (instance == null) {
                    instance = new ActiveListRepository();
                }
            }
        }
        return instance;
    }
}
