/*
 * Shows one participant tile in the meeting grid: a video surface when the user's UserStatusData
 * carries a view, otherwise an avatar, plus a name, mic status, role icons and a call overlay.
 * setStatusData binds the data, and updateView registers statusObserver on its LiveData. After
 * that, LiveData changes and EventBus UserStatusEvent posts for the same uid, received while
 * attached, both lead to updateVideoStatus. loadUserData then resolves the contact for the user's
 * puid through UserLoadManager and fills in name and avatar once. Both LiveData registrations cast
 * getContext() to LifecycleOwner, so the tile must be created with such a context.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.cache.store.Logger2;
import app.contacts.load.UserLoadManager;
import app.course.agora.UserStatusManager;
import app.main.course.agora.events.UserStatusEvent;
import app.util2.CommonUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 会议宫格中的单个用户item
 */
public class MeetGridItemView extends RelativeLayout {

    public static final String TAG = MeetGridItemView.class.getSimpleName();

    /**
     * Current binding; null hides the tile. The contact callback reads it through statusDataOf, so
     * a result arriving after rebinding is checked against the new data.
     */
    private UserStatusData statusData;
    private RoundedImageView avatarImage;                   // 头像
    private MeetSurfaceViewContainer surfaceContainer;      // 视频
    private MicStatusWithNameView micStatusView;            // 用户名字和mic状态view
    /**
     * Shown only when status flag 8 is set and the avatar branch of updateVideoStatus is taken.
     */
    private ViewGroup callLayout;                            // 打电话

    private ImageView roleImage;
    private ImageView auditImage;

    /**
     * LiveData from the last loadUserData call, kept so its observers can be removed when the tile
     * is rebound to another user.
     */
    private LiveData<ContactPersonInfo> contact;
    /**
     * One observer instance reused across bindings, so removeObserver can find the exact object
     * that observe registered.
     */
    private Observer<UserStatusData> statusObserver;

    public MeetGridItemView(Context context) {
        this(context, null);
    }

    public MeetGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_next_page_fragment_item, this);
        avatarImage = (RoundedImageView) findViewById(R.id.roundImage);
        micStatusView = (MicStatusWithNameView) findViewById(R.id.vg_mic_name);

        roleImage = (ImageView) findViewById(R.id.iv_role);
        auditImage = (ImageView) findViewById(R.id.iv_audit);

        micStatusView.setFrom(2);
        surfaceContainer = (MeetSurfaceViewContainer) findViewById(R.id.rl_surface);
        callLayout = (ViewGroup) findViewById(R.id.rl_call);
        // Starts hidden; updateVideoStatus decides its visibility from flag 8.
        callLayout.setVisibility(GONE);

        setBackgroundColor(0xff25282e);

        // Each status change re-runs only updateVideoStatus; name and avatar are not reloaded
        // here.
        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData userStatusData) {
                Logger2.getLogger().i(getLogTag(), "onChanged" + userStatusData.mUid);
                refreshVideoStatus(MeetGridItemView.this);
            }
        };
    }

    /**
     * Static entry point through which the anonymous observer triggers the refresh on an explicit
     * tile reference.
     */
    public static void refreshVideoStatus(final MeetGridItemView v) {
        v.updateVideoStatus();
    }

    private static String getLogTag() {
        return TAG;
    }

    /**
     * EventBus handler, active only between onAttachedToWindow and onDetachedFromWindow. Events
     * for other uids, and any event while unbound, are ignored.
     */
    @Subscribe
    public void dealEvent(UserStatusEvent e) {
        int uid = e.uid;
        if (statusData != null && uid == statusData.mUid) {
            Logger2.getLogger().i(TAG, "dealEvent");
            updateVideoStatus();
        }
    }

    public UserStatusData getStatusData() {
        return statusData;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow. EventBus rejects a second
        // registration of the same subscriber, so attach and detach must alternate.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the status observer is removed here; contact observers stay tied to the lifecycle
        // owner until they remove themselves or the owner is destroyed.
        if (statusData != null) {
            statusData.getLiveDataStatus().removeObserver(statusObserver);
        }

        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setStatusData(UserStatusData statusData) {
        Logger2.getLogger().i(TAG, "setStatusData");
        this.statusData = statusData;
        // Removes statusObserver from the new data's LiveData before updateView observes it again,
        // so no earlier registration on that same LiveData is left in place.
        if (this.statusData != null){
            this.statusData.getLiveDataStatus().removeObserver(statusObserver);
        }
        updateView();
    }

    /**
     * 更新视频画面状态
     */
    private void updateVideoStatus() {
        Logger2.getLogger().i(TAG, "updateVideoStatusOnView");
        // Flag 1 hides the whole tile and skips everything below, including the role icons.
        if(statusData != null && statusData.containStatus(1)){
            setVisibility(GONE);
            return;
        }
        // From here statusData is dereferenced directly, so it must be non-null.
        setVisibility(VISIBLE);
        LessonOnlineManager.onLiveStateChanged("MeetGridItemView------updateVideoStatusOnView---------uid===" + statusData.mUid);
        Logger2.getLogger().i(TAG, "MeetGridItemView------updateVideoStatusOnView---------uid===" + statusData.mUid);
        //显示角色信息
        setRoleText(statusData);
        // Without a video view, or with flag 8, the avatar replaces the video. The overlay shows
        // only under flag 8, so a user who has a video view and flag 8 still gets the avatar plus
        // overlay.
        if ((statusData.containStatus(1) || statusData.mView == null)
                || statusData.containStatus(8)) {
            LessonOnlineManager.onLiveStateChanged("------updateVideoStatusOnView---------222222===");
            if (statusData.containStatus(8)) {
                callLayout.setVisibility(VISIBLE);
            } else {
                callLayout.setVisibility(GONE);
            }
            avatarImage.setVisibility(VISIBLE);
            surfaceContainer.setVisibility(GONE);
        }else {
            LessonOnlineManager.onLiveStateChanged("------updateVideoStatusOnView---------11111111111===");
            Logger2.getLogger().i(TAG, "------updateVideoStatusOnView---------11111111111===");
            callLayout.setVisibility(GONE);
            avatarImage.setVisibility(GONE);
            // The surface is re-added only when the container holds a different view, so repeated
            // updates for the same surface do not tear it down.
            if (surfaceContainer.getMeetingSurfaceView() != statusData.mView){
                surfaceContainer.removeSurfaceView();
                ViewGroup videoView = statusData.mView;
                Logger2.getLogger().i(TAG, "------updateVideoStatusOnView---------222222222===");
                // A view can have only one parent, so the surface is first detached from the tile
                // that holds it; the cast expects that parent to be a MeetSurfaceViewContainer.
                if (videoView.getParent() != null) {
                    ((MeetSurfaceViewContainer) videoView.getParent()).removeSurfaceView();
                }
                surfaceContainer.addSurfaceView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            surfaceContainer.setVisibility(VISIBLE);
        }

    }


    private void updateUserData() {
        Logger2.getLogger().i(TAG, "updateUserData");
        //先显示已有成员信息中的用户名
        LessonMember lessonMember = statusData.getLessonMember();
        if (lessonMember != null && !TextUtils.isEmpty(lessonMember.getUsername())) {
            micStatusView.nameView.setText(lessonMember.getUsername());
        }
        loadUserData();
    }

    private void setRoleText(final UserStatusData statusData) {
        MeetRole role = statusData.getRole();
        // Both icons are reset first, so a reused tile never keeps the previous user's role; a
        // role matching no branch shows neither icon.
        roleImage.setVisibility(GONE);
        auditImage.setVisibility(GONE);
        if (UserStatusManager.isTeacherRole(role)) {
            roleImage.setVisibility(VISIBLE);
            roleImage.setImageResource(R.drawable.icon_course_order);
        } else if (role == MeetRole.ASSISTANT) {
            roleImage.setVisibility(VISIBLE);
            roleImage.setImageResource(R.drawable.icon_course_teacher);
        } else if (role == MeetRole.SPECTATOR) {
            roleImage.setVisibility(VISIBLE);
            roleImage.setImageResource(R.drawable.icon_lesson_audit_grid_bg);
        } else if (role == MeetRole.ASS_SPECTATOR) {
            roleImage.setVisibility(VISIBLE);
            roleImage.setImageResource(R.drawable.icon_course_teacher);

            auditImage.setVisibility(VISIBLE);
            auditImage.setImageResource(R.drawable.icon_lesson_audit_grid_bg);
        }
    }

    private void setAuditDrawable(TextView tvName) {
        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
        tvName.setCompoundDrawablePadding(10);
    }

    /**
     * 更新view
     */
    private void updateView() {
        Logger2.getLogger().i(TAG, "updateView");
        if (statusData == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        micStatusView.micStatusView.setNomalStaus(true);
        micStatusView.micStatusView.setUserId(statusData.mUid);
        // Requires getContext() to be a LifecycleOwner; LiveData delivers to the observer only
        // while that owner is started.
        statusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver);
        // Video state is applied before user data; both helpers rely on the null check above.
        updateVideoStatus();
        updateUserData();
    }

    /**
     * 设置是否正在通电话
     */
    private void setPhoneCalling(UserStatusData statusData) {
        //显示无视频流 显示头像的时候，同时 判断是否有电话进来
        if ((statusData.containStatus(1) || statusData.mView == null)
                || statusData.containStatus(8)) {
            // Same overlay rule as in updateVideoStatus: visible only under flag 8.
            if (statusData.containStatus(8)) {
                //电话正在占线中
                callLayout.setVisibility(VISIBLE);
            } else {
                callLayout.setVisibility(GONE);
            }

        } else {
            callLayout.setVisibility(GONE);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserData() {
        Logger2.getLogger().i(TAG, "loadUserData");
        // The puid is stored as the name view's tag so the null-contact branch can confirm the
        // tile still shows this user when the result arrives.
        final String puid = statusData.getPuid();
        micStatusView.nameView.setTag(puid);
        // Clears any compound drawable and padding, such as those setAuditDrawable adds, so a
        // reused tile starts without an icon beside the name.
        micStatusView.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        micStatusView.nameView.setCompoundDrawablePadding(0);
        // Drops observers left on the previous lookup's LiveData, so a late result for an earlier
        // user cannot overwrite this tile.
        if (contact != null) {
            contact.removeObservers((LifecycleOwner) getContext());
        }
        contact = UserLoadManager.getInstance(getContext()).loadContact(puid);
        Observer<ContactPersonInfo> contactpos = new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(@Nullable ContactPersonInfo contacts) {
                // The callback may arrive after the tile was unbound; without data it does
                // nothing.
                if (statusDataOf(MeetGridItemView.this) == null) return;
                if (contacts != null) {
                    // A contact whose puid differs from the current binding is ignored, so a stale
                    // lookup cannot rename the tile.
                    if (!TextUtils.equals(contacts.getPuid(), statusDataOf(MeetGridItemView.this).getPuid())) {
                        return;
                    }
                    // The converted member is passed to setLessonMember, so a later updateUserData
                    // can show its name before the lookup completes.
                    LessonMember lessonMember = UserStatusManager.getInstance().buildLessonMemberFromContact(contacts);
                    if (statusDataOf(MeetGridItemView.this) != null) {
                        statusDataOf(MeetGridItemView.this).setLessonMember(lessonMember);
                    }
                    CommonUtils2.loadImage(getContext(), lessonMember.getPic(), avatarImageOf(MeetGridItemView.this), R.drawable.icon_user_head_portrait);
                    micStatusViewOf(MeetGridItemView.this).nameView.setText(contacts.getShowName());
                    // Detaches after the first usable result, so later emissions do not reload the
                    // avatar.
                    contact.removeObserver(this);
                } else {
                    if (!TextUtils.equals(puid, micStatusViewOf(MeetGridItemView.this).nameView.getTag().toString())) {
                        return;
                    }
                    // When no contact is found, a placeholder named with the puid is shown, with
                    // the default head portrait drawable passed as the image fallback.
                    ContactPersonInfo contact = new ContactPersonInfo();
                    contact.setPuid(puid);
                    contact.setName(puid);
                    CommonUtils2.loadImage(getContext(), contact.getPic(), avatarImageOf(MeetGridItemView.this), R.drawable.icon_user_head_portrait);
                    micStatusViewOf(MeetGridItemView.this).nameView.setText(contact.getShowName());
                    MeetGridItemView.this.contact.removeObserver(this);
                }

            }
        };
        // The field is assigned before observe because a LiveData that already holds a value can
        // deliver it during this call, and the callback's removeObserver reads that field.
        contact.observe((LifecycleOwner) getContext(), contactpos);
    }

    /**
     * Static accessors let the contact callback read the tile's fields at callback time rather
     * than values captured when the load started.
     */
    private static UserStatusData statusDataOf(MeetGridItemView v) {
        return v.statusData;
    }

    private static MicStatusWithNameView micStatusViewOf(MeetGridItemView v) {
        return v.micStatusView;
    }

    private static RoundedImageView avatarImageOf(MeetGridItemView v) {
        return v.avatarImage;
    }
}
