/*
 * Loads forward history from ForwardManager, fills each entry's group or notebook target, and
 * prunes unusable entries before returning that same list. resolveHistoryTarget parses an entry's
 * stored JSON into a Group or NoteBook and, for notebooks, refreshes it from NoteBookDao by cid.
 * The loader then reads those resolved targets. Entries whose target resolved to null are also
 * removed from the current account's stored history, while non-operable notebooks are only left
 * out of the result.
 */
package app.note.launch;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.note.draft.NoteBookDao;
import app.util2.StringUtils3;
import group.topic.detail.ForwardManager;

import java.util.List;

/**
 * 全量获取转发历史，进行格式化
 */
@NBSInstrumented
public class ForwardHistoryLoader {
    public static List<ForwardHistory> loadForwardHistories(Context context) {

        ForwardManager forwardRecorder = new ForwardManager();

        // The history is requested with type array {2} and the value 8 as ForwardManager takes
        // them. A null result is returned as is.
        List<ForwardHistory> forwardHistoryList = forwardRecorder
                .getHistoryByTypes(context,
                        new int[]{
                                2
                        }, 8);


        if (forwardHistoryList != null && !forwardHistoryList.isEmpty()) {
            validateList(forwardHistoryList);

            // Walks from the end, so removing index i never shifts an entry that is still to be
            // visited.
            for (int i = forwardHistoryList.size() - 1; i >= 0; i--) {
                ForwardHistory forwardHistory = forwardHistoryList.get(i);
                resolveHistoryTarget(forwardHistory,context);
                if (forwardHistory.getTargetType() == 2) {
                    NoteBook noteBook = forwardHistory.getNoteBook();
                    if (noteBook != null) {
                        // An operable value of 0 hides the entry from this result but keeps it in
                        // stored history.
                        if (noteBook.getOperable() == 0) {
                            forwardHistoryList.remove(i);
                        }
                    } else {
                        forwardRecorder.removeHistory(context, AccountManager.getInstance().getCurrentAccount(), forwardHistory);
                        forwardHistoryList.remove(i);
                    }
                } else if (forwardHistory.getTargetType() == 1 &&
                        forwardHistory.getGroup() == null) {
                    forwardRecorder.removeHistory(context, AccountManager.getInstance().getCurrentAccount(), forwardHistory);
                    forwardHistoryList.remove(i);
                }
            }
        }
        return forwardHistoryList;
    }

    public static void validateList(List<ForwardHistory> forwardHistoryList) {
        if (forwardHistoryList == null || forwardHistoryList.isEmpty()) {
            return;
        }
    }

    /**
     * 解析转发记录中的目标对象：群聊和笔记本
     */
    public static void resolveHistoryTarget(ForwardHistory forwardHistory, Context context) {
        // Mutates the given entry in place. Types other than 1 and 2 are left untouched.
        int targetType = forwardHistory.getTargetType();
        if (targetType == 1) {
            if (forwardHistory.getGroup() == null) {
                Gson gson = GsonProvider.getGson();
                String json = forwardHistory.getJson();
                // A non-null Gson always takes the instrumented fromJson branch, since the
                // declared type is already Gson. When parsing yields null the group stays null,
                // and the loader then removes the entry.
                Group group = !(gson instanceof Gson) ? gson.fromJson(json, Group.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, Group.class);
                if (group != null) {
                    forwardHistory.setGroup(group);
                }
            }
        } else if (targetType == 2) {
            if (forwardHistory.getNoteBook() == null) {
                Gson gson = GsonProvider.getGson();
                String json = forwardHistory.getJson();
                forwardHistory.setNoteBook(!(gson instanceof Gson) ? gson.fromJson(json, NoteBook.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, NoteBook.class));
            }
            // Example: a notebook with cid "-1" keeps its parsed copy. A cid "abc" with no
            // matching row in NoteBookDao clears the notebook, and the loader then deletes that
            // entry from stored history.
            NoteBook noteBook = forwardHistory.getNoteBook();
            if (forwardHistory.getNoteBook() != null) {

                //cid为-1或为空时，不回填笔记本信息
                if (StringUtils3.isEqual(noteBook.getCid(), "-1") || StringUtils3.isEmpty(noteBook.getCid())) {
                    return;
                }

                //根据cid重新从数据库获取笔记本，获取不到则置空
                NoteBook newNotebook = NoteBookDao.getInstance(context).getNoteBookByCid(noteBook.getCid());
                if (newNotebook != null) {
                    forwardHistory.setNoteBook(newNotebook);
                } else {
                    forwardHistory.setNoteBook(null);
                }
            } else {
                forwardHistory.setNoteBook(null);
            }
        }
    }
}
