package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;

import app.util2.DensityUtils;

/**
 * The smiley panel: the smiley grid with a delete key floating at its bottom right. The delete
 * key reaches the grid's listener as the "[del]" smiley.
 */
public class SmilesViewGroup extends FrameLayout {

    /**
     * The delete key is shown for this status.
     */
    public static final int DEL_SHOW = 0;

    public SmilesView smilesView;
    public ImageView deleteView;

    public SmilesViewGroup(Context context) {
        super(context);
        init();
    }

    public SmilesViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        smilesView = new SmilesView(getContext());
        addView(smilesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        deleteView = new ImageView(getContext());
        final SmileUtils.SmileData delSmile = SmileUtils.getDelSmileData();
        deleteView.setImageResource(delSmile.resId);
        int size = DensityUtils.dp2px(getContext(), 48.0F);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        addView(deleteView, params);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smilesView.getSmileClickListener() != null) {
                    smilesView.getSmileClickListener().onSmileClicked(delSmile);
                }
            }
        });
    }

    /**
     * DEL_SHOW shows the delete key; any other status hides it.
     */
    public void setShowDelStatus(int status) {
        deleteView.setVisibility(status == DEL_SHOW ? View.VISIBLE : View.GONE);
    }

    public SmilesView getSmilesView() {
        return smilesView;
    }
}
