package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;
import com.kyleduo.switchbutton.SwitchButton;

import app.attachment.videoupload.ConversationManager;

/**
 * 群聊详情尾部: the "show more members" row under the member list, and below the end of the list
 * the button that leaves the group (members) or dismisses it (the owner).
 */
public class ConversationInfoFooter extends LinearLayout implements View.OnClickListener {

    public interface GroupInfoFooterListener {

        /** Asks whether to leave the group, or with dismiss true to dismiss it, and does so. */
        void exitGroupDialog(EMGroup group, boolean dismiss);

        /** Asks whether to dismiss the group on the server, and does so. */
        void showDismissDialog(EMGroup group);
    }

    public View loadMoreView;
    public View loadEndView;
    public View exitSwitchLayout;
    public SwitchButton exitSwitch;
    public Button exitButton;

    public EMGroup group;
    public GroupInfoFooterListener listener;

    public ConversationInfoFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_info_footer, this, true);
        loadMoreView = rootView.findViewById(R.id.tvLoadMore);
        loadEndView = rootView.findViewById(R.id.vLoadEnd);
        exitSwitchLayout = rootView.findViewById(R.id.rlExitSwitch);
        exitSwitch = rootView.findViewById(R.id.cbExitSwitch);
        exitButton = rootView.findViewById(R.id.btnExitGroup);
        exitButton.setOnClickListener(this);
        exitButton.setVisibility(GONE);
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    /**
     * The owner sees "dismiss", everyone else "quit". A null group hides the button.
     */
    public void setGroupData(EMGroup group) {
        this.group = group;
        if (group == null) {
            exitButton.setVisibility(GONE);
            return;
        }
        exitButton.setVisibility(VISIBLE);
        exitButton.setText(isOwner() ? R.string.grouplist_Dismiss : R.string.grouplist_Quit);
    }

    /**
     * Shows whether the members of a class chat may leave it, as the server reports it.
     */
    public void setSwitchChecked(boolean checked) {
        exitSwitchLayout.setVisibility(VISIBLE);
        exitSwitch.setChecked(checked);
    }

    private boolean isOwner() {
        return group != null && group.getOwner() != null
                && group.getOwner().equals(AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * A class chat is left or dismissed together with its class space, so the owner goes through
     * exitGroupDialog there; an ordinary group is dismissed on the server.
     */
    @Override
    public void onClick(View v) {
        if (v == exitButton && listener != null && group != null) {
            if (!isOwner()) {
                listener.exitGroupDialog(group, false);
            } else if (ConversationManager.isClassGroup(group)) {
                listener.exitGroupDialog(group, true);
            } else {
                listener.showDismissDialog(group);
            }
        }
    }
}
