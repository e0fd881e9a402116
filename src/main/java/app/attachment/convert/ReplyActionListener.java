package app.attachment.convert;

import android.widget.PopupWindow;

import com.elnoren.mobile.group.TopicReply;

/**
 * What the reply rows of a topic ask of the screen that shows them: clicks on the reply, its
 * author, praise, score and menu actions.
 */
public interface ReplyActionListener {

    void onAvatarClick(String uid, String puid);

    void onReplyClick(TopicReply reply, int index);

    void onScreenToggle(int index, TopicReply reply, boolean selected);

    void onPraiseClick(TopicReply reply);

    void onFriendsClick(TopicReply reply);

    void onScoreClick(TopicReply reply, int index);

    void onEdit(TopicReply reply, TopicReply parentReply, int index);

    void onTopToggle(TopicReply reply);

    void onReport(TopicReply reply);

    void onPopupShown(PopupWindow window);

    void onDelete(TopicReply reply);

    void onDeleteWithReason(TopicReply reply);

    void onAttachFoldClick(TopicReply reply);
}
