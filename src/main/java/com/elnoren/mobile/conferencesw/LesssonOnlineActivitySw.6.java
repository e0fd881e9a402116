package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util.Callback2;
import app.cache.store.Logger2;
import app.insets.WindowInsetsOwner;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageReceiver;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.base.toast.ToastUtils2;
import app.chat.model.SubjectHolder;
import app.attachment.videoupload.ClazzRepository;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ChatManager;
import app.mobile.chat.info.ConversationInfo;
import app.course.agora.UserStatusManager;
import app.course.agora.CourseOnlineConfig;
import app.mobile.meeting.event.LeaveGroupEvent;
import app.mobile.meeting.event.MeetingEndEvent;
import app.mobile.meeting.event.SetLeaveButtonEvent;
import app.meeting.ui.MeetPagerAdapter;
import app.conference.error.ErrorCode;
import app.list.LocaleManager;
import app.note.launch.NoteLauncher;
import note.detail.FeedbackPopupWindow;
import app.mobile.note.detail.MorePopupWindow;
import app.mooc.course.net.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener,
        LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener,
        RaiseHandListView.RaiseHandOperateListener {
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();

    public RelativeLayout tileLayout;
    public MeetViewPager meetViewPager;
    public TextView lessonTitleText;
    public LessonGroupView groupView;
    public TextView hideLabel;

    public LessonOnlineManager lessonManager;
    public MeetPagerAdapter chatAdapter;
    public FeedbackPopupWindow contentController;
    public MorePopupWindow topPopup;

    public TextView groupNameText;
    public View dividerLine;
    public View maskView;

    public SensorEventListener sensorListener;
    public View.OnClickListener clickListener;

    public String lastSharedUrl;
    public String courseId;
    public String puid;
    public String chatName;
    public boolean isSessionStarted;
    public int lastState;  // 麦克风状态
    public int selectedPage;  // 视频状态
    public String screenShareUrl;
    public String virtualBgUrl;
    public boolean handRaised;
    public boolean cameraOn2;


    public Handler handler;

    public float lastDstX;
    public MessageReceiver activityCallback;


    public ArrayList<PageViewData> pageList;
    public boolean cameraOn;

    public long lastActionTime;
    public int currentMode;
    public float density;

    public ImageView orientationImage;
    public TextView micTextView;
    public ImageView avatarIcon;
    public RelativeLayout bottomLayout;
    public TextView chatText;
    public ImageView backImage;

    public final int audioMode;
    public final int gestureThird;
    public final int chatMode;
    public final int cellWidth;
    public final int backgroundRequestCode;
    public RelativeLayout topLayout;
    public RelativeLayout callApplyAnchor;
    public RelativeLayout bottomRelativeLayout;
    public LinearLayout openLayout;
    public TextView countTextView;
    public TextView activeListText;
    public TextView cameraLabelView;
    public LinearLayout discussLayout;
    public int reloadCount;
    public RaiseHandListView raiseHandListView;
    public TextView contentText;

    public boolean groupTalkEnabled;
    public LesssonOnlineActivitySw activity;
    public ImageView micIcon;
    public TextView micLabelView;

    @Override
    public void onBackPressed() {
        if (UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid()) && CourseOnlineConfig.isAllowToLeave == 0) {
            showTeacherLeaveTip();
        } else {
            exitWithPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(tag, "onActivityResult: " + requestCode + ", result code: " + resultCode);
        // Request 1002 returns from the overlay-permission screen. Settings.canDrawOverlays exists
        // only from API 23, hence the version check. When permission is granted the lesson moves
        // into the floating view and this screen closes.
        if (requestCode == 1002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                lessonManager.showFloatView();
                finish();
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            // Request 1003 carries a new meeting and class selection. Spectators get no group mode
            // view, so they stop here.
            UserStatusData selfStatus = UserStatusManager.getInstance().getSelfStatus();
            if (selfStatus != null && selfStatus.getRole() == MeetRole.SPECTATOR) {
                return;
            }
            if (data != null) {
                String uuid = data.getStringExtra("meet_uuid");
                String classId = data.getStringExtra("meet_classId");
                String activityId = data.getStringExtra("activityId");
                String activityId2 = data.getStringExtra("meet_activityId");
                int type = data.getIntExtra("type", -1);
                String theme = data.getStringExtra("theme");

                try {
                    // Both activity ids must parse as longs before the manager is updated. A null
                    // or non-numeric extra throws, and the group view is then left as it was.
                    long uActivityId = Long.parseLong(activityId);
                    long uActivityId2 = Long.parseLong(activityId2);

                    LessonOnlineManager.getInstance(this).updateMeetingInfo(uuid, classId, uActivityId, uActivityId2, type, theme);
                    groupView.updateModeView();
                    groupView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
        // Request 10086 returns from the screen-capture consent. Anything other than a SUCCESS
        // code, including null, shows a failure toast.
        if (requestCode == 10086 && data != null) {
            ErrorCode errorCode = lessonManager.handleScreenShareResult(true, data);
            if (errorCode == null || errorCode.getCode() != ErrorCode.SUCCESS.getCode()) {
                ToastUtils2.show(activity, getString(R.string.control_failed));
            }
        }

        // Request 1010 is like 1002, but opens a note for the current meet code after showing the
        // float view. It returns early, so none of the later checks run for this request.
        if (requestCode == 1010 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                lessonManager.showFloatView();
                NoteLauncher.fetchNoteAndLaunch(this, null, 11, lessonManager.getMeetCode(), null, false, true, true, true, true, null, false, -1, "", null, null, "", "", "", 0, "");
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Request 1011 only needs the pager pages redrawn.
        if (requestCode == 1011) {
            chatAdapter.notifyDataSetChanged();
        }

        // Request 65299 returns a contact selection through DataHolder, keyed by the id in the
        // intent. Every non-empty list becomes its own JSON array: personList, deptList,
        // clazzList, groupList or chatGroupList. Lists that are empty or null are left out.
        if (requestCode == 65299 && resultCode == RESULT_OK && data != null) {
            String dataHolderId = data.getStringExtra("_data_holder_id_sel_person");
            if (!TextUtils.isEmpty(dataHolderId)) {
                SelPersonInfo selPersonInfo = DataHolder.get(dataHolderId, SelPersonInfo.class).getData();
                if (selPersonInfo != null) {
                    ArrayList<ContactPersonInfo> list_person = selPersonInfo.list_person;
                    ArrayList<ContactsDepartmentInfo> list_dept = selPersonInfo.list_dept;
                    ArrayList<Clazz> list_clazz = selPersonInfo.list_clazz;
                    ArrayList<Group> list_group = selPersonInfo.list_group;
                    ArrayList<AttChatGroup> list_chat_group = selPersonInfo.list_chat_group;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (list_person != null && !list_person.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactPersonInfo personInfo : list_person) {
                                JSONObject jsonObjectItem = new JSONObject();
                                jsonObjectItem.put("name", personInfo.getName());
                                jsonObjectItem.put("pic", personInfo.getPic());
                                jsonObjectItem.put("puid", personInfo.getPuid());
                                jsonArray.put(jsonObjectItem);
                            }
                            jsonObject.put("personList", jsonArray);
                        }

                        if (list_dept != null && !list_dept.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactsDepartmentInfo departmentInfo : list_dept) {
                                JSONObject jsonObjectItem = new JSONObject();
                                jsonObjectItem.put("id", departmentInfo.getId());
                                jsonObjectItem.put("name", departmentInfo.getName());
                                jsonObjectItem.put("custom", departmentInfo.getCustom());
                                jsonArray.put(jsonObjectItem);
                            }
                            jsonObject.put("deptList", jsonArray);
                        }

                        if (list_clazz != null && !list_clazz.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Clazz clazz : list_clazz) {
                                JSONObject jsonObjectItem = new JSONObject();
                                jsonObjectItem.put("id", clazz.id);
                                jsonObjectItem.put("name", clazz.name);
                                jsonArray.put(jsonObjectItem);
                            }
                            jsonObject.put("clazzList", jsonArray);
                        }

                        if (list_group != null && !list_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Group group : list_group) {
                                JSONObject jsonObjectItem = new JSONObject();
                                jsonObjectItem.put("id", group.getId());
                                jsonObjectItem.put("name", group.getName());
                                jsonObjectItem.put("bbsid", group.getBbsid());
                                // A group without a logo is sent without a "pic" key, not with a
                                // null value.
                                if (group.getLogo_img() != null) {
                                    jsonObjectItem.put("pic", group.getLogo_img().getImgUrl());
                                }
                                jsonArray.put(jsonObjectItem);
                            }
                            jsonObject.put("groupList", jsonArray);
                        }

                        if (list_chat_group != null && !list_chat_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (AttChatGroup chatGroup : list_chat_group) {
                                JSONObject jsonObjectItem = new JSONObject();
                                jsonObjectItem.put("id", chatGroup.getGroupId());
                                jsonObjectItem.put("name", chatGroup.getGroupName());
                                // A chat group's avatar list is copied element by element into an
                                // "avatar" array. It is omitted when empty.
                                if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                                    JSONArray jsonArray1 = new JSONArray();
                                    for (int j = 0; j < chatGroup.getListPic().size(); j++) {
                                        jsonArray1.put(chatGroup.getListPic().get(j));
                                    }
                                    jsonObjectItem.put("avatar", jsonArray1);
                                }
                                jsonArray.put(jsonObjectItem);
                            }
                            jsonObject.put("chatGroupList", jsonArray);
                        }

                        // The web viewer opens only if at least one list was non-empty. The body
                        // pairs the current meet members with the selection, for example
                        // {"meetMembers":...,"contactSelection":{"personList":[...]}}.
                        if (jsonObject.length() > 0) {
                            JSONObject jsonBodyObj = new JSONObject();
                            jsonBodyObj.put("meetMembers", getMeetMembers());
                            jsonBodyObj.put("contactSelection", jsonObject);
                            launchWebViewer(NBSJSONObjectInstrumentation.toString(jsonBodyObj));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the pager after rotation. Landscape sets layoutMode 2 and portrait sets 1. A new
     * adapter is created and refilled from the current user status list, so the pages match the
     * new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.applySavedLocale(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The values passed to applyLayoutPadding match Configuration.ORIENTATION_LANDSCAPE
            // (2) and ORIENTATION_PORTRAIT (1).
            LessonOnlineManager.layoutMode = 2;
            micIcon.setImageResource(R.drawable.icon_meet_oritation_change_land);
            applyLayoutPadding(2);

        } else {
            micIcon.setImageResource(R.drawable.icon_meet_oritation_change);
            LessonOnlineManager.layoutMode = 1;
            applyLayoutPadding(1);
        }
        // The adapter is replaced rather than reused, so pages laid out for the old orientation
        // are not kept.
        chatAdapter = new MeetPagerAdapter(this);
        chatAdapter.setCallback(this);
        updateMeetingPages(UserStatusManager.getInstance().getUserStatusList());
        chatAdapter.setPendingPages(pageList);
        meetViewPager.setAdapter(chatAdapter);
        updateLiveState(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LesssonOnlineActivitySw.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setEnabled(false);
        setContentView(R.layout.activity_lesson_online_sw);
        addMessageReceiver(activityCallback);

        // Lets the lesson screen appear over the lock screen, turn the display on and keep it on
        // for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Draws behind the status bar with a transparent status bar color. Top padding is added
        // back separately in portrait.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(0);

        // Intent extras are stored under names that differ from their keys. The field names are
        // kept as they are, and each key is the source of truth.
        lastSharedUrl = getIntent().getStringExtra("channel");
        courseId = getIntent().getStringExtra("courseid");
        puid = getIntent().getStringExtra("classid");
        chatName = getIntent().getStringExtra("uuid");
        isSessionStarted = getIntent().getBooleanExtra("fromPop", false);
        lastState = getIntent().getIntExtra("audioStatus", 0);
        selectedPage = getIntent().getIntExtra("videoStatus", 0);
        screenShareUrl = getIntent().getStringExtra("jobUrl");
        virtualBgUrl = getIntent().getStringExtra("ext");
        handRaised = getIntent().getBooleanExtra("isWaitingAllowed", false);
        cameraOn = getIntent().getBooleanExtra("isTeacherJoined", false);
        initSensor();
        initViews();
        requestMeetPermissions();
        // Registered here and unregistered in onDestroy. The @Subscribe methods are only called
        // between the two.
        EventBus.getDefault().register(this);
        observeWindowInsets();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onDestroy() {
        // Removes this activity from the lesson manager so its callbacks no longer reach a
        // destroyed screen.
        super.onDestroy();
        if (topPopup != null) {
            topPopup.dismiss();
        }
        lessonManager.removeListener((LessonOnlineManager.LessonOnlineListener) this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        finish();
    }

    /**
     * After leaving a group, the member count and role view are refreshed. A missing self status
     * is treated as STUDENT.
     */
    @Subscribe
    public void onMeetingLeaveGroup(LeaveGroupEvent event) {
        updateGroupMemberCount();
        UserStatusData uData = UserStatusManager.getInstance().getSelfStatus();
        updateGroupStatusRole(uData == null ? MeetRole.STUDENT : uData.getRole());
        LessonOnlineManager.getInstance(this).setGroupLeft(true);
    }

    @Subscribe
    public void onMeetingMsgUnread(final SubjectHolder holder) {
        // The badge check waits 100 ms before comparing the message subject with the meeting's
        // chat id. Only messages for this meeting's chat update the unread badge.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(holder.getSubject(), LesssonOnlineActivitySw.getMeetingInfo(LesssonOnlineActivitySw.this).chatId)) {
                    LesssonOnlineActivitySw.updateUnreadBadge(LesssonOnlineActivitySw.this);
                }
            }
        }, 100L);
    }

    @Override
    public void onMemberCountUpdated(final int count) {
        // Member count callbacks may come from a non-UI thread, so the title update is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LesssonOnlineActivitySw.updateTitleContent(LesssonOnlineActivitySw.this, count);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The hide label shows only on page 0, only when it has text and only while cameraOn2 is
     * false. Other pages always hide it.
     */
    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        currentMode = position;
        if (currentMode == 0) {
            if (TextUtils.isEmpty(hideLabel.getText()) || cameraOn2) {
                hideLabel.setVisibility(View.GONE);
            } else {
                hideLabel.setVisibility(View.VISIBLE);
            }
        } else {
            hideLabel.setVisibility(View.GONE);
        }
        refreshTopBar();
        refreshBottomBar();
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPause() {
        // groupTalkEnabled is true only between onResume and onPause, that is, while the screen is
        // in the foreground.
        groupTalkEnabled = false;
        super.onPause();
        unregisterSensor();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LesssonOnlineActivitySw.class.getName());
        groupTalkEnabled = true;
        // Coming back to the foreground closes the floating window, because the full screen now
        // shows the lesson. onStart does the same.
        lessonManager.dismissFloat();
        updateGroupMemberCount();
        super.onResume();
        // The sensor is registered only when a focused user exists and is not this device's own
        // virtual uid.
        if (UserStatusManager.getInstance().getFocusedUser() != null && !UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            registerSensor();
        }
        notifyLiveStateChanged(lessonManager.isLiveOpen);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetLeaveButton(SetLeaveButtonEvent event) {
        updateHandIcons();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LesssonOnlineActivitySw.class.getName());
        super.onStart();
        lessonManager.dismissFloat();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onSwipeToCloseBefore() {
        onBackPressed();
    }

    /**
     * Landscape drops the top padding. Portrait uses reloadCount as the top inset under the
     * transparent status bar.
     */
    private void applyLayoutPadding(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tileLayout.setPadding(0, 0, 0, tileLayout.getPaddingBottom());
        } else {
            tileLayout.setPadding(0, reloadCount, 0, tileLayout.getPaddingBottom());
        }
    }

    /**
     * The mic label stays white unless all of these hold: everyone is muted, self-unmute is off,
     * hand-raise speaking is off, and this user has no role assignment. In that case it is dimmed
     * when the self status is missing or contains status 2.
     */
    public void updateMicTextColor() {
        if (CourseOnlineConfig.isMuteAll != 1 || CourseOnlineConfig.isAllowUnmuteSelf == 1 || CourseOnlineConfig.isAllowStudentHandsUpSpeak != 0 ||
                !UserStatusManager.hasNoRoleAssignment(String.valueOf(UserStatusManager.getInstance().selfUid))) {
            micTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            UserStatusData uData = UserStatusManager.getInstance().getSelfStatus();
            if (uData == null || uData.containStatus(2)) {
                micTextView.setTextColor(1291845631);
            } else {
                micTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        if (meetViewPager != null) {
            return meetViewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Acts only while the speaker is on. It then refreshes the state and shows the ear icon in its
     * inactive state.
     */
    public void disableSpeakerEar() {
        if (lessonManager.isSpeakerOn()) {
            lessonManager.refreshState();
            orientationImage.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
            orientationImage.setActivated(false);
        }
    }

    public void openTopicDiscussion() {
        // Both openers first resolve the chat's course info through saveTeachers. Errors are
        // ignored, so nothing opens on failure.
        saveTeachers(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // The topic discussion screen opens only when a class can be resolved for the
                // course info.
                if (LesssonOnlineActivitySw.getClazz(LesssonOnlineActivitySw.this, chatCourseInfo) != null) {
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, ClassTopicDiscussionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("course", LesssonOnlineActivitySw.getClazz(LesssonOnlineActivitySw.this, chatCourseInfo).course);
                    bundle.putParcelable("curClazz", LesssonOnlineActivitySw.getClazz(LesssonOnlineActivitySw.this, chatCourseInfo));
                    intent.putExtras(bundle);
                    LesssonOnlineActivitySw.this.startActivity(intent);
                }
            }

            @Override
            public void onError2(int code, String msg) {

            }
        });
    }

    public void openCourseQuestion() {
        Logger2.getInstance().getLogger().i(tag, "courseQuestion");
        saveTeachers(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // The question URL gets course id, class id, puid, uid and then the fixed values 1
                // and 0, in that order, to match the format string's placeholders.
                String pullUrl = String.format(ApiUrls.getCourseQuestionUrl(),
                        chatCourseInfo.courseid, chatCourseInfo.classid, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        AccountManager.getInstance().getCurrentAccount().getUid(), 1, 0);
                LesssonOnlineActivitySw.this.openCourseQuestionPage(pullUrl, chatCourseInfo);
            }

            @Override
            public void onError2(int code, String msg) {

            }
        });
    }

    // Looks up the course info of a chat, falling back to the current lesson's course and class.
    private ChatCourseInfo getChatCourseInfo(String chatId) {
        // Tries the class repository first, then the conversation. If both return null, it builds
        // the info from the lesson manager's class and course.
        ChatCourseInfo info = ClazzRepository.getInstance(this).getCourseInfo(chatId);
        ConversationInfo conversation = ChatManager.getConversation(chatId);
        if (info == null) {
            info = ConversationManager.getInstance(this).findCourseInfo(conversation);
        }
        if (info == null) {
            info = new ChatCourseInfo();
            info.setChatid(chatId);
            info.setClassid(lessonManager.getClassId());
            info.setClazzName(lessonManager.getClazzName());
            info.setCourseid(lessonManager.getCourseId());
        }
        return info;
    }

    /**
     * A one-shot observer that removes itself after the first change. The first non-null group
     * data is kept in the manager and never overwritten here.
     */
    private void observeGroupState(final int mode) {
        LessonOnlineManager.getInstance(this).getGroupLiveData().observe(this, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData groupData) {
                if (groupData != null) {
                    if (LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).groupData == null) {
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).groupData = groupData;
                    }
                }
                // Teachers get the group mode view. Other roles are sent to a join dialog.
                if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).updateModeView();
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    long groupId = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupId2();
                    if (groupId >= 0 && groupId >= 0) {
                        // The more-popup is closed first so it does not sit over the join dialog.
                        if (LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this) != null
                                && LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this).isShowing()) {
                            LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this).dismiss();
                        }

                        // Modes 0 and 1 always offer to join a group. Mode 2 offers it only when
                        // the group id is positive, and otherwise shows a no-group tip.
                        if (mode == 0 || mode == 1) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).showJoinGroupDialog();
                        } else if (mode == 2) {
                            if (groupId > 0) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).showJoinGroupDialog();
                            } else {
                                LesssonOnlineActivitySw.showNoGroupTip(LesssonOnlineActivitySw.this);
                            }
                        }
                    }

                }
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupLiveData().removeObserver(this);
            }
        });

    }

    private void launchWebViewer(String contactJsonObj) {
        WebViewerParams webParams = new WebViewerParams();
        // The result page URL is filled with the lesson uuid. The contact JSON is sent as post
        // fields, not in the URL.
        webParams.setUrl(String.format(LessonOnlineManager.RESULT_PAGE_URL, LessonOnlineManager.getInstance(this).getUuid()));
        webParams.setUseClientTool(1);
        String cHexString = buildCompareParams(contactJsonObj);
        webParams.setPostFields(cHexString);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivity(intent);
    }

    /**
     * Leaves the channel with the given result code before closing the screen.
     */
    private void leaveLesson(int resultCode) {
        lessonManager.leaveChannel(false, resultCode);
        finish();
    }

    /**
     * Static bridges let inner and outer callers reach the instance methods through an explicit
     * activity reference.
     */
    public static void deliverData(LesssonOnlineActivitySw sw, TData data) {
        sw.handleData(data);
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static float setLastDstX(LesssonOnlineActivitySw sw, float value) {
        sw.lastDstX = value;
        return value;
    }

    public static void showVideoApplyTip(LesssonOnlineActivitySw sw, List list) {
        sw.updateVideoApplyTip(list);
    }

    public static void refreshMembers(LesssonOnlineActivitySw sw, List list) {
        sw.updateMembers(list);
    }

    public static void refreshRaiseHands(LesssonOnlineActivitySw sw, List list) {
        sw.updateRaiseHandList(list);
    }

    private void updateVideoApplyTip(List<RaiseHandsPerson> list) {
        // An empty or null list hides the apply banner. Otherwise the count is put before the tip
        // text, for example 3 applicants gives "3" followed by the text.
        if (list != null && !list.isEmpty()) {
            String tip = list.size() + "\u4eba\u6b63\u5728\u7533\u8bf7 \u5f00\u542f\u89c6\u9891";
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            // Colour -1 is 0xFFFFFFFF, opaque white, applied to the last four characters of the
            // tip. If the tip text changes, the offset 4 must change with it.
            builder.setSpan(new ForegroundColorSpan(-1), tip.length() - 4, tip.length(), 34);
            countTextView.setText(builder);
            openLayout.setVisibility(View.VISIBLE);
            return;
        }
        openLayout.setVisibility(View.GONE);
    }
}
