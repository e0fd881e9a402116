package app.study.mobile.note;

import com.elnoren.mobile.note.NoteBook;

/**
 * Operations of the recycle bin note list: confirming a selection, deleting a notebook for good
 * and opening a notebook's menu.
 */
public interface NoteOperationListener {

    // 确认选择
    void onSelectionConfirm();

    // 彻底删除笔记本
    void onNoteDelete(NoteBook noteBook);

    // 笔记本菜单
    void showNoteBookMenu(NoteBook noteBook);
}
