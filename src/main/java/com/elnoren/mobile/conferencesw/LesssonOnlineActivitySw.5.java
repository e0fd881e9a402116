package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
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
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Comparator;
import java.util.List;

import app.util.Callback2;
import app.cache.store.Logger2;
import app.insets.WindowInsetsOwner;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.base.lifecycle.MessageReceiver;
import app.base.util.StringUtil;
import app.base.widget.ToastHelper;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.UserStatusManager;
import app.datalist.ListRequestCodes;
import app.image3.WebViewLauncher;
import app.list.LocaleManager;
import app.meeting.ui.MeetPagerAdapter;
import app.permission.PermissionRequester;
import app.util2.ToastUtils2;
import app.mooc.course.net.api.ApiUrls;
import note.detail.FeedbackPopupWindow;

/**
 * 在线直播页面
 */
@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner, LessonOnlineManager.LessonOnlineListener,
        MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener, LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener, RaiseHandListView.RaiseHandOperateListener {
    public static final int requestMemberCode = 1008;
    public RelativeLayout callApplyLayout;
    public String courseId;
    public TextView contentText;
    public RelativeLayout callApplyAnchor;
    public RelativeLayout bottomLayout;
    public LinearLayout raiseHandLayout;
    public LinearLayout openLayout;
    public ImageView speakerImage;
    public TextView countTextView;
    public FeedbackPopupWindow contentController;
    public LessonOnlineManager lessonManager;
    public LinearLayout contactLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout headerLayout;
    public int lastState;
    public SensorManager sensorManager;
    public Sensor accelerometerSensor;
    public LesssonOnlineActivitySw activity;
    public ImageView backImage;
    public TextView groupNameText;
    public LessonGroupView groupView;
    public TextView lessonTitleText;
    public MicStatusView micStatusView;
    public TextView videoTextView;
    public TextView micTextView;
    public TextView leaveText;
    public TextView chatText;
    public TextView callTextView;
    public ImageView avatarIcon;
    public PermissionRequester permissionRequester;
    public TextView micLabelView;
    public TextView hideLabel;
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int chatMode;
    public final int audioMode;
    public final int cellWidth;
    public final int backgroundRequestCode;
    public boolean handRaised;
    public boolean cameraOn;
    public float density;
    public boolean isSessionStarted;
    public boolean audioRequested;
    public boolean cameraOpened;
    public boolean groupTalkEnabled;
    public Comparator<UserStatusData> userComparator;
    public Handler handler;
    public MessageReceiver activityCallback;
    public SensorEventListener sensorListener;
    public View.OnClickListener clickListener;
    public long lastActionTime;

    private void observeRaiseHands() {
        lessonManager.getRaiseHandsLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPersonData) {
                // A null or empty pending list hides only the pending strip; the panel refresh
                // below still runs on every change, empty or not.
                if (raiseHandsPersonData == null || raiseHandsPersonData.isEmpty()) {
                    raiseHandLayout.setVisibility(View.GONE);
                    // The raise-hand list view is hidden only when the pending list, the history
                    // and the audience list are all null or empty; any one of them keeps it shown.
                    if ((lessonManager.getRaiseHandsHistory() == null || lessonManager.getRaiseHandsHistory().isEmpty())
                            &&(lessonManager.getRaiseHandsAudience() == null||lessonManager.getRaiseHandsAudience().isEmpty())){
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                } else {
                    updateRaiseHands(LesssonOnlineActivitySw.this, raiseHandsPersonData);
                }
                // Runs after both branches so the panel reflects the latest list even when it just
                // became empty.
                updateRaiseHandPanel(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static LinearLayout getOpenLayout(LesssonOnlineActivitySw sw) {
        return sw.openLayout;
    }

    private void observeContacts() {
        UserStatusManager.getInstance().getContactsLiveData().observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactPersonData) {
                if (contactPersonData == null || contactPersonData.isEmpty()) {
                    contactLayout.setVisibility(View.GONE);
                } else {
                    updateContactList(LesssonOnlineActivitySw.this, contactPersonData);
                }
                // Runs for both empty and non-empty contact lists so the shared panel stays in
                // step with the raise-hand observer, which makes the same call.
                updateRaiseHandPanel(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static LinearLayout getContactLayout(LesssonOnlineActivitySw sw) {
        return sw.contactLayout;
    }

    private void onInteractClick() {
        UserStatusData selfStatus = UserStatusManager.getInstance().getSelfStatus();
        // A null self status skips the spectator check and goes on to the chat login, so
        // interaction is blocked only for a known spectator role.
        if (selfStatus != null) {
            if (selfStatus.getRole() == MeetRole.SPECTATOR) {
                ToastHelper.show(this, getString(R.string.course_online_other_class_tip));
                return;
            }
        }
        // The chat client must be logged in before the group can be entered; the group is entered
        // only from the login success callback, and a login failure stops with a toast.
        if (!ChatManager.getInstance(this).hasLoggedInBefore()) {
            ChatManager.getInstance(this).login(new EMCallBack() {
                @Override
                public void onSuccess() {
                    invokeHandleEnterGroup(LesssonOnlineActivitySw.this);
                }

                @Override
                public void onError(int i, String s) {
                    ToastUtils2.show(LesssonOnlineActivitySw.this, "互动连接失败！");
                }

                @Override
                public void onProgress(int i, String s) {
                    ToastUtils2.show(LesssonOnlineActivitySw.this, "互动连接中...");

                }
            });
        } else {
            handleEnterGroup();
        }
    }

    public static LinearLayout getRaiseHandLayout(LesssonOnlineActivitySw sw) {
        return sw.raiseHandLayout;
    }

    private void openGroupChat() {
        Intent extras = new Intent();
        final String imGroupName = lessonManager.imGroupName;
        EMGroup group = EMClient.getInstance().groupManager().getGroup(imGroupName);
        // If the group is not in the local chat cache, the plain group chat is still opened by
        // name, unless the name is empty, in which case nothing opens.
        if (group == null) {
            Logger2.getInstance().getLogger().i(tag, "获取群聊信息失败");
            if (!TextUtils.isEmpty(imGroupName)) {
                ChattingActivity.startGroupChat(this, imGroupName);
            }
            return;
        }


        // The member-limit check applies only to groups with permission type none; for those, a
        // count equal to or above the maximum shows the limit tip instead of opening chat.
        if (group.getGroupPermissionType() == EMGroup.EMGroupPermissionType.none) {
            if (group.getMemberCount() >= group.getMaxUserCount()) {
                showMemberLimitTip();
                return;
            }
        }

        // Private groups, reply groups, or the global force flag route to the course chat screen
        // with course info; every other group opens the plain group chat.
        if (ConversationManager.isPrivateGroup(group) || ConversationManager.isReplyGroup(group) || (LessonOnlineManager.forceCourseChat)) {
            extras.putExtra("chatCourseInfo", buildChatCourseInfo(imGroupName));
            extras.putExtra("imGroupName", imGroupName);
            extras.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromLessonOnline);
            // Reorder-to-front brings an already running chat screen forward instead of stacking a
            // second one.
            extras.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CourseChatActivity.startChattingFromIntent(this, extras);
        } else {
            ChattingActivity.startGroupChat(this, imGroupName);
        }
    }

    public static ImageView getSpeakerImage(LesssonOnlineActivitySw sw) {
        return sw.speakerImage;
    }

    private void openLiveWeb() {
        Logger2.getInstance().getLogger().i(tag, "openLive...");
        if (lessonManager == null) {
            return;
        }
        String url = "https://k.example/app/live/addPage?uuid=" + lessonManager.getUuid();
        WebViewLauncher.openUrlWithCloseMode(this, "", url, 0);
    }

    public static void invokeRefreshViews(LesssonOnlineActivitySw sw) {
        sw.refreshViews();
    }

    private void updateOrientation() {
        // Screen mode 2 means portrait; every other mode value, including unset, forces landscape.
        if (LessonOnlineManager.screenMode == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static TextView getVideoTextView(LesssonOnlineActivitySw sw) {
        return sw.videoTextView;
    }

    private void selectGroup() {
        Logger2.getInstance().getLogger().i(tag, "selectGroup");
        String url = String.format("https://k.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s", lessonManager.getUuid(), lessonManager.getActivityId() + "", lessonManager.getClassId());
        openTitledUrl(url, getString(R.string.course_online_group_talk));
    }

    public static LessonOnlineManager getLessonManager(LesssonOnlineActivitySw sw) {
        return sw.lessonManager;
    }

    private void observeWindowInsets() {
        bindWindowInsets(getWindow().getDecorView());
        // The base paddings and margins are read once, before any insets are applied, so each
        // insets change adds to the original values instead of piling onto values already shifted
        // by earlier insets.
        final int contentPaddingTop = contentLayout.getPaddingTop();
        final int paddingEndValue = contentLayout.getPaddingEnd();
        final int topMarginValue = ((ViewGroup.MarginLayoutParams) callTextView.getLayoutParams()).topMargin;
        final int rightMarginValue = ((ViewGroup.MarginLayoutParams) callTextView.getLayoutParams()).rightMargin;
        final View mainView = findViewById(R.id.main);
        final int mainPaddingBottom = mainView.getPaddingBottom();
        final int mainPaddingEnd = mainView.getPaddingEnd();
        getInsets().observe(this, new Observer<WindowInsetsOwner.Insets>() {
            @Override
            public void onChanged(@Nullable WindowInsetsOwner.Insets insetsInfo) {
                int orientation = LesssonOnlineActivitySw.this.getResources().getConfiguration().orientation;
                // Assumes the insets value is never null; a null would throw here.
                getRaiseHandListView(LesssonOnlineActivitySw.this).setPadding(0,insetsInfo.bounds.top,0,0);
                RelativeLayout topLayout = getTopLayout(LesssonOnlineActivitySw.this);
                // In landscape the right inset (the side of a cutout or navigation bar) is added
                // to the end padding and right margin; in portrait the top inset goes to the
                // header and the bottom inset to the main view.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    topLayout.setPadding(topLayout.getPaddingStart(), topLayout.getPaddingTop(), paddingEndValue + insetsInfo.bounds.right, topLayout.getPaddingBottom());
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getCallTextView(LesssonOnlineActivitySw.this).getLayoutParams();
                    layoutParams.rightMargin = rightMarginValue + insetsInfo.bounds.right;
                    layoutParams.topMargin = topMarginValue + insetsInfo.bounds.top;
                    // The bottom padding here is set from the saved end padding, not the saved
                    // bottom padding.
                    mainView.setPadding(mainView.getPaddingStart(), mainView.getPaddingTop(),mainPaddingEnd + insetsInfo.bounds.right, mainPaddingEnd);
                } else {
                    // Portrait resets the header's start, end and bottom padding to 0 and keeps
                    // only the original top padding plus the top inset.
                    topLayout.setPadding(0, contentPaddingTop + insetsInfo.bounds.top, 0, 0);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getCallTextView(LesssonOnlineActivitySw.this).getLayoutParams();
                    layoutParams.topMargin = topMarginValue + insetsInfo.bounds.top;
                    // The right margin goes back to its original value so a landscape inset does
                    // not linger after rotating to portrait.
                    layoutParams.rightMargin = rightMarginValue;
                    mainView.setPadding(mainView.getPaddingStart(), mainView.getPaddingTop(), mainPaddingEnd, mainPaddingBottom + insetsInfo.bounds.bottom);
                }

            }
        });
    }

    public static void invokeRefreshLayout(LesssonOnlineActivitySw sw) {
        sw.refreshLayout();
    }

    private void showCallApplyPopup() {
        Logger2.getInstance().getLogger().i(tag, "showCallApplyPopup..");
        getCallApplyPopup().showAtAnchor(callApplyAnchor);
    }

    public void selectCoursePerson() {
        Logger2.getInstance().getLogger().i(tag, "courseSelPerson");
        loadCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // The format arguments are course id, class id, the literal 1, the current
                // account's puid, an empty string and 0, so the url template must take them in
                // that order.
                String url = String.format(ApiUrls.selectPersonUrl(), chatCourseInfo.courseid, chatCourseInfo.classid, 1, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        "", 0);
                LesssonOnlineActivitySw.this.loadCourseWebUrl(url, chatCourseInfo);
            }

            // A failed course-info load is ignored with no message to the user.
            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    public void sendCourseStatus() {
        loadCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Argument order for this template is course id, class id, puid, then 1 and 0.
                String url = String.format(ApiUrls.signTaskUrl(), chatCourseInfo.courseid, chatCourseInfo.classid,
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
                LesssonOnlineActivitySw.this.loadCourseWebUrl(url, chatCourseInfo);
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    @Override
    public void onScreenModeChanged() {
        updateOrientation();
    }

    public void sendCourseVote() {
        Logger2.getInstance().getLogger().i(tag, "courseVote");
        loadCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                String url = String.format(ApiUrls.quickVoteUrl(), chatCourseInfo.courseid, chatCourseInfo.classid);
                LesssonOnlineActivitySw.this.loadCourseWebUrl(url, chatCourseInfo);
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    public void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void toggleMic() {
        // While the group view is visible in mode 0 the mic button does nothing.
        if (groupView.getVisibility() == View.VISIBLE && groupView.getMode() == 0) {
            return;
        }
        // The activated state of the mic label picks the branch: not activated resumes the live
        // session, activated restarts and marks screen share active.
        if (!micTextView.isActivated()) {
            lessonManager.resumeLive(this);
        } else {
            lessonManager.restartScreenShare();
            lessonManager.setScreenShareActive(true);
        }
    }

    public void toggleVideo() {

        // Nothing happens until at least one user status is known and the panel view exists.
        if (UserStatusManager.getInstance().getUserStatusList().size() == 0) {
            return;
        }
        if (findPanelView() == null) return;

        UserStatusData status = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance()
                .selfUid);
        if (status != null) {
            // Status code 1 decides the action: if it is already present the camera prompt is
            // shown; otherwise the voice state is applied with the opposite of that flag, which is
            // always true in this branch.
            if (status.containStatus(1)) {
                lessonManager.showCameraPrompt(this);
            }else {
                lessonManager.applyVoiceState(!status.containStatus(1));
            }
        }
    }

    public void toggleSpeaker() {
        boolean enabled = lessonManager.switchToSpeaker();
        // The icon and state are refreshed only when switching to the speaker succeeds; a false
        // return leaves the current icon as it is.
        if (enabled) {
            lessonManager.refreshState();
            speakerImage.setImageResource(R.drawable.ic_conferencesw_speeker);
            speakerImage.setActivated(true);
        }
    }

    public void updateHandIcons() {
        // Teachers always see the back button and title; others see them only when the course
        // allows leaving (flag value 1).
        if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            backImage.setVisibility(View.VISIBLE);
            lessonTitleText.setVisibility(View.VISIBLE);

        }else {
            if (CourseOnlineConfig.isAllowToLeave == 1) {
                backImage.setVisibility(View.VISIBLE);
                lessonTitleText.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
                lessonTitleText.setVisibility(View.GONE);
            }

        }
    }

    public void showTeacherLeaveTip() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.course_online_teacher_not_allowed_leave);
        confirmDialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.show();
    }

    public void registerSensor() {
        // Registering and unregistering are both skipped on devices without an accelerometer, so
        // the two calls stay paired.
        if (accelerometerSensor != null) {
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensor() {
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public void onOpenCheckClick() {
        final boolean checked = groupView.openCheckBox.isChecked();

        // A checked box mutes the mic; an unchecked one unmutes it.
        if (checked) {
            setMicMuted(true);
        } else {
            setMicMuted(false);
        }
    }

    @Override
    public void onGroupTalkClick() {
        toggleGroupTalk();
    }

    @Override
    public void onMicClick() {
        toggleMic();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The stored locale is applied only when its string form is non-empty; otherwise the
        // context is used unchanged.
        if (StringUtil.isNotEmpty(LocaleManager.getLocale(newBase).toString())) {
            Context context = LocaleManager.attachLocale(newBase);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onHandStateUpdated() {
        // The hand state can be reported off the main thread, so the views are updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null manager is treated the same as hand lowered and shows the raise-hand icon
                // and text.
                if (lessonManager != null && lessonManager.isHandRaised) {
                    getHandImage(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conference_handdown);
                    getHandText(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_handdown));
                } else {
                    getHandImage(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conference_handup);
                    getHandText(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_handup));
                }
            }
        });
    }

    @Override
    public void onGroupSelect() {
        // Group selection is ignored until the session has started.
        if (isSessionStarted) {
            selectGroup();
        }
    }
}
