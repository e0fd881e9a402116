/*
 * A RelativeLayout row that inflates an icon-and-title layout into itself and fills it from a
 * BottomTool. A logo containing "http" is loaded as a remote image, and any other logo is looked
 * up as a drawable resource name.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.ResourceUtils;
import app.util2.CommonUtils2;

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

    /**
     * Both constructors call this, so the child views exist before setOperationItem is used.
     */
    private void initView() {
        setGravity(Gravity.CENTER);
        View operationItem = LayoutInflater.from(getContext()).inflate(R.layout.view_operation_item, this);
        iconView = operationItem.findViewById(R.id.iv_operation_item);
        titleView = operationItem.findViewById(R.id.tv_operation_item);
    }

    /**
     * Expects a non-null logo. The test is contains, not startsWith, so "http" anywhere in the
     * string sends it to the image loader. A logo such as "ic_share" resolves through
     * ResourceUtils.
     */
    public void setOperationItem(BottomTool bottomTool) {
        String logo = bottomTool.getInfo().getLogo();
        if (logo.contains("http")) {
            CommonUtils2.loadImage(getContext(), logo, iconView);
        } else {
            iconView.setImageResource(ResourceUtils.getDrawableId(getContext(), logo));
        }
        titleView.setText(bottomTool.getInfo().getTitle());
    }
}
