/*
 * Delivers attachments from the web page to a chat, or reports item status back to the app.
 * handleRequest first posts event bus events from extraInfo and may stop there; it then decodes
 * the message array into attachments. If a chatting or online lesson screen started the activity
 * for a result, the attachments go back to that caller and the activity finishes. Otherwise a
 * course chat or plain chat target is chosen from courseChatInfo or chatid. The attachments are
 * then either sent directly or handed to the opened chat screen.
 */
package app.webbridge.action;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.chat.model.IntHolder;
import app.attachment.videoupload.AttachmentSender;
import app.attachment.videoupload.ChatCmdManager;
import app.main.mobile.common.IntentConstants;
import group.topic.model.TopicListQuery;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送事项到指定聊天窗口
 */
@Protocol(name = "CLIENT_SEND_AFFAIR")
public class SendAffairProtocol extends BaseProtocol {

    public SendAffairProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleRequest(String paramStr) {
        try {
            if (StringUtils3.isEmpty(paramStr)) return;
            JSONObject jsonObject = new JSONObject(paramStr);
            Gson gson = GsonProvider.getGson();
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<Attachment>>() {
            }.getType();
            JSONObject extraInfo = jsonObject.optJSONObject("extraInfo");
            if (extraInfo != null) {
                // Missing status or sendMessage read as 0, so an extraInfo without status posts
                // its event and ends the request.
                int status = extraInfo.optInt("status");
                int sendMessage = extraInfo.optInt("sendMessage");
                EventBus.getDefault().post(new IntHolder(status));
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new TopicListQuery());
                }
                // For example, status 1 with sendMessage 0 posts both events and goes on to send;
                // status 2 posts both and stops.
                if (status == 0 || status == 2 || sendMessage == 1) {
                    return;
                }
            }
            JSONArray messageArray = jsonObject.optJSONArray("message");
            ArrayList<Attachment> attachments = gson.fromJson(messageArray.toString(), type);
            // openChatView defaults to true when absent.
            boolean openChatView = jsonObject.optBoolean("openChatView", true);
            // 从聊天窗口点过来的，直接返回
            if (openChatView && activity.getCallingActivity() != null) {
                Class<?> clazz = ChattingActivity.class;
                Class<?> callingClazz = Class.forName(activity.getCallingActivity().getClassName());
                if (clazz.isAssignableFrom(callingClazz) || LesssonOnlineActivitySw.class.isAssignableFrom(callingClazz)) {
                    Intent intent = new Intent();
                    if (null != attachments) {
                        intent.putParcelableArrayListExtra("attachmentList", attachments);
                    }
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }
            }
            // The caller's FROM value, default 0, is forwarded to the chat screen.
            int from = activity.getIntent().getIntExtra(IntentConstants.FROM, 0);
            String chatid = jsonObject.optString("chatid");
            JSONObject courseChatInfoJsonObject = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo courseChatInfo = null;
            if (courseChatInfoJsonObject != null) {
                courseChatInfo = gson.fromJson(courseChatInfoJsonObject.toString(), ChatCourseInfo.class);
            }
            Intent intent;
            if (courseChatInfo != null && !StringUtils3.isEmpty(courseChatInfo.getChatid())) {
                intent = new Intent(getContext(), CourseChatActivity.class);
                intent.putExtra("chatCourseInfo", courseChatInfo);
                // An explicit chatid wins; otherwise the course's own chat id is used as the group
                // name.
                if (StringUtils3.isEmpty(chatid)) {
                    chatid = courseChatInfo.getChatid();
                }
                intent.putExtra("imGroupName", chatid);
            } else {
                // With neither course info nor chatid there is no target, so nothing is sent or
                // opened.
                if (StringUtils3.isEmpty(chatid)) return;
                intent = new Intent(getContext(), ChattingActivity.class);
                // 较短的 id 是单人会话，否则是群组
                if (chatid.length() < 13) {
                    intent.putExtra("imUsername", chatid);
                } else {
                    intent.putExtra("imGroupName", chatid);
                }
            }
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    // One open-chat command is sent for each attachment whose course chat type is
                    // 5, so several such attachments send several commands.
                    if (chatCourse != null && chatCourse.getType() == 5) {
                        ChatCmdManager.getInstance(getContext()).sendOpenChat(chatid, true, courseChatInfo);
                    }
                }
            }
            // With openChatView false, the attachments are sent in the background without opening
            // a chat; if there are none, the chat screen is opened instead.
            if (!openChatView && attachments != null) {
                new AttachmentSender(activity).sendAttachments(chatid, true, attachments);
            } else {
                intent.putExtra(IntentConstants.FROM, from);
                intent.putExtra(IntentConstants.FROM2, IntentConstants.REQUEST_CHAT);
                if (null != attachments) {
                    intent.putParcelableArrayListExtra("attachmentList", attachments);
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
