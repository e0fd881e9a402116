package com.elnoren.study.contacts.widget;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 团队信息头部: 团队名称、邀请码、成员数和添加成员
 */
@NBSInstrumented
public class DeptTeamView extends LinearLayout implements View.OnClickListener {

    public TextView tvLabGroupName;
    public TextView tvInviteCode;
    public TextView tvMemberText;
    public TextView tvMemberLable;
    public View addMemberView;
    public View teamInfoView;

    public ContactAllViewModel viewModel;
    public CreateDeptData createDeptData;
    public GroupInfoHeaderListener groupInfoHeaderListener;

    /**
     * Clicks on the header: the team info opens the edit page, the add button the member picker.
     */
    public interface GroupInfoHeaderListener {

        void onHeaderClick();

        void onAddMemberRequested();
    }

    public DeptTeamView(Context context) {
        this(context, null);
    }

    public DeptTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_dept_team_header, this, true);
        teamInfoView = findViewById(R.id.ll_team_info);
        tvLabGroupName = findViewById(R.id.tv_team_name);
        tvInviteCode = findViewById(R.id.tv_team_invite_code);
        tvMemberText = findViewById(R.id.tv_team_member_text);
        tvMemberLable = findViewById(R.id.tv_team_member_count);
        addMemberView = findViewById(R.id.tv_team_add_member);
        teamInfoView.setOnClickListener(this);
        addMemberView.setOnClickListener(this);
    }

    public void setContactAllVewModel(ContactAllViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.groupInfoHeaderListener = listener;
    }

    /**
     * Shows the team's name and invite code. When the data carries no config, the config is asked
     * from the server through the view model.
     */
    public void setCreateDeptData(final CreateDeptData data) {
        this.createDeptData = data;
        setTvLabGroupNameText(data.getName());
        if (data.getDeptconfig() != null) {
            showInviteCode(data.getDeptconfig());
        } else if (viewModel != null) {
            viewModel.fetchDeptConfig(String.valueOf(data.getId())).observeForever(new Observer<TData<CreateDeptData.Deptconfig>>() {
                @Override
                public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> result) {
                    if (createDeptData == data && result != null && result.getResult() == 1 && result.getData() != null) {
                        createDeptData.setDeptconfig(result.getData());
                        showInviteCode(result.getData());
                    }
                }
            });
        }
    }

    public void showInviteCode(CreateDeptData.Deptconfig config) {
        if (TextUtils.isEmpty(config.getIncode())) {
            tvInviteCode.setVisibility(View.GONE);
        } else {
            tvInviteCode.setText(getContext().getString(R.string.dept_team_invite_code, config.getIncode()));
            tvInviteCode.setVisibility(View.VISIBLE);
        }
    }

    public void setTvLabGroupNameText(String name) {
        tvLabGroupName.setText(name);
    }

    public void setTvMemberLableText(String count) {
        tvMemberLable.setText(count);
    }

    /**
     * With the text hidden, the member row keeps only the count and the add button.
     */
    public void setIsShowText(boolean show) {
        tvMemberText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (groupInfoHeaderListener != null) {
            if (v == teamInfoView) {
                groupInfoHeaderListener.onHeaderClick();
            } else if (v == addMemberView) {
                groupInfoHeaderListener.onAddMemberRequested();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
