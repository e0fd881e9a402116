/*
 * Relays a notice update from the web page to the app as two event bus events, carrying the notice
 * id and its processing flag as text. Empty input, invalid JSON, or a missing or zero noticeId
 * posts nothing.
 */
package app.webbridge.action;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.notice.model.CountHolder;
import app.notice.model.TextHolder;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_UPDATE_NOTICE_LIST")
public class UpdateNoticeListProtocol extends BaseProtocol {

    public UpdateNoticeListProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void postNoticeEvents(String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            int noticeId = jsonObject.optInt("noticeId");
            // isProcess defaults to 1, so {"noticeId":12} posts CountHolder(12) and then
            // TextHolder("1").
            int isProcess = jsonObject.optInt("isProcess", 1);
            if (noticeId == 0) {
                return;
            }
            EventBus.getDefault().post(new CountHolder(noticeId));
            EventBus.getDefault().post(new TextHolder(String.valueOf(isProcess)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleRequest(String paramStr) {
        postNoticeEvents(paramStr);
    }
}
