package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * One receiver chip of WordWrapViewReceiver: the receiver's name (nameView) and, shown while the
 * chip is selected, a delete button (deleteView) that removes the receiver.
 */
public class ItemReceiver extends RelativeLayout {

    /** The receiver's name. */
    public TextView nameView;
    /** The delete button, visible only while the chip is selected. */
    public ImageView deleteView;

    public ItemReceiver(Context context) {
        super(context);
        initViews(context);
    }

    public ItemReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        int padH = DensityUtils.dp2px(context, 10f);
        int padV = DensityUtils.dp2px(context, 4f);
        nameView = new TextView(context);
        nameView.setId(R.id.tv_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setSingleLine(true);
        nameView.setPadding(padH, padV, padH, padV);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(CENTER_VERTICAL);
        addView(nameView, nameParams);

        int size = DensityUtils.dp2px(context, 16f);
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.delete_expression);
        LayoutParams deleteParams = new LayoutParams(size, size);
        deleteParams.addRule(RIGHT_OF, R.id.tv_name);
        deleteParams.addRule(CENTER_VERTICAL);
        addView(deleteView, deleteParams);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * A selected chip shows its delete button; the next delete key or tap on it removes the
     * receiver.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        nameView.setSelected(selected);
        deleteView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
