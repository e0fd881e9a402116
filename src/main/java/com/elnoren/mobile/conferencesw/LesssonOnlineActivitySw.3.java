package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetClass;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net.Resource2;
import errors.ErrorMessages;
import app.core.base.permission.PermissionHelper;
import app.core.base.toast.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.util.Callback2;
import app.insets.WindowInsetsOwner;
import app.cache.store.Logger2;
import app.mooc.course.net.api.ApiUrls;
import app.core.base.util.DisplayUtils;
import app.core.mobile.meet.api.MeetingRepository;
import app.course.agora.CourseOnlineConfig;
import app.core.mobile.meeting.MoreActions;
import app.course.agora.UserStatusManager;
import app.meeting.ui.MeetPagerAdapter;
import app.core.mobile.meeting.popup.MorePopup;
import app.core.mobile.note.detail.TopPopup;
import app.note.launch.NoteLauncher;
import app.core.mobile.web.WebPageLauncher;
import app.image3.WebViewLauncher;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements
        WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener,
        MeetPagerAdapter.MeetPageListener,
        ViewPager.OnPageChangeListener,
        LessonGroupView.OnGroupClickListener,
        HelpMessageItemView.OnHelpActionListener,
        LessonOnlineDialog.OnItemSelectedListener,
        RaiseHandListView.RaiseHandOperateListener {

    public String lastSharedUrl;
    public RelativeLayout callApplyLayout;
    public String courseId;
    public RelativeLayout cameraLayoutBottom;
    public RelativeLayout bottomRelativeLayout;
    public LinearLayout discussLayout;
    public LinearLayout openLayout;
    public LessonOnlineManager lessonManager;
    public String puid;
    public MorePopup morePopup;
    public int currentMode;
    public TextView hideLabel;
    public ImageView micIcon;
    public RelativeLayout bottomLayout;
    public LinearLayout bottomMenuLayout;
    public RelativeLayout cameraLayout;
    public TopPopup topPopup;
    public MeetViewPager meetViewPager;
    public View contactView;
    public TextView activeListText;
    public LesssonOnlineActivitySw activity;
    public AudioManager audioManager;
    public ImageView backImage;
    public String screenShareUrl;
    public String virtualBgUrl;
    public TextView cameraText;
    public HelpMessageView helpMessageView;
    public MicStatusView micStatusView;
    public TextView handUpText;
    public TextView micLabelView;
    public TextView groupNameText;
    public TextView countText;
    public LessonOnlineDialog onlineDialog;
    public ImageView avatarIcon;
    public RelativeLayout groupBarLayout;
    public ImageView groupArrowImage;
    public TextView chatText;
    public TextView groupCountText;
    public TextView leaveText;
    public LinearLayout raiseHandLayout;
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int firstMode;
    public final int secondMode;
    public final int chatMode;
    public final int thirdMode;
    public final int cameraValue;
    public ArrayList<PageViewData> pageList;
    public boolean cameraOn2;
    public long lastSensorTime;
    public float density;
    public MoreActions.OnActionListener moreActionListener;

    public static HelpMessageView getHelpMessageView(LesssonOnlineActivitySw instance) {
        return instance.helpMessageView;
    }

    public static LinearLayout getBottomMenuLayout(LesssonOnlineActivitySw instance) {
        return instance.bottomMenuLayout;
    }

    public static long getLastSensorTime(LesssonOnlineActivitySw instance) {
        return instance.lastSensorTime;
    }

    public static AudioManager getAudioManager(LesssonOnlineActivitySw instance) {
        return instance.audioManager;
    }

    public static TextView getCountText(LesssonOnlineActivitySw instance) {
        return instance.countText;
    }

    public static RelativeLayout getGroupBarLayout(LesssonOnlineActivitySw instance) {
        return instance.groupBarLayout;
    }

    public static TopPopup getTopPopup(LesssonOnlineActivitySw instance) {
        return instance.topPopup;
    }

    public static TextView getActiveListText(LesssonOnlineActivitySw instance) {
        return instance.activeListText;
    }

    public static int getCurrentMode(LesssonOnlineActivitySw instance) {
        return instance.currentMode;
    }

    public static TextView getGroupCountText(LesssonOnlineActivitySw instance) {
        return instance.groupCountText;
    }

    public static View getContactView(LesssonOnlineActivitySw instance) {
        return instance.contactView;
    }

    public static RelativeLayout getCameraLayout(LesssonOnlineActivitySw instance) {
        return instance.cameraLayout;
    }

    public static MicStatusView getMicStatusView(LesssonOnlineActivitySw instance) {
        return instance.micStatusView;
    }

    public static void invokeUpdateCallTeacherIcon(LesssonOnlineActivitySw instance) {
        instance.updateCallTeacherIcon();
    }

    public static float getDensity(LesssonOnlineActivitySw instance) {
        return instance.density;
    }

    public static TextView getHideLabel(LesssonOnlineActivitySw instance) {
        return instance.hideLabel;
    }

    public static ImageView getGroupArrowImage(LesssonOnlineActivitySw instance) {
        return instance.groupArrowImage;
    }

    public static String getTag(LesssonOnlineActivitySw instance) {
        return instance.tag;
    }

    public static void invokeSelectGroup(LesssonOnlineActivitySw instance) {
        instance.selectGroup();
    }

    public static void invokeRefreshUnreadBadge(LesssonOnlineActivitySw instance) {
        instance.refreshUnreadBadge();
    }

    public static void invokeEnterFullScreen(LesssonOnlineActivitySw instance) {
        instance.enterFullScreen();
    }

    private void updateMicIconVisibility() {
        if (!cameraOn2) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                micIcon.setVisibility(View.VISIBLE);
                return;
            }
            if (meetViewPager.getCurrentItem() != 0) {
                micIcon.setVisibility(View.GONE);
            } else {
                if (UserStatusManager.getInstance().hasFocusedOtherUser()) {
                    micIcon.setVisibility(View.VISIBLE);
                } else {
                    micIcon.setVisibility(View.GONE);
                }
            }
        } else {
            micIcon.setVisibility(View.GONE);
        }
    }

    // Lift the apply and raise-hand panels higher while a user is focused
    private void updateBottomMargins() {
        if (UserStatusManager.getInstance().getFocusedUser() != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) callApplyLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = DisplayUtils.dp2px(this, 96.0F);
            }
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) raiseHandLayout.getLayoutParams();
            if (layoutParams1 != null) {
                layoutParams1.bottomMargin = DisplayUtils.dp2px(this, 96.0F);
            }
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) callApplyLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = DisplayUtils.dp2px(this, 66.0F);
            }
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) raiseHandLayout.getLayoutParams();
            if (layoutParams1 != null) {
                layoutParams1.bottomMargin = DisplayUtils.dp2px(this, 66.0F);
            }
        }
    }

    private void applyDefaultLayout() {
        LessonOnlineManager.layoutMode = 1;
        LessonOnlineManager manager = lessonManager;
        manager.startEngine(manager.getSdkType());
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
    }

    private LessonOnlineManager ensureLessonManager() {
        if (lessonManager == null) {
            lessonManager = LessonOnlineManager.getInstance(this);
        }
        return lessonManager;
    }

    private View getCurrentUserView() {
        UserStatusData statusData = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
        if (statusData != null) {
            return statusData.mView;
        }
        return null;
    }

    private MorePopup getMorePopup() {
        if (morePopup == null) {
            morePopup = new MorePopup(this, moreActionListener);
        }
        updateMorePopupItems();
        return morePopup;
    }

    private JSONObject buildCompareParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("from", "contrast");
            object.put("maxPerson", lessonManager.getMaxPerson());
            object.put("title", getString(R.string.course_online_compare_title));
            object.put("channel", lessonManager.getMeetCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private String buildUserUids() {
        StringBuilder builder = new StringBuilder();
        List list = new ArrayList<>(UserStatusManager.getInstance().getUserStatusList());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            builder.append(((UserStatusData) list.get(index)).mUid);
            if (index != size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    // Take the first group data that arrives, then stop observing
    private void observeLessonGroup() {
        LessonOnlineManager.getInstance(this).getLessonGroupLiveData().observe(this, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData data) {
                if (data != null && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData == null) {
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData = data;
                }
                long startTime = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupStartTime();
                if (startTime >= 0L && startTime >= 0L) {
                    if (LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this) != null
                            && LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this).isShowing()) {
                        LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this).dismiss();
                    }
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).joinLessonGroup();
                }
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    private void openGroupChat() {
        if (PermissionHelper.hasOverlayPermission(activity)) {
            lessonManager.showFloatView();
            NoteLauncher.fetchNoteAndLaunch(this, null, 11, lessonManager.getMeetCode(), null, false, true, true, true,
                    true, null, false, -1, "", null, null, "", "", "", 0, "");
        } else {
            PermissionHelper.requestOverlayPermission(activity, 1010);
        }
    }

    private void openCourseActivities() {
        loadChatCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url;
                if (info.isTeacher()) {
                    url = "https://activities.campus-portal.example/widget/active/teaActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s";
                } else {
                    url = "https://activities.campus-portal.example/widget/active/stuActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s";
                }
                String finalUrl = String.format(
                        url,
                        info.courseid,
                        info.classid
                );
                WebViewLauncher.launch(LesssonOnlineActivitySw.this, "", finalUrl);
            }

            @Override
            public void onError2(int code, String msg) {
            }

        });
    }

    private void openGroupManage() {
        String formatUrl = "https://live.campus-portal.example/res/app/meet/group/manageActivity.html?uuid=%s&activityId=%s&meet_activityId=%s&type=all&classId=%s";
        String url = String.format(formatUrl, lessonManager.getUuid(), lessonManager.getActivityId2() + "", lessonManager.getMeetActivityId() + "", lessonManager.getClassId());
        openWebPage(url, getString(R.string.course_online_group_manage));
    }

    private void openCourseTestMission() {
        Logger2.getInstance().getLogger().i(tag, "courseTestMission");
        loadChatCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url;
                url = String.format(ApiUrls.preAddQuestionQuizUrl(), info.courseid, info.classid, com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid());
                LesssonOnlineActivitySw.this.openCourseWeb(url, info);
            }

            @Override
            public void onError2(int code, String msg) {
            }

        });
    }

    private void openCourseTasks() {
        Logger2.getInstance().getLogger().i(tag, "courseTaskActivities");
        loadChatCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url = ApiUrls.newPublishSettingUrl(info.courseid, info.classid);
                LesssonOnlineActivitySw.this.openCourseWeb(url, info);
            }

            @Override
            public void onError2(int code, String msg) {
            }

        });
    }

    private void openLiveInfoPage() {
        Logger2.getInstance().getLogger().i(tag, "closeLive...");
        String s = "https://live.campus-portal.example/app/live/infoPage?uuid=" + lessonManager.getUuid() + "&liveId=" + LessonOnlineManager.getInstance(this).activityName2 + "&open=1";
        WebPageLauncher.open(this, "", s, 0);
    }

    private void updateScreenShareButton() {
        if (UserStatusManager.getInstance().getFocusedUser() != null
                && UserStatusManager.isLocalUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            handUpText.setActivated(true);
            handUpText.setTextColor(getResources().getColor(R.color.white));
            handUpText.setText(getString(R.string.course_online_screen_share_now));
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
        } else {
            handUpText.setActivated(false);
            if (CourseOnlineConfig.isAllowStudentShare == 0
                    && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                if (CourseOnlineConfig.isAllowStudentHandsUpShare == 1) {
                    if (lessonManager != null && lessonManager.isCameraOn && !lessonManager.isPaused) {
                        handUpText.setText(getString(R.string.course_online_cancel_apply_open_video));
                    } else {
                        handUpText.setText(getString(R.string.course_online_screen_share));
                    }
                    handUpText.setTextColor(getResources().getColor(R.color.white));
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
                } else {
                    handUpText.setText(getString(R.string.course_online_screen_share));
                    handUpText.setTextColor(0x4cffffff);
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share_cant_open, 0, 0);
                }
            } else {
                handUpText.setText(getString(R.string.course_online_screen_share));
                handUpText.setTextColor(getResources().getColor(R.color.white));
                handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            }
        }
    }

    private void refreshPageStatuses() {
        if (pageList == null || pageList.size() <= 1) {
            return;
        }
        for (int i = 0; i < pageList.size(); i++) {
            if (i != 0) {
                PageViewData pageViewData = pageList.get(i);
                if (pageViewData == null) {
                    continue;
                }
                for (UserStatusData statusData : pageViewData) {
                    if (i == currentMode) {
                        showAllMenuView(statusData, false);
                    } else {
                        showAllMenuView(statusData, true);
                    }
                }
            }
        }
    }

    private void loadMeetingInfo() {
        MeetingRepository.getMeeting(this,
                courseId,
                puid,
                lastSharedUrl,
                virtualBgUrl, new Observer<Resource2<TData<MeetingBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<MeetingBean>> resource) {
                        boolean success = resource.isSuccess();
                        String errorMsg = "";
                        if (success) {
                            TData<MeetingBean> tData = resource.data;
                            if (tData != null && tData.getResult() == 1) {
                                MeetingBean data = tData.getData();
                                if (data != null) {
                                    MeetClass meetClass = data.meetClass;
                                    if (meetClass != null && !TextUtils.isEmpty(meetClass.courseId)) {
                                        LesssonOnlineActivitySw.invokeHandleCourseMeeting(LesssonOnlineActivitySw.this, data.meetClass.courseId, data);
                                    } else {
                                        LesssonOnlineActivitySw.invokeHandleNormalMeeting(LesssonOnlineActivitySw.this, data);
                                    }
                                } else {
                                    ToastUtils2.showToast(LesssonOnlineActivitySw.this, "");
                                    finish();
                                }
                            } else {
                                if (tData != null) {
                                    errorMsg = tData.getErrorMsg();
                                }
                                String message = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
                                ToastUtils2.showToast(LesssonOnlineActivitySw.this, message);
                                finish();
                            }
                        } else if (resource.isError()) {
                            Throwable error = resource.error;
                            if (error != null) {
                                errorMsg = ErrorMessages.toUserMessage(error);
                            }
                            String message = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
                            ToastUtils2.showToast(LesssonOnlineActivitySw.this, message);
                            finish();
                        }
                    }
                });
    }

    private void refreshUnreadBadge() {
        String topicName = lessonManager.channelName3;
        if (!TextUtils.isEmpty(topicName)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(topicName);
            if (conversation != null) {
                int conversationCount = conversation.getUnreadMsgCount();
                if (conversationCount > 0) {
                    String text;
                    if (conversationCount > 99) {
                        text = "99+";
                    } else {
                        text = String.valueOf(conversationCount);
                    }
                    chatText.setText(text);
                    leaveText.setText(text);
                    leaveText.setVisibility(View.VISIBLE);
                    chatText.setVisibility(View.VISIBLE);
                } else {
                    chatText.setVisibility(View.GONE);
                    leaveText.setVisibility(View.GONE);
                }
            } else {
                chatText.setVisibility(View.GONE);
                leaveText.setVisibility(View.GONE);
            }
        }
        if (onlineDialog != null) {
            onlineDialog.refreshSettingAdapter();
        }
    }

}
