package app.study.mobile.note;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteInfo;

/**
 * What a row of the notes feed reports: taps on its parts (content, notebook, user, more,
 * praise, comment...) and its actions (share, forward, edit, delete, select).
 */
public interface DynamicItemListener {
    void onNoteInfoClick(NoteInfo info);

    void onOpenDetail(DynamicDataInfo info);

    void onDelete(DynamicDataInfo info);

    void onNoteBookClick(DynamicDataInfo info);

    void onShare(DynamicDataInfo info);

    void onForward(DynamicDataInfo info);

    void onEdit(DynamicDataInfo info);

    void onComment(DynamicDataInfo info);

    void onOpenNoteBook(DynamicDataInfo info);

    void onSelectChanged(DynamicDataInfo info);

    void onContentClick(DynamicDataInfo info);

    void onPraise(DynamicDataInfo info);

    void onUserClick(String first, String second);

    void onMoreClick(DynamicDataInfo info, View view);

    void onOpenDynamic(DynamicDataInfo info, boolean flag);

    void onView(DynamicDataInfo info);

    void onLongPress(DynamicDataInfo info, View view);
}
