package note.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import app.note.draft.NoteDao;
import d.g.w.n1.sync.NoteEditorHelper;
import d.g.w.n1.sync.NoteUploader;

import java.util.ArrayList;

/**
 * 富文本笔记编辑:在通用编辑器之上记录正在编辑的笔记和关联id,编辑完成时通知宿主页面。
 */
public class CreateNoteEditorFragment extends NoteEditorFragment {

    /**
     * 正在编辑的笔记id;上传中的附件完成后据此判断是否还要刷新编辑器
     */
    public static String currentNoteId;
    /**
     * 正在编辑的关联id;同一关联再次打开编辑器时复用已打开的页面
     */
    public static String currentRelateId;

    public EditorFinishListener editorFinishListener;
    /**
     * 正在编辑的笔记;新笔记在第一次保存时创建
     */
    public Note note;

    public interface EditorFinishListener {
        void onNoteSaved();
    }

    public void setEditorFinishListener(EditorFinishListener editorFinishListener) {
        this.editorFinishListener = editorFinishListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currentRelateId = args.getString("releateId", "");
            String noteId = args.getString("noteId");
            String holderId = args.getString("_note_holder_id");
            if (!TextUtils.isEmpty(holderId)) {
                DataHolder<Note> holder = DataHolder.get(holderId, Note.class);
                if (holder != null && holder.getData() != null) {
                    note = holder.getData();
                    noteId = note.getCid();
                }
            }
            currentNoteId = noteId;
        }
    }

    /**
     * 编辑器已打开时再次启动(同一关联id):新带来的附件插入到当前笔记
     */
    public void handleNewIntent(Intent intent) {
        ArrayList<Attachment> list = intent.getParcelableArrayListExtra("listAttachment");
        if (list != null && !list.isEmpty() && editorFragment != null) {
            editorFragment.addAttachments(list);
        }
    }

    /**
     * 保存完成:有监听时交给宿主页面处理,否则关闭页面
     */
    @Override
    public void finishEditor(EditorData editorData, boolean isContent) {
        if (editorFinishListener != null) {
            editorFinishListener.onNoteSaved();
        } else {
            super.finishEditor(editorData, isContent);
        }
    }

    /**
     * 完成:把编辑器内容写入笔记(新笔记放进打开时所在的笔记本),保存并上传
     */
    @Override
    public void onContentSaved(EditorData editorData) {
        if (note == null && !TextUtils.isEmpty(currentNoteId)) {
            note = NoteDao.getInstance(getContext()).getNote(currentNoteId);
        }
        if (note == null) {
            note = new Note();
            NoteBook noteBook = getArguments() != null ? (NoteBook) getArguments().getParcelable("noteBook") : null;
            if (noteBook != null) {
                note.setNotebookCid(noteBook.getCid());
            }
        }
        NoteEditorHelper.getInstance(getContext()).fillNoteFromEditorData(note, editorData);
        saveNote(note, true, false);
    }

    /**
     * 保存笔记到本地笔记库;isStoragePublish 时随后上传到服务器
     */
    public void saveNote(Note note, boolean isStoragePublish, boolean isLocalSave) {
        if (NoteDao.getInstance(getContext()).saveNoteDefault(note) && isStoragePublish) {
            new NoteUploader(getContext()).uploadNoteAsync(null, note.getCid());
        }
    }

    /**
     * 开始新笔记:之后的保存新建一条笔记,而不是更新刚保存的那条
     */
    public void createNewNote() {
        note = null;
        currentNoteId = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentNoteId = null;
        currentRelateId = null;
    }
}
