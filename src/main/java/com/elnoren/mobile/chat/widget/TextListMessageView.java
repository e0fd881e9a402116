package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import app.chat.message.MessageActionCallback;

import java.util.List;

/**
 * Bubble of a menu answer of the assistant: the answer text and the menu items under it; tapping
 * an item hands it to the chat as the next question.
 */
public class TextListMessageView extends TextMessageView {

    public TextView questionView;
    public LinearLayout itemsLayout;
    public MessageActionCallback chatRecordCallback;
    public EMMessage message;
    /** Who sent the answer, and the group it was sent in (null in a single chat). */
    public String senderId;
    public EMGroup group;

    public TextListMessageView(Context context) {
        super(context);
    }

    public TextListMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_text_list_message;
    }

    @Override
    public void onViewsInflated() {
        questionView = (TextView) findViewById(R.id.tv_question);
        itemsLayout = (LinearLayout) findViewById(R.id.ll_answer_items);
    }

    public void setSender(String senderId, EMGroup group) {
        this.senderId = senderId;
        this.group = group;
    }

    public void setChatRecordCallback(MessageActionCallback chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    public void setEMMessage(EMMessage message) {
        this.message = message;
    }

    /**
     * Shows one row per menu item.
     */
    public void setData(List<AnswerInfoBean.AnswerItemBean> items) {
        itemsLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (final AnswerInfoBean.AnswerItemBean item : items) {
            TextView itemView = new TextView(getContext());
            itemView.setText(item.content);
            itemView.setTextColor(0xff0099ff);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAnswerSelected(message, item);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
    }
}
