package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import note.detail.DynamicSubjectDelegate;

/**
 * A subject card (type 3) in a person's feed: the subject card of the notes feed, bound the
 * same way as there.
 */
public class ShareDynamicSubjectView extends FrameLayout {

    public View contentView;
    public BaseViewHolder holder;
    public DynamicSubjectDelegate binder = new DynamicSubjectDelegate();
    public DynamicDataInfo dynamicDataInfo;
    public String titleType = "";

    public ShareDynamicSubjectView(Context context) {
        this(context, null);
    }

    public ShareDynamicSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.item_share_dynamic_subject_new, this, false);
        addView(contentView);
        holder = new BaseViewHolder(contentView);
        binder.mContext = context;
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        this.dynamicDataInfo = info;
        if (info == null || info.getData() == null) {
            contentView.setVisibility(GONE);
            return;
        }
        contentView.setVisibility(VISIBLE);
        binder.bindDynamicInfo(holder, info);
    }

    public void setTitle_type(String title_type) {
        this.titleType = title_type;
    }

    public void setPaddingLeft(int paddingLeft) {
        contentView.setPadding(paddingLeft, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), paddingRight, contentView.getPaddingBottom());
    }
}
