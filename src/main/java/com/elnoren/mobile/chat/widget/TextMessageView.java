package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Bubble of a text message: the text, and above it the header of the message it replies to
 * (sender, time, and the quoted text or picture).
 */
public class TextMessageView extends LinearLayout {

    public TextView contentView;
    public View replyView;
    public View replyDivider;
    public TextView replyName;
    public TextView replyTime;
    public TextView replyContent;
    public ImageMessageView imageMessage;

    public TextMessageView(Context context) {
        super(context);
        init(context);
    }

    public TextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        contentView = (TextView) findViewById(R.id.tv_content);
        replyView = findViewById(R.id.ll_msg_reply);
        replyDivider = findViewById(R.id.v_reply_divider);
        replyName = (TextView) findViewById(R.id.tv_reply_name);
        replyTime = (TextView) findViewById(R.id.tv_reply_time);
        replyContent = (TextView) findViewById(R.id.tv_reply_content);
        imageMessage = (ImageMessageView) findViewById(R.id.v_reply_image);
        onViewsInflated();
    }

    public int getLayoutId() {
        return R.layout.view_text_message;
    }

    /**
     * Called once the layout is inflated; subclasses look up their own views here.
     */
    public void onViewsInflated() {
    }
}
