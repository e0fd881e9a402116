/*
 * Opens a shared notebook's list from the web page: the JSON's noteBookCid and noteBookName are
 * read and passed as extras to ShareNoteListActivity.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER")
public class OpenNoteFolderExecutor extends BaseProtocol {

    public OpenNoteFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // optString yields "" for absent keys, so a missing name still launches with an empty
            // name extra, while a blank cid stops the call below.
            String noteBookCid = json.optString("noteBookCid");
            String noteBookName = json.optString("noteBookName");
            if (StringUtils3.isBlank(noteBookCid)) {
                return;
            }
            openNoteList(noteBookCid, noteBookName);
        } catch (JSONException e) {
            // Only malformed JSON lands here; it is printed and nothing opens.
            e.printStackTrace();
        }
    }

    private void openNoteList(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        activity.startActivity(intent);
    }
}
