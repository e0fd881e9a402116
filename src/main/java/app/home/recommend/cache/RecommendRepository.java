/*
 * Loads the home recommendation list, post-processes it and sends view reports. fetchRecommendList
 * builds a request whose response body goes through parseRecommendList. That method parses the
 * JSON envelope, turns each resource's raw content string into a RecommendTopic or RecommendNote
 * according to its cataid, and drops everything else. It then marks topics whose circle the user
 * has joined. reportAnalysis and observeAnalysis sign the comma-joined keys with the current
 * account id before sending them, and getInstance hands out one shared instance.
 */
package app.home.recommend.cache;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.lifecycle.AppLifecycleManager;
import app.home.api.HomeApi;
import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.net.ApiClient;
import app.net.Resource2;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import com.google.gson.reflect.TypeToken;
import retrofit2.Call;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

@NBSInstrumented
public class RecommendRepository {
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    /**
     * Read without locking in getInstance, so it is volatile for the double-checked creation
     * there.
     */
    public static volatile RecommendRepository instance;

    /**
     * Runs inside the response parser of fetchRecommendList. The list inside the model is edited
     * in place: entries with empty content or an unhandled cataid are removed. Kept entries get
     * their parsed object through setContents, which later code reads with instanceof checks.
     */
    private DataModel<RecommendListData> parseRecommendList(String responseStr) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<DataModel<RecommendListData>>(){}.getType();
        DataModel<RecommendListData> model;
        if(gson instanceof Gson) {
            model = NBSGsonInstrumentation.fromJson(gson,responseStr,type);
        }else {
            model = gson.fromJson(responseStr,type);
        }
        if (model.getData() != null && model.getData().getList() != null) {
            List<Resource> resources = model.getData().getList();
            for (Iterator<Resource> iterator = resources.iterator();
                 iterator.hasNext(); ) {
                Resource resource = iterator.next();
                if (StringUtils2.isEmpty(resource.getContent())) {
                    iterator.remove();
                } else if (Objects.equals(resource.getCataid(), "100000020")) {// 话题
                    Gson gson1 = GsonProvider.getGson();
                    String content = resource.getContent();
                    RecommendTopic recommendTopic;
                    if(gson1 instanceof Gson) {
                        recommendTopic = NBSGsonInstrumentation.fromJson(gson1,content,RecommendTopic.class);
                    }else {
                        recommendTopic = gson1.fromJson(content,RecommendTopic.class);
                    }
                    // buildImageItems removes video attachments from the topic's own attachment
                    // list as it runs.
                    recommendTopic.setImageItems(buildImageItems(recommendTopic.getImgs(),
                            recommendTopic.getAttachment()));
                    Group group = new Group();
                    group.setId(recommendTopic.getCircleId());
                    group.setName(recommendTopic.getCircleName());
                    group.setBbsid(recommendTopic.getBbsid());
                    recommendTopic.setGroup(group);
                    resource.setContents(recommendTopic);
                } else if (Objects.equals(resource.getCataid(), "100000021")) {// 笔记
                    Gson gson2 = GsonProvider.getGson();
                    String content = resource.getContent();
                    RecommendNote recommendNote;
                    if(gson2 instanceof Gson) {
                        recommendNote = NBSGsonInstrumentation.fromJson(gson2, content, RecommendNote.class);
                    }else {
                        recommendNote = gson2.fromJson(content, RecommendNote.class);
                    }
                    recommendNote.setImageItems(buildImageItems(recommendNote.getImgs(),
                            recommendNote.getAttachment()));
                    resource.setContents(recommendNote);
                } else {
                    // 过滤其他类型
                    iterator.remove();
                }
            }
            // Any failure while marking joined groups is ignored, so the parsed list is still
            // returned with join states as parsed.
            try {
                markJoinedGroups(resources);
            } catch (Exception e) {
                // do nothing.
            }
        }
        return model;
    }

    public static RecommendRepository getInstance() {
        if (instance == null) {
            synchronized (RecommendRepository.class) {
                if (instance == null) {
                    instance = new RecommendRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns LiveData; parsing happens in the custom parser below, so observers receive resources
     * whose contents are already typed objects.
     */
    public LiveData<Resource2<DataModel<RecommendListData>>> fetchRecommendList(Map<String, String> options) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<DataModel<RecommendListData>>() {
                    @Override
                    public DataModel<RecommendListData> parse(ResponseBody responseBody) throws IOException {
                        return parseRecommendList(responseBody.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, "https://api.example/")
                .create(HomeApi.class)
                .getNoteTopicList(options);
    }

    /**
     * Videos come first, then plain images in their given order. Example: attachments [type 29
     * with video, type 5] and imgs [u1, u2] give [video, u1, u2], and only the type 5 attachment
     * is left in the list. A type 29 attachment without video data is still removed but adds no
     * item. Because the passed list is changed, later code reading the attachment list no longer
     * sees these.
     */
    private List<ImageItem> buildImageItems(List<String> imgs, List<Attachment> attachments) {
        List<ImageItem> imageItems = new ArrayList<>();

        if (attachments != null && !attachments.isEmpty()) {
            Iterator<Attachment> iterator = attachments.iterator();
            while (iterator.hasNext()) {
                Attachment attachment = iterator.next();
                if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null) {
                        imageItems.add(ImageItem.newVideo(attachment.getAtt_video().getCoverUrl(),
                                attachment));
                    }
                    iterator.remove();
                }
            }
        }

        if (imgs != null) {
            for (String ur : imgs) {
                imageItems.add(ImageItem.newImage(ur));
            }

        }
        return imageItems;
    }

    /**
     * 对已加入的圈子赋值
     */
    public static boolean markJoinedGroups(List<Resource> resources) {

        // Null or empty input reports no change.
        if (resources == null || resources.isEmpty()) {
            return false;
        }

        boolean has_change = false;

        // The joined groups are read once per call and then searched for every topic.
        List<Group> groups = GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getGroups();
        for (Resource resource : resources) {
            if (!(resource.getContents() instanceof RecommendTopic)) {
                continue;
            }

            RecommendTopic recommendTopic = (RecommendTopic) resource.getContents();
            // is joined
            int joinState = containsBbsid(groups, recommendTopic.getBbsid()) ? 1 : 0;
            // The return value is true if at least one topic's state changed, which lets a caller
            // tell whether the list needs redrawing.
            if (recommendTopic.getJoinState() != joinState) {
                has_change = true;
            }
            recommendTopic.setJoinState(joinState);
        }
        return has_change;
    }

    /**
     * A linear scan using Objects.equals, so a null bbsid matches a group whose bbsid is also
     * null.
     */
    public static boolean containsBbsid(List<Group> joinGroups, String bbsid) {
        for (Group group : joinGroups) {
            if (Objects.equals(group.getBbsid(), bbsid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The signature is the MD5 of keys, the fixed value -999, the account puid and SIGN_SECRET,
     * concatenated in that order. The same -999 and puid are sent as request parameters, so they
     * must match what was signed. A current account is required.
     */
    public LiveData<Resource2<String>> observeAnalysis(String keys) {
        String puid=AccountManager.getInstance().getCurrentAccount().getPuid();
        String sign=Md5Util.md5(keys+"-999"+puid+SIGN_SECRET);

        return ApiClient.forUrl("https://stats.example/")
                .create(HomeApi.class)
                .reportRecommendTab(puid,
                        "-999",keys,sign);
    }
    /**
     * Signs the same way as observeAnalysis, but returns a Call so RecommendRefreshTimer can
     * enqueue it directly from its timer thread.
     */
    public Call<String> reportAnalysis(String keys) {
        String puid=AccountManager.getInstance().getCurrentAccount().getPuid();
        String sign=Md5Util.md5(keys+"-999"+puid+SIGN_SECRET);

        return ApiClient.forUrl("https://stats.example/")
                .create(HomeApi.class)
                .reportRecommends(puid,"-999",
                keys,sign);
    }

}
