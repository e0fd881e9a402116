package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

/**
 * List row for a group chat; child views are bound in onFinishInflate, so the view must come from
 * a layout holding these ids.
 */
public class GropChatItemView extends RelativeLayout {

    public CheckBox checkBox;
    public ConversationInfo conversationInfo;
    public boolean editable;

    public GropChatItemView(Context context) {
        this(context, null);
    }

    public GropChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    public ConversationInfo getPersonInfo() {
        return conversationInfo;
    }

    public void setPersonInfo(ConversationInfo info) {
        this.conversationInfo = info;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Whether the row's check box is ticked.
     */
    public boolean isChoiceChecked() {
        return checkBox != null && checkBox.isChecked();
    }
}
