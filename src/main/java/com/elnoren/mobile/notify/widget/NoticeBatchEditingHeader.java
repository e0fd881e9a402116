package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Header of the batch editing lists: a sorting tip for pinned entries, and a hint shown while
 * folders are among the selection. Both start hidden.
 */
public class NoticeBatchEditingHeader extends LinearLayout {

    public TextView tipView;
    public TextView folderHintView;

    public NoticeBatchEditingHeader(Context context) {
        this(context, null);
    }

    public NoticeBatchEditingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tipView = createHintView(R.string.batch_edit_sort_tip);
        folderHintView = createHintView(R.string.batch_edit_folder_hint);
    }

    private TextView createHintView(int textId) {
        TextView textView = new TextView(getContext());
        int padding = DensityUtils.dp2px(getContext(), 12f);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextSize(13);
        textView.setTextColor(0xFF999999);
        textView.setText(textId);
        textView.setVisibility(View.GONE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    public void showFolderHint() {
        folderHintView.setVisibility(View.VISIBLE);
    }

    public void hideFolderHint() {
        folderHintView.setVisibility(View.GONE);
    }

    /**
     * Nothing is pinned, so there is nothing to sort: the sorting tip is hidden.
     */
    public void showNoTopState() {
        hideTip();
    }

    /**
     * Some entries are pinned: the sorting tip is shown.
     */
    public void showTopState() {
        showTip();
    }
}
