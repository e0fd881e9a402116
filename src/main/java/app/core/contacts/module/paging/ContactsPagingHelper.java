package app.core.contacts.module.paging;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.clipboard.ClipboardHelper;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

/**
 * 部门邀请码: shows a department's invite code and its short link; a long press copies the code.
 * One dialog is reused, with the profile replaced before each show.
 */
public class ContactsPagingHelper extends Dialog {

    public TextView inviteCodeView;
    public TextView linkView;
    public UserProfile profile;

    public ContactsPagingHelper(Context context) {
        super(context, R.style.customer_dialog);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int padding = DensityUtils.dp2px(context, 20);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.inviteCode_title);
        titleView.setTextSize(17);
        content.addView(titleView);
        inviteCodeView = new TextView(context);
        inviteCodeView.setTextSize(24);
        inviteCodeView.setPadding(0, padding / 2, 0, padding / 2);
        content.addView(inviteCodeView);
        linkView = new TextView(context);
        content.addView(linkView);
        setContentView(content);
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (profile != null && !TextUtils.isEmpty(profile.getInviteCode())) {
                    ClipboardHelper.from(getContext()).setText(profile.getInviteCode());
                    ToastUtils2.show(getContext(), getContext().getString(R.string.dept_invite_code_copied));
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
        inviteCodeView.setText(profile.getInviteCode());
        linkView.setText(profile.getInviteCodeUrl());
        linkView.setVisibility(TextUtils.isEmpty(profile.getInviteCodeUrl()) ? View.GONE : View.VISIBLE);
    }
}
