/*
 * Keeps course info per conversation id in two layers: the shared in-memory CourseInfoCache and a
 * ChatFromInfoStore record whose data field holds the info as JSON. getCourseInfo checks the cache
 * first and falls back to the store, caching whatever it finds. saveCourseInfo reads through
 * getCourseInfo first and skips the write when the class id and class name are unchanged;
 * otherwise it updates both layers.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.datalist.BaseManager;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import chat.db.ChatFromInfoStore;

/**
 * 负责管理CourseInfo的持久保存和取出
 */
@NBSInstrumented
public class ChatCourseInfoManager extends BaseManager {

    public static ChatCourseInfoManager instance;

    /**
     * Synchronized so concurrent first calls build one instance; it keeps the application context
     * so the singleton never holds on to an activity.
     */
    public static synchronized ChatCourseInfoManager getInstance(Context context) {
        if (instance == null) instance = new ChatCourseInfoManager(context.getApplicationContext());
        return instance;
    }

    public ChatCourseInfoManager(Context context) {
        super(context);
    }

    public void saveCourseInfo(String cid, String uid, ChatCourseInfo chatCourseInfo) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        // getCourseInfo returns null for a cached placeholder whose classid is null, so a cid with
        // no real info always falls through to a save.
        ChatCourseInfo curr = getCourseInfo(cid);
        if (curr != null
                && TextUtils.equals(curr.getClassid(), chatCourseInfo.getClassid())
                && TextUtils.equals(curr.getClazzName(), chatCourseInfo.getClazzName())) {
            return;
        }
        // The cache is replaced before the store write, so later reads in this process see the new
        // value from memory.
        CourseInfoCache.trimToSize().put(cid, chatCourseInfo);
        ChatFromInfo chatFromInfo = new ChatFromInfo();
        // The record is keyed by cid in its uid field, which is what getByUid looks up on the read
        // path; the user id goes in puid.
        chatFromInfo.setUid(cid);
        chatFromInfo.setPuid(uid);
        chatFromInfo.setType(ListRequestCodes.requestCode54);
        chatFromInfo.setDataInfo(GsonProvider.get().toJson(chatCourseInfo));
        ChatFromInfoStore.getInstance(context).save(chatFromInfo);
    }

    public ChatCourseInfo getCourseInfo(String cid) {
        if (TextUtils.isEmpty(cid)) return null;
        ChatCourseInfo chatCourseInfo = CourseInfoCache.trimToSize().get(cid);
        if (chatCourseInfo == null) {
            ChatFromInfo chatFromInfo = ChatFromInfoStore.getInstance(context).getByUid(cid);
            if (chatFromInfo == null) {
                // A miss in both layers caches an empty placeholder, so repeated lookups of an
                // unknown cid stop going to the store, while the classid check below still makes
                // callers see null.
                chatCourseInfo = new ChatCourseInfo();
            } else {
                chatCourseInfo = GsonProvider.get().fromJson(chatFromInfo.getDataInfo(), ChatCourseInfo.class);
            }
            CourseInfoCache.trimToSize().put(cid, chatCourseInfo);
        }
        if (chatCourseInfo.classid == null) {
            return null;
        }
        return chatCourseInfo;
    }

}
