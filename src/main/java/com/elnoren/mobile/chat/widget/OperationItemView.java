package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.chat.message.OperationItem;

/**
 * One cell of an operation panel grid: the item's icon above its label.
 */
public class OperationItemView extends RelativeLayout {

    public ImageView iconView;
    public TextView titleView;

    public OperationItemView(Context context) {
        super(context);
        initView();
    }

    public OperationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        View operationItem = LayoutInflater.from(getContext()).inflate(R.layout.view_operation_item, this);
        iconView = operationItem.findViewById(R.id.iv_operation_item);
        titleView = operationItem.findViewById(R.id.tv_operation_item);
    }

    public void setOperationItem(OperationItem item) {
        iconView.setImageResource(item.getIconRes());
        titleView.setText(item.getTitleRes());
    }
}
