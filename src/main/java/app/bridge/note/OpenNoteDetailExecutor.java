/*
 * Opens a single note in ShowNoteActivity from the web page's JSON, mapping uid and noteCid to the
 * "uId" and "noteId" extras and adding reply, mark-type and analysis options.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_DETAIL")
public class OpenNoteDetailExecutor extends BaseProtocol {

    public OpenNoteDetailExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        openNoteDetail(params);
    }

    private void openNoteDetail(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString and optInt never throw for missing keys: absent strings become "" and
            // absent numbers 0, so only malformed JSON or a failed launch reaches the catch.
            String uid = jsonObject.optString("uid");
            String noteCid = jsonObject.optString("noteCid");
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("uId", uid);
            intent.putExtra("noteId", noteCid);
            // Edit mode is on only when openReply is exactly 1; enterMarkType defaults to 0 and
            // isShowRecommend is always true.
            intent.putExtra("edit", jsonObject.optInt("openReply") == 1);
            intent.putExtra("enterMarkType", jsonObject.optInt("enterMarkType", 0));
            intent.putExtra("isShowRecommend", true);
            intent.putExtra("analysisExt", jsonObject.optString("analysisExt"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
