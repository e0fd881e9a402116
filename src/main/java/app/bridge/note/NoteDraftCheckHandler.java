/*
 * Answers whether a draft exists for a given category. handle reads cateID, queries the draft
 * store synchronously on the calling thread and replies with has_draft set to 1 or 0.
 */
package app.bridge.note;

import android.app.Activity;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.note.draft.NoteDraftDao;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_NOTE_CHECK_DRAFT")
public class NoteDraftCheckHandler extends BaseProtocol{

    public NoteDraftDao draftStore;

    public NoteDraftCheckHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        draftStore =NoteDraftDao.getInstance(activity);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String cateId = json.optString("cateID");
            String chapterId = json.optString("chapterID");

            // A blank category id ends the call with no reply to the page, just as empty input or
            // invalid JSON does.
            if (StringUtils3.isBlank(cateId)) {
                return;
            }

            List<Note> notes = draftStore.listByStatusAndRelation(5, cateId);

            // The result is reduced to a flag, so any number of matches gives 1.
            sendResult("{\"has_draft\":" + ((notes == null || notes.isEmpty()) ? 0 : 1) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
