package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import app.chat.util.VoiceToTextCache;

/**
 * Bubble of a voice message: the speaker icon and the length, and under it the text the voice
 * was converted to (while converting, a note saying so).
 */
public class VoiceMessageView extends LinearLayout {

    public ImageView iconView;
    public TextView lengthView;
    /** The part of the bubble that plays the voice; the converted text lies outside it. */
    public View clickArea;
    public TextView textView;

    public VoiceMessageView(Context context) {
        super(context);
        init(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_voice_message, this, true);
        iconView = (ImageView) findViewById(R.id.iv_voice);
        lengthView = (TextView) findViewById(R.id.tv_voice_length);
        clickArea = (View) iconView.getParent();
        textView = (TextView) findViewById(R.id.tv_voice_text);
    }

    public void setEmMessage(EMMessage message) {
        if (message.getBody() instanceof EMVoiceMessageBody) {
            lengthView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "''");
        } else {
            lengthView.setText("");
        }
        String text = message.getStringAttribute("voiceToTextShow", null);
        VoiceToTextCacheBean bean = VoiceToTextCache.getInstance().get(message.getMsgId());
        if (bean != null && bean.getShowStatus() == 2) {
            text = getContext().getString(R.string.voice_converting_to_text);
        } else if (bean != null && bean.getShowStatus() == 1 && !TextUtils.isEmpty(bean.getText())) {
            text = bean.getText();
        }
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * The converted text shown under the voice, or "" when there is none.
     */
    public String getText() {
        return textView.getVisibility() == VISIBLE ? textView.getText().toString() : "";
    }
}
