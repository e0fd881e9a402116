package app.chat.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import app.async.AsyncCallback;
import app.attachment.videoupload.ForwardMessageManager;
import app.group.topic.GroupRepository;
import app.net.Resource2;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;

/**
 * Sends a topic just posted as a message (a topic attachment) into a chat: the group's own chat,
 * or the class chat of the course group a bbsid names, which is looked up first. The outcome is
 * only logged: the topic itself is already posted.
 */
public class ForwardHelper {

    public static final String TAG = "ForwardHelper";

    public static void forwardTopicToGroup(Context context, Group group, Topic topic) {
        ConversationInfo target = new ConversationInfo();
        target.setId(group.getGroupChatId());
        target.setTitle(group.getName());
        target.setType(2);
        send(context, target, topic);
    }

    public static void forwardTopicToCourse(final Context context, final Topic topic, String bbsid) {
        final LiveData<Resource2<TData<Group>>> groupData = GroupRepository.getInstance().getGroupByBbsid(bbsid, 0, null);
        groupData.observeForever(new Observer<Resource2<TData<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Group>> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                groupData.removeObserver(this);
                Group group = resource.getData() != null ? resource.getData().getData() : null;
                CourseGroupClassItem course = group != null ? group.getCourseTag() : null;
                if (course == null || StringUtils3.isEmpty(course.getChatId())) {
                    Log.w(TAG, "no course chat for the topic's group");
                    return;
                }
                ConversationInfo target = new ConversationInfo();
                target.setId(course.getChatId());
                target.setTitle(group.getName());
                target.setType(11);
                send(context, target, topic);
            }
        });
    }

    private static void send(Context context, ConversationInfo target, Topic topic) {
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(AttachmentConverter.fromTopic(topic));
        ForwardMessageManager manager = new ForwardMessageManager(context);
        manager.setTarget(target);
        manager.forwardAttachments(attachments, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                Log.i(TAG, "topic " + topic.getId() + " sent to chat " + target.getId() + ": " + result);
            }
        });
    }
}
