/*
 * List item that shows the first attachment of a list, with a count line under it when there are
 * several. bindAttachments sets the margin and count text, and may refresh a chat-course
 * attachment's live status through AttachmentManager. It then binds the attachment to the inner
 * ViewAttachment and forwards long presses to the registered listener. A null or empty list hides
 * the whole view.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LiveParams;

import app.common.util.tools.DensityUtil;
import app.live.push.AttachmentManager;

import java.util.List;

/**
 * 列表页面中附件View(需要包括附件下面一行显示附件数量文字)
 */
public class ListAttachmentView extends FrameLayout {
    public ViewAttachment attachmentView;
    public TextView contentText;
    /**
     * Read when the long press happens, not at bind time, so it can be set before or after
     * bindAttachments.
     */
    public OnAttachmentLongClickListener longClickListener;
    public Context context;

    public ListAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnAttachmentLongClickListener(OnAttachmentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent and then added. The XML root's layout_ attributes are
        // therefore dropped, and addView gives it default params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_list_attachmentview, null);
        attachmentView = (ViewAttachment) itemView.findViewById(R.id.attachment);
        contentText = (TextView) itemView.findViewById(R.id.tvContent);
        addView(itemView);
    }

    public void bindAttachments(List<Attachment> attachments, AttachmentManager attachmentManager) {
        if (attachments != null && !attachments.isEmpty()) {
            // Assumes the inner view's layout params are margin params from its parent layout.
            MarginLayoutParams params = (MarginLayoutParams) attachmentView.getLayoutParams();
            // Example: three attachments show the count line with 3 and no bottom margin. A single
            // attachment hides the line and uses a 10dp margin instead.
            if (attachments.size() > 1) {
                params.bottomMargin = 0;
                contentText.setText("共有" + attachments.size() + "个附件");
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
                params.bottomMargin = DensityUtil.dp2px(context, 10);
            }
            attachmentView.setLayoutParams(params);
            final Attachment attachment = attachments.get(0);
            // The live status is refreshed only when a manager is given, the attachment type is
            // 15, the chat-course type is 4 and the live params parse. Otherwise the stored status
            // is kept.
            if (attachmentManager != null) {
                if (attachment.getAttachmentType() == 15) {
                    AttChatCourse courses = attachment.getAtt_chat_course();
                    if (courses.getType() == 4) {
                        LiveParams liveParams = courses.getLiveParams(LiveParams.class);
                        if (liveParams != null) {
                            courses.setLiveStatus(attachmentManager.getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid()));
                        }
                    }
                }
            }
            attachmentView.bindAttachment(attachment, true);
            ViewAttachmentChatCourse chatCourse;
            // When the bound child is a chat-course view, its live status is hidden for any
            // chat-course type other than 4.
            if (attachmentView.child instanceof ViewAttachmentChatCourse) {
                chatCourse = (ViewAttachmentChatCourse) attachmentView.child;
                if (attachment.getAtt_chat_course().getType() != 4) {
                    chatCourse.hideLiveStatus();
                }
            }
            // Each bind installs a new listener that captures this attachment, so a reused view
            // reports the latest one.
            attachmentView.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
                @Override
                public void onContentLongClick() {
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick(attachment);
                    }
                }
            });
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public interface OnAttachmentLongClickListener {
        public void onAttachmentLongClick(Attachment attachment);
    }
}
