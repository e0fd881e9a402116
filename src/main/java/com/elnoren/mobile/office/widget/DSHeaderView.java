/*
 * A composite RecyclerView header that stacks a date row, a department row, punch counts, leave
 * and overtime counts and an error panel, all from one inflated layout. Setup zeroes every count
 * and pushes the date row's date and the department row's id into the leave-overtime block, which
 * is where getDateTime reads from. Callers then feed counts as int arrays, forward picker
 * listeners, show departments once they are loaded, and call updateErrorLayout to switch between
 * the error panel and normal height.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;
import java.util.List;

/**
 * 考勤统计头部布局
 */
@NBSInstrumented
public class DSHeaderView extends LinearLayout implements View.OnClickListener {

    public DateSelectLayout dateSelectLayout;
    public DepartmentSelectLayout departmentSelectLayout;
    public PuncherNumberLayout puncherNumberLayout;
    public LeaveOverTimeLayout leaveOverTimeLayout;
    public ASErrorLayout errorLayout;

    public OnCheckedChangeListener checkedChangeListener;

    public DSHeaderView(Context context) {
        this(context, null);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.view_daily_statistics_header, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // The header gets RecyclerView params up front because updateErrorLayout casts its params
        // to that type. A parent that replaces them with another type would make that cast fail.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        puncherNumberLayout = (PuncherNumberLayout) findViewById(R.id.puncherNumberLayout);
        dateSelectLayout = (DateSelectLayout) findViewById(R.id.dateSelectLayout);
        leaveOverTimeLayout = (LeaveOverTimeLayout) findViewById(R.id.leaveOverTimeLayout);
        departmentSelectLayout = (DepartmentSelectLayout) findViewById(R.id.departmentSelectLayout);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);
        // The department row stays hidden until setDepartments supplies names.
        hideDepartmentSelect();

        // This syncs the leave-overtime block to the picker's date, which right after construction
        // is the construction time.
        setCurrentDate(dateSelectLayout.getSelectDate());
        // This reads the selector's id, still the int default of 0 at this point, and writes it
        // back to both children so that they agree.
        setDepartmentID(getDepartmentID());
        setLoadingState(true, false);
        initDefaultStats();


    }


    private void initDefaultStats() {
        setPuncherNumbers(new int[]{0, 0}, 0)
                .setHeaderStatus(0)
                .setLeaveOverTimeStats(new int[]{0, 0, 0, 0, 0});
    }

    public DSHeaderView setPuncherNumbers(int[] numbers, int total) {
        // numbers needs at least two entries. For example, {12, 8} with a total of 20 shows 12/20
        // and 8/20 in the two counters.
        puncherNumberLayout.setPunchCardNumber(numbers[0] + "/" + total)
                .setAfterWorkNumber(numbers[1] + "/" + total);
        return this;
    }

    public boolean isHeaderVisible() {
        return true;
    }

    public void setLoadingState(boolean loading, boolean refresh) {
        return;
    }

    public DSHeaderView setHeaderStatus(int status) {
        return this;
    }

    public DSHeaderView refreshDate() {
        dateSelectLayout.refreshDateText();
        return this;
    }

    public long getDateTime() {
        // The value comes from the leave-overtime block, not from the date row. A date picked in
        // the UI shows here only after setCurrentDate is called with it.
        return leaveOverTimeLayout.getDateTime();
    }

    public int getDepartmentID() {
        return departmentSelectLayout.getDepartmentID();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }


    // APIS

    public void setCurrentDate(Date date) {
        leaveOverTimeLayout.setCurrentDate(date);
    }

    public void setDepartmentID(int departmentID) {
        leaveOverTimeLayout.setDepartmentID(departmentID);
        departmentSelectLayout.setDepartmentID(departmentID);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnDepartmentSelectListener(DepartmentSelectLayout.OnDepartmentSelectListener listener) {
        departmentSelectLayout.setOnDepartmentSelectListener(listener);
    }

    public void setLeaveOverTimeStats(int[] numbers) {
        // The index order is 0 leave, 1 out, 2 overtime, 3 late, 4 leave early, so the array needs
        // five entries.
        leaveOverTimeLayout.setLateNumber(numbers[3])
                .setLeaveEarlyNumber(numbers[4])
                .setLeaveNumber(numbers[0])
                .setOverTimeNumber(numbers[2])
                .setOutNumber(numbers[1]);
    }

    public DSHeaderView setDateSelectListener(DateSelectLayout.OnDateSelectListener listener) {
        dateSelectLayout.setDateSelectListener(listener);
        return this;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isSelected);
    }

    public void setDepartments(List<DepartmentBean> departments) {
        // The list must not be empty, because the selector shows its first name. This call also
        // reveals the row that was hidden at setup.
        departmentSelectLayout.setDepartments(departments)
                .setVisibility(VISIBLE);
    }

    public void hideDepartmentSelect() {
        departmentSelectLayout.setVisibility(GONE);
    }

    // isLoading 为 true 时显示错误布局，isError 决定提示数据错误还是无数据；
    // scrollToTop 为 true 时高度包裹内容，否则填满父布局
    public void updateErrorLayout(boolean scrollToTop, boolean isLoading, boolean isError) {
        if (isLoading) {
            if (isError) {
                // Both branches use the same icon; only the message string differs.
                errorLayout.setIconRes(R.drawable.as_nodata_icon)
                        .setMessageRes(R.string.wf_data_error)
                        .setVisibility(VISIBLE);
            } else {
                errorLayout.setIconRes(R.drawable.as_nodata_icon)
                        .setMessageRes(R.string.wf_no_data)
                        .setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = scrollToTop ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }
}
