package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import app.attachment.AttachmentViewFactory;

/**
 * Shows a list of attachments one under the other, each in the AttachmentView the factory makes
 * for its type. In edit mode the views can be removed (OnItemRemovedListener); long clicks go to
 * the OnItemLongClickListener. currentId and from tell the views where they are shown.
 */
public class AttachmentViewLayout extends LinearLayout {

    public interface OnItemLongClickListener {
        boolean onItemLongClick(boolean defaultOperation, AttachmentView attachmentView);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    public interface OnItemClickListener {
        void onItemClick(AttachmentView attachmentView);
    }

    public final List<Attachment> attachmentList = new ArrayList<>();
    public final List<AttachmentView> attachmentViews = new ArrayList<>();
    public View tailView;
    public boolean showTailView = true;
    public boolean editMode;
    public boolean showProgress;
    public boolean videoAttachmentExpend;
    public int videoAttachmentIndex = -1;
    public String currentId;
    public int from;
    public OnItemLongClickListener onItemLongClickListener;
    public OnItemRemovedListener onItemRemovedListener;
    public OnItemClickListener onItemClickListener;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAttachmentList(List<Attachment> attachments) {
        setAttachmentList(attachments, -1);
    }

    /**
     * Shows the attachments; videoIndex is the position of the video shown expanded, or -1.
     */
    public void setAttachmentList(List<Attachment> attachments, int videoIndex) {
        attachmentList.clear();
        if (attachments != null) {
            attachmentList.addAll(attachments);
        }
        videoAttachmentIndex = videoIndex;
        rebuild();
    }

    public void setAttachments(List<Attachment> attachments, int videoIndex) {
        setAttachmentList(attachments, videoIndex);
    }

    public void bindAttachments(List<Attachment> attachments, int videoIndex) {
        setAttachmentList(attachments, videoIndex);
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public int getAttachmentListSize() {
        return attachmentList.size();
    }

    public AttachmentView getAttachmentView(int index) {
        return index >= 0 && index < attachmentViews.size() ? attachmentViews.get(index) : null;
    }

    private void rebuild() {
        removeAllViews();
        attachmentViews.clear();
        for (final Attachment attachment : attachmentList) {
            final AttachmentView view = AttachmentViewFactory.createView(getContext(), attachment);
            if (view == null) {
                continue;
            }
            view.setStatus(editMode ? AttachmentView.STATUS_EDITABLE : AttachmentView.STATUS_NORMAL);
            view.setAttachment(attachment);
            view.bindData();
            view.addListener(new AttachmentView.AttachmentListener() {
                @Override
                public void onAttachmentAction(Attachment action) {
                    // In edit mode the view's action is its remove button.
                    if (editMode) {
                        removeAttachment(attachment);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(!editMode, view);
                }
            });
            if (onItemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(view);
                    }
                });
            }
            attachmentViews.add(view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (showTailView && !attachmentViews.isEmpty()) {
            tailView = new View(getContext());
            int height = (int) (8 * getResources().getDisplayMetrics().density);
            addView(tailView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        } else {
            tailView = null;
        }
    }

    /**
     * Takes the attachment out of the list and tells the OnItemRemovedListener.
     */
    public void removeAttachment(Attachment attachment) {
        if (attachmentList.remove(attachment)) {
            rebuild();
            if (onItemRemovedListener != null) {
                onItemRemovedListener.onItemRemoved(attachment);
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (AttachmentView view : attachmentViews) {
            view.setStatus(editMode ? AttachmentView.STATUS_EDITABLE : AttachmentView.STATUS_NORMAL);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setShowTailView(boolean show) {
        if (showTailView != show) {
            showTailView = show;
            rebuild();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setVideoAttachmentExpend(boolean expend) {
        this.videoAttachmentExpend = expend;
    }

    public boolean isVideoAttachmentExpend() {
        return videoAttachmentExpend;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.onItemRemovedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        rebuild();
    }
}
