package app.client.mobile.webapp.protocol.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;
import app.note.launch.NoteLauncher;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写笔记：带页面给的标题、内容和附件打开笔记编辑页
 */
@Protocol(name = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteCommonHandler extends BaseProtocol {

    public static final int REQUEST_WRITE_NOTE = 37143;

    public WriteNoteCommonHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            ArrayList<Attachment> attachments = null;
            JSONArray attachmentArray = json.optJSONArray("attachment");
            if (attachmentArray != null) {
                attachments = GsonProvider.getGson().fromJson(attachmentArray.toString(),
                        new TypeToken<ArrayList<Attachment>>() {
                        }.getType());
            }
            NoteLauncher.startCreateNoteWithCourse(activity, null, null, json.optString("relateId"),
                    attachments, false, true, true, true, false, null, true, REQUEST_WRITE_NOTE,
                    json.optString("title"), json.optString("content"), null, null,
                    json.optString("courseId"), json.optString("classId"), json.optInt("sourceType"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_NOTE) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", resultCode == Activity.RESULT_OK ? 1 : 0);
                sendResult(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
