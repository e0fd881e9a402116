package chat.conversation.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.mobile.base.log.AppLogger;
import app.list.IntentRouter;
import app.attachment.videoupload.MsgRemindAuthManager;

@NBSInstrumented
public class GroupMsgUnReadersFragment extends BaseFragment {
    public TextView remindView;
    public NBSTraceUnit traceUnit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment", container);
        View view = inflater.inflate(R.layout.fragment_group_msg_unreaders, null);
        remindView = (TextView) view.findViewById(R.id.tv_remind);
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a recreation the child manager has already restored the list it held.
        if (savedInstanceState == null) {
            Fragment fragment = new GroupMsgReadersFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fra_main, fragment).commitAllowingStateLoss();
        }
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openReaderList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setRemindVisibility(final int visibility) {
        final MsgRemindAuthManager msgRemindManager = MsgRemindAuthManager.getInstance(getContext());
        msgRemindManager.fetchMsgRemindAuth().observe(this, new Observer<NoticeSendAuthInfo>() {
            @Override
            public void onChanged(@Nullable NoticeSendAuthInfo noticeSendAuthInfo) {
                AppLogger.getLogger().getGlobal().log("visibilityRemindBtn onChanged");
                if (noticeSendAuthInfo == null || !noticeSendAuthInfo.isShowRemindSet()) {
                    remindView.setVisibility(View.GONE);
                } else {
                    remindView.setVisibility(visibility);
                }
            }
        });

    }

    private void openReaderList() {
        Intent intent = new Intent(getContext(), GroupUnreadMembersFragment.class);
        intent.putExtras(getArguments());
        IntentRouter.startFragment(getContext(), intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupMsgUnReadersFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(GroupMsgUnReadersFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupMsgUnReadersFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupMsgUnReadersFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupMsgUnReadersFragment.class.getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
    }
}
