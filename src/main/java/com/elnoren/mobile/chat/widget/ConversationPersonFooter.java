package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.attachment.videoupload.ChatManager;
import app.util2.ToastUtils2;

/**
 * 单聊详情尾部: the row that clears the chat records with this person, after asking.
 */
public class ConversationPersonFooter extends LinearLayout implements View.OnClickListener {

    public TextView clearRecordText;
    public ContactPersonInfo person;

    public ConversationPersonFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationPersonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_person_footer, this, true);
        clearRecordText = rootView.findViewById(R.id.tvClearChatRecord);
        clearRecordText.setOnClickListener(this);
    }

    public void setPersonData(ContactPersonInfo person) {
        this.person = person;
    }

    @Override
    public void onClick(View v) {
        if (v == clearRecordText && person != null) {
            CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.setMessage(R.string.person_clear_message)
                    .setOkButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChatManager.deleteConversation2(getContext(), person.getUid());
                            ToastUtils2.show(getContext(), "聊天记录已清空");
                        }
                    }).setCancelButton(R.string.cancel, null);
            dialog.show();
        }
    }
}
