package app.group.topic.reply;

import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;

/**
 * What the reply rows (replies, sub-replies and their menus) ask of the screen that shows them.
 */
public interface ReplyActionListener {

    void onPopupShown(PopupWindow popupWindow);

    void onPopupDismissed();

    void onReplyLongClick(ReplyInfoBean reply, int position);

    void onReply(ReplyInfoBean reply);

    void onSubReplyLongClick(ReplyInfoBean reply, int position, int subPosition);

    void onEditReply(ReplyInfoBean replyBy, ReplyInfoBean toReply);

    void onEditReplyAt(ReplyInfoBean replyBy, ReplyInfoBean toReply, int position);

    void onExpandChanged(int position, ReplyInfoBean reply, boolean expand);

    void onOpenChat(String uid, String puid);

    void onReplyClick(ReplyInfoBean reply, int position, boolean subComment, int subPosition);

    void onSubReplyClick(ReplyInfoBean reply, int position);

    View getAnchorView();

    void onDeleteReply(ReplyInfoBean reply);

    void onReplyChanged(ReplyInfoBean reply);

    void onToggleTop(ReplyInfoBean reply);

    void onPraise(ReplyInfoBean reply);

    void onReport(ReplyInfoBean reply);

    void onReplyMenuClick(ReplyInfoBean reply, int position);

    /**
     * A click on a row of a nested reply list.
     */
    default void onItemClick(ReplyInfoBean reply, int position, boolean subComment, int subPosition) {
        onReplyClick(reply, position, subComment, subPosition);
    }

    /**
     * A click on a user's name.
     */
    default void onUserClick(String uid, String puid) {
        onOpenChat(uid, puid);
    }

    default void onEditReply(ReplyInfoBean replyBy, ReplyInfoBean toReply, int position) {
        onEditReplyAt(replyBy, toReply, position);
    }

    default void onReportReply(ReplyInfoBean reply) {
        onReport(reply);
    }

    /**
     * The "all N replies" tip under a reply: expands the reply to show them all.
     */
    default void onViewAllReplies(ReplyInfoBean reply, int count) {
        onExpandChanged(-1, reply, true);
    }
}
