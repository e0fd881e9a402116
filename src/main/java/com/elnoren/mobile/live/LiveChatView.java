package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import app.list.KeyboardUtils;
import app.live.push.DanmakuTextUtils;

/**
 * 直播聊天栏
 * The chat bar of the live picture and the large emoji panel under it. The screen sets which
 * buttons the bar shows (setLargeScreenHeaderStatus) and whether chat is allowed
 * (setHeaderStatus); a picked emoji is sent at once as the message.
 */
public class LiveChatView extends LinearLayout {
    public LiveChatBaseHeader header;
    public BigEmojiPanel emojiPanel;

    /**
     * Chat rules of the room.
     */
    public enum HeaderStatus {
        PULL_CHAT_FORBIDDEN,
        PULL_CHAT_NOT_FORBIDDEN,
        CHAT_VERIFIABLE,
        CHAT_NOT_VERIFIABLE
    }

    /**
     * What the bar is busy with on the large picture: nothing, typed text, the keyboard or the
     * emoji panel.
     */
    public enum PlayLargeScreenHeaderStatus {
        PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS
    }

    public LiveChatView(Context context) {
        this(context, null);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_live_chat, this);
        header = (LiveChatBaseHeader) findViewById(R.id.live_chat_header);
        emojiPanel = (BigEmojiPanel) findViewById(R.id.live_chat_emoji_panel);
        emojiPanel.setVisibility(GONE);
        emojiPanel.setOnItemClickListener(new BigEmojiPanel.ItemClickListener() {
            @Override
            public void onEmojiSelected(DanmakuTextUtils.Emoji emoji) {
                if (header.listener != null && !header.getInputConfig().sendDisabled) {
                    header.listener.onSend(emoji.getText());
                }
            }
        });
    }

    public LiveChatBaseHeader getHeader() {
        return header;
    }

    public LiveChatFooterEditText getEditText() {
        return header.getEditText();
    }

    public void setOnLiveChatHeaderListener(LiveChatBaseHeader.OnLiveChatHeaderListener listener) {
        header.setOnLiveChatHeaderListener(listener);
    }

    /**
     * Praise, and reward when the live has it, show only while nothing is being written; send
     * shows otherwise.
     */
    public void setLargeScreenHeaderStatus(PlayLargeScreenHeaderStatus status, boolean hasReward) {
        boolean idle = status == PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS;
        header.setPraiseVisibility(idle ? VISIBLE : GONE);
        header.setRewardVisibility(idle && hasReward ? VISIBLE : GONE);
        header.setSendVisibility(idle ? GONE : VISIBLE);
        header.setKeyboardShown(status == PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS);
    }

    public void setHeaderStatus(HeaderStatus status) {
        switch (status) {
            case PULL_CHAT_FORBIDDEN:
                header.getInputConfig()
                      .setInputDisabled(true)
                      .setEmojiDisabled(true)
                      .setSendDisabled(true);
                header.setInputHint(R.string.live_chat_forbidden_hint);
                break;
            case PULL_CHAT_NOT_FORBIDDEN:
                header.getInputConfig()
                      .setInputDisabled(false)
                      .setEmojiDisabled(false)
                      .setSendDisabled(false);
                header.setInputHint(R.string.live_chat_hint);
                break;
            case CHAT_VERIFIABLE:
                header.setInputHint(R.string.live_chat_verifiable_hint);
                break;
            case CHAT_NOT_VERIFIABLE:
                header.setInputHint(R.string.live_chat_hint);
                break;
        }
    }

    /**
     * Closes the keyboard and the emoji panel.
     */
    public void hidePanels() {
        emojiPanel.setVisibility(GONE);
        KeyboardUtils.hideSoftInput(getEditText());
        header.setKeyboardShown(false);
    }

    public void showKeyboard() {
        emojiPanel.setVisibility(GONE);
        header.setKeyboardShown(false);
        KeyboardUtils.showSoftInput(getEditText());
    }

    public void showEmojiPanel() {
        KeyboardUtils.hideSoftInput(getEditText());
        header.setKeyboardShown(true);
        emojiPanel.setVisibility(VISIBLE);
    }
}
