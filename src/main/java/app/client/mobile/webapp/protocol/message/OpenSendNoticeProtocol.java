package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打开发通知页，带页面给的标题和附件；发送后告诉页面
 */
@Protocol(name = "CLIENT_OPEN_SEND_NOTICE")
public class OpenSendNoticeProtocol extends BaseProtocol {

    public OpenSendNoticeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        Intent intent = new Intent(getActivity(), CreateNoticeActivity2.class);
        if (!StringUtils3.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                intent.putExtra("title", object.optString("title"));
                intent.putExtra("sourceType", object.optInt("sourceType"));
                JSONArray attachmentArray = object.optJSONArray("attachment");
                if (attachmentArray != null) {
                    ArrayList<Attachment> attachments = GsonProvider.getGson().fromJson(attachmentArray.toString(),
                            new TypeToken<ArrayList<Attachment>>() {
                            }.getType());
                    intent.putParcelableArrayListExtra("attachmentList", attachments);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, CreateNoticeActivity2.REQUEST_SEND_NOTICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CreateNoticeActivity2.REQUEST_SEND_NOTICE) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", resultCode == Activity.RESULT_OK ? 1 : 0);
                sendResult(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
