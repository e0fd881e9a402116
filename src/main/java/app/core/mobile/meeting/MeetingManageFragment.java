package app.core.mobile.meeting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;

import app.base.BaseFragment;
import app.conference.lesson.LessonMemberAdapter;
import app.core.conference.meeting.MeetingListener;
import app.core.conference.meeting.MeetingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of the meeting in progress: shows its room and members, and lets the user mute the
 * whole room or end the meeting. Without a meeting it says so and offers nothing.
 */
public class MeetingManageFragment extends BaseFragment implements View.OnClickListener {
    public TextView roomView;
    public TextView muteAllButton;
    public TextView closeButton;
    public RecyclerView memberList;
    public LessonMemberAdapter memberAdapter;
    public final List<LessonMember> members = new ArrayList<LessonMember>();
    public MeetingManager meetingManager;
    public boolean roomMuted;

    public final MeetingListener meetingListener = new MeetingListener() {
        @Override
        public void onMeetingInfoChanged(int flag, int state) {
        }

        @Override
        public void onCallStatus(int action, int status) {
            refresh();
        }

        @Override
        public void onMemberStatusChanged(String userName, int memberStatus) {
            refresh();
        }

        @Override
        public void onMembersChanged() {
            refresh();
        }

        @Override
        public void onMeetingStateChanged(int meetingStateStatus) {
            // 3 the room was muted, 4 unmuted
            if (meetingStateStatus == 3 || meetingStateStatus == 4) {
                roomMuted = meetingStateStatus == 3;
            }
            refresh();
        }

        @Override
        public void onSpeakingChanged(boolean isSpeaking) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_meeting_manage, container, false);
        roomView = contentView.findViewById(R.id.tv_room);
        muteAllButton = contentView.findViewById(R.id.tv_mute_all);
        closeButton = contentView.findViewById(R.id.tv_close_meeting);
        memberList = contentView.findViewById(R.id.rv_members);
        muteAllButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        memberAdapter = new LessonMemberAdapter(getContext(), members);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        memberList.setAdapter(memberAdapter);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        meetingManager = MeetingManager.getInstance(getContext());
        meetingManager.addListener(meetingListener);
        refresh();
    }

    /**
     * Shows the meeting as the meeting module holds it now.
     */
    public void refresh() {
        if (roomView == null) {
            return;
        }
        String roomId = meetingManager.getRoomId();
        members.clear();
        for (ZalveToMeetingUserBean bean : meetingManager.getMembers().values()) {
            LessonMember member = new LessonMember();
            member.setUid(bean.account);
            member.setUsername(bean.account);
            member.setName(bean.account);
            member.setAudioOff(bean.audioState);
            member.setVideoOff(bean.videoState);
            members.add(member);
        }
        memberAdapter.notifyDataSetChanged();
        if (roomId == null) {
            roomView.setText(R.string.meeting_manage_no_meeting);
        } else {
            roomView.setText(getString(R.string.meeting_manage_room, roomId, members.size()));
        }
        int actions = roomId == null ? View.GONE : View.VISIBLE;
        muteAllButton.setVisibility(actions);
        closeButton.setVisibility(actions);
        muteAllButton.setText(roomMuted ? R.string.meeting_manage_unmute_all : R.string.meeting_manage_mute_all);
    }

    @Override
    public void onClick(View v) {
        if (v == muteAllButton) {
            meetingManager.setRoomMuted(!roomMuted);
        } else if (v == closeButton) {
            meetingManager.closeMeeting();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meetingManager != null) {
            meetingManager.removeListener(meetingListener);
        }
    }
}
