/*
 * Row view that inflates item_externallistview into itself. setExternalText fills its round avatar
 * and name from an ExternalReadListInfo and keeps that info on the view.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.CommonUtils2;

@NBSInstrumented
public class ContentExternalView extends RelativeLayout implements View.OnClickListener {

    public CircleImageView icon;
    public TextView nameView;
    public ExternalReadListInfo info;
    /**
     * Set in both constructors, and the one-argument constructor reaches the two-argument one
     * first, which has already set it.
     */
    public Context context;

    public void clearState() {
    }

    public ContentExternalView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ContentExternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with this as the root, so the layout's views become children of this
        // RelativeLayout and findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_externallistview, this);
        icon = (CircleImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * info must not be null, because its getters are called directly. The image load passes the
     * head-portrait drawable as the default picture.
     */
    public void setExternalText(ExternalReadListInfo info) {
        this.info = info;
        clearState();
        CommonUtils2.loadImage(context, info.getIcon(),
                icon, R.drawable.icon_user_head_portrait);
        nameView.setText(info.getName());
    }
}
