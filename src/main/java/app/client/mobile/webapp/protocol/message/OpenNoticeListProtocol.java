package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开通知列表；带 folderId 时打开该文件夹
 */
@Protocol(name = "CLIENT_OPEN_NOTICE_LIST")
public class OpenNoticeListProtocol extends BaseProtocol {

    public OpenNoticeListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        Intent intent = new Intent(getActivity(), NoticeListActivity.class);
        if (!StringUtils3.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                int folderId = object.optInt("folderId");
                if (folderId != 0) {
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("folderName", object.optString("folderName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getActivity().startActivity(intent);
    }
}
