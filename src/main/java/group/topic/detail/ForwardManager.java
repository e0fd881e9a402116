/*
 * Keeps a history of forward and share targets for each account in local storage, through
 * ForwardHistoryDao. The forward and share methods build a ForwardHistory holding the current
 * account's uid, a target type number, the target's id, a JSON copy of the target and the current
 * time, then pass it to saveHistory. saveHistory replaces any earlier entry with the same uid, id
 * and type, keeps its pinned state, picks an order number and trims the account's history to
 * MAX_HISTORY_COUNT. updateHistory changes the pinning and order of an existing entry, and
 * getHistoryList returns pinned entries first.
 */
package group.topic.detail;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import app.group.cache.ForwardHistoryDao;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 转发管理器
 *
 */
public class ForwardManager {

    /**
     * Passed to the DAO's trim after each save or update. Also used as the count for the unpinned
     * part of getHistoryList.
     */
    public static final int MAX_HISTORY_COUNT = 30;

    /**
     * 转发至圈子
     */
    public void forwardGroup(Context context, Group group) {
        if (group == null) return;
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        forwardGroups(context, groups);
    }

    /**
     * 转发至多个圈子
     */
    public void forwardGroups(Context context, List<Group> groups) {
        // A null context, a null list or an empty list is ignored without notice. Any exception
        // from the account lookup, serialization or database is caught and printed, and entries
        // already saved earlier in the loop remain.
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(uid);
                // Type 1 marks group forwards. shareGroups stores the same Group objects with type
                // 5, so one group can hold two separate entries that differ only by type.
                history.setTargetType(1);
                history.setId(group.getId());
                Gson gson = GsonProvider.getGson();
                history.setJson(gson.toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享多个笔记
     */
    public void forwardNotes(Context context, List<NoteBook> noteBooks) {
        // Unlike the group methods, this has no null check and no catch. A null list, or a failure
        // in the account lookup or in saving, throws to the caller.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        for (NoteBook noteBook : noteBooks) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(2);
            history.setId(noteBook.getCid());
            Gson gson = GsonProvider.getGson();
            history.setJson(gson.toJson(noteBook));
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        }
    }

    /**
     * 分享多个圈子
     */
    public void shareGroups(Context context, List<Group> groups) {
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(uid);
                history.setTargetType(5);
                history.setId(group.getId());
                Gson gson = GsonProvider.getGson();
                history.setJson(gson.toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new entry starts unpinned (topSign 0) with a fresh number from getNextOrderNumber. An
     * existing unpinned entry also gets a fresh number, while a pinned one keeps both its topSign
     * and its old order number. The old row is deleted before the insert so that the key of uid,
     * id and type ends up with one row. The trim then caps the account at MAX_HISTORY_COUNT
     * entries.
     */
    private void saveHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = forwardHistoryDao.find(history.getUserId(), history.getId(), history.getTargetType());
        if (oldHistory != null) {
            history.setTopSign(oldHistory.getTopSign());
            if (oldHistory.getTopSign() == 0) {
                history.setOrderNumber(forwardHistoryDao.getNextOrderNumber(history.getUserId()));
            } else {
                history.setOrderNumber(oldHistory.getOrderNumber());
            }
        } else {
            history.setTopSign(0);
            history.setOrderNumber(forwardHistoryDao.getNextOrderNumber(history.getUserId()));
        }

        if (oldHistory != null) {
            forwardHistoryDao.delete(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        }

        forwardHistoryDao.delete(history.getUserId(), history.getId(), history.getTargetType());
        forwardHistoryDao.insert(history);

        trimHistory(context, history.getUserId(), MAX_HISTORY_COUNT);
    }

    public void forwardChat(Context context, ConversationInfo conversationInfo) {
        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(3);
            // Type 3 is also used by forwardConversation, which builds the same entry, so both
            // methods update the one entry kept for each conversation id.
            history.setId(conversationInfo.getId());
            history.setJson(conversationInfo.toJsonStr());

            history.setUpdateTime(System.currentTimeMillis());

            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    public void forwardCloudFile(Context context, DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
        // There is no try block here, so a null chooseFolder or a failing account lookup throws to
        // the caller. Both folders are stored in one JSON object under the keys chooseFolder and
        // rootFolder.
        ForwardHistory history = new ForwardHistory();
        history.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        history.setTargetType(6);
        history.setId(chooseFolder.getResid());
        Map<String, Object> data = new HashMap<>();
        data.put("chooseFolder", chooseFolder);
        data.put("rootFolder", rootFolder);
        Gson gson = GsonProvider.getGson();
        history.setJson(gson.toJson(data));
        history.setUpdateTime(System.currentTimeMillis());
        saveHistory(context, history);
    }

    /**
     * 修改历史
     */
    public void updateHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = forwardHistoryDao.find(history.getUserId(), history.getId(), history.getTargetType());
        // Does nothing when no stored entry matches the uid, id and type.
        if (oldHistory == null) {
            return;
        }

        // If the stored entry is unpinned and the new one is pinned, the new one gets the next
        // pinned order number. If the stored entry is pinned, the new one gets the next regular
        // order number whatever its topSign. An update from unpinned to unpinned keeps the order
        // number the caller set.
        if (oldHistory.getTopSign() == 0) {
            if (history.getTopSign() == 1) {
                history.setOrderNumber(forwardHistoryDao.getNextTopOrderNumber(history.getUserId()));
            }
        } else {
            history.setOrderNumber(forwardHistoryDao.getNextOrderNumber(history.getUserId()));
        }

        // The entry is replaced by a delete followed by an insert rather than changed in place,
        // then trimmed as in saveHistory.
        forwardHistoryDao.delete(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        forwardHistoryDao.insert(history);
        forwardHistoryDao.trim(history.getUserId(), MAX_HISTORY_COUNT);
    }

    /**
     * 转发至笔记
     */
    public void forwardNote(Context context, NoteBook noteBook) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);
        forwardNotes(context, noteBooks);
    }

    /**
     * 转发至聊天
     */
    public void forwardConversation(Context context, ConversationInfo conversationInfo) {
        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            history.setJson(conversationInfo.toJsonStr());
            history.setUpdateTime(System.currentTimeMillis());

            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发至资源
     */
    public void forwardResource(Context context, Resource resource) {
        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(4);
            history.setUpdateTime(System.currentTimeMillis());
            // Resource entries are keyed by getCataid() and getKey() joined with an underscore;
            // for example, 12 and abc give the id "12_abc".
            history.setId(resource.getCataid() + "_" + resource.getKey());
            Gson gson = GsonProvider.getGson();
            history.setJson(gson.toJson(resource));
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除记录
     */
    private void trimHistory(Context context, String uid, int count) {
        // Hands the limit to the DAO; count is the number of entries the account may keep.
        new ForwardHistoryDao(context).trim(uid, count);
    }

    public int findHistoryIndex(Context context, ForwardHistory history) {
        return new ForwardHistoryDao(context).delete(
                history.getUserId(),
                history.getId(),
                history.getTargetType());
    }

    public int countHistory(Context context, String uid, String tid, int targetType) {
        return new ForwardHistoryDao(context).delete(uid, tid, targetType);
    }

    public int countChatHistory(Context context, String conversationId) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return new ForwardHistoryDao(context).delete(uid, conversationId, 3);
    }

    public List<ForwardHistory> getHistoryList(Context context) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        List<ForwardHistory> result = new ArrayList<>();
        // Pinned entries (topSign 1, queried with 0 as the last argument) come first, followed by
        // unpinned entries queried with MAX_HISTORY_COUNT. The order within each group comes from
        // the DAO queries.
        result.addAll(forwardHistoryDao.queryByTopSign(uid, 1, 0));//查询置顶项
        result.addAll(forwardHistoryDao.queryByTopSign(uid, 0, MAX_HISTORY_COUNT));
        return result;
    }

    public List<ForwardHistory> getHistoryListByRange(Context context, int startNumber, int count) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Range query on the DAO for the current account; startNumber and count are passed through
        // unchanged.
        return new ForwardHistoryDao(context).queryRange(uid, startNumber, count);
    }

    public List<ForwardHistory> getHistoryByTypes(Context context, int[] targetType, int limit) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Filters the current account's history to the given target types, for example {1, 5} for
        // group forwards and group shares. The DAO applies the limit.
        return new ForwardHistoryDao(context).queryByTypes(uid, targetType, limit);
    }

    public void removeHistory(Context context, Account account, ForwardHistory history) {
        // Deletes under the uid of the given account, not the uid stored in history, so it removes
        // the entry with the same id and type under that account.
        new ForwardHistoryDao(context).delete(account.getUid(), history.getId(), history.getTargetType());
    }
}
