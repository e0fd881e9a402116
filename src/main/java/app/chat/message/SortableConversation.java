/*
 * Wraps either a chat conversation or a notice so that both can be sorted together by time, newest
 * first.
 */
package app.chat.message;

import com.elnoren.mobile.notify.NoticeInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class SortableConversation implements Comparable<SortableConversation> {
    public EMConversation conversation;
    public NoticeInfo notice;

    public SortableConversation(EMConversation conv) {
        this.conversation = conv;
    }

    public SortableConversation(NoticeInfo notice) {
        this.notice = notice;
    }

    @Override
    public int compareTo(SortableConversation o) {
        if (getSortTime() == o.getSortTime()) {
            return 0;
        } else {
            // Reversed order: times 200 and 100 give -1 for the 200 item, so it sorts first. A
            // conversation without messages, or a wrapper holding neither object, uses 0 and sorts
            // after any positive time.
            return getSortTime() > o.getSortTime() ? -1 : 1;
        }
    }

    public long getSortTime() {
        if (conversation != null) {
            EMMessage msg = conversation.getLastMessage();
            return msg != null ? msg.getMsgTime() : 0;
        } else if (notice != null) {
            return notice.getInsertTime();
        } else {
            return 0;
        }
    }
}
