/*
 * Drops repeat pushes by remembering the last two entries in one queue, which holds both raw
 * messages and ids.
 */
package app.push;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

public class RecentMessageFilter {
    public static final int MAX_SIZE = 2;
    public Queue<String> recentMessages;
    public static RecentMessageFilter instance;

    public static RecentMessageFilter getInstance() {
        if (instance == null) {
            instance = new RecentMessageFilter();
        }
        return instance;
    }

    public RecentMessageFilter() {
        recentMessages = new LinkedList<>();
    }

    /**
     * Returns true, meaning skip, for an empty or recent message; otherwise records it and drops
     * the oldest entry once there are more than two.
     */
    public boolean tryRecord(String message) {
        if (recentMessages.contains(message)) return true;
        if (TextUtils.isEmpty(message)) return true;
        recentMessages.add(message);
        if (recentMessages.size() > MAX_SIZE) {
            recentMessages.remove();
        }
        return false;
    }

    /**
     * 检查并记录该消息，判断是否为重复的
     *
     * @return 是否为重复消息，true表示已经存在，false表示不存在
     */
    public boolean tryRecordId(String id) {
        if (TextUtils.isEmpty(id)) return true;

        if (recentMessages.contains(id)) return true;
        if (TextUtils.isEmpty(id)) return true;

        // Raw strings and ids share the queue, so one message fills both slots. For example, [m1,
        // i1] becomes [i1, m2] after message m2 and then [m2, i2] after its id i2.
        recentMessages.add(id);
        if (recentMessages.size() > MAX_SIZE) {
            recentMessages.remove();
        }
        return false;
    }
}
