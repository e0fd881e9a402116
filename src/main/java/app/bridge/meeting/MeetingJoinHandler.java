/*
 * Starts or resumes an online lesson meeting from the page's request, and later tells the page
 * when that meeting reports a status event. handle parses the request and remembers its room id.
 * It then opens a chat-room meeting, resumes the meeting already running, warns about a conflict,
 * or starts a full meeting with the tokens from the nested meetData. The constructor registers
 * with the default EventBus and destory unregisters, so dealEvent receives events only between the
 * two. dealEvent matches each event against the room id from the latest handle call.
 */
package app.bridge.meeting;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.course.agora.events.MeetingStatusEvent;
import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@NBSInstrumented
@Protocol(
        name = "CLIENT_CXMEETING"
)
public class MeetingJoinHandler extends BaseProtocol {
    /**
     * Set by each handle call before any branch, so it holds the most recent request even when
     * that request ends in a conflict toast or a meetData parse error.
     */
    public String meetingRoomId;

    public MeetingJoinHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    @Override
    public void handle(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                this.meetingRoomId = json.optString("meetingRoomId");
                String chatroomId = json.optString("chatRoomId");
                // Defaults apply when keys are absent: the host limit is 10000, both compare
                // limits are 500, and the audio and video status fields are 0.
                int hostLimit = json.optInt("hosterLimit", 10000);
                int audio = json.optInt("audioStatus");
                int camera = json.optInt("videoStatus");
                int compitiomember = json.optInt("compareMemLimit", 500);
                int compititionSelected = json.optInt("compareChosenMemLimit", 500);
                String meetData = json.optString("meetData");
                String strStatPointerURL = json.optString("statPointerURL");
                String strStatTalkPointerURL = json.optString("statTalkPointerURL");
                String strSharePointerURL = json.optString("sharePointerURL");
                String jobUrl = json.optString("joburl");
                String orgCode = json.optString("");
                // Only a non-empty job URL is decoded as UTF-8; if decoding fails, the encoded
                // value is kept.
                if (!TextUtils.isEmpty(jobUrl)) {
                    try {
                        jobUrl = URLDecoder.decode(jobUrl, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(meetData)) {
                    // meetData is itself a JSON string. Malformed text throws here, and the catch
                    // below drops the whole request without a reply.
                    JSONObject jsonObject = new JSONObject(meetData);

                    String videoToken = jsonObject.optString("rtc_video_token");
                    String screenToken = jsonObject.optString("rtc_screen_token");
                    String rtmToken = jsonObject.optString("rtm_video_token");
                    String rtcAppid = jsonObject.optString("rtc_appid");
                    String courseId = jsonObject.optString("courseid");
                    String clazzId = jsonObject.optString("classId");
                    String uuid = jsonObject.optString("uuid");
                    // 已在直播中：同一会议则恢复，否则提示另一个正在直播中
                    if (LessonOnlineManager.getInstance(activity).hasControllers()) {
                        // For the same room as the running session, the floating window is closed
                        // and the user is returned to that meeting. Any other room only gets a
                        // conflict toast. Either way the method returns without starting anything.
                        if (TextUtils.equals(meetingRoomId, LessonOnlineManager.getInstance(activity).getMeetCode())) {
                            LessonOnlineManager.getInstance(activity).dismissFloat();
                            LesssonOnlineActivitySw.backToMeeting(activity);
                        } else {
                            ToastUtils2.show(activity, activity.getString(R.string.course_online_conflict));
                        }
                        return;
                    } else {
                        LesssonOnlineActivitySw.startMeeting(
                                activity, rtcAppid, meetingRoomId, videoToken, screenToken,
                                rtmToken, courseId, uuid, audio, camera, clazzId, hostLimit,
                                strStatPointerURL, strStatTalkPointerURL, strSharePointerURL,
                                compitiomember, compititionSelected, jobUrl, orgCode
                        );
                    }
                } else {
                    // Without meetData, only the room id and chat-room id are used.
                    LesssonOnlineActivitySw.startChatRoomMeeting(activity, meetingRoomId, chatroomId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(MeetingStatusEvent event) {
        // Example: after a request for room A, an event for A sends {"status":1} to the page,
        // while events for any other room are ignored.
        if (TextUtils.equals(event.getMeetingId(), meetingRoomId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 1);
                sendResult(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override public void destory() {
        // Without this, the default EventBus keeps a reference to this handler and keeps
        // delivering events to it.
        super.destory();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


}
