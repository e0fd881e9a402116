/*
 * A vertical view for one forward option: an icon button and a label inflated from a header
 * layout. setData shows a different icon and label color depending on whether the option is
 * available.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.ResourceUtils;

public class ForwardItem extends LinearLayout {

    public View headerView;
    public ImageButton iconButton;
    public TextView labelView;

    public ForwardOption option;
    public Context context;

    public ForwardItem(Context context) {
        super(context);
        initView(context);
    }

    public ForwardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The header is inflated with no parent and then added as this layout's child, so its own
     * layout params are not applied against a root.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(R.layout.item_forward_header, null);
        addView(headerView);
        iconButton = (ImageButton) headerView.findViewById(R.id.btn_icon);
        labelView = (TextView) headerView.findViewById(R.id.tv_label);
    }

    public ForwardOption getForwardOption() {
        return option;
    }

    /**
     * Unlike setData, this one works before any option is set and returns null.
     */
    public String getOption() {
        return option == null ? null : option.getOption();
    }

    /**
     * The option must be non-null because it is dereferenced right away. Its availability picks
     * either the normal or the disabled icon name, which ResourceUtils resolves to a drawable, and
     * it also picks a dark or light grey label.
     */
    public void setData(ForwardOption option) {
        this.option = option;
        if (option.isAvailable()) {
            iconButton.setImageResource(ResourceUtils.getIconResId(context, option.getIcon()));
        } else {
            iconButton.setImageResource(ResourceUtils.getIconResId(context, option.getDisabledIcon()));
        }
        labelView.setText(option.getOption());

        if (option.isAvailable()) {
            labelView.setTextColor(Color.parseColor("#5b5a5b"));
        } else {
            labelView.setTextColor(Color.parseColor("#b3b3b3"));
        }
    }

}
