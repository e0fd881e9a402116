/*
 * Adds a footer with a report row and a hide switch to another user's profile page. After
 * inflation, bindProfile shows both rows only when the profile is not the signed-in account, and
 * it sets the switch from the profile's shield flag. User actions are passed to a
 * FooterItemClickListener set through setmFooterItemClickListener. If no listener is set, clicks
 * and toggles are dropped.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import android.widget.Switch;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.StringUtils3;

public class AboutHisFooter extends LinearLayout {

    public View rlReport;
    public View rlHideHim;
    public Switch cbHideHim;
    public Context context;
    public FooterItemClickListener itemClickListener;

    public AboutHisFooter(Context context) {
        super(context);
        initView(context);
    }

    public AboutHisFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // Inflates with a null parent, so the layout's own root params are ignored and the params
        // built on the next line are used instead.
        View view = LayoutInflater.from(context).inflate(R.layout.footer_abouthis, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);

        rlHideHim = view.findViewById(R.id.rlHideHim);
        cbHideHim = (Switch) view.findViewById(R.id.cbHideHim);

        rlReport = view.findViewById(R.id.rlReport);
        // A report tap is wrapped in NBS enter/exit calls and forwarded only when a listener is
        // present.
        rlReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (itemClickListener != null) {
                    itemClickListener.onReportClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * For the user's own profile nothing is changed, so the rows keep the visibility set in the
     * layout XML.
     */
    public void bindProfile(UserProfile profile) {
        if (!isSelf(profile)) {
            rlReport.setVisibility(VISIBLE);
            rlHideHim.setVisibility(VISIBLE);
            refreshShieldSwitch(profile);
        }
    }

    /**
     * Counts as self if either the uid or the puid matches the current account.
     */
    private boolean isSelf(UserProfile profile) {
        return StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), profile.getUid())
                || StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), profile.getPuid());
    }

    public void setmFooterItemClickListener(FooterItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refreshShieldSwitch(UserProfile profile) {
        // Removes the listener before setChecked, so setting the switch from code does not call
        // onHideChanged. The listener is attached again afterwards, so only user toggles reach the
        // callback.
        cbHideHim.setOnCheckedChangeListener(null);
        // Only an isShield value of 1 turns the switch on. Any other value leaves it off.
        cbHideHim.setChecked(profile.getIsShield() == 1);
        cbHideHim.setOnCheckedChangeListener(new HideSwitchListener());
    }

    /**
     * Reports the switch's new state to the footer's listener. The null check runs on every
     * toggle, so the listener can be set or replaced later.
     */
    public class HideSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (itemClickListener != null) {
                itemClickListener.onHideChanged(isChecked);
            }
        }
    }

    public interface FooterItemClickListener {
        void onReportClick();

        void onHideChanged(boolean isChecked);

    }

}
