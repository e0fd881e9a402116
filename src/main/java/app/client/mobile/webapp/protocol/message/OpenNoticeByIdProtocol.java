package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 按 id 打开通知详情
 */
@Protocol(name = "CLIENT_OPEN_NOTICE_BYID")
public class OpenNoticeByIdProtocol extends BaseProtocol {

    public OpenNoticeByIdProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            int noticeId = object.optInt("noticeId");
            String idCode = object.optString("idCode");
            if (noticeId == 0 && StringUtils3.isEmpty(idCode)) {
                return;
            }
            Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
            intent.putExtra("noticeId", noticeId);
            intent.putExtra("idCode", idCode);
            intent.putExtra("sourceType", object.optInt("sourceType"));
            intent.putExtra("folderId", object.optInt("folderId"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
