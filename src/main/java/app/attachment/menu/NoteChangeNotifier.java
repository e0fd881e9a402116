package app.attachment.menu;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered NoteNotifiers that a note shown in the lists changed: its praise is being
 * sent (praising true) or done, or its data changed. notifyFrom names the screen that caused it.
 */
public class NoteChangeNotifier {

    public static NoteChangeNotifier instance = null;

    public List<NoteNotifier> notifiers = new CopyOnWriteArrayList<>();

    public static NoteChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (NoteChangeNotifier.class) {
                if (instance == null) {
                    instance = new NoteChangeNotifier();
                }
            }
        }
        return instance;
    }

    public void register(NoteNotifier notifier) {
        if (notifier != null && !notifiers.contains(notifier)) {
            notifiers.add(notifier);
        }
    }

    public void unregister(NoteNotifier notifier) {
        notifiers.remove(notifier);
    }

    /**
     * 点赞请求开始(praising true)或结束
     */
    public void notifyPraiseState(boolean praising, NotifyFrom notifyFrom, NoteInfo noteInfo) {
        for (NoteNotifier notifier : notifiers) {
            notifier.onStateChangedForNote(praising, notifyFrom, noteInfo);
        }
    }

    public void dispatch(boolean praising, NotifyFrom notifyFrom, NoteInfo noteInfo) {
        notifyPraiseState(praising, notifyFrom, noteInfo);
    }

    public void notifyPraising(boolean praising, NotifyFrom notifyFrom, NoteInfo noteInfo) {
        notifyPraiseState(praising, notifyFrom, noteInfo);
    }

    public void notifyPraiseChanged(boolean praising, NotifyFrom notifyFrom, NoteInfo noteInfo) {
        notifyPraiseState(praising, notifyFrom, noteInfo);
    }

    /**
     * 笔记数据变化
     */
    public void notifyChanged(NoteInfo noteInfo, NotifyFrom notifyFrom) {
        for (NoteNotifier notifier : notifiers) {
            notifier.onNoteChangedFrom(noteInfo, notifyFrom);
        }
    }

    public void notifyPraiseChanged(NoteInfo noteInfo, NotifyFrom notifyFrom) {
        notifyChanged(noteInfo, notifyFrom);
    }

    public void notifyNoteChanged(NoteInfo noteInfo, NotifyFrom notifyFrom) {
        notifyChanged(noteInfo, notifyFrom);
    }
}
