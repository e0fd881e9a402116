package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

/**
 * The footer of a paged member list (group members, users who praised): "load more" while there
 * is more, an empty text, and for a group the entry to all members and the quit or dismiss
 * button.
 */
public class ViewGroupInfoFooter extends LinearLayout implements View.OnClickListener {

    public interface GroupInfoFooterListener {
        /**
         * The next page is wanted.
         */
        void onLoadMore();

        default void onLoadStart() {
        }

        default void onLoadEnd() {
        }

        default void onOpenMemberList() {
        }

        default void onQuitOrDismissClick() {
        }
    }

    public View loadMoreView;
    public ProgressBar loadingBar;
    public TextView loadMoreText;
    public TextView emptyText;
    public TextView memberListText;
    public Button quitButton;
    public GroupInfoFooterListener listener;
    public boolean loadEnabled = true;
    public boolean loading;

    public ViewGroupInfoFooter(Context context) {
        this(context, null);
    }

    public ViewGroupInfoFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(12);

        LinearLayout loadLayout = new LinearLayout(context);
        loadLayout.setOrientation(HORIZONTAL);
        loadLayout.setGravity(Gravity.CENTER);
        loadLayout.setPadding(0, padding, 0, padding);
        loadingBar = new ProgressBar(context);
        loadLayout.addView(loadingBar, new LayoutParams(dp(20), dp(20)));
        loadMoreText = new TextView(context);
        loadMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        loadMoreText.setTextColor(0xFF999999);
        loadMoreText.setPadding(dp(8), 0, 0, 0);
        loadLayout.addView(loadMoreText);
        loadLayout.setOnClickListener(this);
        loadMoreView = loadLayout;
        addView(loadMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(0xFF999999);
        emptyText.setPadding(0, padding, 0, padding);
        emptyText.setVisibility(GONE);
        addView(emptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        memberListText = new TextView(context);
        memberListText.setGravity(Gravity.CENTER);
        memberListText.setTextColor(0xFF0099FF);
        memberListText.setPadding(0, padding, 0, padding);
        memberListText.setVisibility(GONE);
        memberListText.setOnClickListener(this);
        addView(memberListText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        quitButton = new Button(context);
        quitButton.setVisibility(GONE);
        quitButton.setOnClickListener(this);
        LayoutParams quitParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        quitParams.setMargins(dp(15), padding, dp(15), padding);
        addView(quitButton, quitParams);

        finishLoading();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    /**
     * With initial set, the footer shows loading for the first page; the page itself is asked for
     * by {@link #startLoading()}.
     */
    public void setInitialState(boolean initial) {
        if (initial) {
            showLoading();
            loading = false;
        } else {
            finishLoading();
        }
    }

    /**
     * Shows the member count of group on the entry to its member list.
     */
    public void bindGroup(Group group) {
        if (group == null) {
            memberListText.setVisibility(GONE);
            return;
        }
        memberListText.setVisibility(VISIBLE);
        memberListText.setText(getContext().getString(R.string.notes5_group_footer_members, group.getMem_count()));
    }

    /**
     * Dismiss for a member who may disband the group, quit for one who may leave; no button
     * otherwise.
     */
    public void setQuitGroupBtnState(Group group) {
        GroupAuth auth = group == null ? null : group.getGroupAuth();
        if (auth != null && auth.getDismiss() == 1) {
            quitButton.setVisibility(VISIBLE);
            quitButton.setText(R.string.notes5_group_footer_dismiss);
        } else if (auth != null && auth.getQuit() == 1) {
            quitButton.setVisibility(VISIBLE);
            quitButton.setText(R.string.notes5_group_footer_quit);
        } else {
            quitButton.setVisibility(GONE);
        }
    }

    public void setHasMore(boolean hasMore) {
        setLoadEnabled(hasMore);
    }

    /**
     * Whether "load more" is offered; a page under way has ended.
     */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        finishLoading();
    }

    /**
     * Shows loading and asks the listener for the next page.
     */
    public void startLoading() {
        if (loading) {
            return;
        }
        showLoading();
        if (listener != null) {
            listener.onLoadStart();
            listener.onLoadMore();
        }
    }

    private void showLoading() {
        loading = true;
        emptyText.setVisibility(GONE);
        loadMoreView.setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);
        loadMoreText.setText(R.string.notes5_footer_loading);
    }

    public void finishLoading() {
        boolean wasLoading = loading;
        loading = false;
        loadingBar.setVisibility(GONE);
        loadMoreView.setVisibility(loadEnabled ? VISIBLE : GONE);
        loadMoreText.setText(R.string.notes5_footer_load_more);
        if (wasLoading && listener != null) {
            listener.onLoadEnd();
        }
    }

    public void showEmptyText(String text) {
        finishLoading();
        emptyText.setText(text);
        emptyText.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        showEmptyText(getContext().getString(R.string.notes5_footer_empty));
    }

    @Override
    public void onClick(View v) {
        if (v == loadMoreView) {
            if (loadEnabled) {
                startLoading();
            }
        } else if (v == memberListText) {
            if (listener != null) {
                listener.onOpenMemberList();
            }
        } else if (v == quitButton) {
            if (listener != null) {
                listener.onQuitOrDismissClick();
            }
        }
    }
}
