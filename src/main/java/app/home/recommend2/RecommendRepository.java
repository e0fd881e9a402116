/*
 * Builds signed requests for a home-page recommendation feed, its channels, likes and event
 * reports, and enriches feed responses with local state. Most fetch methods take the current time
 * in milliseconds, fill a key=value string whose keys are in alphabetical order, append a constant
 * and MD5 the result into a sign that is sent alongside the same values to a HomeApi created for a
 * base URL, returning LiveData. handleRecommendResult works on the RxJava io scheduler: it reads
 * the local praise table, saved resources and joined groups, marks matching items, drops resources
 * whose cataid is not listed in CategoryConstants.CATAIDS, then posts the response. insertPraise
 * and deletePraise return cold Observables that touch the database only once subscribed.
 */
package app.home.recommend2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.bean.TagInfo;
import com.elnoren.mobile.study.home.mainpage.db.HomeDatabase;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.lifecycle.AppLifecycleManager;
import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.net.retrofit.NetworkBuilder;
import app.base2.util.StringUtils2;
import app.util.Md5Util;
import course.resource.store.ResourceDao;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import app.home.api.HomeApi;
import app.launch.CategoryConstants;
import errors.ErrorMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecommendRepository {
    /**
     * The same value also appears literally inside several format strings below, so the signed
     * text and the sent source parameter agree only while both read the same.
     */
    public static final String SOURCE = "XXT";
    /**
     * Appended after the formatted parameter string and before hashing, for every sign built from
     * one of the key=value formats.
     */
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    /**
     * Arguments fill channel, index, page, refresh, timestamp, uid in that order; channelId 3,
     * index 0, page 1, refresh 0, timestamp 1000, uid "u1" gives
     * "channel=3&index=0&page=1&refresh=0&source=XXT&timestamp=1000&uid=u1".
     */
    public static final String CHANNEL_PARAMS_FORMAT = "channel=%d&index=%d&page=%d&refresh=%d&source=XXT&timestamp=%s&uid=%s";
    public static final String TIMESTAMP_UID_FORMAT = "timestamp=%s&uid=%s";
    /**
     * Used only by fetchItemInfo; it carries no timestamp, so the same item, type and user always
     * give the same sign.
     */
    public static final String ID_TYPE_FORMAT = "id=%s&type=%d&uid=%s";
    /**
     * Used by the two event reports, which join their values without keys or separators before
     * appending this.
     */
    public static final String SALT = "YOUR_SIGN_SALT";
    public static final String SOURCE_TIMESTAMP_FORMAT = "source=XXT&timestamp=%s&uid=%s";
    /**
     * Sort is a string slot and size is filled with PAGE_SIZE by fetchChannelRecommend.
     */
    public static final String CHANNEL_PAGE_FORMAT = "channelId=%d&page=%d&size=%d&sort=%s&source=XXT&timestamp=%s&uid=%s";
    /**
     * Has no timestamp slot; fetchRecommendList fills size with LIST_PAGE_SIZE.
     */
    public static final String PAGE_SIZE_FORMAT = "page=%d&size=%d&source=XXT&uid=%s";
    public static final int PAGE_SIZE = 10;
    public static final int LIST_PAGE_SIZE = 15;
    /**
     * Volatile is needed for the double-checked locking below, so a thread reading a non-null
     * reference sees a fully constructed object.
     */
    public volatile static RecommendRepository instance;
    public static RecommendRepository getInstance() {
        if (instance == null) {
            synchronized (RecommendRepository.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (instance == null) {
                    instance = new RecommendRepository();
                }
            }
        }
        return instance;
    }
    /**
     * 标记是否已加入群聊
     */
    private void markJoinedGroups(List<ColumnData> list) {
        try {
            if (list == null || list.isEmpty()) {
                return;
            }

            List<Group> groups = GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getGroups();
            for (ColumnData columnData : list) {
                Resource resource = columnData.getResource();
                if (resource != null && !StringUtils2.isEmpty(resource.getContent())) {
                    // A fresh TypeToken and parse run for every item that has non-empty content.
                    Group group = GsonProvider.getGson().fromJson(resource.getContent(), new TypeToken<Group>() {
                    }.getType());
                    for (Group joinedGroup : groups) {
                        if (group != null && joinedGroup.getBbsid().equals(group.getBbsid())) {
                            columnData.setStatus(ColumnData.STATUS_YES);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 标记是否已收藏
     */
    private void markSavedResources(List<ColumnData> list) {
        if (list == null) {
            return;
        }
        try {
            List<Resource> resources = new ArrayList<>();
            for (ColumnData columnData : list) {
                Resource resource = columnData.getResource();
                if (resource != null) {
                    resources.add(resource);
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.setCataid(resource.getCataid());
                    tagInfo.setKey(resource.getKey());
                    columnData.setTagInfo(tagInfo);
                }
            }
            // Skips the account lookup and database query when no item carries a resource.
            if (!resources.isEmpty()) {
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                List<Resource> savedResources = ResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication()).getSavedResources(uid, resources);
                for (ColumnData columnData : list) {
                    if (columnData.getTagInfo().getCataid() != null && columnData.getTagInfo().getKey() != null) {
                        for (Resource resource : savedResources) {
                            if (StringUtils3.isEqual(resource.getCataid(), columnData.getTagInfo().getCataid()) && StringUtils3.isEqual(resource.getKey(), columnData.getTagInfo().getKey())) {
                                columnData.setStatus(ColumnData.STATUS_YES);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The sign covers channel, index, page, refresh, timestamp and uid, and the same timestamp
     * variable is sent with the request so the receiving side can rebuild the signed string.
     */
    public LiveData<Resource2<RecommendResponse>> fetchRecommendPage(String uid, int page, int refresh, int index, int channelId) {
        long timestamp = System.currentTimeMillis();
        String source = SOURCE;
        // timestamp + "" turns the long into its decimal text for the %s slot.
        String sign = Md5Util.md5(String.format(CHANNEL_PARAMS_FORMAT, channelId, index, page, refresh, timestamp + "", uid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getRecommendHome(uid,page,refresh,source,timestamp,index,channelId,sign);
    }
    /**
     * 对项目数据进行处理
     */
    public LiveData<Resource2<RecommendResponse>> handleRecommendResult(Resource2<RecommendResponse> response) {
        MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<Resource2<RecommendResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<RecommendResponse>> emitter) throws Exception {
                // Only a successful call whose body reports status true is processed; any other
                // response is emitted unchanged.
                if (response != null && response.isSuccessful() && response.data != null && response.data.isStatus()) {
                    List<RecommendData> dataList = response.data.getData();
                    if (dataList != null && dataList.size() > 0) {
                        // Praise rows for the current puid are loaded once per response and reused
                        // for every NOTE item.
                        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                        List<PraiseItem> praiseItems = HomeDatabase.getInstance(AppLifecycleManager.getInstance().getApplication())
                                .getPraiseDao().getPraiseItems(puid);
                        for (RecommendData data : dataList) {
                            // The data type is compared exactly as the string is written, so items
                            // typed differently reach neither marking branch.
                            if ("CLOUMN".equals(data.getDataType())) {
                                if ("SPECIAL_REC".equals(data.getColumnType())) {
                                    markSavedResources(data.getData());
                                } else if ("GROUP_REC".equals(data.getColumnType())) {
                                    markJoinedGroups(data.getData());
                                }
                            } else if ("RESOURCE".equals(data.getDataType()) && "NOTE".equals(data.getResourceType())) {
                                markPraised(praiseItems, data);
                            }
                        }
                        // Runs after marking, so only items of type RESOURCE can be removed;
                        // column and other items stay.
                        filterByCataid(dataList);
                    }
                }
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Resource2<RecommendResponse>>() {
            @Override
            public void accept(Resource2<RecommendResponse> value) throws Exception {
                liveData.postValue(value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // Posts the input response so observers still get a value when processing fails.
                liveData.postValue(response);
            }
        });
        return liveData;
    }
    /**
     * 上报事件
     */
    public LiveData<Resource2<String>> reportEvent(String uid, String rids, int type) {
        String sign = Md5Util.md5(rids + type + uid + SALT);
        return ApiClient.forBaseUrl("https://data.service.example/").create(HomeApi.class).reportRecommendsByRids(uid, rids, type, sign);
    }
    /**
     * 推荐数据点赞
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseNote(String puid, String noteUuid) {
        return ApiClient.forBaseUrl("https://note.service.example/").create(HomeApi.class).addNotePraise(puid,noteUuid);
    }
    /**
     * 取消推荐数据点赞
     */
    public LiveData<Resource2<TData<PraiseResult>>> unpraiseNote(String puid, String noteUuid) {
        return ApiClient.forBaseUrl("https://note.service.example/").create(HomeApi.class).cancelNotePraise(puid,noteUuid);
    }
    /**
     * 写入点赞表
     */
    public Observable<Boolean> insertPraise(final Context context, final PraiseItem item) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HomeDatabase.getInstance(context).getPraiseDao().insert(item);
                return true;
            }
        });
    }
    /**
     * 删除点赞记录
     */
    public Observable<Boolean> deletePraise(final Context context, final String recommendId, final int type) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HomeDatabase.getInstance(context).getPraiseDao().delete(recommendId, type);
                return true;
            }
        });
    }
    /**
     * 检查数据更新时间戳
     */
    public LiveData<Resource2<ResponseData<RefreshData>>> fetchRefreshData(String puid) {
        long timestamp = System.currentTimeMillis();
        // Signs only the timestamp and puid, with the same timestamp variable passed to the
        // request.
        String sign = Md5Util.md5(String.format(TIMESTAMP_UID_FORMAT, timestamp + "", puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getRecommendTimestamp(puid,timestamp,sign);
    }
    /**
     * 获取频道列表
     */
    public LiveData<Resource2<ResponseData<ChannelData>>> fetchChannelData(String puid) {
        long timestamp = System.currentTimeMillis();
        String source = SOURCE;
        String sign = Md5Util.md5(String.format(SOURCE_TIMESTAMP_FORMAT, timestamp + "", puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getChannelList(puid,source,timestamp,sign);
    }
    /**
     * 点赞标记
     */
    private void markPraised(List<PraiseItem> praiseItems, RecommendData data) {
        if (praiseItems == null || praiseItems.isEmpty()) {
            return;
        }
        for (PraiseItem item : praiseItems) {
            if (item.getRecommendId() == data.getId()) {
                data.setIsPraise(RecommendData.PRAISE_YES);
                break;
            }
        }
    }
    /**
     * 滤除分类不在列表中的资源数据
     * @param dataList
     */
    public void filterByCataid(List<RecommendData> dataList){
        List<String> originCataids = CategoryConstants.CATAIDS;
        Iterator<RecommendData> it = dataList.iterator();
        while (it.hasNext()){
            RecommendData recommendData = it.next();
            if ("RESOURCE".equals(recommendData.getDataType())){
                Resource resource = recommendData.getResource();
                boolean has = false;
                for (String cataid : originCataids) {
                    if (cataid.equals(resource.getCataid())) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    it.remove();
                }
            }
        }
    }
    /**
     * 根据类型和id获取资源信息
     */
    public LiveData<Resource2<ResponseData>> fetchItemInfo(String puid, int itemType, String itemId) {
        String sign = Md5Util.md5(String.format(ID_TYPE_FORMAT, itemId, itemType, puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).dislikeRecommend(puid,itemType,itemId,sign);
    }
    /**
     * 上报推荐项事件
     */
    public LiveData<Resource2<String>> submitEvent(String puid, String itemId, int viewCount) {
        // Same keyless concatenation as reportEvent: item id, view count, puid, then the salt.
        String sign = Md5Util.md5(itemId + viewCount + puid + SALT);
        return ApiClient.forBaseUrl("https://data.service.example/").create(HomeApi.class).reportRecommend(puid,itemId,viewCount,sign);
    }
    /**
     * 获取频道分类
     */
    public LiveData<Resource2<ResponseData<ChannelTypes>>> fetchChannelTypes(String puid) {
        // Builds the same signed string as fetchChannelData for the same puid and millisecond, but
        // calls the channel-tree endpoint.
        long timestamp = System.currentTimeMillis();
        String source = SOURCE;
        String sign = Md5Util.md5(String.format(SOURCE_TIMESTAMP_FORMAT, timestamp + "", puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getChannelTree(puid,source,timestamp,sign);
    }
    /**
     * 获取各频道资源列表
     */
    public LiveData<Resource2<RecommendResponse>> fetchChannelRecommend(String puid, int page, int channelId, String sort) {
        long timestamp = System.currentTimeMillis();
        String source = SOURCE;
        // Page size is fixed at PAGE_SIZE both in the signed string and in the request, so the two
        // cannot disagree.
        String sign = Md5Util.md5(String.format(CHANNEL_PAGE_FORMAT, channelId, page, PAGE_SIZE, sort, timestamp + "", puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getChannelResources(puid,page,PAGE_SIZE,channelId,sort,source,timestamp,sign);
    }
    /**
     * 分页获取推荐列表
     * @param page 页码
     * @param puid 用户id
     */
    public LiveData<Resource2<RecommendResponse>> fetchRecommendList(int page, String puid) {
        String source = SOURCE;
        // No timestamp goes into this sign, and LIST_PAGE_SIZE fills size in both the signed
        // string and the request.
        String sign = Md5Util.md5(String.format(PAGE_SIZE_FORMAT, page, LIST_PAGE_SIZE, puid) + SIGN_SECRET);
        return ApiClient.forBaseUrl("https://recommend.service.example/").create(HomeApi.class).getRecommendHistory(page,LIST_PAGE_SIZE,source,puid,sign);
    }
    /**
     * 调整频道状态
     */
    public LiveData<Resource2<DataModel<String>>> postStatusRequest(String puid, String type, String channelIds) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<DataModel<String>>() {
            @Override
            public DataModel<String> parse(ResponseBody responseBody) throws IOException {
                DataModel<String> dataModel = new DataModel<>();
                // string() reads the whole body once; the IOException it can throw is not caught
                // here and leaves parse.
                String json = responseBody.string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optBoolean yields false when the key is missing, so a body without status is
                    // treated as failure, and optString yields an empty msg when that key is
                    // missing too.
                    boolean status = jsonObject.optBoolean("status");
                    String msg = jsonObject.optString("msg");
                    if (status) {
                        dataModel.setResult(1);
                    } else {
                        dataModel.setErrorMsg(msg);
                    }
                } catch (JSONException e) {
                    dataModel.setErrorMsg(ErrorMessages.toUserMessage(e));
                }
                return dataModel;
            }
        }).build(ApiClient.RequestMode.CUSTOM,"https://recommend.service.example/").create(HomeApi.class).setChannelSort(puid,type,channelIds);
    }
}
