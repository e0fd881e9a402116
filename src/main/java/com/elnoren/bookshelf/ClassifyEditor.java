/*
 * An EditText for a shelf category name that switches between a plain look and an editable look.
 * setEditMode swaps the background and turns focus off when editing ends. A touch while in edit
 * mode restores focus and marks the field dirty. The IME action key, loss of focus and the Back
 * key each ask the EditFinishListener whether editing may end, and clear the dirty flag when it
 * agrees. Back on a clean field reports onEditFinished instead.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.util2.Logger2;
import app.swipeback.ResourceUtils;

/**
 * 书架分类编辑
 */
public class ClassifyEditor extends EditText {

    /**
     * Set true by a touch in edit mode and cleared when editing finishes. The first Back while
     * dirty only clears it; a Back when clean reports the edit as finished.
     */
    public boolean dirty;
    public boolean editMode;

    public EditFinishListener finishedCallback;
    public Drawable editModeDrawable;
    public Drawable normalBackground;

    public ClassifyEditor(Context context) {
        this(context, null);
    }

    public ClassifyEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ClassifyEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The styleable array and index are looked up by name through ResourceUtils instead of a
        // generated R.styleable reference.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(context, "ClassifyEditor"), defStyleAttr, 0);

        setImeOptions(EditorInfo.IME_ACTION_DONE);

        editModeDrawable = a.getDrawable(ResourceUtils.getStyleableIndex(context, "ClassifyEditor_editModeDrawable"));
        a.recycle();
        // Falls back to the platform edit_text drawable when the style gives no edit-mode
        // drawable.
        if (editModeDrawable == null) {
            editModeDrawable = context.getResources().getDrawable(android.R.drawable.edit_text);
        }

        // Taken after the superclass applied its style, so leaving edit mode restores the original
        // background.
        normalBackground = getBackground();
    }

    public interface EditFinishListener {
        /**
         * 是否能完成编辑
         *
         * @return true, 可以结束当前编辑设置，false，阻止结束当前编辑状态
         */
        boolean canFinishEditing(ClassifyEditor editor);

        /**
         * 用户按返回键结束编辑
         */
        void onEditFinished(ClassifyEditor editor);
    }

    /**
     * Has no effect outside edit mode, so a touch never makes a non-editing field focusable.
     */
    private void enableFocus() {
        if (editMode) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    public void disableFocus() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    /**
     * The dirty flag is cleared only when the listener allows editing to end; otherwise the field
     * stays dirty.
     */
    public void tryFinishEditing() {
        if (finishedCallback.canFinishEditing(this)) {
            setDirty(false);
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Any of these five IME actions counts as a request to finish. The super call still runs,
        // so default action handling is kept.
        if (finishedCallback != null
                && (actionCode == EditorInfo.IME_ACTION_DONE
                || actionCode == EditorInfo.IME_ACTION_GO
                || actionCode == EditorInfo.IME_ACTION_NEXT
                || actionCode == EditorInfo.IME_ACTION_SEARCH
                || actionCode == EditorInfo.IME_ACTION_SEND)) {
            Logger2.debug("ime", "onEditorAction");
            tryFinishEditing();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        Logger2.debug("ime", "onFocusChanged");
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Leaving the field in edit mode ends editing only if a listener is set and agrees.
        if (!focused && editMode) {
            if (finishedCallback != null && finishedCallback.canFinishEditing(this)) {
                setDirty(false);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Logger2.debug("ime", "onKeyPreIme");
        // Acts only on key release, so one Back press is handled once. The super call keeps the
        // key's normal handling.
        if (finishedCallback != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {//点击返回
            if (!isDirty()) {
                finishedCallback.onEditFinished(this);
            } else {
                setDirty(false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug("ime", "onTouchEvent");
        // Handled on ACTION_UP so a full tap, not a press, starts an edit.
        if (editMode && event.getAction() == MotionEvent.ACTION_UP) {
            enableFocus();
            setDirty(true);
        }
        return super.onTouchEvent(event);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Does nothing if the mode is unchanged. Entering edit mode does not make the field focusable;
     * that waits for a touch.
     */
    public void setEditMode(boolean editMode) {
        if (editMode != this.editMode) {
            this.editMode = editMode;
            setBackgroundDrawable(this.editMode ? editModeDrawable : normalBackground);
            if (!this.editMode) disableFocus();
        }
    }

    public void setFinishedCallback(EditFinishListener listener) {
        Logger2.debug("ime", "setFinishedCallback");
        finishedCallback = listener;
    }

}
