package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * Header row of a group's topic list with the group's resources ("cloud") and its group chat.
 * Either button can be hidden; when both are hidden the row takes no space.
 */
public class TopicHeadMeunBar extends FrameLayout implements View.OnClickListener {

    public View cloudButton;
    public View chatButton;
    public View contentView;
    public OperateCallbacks callbacks;

    public interface OperateCallbacks {
        void onCloudClick();

        void onChatClick();
    }

    public TopicHeadMeunBar(Context context) {
        this(context, null);
    }

    public TopicHeadMeunBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_topic_head_menu_bar, this, false);
        addView(contentView);
        cloudButton = contentView.findViewById(R.id.tv_head_menu_cloud);
        chatButton = contentView.findViewById(R.id.tv_head_menu_chat);
        cloudButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    public void setOnOperateCallbacks(OperateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        if (callbacks == null) {
            return;
        }
        if (v == cloudButton) {
            callbacks.onCloudClick();
        } else if (v == chatButton) {
            callbacks.onChatClick();
        }
    }

    public void showCloudButton() {
        cloudButton.setVisibility(VISIBLE);
        updateRow();
    }

    public void hideCloudButton() {
        cloudButton.setVisibility(GONE);
        updateRow();
    }

    public void showChatButton() {
        chatButton.setVisibility(VISIBLE);
        updateRow();
    }

    public void hideChatButton() {
        chatButton.setVisibility(GONE);
        updateRow();
    }

    private void updateRow() {
        boolean anyShown = cloudButton.getVisibility() == VISIBLE || chatButton.getVisibility() == VISIBLE;
        contentView.setVisibility(anyShown ? VISIBLE : GONE);
    }
}
