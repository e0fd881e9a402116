package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * Bubble of a voice message sent with its transcript: the speaker icon, the length and the text.
 */
public class VoiceTextMessageView extends LinearLayout {

    public ImageView iconView;
    public TextView lengthView;
    public TextView textView;

    public VoiceTextMessageView(Context context) {
        super(context);
        init(context);
    }

    public VoiceTextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_voice_message, this, true);
        iconView = (ImageView) findViewById(R.id.iv_voice);
        lengthView = (TextView) findViewById(R.id.tv_voice_length);
        textView = (TextView) findViewById(R.id.tv_voice_text);
    }

    public void setVoiceText(EMMessage message, String text) {
        if (message.getBody() instanceof EMVoiceMessageBody) {
            lengthView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "''");
        } else {
            lengthView.setText("");
        }
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }
}
