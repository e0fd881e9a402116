/*
 * Builds a stack of help-request rows, one HelpMessageItemView per message from
 * LessonOnlineManager, inside a RelativeLayout. Rows before the last three become narrower cards
 * peeking above; the last three are laid out 54 dp apart. updateView rebuilds every child from
 * scratch. If the view has not been measured yet, it defers itself to the next global layout
 * through a one-shot listener. The listener from setListener is handed to each row only when rows
 * are built, so it must be set before updateView to reach them.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;

import app.cache.store.Logger2;
import app.common.util.tools.DensityUtil;

import java.util.List;

/**
 * @Description: 求助消息列表
 */
public class HelpMessageView extends RelativeLayout {


    public HelpMessageItemView.OnHelpActionListener listener;

    private void addLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener first makes it fire once; otherwise each layout pass would
                // rerun updateView, whose added children trigger further layouts.
                HelpMessageView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateView();
            }
        } );
    }

    public HelpMessageView(Context context) {
        super(context);
    }

    public HelpMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addItemView(HelpMessageItemView helpMessageItemView, int width, int topMargin, int leftMargin) {
        // Every row is 44 dp high. With no RelativeLayout rules, children sit at the top-left and
        // are placed purely by margins, and later rows draw over earlier ones.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, DensityUtil.dp2px(getContext(), 44));
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        addView(helpMessageItemView, layoutParams);
    }


    public void updateView() {
        int viewWidth;
        // A zero measured width means no layout pass has happened yet, so the rebuild waits for
        // the first global layout.
        if ((getMeasuredWidth() == 0)) {
            // View未初始化完成，layout.getMeasuredWidth()未被赋值
            addLayoutListener();
        } else {
            viewWidth = getMeasuredWidth();
            Logger2.getLogger().i(HelpMessageView.class.getSimpleName(), "--------updateView-------");
            // Clearing first means repeated calls replace the rows instead of duplicating them.
            removeAllViews();
            int left = 0;
            int minusLeft = 0;
            int index = 0;
            int topMargin;
            List<HelpMessage> messages = LessonOnlineManager.getInstance(getContext()).getHelpMessages();
            int viewCount = messages != null ? messages.size() : 0;
            if (viewCount > 0) {
                for (HelpMessage message : messages) {
                    HelpMessageItemView itemView = new HelpMessageItemView(getContext());
                    itemView.setData(message);
                    itemView.setListener(listener);
                    // Rows with at least three remaining become stacked cards. Example with 5
                    // messages and d = 1 dp: row 0 has width W-20d, top 8d, left 10d; row 1 has
                    // W-10d, top 16d, left 5d; row 2 has full width at top 24d. The margin shrinks
                    // 5 dp while the width shrinks 10 dp, so each card stays centred.
                    if ((viewCount - index) >= 3) {
                        left = (viewWidth - DensityUtil.dp2px(getContext(), 10) * (viewCount - index - 3));
                        // minusLeft grows by 8 dp per stacked card and becomes the base offset for
                        // the front rows below.
                        minusLeft += DensityUtil.dp2px(getContext(), 8);
                        topMargin = minusLeft;
                        addItemView(itemView, left, minusLeft, DensityUtil.dp2px(getContext(), 5) * (viewCount - index - 3));
                        Logger2.getLogger().i(HelpMessageView.class.getSimpleName(), "--------updateView-------width===" + left + "-------marginTop===" + topMargin);
                    } else {
                        left = viewWidth;
                        // With more than three messages, the last two sit 54 dp and 108 dp below
                        // the last stacked row (78d and 132d in the 5-message example). With two
                        // messages, minusLeft stays 0, so the rows land at 0 and 54 dp.
                        topMargin = viewCount > 3 ? minusLeft + ((3 - (viewCount - index)) * DensityUtil.dp2px(getContext(), 54)) : minusLeft + (index * DensityUtil.dp2px(getContext(), 54));
                        addItemView(itemView, left, topMargin, 0);
                        Logger2.getLogger().i(HelpMessageView.class.getSimpleName(), "--------updateView-------width===" + left + "-------marginTop===" + minusLeft);
                    }

                    index++;
                }
            }
        }
    }


    public void setListener(HelpMessageItemView.OnHelpActionListener listener) {
        this.listener = listener;
    }
}
