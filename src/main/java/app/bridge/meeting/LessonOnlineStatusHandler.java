/*
 * Reports which members are in the lesson's messaging channel back to the web page. The
 * constructor fetches the shared LessonOnlineManager and creates a Handler. handle asks the
 * manager for the channel member list and turns each member into a peer entry marked online. It
 * then posts the reply through that Handler, so sendResult runs on the Handler's looper thread
 * rather than on the callback's thread.
 */
package app.bridge.meeting;

import android.app.Activity;
import android.os.Handler;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_GET_ONLINELESSON_STATUS")
public class LessonOnlineStatusHandler extends BaseProtocol {
    public LessonOnlineManager onlineManager;
    public Handler handler;

    public LessonOnlineStatusHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        onlineManager = LessonOnlineManager.getInstance(activity);
        // Handler() binds to the looper of the thread running this constructor, so replies are
        // delivered on that thread.
        handler = new Handler();
    }


    @Override
    public void handle(String data) {
        onlineManager.queryChannelMembers(new ResultCallback<List<RtmChannelMember>>() {


            @Override public void onSuccess(List<RtmChannelMember> responseInfo) {
                // A null or empty member list produces no reply at all.
                if (responseInfo != null && !responseInfo.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (RtmChannelMember rtmChannelMember : responseInfo) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("peerId", rtmChannelMember.getUserId());
                            jsonObject1.put("isOnline",true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject1);
                    }
                    try {
                        // The array is stored as a string, so the page gets nested JSON text, e.g.
                        // {"OnlineStatus":"[{\"peerId\":\"u1\",\"isOnline\":true}]"}.
                        jsonObject.put("OnlineStatus", jsonArray.toString());
                        handler.post(new Runnable() {
                            @Override public void run() {
                                sendResult(jsonObject.toString());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }
}
