package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.live.push.DanmakuTextUtils;

/**
 * A row of the live chat list: the sender's name and the message text.
 */
public class LiveChatItemView extends LinearLayout {
    public TextView tvName;
    public TextView tvContent;

    public LiveChatItemView(Context context) {
        this(context, null);
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_live_chat_item, this);
        tvName = (TextView) findViewById(R.id.live_chat_item_name);
        tvContent = (TextView) findViewById(R.id.live_chat_item_content);
    }

    /**
     * Clears what a reused row showed for its previous message.
     */
    public void prepare(LiveChatMessage message) {
        tvName.setText("");
        tvContent.setText("");
    }

    public void bind(LiveChatMessage message) {
        if (message == null) {
            return;
        }
        tvName.setText(message.getName() != null ? message.getName() + ": " : "");
        // A message of one emoji shows the emoji large.
        if (DanmakuTextUtils.isSpecialMessage(message.getContent())) {
            tvContent.setText(DanmakuTextUtils.formatSpecialMessage(getContext(), message.getContent()));
        } else {
            tvContent.setText(message.getContent());
        }
    }
}
