package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a course activity sent to a chat (type 15, other than live): logo, title,
 * the course line and the card's status tip; a tap opens the activity.
 */
public class ViewAttachmentChatCourse extends ViewAttachmentCardBase {

    public TextView statusView;

    public ViewAttachmentChatCourse(Context context) {
        super(context);
        initStatus();
    }

    public ViewAttachmentChatCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatus();
    }

    private void initStatus() {
        statusView = new TextView(getContext());
        statusView.setTextSize(12);
        statusView.setTextColor(0xFF999999);
        statusView.setVisibility(View.GONE);
        addView(statusView);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_chat_course() == null) {
            return;
        }
        AttChatCourse chatCourse = att.getAtt_chat_course();
        String title = TextUtils.isEmpty(chatCourse.getTitle()) ? chatCourse.getTypeTitle() : chatCourse.getTitle();
        showCard(chatCourse.getLogo(), R.drawable.ic_course_cover, title, chatCourse.getSubTitle());
        String tip = chatCourse.getCardStatusTip();
        statusView.setText(tip);
        statusView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        bindClicks(att, enableOpenBroswer);
    }

    /**
     * Hides the status line (used for courses that are not live).
     */
    public void hideLiveStatus() {
        statusView.setVisibility(View.GONE);
    }

    /**
     * Hides the course line under the title (used in compact previews).
     */
    public void hideCourseInfo() {
        contentTextView.setVisibility(View.GONE);
    }
}
