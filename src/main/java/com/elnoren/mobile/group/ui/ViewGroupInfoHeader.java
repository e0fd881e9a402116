package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.widget.GroupHead;

/**
 * The header of the group info page: the group's avatar, name, member count and introduction, and
 * the entries the member's rights allow (QR code, add member, set admins, verification, public
 * state, invite).
 */
public class ViewGroupInfoHeader extends LinearLayout implements View.OnClickListener {

    public interface GroupInfoHeaderListener {
        void onNameClick(Group group);

        void onVerifyClick();

        void onAddMemberClick();

        void onSetAdminClick();

        void onQrCodeClick();

        void onToggleInvite();

        /**
         * The avatar was tapped: the picture menu is wanted.
         */
        void onMenuClick();

        /**
         * The public switch was flipped by the user to newState (1 public, 0 not).
         */
        void onPublicToggle(int newState);
    }

    public GroupHead avatarView;
    public TextView nameView;
    public TextView memberCountView;
    public TextView introView;
    public TextView qrCodeView;
    public TextView addMemberView;
    public TextView setAdminView;
    public TextView verifyView;
    public TextView inviteView;
    public Switch publicSwitch;
    public GroupInfoHeaderListener listener;
    public Group group;
    private boolean binding;

    public ViewGroupInfoHeader(Context context) {
        this(context, null);
    }

    public ViewGroupInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(12);
        setPadding(dp(15), padding, dp(15), padding);

        avatarView = new GroupHead(context);
        avatarView.setOnClickListener(this);
        LayoutParams avatarParams = new LayoutParams(dp(64), dp(64));
        avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(avatarView, avatarParams);

        nameView = addText(0xFF333333, 18);
        nameView.setGravity(Gravity.CENTER);
        nameView.setOnClickListener(this);
        memberCountView = addText(0xFF999999, 14);
        memberCountView.setGravity(Gravity.CENTER);
        introView = addText(0xFF666666, 14);

        qrCodeView = addEntry(R.string.group_info_qr_code);
        addMemberView = addEntry(R.string.group_info_add_member);
        setAdminView = addEntry(R.string.group_info_set_admin);
        verifyView = addEntry(R.string.group_info_verify);
        inviteView = addEntry(R.string.group_info_invite);

        publicSwitch = new Switch(context);
        publicSwitch.setText(R.string.group_info_public);
        publicSwitch.setPadding(0, padding, 0, padding);
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding && listener != null) {
                    listener.onPublicToggle(isChecked ? 1 : 0);
                }
            }
        });
        addView(publicSwitch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(0, dp(6), 0, dp(6));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private TextView addEntry(int textRes) {
        TextView view = addText(0xFF333333, 15);
        view.setText(textRes);
        view.setPadding(0, dp(12), 0, dp(12));
        view.setOnClickListener(this);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Shows group; each entry shows only when the group's rights allow it.
     */
    public void setData(Group group) {
        this.group = group;
        if (group == null) {
            return;
        }
        binding = true;
        nameView.setText(group.getName());
        memberCountView.setText(getContext().getString(R.string.notes5_group_footer_members, group.getMem_count()));
        introView.setText(group.getIntroduce());
        introView.setVisibility(group.getIntroduce() == null || group.getIntroduce().length() == 0 ? GONE : VISIBLE);
        resetAvatar();
        GroupAuth auth = group.getGroupAuth();
        qrCodeView.setVisibility(auth == null || auth.getShowBarcode() == 1 ? VISIBLE : GONE);
        addMemberView.setVisibility(auth != null && auth.getAddMem() == 1 ? VISIBLE : GONE);
        inviteView.setVisibility(auth != null && auth.getAddMem() == 1 ? VISIBLE : GONE);
        setAdminView.setVisibility(auth != null && auth.getAddManager() == 1 ? VISIBLE : GONE);
        verifyView.setVisibility(auth != null && auth.getModifyVisibleState() == 1 ? VISIBLE : GONE);
        verifyView.setText(group.getIsCheck() == 1 ? R.string.group_info_verify_on : R.string.group_info_verify);
        publicSwitch.setVisibility(auth != null && auth.getModifyExpose() == 1 ? VISIBLE : GONE);
        publicSwitch.setChecked(group.getIsShow() == 1);
        binding = false;
    }

    /**
     * Shows a picture just picked as the avatar, before it is uploaded.
     */
    public void setGroupAvatar(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * Shows the group's own avatar again.
     */
    public void resetAvatar() {
        if (group != null && group.getLogo_img() != null) {
            avatarView.setUrl(group.getLogo_img().getLitimg());
        }
    }

    /**
     * The invite entry is enabled while the invite panel is closed.
     */
    public void setBtnInvitEnableState(boolean enabled) {
        inviteView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == avatarView) {
            listener.onMenuClick();
        } else if (v == nameView) {
            listener.onNameClick(group);
        } else if (v == qrCodeView) {
            listener.onQrCodeClick();
        } else if (v == addMemberView) {
            listener.onAddMemberClick();
        } else if (v == setAdminView) {
            listener.onSetAdminClick();
        } else if (v == verifyView) {
            listener.onVerifyClick();
        } else if (v == inviteView) {
            listener.onToggleInvite();
        }
    }
}
