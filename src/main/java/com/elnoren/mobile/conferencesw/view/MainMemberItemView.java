/*
 * Shows one meeting member as a tile with avatar, name, role label and call indicator, inflated
 * once in the constructors. setStatusData binds a UserStatusData: it wires the avatar click to the
 * member's profile and fills the role label. It then subscribes to the member's status LiveData
 * and to a contact lookup for picture and name. Both subscriptions cast the hosting Context to
 * LifecycleOwner, so the tile must be created from such a context. The uid kept as the avatar
 * container's tag lets status callbacks from an earlier binding see that the tile now shows
 * someone else and do nothing.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.load.UserLoadManager;
import app.mine.info.ProfileIntents;
import app.course.agora.UserStatusManager;
import app.util2.CommonUtils2;

import io.agora.rtc.IRtcEngineEventHandler;

public class MainMemberItemView extends RelativeLayout {
    public RoundedImageView avatarImage;
    public TextView nameView;
    public TextView roleView;
    public ViewGroup avatarContainer;
    public ViewGroup callContainer;

    /**
     * Last bound member; null means the tile is hidden. MainMemberView compares this value to find
     * a tile that already shows a member.
     */
    public UserStatusData statusData;
    /**
     * Contact lookup for the current member, kept so its observers can be detached when the tile
     * is rebound.
     */
    public LiveData<ContactPersonInfo> contactLiveData;

    public MainMemberItemView(Context context) {
        super(context);
        initViews();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    public UserStatusData getUserStatusData() {
        return statusData;
    }
    private void initViews() {
        // Inflated without a parent and then added with wrap-content size, centered horizontally,
        // so the layout root's own params are not applied.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_member_item, null);
        avatarContainer = rootView.findViewById(R.id.rl_avatar);
        avatarImage = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tvName);
        roleView = rootView.findViewById(R.id.tvRole);
        // The role label and call indicator start hidden until a member is bound.
        roleView.setVisibility(GONE);
        callContainer = rootView.findViewById(R.id.rl_call);
        callContainer.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(rootView,layoutParams);
    }

    private void setCallStatus(UserStatusData userStatusData) {
        // Status 8 is the only status that shows the call indicator here.
        if(userStatusData.containStatus(8) ){
            callContainer.setVisibility(VISIBLE);
        }else{
            callContainer.setVisibility(GONE);
        }
    }
    /**
     * Builds the parenthesized label under the name. For the local user it starts with the "me"
     * string, then a comma unless the role is STUDENT, then the role name. Example: the local user
     * as ASSISTANT gets "(", the me string, ",", the assistant string and ")"; a STUDENT who is
     * not the local user leaves the label hidden. Whenever the label is visible the name is cut to
     * one line so both fit; otherwise the name may use two.
     */
    private void setRoleText(UserStatusData userStatusData) {
        boolean isMySelf = userStatusData.getUid() == UserStatusManager.getInstance().selfUid;
        // Reset to the hidden-label state first, because the tile may be reused for a member with
        // a different role.
        nameView.setMaxLines(2);
        roleView.setVisibility(GONE);
        MeetRole role = userStatusData.getRole();
        StringBuilder stringBuilder = new StringBuilder();
        if(isMySelf){
            roleView.setVisibility(VISIBLE);
            nameView.setMaxLines(1);
            stringBuilder.append(getResources().getString(R.string.course_online_course_me));
            if(role != MeetRole.STUDENT){
                stringBuilder.append(",");
            }
        }

        if(UserStatusManager.isTeacherRole(role)){
            stringBuilder.append(getResources().getString(R.string.course_online_teacher));
            roleView.setVisibility(VISIBLE);
            nameView.setMaxLines(1);
        }else if(role == MeetRole.ASSISTANT){
            stringBuilder.append(getResources().getString(R.string.course_online_assistant));
            roleView.setVisibility(VISIBLE);
            nameView.setMaxLines(1);
        }else if(role == MeetRole.SPECTATOR){
            stringBuilder.append(getResources().getString(R.string.course_online_bystander));
            roleView.setVisibility(VISIBLE);
            nameView.setMaxLines(1);
        }else if(role == MeetRole.ASS_SPECTATOR){
            stringBuilder.append(getResources().getString(R.string.course_online_assistant) + "," +  getResources().getString(R.string.course_online_bystander));
            roleView.setVisibility(VISIBLE);
            nameView.setMaxLines(1);
        }
        roleView.setText("(" + stringBuilder.toString() + ")");

    }

    public void setStatusData(final UserStatusData userStatusData) {
        this.statusData = userStatusData;
        // A null member hides the tile and drops the click handler, so a hidden tile cannot open a
        // stale profile.
        if(statusData == null){
            setVisibility(GONE);
            avatarContainer.setOnClickListener(null);
            return;
        }
        setVisibility(VISIBLE);
        avatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is opened by the numeric uid turned into a string.
                String  puid= userStatusData.mUid + "";
                if(!TextUtils.isEmpty(puid)){
                    Intent intent  = ProfileIntents.createProfileIntent(getContext(), puid);
                    getContext().startActivity(intent);
                }
            }
        });
        setRoleText(userStatusData);
        // Status 2 or 8 clears any avatar highlight left over from an earlier binding; other
        // states get their background from the status observer.
        if (userStatusData.containStatus(2)
                || userStatusData.containStatus(8)) {
            avatarContainer.setBackgroundResource(0);
        }
        setCallStatus(userStatusData);
        observeStatus(userStatusData);
        bindContactInfo(userStatusData);
    }

    private void observeStatus(final UserStatusData userStatusData) {
        final int  uid = userStatusData.mUid;
        // The tag marks which member the tile shows now; every rebind overwrites it.
        avatarContainer.setTag(uid);
        if(userStatusData!= null) {
            // Each call registers another observer; earlier ones stay attached to their own
            // member's LiveData but return at the tag check once the tile shows a different uid.
            userStatusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), new Observer<UserStatusData>() {
                @Override
                public void onChanged(@Nullable UserStatusData o) {
                    // the view may have been rebound to another member meanwhile
                    if(uid != (int)avatarContainer.getTag()){
                        return;
                    }
                    setRoleText(o);
                    // Priority order: status 8 shows the call indicator with no highlight, status
                    // 2 hides it with no highlight, otherwise the highlight depends on speaking
                    // volume.
                    if (o.containStatus(8)) {
                        avatarContainer.setBackgroundResource(0);
                        callContainer.setVisibility(VISIBLE);
                    }else if (o.containStatus(2)) {
                        avatarContainer.setBackgroundResource(0);
                        callContainer.setVisibility(GONE);
                    } else {
                        IRtcEngineEventHandler.AudioVolumeInfo info = o.getAudioVolumeInfo();
                        callContainer.setVisibility(GONE);
                        // The highlight appears only when the latest volume reaches the manager's
                        // filter level: with a filter of 50, a volume of 80 highlights and 30
                        // clears it. Missing volume info also clears it.
                        if (info != null && info.volume >= LessonOnlineManager.getInstance(getContext()).getFilterVolume()) {
                            avatarContainer.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                        } else {
                            avatarContainer.setBackgroundResource(0);
                        }
                    }
                }
            });
        }
    }

    private void bindContactInfo(final UserStatusData userStatusData) {
        String uid= userStatusData.mUid + "";
        // Detaches every observer this owner placed on the previous member's lookup, so a late
        // result cannot overwrite the new member's name and picture.
        if (contactLiveData != null) {
            contactLiveData.removeObservers((LifecycleOwner) getContext());
        }
        contactLiveData = UserLoadManager.getInstance(getContext()).loadContact(uid);
        contactLiveData.observe((LifecycleOwner) getContext(), new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                if(userStatusData == null){
                    return;
                }
                if (contactPersonInfo != null) {
                    // A result whose puid differs from the bound member's is ignored.
                    if (!TextUtils.equals(contactPersonInfo.getPuid(), userStatusData.getPuid())) {
                        return;
                    }
                    // Stores the contact as the member's LessonMember, so code reading the status
                    // data sees the loaded profile.
                    LessonMember lessonMember = UserStatusManager.getInstance().buildLessonMemberFromContact(contactPersonInfo);
                   if(userStatusData != null){
                       userStatusData.setLessonMember(lessonMember);
                   }

                    CommonUtils2.loadImage(getContext(), contactPersonInfo.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
                    nameView.setText(contactPersonInfo.getShowName());
                    // The observer removes itself after the first matching result, so later
                    // updates of this lookup no longer change the tile.
                    contactLiveData.removeObserver(this);
                } else {
                    // With no contact data the tile falls back to the default avatar and shows the
                    // uid as the name, but only when the uid string equals the member's puid.
                    if (!TextUtils.equals(uid, userStatusData.getPuid())) {
                        return;
                    }
                    CommonUtils2.loadImage(getContext(), "", avatarImage, R.drawable.icon_user_head_portrait);
                    nameView.setText(uid);
                    contactLiveData.removeObserver(this);
                }

            }
        });
    }


}
