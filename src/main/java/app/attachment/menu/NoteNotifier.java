/*
 * Base listener for note changes whose methods all do nothing, so subclasses override only what
 * they need; the From variants add the change's source, and one also adds the note.
 */
package app.attachment.menu;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

/**
 * 笔记变更通知回调，默认实现均为空
 */
public class NoteNotifier {
    public void onNoteChanged(NoteInfo newOne) {
    }

    public void onNoteChangedFrom(NoteInfo newOne, NotifyFrom notifyFrom) {
    }

    public void refresh() {
    }

    public void onStateChanged(boolean publish) {

    }

    public void onStateChangedFrom(boolean publish, NotifyFrom notifyFrom) {
    }

    public void onStateChangedForNote(boolean publish, NotifyFrom notifyFrom, NoteInfo noteInfo) {

    }
}
