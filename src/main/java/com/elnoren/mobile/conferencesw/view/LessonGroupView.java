package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.course.agora.LessonGroupAdapter;

/**
 * 分组讨论面板. Mode 0 is the teacher's panel in the main class (choose groups, start the group
 * talk, mute on entering, own mic); mode 1 is the list of groups to switch to while inside a
 * group.
 */
public class LessonGroupView extends RelativeLayout {

    public interface OnGroupClickListener {
        void onOpenCheckClick();

        void onGroupTalkClick();

        void onMicClick();

        void onGroupSelect();

        void onLessonGroupClick(LessonGroup group);
    }

    public int mode = 0;
    public View controlLayout;
    public TextView selectGroupView;
    public TextView groupTalkView;
    public CheckBox openCheckBox;
    public Switch muteSwitch;
    public RecyclerView groupListView;
    public LessonGroupAdapter groupAdapter;
    public OnGroupClickListener listener;

    public LessonGroupView(Context context) {
        super(context);
        initViews();
    }

    public LessonGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LessonGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_lesson_group, this);
        controlLayout = findViewById(R.id.ll_group_control);
        selectGroupView = (TextView) findViewById(R.id.tv_group_select);
        groupTalkView = (TextView) findViewById(R.id.tv_group_talk);
        openCheckBox = (CheckBox) findViewById(R.id.cb_group_open);
        muteSwitch = (Switch) findViewById(R.id.sw_group_mic);
        groupListView = (RecyclerView) findViewById(R.id.rv_group_list);
        groupListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter follows the manager's group data; the context must be the lifecycle owner.
        groupAdapter = new LessonGroupAdapter(getContext());
        groupAdapter.setListener(new LessonGroupAdapter.LessonGroupListener() {
            @Override
            public void onGroupClick(LessonGroup group) {
                if (listener != null) {
                    listener.onLessonGroupClick(group);
                }
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                if (mode == 1) {
                    groupListView.setVisibility(visibility);
                }
            }
        });
        groupListView.setAdapter(groupAdapter);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    if (v == selectGroupView) {
                        listener.onGroupSelect();
                    } else if (v == groupTalkView) {
                        listener.onGroupTalkClick();
                    } else if (v == openCheckBox) {
                        listener.onOpenCheckClick();
                    } else if (v == muteSwitch) {
                        listener.onMicClick();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        selectGroupView.setOnClickListener(clickListener);
        groupTalkView.setOnClickListener(clickListener);
        openCheckBox.setOnClickListener(clickListener);
        muteSwitch.setOnClickListener(clickListener);
        updateModeView();
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only stores the mode; updateModeView redraws the panel for it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 1 shows the group list (hidden while it is empty), any other mode the control panel.
     */
    public void updateModeView() {
        if (mode == 1) {
            controlLayout.setVisibility(GONE);
            groupListView.setVisibility(groupAdapter.getItemCount() > 0 ? VISIBLE : GONE);
            groupAdapter.notifyDataSetChanged();
        } else {
            controlLayout.setVisibility(VISIBLE);
            groupListView.setVisibility(GONE);
        }
    }
}
