/*
 * Offers to keep a note draft stored for a path. It loads the first draft with status 5 for that
 * path, then saves it silently, shows a bottom dialog to save or delete it, or just reports
 * dismissal. State lives in a lazily created shared instance. noteDb is set by promptSaveNote and
 * later used by the dialog actions and createNewNote, so promptSaveNote must run first. Outcomes
 * reach the single registered SaveCallback, which clearCallback drops. Saving deletes the draft,
 * stores a copy under a fresh UUID cid and asks NoteManager to update the notebook.
 */
package app.note.launch;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.TaskCallback;
import note.detail.BottomMenuDialog;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import d.g.w.n1.sync.NoteManager;
import app.util2.StringUtils3;

import java.util.List;
import java.util.UUID;

public class NoteSaveHelper {
    public int type;
    public String title = "";
    public SaveCallback callback;

    public static NoteSaveHelper instance;

    /**
     * Creates the instance on first use and returns that same one afterwards, so callback and
     * dialog state are shared by all callers.
     */
    public static NoteSaveHelper getInstance() {
        if (instance == null) {
            instance = new NoteSaveHelper();
        }
        return instance;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * @param noteType   笔记类型，3:读书笔记，4:课堂笔记，其他为普通笔记
     * @param showDialog 是否展示保存弹窗
     * @param autoSave   不展示弹窗时是否直接保存
     */
    public void promptSaveNote(final Context context, int noteType, String path,
                               boolean showDialog, boolean autoSave) {
        noteDb = NoteDraftDao.getInstance(context);
        if (!StringUtils3.isEmpty(path)) {
            List<Note> notetList = noteDb.listByStatusAndRelation(5, path);

            if (notetList != null && !notetList.isEmpty()) {
                //检测草稿
                if (!showDialog) {
                    //不展示弹窗，按autoSave决定是否直接保存
                    if (autoSave) {
                        this.createNewNote(notetList.get(0), context);
                    }
                    if (callback != null) {
                        callback.onDismissed();
                    }
                } else {
                    //展示保存弹窗
                    showSaveDialog(notetList.get(0), noteType, context);
                }
            } else {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        } else {
            if (callback != null) {
                callback.onDismissed();
            }
        }
    }

    /**
     * Returns without showing anything or calling back when there is no current activity, so the
     * caller gets no outcome in that case.
     */
    private void showSaveDialog(final Note note, int noteType, final Context context) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The dialog is created once and reused until it is dismissed, so its title stays fixed to
        // the note type it was built with. Only the listener is replaced on each prompt.
        if (saveDialog == null) {
            saveDialog = new BottomMenuDialog(context);
            if (noteType == 3) {
                saveDialog.setTitle("是否保存读书笔记？");
            } else if (noteType == 4) {
                saveDialog.setTitle("是否保存课堂笔记？");
            } else {
                saveDialog.setTitle("是否保存笔记？");
            }
            saveDialog.setConfirmText(context.getString(R.string.note_Save));
        }
        // A fresh listener is set on every prompt so that its actions use this call's note and
        // context.
        saveDialog.setListener(new BottomMenuDialog.BottomMenuListener() {
            @Override
            public void onCancelClick() {
                if (callback != null) {
                    callback.onCancel();
                }

            }

            @Override
            public void onSaveClick() {
                createNewNote(note, context);
                if (callback != null) {
                    callback.onSaved();
                }
            }

            @Override
            public void onDeleteClick() {
                //删除笔记
                noteDb.deleteNote(note);
                if (callback != null) {
                    callback.onDiscarded();
                }
            }

            @Override
            public void onDismiss() {
                // Clearing the field makes the next prompt build a new dialog with the title for
                // its own note type.
                saveDialog = null;
            }
        });
        saveDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public NoteDraftDao noteDb;

    /**
     * Order matters here. The draft is deleted while the note still has its draft cid. The note
     * then takes a new random UUID as its cid, and as its editor id when it has editor data,
     * before being saved with edit status 3.
     */
    private void createNewNote(Note note, Context context) {
        note.getEditorData();
        //保存之前先删除草稿
        noteDb.deleteNote(note);
        //设置新的cid和editorId，重新保存到数据库中
        String cid = UUID.randomUUID().toString();
        if (note.getEditorData() != null) {
            note.getEditorData().setId(cid);
            note.setEditorId(cid);
        }
        note.setCid(cid);
        note.setEditStatus(3);
        NoteDao.getInstance(context).saveNoteDefault(note);
        // No callback is passed, so completion of the notebook update is not reported.
        NoteManager.getInstance(context).updateNoteBook(note.getCid(), (TaskCallback) null);
    }

    public BottomMenuDialog saveDialog;

    public interface SaveCallback {
        void onDismissed();

        void onDiscarded();

        void onCancel();

        void onSaved();
    }


    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

}
