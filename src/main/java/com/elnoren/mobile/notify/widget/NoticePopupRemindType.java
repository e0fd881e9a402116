/*
 * Offers two checkboxes, dialog and window, that behave as a mutually exclusive pair. The choice
 * is stored per account under a key made of a fixed prefix and the current user's uid: 0 means
 * dialog, 1 means window. initView inflates the layout, reads the stored value, and attaches click
 * and checked-change listeners. Only then does it check the matching box, so the stored choice is
 * written back once through those listeners.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.PreferenceUtils;

/**
 * 消息通知浮窗选项   对话框  消息框
 */

public class NoticePopupRemindType extends LinearLayout {
    public android.widget.CheckBox dialogCheckBox;
    public android.widget.CheckBox windowCheckBox;
    public View contentView;
    public NoticePopupRemindType(Context context) {
        super(context);
        initView(context);
    }

    public NoticePopupRemindType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.view_notice_window_type,this);

        // Read before any listener exists. With no saved value the default 0 selects the dialog
        // box.
        final int ismessagerWindow = PreferenceUtils.getInt(getContext(), "notice_floationg_window" + AccountManager.getInstance().getCurrentAccount().getUid(), 0);

        dialogCheckBox = (android.widget.CheckBox) findViewById(R.id.cb_selected_dialog);
        windowCheckBox = (android.widget.CheckBox) findViewById(R.id.cb_selected_window);

        dialogCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Re-checking the tapped box means tapping one that is already checked never
                // leaves both unchecked. Unchecking the other box then keeps exactly one selected
                // after the click.
                dialogCheckBox.setChecked(true);
                if (windowCheckBox.isChecked()) {
                    windowCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        windowCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                windowCheckBox.setChecked(true);
                if (dialogCheckBox.isChecked()) {
                    dialogCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        dialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both listeners write the same key, and dialog turning off writes 1 just as
                // window turning on does. So a swap stores the same value whichever callback fires
                // last.
                PreferenceUtils.putInt(getContext(), "notice_floationg_window" + AccountManager.getInstance().getCurrentAccount().getUid(), isChecked ? 0 : 1);
            }
        });

        windowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putInt(getContext(), "notice_floationg_window" + AccountManager.getInstance().getCurrentAccount().getUid(), isChecked ? 1 : 0);
            }
        });
        // Runs after the listeners are attached, so this initial check also stores the value it
        // just read.
        if (ismessagerWindow == 0) {
            dialogCheckBox.setChecked(true);
        } else {
            windowCheckBox.setChecked(true);
        }
    }
}
