package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;

import java.util.List;

/**
 * A row of recommendations in the notes feed: people to follow and groups to join. Tapping a
 * person opens the profile, its button asks to add the friend; tapping a group opens it, its
 * button joins it. "换一批" asks for other recommendations.
 */
public class ShareDynamicRecommendItemView extends LinearLayout {

    public interface ShareRecommendListener {
        void joinGroup(DynamicGroup group);

        void openGroup(DynamicGroup group);

        void onPersonClick(DynamicPersonInfo person);

        void openPersonPage(DynamicPersonInfo person);
    }

    /**
     * Told when the join button of a recommended group is tapped.
     */
    public interface OnJoinGroupListener {
        void onJoinGroup(DynamicGroup group);
    }

    public TextView titleView;
    public TextView changeView;
    public LinearLayout itemsLayout;
    public ShareRecommendListener recommendListener;
    public OnJoinGroupListener joinGroupListener;
    public Runnable changeListener;
    public DynamicRecommendList recommendList;

    public ShareDynamicRecommendItemView(Context context) {
        this(context, null);
    }

    public ShareDynamicRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dp(15);
        setPadding(padding, dp(10), padding, dp(10));

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xFF333333);
        headerLayout.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        changeView = new TextView(context);
        changeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        changeView.setTextColor(0xFF0099FF);
        changeView.setText("换一批");
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.run();
                }
            }
        });
        headerLayout.addView(changeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRecommendListener(ShareRecommendListener listener) {
        this.recommendListener = listener;
    }

    public void setJoinGroupListener(OnJoinGroupListener listener) {
        this.joinGroupListener = listener;
    }

    public void setOnChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    public void setActionVisible(boolean visible) {
        changeView.setVisibility(visible && changeListener != null ? VISIBLE : GONE);
    }

    public void setRecommendList(DynamicRecommendList list) {
        this.recommendList = list;
        itemsLayout.removeAllViews();
        boolean hasGroups = false;
        List<DynamicRecommend> items = list == null ? null : list.getList();
        if (items != null) {
            for (DynamicRecommend recommend : items) {
                if (recommend == null) {
                    continue;
                }
                if (recommend.getDynamicGroup() != null) {
                    hasGroups = true;
                }
                itemsLayout.addView(createItem(recommend));
            }
        }
        titleView.setText(hasGroups ? "推荐小组" : "推荐关注");
        setVisibility(itemsLayout.getChildCount() == 0 ? GONE : VISIBLE);
    }

    /**
     * Shows a single recommendation, as one card of a recommend list.
     */
    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        itemsLayout.removeAllViews();
        if (recommend == null) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(recommend.getDynamicGroup() != null ? "推荐小组" : "推荐关注");
        setActionVisible(false);
        itemsLayout.addView(createItem(recommend));
        setVisibility(VISIBLE);
    }

    private View createItem(final DynamicRecommend recommend) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setPadding(0, dp(8), 0, dp(8));

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(VERTICAL);
        TextView nameView = new TextView(getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        final DynamicGroup group = recommend.getDynamicGroup();
        final DynamicPersonInfo person = recommend.getDynamicPersonInfo();
        String name = !TextUtils.isEmpty(recommend.getUname()) ? recommend.getUname()
                : group != null ? group.getName() : recommend.getTitle();
        nameView.setText(name);
        textLayout.addView(nameView);
        if (!TextUtils.isEmpty(recommend.getContent())) {
            TextView contentView = new TextView(getContext());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            contentView.setTextColor(0xFF999999);
            contentView.setSingleLine(true);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setText(recommend.getContent());
            textLayout.addView(contentView);
        }
        itemView.addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView actionView = new TextView(getContext());
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        actionView.setPadding(dp(12), dp(4), dp(12), dp(4));
        itemView.addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (group != null) {
            actionView.setText(group.isJoin() ? "已加入" : "加入");
            actionView.setTextColor(group.isJoin() ? 0xFF999999 : 0xFF0099FF);
            actionView.setEnabled(!group.isJoin());
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendListener != null) {
                        recommendListener.joinGroup(group);
                    }
                    if (joinGroupListener != null) {
                        joinGroupListener.onJoinGroup(group);
                    }
                }
            });
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendListener != null) {
                        recommendListener.openGroup(group);
                    }
                }
            });
        } else if (person != null) {
            actionView.setText("加好友");
            actionView.setTextColor(0xFF0099FF);
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendListener != null) {
                        recommendListener.openPersonPage(person);
                    }
                }
            });
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendListener != null) {
                        recommendListener.onPersonClick(person);
                    }
                }
            });
        } else {
            actionView.setVisibility(GONE);
        }
        return itemView;
    }
}
