/*
 * Base class for attachment card views, built on FrameLayout. It holds the bound attachment, a
 * display status and style, the remove-action listeners and the callback for opening the card.
 * Subclasses implement bindData to fill their views from the attachment. Their remove buttons call
 * notifyListeners, and their card clicks call operationCallback. reset and adjustMargin are shared
 * helpers that subclasses use during binding.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentManagerHolder;
import app.core.base.util.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class AttachmentView extends FrameLayout {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_COMPACT = 1;

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_EDITABLE = 1;

    public Attachment attachment;
    public Set<AttachmentListener> listeners;
    public int status;
    public int style;

    /**
     * This default opens the attachment through the shared manager. It uses this view's current
     * attachment field, not the argument it receives, and does nothing while that field is null.
     */
    public OperationCallback defaultCallback = new OperationCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            if (AttachmentView.this.attachment != null) {
                AttachmentManagerHolder.getManager().openAttachment(getContext(), AttachmentView.this.attachment);
            }
        }
    };

    /**
     * Setting this to null turns off card taps in the subclasses shown, because they check for
     * null before calling it.
     */
    public OperationCallback operationCallback = defaultCallback;

    public Attachment getAttachment() {
        return attachment;
    }

    public abstract View getAttTitleView();

    public int getStatus() {
        return status;
    }

    public int getStyle() {
        return style;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The set is created on first use. Since it is a HashSet, adding the same listener twice
     * registers it once, and the order of notification is not defined.
     */
    public void addListener(AttachmentListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Each listener receives the attachment bound at the moment of the call, which may be null.
     * Null entries in the set are skipped.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (AttachmentListener listener : listeners) {
                if (listener != null) {
                    listener.onAttachmentAction(attachment);
                }
            }
        }
    }

    /**
     * Clears the remove listeners and the view's own click and long-click handlers. It does not
     * clear the operation callback or the attachment.
     */
    public void reset(){
        clearListeners();
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    public abstract void bindData();

    public int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * The content container gets a right margin of 26dp when the close view is visible, and 12dp
     * otherwise. If the container has layout params, they are cast to MarginLayoutParams. If it
     * has none, new match-parent by wrap-content params are created.
     */
    public void adjustMargin(View close, ViewGroup contentContainer) {
        if (close == null || contentContainer == null) {
            return;
        }
        int rightMargin = 12;
        if (close.getVisibility() == View.VISIBLE) {
            rightMargin = 26;
        }
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        if (params == null) {
            params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((MarginLayoutParams) params).rightMargin = DisplayUtils.dpToPx(close.getContext(), rightMargin);
        contentContainer.setLayoutParams(params);
    }

    /**
     * Receives the remove action fired by notifyListeners.
     */
    public interface AttachmentListener {
        void onAttachmentAction(Attachment attachment);
    }

    /**
     * Receives card taps. defaultCallback is the implementation used unless one is set.
     */
    public interface OperationCallback {
        void onOperation(Attachment attachment);
    }
}
