/*
 * A header with two tab pairs, one switching the leave list and one switching the leave-type grid
 * between its count tab and its time tab, plus a date label and a four-column LeaveTypeGridLayout.
 * Each tap sets one boolean, updates the pair's selected states and reports the new value to the
 * OnSwitchCheckedListener. getLeaveType and getLeaveListType turn those booleans into 0 or 1.
 * initViews simulates taps on both count tabs so both start checked.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class LeaveTypeRankingHeaderView extends LinearLayout implements View.OnClickListener {

    public TextView leaveListTimeText;
    public TextView leaveListCountText;
    public TextView typeTimeText;
    public TextView typeCountText;
    public TextView dateText;
    public LeaveTypeGridLayout typeInfoGrid;
    public View divider;
    public RelativeLayout leaveListLayout;

    /**
     * Both flags are false until the performClick calls in initViews set them to true.
     */
    public boolean leaveListChecked;
    public boolean leaveTypeChecked;

    public LeaveTypeRankingHeaderView(Context context) {
        this(context, null);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_leave_type_ranking_header, this);
        leaveListCountText = findViewById(R.id.leaveListCountTv);
        leaveListTimeText = findViewById(R.id.leaveListTimeTv);
        typeCountText = findViewById(R.id.typeCountTv);
        typeTimeText = findViewById(R.id.typeTimeTv);
        dateText = findViewById(R.id.dateTv);
        typeInfoGrid = findViewById(R.id.typeInfoLayout);
        divider = findViewById(R.id.divider);
        leaveListLayout = findViewById(R.id.leaveListLayout);

        leaveListCountText.setOnClickListener(this);
        leaveListTimeText.setOnClickListener(this);
        typeCountText.setOnClickListener(this);
        typeTimeText.setOnClickListener(this);

        // performClick runs onClick at once, after the click listeners above are attached. No
        // switch listener can be set yet during construction, so the starting state is never
        // reported.
        typeCountText.performClick();
        leaveListCountText.performClick();
    }

    public LeaveTypeRankingHeaderView setDate(String date) {
        dateText.setText(date);
        return this;
    }

    public void setLeaveTypes(List<LeaveTypeBean> leaveTypes, int flag) {
        // Always four columns; the flag is passed through unchanged (0 number, 1 duration).
        typeInfoGrid.setColumnCount(4).setLeaveTypes(leaveTypes, flag);
    }

    /**
     * Returns 0 when the count tab is checked and 1 otherwise, the same codes
     * LeaveTypeGridLayout.setLeaveTypes reads as its flag.
     */
    public int getLeaveType() {
        return leaveTypeChecked ? 0 : 1;
    }

    public int getLeaveListType() {
        return leaveListChecked ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leaveListCountText) {
            leaveListChecked = true;
            updateLeaveListTabs();
        } else if (v == leaveListTimeText) {
            leaveListChecked = false;
            updateLeaveListTabs();
        } else if (v == typeCountText) {
            leaveTypeChecked = true;
            updateTypeTabs();
        } else if (v == typeTimeText) {
            leaveTypeChecked = false;
            updateTypeTabs();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shows or hides the divider and the leave list together, so the two stay in step.
     */
    private void setLeaveListVisibility(int visibility) {
        divider.setVisibility(visibility);
        leaveListLayout.setVisibility(visibility);
    }

    private void updateLeaveListTabs() {
        if (leaveListChecked) {
            leaveListCountText.setSelected(true);
            leaveListTimeText.setSelected(false);
        } else {
            leaveListCountText.setSelected(false);
            leaveListTimeText.setSelected(true);
        }
        // The listener is called on every tap, even when the tapped tab was already selected.
        if (onSwitchCheckedListener != null) {
            onSwitchCheckedListener.onLeaveListSwitched(leaveListChecked);
        }
    }

    private void updateTypeTabs() {
        if (leaveTypeChecked) {
            typeTimeText.setSelected(false);
            typeCountText.setSelected(true);
        } else {
            typeTimeText.setSelected(true);
            typeCountText.setSelected(false);
        }
        if (onSwitchCheckedListener != null) {
            onSwitchCheckedListener.onLeaveTypeSwitched(leaveTypeChecked);
        }
    }

    /**
     * Holds one listener only; each set replaces the previous one, and null stops callbacks.
     */
    public OnSwitchCheckedListener onSwitchCheckedListener;

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
        this.onSwitchCheckedListener = listener;
    }

    public interface OnSwitchCheckedListener {
        void onLeaveListSwitched(boolean isChecked);

        void onLeaveTypeSwitched(boolean isChecked);
    }
}
