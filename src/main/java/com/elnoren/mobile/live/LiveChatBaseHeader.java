package com.elnoren.mobile.live;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.live.push.ChatInputController;

/**
 * 聊天输入栏
 * The bar under the live: the chat input, the emoji/keyboard switch, praise, reward and send.
 * Its events go to one OnLiveChatHeaderListener.
 */
public class LiveChatBaseHeader extends LinearLayout implements View.OnClickListener {
    public LiveChatFooterEditText editText;
    public ImageView emojiButton;
    public ImageView praiseButton;
    public ImageView rewardButton;
    public TextView sendButton;
    public ChatInputController inputController;
    public InputConfig inputConfig;
    public OnLiveChatHeaderListener listener;
    public int emojiIcon;
    public int keyboardIcon;
    /**
     * True while the switch shows the keyboard icon, that is while the emoji panel is open.
     */
    public boolean keyboardShown;

    /**
     * Events of the bar; override the ones needed.
     */
    public static class OnLiveChatHeaderListener {
        public void onTextChanged(CharSequence text) {
        }

        public void onSend(CharSequence text) {
        }

        public void onPraiseClick() {
        }

        public void onKeyboardClick() {
        }

        public void onEmojiClick() {
        }

        public void onRewardClick() {
        }
    }

    /**
     * Events of the input itself, handed on by ChatInputController.
     */
    public interface OnInputListener {
        void onInputClick();

        void afterTextChanged(Editable s);

        void onSend(CharSequence text);
    }

    /**
     * Which parts of the bar take input; each setter applies at once, refresh applies all again.
     */
    public class InputConfig {
        public boolean inputDisabled;
        public boolean emojiDisabled;
        public boolean sendDisabled;

        public InputConfig setInputDisabled(boolean inputDisabled) {
            this.inputDisabled = inputDisabled;
            return refresh();
        }

        public InputConfig setEmojiDisabled(boolean emojiDisabled) {
            this.emojiDisabled = emojiDisabled;
            return refresh();
        }

        public InputConfig setSendDisabled(boolean sendDisabled) {
            this.sendDisabled = sendDisabled;
            return refresh();
        }

        public InputConfig setInputBackground(int resId) {
            editText.setBackgroundResource(resId);
            return this;
        }

        public InputConfig refresh() {
            inputController.setEnabled(!inputDisabled)
                           .setFocusable(!inputDisabled)
                           .setFocusableInTouchMode(!inputDisabled);
            emojiButton.setEnabled(!emojiDisabled);
            sendButton.setEnabled(!sendDisabled);
            return this;
        }
    }

    public LiveChatBaseHeader(Context context) {
        this(context, null);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_chat_header, this);
        editText = (LiveChatFooterEditText) findViewById(R.id.live_chat_input);
        emojiButton = (ImageView) findViewById(R.id.live_chat_emoji);
        praiseButton = (ImageView) findViewById(R.id.live_chat_praise);
        rewardButton = (ImageView) findViewById(R.id.live_chat_reward);
        sendButton = (TextView) findViewById(R.id.live_chat_send);
        emojiButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputController = new ChatInputController(context, editText);
        inputController.setListener(new OnInputListener() {
            @Override
            public void onInputClick() {
                if (listener != null) {
                    listener.onKeyboardClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void onSend(CharSequence text) {
                send();
            }
        });
        inputConfig = new InputConfig();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.live_chat_emoji) {
            if (keyboardShown) {
                listener.onKeyboardClick();
            } else {
                listener.onEmojiClick();
            }
        } else if (id == R.id.live_chat_praise) {
            listener.onPraiseClick();
        } else if (id == R.id.live_chat_reward) {
            listener.onRewardClick();
        } else if (id == R.id.live_chat_send) {
            send();
        }
    }

    private void send() {
        if (listener != null && !inputConfig.sendDisabled) {
            listener.onSend(editText.getText());
        }
    }

    public LiveChatBaseHeader setEmojiIcon(int emojiIcon) {
        this.emojiIcon = emojiIcon;
        updateSwitchIcon();
        return this;
    }

    public LiveChatBaseHeader setKeyboardIcon(int keyboardIcon) {
        this.keyboardIcon = keyboardIcon;
        updateSwitchIcon();
        return this;
    }

    /**
     * Shows the keyboard icon on the switch while the emoji panel is open, else the emoji icon.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
        updateSwitchIcon();
    }

    private void updateSwitchIcon() {
        int icon = keyboardShown ? keyboardIcon : emojiIcon;
        if (icon != 0) {
            emojiButton.setImageResource(icon);
        }
    }

    public void setPraiseVisibility(int visibility) {
        praiseButton.setVisibility(visibility);
    }

    public void setRewardVisibility(int visibility) {
        rewardButton.setVisibility(visibility);
    }

    public void setSendVisibility(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setInputHint(int hintRes) {
        inputController.setHintRes(hintRes);
    }

    /**
     * Lets the praise button jump once.
     */
    public void praise() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        praiseButton.startAnimation(animation);
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public LiveChatFooterEditText getEditText() {
        return editText;
    }

    public void setOnLiveChatHeaderListener(OnLiveChatHeaderListener listener) {
        this.listener = listener;
    }
}
