package app.group.listing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.popup2.CacheManager;
import app.util2.HttpUtils2;

/**
 * Opens group topics and runs the topic operations of the topic lists (praise, highlight, top,
 * delete). Screens that show topics register a {@link TopicListener} and are told when a topic
 * changes anywhere in the app.
 */
public class TopicNavigator {

    private static TopicNavigator instance;

    private final List<TopicListener> listeners = new ArrayList<>();
    private final Map<String, Integer> showPics = new HashMap<>();
    private final List<OnShowPicChangedListener> showPicListeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TopicArgsBean topicArgs;

    private TopicNavigator() {
    }

    public static synchronized TopicNavigator getInstance() {
        if (instance == null) {
            instance = new TopicNavigator();
        }
        return instance;
    }

    // ---------------------------------------------------------------- listeners

    public void addTopicListener(TopicListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTopicListener(TopicListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks every topic list to redraw, e.g. after topics moved between folders.
     */
    public void refresh() {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onRefresh();
        }
    }

    /**
     * Asks every topic list to load its topics from the server again.
     */
    public void reload() {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onReload();
        }
    }

    public void notifyPraiseChanged(String topicId, int like, String updateTime) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onPraiseChanged(topicId, like, updateTime);
        }
    }

    public void notifyTopSet(Topic topic) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onTopSet(topic);
        }
    }

    public void notifyTopCanceled(Topic topic) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onTopCanceled(topic);
        }
    }

    public void notifyChoiceChanged(Topic topic) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onChoiceChanged(topic);
        }
    }

    public void notifyTopicDeleted(Topic topic) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onTopicDeleted(topic);
        }
    }

    public void notifyTopicUpdated(Topic topic) {
        for (TopicListener l : new ArrayList<>(listeners)) {
            l.onTopicUpdated(topic);
        }
    }

    /**
     * Keeps the group's new "show pictures in list" setting and redraws the topic lists.
     */
    public void setShowPic(String groupId, int showPic) {
        showPics.put(groupId, showPic);
        for (OnShowPicChangedListener l : new ArrayList<>(showPicListeners)) {
            l.onShowPicChanged(groupId, showPic);
        }
        refresh();
    }

    public void addShowPicListener(OnShowPicChangedListener listener) {
        if (listener != null && !showPicListeners.contains(listener)) {
            showPicListeners.add(listener);
        }
    }

    public void removeShowPicListener(OnShowPicChangedListener listener) {
        showPicListeners.remove(listener);
    }

    /**
     * @return the setting given with setShowPic for the group, or -1 when it did not change
     */
    public int getShowPic(String groupId) {
        Integer showPic = showPics.get(groupId);
        return showPic == null ? -1 : showPic;
    }

    // ---------------------------------------------------------------- opening topics

    /**
     * Keeps the arguments for the topic screen the caller starts itself.
     */
    public void setTopicArgs(Context context, TopicArgsBean args) {
        this.topicArgs = args;
        if (args != null && args.getTopic() != null) {
            CacheManager.getInstance().put("topic", args.getTopic());
        }
    }

    public void putTopicArgs(Context context, TopicArgsBean args) {
        setTopicArgs(context, args);
    }

    public TopicArgsBean getTopicArgs() {
        return topicArgs;
    }

    /**
     * Keeps the arguments and starts the topic screen with them.
     */
    public void openTopic(Context context, TopicArgsBean args) {
        if (context == null || args == null) {
            return;
        }
        setTopicArgs(context, args);
        Bundle bundle = toBundle(args);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void open(Context context, TopicArgsBean args) {
        openTopic(context, args);
    }

    public void openTopicDetail(Context context, TopicArgsBean args) {
        openTopic(context, args);
    }

    /**
     * Opens a topic of a group's list with the reply box shown (from 9) or the topic body.
     */
    public void openTopic(Activity activity, Group group, Topic topic, List<TopicFolder> folders,
                          CourseGroupClassItem classItem, int from) {
        openTopic(activity, group, topic, folders, 0, from == 9, from, classItem, null);
    }

    /**
     * Opens a topic of a group's list.
     *
     * @param position  the reply to show first
     * @param showFrom  whether the topic screen shows the group the topic came from
     * @param from      the entry code of the topic screen (18 by data id, 19 a checked topic)
     * @param classItem the class the list is filtered by, or null
     * @param clazzData the course the group belongs to, or null
     */
    public void openTopic(Activity activity, Group group, Topic topic, List<TopicFolder> folders,
                          int position, boolean showFrom, int from, CourseGroupClassItem classItem,
                          ChatCourseInfo clazzData) {
        if (activity == null || topic == null) {
            return;
        }
        TopicArgsBean args = new TopicArgsBean(group, topic, from);
        args.setPosition(position);
        args.setShowFrom(showFrom);
        args.setReplyMode(from == 9);
        setTopicArgs(activity, args);
        Bundle bundle = toBundle(args);
        if (folders != null) {
            bundle.putParcelableArrayList("folders", new ArrayList<>(folders));
        }
        if (classItem != null) {
            bundle.putParcelable("courseGroupClassInfo", classItem);
        }
        if (clazzData != null) {
            bundle.putParcelable("clazzData", clazzData);
        }
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS, bundle);
        activity.startActivity(intent);
    }

    private Bundle toBundle(TopicArgsBean args) {
        Bundle bundle = new Bundle();
        Group group = args.getGroup();
        Topic topic = args.getTopic();
        if (group != null) {
            bundle.putParcelable("groupInfo", group);
            bundle.putString("groupId", group.getId());
            bundle.putString("groupBBSId", group.getBbsid());
            bundle.putString("groupName", group.getName());
        }
        if (topic != null) {
            bundle.putLong("topicId", topic.getId());
            if (!TextUtils.isEmpty(topic.getUuid())) {
                bundle.putString("uuid", topic.getUuid());
            }
        }
        bundle.putInt("from", args.getFrom());
        bundle.putInt("position", args.getPosition());
        bundle.putInt("replyId", args.getReplyId());
        bundle.putBoolean("showFrom", args.isShowFrom());
        bundle.putBoolean("replyMode", args.isReplyMode());
        bundle.putInt("replyOrder", args.getReplyOrder());
        bundle.putInt(ListRequestCodes.extraFrom, args.getExtraFrom());
        return bundle;
    }

    // ---------------------------------------------------------------- topic operations

    /**
     * Praises the topic, or takes the praise back when the user has praised it, and tells the
     * listeners the new state once the server took it.
     */
    public void praiseTopic(Activity activity, Topic topic) {
        final String uuid = topic.getUuid();
        final int like = topic.getIsPraise() == 0 ? 1 : 0;
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String url = like == 1 ? ApiUrls.praiseTopicUrl(uuid, uid) : ApiUrls.cancelPraiseTopicUrl(uuid, uid);
        request(url, topic, new TopicOperationCallback() {
            @Override
            public void onStart(Topic topic) {
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                if (result.getStatus() == Result.STATUS_SUCCESS) {
                    String updateTime = "";
                    try {
                        updateTime = new JSONObject(result.getRawData()).optString("updateTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyPraiseChanged(uuid, like, updateTime);
                }
            }
        });
    }

    /**
     * Highlights the topic, or takes the highlight back (choice 1 to 0).
     */
    public void toggleChoice(Activity activity, Topic topic, TopicOperationCallback callback) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiUrls.add(query, "uuid", topic.getUuid());
        ApiUrls.add(query, "topicId", topic.getId());
        ApiUrls.add(query, "choice", topic.getChoice() == 0 ? 1 : 0);
        request(ApiUrls.url("topic-choice", query), topic, callback);
    }

    /**
     * Sets the topic on top of its group's list, or takes it down (top 1 to 0).
     */
    public void toggleTop(Activity activity, Topic topic, TopicOperationCallback callback) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiUrls.add(query, "uuid", topic.getUuid());
        ApiUrls.add(query, "topicId", topic.getId());
        ApiUrls.add(query, "top", topic.getTop() == 0 ? 1 : 0);
        request(ApiUrls.url("topic-top", query), topic, callback);
    }

    /**
     * Deletes the topic from the group; delReason is sent when the group asks for a reason.
     */
    public void deleteTopic(Activity activity, Group group, Topic topic, String delReason,
                            TopicOperationCallback callback) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiUrls.add(query, "circleId", group != null ? group.getId() : "");
        ApiUrls.add(query, "bbsid", group != null ? group.getBbsid() : topic.getBbsid());
        ApiUrls.add(query, "uuid", topic.getUuid());
        ApiUrls.add(query, "topicId", topic.getId());
        if (!TextUtils.isEmpty(delReason)) {
            ApiUrls.add(query, "delReason", delReason);
        }
        request(ApiUrls.url("delete-topic", query), topic, callback);
    }

    /**
     * Runs the request off the main thread and gives the callback the server's
     * {"result":1|0,"msg":...} answer on the main thread.
     */
    private void request(final String url, final Topic topic, final TopicOperationCallback callback) {
        callback.onStart(topic);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                String body = HttpUtils2.get(url);
                result.setRawData(body);
                if (body == null) {
                    result.setStatus(Result.STATUS_FAILED);
                    result.setMessage("网络连接失败");
                } else {
                    try {
                        JSONObject json = new JSONObject(body);
                        result.setStatus(json.optInt("result") == 1 ? Result.STATUS_SUCCESS : Result.STATUS_FAILED);
                        result.setMessage(json.optString("msg", json.optString("errorMsg")));
                    } catch (Exception e) {
                        result.setStatus(Result.STATUS_FAILED);
                        result.setMessage(e.getMessage());
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(topic, result);
                    }
                });
            }
        });
    }

    /**
     * Told when a topic changes anywhere in the app.
     */
    public interface TopicListener {

        void onPraiseChanged(String topicId, int like, String updateTime);

        void onTopSet(Topic topic);

        void onTopCanceled(Topic topic);

        void onChoiceChanged(Topic topic);

        void onTopicDeleted(Topic topic);

        void onTopicUpdated(Topic topic);

        void onRefresh();

        /**
         * The list loads its topics from the server again.
         */
        default void onReload() {
        }
    }

    /**
     * Follows one topic operation: onStart before the request, onComplete with the server's
     * answer (status 1 done, 0 refused with a message).
     */
    public interface TopicOperationCallback {

        void onStart(Topic topic);

        void onComplete(Topic topic, Result result);
    }

    /**
     * Told when a group's "show pictures in list" setting changes.
     */
    public interface OnShowPicChangedListener {

        void onShowPicChanged(String groupId, int showPic);
    }
}
