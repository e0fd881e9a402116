/*
 * Shows the main page of an online class or meeting, switching between a shared screen or remote
 * video and a class layout with a member grid. refresh() picks the state from the current
 * statusData and shared lesson data, then sets visibility, text, background and watermark.
 * Refreshes come from setStatusData, and from status LiveData changes when no remote stream is
 * shown. Those changes are coalesced through timerHandler into at most one refresh per second.
 * onMeasure positions the lesson, desk and member sections as fractions of the measured height,
 * and EventBus watermark events are received only while the view is attached.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.load.UserLoadManager;
import app.book.util.ClickUtils;
import app.course.agora.UserStatusManager;
import app.course.agora.events.WatermarkEvent;
import app.course.agora.CourseOnlineConfig;
import app.common.util.tools.DensityUtil;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetMainView extends RelativeLayout {
    /**
     * These are fractions of the measured height used by layoutViews. For example, a height of
     * 1000 px gives a 120 px top margin for the lesson block and a 420 px top margin for the desk.
     */
    static float topMarginRatio = 0.12f;
    static float deskRatio = 0.42f;
    static float bottomRatio = 0.20f;
    String simpleName = MeetMainView.class.getSimpleName();
    UserStatusData statusData;
    ScaleRootView surfaceContainer;
    MeetWaterView waterView;
    TextView voiceText;
    RoundedImageView avatarView;
    View screenShareView;
    ScreenCloseListener screenCloseListener;
    MainMemberView memberView;
    ImageView lessonBottomImage;
    RelativeLayout lessonLayout;
    TextView screenSharePersonText;
    View backgroundView;
    TextView themeText;//会议主题
    TextView titleText;
    boolean isFullScreen = false;//屏幕共享是否全屏展示
    View lessonTopView;

    public MeetMainView(Context context) {
        super(context);
        initViews();
    }

    public MeetMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    /**
     * Sizes the desk image at 62% of its measured width and sets its top margin. The top view is
     * made tall enough to reach half-way down the desk. With a 1000 px wide desk and a 840 px
     * margin, the desk is 620 px high and the top view is 310 + 840 = 1150 px. This only writes
     * layout params and relies on the measured width from the current pass.
     */
    private void setDesk(int topDeskMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lessonBottomImage.getLayoutParams();
        lp.height = (int) (lessonBottomImage.getMeasuredWidth() * 0.62);
        lp.topMargin = topDeskMargin;
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) lessonTopView.getLayoutParams();
        lp2.height = lp.height / 2 + topDeskMargin;
    }

    /**
     * Reapplies the watermark when its settings change, but only while a remote virtual (screen
     * share) stream is shown. Your own share and ordinary users are ignored. The two lines come
     * from the first two entries of CourseOnlineConfig.memberList when it has entries; otherwise
     * the first line is the current account name and the second is empty. A text size of zero or
     * less hides the watermark.
     */
    @Subscribe
    public void dealEvent(WatermarkEvent event) {
        if (statusData != null && UserStatusManager.isVirtualUid(statusData.mUid)) {
            if (UserStatusManager.isSelfVirtualUid(statusData.mUid)) {
                return;
            } else {
                int textSize = CourseOnlineConfig.waterMark;
                int transparent = CourseOnlineConfig.dynamicWaterMark;
                if (textSize > 0) {
                    String s0 = AccountManager.getInstance().getCurrentAccount().getName();
                    String s1 = "";
                    if (CourseOnlineConfig.memberList != null && !CourseOnlineConfig.memberList.isEmpty()) {
                        s0 = CourseOnlineConfig.memberList.get(0);
                        if (CourseOnlineConfig.memberList.size() >= 2) {
                            s1 = CourseOnlineConfig.memberList.get(1);
                        }
                    }
                    waterView.setWatermark(s0, s1, textSize, transparent);
                    waterView.setVisibility(VISIBLE);
                    waterView.setRotation(-45);
                } else {
                    waterView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so events are only
        // delivered to an attached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The section margins depend on the height measured just above, so layout must run after
        // super.onMeasure.
        layoutViews();
    }

    public interface ScreenCloseListener {
        void onScreenClose();
    }

    /**
     * 设置屏幕共享是否全屏展示
     */
    public void setIsFullScreen(boolean main) {
        // In full screen the sharer label is always hidden. Otherwise it follows the surface
        // container, so it shows only while a remote share is visible.
        isFullScreen = main;
        if (isFullScreen) {
            screenSharePersonText.setVisibility(GONE);
        } else {
            screenSharePersonText.setVisibility(surfaceContainer.getVisibility());
        }
    }

    /**
     * 响应屏幕共享关闭
     */
    public void setScreenCloseListener(ScreenCloseListener listener) {
        this.screenCloseListener = listener;
    }

    /**
     * Setting null, or your own virtual uid, selects the class layout in refresh(). Any other uid
     * selects the stream layout.
     */
    public void setStatusData(UserStatusData data) {
        this.statusData = data;
        refresh();
    }

    private void initViews() {
        // Every optional section starts GONE, and refresh() later decides which ones to show.
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_main_page_fragment, this);
        backgroundView = findViewById(R.id.item);
        lessonLayout = (RelativeLayout) findViewById(R.id.rl_in_lesson);
        lessonLayout.setVisibility(GONE);
        themeText = (TextView) findViewById(R.id.tv_theme);
        titleText = (TextView) findViewById(R.id.tv_title);
        lessonBottomImage = (ImageView) findViewById(R.id.iv_in_lesson_bottom);
        lessonBottomImage.setVisibility(GONE);
        lessonTopView = findViewById(R.id.iv_in_lesson_top);
        lessonTopView.setVisibility(GONE);
        avatarView = (RoundedImageView) findViewById(R.id.roundImage);
        surfaceContainer = (ScaleRootView) findViewById(R.id.rl_surface);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        screenShareView = findViewById(R.id.ll_screen_share);
        screenSharePersonText = (TextView) findViewById(R.id.tv_screenshare_person);
        memberView = (MainMemberView) findViewById(R.id.mainMemberView);
        memberView.setVisibility(GONE);
        waterView = (MeetWaterView) findViewById(R.id.meetWaterView);
        waterView.setVisibility(GONE);

        screenSharePersonText.setVisibility(GONE);

        screenShareView.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        voiceText.setVisibility(GONE);
        // Taps within 500 ms of the previous one are dropped, so one gesture cannot fire the close
        // callback twice.
        screenShareView.setOnClickListener(v -> {
            if (ClickUtils.isFastClick(500)) {
                return;
            }

            if (screenCloseListener != null) {
                screenCloseListener.onScreenClose();
            }
        });
        // The status observer is registered once per instance, from the constructor path.
        observeStatuses();
    }

    private void layoutViews() {
        int h = getMeasuredHeight();
        int topMargin = (int) (h * topMarginRatio);
        int topDeskMargin = (int) (h * deskRatio);
        int topMemberMargin = topDeskMargin + DensityUtil.dp2px(getContext(), 70);
        // Keeps at least 94 dp below the member grid. With h = 1000, 70 dp = 70 px and a 450 px
        // grid, the first margin of 490 leaves only 60 px. The margin is then pulled up to 1000 -
        // 94 - 450 = 456.
        if (h - topMemberMargin - memberView.getMeasuredHeight() < DensityUtil.dp2px(getContext(), 94)) {
            topMemberMargin = h - DensityUtil.dp2px(getContext(), 94) - memberView.getMeasuredHeight();
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lessonLayout.getLayoutParams();
        lp.topMargin = topMargin;
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) memberView.getLayoutParams();
        lp2.topMargin = topMemberMargin;
        setDesk(topDeskMargin);
    }

    /**
     * A value of -1 means the tick loop has not started. After that it counts status changes since
     * the last tick, and 0 means nothing is pending.
     */
    long elapsedSeconds = -1;
    /**
     * The handler runs on the main looper, so refresh() touches views on the UI thread. Each tick
     * re-posts itself one second later. When changes are pending it resets the count and refreshes
     * once, so a burst of five changes within a second costs a single refresh.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_TIMER_TICK) {
                if (elapsedSeconds > 0) {
                    elapsedSeconds = 0;
                    refresh();
                }
            }
            sendEmptyMessageDelayed(MSG_TIMER_TICK, 1000);
        }
    };
    private static final int MSG_TIMER_TICK = 1007;

    private void refresh() {
        themeText.setVisibility(GONE);
        String creatorName = LessonOnlineManager.getInstance(getContext()).getCreatorName();
        String groupName = LessonOnlineManager.getInstance(getContext()).getGroupName();
        // A group name equal to the creator's default class name, in either language, is treated
        // as unnamed and replaced by the welcome text.
        if (!TextUtils.isEmpty(groupName) && !TextUtils.equals(groupName, creatorName + "的课堂") && !TextUtils.equals(groupName, creatorName + "'s Class")) {
            titleText.setText(groupName);
        } else {
            titleText.setText(R.string.course_online_welcome);
        }
        TokenInfo tokenInfo = LessonOnlineManager.getInstance(getContext()).tokenInfo;
        // When the token's group is known, its name and the activity title override the title
        // chosen above.
        if (tokenInfo != null) {
            LessonGroup group = LessonOnlineManager.getInstance(getContext()).findGroup(tokenInfo.getGroupid());
            if (group != null) {
                themeText.setText(LessonOnlineManager.getInstance(getContext()).getActivityTitle());
                titleText.setText(group.getGroupName());
                themeText.setVisibility(VISIBLE);
            }
        }
        // This is the stream branch, taken for any uid other than your own virtual one, on a dark
        // background. Your own share shows only the close panel. A remote share shows its video,
        // watermark and sharer name. A non-virtual user clears and hides the surface.
        if (statusData != null && (statusData == null || !UserStatusManager.isSelfVirtualUid(statusData.mUid))) {
            lessonTopView.setVisibility(GONE);
            lessonLayout.setVisibility(View.GONE);
            lessonBottomImage.setVisibility(View.GONE);
            voiceText.setVisibility(View.GONE);
            memberView.setVisibility(GONE);
            screenSharePersonText.setVisibility(View.GONE);
            backgroundView.setBackgroundColor(0xFF292E33);
            if (UserStatusManager.isVirtualUid(statusData.mUid)) {
                if (UserStatusManager.isSelfVirtualUid(statusData.mUid)) {
                    screenShareView.setVisibility(VISIBLE);
                    surfaceContainer.setVisibility(GONE);
                    waterView.setVisibility(GONE);
                } else {
                    surfaceContainer.setVisibility(VISIBLE);
                    if (statusData.mView != null) {
                        ViewGroup surfaceParent = surfaceContainer.getMeetingSurfaceView();
                        ViewGroup surfaceView = statusData.mView;
                        // A view can have only one parent. The stream view is therefore detached
                        // from wherever it is, and the container is emptied before it is added,
                        // centred. When it is already the container's surface, nothing is moved.
                        if (surfaceParent != surfaceView) {
                            if (surfaceView.getParent() != null) {
                                ViewGroup parent = (ViewGroup) surfaceView.getParent();
                                parent.removeView(surfaceView);
                            }
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            if (surfaceContainer.getMeetingSurfaceView() != null) {
                                surfaceContainer.removeView(surfaceContainer.getMeetingSurfaceView());
                            }
                            surfaceContainer.removeAllViews();
                            surfaceContainer.addSurfaceView(surfaceView, params);
                        }
                    }
                    int textSize = CourseOnlineConfig.waterMark;
                    int transparent = CourseOnlineConfig.dynamicWaterMark;
                    if (textSize > 0) {
                        String s0 = AccountManager.getInstance().getCurrentAccount().getName();
                        String s1 = "";
                        if (CourseOnlineConfig.memberList != null && !CourseOnlineConfig.memberList.isEmpty()) {
                            s0 = CourseOnlineConfig.memberList.get(0);
                            if (CourseOnlineConfig.memberList.size() >= 2) {
                                s1 = CourseOnlineConfig.memberList.get(1);
                            }
                        }
                        waterView.setWatermark(s0, s1, textSize, transparent);
                        waterView.setVisibility(VISIBLE);
                        waterView.setRotation(-45);
                    } else {
                        waterView.setVisibility(GONE);
                    }
                    // The virtual uid is mapped back to the real user so their name can be fetched
                    // for the label.
                    showScreenSharePerson(UserStatusManager.toRealUid(statusData.mUid) + "", screenSharePersonText);
                }
            } else {
                if (surfaceContainer.getMeetingSurfaceView() != null) {
                    surfaceContainer.removeView(surfaceContainer.getMeetingSurfaceView());
                }
                surfaceContainer.removeAllViews();
                surfaceContainer.setVisibility(GONE);
                waterView.setVisibility(GONE);
            }
        } else {
            // This is the class layout, on a brown background, for no status or your own share. It
            // shows the desk, lesson block and a sorted member grid.
            waterView.setVisibility(GONE);
            screenShareView.setVisibility(GONE);
            surfaceContainer.setVisibility(View.GONE);
            voiceText.setVisibility(View.GONE);
            lessonLayout.setVisibility(View.VISIBLE);
            lessonBottomImage.setVisibility(View.VISIBLE);
            lessonTopView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(GONE);
            screenSharePersonText.setVisibility(GONE);
            memberView.setVisibility(VISIBLE);
            List<UserStatusData> members = new ArrayList<>();
            members.addAll(UserStatusManager.getInstance().getUserStatusList());
            sortUsers(members);
            // Up to 10 members are shown in full. Beyond that, nine are shown and the rest are
            // passed as a count. With 15 members, 9 appear and 6 is passed.
            if (members.size() <= 10) {
                memberView.setMemberList(members, 0);
            } else {
                memberView.setMemberList(members.subList(0, 9), members.size() - 9);
            }
            backgroundView.setBackgroundColor(0xFF806247);
        }
    }

    Comparator<UserStatusData> userComparator;

    /**
     * Members are ordered as follows: your own uid first, then lower role values, then those with
     * status 4 before those without, then those without status 2 first. Among those without status
     * 2, the most recent status-2 change time comes first. All remaining ties go by earlier join
     * time. Any exception from the sort is caught and the sort retried, up to five attempts. The
     * method returns whether one attempt completed.
     */
    boolean sortUsers(List<UserStatusData> statusList) {
        if (userComparator == null) {
            userComparator = (o1, o2) -> {
                if (o1.getUid() == UserStatusManager.getInstance().selfUid) {
                    return -1;
                }
                if (o2.getUid() == UserStatusManager.getInstance().selfUid) {
                    return 1;
                }
                if (o2.getRole() != o1.getRole()) {
                    Integer diff = o1.getRole().value;
                    return diff.compareTo(o2.getRole().value);
                } else {
                    boolean audioOn1 = o1.containStatus(4);
                    boolean audioOn2 = o2.containStatus(4);
                    if (audioOn1 != audioOn2) {
                        return audioOn1 ? -1 : 1;
                    }
                    boolean video1 = !o1.containStatus(2);
                    boolean video2 = !o2.containStatus(2);
                    if (video1 != video2) {
                        return video1 ? -1 : 1;
                    } else {
                        if (video1) {
                            return Long.compare(o2.getStatusChangeTime(2, false), o1.getStatusChangeTime(2, false));
                        }
                        return Long.compare(o1.getJoinTime(), o2.getJoinTime());
                    }
                }
            };
        }

        boolean isOk = false;
        int c = 0;
        while (!isOk && c < 5) {
            try {
                Collections.sort(statusList, userComparator);
                isOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            c++;
        }
        return isOk;
    }

    private void observeStatuses() {
        // The context must be a LifecycleOwner, or this cast throws. The observer is tied to that
        // owner's lifecycle rather than to this view.
        UserStatusManager.getInstance().getStatusesLiveData().observe((LifecycleOwner) getContext(), new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                // Changes are only counted while the class layout is shown. The first change
                // starts the one-second tick loop, and later ones just increase the pending count.
                if (statusData == null || (statusData != null && UserStatusManager.isSelfVirtualUid(statusData.mUid))) {
                    if (elapsedSeconds == -1) {
                        elapsedSeconds = 1;
                        timerHandler.sendEmptyMessage(MSG_TIMER_TICK);
                    } else {
                        elapsedSeconds++;
                    }
                }
            }
        });
    }

    private void showScreenSharePerson(String uid, TextView textView) {
        // The tag records the uid requested last. A callback for an earlier uid finds a different
        // tag and returns, so a slow lookup cannot overwrite a newer sharer's name.
        textView.setTag(uid);
        UserLoadManager.getInstance(getContext()).fetchContactAsync(uid, new UserLoadManager.ContactCallback() {
            @Override
            public void onFound(ContactPersonInfo contactPersonInfo) {
                if (CommonUtils2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, textView.getTag().toString())) {
                    return;
                }
                String name = uid + getContext().getString(R.string.course_online_screen_sharing_now);
                // An unknown contact is replaced by one holding just the uid, so the label can
                // still be built from getShowName.
                if (contactPersonInfo == null) {
                    contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setUid(uid);
                }
                textView.setVisibility(isFullScreen ? GONE : VISIBLE);
                textView.setText(contactPersonInfo != null ? contactPersonInfo.getShowName() + getContext().getString(R.string.course_online_screen_sharing_now) : name);
            }

            @Override
            public void onNotFound() {
                if (CommonUtils2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, textView.getTag().toString())) {
                    return;
                }
                // The fallback text carries the uid and leaves the label's visibility unchanged.
                textView.setText(uid + "正在共享屏幕");
            }
        });
    }
}
