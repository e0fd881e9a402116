package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.menu.OptionMenu;

import java.util.List;

/**
 * The title bar of the screens: a title in the middle, two actions on the left (the first one is
 * the back arrow) and two on the right, a bottom line and a background image. Clicks on the
 * actions go to the OnActionClickListener.
 */
public class CToolbar extends RelativeLayout implements View.OnClickListener {

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View view);
    }

    public ImageView backgroundView;
    public LinearLayout leftActionLayout;
    public LinearLayout rightActionLayout;
    public LinearLayout titleLayout;
    public ActionView leftAction;
    public ActionView leftAction2;
    public ActionView rightAction;
    public ActionView rightAction2;
    public TextView titleView;
    public View bottomLine;
    public OnActionClickListener onActionClickListener;

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A wrap_content toolbar is one bar high: its children fill the bar, not the screen. A top
     * padding (the status bar's, which some screens give it) comes on top of the bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight((int) (48 * density));

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        leftActionLayout = new LinearLayout(context);
        leftActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftActionLayout, leftParams);
        leftAction = createAction(context, leftActionLayout);
        leftAction.setActionIcon(getIconDarkArrowLeft());
        leftAction2 = createAction(context, leftActionLayout);
        leftAction2.setVisibility(GONE);

        rightActionLayout = new LinearLayout(context);
        rightActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightActionLayout, rightParams);
        rightAction2 = createAction(context, rightActionLayout);
        rightAction2.setVisibility(GONE);
        rightAction = createAction(context, rightActionLayout);
        rightAction.setVisibility(GONE);

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.leftMargin = (int) (96 * density);
        titleParams.rightMargin = (int) (96 * density);
        addView(titleLayout, titleParams);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density)));
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, lineParams);
    }

    private ActionView createAction(Context context, LinearLayout parent) {
        ActionView action = new ActionView(context);
        action.setTextColor(Color.parseColor("#333333"));
        action.setOnClickListener(this);
        parent.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return action;
    }

    @Override
    public void onClick(View v) {
        if (onActionClickListener != null) {
            onActionClickListener.onActionClick(this, v);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.onActionClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public int getIconArrowLeft() {
        return R.drawable.ctoolbar_ic_arrow_left;
    }

    public int getIconDarkArrowLeft() {
        return R.drawable.ctoolbar_ic_arrow_left_dark;
    }

    public int getIconMore() {
        return R.drawable.ctoolbar_ic_more;
    }

    public int getIconPlus() {
        return R.drawable.ctoolbar_ic_plus;
    }

    /**
     * Shows the options as a drop-down below anchor, right-aligned; the chosen one goes to the
     * listener.
     */
    public void showMenu(View anchor, List<String> options, final OptionMenu.OptionSelectListener listener) {
        new OptionMenu()
                .setItems(options)
                .setOnItemClickListener(new OptionMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        if (listener != null) {
                            listener.onSelected(item);
                        }
                    }
                })
                .show(anchor, 0, 0, Gravity.END);
    }
}
