package app.client.mobile.webapp.protocol.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.note.launch.NoteLauncher;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写阅读笔记：取课程章节的阅读笔记本后打开笔记编辑页；带 noteId 时编辑该笔记
 */
@Protocol(name = "CLIENT_WRITE_READNOTE")
public class WriteReadNoteHandler extends BaseProtocol {

    public static final int REQUEST_READ_NOTE = 37144;

    public WriteReadNoteHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String courseId = json.optString("courseId");
            String classId = json.optString("classId");
            String chapterId = json.optString("chapterId");
            String noteId = json.optString("noteId");
            String title = json.optString("title");
            int from = json.optInt("sourceType");
            if (StringUtils3.isEmpty(noteId)) {
                NoteLauncher.fetchReadingNotesAndStart(activity, null, courseId, classId, chapterId, from,
                        null, false, false, true, true, true, null, true, REQUEST_READ_NOTE,
                        title, null, null, null);
            } else {
                NoteLauncher.fetchReadingNotesWithIdAndStart(activity, null, courseId, classId, chapterId, from,
                        null, false, false, true, true, true, null, true, REQUEST_READ_NOTE,
                        title, null, null, noteId);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_READ_NOTE) {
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
