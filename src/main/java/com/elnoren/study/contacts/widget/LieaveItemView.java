package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

/**
 * A department row with a check box, used when departments are picked for a group.
 */
public class LieaveItemView extends LinearLayout {

    public TextView nameView;
    public CheckBox checkBox;
    public ContactsDepartmentInfo departmentInfo;

    public LieaveItemView(Context context) {
        super(context);
    }

    public LieaveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_name);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    public void bind(ContactsDepartmentInfo info, boolean checked) {
        departmentInfo = info;
        nameView.setText(info.getName());
        checkBox.setChecked(checked);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
