/*
 * Shows a group detail screen inside a host activity. It inflates a layout with a speaker list and
 * buttons, and reads meeting identifiers from its arguments. Events arrive through the default
 * EventBus, registered in onAttach and unregistered in onDetach; a meeting-end event finishes the
 * host activity. Group commands arrive through the host's MessageBus when the host implements it.
 * Each lifecycle override wraps its superclass call in performance tracing calls, so those begin
 * and end calls must stay around super.
 */
package app.course.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.course.agora.events.MeetingEndEvent;
import app.course.agora.events.MuteAllVoiceEvent;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/***
 * 直课分组详情页面
 */
@NBSInstrumented
public class LessonGroupDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the "meet_uuid" argument in onActivityCreated, and stays null if there are no
     * arguments.
     */
    public String meetUuid;

    public String meetClassId;

    public SwipeRecyclerView speakerList;

    public TextView groupButton;

    public TextView compareButton;

    public ImageView backButton;

    public String activityId;

    public String sourceType;

    /**
     * With no thread mode given, EventBus delivers this on the thread that posted the event. The
     * destroyed-activity check comes before finish, so an event that arrives after the host is
     * gone does nothing.
     */
    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().finish();
    }


    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the measured span covers the
        // base class setup.
        NBSTraceEngine.startTracingInFragment(LessonGroupDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(LessonGroupDetailFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment", container);

        // The layout is inflated without attaching it to container, because the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_lesson_group_detail, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment");

        return view;
    }

    private void initView(View view) {
        // These lookups assume the ids exist in the inflated layout. A missing id leaves the field
        // null, and the next call made on it throws.
        speakerList = (SwipeRecyclerView) view.findViewById(R.id.rv_speeker);
        groupButton = (TextView) view.findViewById(R.id.rb_group);
        compareButton = (TextView) view.findViewById(R.id.tv_compare);
        // The compare button starts hidden, although it still gets a click listener below.
        compareButton.setVisibility(View.GONE);
        // The back button id comes from a different R class than the other lookups, so the layout
        // must contain a view with that id.
        backButton = (ImageView) view.findViewById(com.gartetor.R.id.iv_back);

        backButton.setOnClickListener(this);
        compareButton.setOnClickListener(this);
    }

    /**
     * 接收群指令
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        // Only action type 14720 with a non-null payload is handled, and other messages are
        // ignored. The payload's "value" string must be JSON whose "typeflag" selects group talk
        // messages. Its "info" field is then parsed as JSON too, and any parse failure is caught
        // and printed instead of reaching the caller.
        @Override
        public void onMessage(Activity activity, int actType, Bundle payLoad) {
            if (actType == 14720 && payLoad != null) {
                try {
                    String jsonGroupCom = payLoad.getString("value");
                    if (StringUtils3.isEmpty(jsonGroupCom)) {
                        return;
                    }
                    JSONObject object = new JSONObject(jsonGroupCom);
                    if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", object.optString("typeflag"))) {
                        String info = object.optString("info");
                        new JSONObject(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The receiver is added only when the host implements MessageBus; with any other host,
        // group commands never reach this fragment.
        if (activity instanceof MessageBus) {
            //注册消息广播
            ((MessageBus) activity).addMessageReceiver(messageReceiver);
        }
        // Without arguments, all four identifiers stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            meetUuid = bundle.getString("meet_uuid");
            meetClassId = bundle.getString("meet_classId");
            activityId = bundle.getString("activityId");
            sourceType = bundle.getString("type");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // setHasFixedSize tells the list that its own size does not change with the adapter's
        // contents.
        speakerList.setHasFixedSize(true);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(LessonGroupDetailFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LessonGroupDetailFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onStart() {
        NBSFragmentSession
                .getInstance().fragmentSessionStarted(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(LessonGroupDetailFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonGroupDetailSwFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This registration pairs with the unregister in onDetach. EventBus throws if the same
        // subscriber is registered twice, so both calls must stay in these matching callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetQuiteButton(MuteAllVoiceEvent event) {
    }

}
