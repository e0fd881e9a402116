/*
 * Wraps one attachment model in a frame and hosts the child view that renders it: a dedicated
 * video view for one attachment type, otherwise a view from the shared factory. The factories
 * either build the child at once or leave it for bindAttachment, which creates it lazily and
 * pushes the model, long-press listener and open callback into it. Long presses are reported to
 * the registered long-click listener. Opening goes through the pre-click listener first and
 * reaches the attachment manager only when that listener is absent or declines the event. Bounds
 * stored on the model drive width measurement and the Y-change check.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;

import app.attachment.AttachmentManagerHolder;
import app.attachment.AttachmentViewFactory;

public class AttDomView extends FrameLayout {

    /**
     * 要显示的附件模型, 给这个可能的附件view
     */
    public AttDom attachmentDom;

    /**
     * 要显示的附件view
     */
    public View attachmentView;

    public OnAttLongClickListener attLongClickListener;

    public OnAttPreClickListener preClickListener;

    public AttDomView(@NonNull Context context) {
        this(context, null);
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the child view immediately, so it exists before bindAttachment runs; bindAttachment
     * must still be called to push data and listeners into it.
     */
    public static AttDomView newAttachmentView(Context context, AttDom attDom) {
        AttDomView attDomView = new AttDomView(context);
        attDomView.setAttachmentDom(attDom);
        attDomView.createAttachmentView();
        return attDomView;
    }

    /**
     * Leaves the child unset; the first bindAttachment call creates it, or nothing is built if the
     * model has no attachment.
     */
    public static AttDomView newEmptyAttachmentView(Context context, AttDom attDom) {
        AttDomView attDomView = new AttDomView(context);
        attDomView.setAttachmentDom(attDom);
        return attDomView;
    }

    public String getAttId() {
        return attachmentDom != null ? attachmentDom.getAttId() : "";
    }

    public AttDom getAttachmentDom() {
        return attachmentDom;
    }

    /**
     * Can be called repeatedly: the child is created only once, and each call pushes the current
     * model and listeners into it again. Returns early when the model or its attachment is
     * missing, and leaves any existing child untouched.
     */
    public void bindAttachment() {
        if (attachmentDom == null || attachmentDom.getAttachment() == null) {
            // do nothing
            return;
        }
        if (attachmentView == null) {
            createAttachmentView();
        }
        // bind data
        if (attachmentView instanceof AttVideoDomView) {
            ((AttVideoDomView) attachmentView).setAttachmentDom(attachmentDom);
            attachmentView.setOnLongClickListener(longPressListener);
        } else if (attachmentView instanceof AttachmentView) {
            ((AttachmentView) attachmentView).setAttachment(attachmentDom.getAttachment());
            ((AttachmentView) attachmentView).bindData();
            attachmentView.setOnLongClickListener(longPressListener);
            ((AttachmentView) attachmentView).setOperationCallback(operationCallback);
        }

    }

    /**
     * Adds the child at full width and wrap-content height, so the frame's height follows the
     * rendered attachment. Without an attachment nothing is added and attachmentView stays null.
     */
    private void createAttachmentView() {
        if (attachmentDom == null) {
            return;
        }
        if (attachmentDom.getAttachment() != null) {
            if (attachmentDom.getAttachment().getAttachmentType() == 29) {
                // 视频, 使用自己的view
                attachmentView = new AttVideoDomView(getContext());
            } else {
                // 其他类型使用通用附件view
                attachmentView = AttachmentViewFactory.createView(getContext(), attachmentDom.getAttachment());
            }
            addView(attachmentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setAttachmentBounds(AttDOMRect domRect) {
        if (attachmentDom != null) {
            attachmentDom.setDomBounds(domRect);
        }
    }

    /**
     * Only replaces the model; the existing child is neither recreated nor rebound until
     * bindAttachment runs.
     */
    public void setAttachmentDom(AttDom attachmentDom) {
        this.attachmentDom = attachmentDom;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    /**
     * Opens the attachment through the shared manager unless a pre-click listener is set and
     * returns true. For example, with no listener or with a listener returning false the
     * attachment opens; a listener returning true stops it here.
     */
    public AttachmentView.OperationCallback operationCallback = attachment -> {

        if (preClickListener != null ? !preClickListener.onPreClick(attachment) : true) {
            if (attachment != null) {
                AttachmentManagerHolder.getManager().openAttachment(getContext(), attachment);
            }
        }
    };

    /**
     * Returns true even when no listener is set, so the long press counts as consumed and the view
     * does not also treat it as a click.
     */
    public View.OnLongClickListener longPressListener = v -> {
        if (attLongClickListener != null) {
            attLongClickListener.onAttLongClick(AttDomView.this, attachmentDom);
        }
        return true;
    };

    public void setOnAttLongClickListener(OnAttLongClickListener attLongClickListener) {
        this.attLongClickListener = attLongClickListener;
    }

    public void setOnAttPreClickListener(OnAttPreClickListener preClickListener) {
        this.preClickListener = preClickListener;
    }

    /**
     * Measures only this frame, with an exact width taken from the DOM bounds. A height spec of 0
     * is UNSPECIFIED mode, so the height comes from the content. Does nothing until bounds have
     * been stored.
     */
    public void fitToDomWidth() {
        if (attachmentDom != null && attachmentDom.getDomBounds() != null) {
            AttDOMRect domRect = attachmentDom.getDomBounds();
            // 按DOM宽度测量
            int widthSpec = MeasureSpec.makeMeasureSpec(domRect.getWidth(), MeasureSpec.EXACTLY);
            measure(widthSpec, 0);
        }
    }

    /**
     * Reflects the child that was actually created, so it is false until a child exists.
     */
    public boolean isVideoAttachment() {
        return attachmentView instanceof AttVideoDomView;
    }

    /**
     * Compares Y after truncating both values to int, so 120.3 and 120.9 count as unchanged while
     * 120.9 and 121.0 differ. A missing old rect counts as changed; a missing model reports no
     * change.
     */
    public boolean isDomYChanged(AttDOMRect newRect) {
        if (attachmentDom != null) {
            AttDOMRect oldRect = attachmentDom.getDomBounds();
            return oldRect == null || (int) oldRect.getY() != (int)newRect.getY();
        }
        return false;
    }

    public interface OnAttPreClickListener {
        /**
         * @param attachment
         * @return true : event consumed
         */
        boolean onPreClick(Attachment attachment);
    }

    public interface OnAttLongClickListener {
        void onAttLongClick(AttDomView attDomView, AttDom attDom);
    }
}
