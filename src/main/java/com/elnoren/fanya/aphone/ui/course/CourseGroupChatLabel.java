package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

/**
 * The row of a class's group chat in the course screens: its label, the last message and the
 * count of unread messages. A click goes to the listener.
 */
public class CourseGroupChatLabel extends FrameLayout {

    public TextView tvLabel;
    public TextView tvContent;
    public TextView tvUnread;
    public ChatLabelClickListener clickListener;

    public CourseGroupChatLabel(Context context) {
        this(context, null);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_course_group_chat_label, this, true);
        tvLabel = findViewById(R.id.tv_chat_label);
        tvContent = findViewById(R.id.tv_chat_content);
        tvUnread = findViewById(R.id.tv_chat_unread);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setTvLabel(String label) {
        tvLabel.setText(label);
    }

    public void setOnClickListener(ChatLabelClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Shows the last message and the unread count of the chat; with no chat both are cleared.
     */
    public void bind(ConversationInfo info) {
        if (info == null) {
            tvContent.setText("");
            tvUnread.setVisibility(View.GONE);
            return;
        }
        tvContent.setText(info.getContent());
        int unread = info.getUnReadCount();
        if (unread > 0) {
            tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
    }

    public void setConversationInfo(ConversationInfo info) {
        bind(info);
    }

    public interface ChatLabelClickListener {
        void onClick();
    }
}
