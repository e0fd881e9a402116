/*
 * Title view for a main tab: a centred text with an optional arrow image that sits just past the
 * text's right edge. When the arrow is first set, its width is measured once, the title gets equal
 * padding on both sides, and the arrow is pulled back into the right padding with a negative
 * margin. On every layout the title is fitted to the width left over after the arrows; text that
 * would wrap drops from 18dip to 14dip. buildStaticLayout does the wrap check using the same paint
 * on every API level.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base2.util.StringUtils2;
import app.common.util.tools.DensityUtil;

/**
 * 主页标题
 */
public class MainTabTitle extends RelativeLayout {
    public TextView titleView;
    public ImageView arrowView;
    public String inviteTitle; // 邀请文案
    public boolean arrowInitialized;
    /**
     * Used only to measure the title's wrapping; its size is taken from the title view once, in
     * initViews.
     */
    public TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public MainTabTitle(Context context) {
        this(context, null);
    }

    public MainTabTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.view_main_tab_title, this);
        titleView = findViewById(R.id.tv_main_tab_title);
        arrowView = findViewById(R.id.iv_main_tab_arrow);
        // Must run after the inflate and lookup above, since it reads the title view's text size.
        textPaint.setTextSize(titleView.getTextSize());
    }

    private void layoutArrow(){
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        arrowView.measure(widthSpec, heightSpec);
        int arrowWidth = arrowView.getMeasuredWidth();
        // Padding is the arrow width plus 5dp on both sides, keeping the text centred. Example at
        // density 2: a 24px arrow gives 10 + 24 = 34px of padding.
        int padding = DensityUtil.dp2px(getContext(), 5) + arrowWidth;
        titleView.setPadding(padding, 0, padding, 0);

        LayoutParams params = (LayoutParams) arrowView.getLayoutParams();
        // The negative margin equal to the arrow's width pulls it back into the title's right
        // padding; with the 34px example, 10px stays between the text and the arrow.
        params.leftMargin = -arrowWidth;
        // 箭头靠到文字的右边
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_main_tab_title);
        arrowView.setLayoutParams(params);
    }

    public ImageView getArrow() {
        return arrowView;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        String titleStr = titleView.getText().toString();
        if (StringUtils2.isNotEmpty(titleStr)) {
            int arrowWidth = arrowView.getMeasuredWidth();
            // Space for text is the view width minus room for an arrow on each side and 10dp.
            // Example at density 2: 300 - 2 × 24 - 20 = 232px; a zero or negative result skips
            // resizing.
            int titleMaxWidth = getMeasuredWidth() - arrowWidth * 2 - DensityUtil.dp2px(getContext(), 10);
            if (titleMaxWidth > 0) {
                StaticLayout staticLayout = buildStaticLayout(titleMaxWidth, titleStr, textPaint);
                int lineCount = staticLayout.getLineCount();
                float oldTextSize = titleView.getTextSize();
                // 18dip when the title fits on one line of that width, 14dip when it wraps to two
                // or more.
                float newTextSize = 18;
                if (lineCount > 1) {
                    newTextSize = 14;
                }
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
                // Another layout is requested only when the size actually changed; an
                // unconditional request from onLayout would trigger layout again and again.
                if (oldTextSize != titleView.getTextSize()) {
                    titleView.requestLayout();
                }
            }
        }
    }

    public void setArrow(@DrawableRes int resId) {
        arrowView.setImageResource(resId);
        // Measurement and padding are done only on the first call, so the arrow width comes from
        // the first drawable set; later calls only swap the image and show it.
        if (!arrowInitialized) {
            layoutArrow();
            arrowInitialized = true;
        }
        arrowView.setVisibility(View.VISIBLE);
    }

    public void setEducationTitle(String title) {
        titleView.setText(title);
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public static StaticLayout buildStaticLayout(int width, String content, TextPaint paint) {
        // 通过对比长度判断是否换行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the builder is used with left alignment, padding included, and
            // plain line spacing (no extra, multiplier 1).
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), paint, width);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            //设置是否将额外的顶部和底部添加到文本行，以便为上标和下标留出空间。
            builder.setIncludePad(true);
            //设置行间距
            builder.setLineSpacing(0, 1);
            return builder.build();
        }
        // Older API levels use the constructor with the same settings: multiplier 1, no extra
        // spacing, padding included.
        return new StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
    }

    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }
}
