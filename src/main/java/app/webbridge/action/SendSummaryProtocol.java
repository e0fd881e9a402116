/*
 * Opens the notice editor preset with recipients from the web page, and tells the page to refresh
 * when a notice is sent. openNoteBookEditor reads the notebook type and the sends and toccs
 * strings, fetches the notebook asynchronously, and starts CreateNoticeEditorActivity for a result
 * from the host activity. onActivityResult turns a successful result with this protocol's request
 * code into a CLIENT_REFRESH_EVENT sent to the page.
 */
package app.webbridge.action;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.CommonUtils2;
import app.main.mobile.common.IntentConstants;
import app.note.launch.NoteLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_SEND_SUMMARY")
public class SendSummaryProtocol extends BaseProtocol {
    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    public static final int REQUEST_SEND_SUMMARY = 1;

    public SendSummaryProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void openNoteBookEditor(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            int noteBookType = jsonObject.optInt("noteBookType");
            String sendsString = jsonObject.optString("sends");
            String toccsString = jsonObject.optString("toccs");
            NoteLauncher.fetchNoteBook(noteBookType, activity, new Observer<NoteBook>() {
                @Override
                public void onChanged(@Nullable NoteBook noteBook) {
                    // The notebook arrives asynchronously, so the editor is not started once the
                    // activity is destroyed.
                    if (CommonUtils2.isActivityDestroyed(getContext())) return;
                    String noteBookCid = null;
                    // A null notebook, or one with cid "-1", opens the editor without a notebook
                    // cid.
                    if (noteBook != null && !TextUtils.equals("-1", noteBook.getCid())) {
                        noteBookCid = noteBook.getCid();
                    }
                    Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    if (noteBookCid != null) {
                        intent.putExtra("noteBookCid", noteBookCid);
                    }
                    // The sends and toccs values are passed through as raw strings, empty when
                    // absent.
                    intent.putExtra("sends", sendsString);
                    intent.putExtra("toccs", toccsString);
                    intent.putExtra(IntentConstants.FROM, IntentConstants.REQUEST_ClUB);
                    getHostActivity().startActivityForResult(intent, REQUEST_SEND_SUMMARY);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleRequest(String paramStr) {
        openNoteBookEditor(paramStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or another request code sends no event.
        if (requestCode == SendSummaryProtocol.REQUEST_SEND_SUMMARY && resultCode == Activity.RESULT_OK) {
            webClient.sendEvent("CLIENT_REFRESH_EVENT");
        }
    }
}
