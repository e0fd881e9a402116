/*
 * Tracks the urlType and relateId the page reports and uses them when the user presses back. For
 * urlType 3, it offers to keep a matching note draft in a bottom dialog. Confirm saves the draft
 * as a note and asks NoteManager to update the notebook; discard deletes the draft. Both choices
 * clear the stored state and finish the activity.
 */
package app.exam.protocol;

import android.app.Activity;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.task.TaskCallback;
import note.detail.BottomMenuDialog;
import d.g.w.n1.sync.NoteManager;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHECK_URL_TYPE")
public class NoteCheckProtocol extends BaseProtocol {

    /**
     * Set by handleRequest. Only the value 3 enables the draft prompt in interceptBack.
     */
    private int urlType;
    /**
     * Created on first use and then reused. Its listener is replaced on every show, so it acts on
     * the latest draft.
     */
    private BottomMenuDialog saveDialog;
    private NoteDraftDao noteManager;
    private String relateId = "";
    private NoteDao noteSaver;
    public static final String examWebviewId = "id_exam_webview";

    public NoteCheckProtocol(Activity activity, WebClient client) {
        super(activity, client);
        noteManager = NoteDraftDao.getInstance(activity);
        noteSaver = NoteDao.getInstance(this.activity);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void handleRequest(String args) {
        if (StringUtils3.isEmpty(args)) {
            return;
        }
        if (webClient != null) {
            // The raw args reach the web client even if they fail to parse below.
            webClient.setUrlTypeData(args);
        }
        try {
            JSONObject json = new JSONObject(args);
            // Missing keys give 0 and an empty string, which turn the prompt off. A parse failure
            // keeps the previous values.
            urlType = json.optInt("urlType");
            relateId = json.optString("relateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean interceptBack() {
        if (urlType == 3 && !StringUtils3.isBlank(relateId)) {
            // Lists drafts with status 5 linked to relateId. Only the first one is offered.
            List<Note> noteList = noteManager.listByStatusAndRelation(5, relateId);
            if (noteList != null && !noteList.isEmpty()) {
                showSaveDialog(noteList.get(0));
                return false;
            }
        }
        return super.interceptBack();
    }

    /**
     * 询问是否保存笔记dialog
     */
    private void showSaveDialog(final Note note) {
        if (saveDialog == null) {
            saveDialog = new BottomMenuDialog(activity);
            saveDialog.setTitle("是否保存读书笔记？");
            saveDialog.setConfirmText(activity.getString(R.string.note_Save));
        }
        saveDialog.setListener(new BottomMenuDialog.BottomMenuListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                saveNoteToServer(note);
                // Cleared so a later back press does not prompt for the same draft.
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onDiscard() {
                noteManager.deleteNote(note);
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onDismiss() {
            }
        });
        saveDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 保存编辑稿
     */
    private void saveNoteToServer(final Note note) {
        note.getEditorData();
        // The draft row is removed, and the note is then stored under a new random cid. When
        // editor data exists, that cid also becomes its id and the note's editorId.
        noteManager.deleteNote(note);
        String cid = UUID.randomUUID().toString();
        if (note.getEditorData() != null) {
            note.getEditorData().setId(cid);
            note.setEditorId(cid);
        }
        note.setCid(cid);
        note.setEditStatus(3);
        // The note is saved through NoteDao with edit status 3. NoteManager is then asked to
        // update the notebook for the new cid, with no callback.
        noteSaver.saveNoteDefault(note);
        NoteManager.getInstance(activity).updateNoteBook(note.getCid(), (TaskCallback) null);
    }

}
