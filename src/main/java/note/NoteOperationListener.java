package note;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

/**
 * Operations a note list screen answers for its notebooks and notes.
 */
public interface NoteOperationListener {

    // 打开笔记本
    void onNoteBookOpen(NoteBook noteBook);

    // 选择笔记本
    void onBookSelect(NoteBook noteBook);

    // 笔记本详情
    void onBookDetail(NoteBook noteBook);

    // 笔记详情
    void onNoteDetail(Note note);

    // 点赞笔记
    void onPraiseNote(NoteInfo noteInfo);
}
