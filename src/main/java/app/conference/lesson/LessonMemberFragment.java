/*
 * Lists the people in the current lesson meeting in a vertical recycler view, and lets the
 * signed-in user switch meeting-wide muting on or off from a bottom bar. onActivityCreated
 * registers a listener with the shared MeetingManager, binds an adapter to the members list and
 * runs a first refreshMembers. After that, join, leave, mute and meeting-state callbacks each
 * trigger another refresh. refreshMembers rebuilds members from the meeting manager's attendee map
 * and fills in names and pictures from the local contact store when it finds a record. The
 * lifecycle overrides also pass their events to a tracing library.
 */
package app.conference.lesson;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingInfo;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.sdkbase.ZalveTo;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.core.conference.meeting.MeetingListener;
import app.core.conference.meeting.MeetingManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class LessonMemberFragment extends BaseFragment implements View.OnClickListener {
    /**
     * initView hides the bottom bar, and refreshMembers shows it once the current account is found
     * among the attendees; nothing in this class hides it again.
     */
    public View bottomBar;
    public TextView speakerView;
    public TextView quiteButton;
    public SwipeRecyclerView memberList;
    public LessonMemberAdapter memberAdapter;
    /**
     * The adapter gets this list by reference in onActivityCreated, so refreshMembers changes it
     * in place and then only notifies the adapter.
     */
    public List<LessonMember> members = new ArrayList<LessonMember>();
    public final String tag = LessonMemberFragment.class.getSimpleName();

    /**
     * Registered with MeetingManager in onActivityCreated. Its callbacks touch the views, the
     * adapter and the host activity, so they rely on onCreateView and onActivityCreated having
     * already run.
     */
    public MeetingListener meetingListener = new MeetingListener() {
        @Override
        public void onMeetingInfoChanged(int flag, int state) {

        }

        @Override
        public void onCallStatus(int action, int status) {
            String callInfo = "会议呼叫状态：  " + action + "   状态码码：   " + status;

            // Action 4 is the only action handled. It finishes the host activity, and the
            // destroyed-activity check comes first.
            switch (action) {
                case 4:
                    //关闭当前页面
                    if (!CommonUtils2.isActivityDestroyed(getActivity())) {
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMemberStatusChanged(String userName, int memberStatus) {
            String showInfo = "会议成员状态变更： " + userName + " : " + memberStatus;//目前会议状态提示

            // States 1 to 5 rebuild the list, which carries each member's audio flag. Video, host
            // and screen-share states (6 to 8, 13 to 16) leave the list unchanged.
            switch (memberStatus) {
                case 1://用户量状态=进入会议
                    String joinInfo1 = String.format("用户= %s 状态 = 进入会议", userName);
                    refreshMembers();
                    break;
                case 2://用户量状态=离开会议
                    String outInfo2 = String.format("用户= %s 状态 = 离开会议", userName);
                    refreshMembers();
                    break;
                case 3://用户量状态=取消静音
                    String info3 = String.format("用户= %s 状态 = 取消静音", userName);
                    refreshMembers();
                    break;
                case 4://用户量状态=静音
                    String info4 = String.format("用户= %s 状态 = 静音", userName);
                    refreshMembers();
                    break;
                case 5://用户量状态=被静音
                    String info5 = String.format("用户= %s 状态 = 被静音", userName);
                    refreshMembers();
                    break;
                case 6://用户量状态=开启视频
                    String info6 = String.format("用户= %s 状态 = 开启视频", userName);
                    break;
                case 7://用户量状态=关闭视频
                    String info7 = String.format("用户= %s 状态 = 关闭视频", userName);
                    break;
                case 8://用户量状态=被关闭视频
                    String info8 = String.format("用户= %s 状态 = 被关闭视频", userName);
                    break;
                case 9://用户量状态=被踢出
                    String info9 = String.format("用户= %s 状态 = 被踢出", userName);
                    if (!TextUtils.equals(ZalveTo.getUserName(), userName)) {//判定为其他人退出
                        refreshMembers();
                    }
                    break;
                case 13:
                    String joinInfo10 = String.format("用户= %s 状态 = 成为主持人", userName);
                    break;
                case 14:
                    String outInfo11 = String.format("用户= %s 状态 = 成为非主持人", userName);
                    break;
                case 15://用户量状态=开启屏幕共享
                    String info12 = String.format("用户= %s 状态 = 开启屏幕共享", userName);
                    break;
                case 16://用户量状态=关闭屏幕共享
                    String info13 = String.format("用户= %s 状态 = 关闭屏幕共享", userName);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMembersChanged() {
            //更新UI内容
            refreshMembers();
        }

        @Override
        public void onMeetingStateChanged(int meetingStateStatus) {
            // States 2 to 4 rebuild the list, which also updates the mute button label from the
            // meeting's audio state. States 5 and 6 are only logged.
            switch (meetingStateStatus) {
                case 2: //结束会议同步
                    Logger2.getLogger().i(tag, "当前会议状态有变更：" + meetingStateStatus + "会议状态：会议结束");
                    refreshMembers();
                    break;
                case 3: //会场静音
                    Logger2.getLogger().i(tag, "当前会议状态有变更：" + meetingStateStatus + "会议状态：会场静音");
                    refreshMembers();
                    break;
                case 4://取消会场静音
                    Logger2.getLogger().i(tag, "当前会议状态有变更：" + meetingStateStatus + "会议状态：取消会场静音");
                    refreshMembers();
                    break;
                case 5: //会场关闭视频
                    Logger2.getLogger().i(tag, "当前会议状态有变更：" + meetingStateStatus + "会场关闭视频");
                    break;
                case 6://会场取消关闭视频
                    Logger2.getLogger().i(tag, "当前会议状态有变更：" + meetingStateStatus + "会场取消关闭视频");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSpeakingChanged(boolean isSpeaking) {

        }
    };

    public MeetingManager meetingManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(LessonMemberFragment.class.getName(),
                "com.elnoren.mobile.conferencehx.LessonMemberFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(LessonMemberFragment.class.getName(),
                "com.elnoren.mobile.conferencehx.LessonMemberFragment");
        return contentView;
    }

    /**
     * The speaker label and the bottom bar both start hidden, and only the bottom bar is shown
     * later, by refreshMembers. The recycler view gets its layout manager and adapter in
     * onActivityCreated, not here.
     */
    private void initView(View contentView) {
        bottomBar = contentView.findViewById(R.id.rl_bottom);
        speakerView = (TextView) contentView.findViewById(R.id.tv_speeker);
        speakerView.setVisibility(View.GONE);
        quiteButton = (TextView) contentView.findViewById(R.id.tvQuite);
        bottomBar.setVisibility(View.GONE);
        memberList = (SwipeRecyclerView) contentView.findViewById(R.id.rv_speeker);

        quiteButton.setOnClickListener(this);
    }

    /**
     * Any failure during the contact lookup is caught, printed and turned into null.
     * refreshMembers then treats the attendee as an unknown contact.
     */
    public ContactPersonInfo getContactInfo(final String imClient) {
        try {
            ContactPersonInfo person = ContactPersonInfoDao.getInstance(getContext()).findByUidOrCache(imClient);
            return person;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Works in two passes. It first copies the attendee map's values, in the map's own iteration
     * order, and then turns each attendee into a LessonMember. If the map is null, nothing
     * changes, not even the adapter. memberAdapter must already exist, so this can only run after
     * onActivityCreated has created it.
     */
    public void refreshMembers() {
        Map<String, ZalveToMeetingUserBean> attendeeInfos = ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos();
        if (attendeeInfos != null) {
            ArrayList<ZalveToMeetingUserBean> list = new ArrayList<>();
            list.clear();
            for (Map.Entry<String, ZalveToMeetingUserBean> stringZalveToMeetingUserBeanEntry : attendeeInfos.entrySet()) {
                Map.Entry entry = (Map.Entry) stringZalveToMeetingUserBeanEntry;
                ZalveToMeetingUserBean zalveToMeetingUserBean = (ZalveToMeetingUserBean) entry.getValue();
                list.add(zalveToMeetingUserBean);
            }

            members.clear();
            for (ZalveToMeetingUserBean zalveToMeetingUserBean : list) {
                // The attendee's account string is used as the key for the contact lookup.
                String imClient = zalveToMeetingUserBean.account;
                ContactPersonInfo info = getContactInfo(imClient);
                LessonMember member = new LessonMember();
                // A contact record supplies the uid, display name, picture and user name. Without
                // one, the raw account string is used as uid, name and user name, with an empty
                // puid and no picture. The audio and video flags always come from the attendee
                // record.
                if (info != null) {
                    member.setUid(info.getUid());
                    member.setPuid(info.getPuid());
                    member.setName(info.getShowName());
                    member.setPic(info.getPic());
                    member.setUsername(info.getName());
                    member.setAudioOff(zalveToMeetingUserBean.audioState);
                    member.setVideoOff(zalveToMeetingUserBean.videoState);
                } else {
                    member.setUid(imClient);
                    member.setPuid("");
                    member.setName(imClient);
                    member.setPic(null);
                    member.setUsername(imClient);
                    member.setAudioOff(zalveToMeetingUserBean.audioState);
                    member.setVideoOff(zalveToMeetingUserBean.videoState);
                }

                // The bottom bar appears only if the signed-in account's uid matches an attendee.
                // The button then reads 全员静音 (mute all) while currentMeetingAudioState is true,
                // and 取消全员静音 (unmute all) otherwise, to match the switch that onClick sends.
                if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(),
                        member.getUid())) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (ZalveToMeeting.zalveToMeetingManager.getMeetingInfo().currentMeetingAudioState) {
                        quiteButton.setText("全员静音");
                    } else {
                        quiteButton.setText("取消全员静音");
                    }
                }

                members.add(member);
            }

            // One notify after the whole rebuild makes the RecyclerView rebind every row.
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing the application context means the shared MeetingManager is given the application
        // context and not this fragment's activity.
        meetingManager = MeetingManager.getInstance(getContext().getApplicationContext());
        meetingManager.addListener(meetingListener);
        // The adapter has to exist before refreshMembers runs, because refreshMembers ends by
        // notifying it; that is why the refresh is the last step here.
        memberAdapter = new LessonMemberAdapter(getContext(), members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(memberAdapter);
        memberList.setHasFixedSize(true);
        memberAdapter.notifyDataSetChanged();

        refreshMembers();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Sends the opposite of the meeting's current audio state, tagged with the current user
        // name. The button label is not changed here; it updates on the next refreshMembers.
        if (v == quiteButton) {
            ZalveToMeetingInfo info = ZalveToMeeting.zalveToMeetingManager.getMeetingInfo();
            meetingManager.setAudioEnabled(MeetingManager.getCurrentUserName(), !info.currentMeetingAudioState);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rebinds all rows from the current members list each time the fragment resumes.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(LessonMemberFragment.class.getName(),
                "com.elnoren.mobile.conferencehx.LessonMemberFragment");
        super.onResume();
        memberAdapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(LessonMemberFragment.class.getName(),
                "com.elnoren.mobile.conferencehx.LessonMemberFragment");
    }

    /**
     * Assigns the given list to members and notifies the adapter; memberAdapter must already have
     * been created in onActivityCreated.
     */
    public void setMembers(final List<LessonMember> in) {
        this.members = in;
        memberAdapter.notifyDataSetChanged();
    }
    public NBSTraceUnit _nbs_trace;

    /**
     * Tracing starts before the superclass call and ends after it, so the traced span covers
     * fragment creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(LessonMemberFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(LessonMemberFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(LessonMemberFragment.class.getName(), this);
        super.onPause();

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment");
    }

    /**
     * The visibility hint goes to the tracing library before the superclass handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LessonMemberFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);

    }
}
