/*
 * An editor toolbar button that shows only an icon, because the title view is hidden at inflation.
 * setData picks a built-in drawable by matching the item's name against the tag constants of
 * CommonEditorBottomOptionsPanel. When the name is empty it loads the item's logo instead. Both
 * constructors end in the two-argument one, which sets context before inflating.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.CommonUtils2;

public class PanelTopItem extends RelativeLayout {
    public Context context;
    public ImageView iconView;
    public TextView titleView;

    public PannelTopBntInfo itemInfo;

    public PanelTopItem(Context context) {
        this(context, null);
    }

    /**
     * Uses the context field, so it must run after that field is assigned, as the two-argument
     * constructor does.
     */
    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.pw_common_editor_panel_top_item, this);
        iconView = findViewById(R.id.iv_Top_item);
        titleView = findViewById(R.id.tv_Top_item);
        titleView.setVisibility(GONE);
    }

    /**
     * A non-empty name that matches none of the five tags leaves the icon as it was.
     */
    public void setData(PannelTopBntInfo itemInfo) {
        this.itemInfo = itemInfo;
        if (!TextUtils.isEmpty(itemInfo.getName())) {

            if (TextUtils.equals(itemInfo.getName(), CommonEditorBottomOptionsPanel.operateTag)) {
                //操作
                iconView.setImageResource(R.drawable.note_richtext_panel_open);
            } else if (TextUtils.equals(itemInfo.getName(), CommonEditorBottomOptionsPanel.audioTag)) {
                //音频
                iconView.setImageResource(R.drawable.note_richtext_pic_voice);
            } else if (TextUtils.equals(itemInfo.getName(), CommonEditorBottomOptionsPanel.cameraTag)) {
                //相机
                iconView.setImageResource(R.drawable.note_richtext_pic_camera);
            } else if (TextUtils.equals(itemInfo.getName(), CommonEditorBottomOptionsPanel.fontTag)) {
                //字体
                iconView.setImageResource(R.drawable.note_font_select);
            } else if (TextUtils.equals(itemInfo.getName(), CommonEditorBottomOptionsPanel.orderedListTag)) {
                //序列
                iconView.setImageResource(R.drawable.note_style_select);
            }
        } else {
            CommonUtils2.loadImage(getContext(), itemInfo.getLogo(), iconView, 0);
        }
    }

    /**
     * Assigns context before initViews because inflation reads that field.
     */
    public PanelTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
}
