/*
 * Opens CourseChatActivity for the course group chat described by the web payload. The
 * courseChatInfo object is serialized back to a string and parsed into ChatCourseInfo, and its
 * chat id also becomes the imGroupName extra. If the object is missing or the parse returns null,
 * the method stops before anything is launched.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_COURSE_CHAT")
public class CourseChatProtocol extends BaseProtocol {

    public CourseChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * @param data String
     *             "courseChatInfo" JSONObject 课程群聊信息
     *             "loadTimestamp" long 进入时间戳
     * @JSbridge CLIENT_OPEN_COURSE_CHAT
     */
    @Override
    public void handle(String data) {
        if (StringUtils3.isBlank(data)) return;
        try {
            JSONObject object = new JSONObject(data);
            JSONObject courseChatObj = object.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (courseChatObj != null) {
                chatCourseInfo = GsonProvider.get().fromJson(courseChatObj.toString(), ChatCourseInfo.class);
            }
            if (chatCourseInfo == null) return;
            Intent intent = new Intent(getContext(), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            // loadTimestamp defaults to 0, and firstMsgTime is added only for a positive value. A
            // missing, zero or negative timestamp leaves the extra absent.
            long timestamp = object.optLong("loadTimestamp", 0);
            if (timestamp > 0) {
                intent.putExtra("firstMsgTime", timestamp);
            }
            // Tags the launch with the shared list request code so the chat screen can tell where
            // it was opened from.
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
