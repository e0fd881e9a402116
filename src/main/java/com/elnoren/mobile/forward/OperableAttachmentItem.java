/*
 * A row view that shows one attachment with an optional delete button and reports deletion to a
 * listener. The constructor inflates the layout into this view and keeps the delete button hidden.
 * setData binds an attachment and adjusts the view by attachment type, and setDeletable shows the
 * button and makes this view its click handler. A click then calls OnOperationListener.onDelete
 * with the bound attachment.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class OperableAttachmentItem extends RelativeLayout implements View.OnClickListener {
    public View rootView;
    public ViewAttachment attachmentView;
    public ImageButton deleteButton;

    public interface OnOperationListener {
        void onDelete(Attachment attachment);
    }

    public Attachment attachment;
    public OnOperationListener operationListener;

    public OperableAttachmentItem(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_operable_attachment, this);
        // Inflating with this as root returns this view, so the field is set to the vRoot child
        // found inside it.
        this.rootView = rootView.findViewById(R.id.vRoot);
        attachmentView = rootView.findViewById(R.id.view_attachment);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_delete) {
            // The listener is called without a null check, so setOnOperationListener must come
            // before the delete button is made tappable.
            operationListener.onDelete(attachment);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setData(Attachment attachment) {
        this.attachment = attachment;
        attachmentView.bindAttachment(attachment, false);
        attachmentView.updateBackground(false);
        // Type 15 uses a course or live view: course type 4 hides the live time text, and any
        // other course type hides the course info. Type 19 gets the red card background and the
        // white close icon.
        if (attachment.getAttachmentType() == 15) {
            if (attachment.getAtt_chat_course().getType() != 4) {
                ((ViewAttachmentChatCourse) attachmentView.getViewAttachment()).hideCourseInfo();
            } else {
                ((ViewAttachmentLive) attachmentView.getViewAttachment()).timeText.setVisibility(View.GONE);
            }
        } else if (attachment.getAttachmentType() == 19) {
            rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
        }
    }

    public void setDeletable(boolean editable) {
        deleteButton.setVisibility(editable ? VISIBLE : GONE);
        // Turning deletion off also removes the click listener, so a hidden button cannot fire
        // onDelete.
        deleteButton.setOnClickListener(editable ? this : null);
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.operationListener = listener;
    }
}
