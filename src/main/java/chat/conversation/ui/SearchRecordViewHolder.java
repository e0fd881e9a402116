/*
 * Holds the avatar, name, time and attachment views of one search-result row and fills them from a
 * record in bind. Views are looked up once in the constructor, and bind prefers the record's user
 * info over its own name.
 */
package chat.conversation.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;
import com.elnoren.mobile.chat.widget.AttachmentMessageForSearchView;
import com.elnoren.mobile.group.ui.GroupAvatar;

import app.image3.TimeFormatter2;

public class SearchRecordViewHolder {
    /**
     * Ids come from two different R classes, so the row layout must contain all four ids or the
     * matching field stays null.
     */
    public SearchRecordViewHolder(View itemView) {
        this.avatar = itemView.findViewById(R.id.iv_icon);
        this.nameText = itemView.findViewById(R.id.tvName);
        this.timeText = itemView.findViewById(com.gartetor.R.id.tvTime);
        this.attachmentView = itemView.findViewById(R.id.viewAttachment);
    }

    public GroupAvatar avatar;
    public TextView nameText;
    public TextView timeText;
    public AttachmentMessageForSearchView attachmentView;

    public GroupAvatar getAvatar() {
        return avatar;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public AttachmentMessageForSearchView getAttachmentView() {
        return attachmentView;

    }

    public void bind(ChatRecordSearchByAttachmentBean recordSearch) {
        // Without user info the icon stays null and is passed to setImage as null.
        String icon = null;
        String name = recordSearch.getName();
        // When user info exists it replaces both the record's name and the icon.
        if (recordSearch.getUserInfo() != null) {
            icon = recordSearch.getUserInfo().getPic();
            name = recordSearch.getUserInfo().getShowName();
        }
        avatar.setImage(icon);
        nameText.setText(name);

        String time = TimeFormatter2.formatRecentTime(
                recordSearch.getTime(),
                timeText.getContext()
        );

        // An empty or null formatted time hides the view, and the non-empty branch sets it visible
        // again so a reused row that was hidden before shows its time.
        if (TextUtils.isEmpty(time)) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setText(time);
            timeText.setVisibility(View.VISIBLE);
        }

        // The record's attachment is handed to the view as is, with no check here.
        attachmentView.setAttachment(recordSearch.getAttachment());
    }

}
