/*
 * A department row that opens a single-column text picker of department names and reports the
 * chosen department's id. The names come from the list given to setDepartments, or from one
 * default placeholder when that list is empty. The picked name is mapped back to an id by a
 * case-insensitive match, which also updates the stored departmentId that DSHeaderView reads and
 * writes.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.elnoren.pickerview.TextPickerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.image3.CollectionUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门选择器
 */
@NBSInstrumented
public class DepartmentSelectLayout extends LinearLayout implements View.OnClickListener {

    public TextView departmentText;
    public int departmentId;
    public List<DepartmentBean> departments = new ArrayList<>();
    public OnDepartmentSelectListener listener;

    public DepartmentSelectLayout(Context context) {
        this(context, null);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.item_department_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        departmentText = (TextView) findViewById(R.id.chooseDepartmentTv);
        departmentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == departmentText) {
            showDepartmentPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showDepartmentPicker() {
        // Position 0 is preselected on every open. An empty pick changes nothing; otherwise the
        // label is updated before the id lookup and the listener call.
        new TextPickerView
                .Builder(getContext(), (text, pos) -> {
                    if (!StringUtils3.isEmpty(text)) {
                        departmentText.setText(text);
                        if (listener != null)
                            listener.onDepartmentSelected(findDepartmentId(text));
                    }
                })
                .setCyclic(false)
                .setSelectedPosition(0)
                .setLineSpacing(2f)
                .setCancelAlwaysVisible(false)
                .setWheelOnly(false)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setData(getDepartmentList()) // 数据源
                .build()
                .show();
    }

    private List<String> getDepartmentList() {
        List<String> list = new ArrayList<>();
        // With no departments the picker gets one placeholder entry. With departments, the
        // placeholder is cleared and the list is refilled with their names in list order.
        list.add(getResources().getString(R.string.default_department));
        if (CollectionUtils.isEmpty(departments)) return list;
        list.clear();
        for (DepartmentBean bean : departments) {
            list.add(bean.getName());
        }
        return list;
    }

    private int findDepartmentId(String departmentName) {
        // An empty list, or a name with no match such as the placeholder, returns the current id
        // unchanged. Duplicate names resolve to the first match in the list.
        if (CollectionUtils.isEmpty(departments)) return departmentId;
        for (int i = 0; i < departments.size(); i++) {
            DepartmentBean bean = departments.get(i);
            if (bean.getName().equalsIgnoreCase(departmentName)) {
                departmentId = bean.getId();
                break;
            }
        }
        return departmentId;
    }

    public void setOnDepartmentSelectListener(OnDepartmentSelectListener listener) {
        this.listener = listener;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentId = departmentID;
    }

    public int getDepartmentID() {
        return departmentId;
    }

    public DepartmentSelectLayout setDepartments(List<DepartmentBean> departments) {
        // This keeps the caller's list object itself, so later changes to it show up in the next
        // picker. A null or empty list fails at get(0).
        this.departments = departments;
        // Only the label changes here. departmentId keeps its earlier value until a pick or a
        // setDepartmentID call.
        departmentText.setText(this.departments.get(0).getName());
        return this;
    }

    public interface OnDepartmentSelectListener {
        void onDepartmentSelected(int departmentID);
    }

    public void setText(String text) {
        departmentText.setText(text);
    }

}
