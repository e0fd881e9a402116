/*
 * Renders one department row with its name, an optional contact label and a check box whose
 * visibility and drawn state are set by the caller. Child views are looked up in onFinishInflate,
 * so the setters only work on an inflated instance. Taps on the row container reach onClick, which
 * passes them to the OnOpenChatGroupListener if one is set.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 部门列表项, 显示部门名
 *
 */

@NBSInstrumented
public class DeptItemChatGroupView extends LinearLayout implements View.OnClickListener {
    /**
     * The current account uid as an int. It stays 0 when the account uid is not a valid integer,
     * because the parse error is caught.
     */
    public int uid;
    public View container;
    public TextView nameView;
    public TextView labelView;
    public TextView contactLabelView;
    public CheckBox checkBox;

    public Context context;
    public OnOpenChatGroupListener openChatGroupListener;
    public TextView countView;
    public ContactsDepartmentInfo departmentInfo;
    public static final int VIEW_TYPE_CHAT = 1;

    /**
     * Mirrors the last setSelect argument. It tracks only whether the check box is shown, not
     * whether it is checked.
     */
    public boolean selected = false;

    public interface OnOpenChatGroupListener {

        void onOpenChatGroup();
    }

    public DeptItemChatGroupView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemChatGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }


    public OnOpenChatGroupListener getOnOpenChatGroupListener() {
        return openChatGroupListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (openChatGroupListener != null) {
            openChatGroupListener.onOpenChatGroup();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.itemContainer);
        nameView = (TextView) findViewById(R.id.tv_name);
        // Integer.parseInt also throws NumberFormatException on null, so a missing uid lands in
        // the catch and leaves uid at 0.
        try {
            uid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e) {
        }
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        countView = (TextView) findViewById(R.id.tvCount);
        // The check box does not react to taps, so its checked state changes only through
        // setChecked or updateCheckBoxState.
        checkBox.setClickable(false);
        labelView = (TextView) this.findViewById(R.id.tv_label);
        contactLabelView = (TextView) this.findViewById(R.id.tv_contact_label);
        contactLabelView.setVisibility(View.GONE);

        container.setOnClickListener(this);
    }

    /**
     * departmentInfo must be non-null. Both branches below set the label's visibility, so a reused
     * view never keeps the previous row's label state.
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;

        String departName;
        departName = departmentInfo.getName();
        nameView.setText(departName);

        if (departmentInfo.isShowContact()) {
            contactLabelView.setVisibility(View.VISIBLE);

        } else {
            contactLabelView.setVisibility(View.GONE);
        }
    }

    public void setOnOpenChatGroupListener(OnOpenChatGroupListener openChatGroupListener) {
        this.openChatGroupListener = openChatGroupListener;
    }

    public void setSelect(boolean isSelect) {
        selected = isSelect;
        if (isSelect) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    // 参数为 true 时显示未选中状态, 否则显示选中状态
    public void updateCheckBoxState(boolean checked) {
        // Sets both the checked flag and the drawable, so isChecked afterwards returns the
        // opposite of the argument.
        if (checked) {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        } else {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
    }
}
