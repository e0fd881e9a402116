/*
 * Runs the live-lesson screen: it reads the launch extras, binds its views, asks for camera and
 * microphone access, and loads the meeting. For a course meeting it first loads the teacher list.
 * It then hands tokens and settings to the LessonOnlineManager singleton, which drives the call
 * and reports back through the LessonOnlineListener methods. Member statuses arrive as LiveData
 * from UserStatusManager and are sorted into pager pages: page 0 holds the focused user, and each
 * later page holds up to four members. Web-page messages under code 14720 start or end group
 * discussions and live pushes, while EventBus events end the meeting or refresh the unread badge.
 * Settings sit in static CourseOnlineConfig flags and static manager fields such as layoutMode,
 * and many views are reached under two field names that bindSplitViews binds, so that method must
 * run first in initViews.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageReceiver;
import app.cache.store.Logger2;
import app.course.agora.AgreeLinkLiveCallback;
import app.course.agora.CallApplyAdapter;
import app.course.agora.EndLinkLiveCallback;
import app.course.agora.UserStatusManager;
import app.insets.WindowInsetsOwner;
import app.meeting.ui.MeetPagerAdapter;
import app.popup.LessonCallApplyPopup;
import app.util.Callback2;
import app.util2.NumberUtils;
import app.util2.StringUtils3;
import account.ConfirmCallback;
import note.detail.FeedbackPopupWindow;
import note.detail.TopPopupWindow;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.view.MeetMainView;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import app.attachment.videoupload.ChatManager;
import chat.model.GroupWrapper;
import app.course.agora.CourseOnlineConfig;
import app.meeting.ui.QrCodeDialog;
import app.meeting.ui.ShareWebPageDialog;
import app.popup.LessonTitleSharePopup;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.base.lifecycle.ConfirmDialog;
import app.lib.base.util.PermissionHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.permission.request.PermissionRequester;
import app.util2.ToastUtils2;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetClass;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import app.net.Resource2;
import errors.ErrorMessages;
import app.mooc.course.net.api.ApiUrls;
import app.core.base.util.DisplayUtils;
import app.meet.api.HyDataUtil;
import app.core.mobile.meeting.MoreActions;
import app.core.mobile.meeting.popup.MorePopup;
import app.note.launch.NoteLauncher;
import app.image3.WebViewLauncher;
import org.json.JSONException;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import app.image3.BluetoothScoHelper;
import lib.mobile.app.lesson.LessonEventHelper;
import lib.mobile.app.lesson.panel.MemberPanel;
import app.util2.ToastUtils;
import android.content.Context;
import android.content.res.Configuration;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import app.core.util.lang.StringUtil;
import app.attachment.videoupload.ConversationManager;
import app.datalist.ListRequestCodes;
import app.list.LocaleManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.Toast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.chat.model.SubjectHolder;
import app.attachment.videoupload.ClazzRepository;
import com.elnoren.mobile.chat.ConversationInfo;
import app.mobile.meeting.event.LeaveGroupEvent;
import app.course.agora.events.MeetingEndEvent;
import app.mobile.meeting.event.SetLeaveButtonEvent;
import app.conference.error.ErrorCode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import android.graphics.Color;
import android.text.Spanned;
import app.datalist.AccountManager2;
import app.course.agora.ConferenceUrls;
import app.contacts.dao.ContactPersonInfoDao;
import app.util2.CommonUtils2;
import app.swipeback.view.ViewUtils2;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import android.graphics.drawable.Drawable;
import com.elnoren.mobile.conferencesw.bean.CourseTeacher;
import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.TeacherBean;
import com.elnoren.mobile.conferencesw.bean.TeacherPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import app.net.ApiClient;
import app.contacts.load.UserLoadManager;
import lib.mobile.course.live.event.LiveEvent;
import app.course.agora.roles.RoleAssignment;
import app.meet.api.MeetApi;
import io.agora.rtc.IRtcEngineEventHandler;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import app.insets.WindowInsetsHelper;
import app.course.live.CourseSessionRecorder;


/**
 * 在线直播页面
 */
@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner, LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener, LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener, RaiseHandListView.RaiseHandOperateListener {
    /**
     * Handler message that clears and hides the speaking-users line. updateSpeakingUsers posts it
     * two seconds after the last report that had a speaker, and removes a pending one while
     * someone is still talking. It shares its value with MSG_SCREEN_SHARE.
     */
    public static final int requestMemberCode = 1008;
    /**
     * Handler message that hides the bars into full screen. updateLiveState and
     * onAdapterDataChanged post it three seconds ahead, and enterFullScreen removes any copy still
     * pending, so only one hide is queued at a time. It shares its value with MSG_REFRESH.
     */
    public static final int requestTeacherCode = 1009;
    public static final int PAGE_SIZE = 10;
    public static final int REFRESH_DELAY_MS = 1000;

    /**
     * Joins the meeting of a web page: the room id is the channel, and the extras are the ones
     * onCreate reads. The rtc/rtm tokens and limits are fetched again by LessonOnlineManager.
     */
    public static void startMeeting(Context context, String rtcAppid, String meetingRoomId, String videoToken,
                                    String screenToken, String rtmToken, String courseId, String uuid,
                                    int audioStatus, int videoStatus, String classId, int hostLimit,
                                    String statPointerUrl, String statTalkPointerUrl, String sharePointerUrl,
                                    int compareMemLimit, int compareChosenMemLimit, String jobUrl, String orgCode) {
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        // onCreate reads "channel" into lastSharedUrl, "classid" into puid and "uuid" into
        // chatName, so these keys must stay in step with the getStringExtra calls there. The
        // tokens and limit arguments of this method are not put into the intent.
        intent.putExtra("channel", meetingRoomId);
        intent.putExtra("courseid", courseId);
        intent.putExtra("classid", classId);
        intent.putExtra("uuid", uuid);
        // audioStatus becomes lastState, where 1 makes initMicStatus show the mic as open.
        // videoStatus becomes selectedPage, and both are later handed to setLiveParams with the
        // channel.
        intent.putExtra("audioStatus", audioStatus);
        intent.putExtra("videoStatus", videoStatus);
        intent.putExtra("jobUrl", jobUrl);
        context.startActivity(intent);
    }

    /**
     * Joins a meeting held in a chat room: the chat room id stands where a meeting's uuid does.
     */
    public static void startChatRoomMeeting(Context context, String meetingRoomId, String chatRoomId) {
        // This intent carries no "courseid" or "classid", so courseId and puid stay null when
        // loadMeetingInfo asks for the meeting by channel.
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        intent.putExtra("channel", meetingRoomId);
        intent.putExtra("uuid", chatRoomId);
        context.startActivity(intent);
    }

    /**
     * Brings the running meeting back to the front, as a tap on its floating window does.
     */
    public static void backToMeeting(Context context) {
        Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
        // With REORDER_TO_FRONT, a running instance in the task is moved forward instead of being
        // created again. onNewIntent only calls super, so no extra of this intent is read.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
    /**
     * Starts as the "classid" extra and is passed to getMeeting as the class. applyMeetingBean
     * later overwrites it with the meeting's class id, which the waiting screens receive.
     */
    public String puid;
    public RelativeLayout callApplyLayout;
    /**
     * Starts as the "uuid" extra (the chat room id for a chat-room meeting), and applyMeetingBean
     * overwrites it with the meeting's course id.
     */
    public String chatName;
    /**
     * Course id from the "courseid" extra. getMeeting receives it, and so do the waiting screens
     * started from applyMeetingBean.
     */
    public String courseId;
    public TextView hintView;
    public RelativeLayout headLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout groupBarLayout;
    public LinearLayout groupLayout;
    public LinearLayout tabLayout;
    public MeetPagerAdapter pagerAdapter;
    public LinearLayout raiseHandLayout;
    public ImageView groupArrowImage;
    public TextView countView;
    public CirclePageIndicator pageIndicator;
    public TopPopupWindow topPopup;
    public TextView titleView;
    /**
     * The LessonOnlineManager singleton. initViews sets it before loadMeetingInfo runs, and its
     * callbacks read it, so most methods expect it to be non-null after onCreate.
     */
    public LessonOnlineManager lessonManager;
    public LinearLayout recordLayout;
    /**
     * Holds the "channel" extra, the meeting room id. It is sent to getMeeting and setLiveParams
     * and handed to the waiting screens.
     */
    public String lastSharedUrl;
    public LessonCallApplyPopup callApplyPopup;
    public LinearLayout discussLayout;
    public RelativeLayout bottomBarLayout;
    public TextView leaveView;
    public RelativeLayout cameraWrapLayout;
    public NBSTraceUnit traceUnit;
    public TextView cameraText;
    public LinearLayout bottomMenuLayout;
    public View dividerLine;
    /**
     * Not read in this class.
     */
    public int currOrientation;
    public RelativeLayout cameraLayoutBottom;
    public TextView cameraLabelView;
    public ImageView backImage;
    public RelativeLayout raiseHandLayout2;
    public ImageView helpImage;
    public RelativeLayout cameraLayout;
    public ImageView addNoteView;
    public RelativeLayout headTopLayout;
    public FeedbackPopupWindow feedbackPopup;
    public MeetViewPager meetViewPager;
    /**
     * Not read in this class. The shown page index lives in currentMode.
     */
    public int currentPage;
    /**
     * Index of the pager page on screen. Page 0 is the focus page, and pages 1 and up hold
     * members. refreshPageStatuses receives video only for members on this page, and
     * updateSpeakingUsers shows the speaking line only while it is 0.
     */
    public int currentMode;
    public int firstAllCount;
    public View bySplit;
    public TextView micLabelView;
    public SensorManager sensorManager;
    public Sensor lightSensor;
    /**
     * Set to this at the top of initViews. Permission checks and toasts use it as their Context,
     * so it is null if those run before initViews.
     */
    public LesssonOnlineActivitySw activity;
    public RelativeLayout overContentLayout;
    public AudioManager audioManager;
    public int memberCount;
    public ImageView micIcon;
    public String meetingCode;
    public String meetingTitle;
    public TextView tileView;
    public TextView rightTextView;
    public TextView recordStatusView;
    public LessonGroupView groupView;
    public HelpMessageView helpMessageView;
    public MicStatusView micStatusView;
    public TextView micTextView;
    public TextView cameraText2;
    public TextView actionTextView;
    public LinearLayout addLayout;
    public TextView tipView;
    public TextView requestTipView;
    public TextView waitingCountView;
    public LessonOnlineDialog onlineDialog;
    public ImageView avatarIcon;
    public RelativeLayout requestTipLayout;
    public ConfirmCallback confirmCallback;
    public ImageView callTeacherImageView;
    public TextView memberTitleView;
    public TextView callApplyCountView;
    public TextView chatCountView;
    public RaiseHandListView raiseHandListView;
    public LinearLayout waitingMemberLayout;
    /**
     * The own status whose LiveData bindSelfStatus observes. It is replaced only when a different
     * object arrives, and the old observers are removed first.
     */
    public UserStatusData selfStatus;
    public View maskView;
    /**
     * 日志标记
     */
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int screenShareMode = 1001;
    public final int callStatusMode = 1002;
    public final int audioMode = 1003;
    public final int backgroundRequestCode = 1010;
    public final int gestureThird = 1011;
    public final int chatMode = 1012;
    /**
     * Set true by setStreamingState once the RTMP push reports success. It is set false on push
     * failure or when the web page ends the live.
     */
    public volatile boolean streaming = false;
    /**
     * Pages of the meeting pager. The pageList field further down is initialised with this same
     * object, so both names see every clear and add.
     */
    public ArrayList<PageViewData> pageDataList = new ArrayList<>();
    /**
     * From the "fromPop" extra. When true, a granted permission refreshes the running session
     * through updateOnlineState instead of starting the engine, and initMicStatus keeps the mic
     * view as it is.
     */
    public boolean isSessionStarted = false;
    public boolean isEditing = false;
    public List<View> pageViews = new ArrayList<>();
    public int selectedIndex = -1;
    /**
     * Time of the last accelerometer reading that was handled. Readings within 1000 ms of it are
     * dropped.
     */
    public long lastSensorTime = 0L;
    /**
     * Axis values of the last handled reading. They start at zero, and the tilt check needs both
     * to be non-zero, so the first reading after start only records values.
     */
    public float lastSensorX = 0.0F;
    public float lastSensorY = 0.0F;
    public boolean dialogShowing = false;
    /**
     * Chooses which element updateTabVisibility shows while a queue waits. When true,
     * callApplyLayout (the request tip) is shown. When false, discussLayout (the request panel) is
     * shown instead, as after a tap on the tip.
     */
    public boolean audioRequested = true;
    /**
     * From "isWaitingAllowed". When true, applyMeetingBean skips the waiting room and stays on
     * this screen.
     */
    public boolean handRaised = false;
    /**
     * From "isTeacherJoined". When true, applyMeetingBean skips the wait-for-teacher screen.
     */
    public boolean cameraOn = false;
    /**
     * True between onResume and onPause.
     */
    public boolean groupTalkEnabled = false;

    /**
     * Orders members for the pages. The own user comes first. Then members are ordered by
     * ascending role value, then those without status 2 come before those with it, then by the
     * time status 2 changed, then by the time status 1 changed. Example: two students of the same
     * role, where A lacks status 2 and B has it, gives A before B whatever their times.
     */
    public Comparator<UserStatusData> userComparator = new Comparator<UserStatusData>() {
        @Override
        public int compare(UserStatusData o1, UserStatusData o2) {
            // The own uid wins against everyone, so the own tile leads the first member page
            // unless updateMeetingPages has filtered it out.
            if (o1.getUid() == UserStatusManager.getInstance().selfUid) {
                return -1;
            }
            if (o2.getUid() == UserStatusManager.getInstance().selfUid) {
                return 1;
            }
            if (o2.getRole() != o1.getRole()) {
                return Integer.compare(o1.getRole().value, o2.getRole().value);
            }
            // Status 2 is the one updateMuteButton shows with the unmute label. Members without it
            // are placed before those with it.
            boolean oWithoutStatus = !o1.containStatus(2);
            boolean nWithoutStatus = !o2.containStatus(2);
            if (oWithoutStatus != nWithoutStatus) {
                return oWithoutStatus ? -1 : 1;
            }
            // Within the same side, the earlier status-2 change comes first. Equal times fall back
            // to the status-1 change time below.
            long oStatusChange = o1.getStatusChangeTime(2, false);
            long nStatusChange = o2.getStatusChangeTime(2, false);
            if (oStatusChange != nStatusChange) {
                return Long.compare(oStatusChange, nStatusChange);
            }
            return Long.compare(o1.getStatusChangeTime(1, false), o2.getStatusChangeTime(1, false));
        }
    };

    /**
     * Main-thread handler for delayed view work. The no-argument constructor binds it to the
     * looper of the thread building the activity. uiHandler refers to this same object.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestMemberCode:
                    // getHintView returns speakerListText, so this clears the speaking-users line
                    // that updateSpeakingUsers fills.
                    LesssonOnlineActivitySw.getHintView(LesssonOnlineActivitySw.this).setText("");
                    LesssonOnlineActivitySw.getHintView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    break;
                case requestTeacherCode:
                    LesssonOnlineActivitySw.invokeEnterFullScreen(LesssonOnlineActivitySw.this);
                    break;
            }
        }
    };

    /**
     * Receives messages from the web layer. Only code 14720 with a "value" string is handled, and
     * that string's JSON "typeflag" selects the action.
     */
    public MessageReceiver activityCallback = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageCode, Bundle messageBundle) {
            if (messageCode != 14720) {
                return;
            }
            if (messageBundle == null) {
                return;
            }

            try {
                String info = messageBundle.getString("value");
                if (StringUtils3.isEmpty(info)) {
                    return;
                }
                // A malformed outer or nested JSON throws into the catch at the end, where it is
                // only printed and the message is dropped.
                JSONObject jsonObject = new JSONObject(info);
                String typeflag = jsonObject.optString("typeflag");
                // A message relayed from the web page. sendType 0 goes to handleUserLeave, 1 is
                // sent to a single member by numeric puid, and 2 goes to releaseWithCallback. Any
                // other type is ignored.
                if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeflag)) {
                    String infoBody = jsonObject.optString("info");
                    JSONObject jsonObjectInfo = new JSONObject(infoBody);
                    int sendType = jsonObjectInfo.optInt("agoraRtmSendType", 0);
                    String message = jsonObjectInfo.optString("agoraRtmMessage");
                    String puid = jsonObjectInfo.optString("puid");
                    // A message mentioning "setMeet" also reloads the meeting settings. This runs
                    // in addition to the sendType handling below, not instead of it.
                    if (!TextUtils.isEmpty(message) && message.contains("setMeet")) {
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchMeetingSetting(false);
                    }
                    if (sendType == 0) {  //群发
                        if (!StringUtils3.isEmpty(message)) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).handleUserLeave(message);
                        }
                    } else if (sendType == 1) {  //单发
                        if (!StringUtils3.isEmpty(message) && !StringUtils3.isEmpty(puid)) {
                            // A puid that does not parse as an int yields -1, and the message is
                            // dropped before sending.
                            int targetUid = NumberUtils.parseIntOrDefault(puid, -1);
                            if (targetUid < 0) {
                                return;
                            }
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendStatusMessage(targetUid, message);
                        }
                    } else if (sendType == 2) {
                        if (!StringUtils3.isEmpty(message)) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).releaseWithCallback(message, null);
                        }
                    }
                } else if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", typeflag)) { //分组讨论
                    UserStatusData userStatusData = UserStatusManager.getInstance().getSelfStatus();
                    // Spectators take no part in group discussion. A missing own status does not
                    // block the message.
                    if (userStatusData != null && userStatusData.getRole() == MeetRole.SPECTATOR) {
                        return;
                    }
                    String info2 = jsonObject.optString("info");
                    JSONObject jsonObject2 = new JSONObject(info2);
                    // groupToPeer carries a start (action 1) or end (action 2) of a discussion.
                    // Without it, groupManagerDiscussToPeer only refreshes the groups, and
                    // otherwise the payload is treated as a switch between groups.
                    JSONObject jsonObject3 = jsonObject2.optJSONObject("groupToPeer");
                    if (jsonObject3 != null) {
                        int action = jsonObject3.optInt("action");
                        // The group type defaults to 2 when the key is absent. observeGroupState
                        // later treats type 2 as the case where joining needs a positive group id.
                        int type = jsonObject3.optInt("activityGroupType", 2);
                        String title = jsonObject3.optString("activityTitle");
                        long activityId = jsonObject3.optLong("activityId");
                        if (action == 1) {   //开始讨论
                            // On start, the current uuid, class id and meet activity id are kept,
                            // and only the activity id, type and title change. The groups are then
                            // fetched, and observeLessonGroup joins once the data arrives.
                            String uuid = LesssonOnlineActivitySw.obtainLessonManager(LesssonOnlineActivitySw.this).getUuid();
                            String classId = LesssonOnlineActivitySw.obtainLessonManager(LesssonOnlineActivitySw.this).getClassId();
                            long meet_activityId = LesssonOnlineActivitySw.obtainLessonManager(LesssonOnlineActivitySw.this).getMeetActivityId();
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).updateMeetingInfo(uuid, classId, activityId, meet_activityId, type, title);
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchLessonGroup();
                            LesssonOnlineActivitySw.this.observeLessonGroup();
                        } else if (action == 2) {  //结束讨论
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).stopLessonSession();
                        }
                    } else {
                        JSONObject managerJson = jsonObject2.optJSONObject("groupManagerDiscussToPeer");
                        if (managerJson != null) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchLessonGroup();
                        } else {   //分组切换
                            String uuid = jsonObject2.optString("meet_uuid");
                            String classId = jsonObject2.optString("meet_classId");
                            long activityId = jsonObject2.optLong("activityId");
                            long meet_activityId = jsonObject2.optLong("meet_activityId");
                            // The type arrives as a string, defaulting to "-1". If parseInt
                            // throws, the meeting update and the group view are both skipped
                            // without notice.
                            String zoId = jsonObject2.optString("type", "-1");
                            String title = jsonObject2.optString("title");
                            try {
                                int type = NumberUtils.parseInt(zoId);
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this.getApplicationContext()).updateMeetingInfo(uuid, classId, activityId, meet_activityId, type, title);
                                LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).updateModeView();
                                LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                        }
                    }

                } else if (TextUtils.equals(typeflag, "CXWEB_DATA_LIVEINFO_START")) {
                    //直播开始
                    String info2 = jsonObject.optString("info");
                    JSONObject jsonObject2 = new JSONObject(info2);
                    // pushUrl serves as the RTMP target and also as the live code passed to
                    // startLive.
                    String liveCode = jsonObject2.optString("pushUrl");
                    // The live is announced only after the push succeeds. On error, streaming is
                    // cleared and startLive is not called.
                    LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).startRtmpStream(liveCode, new Callback2() {
                        @Override
                        public void onSuccess(Object data) {

                            Logger2.getLogger().getLoggerImpl().info(LesssonOnlineActivitySw.getTag(LesssonOnlineActivitySw.this), "startRtmp onSuccess..");
                            LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, true);

                            // The other live fields are read from the same info object only on
                            // success. optString turns missing keys into empty strings rather than
                            // null.
                            String teacherUrl = jsonObject2.optString("id");
                            String liveTeacherQrcodeUrl = jsonObject2.optString("qrcode");

                            String serverUrl = jsonObject2.optString("attach");
                            String otherQrcodeUrl = jsonObject2.optString("liveQrcodeUrl");
                            String liveUrl = jsonObject2.optString("liveUrl");

                            LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).startLive(liveCode, teacherUrl, liveTeacherQrcodeUrl, liveUrl, otherQrcodeUrl, serverUrl);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Logger2.getLogger().getLoggerImpl().info(LesssonOnlineActivitySw.getTag(LesssonOnlineActivitySw.this), "startRtmpStream code = " + code);
                            LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, false);
                        }
                    });

                } else if (TextUtils.equals(typeflag, "CXWEB_DATA_LIVEINFO_END")) {  //直播结束
                    String info2 = jsonObject.optString("info");
                    JSONObject jsonObject2 = new JSONObject(info2);
                    // On end, only the live code is stored and streaming is cleared. No view is
                    // changed here.
                    String liveCode = jsonObject2.optString("pushUrl");
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).setLessonCode(liveCode);
                    LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, false);
                } else if (TextUtils.equals(typeflag, "CXWEB_DATA_SET_VIRTURE_BG")) {   //设置虚拟背景
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, OnlineCourseVirtureBackGroundActivity.class);
                    // The virtual-background screen's result comes back under 1012, which
                    // onActivityResult passes over.
                    LesssonOnlineActivitySw.this.startActivityForResult(intent, 1012);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            long now = System.currentTimeMillis();
            // handle at most one reading per second
            if (now - LesssonOnlineActivitySw.getLastSensorTime(LesssonOnlineActivitySw.this) < 1000L) {
                return;
            }
            LesssonOnlineActivitySw.setLastSensorTime(LesssonOnlineActivitySw.this, now);
            // values[0] and values[1] are the accelerations along the device's x and y axes, in
            // m/s².
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            Logger2.getLogger().info("orientation",
                    "x==" + x + "-----y======" + y + "---dstY==="
                    + Math.abs(y - LesssonOnlineActivitySw.getLastSensorY(LesssonOnlineActivitySw.this)) + "----dstX==="
                    + Math.abs(x - LesssonOnlineActivitySw.getLastSensorX(LesssonOnlineActivitySw.this)));
            // a strong tilt releases a forced orientation
            if (Math.abs(LesssonOnlineActivitySw.getLastSensorX(LesssonOnlineActivitySw.this)) > 0.0F
                    && Math.abs(LesssonOnlineActivitySw.getLastSensorY(LesssonOnlineActivitySw.this)) > 0.0F
                    && (Math.abs(y - LesssonOnlineActivitySw.getLastSensorY(LesssonOnlineActivitySw.this)) > 8.0F
                    || Math.abs(x - LesssonOnlineActivitySw.getLastSensorX(LesssonOnlineActivitySw.this)) > 8.0F)
                    && LesssonOnlineActivitySw.getActivity(LesssonOnlineActivitySw.this).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                LesssonOnlineActivitySw.getActivity(LesssonOnlineActivitySw.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // The reading is stored after the check, so the next one compares against it. Example:
            // a stored y of 0.5 and a new y of 9.6 differ by 9.1, above 8, which releases a forced
            // orientation.
            LesssonOnlineActivitySw.setLastSensorX(LesssonOnlineActivitySw.this, x);
            LesssonOnlineActivitySw.setLastSensorY(LesssonOnlineActivitySw.this, y);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The instrumentation enter and exit calls bracket the whole click. The early return
            // in the title branch calls exit itself.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            switch (view.getId()) {
                case com.elnoren.mobile.R.id.groupView:
                    // Only a host can close the group view by tapping it.
                    if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                    break;
                case com.elnoren.mobile.R.id.iv_addNote:
                    LesssonOnlineActivitySw.this.addNote();
                    break;
                case com.elnoren.mobile.R.id.iv_back:
                    LesssonOnlineActivitySw.this.onBackPressed();
                    break;
                case com.elnoren.mobile.R.id.iv_help:
                    // While a help request is pending, the call-teacher icon does not open a
                    // second confirmation.
                    if (!LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).isRequestingHelp()) {
                        LesssonOnlineActivitySw.accessShowCallTeacherHelp(LesssonOnlineActivitySw.this);
                    }
                    break;
                case com.elnoren.mobile.R.id.iv_oritation:
                    LesssonOnlineActivitySw.this.toggleOrientation();
                    break;
                case com.elnoren.mobile.R.id.iv_voice:
                    // An activated speaker icon means output is on the speaker, so a tap moves it
                    // to the earpiece. Otherwise the tap tries to switch to the speaker.
                    if (LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).isActivated()) {
                        LesssonOnlineActivitySw.this.disableSpeakerEar();
                        break;
                    }
                    LesssonOnlineActivitySw.this.toggleSpeaker();
                    break;
                case com.elnoren.mobile.R.id.ll_close:
                    // Closing the request panel brings back the small tip that reopens it. The
                    // static requestTipClosed flag keeps the choice in the manager across screens
                    // of this process.
                    LesssonOnlineActivitySw.getRequestPanel(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.getRequestTip(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getRequestCloseView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LessonOnlineManager.requestTipClosed = true;
                    LesssonOnlineActivitySw.setAudioRequested(LesssonOnlineActivitySw.this, true);
                    break;
                case com.elnoren.mobile.R.id.ll_raiseHand:
                case com.elnoren.mobile.R.id.ll_raiseHand4Screen:
                case com.elnoren.mobile.R.id.ll_raiseHand4Video:
                    // All three request bars open the same list view, and the list decides what to
                    // show.
                    LesssonOnlineActivitySw.getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    break;
                case com.elnoren.mobile.R.id.ll_waitingMember:
                    LesssonOnlineActivitySw.accessOpenMemberList(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_camera:
                    if (LesssonOnlineActivitySw.obtainLessonManager(LesssonOnlineActivitySw.this) != null) {
                        LesssonOnlineActivitySw.obtainLessonManager(LesssonOnlineActivitySw.this).switchCamera();
                    }
                    break;
                case com.elnoren.mobile.R.id.rl_chat:
                    LesssonOnlineActivitySw.this.onInteractClick();
                    break;
                case com.elnoren.mobile.R.id.rl_handup:
                    LesssonOnlineActivitySw.accessToggleHandUp(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_member:
                    LesssonOnlineActivitySw.accessOpenMemberList(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_more:
                    LesssonOnlineActivitySw.accessShowMoreMenu(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_request_tip:
                    LesssonOnlineActivitySw.getRequestPanel(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getRequestTip(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.setAudioRequested(LesssonOnlineActivitySw.this, false);
                    break;
                case com.elnoren.mobile.R.id.rl_screen_share:
                    LesssonOnlineActivitySw.this.toggleScreenShare();
                    break;
                case com.elnoren.mobile.R.id.rl_video:
                case com.elnoren.mobile.R.id.rl_video_bottom:
                    LesssonOnlineActivitySw.this.toggleVideo();
                    break;
                case com.elnoren.mobile.R.id.tv_right:
                    // Hosts get the popup with end, leave and quit-group actions. Everyone else is
                    // asked to confirm leaving.
                    if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        LesssonOnlineActivitySw.this.showTopPopup();
                        break;
                    }
                    LesssonOnlineActivitySw.accessShowLeaveDialog(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.tv_tile:
                    // With the group list open in list mode, a tap closes it and turns the arrow
                    // down. The instrumentation exit is called here because this branch returns.
                    if (LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getMode() == 1
                            && LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getVisibility() == View.VISIBLE) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                        LesssonOnlineActivitySw.getTitleView(LesssonOnlineActivitySw.this)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                com.elnoren.mobile.R.drawable.icon_lesson_group_down_arrow, 0);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // In list mode with group data present, a tap opens the list, turns the arrow
                    // up and refetches the groups. Without group data, the title falls through to
                    // the share options.
                    if (LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getMode() == 1
                            && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupData().getValue() != null) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).updateModeView();
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                        LesssonOnlineActivitySw.getTitleView(LesssonOnlineActivitySw.this)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                com.elnoren.mobile.R.drawable.icon_lesson_group_up_arrow, 0);
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchLessonGroup();
                        break;
                    }
                    LesssonOnlineActivitySw.this.onMoreClick();
                    break;
                case com.elnoren.mobile.R.id.vg_mic:
                    // An activated mic view leads to setMicState(true), which opens the mic.
                    // Otherwise the mic is muted.
                    if (LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).isActivated()) {
                        LesssonOnlineActivitySw.setMicState(LesssonOnlineActivitySw.this, true);
                        break;
                    }
                    LesssonOnlineActivitySw.setMicState(LesssonOnlineActivitySw.this, false);
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public long lastClickTime = 0L;

    /**
     * Taps in the call-apply popup. Status 0 is a pending application, which the host agrees to.
     * Status 2 is a running link, which the host ends. Other statuses and a null item do nothing.
     */
    public CallApplyAdapter.CallApplyClickListener callApplyItemClickListener = (view, position, info) -> {
        if (info == null) {
            return;
        }
        Logger2.getLogger().getLoggerImpl().info(tag, "onItemViewClick..." + info.getStatus());
        if (info.getStatus() == 0) {
            LessonOnlineManager.getInstance(this).agreeLinkLive(info, new AgreeLinkLiveCallback(this, info));
        } else if (info.getStatus() == 2) {
            LessonOnlineManager.getInstance(this).endLinkLive(info, new EndLinkLiveCallback(this, info));
        }
    };

    /**
     * Same value as requestMemberCode. The handler switch uses the other name.
     */
    public static final int MSG_SCREEN_SHARE = 1008;
    /**
     * Same value as requestTeacherCode. enterFullScreen removes pending messages under this name.
     */
    public static final int MSG_REFRESH = 1009;
    public String webOnlineId;
    public TextView leftTextView;
    public RelativeLayout topLayout;
    public RelativeLayout bottomRelativeLayout;
    public LinearLayout bottomLayout;
    public LinearLayout bottomLinearLayout;
    public RelativeLayout chatLayout;
    /**
     * Adapter that serves the meeting pages. It stays null until initMeetViews or a rotation sets
     * it, and updateMeetingPages, the indicator and updateMeetFullScreen check for that.
     */
    public MeetPagerAdapter chatAdapter;
    public LinearLayout contactLayout;
    public FeedbackPopupWindow contentController;
    public TextView chatText;
    public LinearLayout openLayout;
    /**
     * The same popup object as callApplyPopup, set in getCallApplyPopup. updateVolumeLevels uses
     * it to tell whether the popup is showing.
     */
    public LessonCallApplyPopup bottomAdapter;
    public TextView contentText;
    public NBSTraceUnit _nbs_trace;
    public TextView groupNameText;
    public View divider;
    public RelativeLayout callApplyAnchor;
    public TextView groupCountText;
    public TextView lessonTitleText;
    public TextView moreText;
    public TextView hideLabel;
    public PermissionRequester audioRouter;
    public TextView countTextView;
    public boolean cameraOn2;
    /**
     * Bars that full screen hides. toggleViews is the same list, and initViews adds the top and
     * bottom bars to it.
     */
    public List<View> contactViews = new ArrayList<>();
    public float density;
    public CallApplyAdapter.CallApplyClickListener dumpListener;
    public MorePopup morePopup;
    public View contactView;
    public TextView activeListText;
    public String screenShareUrl;
    public String virtualBgUrl;
    public TextView handUpText;
    public TextView countText;
    public TextView leaveText;
    public final int firstMode = 0;
    public final int secondMode = 1;
    public final int thirdMode = 2;
    public final int cameraValue = 1;
    /**
     * Field initialisers run in order, so this takes the already built pageDataList, and both
     * names share one list.
     */
    public ArrayList<PageViewData> pageList = pageDataList;
    /**
     * Not assigned in this class. getMorePopup passes it to MorePopup, and updateMorePopupItems
     * installs its own listener while it is null.
     */
    public MoreActions.OnActionListener moreActionListener;
    public TextView memberText;
    public RelativeLayout memberLayout;
    public RelativeLayout screenShareLayout;
    public LinearLayout raiseHand4VideoLayout;
    public LinearLayout raiseHand4ScreenLayout;
    public ImageView voiceImage;
    public TextView raiseHand4VideoText;
    public FeedbackPopupWindow feedbackPopupWindow;
    public TextView raiseHand4ScreenText;
    public LinearLayout closeLayout;
    public MemberPanel memberPanel;
    public TextView waitingMembersText;
    public RelativeLayout titleLayout;
    public TextView raiseHandText;
    public View liveStatusView;
    public RelativeLayout videoBottomLayout;
    public TextView videoBottomText;
    public ImageView orientationImage;
    public RelativeLayout moreLayout;
    public LinearLayout micLayout;
    public ImageView addNoteImage;
    public int micState;
    public View loadingView;
    public TextView loadingText;
    public RelativeLayout rootLayout;
    /**
     * Top padding of the title bar as laid out. It is read before applyLayoutPadding, so portrait
     * can restore it after landscape has cleared it.
     */
    public int titlePaddingTop;
    public TextView titleText;
    public TextView timeText;
    public TextView rightText;
    public TextView recordStatusText;
    public TextView screenShareText;
    public LinearLayout recordStatusLayout;
    public TextView speakerListText;
    public ImageView fullScreenImage;
    public RelativeLayout handUpLayout;
    public RxPermissions permissionRequester;
    public ImageView handUpImage;
    public TextView unreadText;
    public TextView unreadText2;
    public LinearLayout requestLayout;
    public final int requestFileSend = 1004;
    public final int requestGroupMember = 1005;
    public final int requestMobileNetwork = 1006;
    public final int requestMobileNetworkRetry = 1007;
    public final int requestSettings = 1013;
    /**
     * When true, a single tap toggles the bars even with no remote user focused. It stays false
     * unless set elsewhere.
     */
    public boolean toggleBarsOnTap;
    /**
     * Alias of contactViews, so views added under either name are hidden and shown together.
     */
    public List<View> toggleViews = contactViews;
    public float lastDstX;
    /**
     * Time of the last weak-network toast. Local and remote warnings share it, so together they
     * show at most one toast every 20 seconds.
     */
    public long lastActionTime;
    public LessonEventHelper.Callback eventCallback;
    public ImageView speakerImage;
    public RelativeLayout contentLayout;
    public RelativeLayout headerLayout;
    // 麦克风状态
    public int lastState;
    public Sensor accelerometerSensor;
    public TextView videoTextView;
    public TextView callTextView;
    public final int cellWidth = 2;
    /**
     * Not read in this class. The full-screen flag is cameraOn2.
     */
    public boolean cameraOpened;

    public RelativeLayout tileLayout;
    public int selectedPage;  // 视频状态
    public int reloadCount;
    public LinearLayout raiseHandBar;
    public TextView recordingLabelView;
    public final int gestureThreshold = 8;
    public boolean isScreenShared;
    public boolean isAudioRequestApplied;
    /**
     * The same object as handler, so messages sent or removed through either name act on one
     * queue.
     */
    public Handler uiHandler = handler;
  public String classId;
  public String chatId;
  public TextView memberCountText;
  public TextView shareApplyText;
  public RelativeLayout videoRootLayout;
  public TextView videoButton;
  public TextView groupButton;
  public final int videoMode = 1;
  public final int shareMode = 2;
  /**
   * Kept in step with the share button by setScreenSharing. onAdapterDataChanged clears it once no
   * remote user is focused.
   */
  public boolean screenSharing;
  public long lastRequestTime;

    // Static accessors used by the anonymous callbacks
    public static void accessShowLeaveDialog(LesssonOnlineActivitySw sw) {
        sw.showLeaveDialog();
    }

    /**
     * Told when the chat group is full. Both listeners are empty, so the dialog only informs.
     */
    private void showMemberLimitTip() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(activity.getString(R.string.course_online_chat_member_limit_tip));
        confirmDialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        confirmDialog.show();
    }

    public static void accessOpenMemberList(LesssonOnlineActivitySw sw) {
        sw.openMemberList();
    }

    private void showEndConfirm() {
        Logger2.getLogger().i(tag, "showEndConfirm...");
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageText(getString(R.string.course_online_end_confirm));
        // Not cancelable, so only a button closes it. Cancel only dismisses.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(R.string.ys_end, (dialog1, which) -> {
            dialog1.dismiss();
            // The manager ends the meeting before the screen closes. finish follows immediately,
            // without waiting for a result.
            lessonManager.endMeeting();
            finish();
        }).show();
    }

    public static void accessHandleMenuAction(LesssonOnlineActivitySw sw) {
        sw.showMoreMenu();
    }

    private void showTopPopup() {
        // Created once and reused. The listener is set again on each show, so its callbacks always
        // see this activity's current fields.
        if (topPopup == null) {
            topPopup = new TopPopupWindow(this);
        }
        topPopup.setListener(new TopPopupWindow.Callback() {
            @Override
            public void onEndClick() {
                LesssonOnlineActivitySw.accessShowEndConfirm(LesssonOnlineActivitySw.this);
            }

            @Override
            public void onQuitGroupClick() {
                // Quitting is offered only while group data exists. The title returns to the
                // main-class text with the QR icon on its left, as on entry.
                if (LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).lessonGroupData != null) {
                    LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).quitLessonGroup();
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setMode(0);
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    getTitleView(LesssonOnlineActivitySw.this).setText(R.string.course_online_elnoren_class);
                    getTitleView(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    getTitleView(LesssonOnlineActivitySw.this).setCompoundDrawablePadding(DensityUtil.dp2px(LesssonOnlineActivitySw.this, 5.0F));
                }
            }

            @Override
            public void onLeaveClick() {
                // A group token means the member is inside a group, so leaving returns to the main
                // class and keeps the screen. Without a token the member leaves the lesson and the
                // screen closes.
                if (LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).tokenInfo != null) {
                    LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).backToMainClass();
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setMode(0);
                    getTitleView(LesssonOnlineActivitySw.this).setText(R.string.course_online_elnoren_class);
                    getTitleView(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    getTitleView(LesssonOnlineActivitySw.this).setCompoundDrawablePadding(DensityUtil.dp2px(LesssonOnlineActivitySw.this, 5.0F));
                    return;
                }
                LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).leaveLesson();
                LesssonOnlineActivitySw.this.finish();
            }

            @Override
            public void onDismissed() {
            }
        });
        // The popup sits at the bottom of the decor view, and PopupManager keeps track of it.
        topPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(topPopup);
    }

    public static void accessHandleToolbarAction(LesssonOnlineActivitySw sw) {
        sw.showTopPopup();
    }

    private void showFeedbackPop() {
        Logger2.getLogger().getFileLogger().i(tag, "showFeedbackPop");
        if (contentController == null) {
            contentController = new FeedbackPopupWindow(this);
        }
        contentController.setCallback(new FeedbackPopupWindow.Callback2() {
            @Override
            public void onAudioSelected() {
                Logger2.getLogger().getFileLogger().i(getTag(LesssonOnlineActivitySw.this), "onFeedbackAudio");
                // Audio feedback uploads the audio dump and shows the success dialog straight
                // after the call. It does not wait for an upload result.
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).uploadAudioDump();
                LesssonOnlineActivitySw.accessShowFeedbackSuccessDialog(LesssonOnlineActivitySw.this);
            }

            @Override
            public void onOtherSelected() {
                Logger2.getLogger().getFileLogger().i(getTag(LesssonOnlineActivitySw.this), "onFeedbackAudio");
                // Other feedback opens the feedback page only when the manager has a URL for it.
                // Otherwise the choice does nothing.
                if (!TextUtils.isEmpty(getLessonManager(LesssonOnlineActivitySw.this).getFeedbackUrl())) {
                    LesssonOnlineActivitySw sw = LesssonOnlineActivitySw.this;
                    sw.openWebPage(getLessonManager(sw).getFeedbackUrl(), "问题反馈");
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needed on API 23 and up for the popup's window type.
            contentController.setWindowLayoutType(2038);
        }
        contentController.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(contentController);
    }

    public static void accessShowMoreMenu(LesssonOnlineActivitySw sw) {
        sw.showMoreMenu();
    }

    /**
     * Leaving keeps the lesson in a floating window, which needs the overlay permission. Without
     * it the permission is requested under 1002, and onActivityResult shows the window and
     * finishes once it is granted.
     */
    private void exitWithPermission() {
        if (PermissionHelper.hasPermission(activity)) {
            lessonManager.showFloatView();
            finish();
        } else {
            PermissionHelper.requestOverlayPermission(activity, 1002);
        }
    }

    public static void accessShowCallTeacherHelp(LesssonOnlineActivitySw sw) {
        sw.showCallTeacherHelp();
    }

    private void toggleHandUp() {
        LessonOnlineManager manager = lessonManager;
        // A raised hand is lowered at once. Raising asks for confirmation first. Both paths send
        // the negation of the current flag with the current time.
        if (manager.handRaised) {
            manager.sendRaiseHandState(true, !manager.handRaised, System.currentTimeMillis());
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleText(getString(R.string.course_online_call_student_handup_tip));
            confirmDialog.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.course_online_handup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // handRaised is read again at the click, so the value sent follows any
                            // change made while the dialog was open.
                            getLessonManager(LesssonOnlineActivitySw.this).sendRaiseHandState(true,
                                    !getLessonManager(LesssonOnlineActivitySw.this).handRaised, System.currentTimeMillis());
                        }
                    });
            confirmDialog.show();
        }
    }

    public static void accessToggleHandUp(LesssonOnlineActivitySw sw) {
        sw.toggleHandUp();
    }

    private void showCallTeacherHelp() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(getString(R.string.course_online_call_teacher_help_tip));
        confirmDialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.course_online_call_teacher_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the group's help request. Cancel has no listener and
                        // only closes the dialog.
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendGroupInfo();
                    }
                });
        confirmDialog.show();
    }

    public static LinearLayout getDiscussLayout(LesssonOnlineActivitySw sw) {
        return sw.discussLayout;
    }

    private void openMemberList() {
        Intent intent = new Intent(this, LessonMemberSwActivity.class);
        // The result returns under 1003. onActivityResult reads the chosen meeting, class and
        // activity ids from it.
        intent.putExtra("currentPage", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1003);
    }

    public static RelativeLayout getCallApplyLayout(LesssonOnlineActivitySw sw) {
        return sw.callApplyLayout;
    }

    private void showMoreMenu() {
        onlineDialog = new LessonOnlineDialog(this);
        List<String> classItems = new ArrayList<>();
        boolean isTeacherOrTas = UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        // Class tasks are listed only for hosts who are not assistant spectators. onItemSelected
        // later matches each entry by this same label text.
        if (isTeacherOrTas && UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) != MeetRole.ASS_SPECTATOR) {
            classItems.add(getString(R.string.course_task_sign));
            classItems.add(getString(R.string.course_task_vote));
            classItems.add(getString(R.string.course_task_select_person));
            classItems.add(getString(R.string.course_task_topic_discuss));
            classItems.add(getString(R.string.attach_test_mission));
            classItems.add(getString(R.string.course_task_question));
            classItems.add(getString(R.string.course_online_group_talk));
            classItems.add(getString(R.string.course_task_active_list));
        }

        List<String> settingItems = new ArrayList<>();

        // Chat is offered to every role except the assistant spectator.
        if (UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) != MeetRole.ASS_SPECTATOR) {
            settingItems.add(getString(R.string.course_online_chat));
        }

        // Recording is offered only to hosts in the main room, where no group token is held.
        if (isTeacherOrTas && lessonManager.tokenInfo == null) {
            settingItems.add(getString(R.string.course_online_record));
        }
        if (isTeacherOrTas) {
            settingItems.add(getString(R.string.course_online_person_compare));
        }
        settingItems.add(getString(R.string.common_feedback));
        settingItems.add(getString(R.string.common_setting));
        onlineDialog.setClassItems(classItems);
        onlineDialog.setSettingItems(settingItems);
        onlineDialog.setOnItemSelectedListener(this);
        onlineDialog.setCanceledOnTouchOutside(true);
        // The more icon turns up while the dialog shows and back down when it is dismissed.
        onlineDialog.setOnDismissListener(dialog -> {
            getMoreText(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lesson_online_icon_more_down, 0, 0);
        });
        onlineDialog.show();
        moreText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lesson_online_icon_more_up, 0, 0);
    }

    public static void accessHandleBottomAction(LesssonOnlineActivitySw sw) {
        sw.onHandUpClick();
    }

    private void onMoreClick() {
        // With live enabled, a popup offers to share or copy either the lesson code or the live
        // code. Each action closes the popup. Without live, the share dialog opens directly.
        if (lessonManager.liveEnabled) {
            LessonTitleSharePopup popup = new LessonTitleSharePopup(this);
            popup.setLessonCode(lessonManager.getMeetCode(), view -> {
                showShareDialog();
                popup.dismiss();
            });
            popup.setCopyLessonListener(view -> {
                StringUtils3.copyText(this, lessonManager.getMeetCode());
                ToastUtils2.showToast(this, getString(R.string.course_online_clipboard_tip));
                popup.dismiss();
            });
            popup.setLiveCode(lessonManager.liveCode, view -> {
                showAttachmentDialog();
                popup.dismiss();
            });
            popup.setCopyLiveListener(view -> {
                StringUtils3.copyText(this, lessonManager.liveCode);
                ToastUtils2.showToast(this, getString(R.string.course_online_clipboard_tip));
                popup.dismiss();
            });
            popup.showAtCenter(lessonTitleText);
            return;
        }
        showShareDialog();
    }

    public static View getDividerLine(LesssonOnlineActivitySw sw) {
        return sw.dividerLine;
    }

    /**
     * 分享对话框
     */
    private void showShareDialog() {
        AttWebPage page = lessonManager.getShareWebPage();
        // A meeting without share-page data shows nothing.
        if (page == null) {
            return;
        }
        ShareWebPageDialog dlg = new ShareWebPageDialog(this);
        dlg.setLessonInfo(lessonManager.getMeetCode(), lessonManager.getLessonTitle());
        dlg.setWebPage(page);
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    public static TextView getMoreText(LesssonOnlineActivitySw sw) {
        return sw.moreText;
    }

    /**
     * 直播相关的对话框
     */
    private void showAttachmentDialog() {
        Attachment atta = lessonManager.getLiveAttachment();
        // Without a live attachment no dialog is shown. The link text is the manager's last
        // channel.
        if (atta == null) {
            return;
        }
        QrCodeDialog dlg = new QrCodeDialog(this);
        dlg.setLiveInfo(lessonManager.liveCode, lessonManager.lessonDepartment);
        dlg.setAttachment(atta);
        dlg.setLinkText(lessonManager.lastChannel);
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    public static void accessShowFeedbackSuccessDialog(LesssonOnlineActivitySw sw) {
        sw.showFeedbackSuccessDialog();
    }

    private void enterFullScreen() {
        // Any pending auto-hide is dropped first. With no remote user focused nothing else
        // happens, so the bars stay over a member grid.
        handler.removeMessages(MSG_REFRESH);
        if (!UserStatusManager.getInstance().hasFocusedOtherUser()) {
            return;
        }
        for (View view : contactViews) {
            view.setVisibility(View.GONE);
        }
        callApplyLayout.setVisibility(View.GONE);
        discussLayout.setVisibility(View.GONE);
        addNoteView.setVisibility(View.GONE);
        callTeacherImageView.setVisibility(View.GONE);
        // cameraOn2 serves as the full-screen flag. The main view, the indicator and the
        // orientation button all read it in the calls below.
        setFullscreen(Boolean.valueOf(true));
        hideLabel.setVisibility(View.GONE);
        cameraOn2 = true;
        updateMeetFullScreen();
        updateIndicatorVisibility();
        updateMicIconVisibility();
    }

    private void showLeaveDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.course_online_sure_to_leave));
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(R.string.course_online_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaves the channel with result code 0 and closes the screen.
                LesssonOnlineActivitySw.this.leaveLesson(0);
            }
        }).show();
    }

    public static void accessHandleEnterGroup(LesssonOnlineActivitySw sw) {
        sw.handleEnterGroup();
    }

    private void toggleFullScreen() {
        // cameraOn2 is the full-screen flag, so this switches to the other state.
        toggleFullScreenState(!cameraOn2);
    }

    private void updateTabVisibility() {
        // Only hosts in the main room, with no group token, can see the apply tab. Everyone else
        // has it hidden.
        if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && lessonManager.tokenInfo == null) {
            // The tab shows when any queue waits under a rule that needs approval. These are:
            // speech hand-raises while all are muted and self-unmute is off; waiting-room contacts
            // while the waiting room is on; video applications (getRaiseHandsHistory) while all
            // video is closed and self video is off; or share applications (getRaiseHandsAudience)
            // while students may not share.
            boolean isShowBanWho = CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0 && lessonManager.getRaiseHandsOnline() != null && !lessonManager.getRaiseHandsOnline().isEmpty();
            boolean isShowVideoWaitingRoom = CourseOnlineConfig.onWaitRoom == 1 && UserStatusManager.getInstance().getContacts() != null && !UserStatusManager.getInstance().getContacts().isEmpty();
            boolean isControlShare = CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1 && lessonManager.getRaiseHandsHistory() != null && !lessonManager.getRaiseHandsHistory().isEmpty();
            boolean isShowChat = CourseOnlineConfig.isAllowStudentShare == 0 && lessonManager.getRaiseHandsAudience() != null && !lessonManager.getRaiseHandsAudience().isEmpty();
            if (isShowBanWho || isShowVideoWaitingRoom || isControlShare || isShowChat) {
                // audioRequested picks between the small tip and the full request panel. The two
                // are never shown together.
                if (audioRequested) {
                    callApplyLayout.setVisibility(View.VISIBLE);
                    discussLayout.setVisibility(View.GONE);
                } else {
                    callApplyLayout.setVisibility(View.GONE);
                    discussLayout.setVisibility(View.VISIBLE);
                }

                if (LessonOnlineManager.isMirrorEnabled) {
                    dividerLine.setVisibility(View.GONE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            } else {
                // With nothing waiting, the static flag is set back to true and all three views
                // are hidden.
                LessonOnlineManager.isMirrorEnabled = true;
                callApplyLayout.setVisibility(View.GONE);
                discussLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        } else {
            callApplyLayout.setVisibility(View.GONE);
            discussLayout.setVisibility(View.GONE);
            LessonOnlineManager.isMirrorEnabled = true;
        }
    }

    public static void accessOpenGroupChat(LesssonOnlineActivitySw sw) {
        sw.openGroupChat();
    }

    private void updateMeetFullScreen() {
        // Tells the focus view whether the bars are hidden. This does nothing before chatAdapter
        // is set.
        MeetPagerAdapter pagerAdapter = chatAdapter;
        if (pagerAdapter != null) {
            MeetMainView meetMainView = pagerAdapter.getMainView();
            if (meetMainView != null) {
                meetMainView.setIsFullScreen(cameraOn2);
            }
        }
    }

    /**
     * 显示成功窗口
     */
    private void showFeedbackSuccessDialog() {
        Logger2.getLogger().getFileLogger().i(tag, "showUploadDumpSuccessDialog");
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("反馈成功");
        dialog.setMessageText("系统将分析本应用的音频使用情况，不涉及音频内容等隐私信息，感谢您的反馈。");
        dialog.setNegativeButtonText("知道了", null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void accessShowEndConfirm(LesssonOnlineActivitySw sw) {
        sw.showEndConfirm();
    }

    private void handleEnterGroup() {
        // A cached group with a known owner opens the chat directly. Otherwise the owner is
        // fetched off the main thread first.
        GroupWrapper group = ChatManager.getCachedGroup(lessonManager.chatGroupId);
        if (group != null && !TextUtils.isEmpty(group.getOwner())) {
            openGroupChat();
        } else {
            fetchGroupOwner();
        }
    }

    private void refreshViews() {
        updateMicIconVisibility();
        updateIndicatorVisibility();
    }

    public static LessonGroupView getGroupView(LesssonOnlineActivitySw sw) {
        return sw.groupView;
    }

    private void fetchGroupOwner() {
        // A HyphenateException yields null, which leads to the other-class tip. onError stays
        // silent.
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    return ChatManager.fetchGroup(getLessonManager(LesssonOnlineActivitySw.this).chatGroupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).observe(this, new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (group != null && !TextUtils.isEmpty(group.getOwner())) {
                    LesssonOnlineActivitySw.accessOpenGroupChat(LesssonOnlineActivitySw.this);
                } else {
                    Activity activity = LesssonOnlineActivitySw.this;
                    ToastUtils2.showWarning(activity, activity.getString(R.string.course_online_other_class_tip));
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void updateCallTeacherIcon() {
        // Members without a privileged role see the call-teacher icon only inside a group, with a
        // calling variant while a request is pending. Privileged roles get the help-message list
        // instead.
        if (!UserStatusManager.isPrivilegedRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            if (LessonOnlineManager.getInstance(this).tokenInfo != null) {
                if (LessonOnlineManager.getInstance(this).isRequestingHelp()) {
                    callTeacherImageView.setImageResource(R.drawable.icon_calling_teacher);
                } else {
                    callTeacherImageView.setImageResource(R.drawable.icon_call_teacher);
                }
                callTeacherImageView.setVisibility(View.VISIBLE);
            } else {
                callTeacherImageView.setVisibility(View.GONE);
            }
            helpMessageView.setVisibility(View.GONE);
        } else {
            callTeacherImageView.setVisibility(View.GONE);
            helpMessageView.setVisibility(View.VISIBLE);
            helpMessageView.updateView();
        }
    }

    public static void accessUpdateControlState(LesssonOnlineActivitySw sw) {
        sw.updateControlState();
    }

    private void onHandUpClick() {
        // Without a live, the page to add one opens. With a live, its info page opens.
        if (!LessonOnlineManager.getInstance(this).liveEnabled) {
            openLiveWeb();
        } else {
            openLiveInfoPage();
        }
    }

    private void updateIndicatorVisibility() {
        if (chatAdapter == null) {
            pageIndicator.setVisibility(View.GONE);
            return;
        }
        // Dots show only when there is more than one page and the screen is not in full screen.
        if (cameraOn2 || (chatAdapter != null && chatAdapter.getCount() <= 1)) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    public static ImageView getCallTeacherImageView(LesssonOnlineActivitySw sw) {
        return sw.callTeacherImageView;
    }

    private void startRecording() {
        // A running record offers to end it. Otherwise an ongoing live blocks a new record with a
        // toast, and if there is none the manager checks and starts recording.
        if (lessonManager.getMeetRecordData() != null) {
            lessonManager.showEndRecordDialog((FragmentActivity) this);
        } else {
            if (lessonManager.isLive()) {
                lessonManager.makeToast(this, "已有其他老师开启的录制").show();
                return;
            }
            lessonManager.checkAndStartRecord();
        }
    }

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

    public static TopPopupWindow getTopPopup(LesssonOnlineActivitySw instance) {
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
        // micIcon is the orientation button. In landscape it shows whenever the bars are up. In
        // portrait it shows only on the focus page with a remote user focused.
        if (!cameraOn2) {
            // This checks the requested orientation, not the current configuration, so it reflects
            // the last forced orientation.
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
        // First start after permissions are granted: portrait layout mode, then the engine starts
        // with the meeting's SDK type, then the member label is set from the current list.
        LessonOnlineManager.layoutMode = 1;
        LessonOnlineManager manager = lessonManager;
        manager.startEngine(manager.getSdkType());
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
    }

    private LessonOnlineManager ensureLessonManager() {
        // Lazily takes the singleton, so callers that run before initViews still get a manager.
        if (lessonManager == null) {
            lessonManager = LessonOnlineManager.getInstance(this);
        }
        return lessonManager;
    }

    private View getCurrentUserView() {
        // Returns the own tile's view, or null when the own status is missing. toggleVideo returns
        // early on null.
        UserStatusData statusData = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
        if (statusData != null) {
            return statusData.mView;
        }
        return null;
    }

    private MorePopup getMorePopup() {
        // Created once. The items are rebuilt on every call, so role changes show the next time it
        // opens.
        if (morePopup == null) {
            morePopup = new MorePopup(this, moreActionListener);
        }
        updateMorePopupItems();
        return morePopup;
    }

    private JSONObject buildCompareParams() {
        // Parameters for the compare screen: a title, the meeting code and the limit on chosen
        // members. A JSONException leaves the remaining keys unset and returns what was built.
        JSONObject object = new JSONObject();
        try {
            object.put("from", "contrast");
            object.put("maxPerson", lessonManager.getCompareChosenMemLimit());
            object.put("title", getString(R.string.course_online_compare_title));
            object.put("channel", lessonManager.getMeetCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private String buildUserUids() {
        StringBuilder builder = new StringBuilder();
        // A copy of the list is iterated, so changes to the manager's list during the loop do not
        // affect it.
        List list = new ArrayList<>(UserStatusManager.getInstance().getUserStatusList());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            builder.append(((UserStatusData) list.get(index)).mUid);
            // A comma goes between uids but not after the last one. Example: uids 11, 22 and 33
            // give "11,22,33", and a single member gives just its uid.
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
                // Group data the manager already holds is kept. The first value only fills it when
                // it is unset.
                if (data != null && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData == null) {
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData = data;
                }
                // A non-negative start time means the discussion has begun, so an open top popup
                // is closed and the member joins the group.
                long startTime = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupStartTime();
                if (startTime >= 0L && startTime >= 0L) {
                    if (LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this) != null
                            && LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this).isShowing()) {
                        LesssonOnlineActivitySw.getTopPopup(LesssonOnlineActivitySw.this).dismiss();
                    }
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).joinLessonGroup();
                }
                // Removing itself in onChanged makes this a one-shot observer. Each call of
                // observeLessonGroup adds a fresh one.
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    private void openGroupChat() {
        Intent extras = new Intent();
        final String imGroupName = lessonManager.chatGroupId;
        EMGroup group = EMClient.getInstance().groupManager().getGroup(imGroupName);
        // A group unknown to the local client still opens a plain group chat by id, provided an id
        // exists.
        if (group == null) {
            Logger2.getInstance().getLogger().i(tag, "获取群聊信息失败");
            if (!TextUtils.isEmpty(imGroupName)) {
                ChattingActivity.startGroupChat(this, imGroupName);
            }
            return;
        }


        // Only groups with permission type none are checked against their member limit. A full
        // group shows the limit tip and the chat does not open.
        if (group.getGroupPermissionType() == EMGroup.EMGroupPermissionType.none) {
            if (group.getMemberCount() >= group.getMaxUserCount()) {
                showMemberLimitTip();
                return;
            }
        }

        // Private or reply groups, or a forced course chat, open in the course chat with the
        // course info attached. All others open as a plain group chat.
        if (ConversationManager.isPrivateGroup(group) || ConversationManager.isReplyGroup(group) || (LessonOnlineManager.forceCourseChat)) {
            extras.putExtra("chatCourseInfo", getChatCourseInfo(imGroupName));
            extras.putExtra("imGroupName", imGroupName);
            extras.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromLessonOnline);
            extras.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CourseChatActivity.startChattingFromIntent(this, extras);
        } else {
            ChattingActivity.startGroupChat(this, imGroupName);
        }
    }

    private void addNote() {
        // The note editor opens over a floating lesson window, which needs overlay permission.
        // Without it the request goes out under 1010, and onActivityResult opens the note once it
        // is granted.
        if (PermissionHelper.hasPermission(activity)) {
            lessonManager.showFloatView();
            NoteLauncher.fetchMeetingNoteAndStart(this, null, 11, lessonManager.getMeetCode(), null, false, true, true, true,
                    true, null, false, -1, "", null, null, "", "", "", 0, "");
        } else {
            PermissionHelper.requestOverlayPermission(activity, 1010);
        }
    }

    private void openCourseActivities() {
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url;
                // Teachers and students get different views of the course's activities, filled
                // with the course and class ids from the chat's course info.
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
                WebViewLauncher.openTitledUrl(LesssonOnlineActivitySw.this, "", finalUrl);
            }

            @Override
            public void onError(int code, String msg) {
            }

        });
    }

    private void openGroupManage() {
        String formatUrl = "https://live.campus-portal.example/res/app/meet/group/manageActivity.html?uuid=%s&activityId=%s&meet_activityId=%s&type=all&classId=%s";
        // The management page for the current group activity. openWebPage sends it for a result
        // under 1011.
        String url = String.format(formatUrl, lessonManager.getUuid(), lessonManager.getActivityId2() + "", lessonManager.getMeetActivityId() + "", lessonManager.getClassId());
        openWebPage(url, getString(R.string.course_online_group_manage));
    }

    private void openCourseTestMission() {
        Logger2.getInstance().getLogger().i(tag, "courseTestMission");
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url;
                url = String.format(ApiUrls.preAddQuizQuestionUrl(), info.courseid, info.classid, com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid());
                LesssonOnlineActivitySw.this.openChatUrl(url, info);
            }

            @Override
            public void onError(int code, String msg) {
            }

        });
    }

    private void openCourseTasks() {
        Logger2.getInstance().getLogger().i(tag, "courseTaskActivities");
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo info) {
                String url = ApiUrls.newPublishSettingUrl(info.courseid, info.classid);
                LesssonOnlineActivitySw.this.openChatUrl(url, info);
            }

            @Override
            public void onError(int code, String msg) {
            }

        });
    }

    private void openLiveInfoPage() {
        Logger2.getInstance().getLogger().i(tag, "closeLive...");
        String s = "https://live.campus-portal.example/app/live/infoPage?uuid=" + lessonManager.getUuid() + "&liveId=" + LessonOnlineManager.getInstance(this).liveId + "&open=1";
        WebViewLauncher.openUrlWithCloseMode(this, "", s, 0);
    }

    private void updateScreenShareButton() {
        // The label in the hand-up slot is treated here as the share control. When the own screen
        // share is the focused user, it shows the sharing state.
        if (UserStatusManager.getInstance().getFocusedUser() != null
                && UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            handUpText.setActivated(true);
            handUpText.setTextColor(getResources().getColor(R.color.white));
            handUpText.setText(getString(R.string.course_online_screen_share_now));
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
        } else {
            handUpText.setActivated(false);
            // Members without a role, when students may not share, see an active share label only
            // if hands-up sharing is allowed. Otherwise the label is dimmed with a locked icon.
            // Everyone else sees the plain share label.
            if (CourseOnlineConfig.isAllowStudentShare == 0
                    && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                if (CourseOnlineConfig.isAllowStudentHandsUpShare == 1) {
                    // The cancel-apply text appears while the manager's camera flag is on and not
                    // paused.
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
        // With only the focus page, or none, there are no member pages to update.
        if (pageList == null || pageList.size() <= 1) {
            return;
        }
        for (int i = 0; i < pageList.size(); i++) {
            // Page 0 is skipped, so the focused user's video is never muted here.
            if (i != 0) {
                PageViewData pageViewData = pageList.get(i);
                if (pageViewData == null) {
                    continue;
                }
                for (UserStatusData statusData : pageViewData) {
                    // Only the shown member page receives video, and every other member page is
                    // muted. Example: three pages with currentMode 1 unmutes page 1 and mutes page
                    // 2.
                    if (i == currentMode) {
                        muteVideo(statusData, false);
                    } else {
                        muteVideo(statusData, true);
                    }
                }
            }
        }
    }

    private void loadMeetingInfo() {
        // The meeting is fetched by course id, class id, channel and the "ext" value.
        HyDataUtil.getMeeting(this,
                courseId,
                puid,
                lastSharedUrl,
                virtualBgUrl, new Observer<Resource2<TData<MeetingBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<MeetingBean>> resource) {
                        // A loading state is neither success nor error, so it falls through both
                        // branches and waits for the next value.
                        boolean success = resource.isSuccess();
                        String errorMsg = "";
                        if (success) {
                            TData<MeetingBean> tData = resource.data;
                            // Result 1 with data continues. A meeting tied to a course loads its
                            // teacher list before anything else, and other meetings are applied at
                            // once.
                            if (tData != null && tData.getResult() == 1) {
                                MeetingBean data = tData.getData();
                                if (data != null) {
                                    MeetClass meetClass = data.meetClass;
                                    if (meetClass != null && !TextUtils.isEmpty(meetClass.courseId)) {
                                        LesssonOnlineActivitySw.loadTeacherList(LesssonOnlineActivitySw.this, data.meetClass.courseId, data);
                                    } else {
                                        LesssonOnlineActivitySw.invokeHandleNormalMeeting(LesssonOnlineActivitySw.this, data);
                                    }
                                } else {
                                    ToastUtils2.showToast(LesssonOnlineActivitySw.this, "");
                                    finish();
                                }
                            } else {
                                // Any other result shows the server's message, if present, and
                                // closes the screen.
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
        String topicName = lessonManager.chatGroupId;
        if (!TextUtils.isEmpty(topicName)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(topicName);
            if (conversation != null) {
                int conversationCount = conversation.getUnreadMsgCount();
                // The badge shows the unread count capped at "99+". Example: 120 unread shows
                // "99+" and 5 shows "5". Zero or a missing conversation hides both badges.
                if (conversationCount > 0) {
                    String text;
                    if (conversationCount > 99) {
                        text = "99+";
                    } else {
                        text = String.valueOf(conversationCount);
                    }
                    chatText.setText(text);
                    // leaveText is bound to the same unread view as unreadText, so the count shows
                    // on both badges.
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
        // The dialog's chat entry is refreshed so it carries the new count.
        if (onlineDialog != null) {
            onlineDialog.refreshSettingAdapter();
        }
    }

    private void initViews() {
        activity = this;
        // Must run before the rest: applyLayoutPadding below uses tileLayout, and updateHandIcons
        // uses lessonTitleText, both bound there.
        bindSplitViews();
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        // Read before the padding is changed, so portrait can restore the layout's own value
        // later.
        titlePaddingTop = titleLayout.getPaddingTop();
        // 1 is ORIENTATION_PORTRAIT, so the title keeps its top padding on entry.
        applyLayoutPadding(1);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        orientationImage = (ImageView) findViewById(R.id.iv_oritation);

        helpImage = (ImageView) findViewById(R.id.iv_help);
        helpImage.setVisibility(View.GONE);
        helpImage.setOnClickListener(clickListener);

        helpMessageView = (HelpMessageView) findViewById(R.id.helpView);
        helpMessageView.setListener(this);

        addNoteImage = (ImageView) findViewById(R.id.iv_addNote);

        handUpLayout = (RelativeLayout) findViewById(R.id.rl_handup);
        handUpImage = (ImageView) findViewById(R.id.iv_handup);
        handUpText = (TextView) findViewById(R.id.tv_handup);

        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceImage.setOnClickListener(clickListener);

        backImage = (ImageView) findViewById(R.id.iv_back);

        titleText = (TextView) findViewById(R.id.tv_tile);
        titleText.setActivated(false);

        timeText = (TextView) findViewById(R.id.tv_time);

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText(R.string.course_online_leave);

        micStatusView = (MicStatusView) findViewById(R.id.iv_mic);
        micTextView = (TextView) findViewById(R.id.tv_mic);
        micTextView.setActivated(true);

        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(clickListener);
        recordStatusText = (TextView) findViewById(R.id.tv_recordStatus);
        recordStatusLayout = (LinearLayout) findViewById(R.id.ll_recordStatus);
        moreText = (TextView) findViewById(R.id.tv_more);
        cameraLayout.setOnClickListener(clickListener);

        cameraLayout.setVisibility(View.GONE);

        screenShareText = (TextView) findViewById(R.id.tv_screen_share);
        videoBottomLayout = (RelativeLayout) findViewById(R.id.rl_video_bottom);
        videoBottomLayout.setVisibility(View.VISIBLE);
        videoBottomLayout.setOnClickListener(clickListener);
        videoBottomText = (TextView) findViewById(R.id.tv_video_bottom);
        videoBottomText.setActivated(true);

        initLiveStatusView();

        memberText = (TextView) findViewById(R.id.tv_member);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.course_online_no_net_notice);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        meetViewPager = (MeetViewPager) findViewById(R.id.viewPager);
        chatLayout = (RelativeLayout) findViewById(R.id.rl_chat);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_member);
        screenShareLayout = (RelativeLayout) findViewById(R.id.rl_screen_share);
        requestLayout = (LinearLayout) findViewById(R.id.ll_request);
        requestTipView = findViewById(R.id.v_request_tip);
        requestTipView.setVisibility(View.GONE);
        requestTipLayout = (RelativeLayout) findViewById(R.id.rl_request_tip);
        requestTipLayout.setVisibility(View.GONE);
        requestTipLayout.setOnClickListener(clickListener);
        requestLayout.setVisibility(View.GONE);
        raiseHandLayout = (LinearLayout) findViewById(R.id.ll_raiseHand);
        raiseHandLayout.setVisibility(View.GONE);
        raiseHand4VideoLayout = (LinearLayout) findViewById(R.id.ll_raiseHand4Video);
        raiseHand4VideoLayout.setVisibility(View.GONE);
        raiseHand4VideoText = (TextView) findViewById(R.id.tv_raiseHand4Video);
        raiseHand4ScreenLayout = (LinearLayout) findViewById(R.id.ll_raiseHand4Screen);
        raiseHand4ScreenLayout.setVisibility(View.GONE);
        raiseHand4ScreenText = (TextView) findViewById(R.id.tv_raiseHand4Screen);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(clickListener);
        waitingMemberLayout = (LinearLayout) findViewById(R.id.ll_waitingMember);
        waitingMemberLayout.setVisibility(View.GONE);
        waitingMembersText = (TextView) findViewById(R.id.tv_waitingMembers);
        raiseHandListView = (RaiseHandListView) findViewById(R.id.raiseHandListView);
        raiseHandListView.setVisibility(View.GONE);
        raiseHandListView.setOnOperateRaiseHandListener(this);
        raiseHandText = (TextView) findViewById(R.id.tv_raiseHand);
        groupView = (LessonGroupView) findViewById(R.id.groupView);
        groupView.setVisibility(View.GONE);
        raiseHandLayout.setOnClickListener(clickListener);
        raiseHand4VideoLayout.setOnClickListener(clickListener);
        raiseHand4ScreenLayout.setOnClickListener(clickListener);
        waitingMemberLayout.setOnClickListener(clickListener);
        groupView.setOnGroupClickListener(this);
        groupView.openCheckBox.setChecked(false);
        // Shows or hides the back button and leave label from the role and the leave setting,
        // which need the views bound above.
        updateHandIcons();

        micLayout = (LinearLayout) findViewById(R.id.vg_mic);
        chatLayout.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        screenShareLayout.setOnClickListener(clickListener);
        micLayout.setOnClickListener(clickListener);
        handUpLayout.setOnClickListener(clickListener);
        toggleViews.add(topLayout);
        toggleViews.add(bottomLayout);

        // The adapter starts with the shared page list. chatAdapter stays null until
        // initMeetViews, so updateMeetingPages does nothing before the meeting is applied.
        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setCallback(this);
        pagerAdapter.setPendingPages(pageList);
        meetViewPager.setAdapter(pagerAdapter);
        meetViewPager.setViewTouchListener(new MeetViewPager.ViewTouchListener() {
            @Override
            public boolean onSingleTap() {
                // A tap first closes an open group list before it toggles the bars
                if (getGroupView(LesssonOnlineActivitySw.this).getVisibility() == View.VISIBLE
                        && getGroupView(LesssonOnlineActivitySw.this).getMode() == 1) {
                    getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    return false;
                }

                // With a remote user focused, a tap toggles full screen and is consumed. Without
                // one it returns false, but toggleBarsOnTap still forces the toggle.
                boolean result = shouldDispatchToChildren();
                if (result || toggleBarsOnTap) {
                    toggleFullScreen();
                } else {
                    return false;
                }

                return result;
            }

            @Override
            public boolean shouldDispatchToChildren() {
                UserStatusData focusedUser = UserStatusManager.getInstance().getFocusedUser();
                // No focus, or the own screen share as the focus, means the pages keep the
                // touches.
                if (focusedUser == null || UserStatusManager.getInstance().selfVirtualUid == focusedUser.mUid) {
                    return false;
                }

                return true;
            }
        });
        // Keeps one page on each side of the shown page alive.
        meetViewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(meetViewPager);
        pageIndicator.setOnPageChangeListener(this);

        chatText = (TextView) findViewById(R.id.tv_chat);
        speakerListText = (TextView) findViewById(R.id.tv_speeker_list);
        speakerListText.setVisibility(View.GONE);

        fullScreenImage = (ImageView) findViewById(R.id.iv_fullscreen);
        fullScreenImage.setVisibility(View.GONE);

        backImage.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        addNoteImage.setOnClickListener(clickListener);
        fullScreenImage.setOnClickListener(clickListener);
        orientationImage.setOnClickListener(clickListener);

        unreadText = (TextView) findViewById(R.id.tv_unread);
        unreadText2 = (TextView) findViewById(R.id.tv_unread2);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Acquired before loadMeetingInfo, whose callbacks and later steps use it.
        lessonManager = LessonOnlineManager.getInstance(this);
        loadMeetingInfo();
        initMicStatus();
        initAudioRoute();
        refreshViews();
        // Registered for the manager's callbacks. onDestroy removes it again.
        lessonManager.addListener((LessonOnlineManager.LessonOnlineListener) this);

        UserStatusManager.getInstance().getStatusesLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusList) {
                // The own status is bound once. After that, bindSelfStatus's own observer keeps it
                // current.
                if (getSelfStatus(LesssonOnlineActivitySw.this) == null) {
                    UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
                    bindSelfStatus(LesssonOnlineActivitySw.this, data);
                }

                // Counts come from this list only when the meeting uses the engine type. Otherwise
                // they arrive only through onMemberCountUpdated.
                if (getLessonManager(LesssonOnlineActivitySw.this).getSdkType() == LessonOnlineManager.engineType) {
                    onMemberCountUpdated(userStatusList == null ? 0 : userStatusList.size());
                }

                // layoutMode 2 is the landscape layout. Losing the focused user there forces the
                // orientation back from screenMode, stops the sensor, and leaves the pages
                // unchanged.
                if (LessonOnlineManager.layoutMode == 2 && UserStatusManager.getInstance().getFocusedUser() == null) {
                    handleNoHost(LesssonOnlineActivitySw.this);
                    unregisterSensor();
                    return;
                }

                // The accelerometer runs only while a remote user, not the own share, is focused.
                if (UserStatusManager.getInstance().getFocusedUser() != null) {
                    if (!UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
                        registerSensor();
                    }
                } else {
                    unregisterSensor();
                }

                onUserStatusesChanged(LesssonOnlineActivitySw.this, userStatusList);
            }
        });

        observeRaiseHands();
        observeVideoRaiseHands();
        observeScreenRaiseHands();
        observeContacts();
    }

    public static float getLastDstX(LesssonOnlineActivitySw sw) {
        return sw.lastDstX;
    }

    public static Handler getHandler(LesssonOnlineActivitySw sw) {
        return sw.handler;
    }

    private void updateOnlineState() {
        LessonOnlineManager.layoutMode = 1;
        helpMessageView.setVisibility(View.GONE);
        // The rest runs only when returning to a session that is already running.
        if (!isSessionStarted) {
            return;
        }

        updateLayoutByRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()));
        // Teachers get the end label. In the main room with group data they see the help list and
        // group view. Inside a group, the title shows the group name with a down arrow.
        if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            rightText.setText(R.string.ys_end);
            if (lessonManager.tokenInfo == null && lessonManager.lessonGroupData != null) {
                helpMessageView.updateView();
                helpMessageView.setVisibility(View.VISIBLE);
                groupView.updateModeView();
                groupView.setVisibility(View.VISIBLE);
            }
            if (lessonManager.tokenInfo != null) {
                LessonGroup targetGroup = lessonManager.findGroup(lessonManager.tokenInfo.getGroupid());
                if (targetGroup != null) {
                    groupView.setMode(1);
                    titleText.setText(targetGroup.getGroupName());
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                }
            }
        } else {
            // Other members in the main room with group data refetch the groups and see the list.
            if (lessonManager.tokenInfo == null && lessonManager.lessonGroupData != null) {
                LessonOnlineManager.getInstance(this).fetchLessonGroup();
                showGroupList(lessonManager.getGroupList());
            }
        }

        updateTabVisibility();
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());

        UserStatusData userStatus = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
        // Members without a privileged role get an activated title. A missing own status counts as
        // a student.
        if (UserStatusManager.isPrivilegedRole(userStatus == null ? MeetRole.STUDENT : userStatus.getRole())) {
            titleText.setActivated(false);
        } else {
            titleText.setActivated(true);
        }

        bindSelfStatus(userStatus);
        // Buttons follow the own status only when it is known.
        if (userStatus != null) {
            updateMuteButton(userStatus);
            updateVideoButton(userStatus);
            onHandStateUpdated();
        }

        updateBottomMargins();
        updateCallTeacherIcon();
    }

    public static LesssonOnlineActivitySw getActivity(LesssonOnlineActivitySw sw) {
        return sw.activity;
    }

    public static void refreshMemberList(LesssonOnlineActivitySw sw) {
        sw.refreshMemberListOnUi();
    }

    private void initAudioRoute() {
        // When BluetoothScoHelper reports the speaker route, the speaker icon follows the
        // speakerphone state. Otherwise the headset route is taken and the icon is locked.
        if (BluetoothScoHelper.isSpeakerRoute()) {
            onAudioRouteHeadset();
        } else {
            onHeadsetConnected();
        }
    }

    public static RaiseHandListView getRaiseHandListView(LesssonOnlineActivitySw sw) {
        return sw.raiseHandListView;
    }

    public static LessonOnlineDialog getOnlineDialog(LesssonOnlineActivitySw sw) {
        return sw.onlineDialog;
    }

    private void initLiveStatusView() {
        liveStatusView = findViewById(R.id.tv_live_status);
    }

    public static TextView getTitleView(LesssonOnlineActivitySw sw) {
        return sw.titleText;
    }

    public static View getLiveStatusView(LesssonOnlineActivitySw sw) {
        return sw.liveStatusView;
    }

    private void initMicStatus() {
        micStatusView.setFrom(1);
        // A session that is already running keeps the mic view as it is.
        if (isSessionStarted) {
            return;
        }

        // The audio status passed in (lastState) 1 shows volume 0 with the mute action; any other
        // value shows -1 with the unmute action.
        if (lastState == 1) {
            micStatusView.setVolume(0);
            micTextView.setText(R.string.course_online_mute_voice);
        } else {
            micStatusView.setVolume(-1);
            micTextView.setText(R.string.course_online_unmute_voice);
        }
    }

    public static boolean isToggleBarsOnTap(LesssonOnlineActivitySw sw) {
        return sw.toggleBarsOnTap;
    }

    public static LessonOnlineManager obtainLessonManager(LesssonOnlineActivitySw sw) {
        return sw.ensureLessonManager();
    }

    private void requestMeetPermissions() {
        permissionRequester = new RxPermissions(this);
        final List<Permission> results = new ArrayList<>(2);
        // Each permission is reported on its own; decide once both results have arrived
        permissionRequester.requestEach("android.permission.CAMERA", "android.permission.RECORD_AUDIO").subscribe((Consumer<Permission>) result -> {
            // Results arrive in the requested order, so index 0 is the camera and index 1 the
            // audio. The name checks confirm that before each toast.
            results.add(result);

            if (results.size() == 2) {
                if (results.get(0).granted && results.get(1).granted) {
                    // A new session starts the engine. A session already running refreshes the
                    // layout, buttons and mic controls.
                    if (!isSessionStarted) {
                        applyDefaultLayout();
                    } else {
                        updateOnlineState();
                        onVideoStateChanged();
                        onConnectionLost();
                        updateScreenShareButton();
                    }
                } else {
                    // Each denied permission is toasted on its own before the screen closes.
                    boolean isCameraPermissionDenied = !results.get(0).granted;
                    if ("android.permission.CAMERA".equals(results.get(0).name) & isCameraPermissionDenied) {
                        ToastUtils.showToast(this, R.string.public_permission_camera);
                    }
                    boolean isRecordAudioPermissionDenied = !results.get(1).granted;
                    if ("android.permission.RECORD_AUDIO".equals(results.get(1).name) & isRecordAudioPermissionDenied) {
                        ToastUtils.showToast(this, R.string.public_permission_record_audio);
                    }
                    // 退出当前页面
                    finish();
                }
            }
        });
    }

    public static void onViewPagerTouch(LesssonOnlineActivitySw sw) {
        sw.toggleFullScreen();
    }

    private void resetSessionState() {
        LessonOnlineManager.getInstance(this).cameraOn = false;
        showCallApplyPopup();
    }

    public static UserStatusData getSelfStatus(LesssonOnlineActivitySw sw) {
        return sw.selfStatus;
    }

    private void resetPage() {
        selectPage(-1);
    }

    public static void handleNoHost(LesssonOnlineActivitySw sw) {
        // Sets the orientation from the manager's static screenMode.
        sw.updateOrientation();
    }

    private void refreshMemberListOnUi() {
        // runOnUiThread lets manager callbacks on any thread use this. A missing panel means
        // nothing to update.
        runOnUiThread(() -> {
            MemberPanel panel = memberPanel;
            if (panel != null) {
                panel.setMembers(LessonOnlineManager.getInstance(this).getWaitingMembers());
            }
        });
    }

    public static LinearLayout getRaiseHand4ScreenLayout(LesssonOnlineActivitySw sw) {
        return sw.raiseHand4ScreenLayout;
    }

    private void observeScreenRaiseHands() {
        LessonOnlineManager.getInstance(this).getScreenRaiseHandLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> personList) {
                // An empty share queue hides its bar. The list view closes only when the hand and
                // video queues are empty too.
                if (personList != null && !personList.isEmpty()) {
                    updateShareApplyTip(LesssonOnlineActivitySw.this, personList);
                } else {
                    getRaiseHand4ScreenLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    if ((getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsOnline() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsOnline().isEmpty())
                            && (getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsHistory() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsHistory().isEmpty())) {
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                }

                // The apply tab follows every change in this queue.
                updateTabVisibility(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static void updateTabVisibility(LesssonOnlineActivitySw sw) {
        sw.updateTabVisibility();
    }

    private void observeVideoRaiseHands() {
        LessonOnlineManager.getInstance(this).getVideoRaiseHandLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> personList) {
                // An empty video queue hides its bar. The list view closes only when the hand and
                // share queues are empty too.
                if (personList != null && !personList.isEmpty()) {
                    showVideoApplyTip(LesssonOnlineActivitySw.this, personList);
                } else {
                    getRaiseHand4VideoLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    if ((getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsOnline() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsOnline().isEmpty())
                            && (getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsAudience() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandsAudience().isEmpty())) {
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                }

                updateTabVisibility(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static RelativeLayout getTopLayout(LesssonOnlineActivitySw sw) {
        return sw.topLayout;
    }

    private void observeRaiseHands() {
        lessonManager.getRaiseHandsLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPersonData) {
                // An empty hand queue hides its bar. The list view closes only when the video and
                // share queues are empty too.
                if (raiseHandsPersonData == null || raiseHandsPersonData.isEmpty()) {
                    raiseHandLayout.setVisibility(View.GONE);
                    if ((lessonManager.getRaiseHandsHistory() == null || lessonManager.getRaiseHandsHistory().isEmpty())
                            &&(lessonManager.getRaiseHandsAudience() == null||lessonManager.getRaiseHandsAudience().isEmpty())){
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                } else {
                    refreshRaiseHands(LesssonOnlineActivitySw.this, raiseHandsPersonData);
                }
                updateTabVisibility(LesssonOnlineActivitySw.this);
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
                // contactLayout is the waiting-member bar, shown with a count while anyone is in
                // the waiting room.
                if (contactPersonData == null || contactPersonData.isEmpty()) {
                    contactLayout.setVisibility(View.GONE);
                } else {
                    LesssonOnlineActivitySw.this.showWaitingRoom(contactPersonData);
                }
                updateTabVisibility(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static LinearLayout getContactLayout(LesssonOnlineActivitySw sw) {
        return sw.contactLayout;
    }

    private void onInteractClick() {
        UserStatusData selfStatus = UserStatusManager.getInstance().getSelfStatus();
        if (selfStatus != null) {
            // Spectators cannot open the chat. A missing own status does not block it.
            if (selfStatus.getRole() == MeetRole.SPECTATOR) {
                ToastUtils2.show(this, getString(R.string.course_online_other_class_tip));
                return;
            }
        }
        // The chat client logs in first if it never has. Success opens the group, and errors and
        // progress show toasts.
        if (!ChatManager.getInstance(this).hasLoggedInBefore()) {
            ChatManager.getInstance(this).login(new EMCallBack() {
                @Override
                public void onSuccess() {
                    accessHandleEnterGroup(LesssonOnlineActivitySw.this);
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

    public static ImageView getSpeakerImage(LesssonOnlineActivitySw sw) {
        return sw.voiceImage;
    }

    private void openLiveWeb() {
        Logger2.getInstance().getLogger().i(tag, "openLive...");
        if (lessonManager == null) {
            return;
        }
        // The live-creation page for this meeting's uuid. Nothing opens without a manager.
        String url = "https://k.example/app/live/addPage?uuid=" + lessonManager.getUuid();
        WebViewLauncher.openUrlWithCloseMode(this, "", url, 0);
    }

    public static void invokeRefreshViews(LesssonOnlineActivitySw sw) {
        sw.refreshViews();
    }

    private void updateOrientation() {
        // screenMode 2 forces portrait. Any other value forces landscape.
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
        // The page to choose a group in the current activity and class. The result comes back
        // under 1011.
        String url = String.format("https://k.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s", lessonManager.getUuid(), lessonManager.getActivityId2() + "", lessonManager.getClassId());
        openWebPage(url, getString(R.string.course_online_group_talk));
    }

    public static LessonOnlineManager getLessonManager(LesssonOnlineActivitySw sw) {
        return sw.lessonManager;
    }

    private void observeWindowInsets() {
        // Base paddings and margins are read once, before any insets apply, so each inset adds to
        // the layout value instead of to the previous result.
        bindView(getWindow().getDecorView());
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
                // The raise-hand list moves below the top inset in both orientations.
                getRaiseHandListView(LesssonOnlineActivitySw.this).setPadding(0,insetsInfo.bounds.top,0,0);
                RelativeLayout topLayout = getTopLayout(LesssonOnlineActivitySw.this);
                // In landscape the right inset goes to the top bar's end, the leave label's margin
                // and the main view's end. The label also keeps the top inset.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    topLayout.setPadding(topLayout.getPaddingStart(), topLayout.getPaddingTop(), paddingEndValue + insetsInfo.bounds.right, topLayout.getPaddingBottom());
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getCallTextView(LesssonOnlineActivitySw.this).getLayoutParams();
                    layoutParams.rightMargin = rightMarginValue + insetsInfo.bounds.right;
                    layoutParams.topMargin = topMarginValue + insetsInfo.bounds.top;
                    mainView.setPadding(mainView.getPaddingStart(), mainView.getPaddingTop(),mainPaddingEnd + insetsInfo.bounds.right, mainPaddingEnd);
                } else {
                    // In portrait the top inset goes to the top bar and the leave label, and the
                    // bottom inset to the main view. The right margin returns to its base.
                    topLayout.setPadding(0, contentPaddingTop + insetsInfo.bounds.top, 0, 0);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getCallTextView(LesssonOnlineActivitySw.this).getLayoutParams();
                    layoutParams.topMargin = topMarginValue + insetsInfo.bounds.top;
                    layoutParams.rightMargin = rightMarginValue;
                    mainView.setPadding(mainView.getPaddingStart(), mainView.getPaddingTop(), mainPaddingEnd, mainPaddingBottom + insetsInfo.bounds.bottom);
                }

            }
        });
    }

    public static void invokeRefreshLayout(LesssonOnlineActivitySw sw) {
        sw.refreshViews();
    }

    private void showCallApplyPopup() {
        Logger2.getInstance().getLogger().i(tag, "showCallApplyPopup..");
        // The popup is anchored to the request tip, the view bindSplitViews gives callApplyAnchor.
        getCallApplyPopup().showAtAnchor(callApplyAnchor);
    }

    public void selectCoursePerson() {
        Logger2.getInstance().getLogger().i(tag, "courseSelPerson");
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Opens the picker for this course, class and user. The chat's course info is
                // fetched or read from cache first.
                String url = String.format(ApiUrls.selectPersonUrl(), chatCourseInfo.courseid, chatCourseInfo.classid, 1, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        "", 0);
                LesssonOnlineActivitySw.this.openChatUrl(url, chatCourseInfo);
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    public void sendCourseStatus() {
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Opens the sign-in task for this course, class and user.
                String url = String.format(ApiUrls.taskSignUrl(), chatCourseInfo.courseid, chatCourseInfo.classid,
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
                LesssonOnlineActivitySw.this.openChatUrl(url, chatCourseInfo);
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
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Opens the quick vote for this course and class.
                String url = String.format(ApiUrls.quickVoteUrl(), chatCourseInfo.courseid, chatCourseInfo.classid);
                LesssonOnlineActivitySw.this.openChatUrl(url, chatCourseInfo);
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    public void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer. registerSensor and
        // unregisterSensor check for that.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void toggleMic() {
        // Ignored while the group view is shown in mode 0.
        if (groupView.getVisibility() == View.VISIBLE && groupView.getMode() == 0) {
            return;
        }
        // A mic label that is not activated resumes the live. Otherwise the screen share restarts
        // and is marked active.
        if (!micTextView.isActivated()) {
            lessonManager.resumeLive(this);
        } else {
            lessonManager.restartScreenShare();
            lessonManager.setScreenShareActive(true);
        }
    }

    public void toggleVideo() {

        // Nothing happens without members or without the own tile.
        if (UserStatusManager.getInstance().getUserStatusList().size() == 0) {
            return;
        }
        if (getCurrentUserView() == null) return;

        UserStatusData status = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance()
                .selfUid);
        if (status != null) {
            // With status 1 set, the manager prompts before the camera opens. Otherwise
            // applyVoiceState receives true, the negation of the missing status.
            if (status.containStatus(1)) {
                lessonManager.showCameraPrompt(this);
            }else {
                lessonManager.applyVoiceState(!status.containStatus(1));
            }
        }
    }

    public void toggleSpeaker() {
        // The icon changes only when the switch to the speaker succeeded.
        boolean enabled = lessonManager.switchToSpeaker();
        if (enabled) {
            lessonManager.refreshState();
            voiceImage.setImageResource(R.drawable.ic_conferencesw_speeker);
            voiceImage.setActivated(true);
        }
    }

    public void updateHandIcons() {
        // Teachers always see the back button and leave label. Others see them only while leaving
        // is allowed.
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
        // Shown to members without a role when the lesson does not allow leaving.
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
        if (accelerometerSensor != null) {
            // The listener itself drops readings closer than one second, whatever the delivery
            // rate.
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
        // A checked box mutes the own mic, and an unchecked one opens it.
        final boolean checked = groupView.openCheckBox.isChecked();

        if (checked) {
            setMicMuted(true);
        } else {
            setMicMuted(false);
        }
    }

    @Override
    public void onGroupTalkClick() {
        openGroupManage();
    }

    @Override
    public void onMicClick() {
        toggleMic();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // A saved locale wraps the base context so resources load in that language.
        if (StringUtil.isNotEmpty(LocaleManager.getSavedLocale(newBase).toString())) {
            Context context = LocaleManager.wrapContext(newBase);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onHandStateUpdated() {
        // Callers may come from manager callbacks, so the change is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lessonManager != null && lessonManager.handRaised) {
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
        if (isSessionStarted) {
            selectGroup();
        }
    }

    @Override
    public void onBackPressed() {
        // Members without a role may not leave while leaving is disallowed. Everyone else goes
        // through the floating-window exit.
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
        // Overlay permission asked when leaving. Once granted, the lesson shows as a floating
        // window and the screen closes.
        if (requestCode == 1002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                lessonManager.showFloatView();
                finish();
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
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
                    // A null or non-numeric activity id makes parseLong throw, which skips the
                    // update and the group view.
                    long uActivityId = Long.parseLong(activityId);
                    long uActivityId2 = Long.parseLong(activityId2);

                    LessonOnlineManager.getInstance(this).updateMeetingInfo(uuid, classId, uActivityId, uActivityId2, type, theme);
                    groupView.updateModeView();
                    groupView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
        // The screen-capture consent started by startShareScreen. A result other than success
        // shows a failure toast.
        if (requestCode == 10086 && data != null) {
            ErrorCode errorCode = lessonManager.handleScreenShareResult(true, data);
            if (errorCode == null || errorCode.getCode() != ErrorCode.SUCCESS.getCode()) {
                ToastUtils2.show(activity, getString(R.string.control_failed));
            }
        }

        // Overlay permission asked for a note. It returns early, so no later branch runs for this
        // code.
        if (requestCode == 1010 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                lessonManager.showFloatView();
                NoteLauncher.fetchMeetingNoteAndStart(this, null, 11, lessonManager.getMeetCode(), null, false, true, true, true, true, null, false, -1, "", null, null, "", "", "", 0, "");
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // A meeting web page closed, so the pages are redrawn.
        if (requestCode == 1011) {
            chatAdapter.notifyDataSetChanged();
        }

        // A contact selection. Each non-empty kind of pick goes into one JSON object, and only a
        // non-empty object is sent with the member uids to the result page.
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
                                // A group without a logo image has no "pic" key.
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
                                // A chat group's pictures become an "avatar" array, left out when
                                // there are none.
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

                        if (jsonObject.length() > 0) {
                            JSONObject jsonBodyObj = new JSONObject();
                            jsonBodyObj.put("meetMembers", buildUserUids());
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.applySavedLocale(this);
        // 2 is ORIENTATION_LANDSCAPE. Landscape sets layoutMode 2, so updateMeetingPages builds
        // only the focus page.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LessonOnlineManager.layoutMode = 2;
            micIcon.setImageResource(R.drawable.icon_meet_oritation_change_land);
            applyLayoutPadding(2);

        } else {
            micIcon.setImageResource(R.drawable.icon_meet_oritation_change);
            LessonOnlineManager.layoutMode = 1;
            applyLayoutPadding(1);
        }
        // A new adapter is built on every rotation, so all pages are created again for the new
        // layout. It also sets chatAdapter, so pages build even before initMeetViews.
        chatAdapter = new MeetPagerAdapter(this);
        chatAdapter.setCallback(this);
        updateMeetingPages(UserStatusManager.getInstance().getUserStatusList());
        chatAdapter.setPendingPages(pageList);
        meetViewPager.setAdapter(chatAdapter);
        // Shows the bars and schedules the next auto-hide.
        updateLiveState(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LesssonOnlineActivitySw.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setEnabled(false);
        setContentView(R.layout.activity_lesson_online_sw);
        // Web messages under code 14720 reach activityCallback from now on.
        addMessageReceiver(activityCallback);

        // Keeps the lesson visible over the lock screen and the display on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(0);

        // "channel" is the room id, "classid" goes to puid and "uuid" to chatName.
        // applyMeetingBean later overwrites the last two.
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
        // The sensor is prepared before the views, so a registerSensor call from the status
        // observer finds sensorManager.
        initSensor();
        initViews();
        // Asked after the views exist, since the result handlers update them.
        requestMeetPermissions();
        EventBus.getDefault().register(this);
        // Runs after initViews, because it reads the padding and margins of views bound there.
        observeWindowInsets();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topPopup != null) {
            topPopup.dismiss();
        }
        // Matches the addListener in initViews, so the singleton manager no longer calls back into
        // a destroyed screen.
        lessonManager.removeListener((LessonOnlineManager.LessonOnlineListener) this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        finish();
    }

    @Subscribe
    public void onMeetingLeaveGroup(LeaveGroupEvent event) {
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
        UserStatusData uData = UserStatusManager.getInstance().getSelfStatus();
        updateLayoutByRole(uData == null ? MeetRole.STUDENT : uData.getRole());
        LessonOnlineManager.getInstance(this).setGroupLeft(true);
    }

    @Subscribe
    public void onMeetingMsgUnread(final SubjectHolder holder) {
        // The check runs 100 ms later, and only a message for this lesson's chat group refreshes
        // the badges.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(holder.getSubject(), LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).chatGroupId)) {
                    LesssonOnlineActivitySw.invokeRefreshUnreadBadge(LesssonOnlineActivitySw.this);
                }
            }
        }, 100L);
    }

    @Override
    public void onMemberCountUpdated(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LesssonOnlineActivitySw.updateMemberCount(LesssonOnlineActivitySw.this, count);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        currentMode = position;
        if (currentMode == 0) {
            // The hide label shows only on the focus page, when it has text and the bars are up.
            if (TextUtils.isEmpty(hideLabel.getText()) || cameraOn2) {
                hideLabel.setVisibility(View.GONE);
            } else {
                hideLabel.setVisibility(View.VISIBLE);
            }
        } else {
            hideLabel.setVisibility(View.GONE);
        }
        updateMicIconVisibility();
        // Switching pages moves video reception to the new page.
        refreshPageStatuses();
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPause() {
        groupTalkEnabled = false;
        super.onPause();
        // The sensor is stopped while the screen is not in front. onResume starts it again if a
        // remote user is focused.
        unregisterSensor();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LesssonOnlineActivitySw.class.getName());
        groupTalkEnabled = true;
        // Returning to the screen removes the floating lesson window.
        lessonManager.dismissFloat();
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
        super.onResume();
        // Restarts the sensor only while a remote user, not the own share, is focused.
        if (UserStatusManager.getInstance().getFocusedUser() != null && !UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            registerSensor();
        }
        notifyLiveStateChanged(lessonManager.isLive());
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
     * Landscape drops the top padding. Portrait uses titlePaddingTop as the top inset under the
     * transparent status bar.
     */
    private void applyLayoutPadding(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tileLayout.setPadding(0, 0, 0, tileLayout.getPaddingBottom());
        } else {
            tileLayout.setPadding(0, titlePaddingTop, 0, tileLayout.getPaddingBottom());
        }
    }

    public void updateMicTextColor() {
        // The mic label is dimmed only when all of these hold: all are muted, self-unmute is off,
        // hands-up speaking is off, the own user has no role, and the own status is muted or
        // missing.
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

    public void disableSpeakerEar() {
        // The earpiece icon is set only while the speaker is on.
        if (lessonManager.isSpeakerOn()) {
            lessonManager.refreshState();
            voiceImage.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
            voiceImage.setActivated(false);
        }
    }

    public void openTopicDiscussion() {
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Each toClazz call builds a fresh Clazz and records it with CourseSessionRecorder
                // when it has a course id.
                if (LesssonOnlineActivitySw.toClazz(LesssonOnlineActivitySw.this, chatCourseInfo) != null) {
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, ClassTopicDiscussionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("course", LesssonOnlineActivitySw.toClazz(LesssonOnlineActivitySw.this, chatCourseInfo).course);
                    bundle.putParcelable("curClazz", LesssonOnlineActivitySw.toClazz(LesssonOnlineActivitySw.this, chatCourseInfo));
                    intent.putExtras(bundle);
                    LesssonOnlineActivitySw.this.startActivity(intent);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    public void openCourseQuestion() {
        Logger2.getInstance().getLogger().i(tag, "courseQuestion");
        fetchCourseInfo(new Callback2<ChatCourseInfo>() {
            @Override
            public void onSuccess(ChatCourseInfo chatCourseInfo) {
                // Opens the question page for this course, class and user.
                String pullUrl = String.format(ApiUrls.preAddQuestionUrl(),
                        chatCourseInfo.courseid, chatCourseInfo.classid, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        AccountManager.getInstance().getCurrentAccount().getUid(), 1, 0);
                LesssonOnlineActivitySw.this.openChatUrl(pullUrl, chatCourseInfo);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    // Looks up the course info of a chat, falling back to the current lesson's course and class.
    private ChatCourseInfo getChatCourseInfo(String chatId) {
        ChatCourseInfo info = ClazzRepository.getInstance(this).getCourseInfo(chatId);
        ConversationInfo conversation = ChatManager.getConversation(chatId);
        if (info == null) {
            // The conversation's course info is the second source. Without either, a minimal info
            // is built from the lesson's own course and class.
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

    private void observeGroupState(final int mode) {
        LessonOnlineManager.getInstance(this).getGroupLiveData().observe(this, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData groupData) {
                // Group data the manager already holds is kept.
                if (groupData != null) {
                    if (LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData == null) {
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData = groupData;
                    }
                }
                // Teachers see the group view. Other members act only when getGroupId2 is
                // non-negative.
                if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).updateModeView();
                    LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    long groupId = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupId2();
                    if (groupId >= 0 && groupId >= 0) {
                        if (LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this) != null
                                && LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this).isShowing()) {
                            LesssonOnlineActivitySw.getMorePopup(LesssonOnlineActivitySw.this).dismiss();
                        }

                        // Types 0 and 1 offer the join dialog. Type 2 offers it only for a
                        // positive group id, and shows the no-group tip otherwise.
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
                // One-shot: the observer removes itself after the first value.
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupLiveData().removeObserver(this);
            }
        });

    }

    private void launchWebViewer(String contactJsonObj) {
        WebViewerParams webParams = new WebViewerParams();
        // The result page of this meeting's uuid, with the selection posted as "compareData".
        webParams.setUrl(String.format(LessonOnlineManager.RESULT_PAGE_URL, LessonOnlineManager.getInstance(this).getUuid()));
        webParams.setUseClientTool(1);
        HashMap<String, String> cHexString = buildCompareParams(contactJsonObj);
        webParams.setPostFields(cHexString);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivity(intent);
    }

    private void leaveLesson(int resultCode) {
        // Leaves the channel with the given code. The screen then closes without waiting.
        lessonManager.leaveChannel(false, resultCode);
        finish();
    }

    public static void deliverData(LesssonOnlineActivitySw sw, TData data) {
        sw.saveTeachers(data);
    }

    public static float setLastDstX(LesssonOnlineActivitySw sw, float value) {
        sw.lastDstX = value;
        return value;
    }

    public static void showVideoApplyTip(LesssonOnlineActivitySw sw, List list) {
        sw.updateVideoApplyTip(list);
    }

    public static void refreshMembers(LesssonOnlineActivitySw sw, List list) {
        sw.updateMeetingPages(list);
    }

    public static void refreshRaiseHands(LesssonOnlineActivitySw sw, List list) {
        sw.showRaiseHands(list);
    }

    private void updateVideoApplyTip(List<RaiseHandsPerson> list) {
        if (list != null && !list.isEmpty()) {
            // The applicant count leads the text. For example, 3 applicants put "3" at the front.
            String tip = list.size() + "\u4eba\u6b63\u5728\u7533\u8bf7 \u5f00\u542f\u89c6\u9891";
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            // The last four characters get a highlight span.
            builder.setSpan(new ForegroundColorSpan(-1), tip.length() - 4, tip.length(), 34);
            countTextView.setText(builder);
            openLayout.setVisibility(View.VISIBLE);
            return;
        }
        openLayout.setVisibility(View.GONE);
    }

    private void showRaiseHands(List<RaiseHandsPerson> raiseHandsPersons) {

        if (raiseHandsPersons == null || raiseHandsPersons.isEmpty()) {
            raiseHandLayout.setVisibility(View.GONE);
        } else {
            String text = raiseHandsPersons.size() + "\u4eba\u6b63\u5728 \u4e3e\u624b";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The last two characters get a white span.
            style.setSpan(new ForegroundColorSpan(Color.WHITE), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            actionTextView.setText(style);
            raiseHandLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitingRoom(List<ContactPersonInfo> contactPersonInfos) {

        if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
            contactLayout.setVisibility(View.GONE);
        } else {
            String text = contactPersonInfos.size() + "\u4eba\u6b63\u5728 \u7b49\u5019\u5ba4";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The last three characters get a white span.
            style.setSpan(new ForegroundColorSpan(Color.WHITE), text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            rightTextView.setText(style);
            contactLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateMeetingPages(List<UserStatusData> userDatalist) {
        Logger2.getLogger().i("meetingPageAdapter", "------updateData----");
        if (chatAdapter == null) return; // no pages before initMeetViews; it builds them
        List<PageViewData> pageViewDataList = new ArrayList<>();
        List<UserStatusData> filterUserDataList = new ArrayList<>(userDatalist);

        // Walks backwards, so removing an entry does not shift the entries still to be visited.
        for (int i = filterUserDataList.size() - 1; i >= 0; i--) {
            UserStatusData userData = filterUserDataList.get(i);
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----statusData.uid==" + userData.mUid + "----" + userData.containStatus(1));
            // Members with status 1, which the video button reads as camera off, get no tile.
            if (userData == null || userData.containStatus(1)) {
                filterUserDataList.remove(i);
            }
        }
        // 最多尝试排序5次
        boolean flag = false;
        // A sort that throws is tried again, up to five tries. If none succeeds, the pages are
        // left as they were.
        for (int i = 0; ; i++) {
            if (i >= 5) {
                break;
            }
            try {
                Collections.sort(filterUserDataList, userComparator);
                flag = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!flag) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----flag" + flag);
            return;
        }


        boolean isScroll = false;

        UserStatusData focusedUser = UserStatusManager.getInstance().getFocusedUser();

        // Page 0 exists in every build. It holds the focused user, or stays empty without one.
        PageViewData screenShareUserData = new PageViewData();
        pageViewDataList.add(screenShareUserData);
        if (focusedUser != null) {
            screenShareUserData.add(0, focusedUser);
        }

        // In landscape mode 2 only the focus page is built.
        if (LessonOnlineManager.layoutMode != 2) {
            // 创建用户分页数据
            for (int i = 0; i < filterUserDataList.size(); i += 4) {
                PageViewData pageViewData = new PageViewData();
                pageViewDataList.add(pageViewData);
                for (int j = 0; j < 4; j++) {
                    int index = i + j;
                    if (index < filterUserDataList.size()) {
                        pageViewData.add(filterUserDataList.get(index));
                    }
                }
            }
        }

        // 判断是否数据已经改变
        if (!isPageDataChanged(pageViewDataList)) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----needUpdateView");
            return;
        }

        // The old page count decides below whether the adapter must be told about a new count.
        int preSize = pageList.size();
        pageList.clear();
        pageList.addAll(pageViewDataList);

        // 没有焦点用户且首次出现成员分页时，从第0页滚动到第1页
        if (LessonOnlineManager.layoutMode == 1 && UserStatusManager.getInstance().getFocusedUser() == null && pageList.size() > 1 && preSize <= 1 && currentMode == 0) {
            currentMode = 1;
            isScroll = true;
        }

        updateIndicatorVisibility();
        refreshPageStatuses();

        if (isScroll) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----isScroll");
            chatAdapter.notifyDataSetChanged();
            pageIndicator.notifyDataSetChanged();
            meetViewPager.setCurrentItem(currentMode, true);
        } else {
            if (pageList.size() != preSize) chatAdapter.notifyDataSetChanged(); // ViewPager needs a new page count at once
            chatAdapter.scheduleRefresh();
            pageIndicator.notifyDataSetChanged();
        }
    }

    private void updateLiveState(boolean isLive) {
        // A pending auto-hide is dropped before the new state is applied.
        uiHandler.removeMessages(1009);
        Iterator<View> iterator = contactViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            view.setVisibility(isLive ? View.GONE : View.VISIBLE);
        }
        // true hides the bars and request tabs. false shows them and lets updateTabVisibility
        // decide on the tabs.
        if (isLive) {
            callApplyLayout.setVisibility(View.GONE);
            discussLayout.setVisibility(View.GONE);
        } else {
            updateTabVisibility();
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MeetRole selfRole = UserStatusManager.getRoleByPuid(puid);
        // The call-teacher icon shows only for non-teachers inside a group, and only while the
        // bars are up.
        if (UserStatusManager.isTeacherRole(selfRole) || LessonOnlineManager.getInstance(this).tokenInfo == null) {
            callTeacherImageView.setVisibility(View.GONE);
        } else {
            callTeacherImageView.setVisibility(isLive ? View.GONE : View.VISIBLE);
        }
        addNoteView.setVisibility(isLive ? View.GONE : View.VISIBLE);
        setFullscreen(Boolean.valueOf(isLive));

        hideLabel.setVisibility(View.GONE);
        cameraOn2 = isLive;
        // When the bars come back, they hide again after three seconds unless something cancels
        // it.
        if (!isLive) {
            uiHandler.sendEmptyMessageDelayed(1009, 3000L);
        }
        updateHandIcons();
        updateMicTextColor();
        onVideoStateChanged();
    }

    private void notifyLiveStateChanged(final boolean isLiveState) {
        Logger2.getLogger().getFileLogger().i(tag, "onLiveStateChangeView " + isLiveState);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The live badge follows the manager's live state.
                ViewUtils2.setVisible(LesssonOnlineActivitySw.getLiveStatusView(LesssonOnlineActivitySw.this), isLiveState);
            }
        });
    }

    private void setScreenShareState(boolean isScreenShareState) {
        // Nothing changes when the label already has the requested state.
        if (isScreenShareState == handUpText.isActivated()) {
            return;
        }

        handUpText.setActivated(isScreenShareState);
        if (isScreenShareState) {
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            handUpText.setText(getString(R.string.course_online_screen_share_now));
        } else {
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            handUpText.setText(getString(R.string.course_online_screen_share));
        }
    }

    private void setMicMuted(boolean isMicMuted) {
        // The second argument passed is false in every call from this class.
        lessonManager.enableLocalAudio(!isMicMuted, false);
    }

    public HashMap<String, String> buildCompareParams(String groupInfo) {
        // LinkedHashMap keeps the single field in insertion order for the post body.
        HashMap<String, String> param = new LinkedHashMap<>();
        param.put("compareData", groupInfo);
        return param;
    }

    public ContactPersonInfo queryContactPerson(String puid) {
        try {
            // Any failure, including a Throwable from the database, returns null.
            return ContactPersonInfoDao.getInstance(this).findByPuid(puid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAudioRouteHeadset() {
        Logger2.getLogger().i(tag, "----onHeadsetDisconnected----");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks can arrive after the screen is destroyed. They then stop here.
                if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }

                LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).resetAudioRoute();
                LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).setClickable(true);
                // The icon follows the real speakerphone state after the route reset, and the
                // button becomes clickable again.
                if (LesssonOnlineActivitySw.getAudioManager(LesssonOnlineActivitySw.this).isSpeakerphoneOn()) {
                    LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conferencesw_speeker);
                    LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).setActivated(true);
                } else {
                    LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conferencesw_speeker_ear);
                    LesssonOnlineActivitySw.getSpeakerImage(LesssonOnlineActivitySw.this).setActivated(false);
                }
            }
        });
    }

    @Override
    public void onVideoStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An own status without status 1 means the camera is on: the switch-camera button
                // shows and the label offers to close video.
                if (UserStatusManager.getInstance().getSelfStatus() != null && !UserStatusManager.getInstance().getSelfStatus().containStatus(1)) {
                    LesssonOnlineActivitySw.getCameraLayout(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setActivated(false);
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_close_video));
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video, 0, 0);
                } else {
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setActivated(true);
                    LesssonOnlineActivitySw.getCameraLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    // With all video closed and self video off, members without a role see either
                    // an active open label or a dimmed locked one. Which one depends on whether
                    // hands-up video is allowed.
                    if (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0 && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
                            if (LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this) != null
                                    && LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).isVideoApplied
                                    && !LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).isVideoApproved) {
                                LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_cancel_apply_open_video));
                            } else {
                                LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                            }
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
                        } else {
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(0x4CFFFFFF);
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_cant_open, 0, 0);
                        }
                    } else {
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onCameraStateChanged() {
        setScreenShareState(false);
    }

    @Override
    public void onAudioUpdated() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The mic level view shows only for teachers, bound to the own uid.
                LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                    LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).setUserId(UserStatusManager.getInstance().selfUid);
                    LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onHelpCanceled() {
        // Marks sharing on, then lets updateScreenShareButton settle the final text from the focus
        // and settings.
        setScreenShareState(true);
        updateScreenShareButton();
    }

    @Override
    public void onAudioMuted() {
        if (CommonUtils2.isActivityDestroyed(this)) {
            return;
        }

        // countText and contactView are the network bar's text and view, so this shows a
        // reconnecting notice there.
        countText.setText(getString(R.string.course_online_reconnecting_notice));
        contactView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioUnmuted() {
        // Same decision as updateScreenShareButton: the focused own share shows the active state,
        // and otherwise the share rules pick the text.
        if (UserStatusManager.getInstance().getFocusedUser() != null && UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            handUpText.setActivated(true);
            handUpText.setTextColor(getResources().getColor(R.color.white));
            handUpText.setText(getString(R.string.course_online_screen_share_now));
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
        } else {
            handUpText.setActivated(false);
            if (CourseOnlineConfig.isAllowStudentShare == 0 && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                if (CourseOnlineConfig.isAllowStudentHandsUpShare == 1) {
                    LessonOnlineManager manager = lessonManager;
                    if (manager != null && manager.isCameraOn && !manager.isPaused) {
                        handUpText.setText(getString(R.string.course_online_cancel_apply_open_video));
                    } else {
                        handUpText.setText(getString(R.string.course_online_screen_share));
                    }
                    handUpText.setTextColor(getResources().getColor(R.color.white));
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
                } else {
                    handUpText.setText(getString(R.string.course_online_screen_share));
                    handUpText.setTextColor(0x4CFFFFFF);
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share_cant_open, 0, 0);
                }
            } else {
                handUpText.setText(getString(R.string.course_online_screen_share));
                handUpText.setTextColor(getResources().getColor(R.color.white));
                handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            }
        }
    }

    @Override
    public void onLiveStateChanged2() {
        LessonOnlineManager manager = lessonManager;
        // Inside a group, the record bar stays hidden.
        if (manager.tokenInfo != null) {
            recordStatusView.setVisibility(View.GONE);
            raiseHandBar.setVisibility(View.GONE);
            return;
        }
        // The record bar shows while a record runs or a live is on.
        if (manager.getMeetRecordData() != null) {
            recordStatusView.setVisibility(View.VISIBLE);
            raiseHandBar.setVisibility(View.VISIBLE);
        } else if (lessonManager.isLive()) {
            recordStatusView.setVisibility(View.VISIBLE);
            raiseHandBar.setVisibility(View.VISIBLE);
        } else {
            recordStatusView.setVisibility(View.GONE);
            raiseHandBar.setVisibility(View.GONE);
        }

        if (onlineDialog != null) {
            onlineDialog.refresh();
        }
    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Members without a role, when all are muted, self-unmute is off, hands-up
                // speaking is on and speaking is not approved, see the apply-to-speak button in
                // place of the mic.
                if (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf != 1 && CourseOnlineConfig.isAllowStudentHandsUpSpeak != 0
                        && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())
                        && !LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).isSpeakApproved) {
                    LesssonOnlineActivitySw.getMicLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.getApplySpeakLayout(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    LesssonOnlineActivitySw.getMicLayout(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    // The mic shows with the own level, and its label colour follows the mute
                    // rules.
                    LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).updateVolumeFromStatus(UserStatusManager.getInstance().getSelfStatus());
                    LesssonOnlineActivitySw.getApplySpeakLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.this.updateMicTextColor();
                }
            }
        });
    }

    @Override
    public void onLiveSessionChanged() {
        Logger2.getLogger().getFileLogger().i(tag, "onScrollToScreenShare");
        currentMode = 0;
        // Scrolls to the focus page, with animation.
        meetViewPager.setCurrentItem(currentMode, true);
    }

    @Override
    public void onBusyHelpEnded() {
        // Hides the group view and refreshes the orientation button and the dots.
        groupView.setVisibility(View.GONE);
        refreshViews();
    }

    @Override
    public void onHelpMessagesChanged() {
        updateCallTeacherIcon();
    }

    @Override
    public void onNetworkChanged() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the check runs on the main thread.
                LesssonOnlineActivitySw.refreshNetworkState(LesssonOnlineActivitySw.this);
            }
        });
    }

    @Override
    public void onItemSelected(String name) {
        // Items are matched by their label text, so the labels here must come from the same
        // strings as the menus.
        if (TextUtils.equals(name, getString(R.string.course_online_chat))) {
            onInteractClick();
        } else if (TextUtils.equals(name, getString(R.string.group_live))) {
            onHandUpClick();
        } else if (TextUtils.equals(name, getString(R.string.course_online_audio_request))) {
            showCallApplyPopup();
        } else if (TextUtils.equals(name, getString(R.string.course_online_record))) {
            startRecording();
        } else if (TextUtils.equals(name, getString(R.string.course_online_person_compare))) {
            AccountManager2.open(this, buildCompareParams());
        } else if (TextUtils.equals(name, getString(R.string.common_feedback))) {
            showFeedbackPop();
        } else if (TextUtils.equals(name, getString(R.string.common_setting))) {
            LessonOnlineManager lessonOnlineManager = LessonOnlineManager.getInstance(this);
            // The meeting settings page opens only when the meeting has a uuid.
            if (!android.text.TextUtils.isEmpty(lessonOnlineManager.getUuid())) {
                String s = String.format("https://k.meetings.example/app/meetSet/index?uuid=%s", lessonOnlineManager.getUuid());
                openWebPage(s, null);
            }

        } else if (TextUtils.equals(name, getString(R.string.course_task_sign))) {
            sendCourseStatus();
        } else if (TextUtils.equals(name, getString(R.string.course_task_vote))) {
            sendCourseVote();
        } else if (TextUtils.equals(name, getString(R.string.course_task_select_person))) {
            selectCoursePerson();
        } else if (TextUtils.equals(name, getString(R.string.course_task_topic_discuss))) {
            openTopicDiscussion();
        } else if (TextUtils.equals(name, getString(R.string.attach_test_mission))) {
            openCourseTestMission();
        } else if (TextUtils.equals(name, getString(R.string.course_task_question))) {
            openCourseQuestion();
        } else if (TextUtils.equals(name, getString(R.string.course_online_group_talk))) {
            String uuid = LessonOnlineManager.getInstance(getApplicationContext()).getUuid();
            String classId = LessonOnlineManager.getInstance(getApplicationContext()).getClassId();
            // The group talk page is filled with the meeting uuid and class id from the manager.
            WebViewLauncher.openUrl(this, String.format(ConferenceUrls.GROUP_TALK_URL, uuid, classId));
        } else if (TextUtils.equals(name, getString(R.string.course_task_active_list))) {
            openCourseActivities();
        }
    }

    @Override
    public void refuseAll(int type) {
        // Refuses everyone in one queue with result 2. Type 0 is speech hands, 1 video and 2
        // screen share.
        if (type == 0) {
            LessonOnlineManager.getInstance(this).handleAllRaiseHandResult(2);
        } else if (type == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperateResult(2);
        } else if (type == 2) {
            LessonOnlineManager.getInstance(this).sendShareApplyResult(2);
        }
    }

  //查到用户信息后，把正在讲话提示中的puid替换成显示名
  private void replaceUserName(String puid) {
    UserLoadManager.getInstance(this).fetchContactAsync(puid, new UserLoadManager.ContactCallback() {
      @Override
      public void onFound(ContactPersonInfo info) {
        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
          return;
        }
        if (info == null)
          return;
        String string = getSpeakingText(LesssonOnlineActivitySw.this).getText().toString();
        if (!TextUtils.isEmpty(string)) {
          if (string.contains(",")) {
            // A puid between commas is replaced in place. Example: "12,34,56" with puid 34 becomes
            // "12,N,56", where N is the shown name.
            if (string.contains("," + info.getPuid() + ",")) {
              string = string.replace("," + info.getPuid() + ",", "," + info.getShowName() + ",");
            } else if (string.endsWith("," + info.getPuid())) {
              string = string.substring(0, string.length() - ("," + info.getPuid()).length()).concat("," + info.getShowName());
            } else if (string.startsWith(info.getPuid() + ",")) {
              string = string.replaceFirst(info.getPuid() + ",", info.getShowName() + ",");
            }
            getSpeakingText(LesssonOnlineActivitySw.this).setText(string);
            return;
          }
          // A single entry is replaced only when the whole text equals the puid.
          if (TextUtils.equals(info.getPuid(), string)) {
            String replaceString = info.getShowName();
            getSpeakingText(LesssonOnlineActivitySw.this).setText(replaceString);
          }
        }
      }

      @Override
      public void onNotFound() {

      }
    });
  }

  //以下静态方法供内部类及其他地方调用私有成员
  public static void loadCourseInfo(LesssonOnlineActivitySw sw, MeetingBean bean) {
    sw.loadCourseInfo(bean);
  }

  public static void updateShareApplyTip(LesssonOnlineActivitySw sw, List list) {
    sw.updateShareApplyTip(list);
  }

  public static void updateVideoButton(LesssonOnlineActivitySw sw, UserStatusData status) {
    sw.updateVideoButton(status);
  }

  public static void updateGroupButton(LesssonOnlineActivitySw sw, UserStatusData status) {
    sw.updateGroupButton(status);
  }

  public static void updateApplyButton(LesssonOnlineActivitySw sw, UserStatusData status) {
    sw.onHandStateUpdated();
  }

  private void updateMemberCount(int count) {
    // Zero or a negative count shows the plain label.
    if (count <= 0) {
      memberCountText.setText(getString(R.string.course_online_member));
      return;
    }
    // Counts above 500 show "(500+)". Example: 37 shows "(37)" and 800 shows "(500+)".
    if (count > 500) {
      memberCountText.setText(getString(R.string.course_online_member) + "(500+)");
    } else {
      memberCountText.setText(getString(R.string.course_online_member) + "(" + count + ")");
    }
  }

  public static void loadTeacherList(LesssonOnlineActivitySw sw, String id, MeetingBean meeting) {
    sw.loadTeacherList(id, meeting);
  }

  public static boolean setAudioRequested(LesssonOnlineActivitySw sw, boolean requested) {
    sw.audioRequested = requested;
    return requested;
  }

  public static void notifyLiveState(LesssonOnlineActivitySw sw, boolean onLive) {
    sw.notifyLiveStateChanged(onLive);
  }

  private boolean isPageDataChanged(List<PageViewData> pages) {
    // A null list counts as changed.
    if (pages == null) {
      return true;
    }
    if (pageList.size() != pages.size()) {
      return true;
    }
    for (int i = 0; i < pageList.size(); i++) {
      PageViewData pageA = pageList.get(i);
      PageViewData pageB = pages.get(i);
      if (pageA == null || pageB == null) {
        return true;
      }
      // Pages of the same position are compared member by member. One change anywhere means the
      // pages need to be redrawn.
      boolean isChanged = pageA.isChangeUser(pageB);
      if (isChanged) {
        return true;
      }
    }
    return false;
  }

  private void updateShareApplyTip(List<RaiseHandsPerson> persons) {
    if (persons != null && !persons.isEmpty()) {
      String tip = persons.size() + "\u4eba\u6b63\u5728\u7533\u8bf7 \u5171\u4eab\u5c4f\u5e55";
      SpannableStringBuilder builder = new SpannableStringBuilder(tip);
      //末尾四个字高亮
      builder.setSpan(new ForegroundColorSpan(Color.WHITE), tip.length() - 4, tip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      shareApplyText.setText(builder);
      raiseHand4ScreenLayout.setVisibility(View.VISIBLE);
      return;
    }
    raiseHand4ScreenLayout.setVisibility(View.GONE);
  }

  public void onItemSelected(int position) {
    // Position 0 starts the screen share, and any other position asks to leave.
    if (position == 0) {
      startShareScreen();
    } else {
      showLeaveDialog();
    }
  }

  @Override
  public void agreeAll(int mode) {
    // Agrees to everyone in one queue with result 1. Mode 0 is the mic applies, 1 the hand-ups and
    // 2 the video applies.
    if (mode == 0) {
      LessonOnlineManager.getInstance(this).agreeAllMicApplies(1);
    } else if (mode == 1) {
      LessonOnlineManager.getInstance(this).agreeAllHandUps(1);
    } else if (mode == 2) {
      LessonOnlineManager.getInstance(this).agreeAllVideoApplies(1);
    }
  }

  public static long setLastRequestTime(LesssonOnlineActivitySw sw, long time) {
    sw.lastRequestTime = time;
    return time;
  }

  public static void updateMuteButton(LesssonOnlineActivitySw sw, UserStatusData status) {
    sw.updateMuteButton(status);
  }

  public static float setDensity(LesssonOnlineActivitySw sw, float value) {
    sw.density = value;
    return value;
  }

  public static void updateMemberCount(LesssonOnlineActivitySw sw, int count) {
    sw.updateMemberCount(count);
  }

  public static void bindSelfStatus(LesssonOnlineActivitySw sw, UserStatusData status) {
    sw.bindSelfStatus(status);
  }

  private void updateMuteButton(UserStatusData status) {
    // Status 2 shows the unmute label and turns off the group view's mute switch. Each branch
    // returns early when the label already has that state, so repeats do nothing.
    if (status.containStatus(2)) {
      if (micTextView.isActivated())
        return;
      groupView.muteSwitch.setChecked(false);
      micTextView.setActivated(true);
      micTextView.setText(getString(R.string.course_online_unmute_voice));
    } else {
      if (!micTextView.isActivated())
        return;
      groupView.muteSwitch.setChecked(true);
      micTextView.setActivated(false);
      micTextView.setText(getString(R.string.course_online_mute_voice));
    }
  }

  public static void updateApplyList(LesssonOnlineActivitySw sw, List list) {
    sw.updateApplyList(list);
  }

  public static void muteLocalAudio(LesssonOnlineActivitySw sw, boolean mute) {
    sw.setMicMuted(mute);
  }

  public static void showNotice(LesssonOnlineActivitySw sw, String first, String second) {
    sw.showNotice(first, second);
  }

  @Override
  public void onHeadsetConnected() {
    Logger2.get().i(tag, "----onHeadsetConnected----");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
          return;
        }
        // With a headset, the manager routes to it and the speaker button is locked with the
        // headset icon.
        getLessonManager(LesssonOnlineActivitySw.this).useHeadset();
        getSpeakerImage(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_headset);
        getSpeakerImage(LesssonOnlineActivitySw.this).setClickable(false);
      }
    });
  }

  @Override
  public void onMeetingNameChanged(String name) {
    titleText.setText(name); // the title bar, not the leave button (lessonTitleText is tv_right)
  }

  @Override
  public void onHandCountChanged(int count) {
    // Posts the count with the shown page index after 50 ms on EventBus.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new LiveEvent(count, getCurrentMode(LesssonOnlineActivitySw.this)));
      }
    }, 50L);
  }

  public static Clazz toClazz(LesssonOnlineActivitySw sw, ChatCourseInfo info) {
    return sw.toClazz(info);
  }

  private void updateGroupButton(UserStatusData status) {
    MeetRole role;
    // A missing status counts as a student.
    if (status == null) {
      role = MeetRole.STUDENT;
    } else {
      role = status.getRole();
    }
    // Privileged roles get a clickable title. The activated state keeps this from running again
    // for the same role.
    if (UserStatusManager.isPrivilegedRole(role)) {
      if (groupButton.isActivated())
        return;
      updateLayoutByRole(role);
      groupButton.setOnClickListener(clickListener);
      groupButton.setActivated(true);
      LessonOnlineManager manager = lessonManager;
      TokenInfo token = manager.tokenInfo;
      // A creator inside a group sees the group name with a down arrow. Otherwise the title keeps
      // the QR icon on its left.
      if (token != null && role == MeetRole.CREATOR) {
        LessonGroup group = manager.findGroup(token.getGroupid());
        if (group != null) {
          groupView.setMode(1);
          groupButton.setText(group.getGroupName());
          groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
          return;
        }
      }
      groupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
      groupButton.setCompoundDrawablePadding(DensityUtil.dp2px(this, 5.0F));
    } else {
      // Non-privileged roles lose the click and the icons, again once per change.
      if (!groupButton.isActivated())
        return;
      updateLayoutByRole(role);
      groupButton.setOnClickListener(null);
      groupButton.setActivated(false);
      groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      groupButton.setCompoundDrawablePadding(0);
    }
  }

  @Override
  public void onLiveApplyCall(String message) {
    Logger2.get().persistent().i(tag, "onLiveApplyCall..");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A new application refreshes the hand label and the raise-hand list.
        onHandStateUpdated();
        if (getRaiseHandListView(LesssonOnlineActivitySw.this) != null) {
          getRaiseHandListView(LesssonOnlineActivitySw.this).refresh();
        }
      }
    });
  }

  private Drawable getScaledDrawable(int resId) {
    Drawable indicator = getResources().getDrawable(resId);
    indicator.setBounds(0, 0, indicator.getMinimumWidth(), indicator.getMinimumHeight());
    return indicator;
  }

  public static void applyRole(LesssonOnlineActivitySw sw, MeetRole role) {
    sw.updateLayoutByRole(role);
  }

  private void bindSelfStatus(UserStatusData status) {
    // The status already bound keeps its observer: binding it again from that observer's
    // onChanged would hand the same value to a new observer without end.
    if (status != null && status != this.selfStatus) {
      if (this.selfStatus != null) {
        this.selfStatus.getLiveDataStatus().removeObservers(this);
      }
      // The new status is kept, and the mic view is set up to show the own level without taking
      // taps.
      this.selfStatus = status;
      //头像状态
      micStatusView.setNomalStaus(true);
      micStatusView.setUserId(this.selfStatus.getUid());
      micStatusView.setClickable(false);
      micStatusView.setFrom(1);
      //状态变化时刷新各按钮
      this.selfStatus.getLiveDataStatus().observe(this, new Observer<UserStatusData>() {
        @Override
        public void onChanged(@Nullable UserStatusData data) {
          // The own status is looked up again by puid, so if the manager replaced the object the
          // observer moves to the new one.
          bindSelfStatus(LesssonOnlineActivitySw.this, UserStatusManager.getInstance().findStatusByPuid(AccountManager.getInstance().getAccount().getPuid()));
          updateMuteButton(LesssonOnlineActivitySw.this, data);
          updateVideoButton(LesssonOnlineActivitySw.this, data);
          onConnectionLost();
          updateGroupButton(LesssonOnlineActivitySw.this, data);
          updateApplyButton(LesssonOnlineActivitySw.this, data);
          // Any own change rebuilds the pages, the hand bar and the member panel, since order and
          // tiles depend on the own status.
          refreshMembers(LesssonOnlineActivitySw.this, UserStatusManager.getInstance().getUserStatusList());
          LesssonOnlineActivitySw sw = LesssonOnlineActivitySw.this;
          refreshRaiseHands(sw, getLessonManager(sw).getRaiseHandsOnline());
          refreshMemberList(LesssonOnlineActivitySw.this);
        }
      });
    }
  }

  private void updateVideoButton(UserStatusData status) {
    // Status 1 shows the open-video label and hides the switch-camera button. Each branch returns
    // early when the button already has that state.
    if (status.containStatus(1)) {
      if (videoButton.isActivated())
        return;
      videoButton.setActivated(true);
      cameraLayout.setVisibility(View.GONE);
      if (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0) {
        // Under closed video, members without a role see the apply or cancel text, or a dimmed
        // locked label when hands-up video is off.
        if (UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getAccount().getPuid())) {
          if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
            if (lessonManager != null && (lessonManager.isVideoApplied && !lessonManager.isVideoApproved)) {
              videoButton.setText(getString(R.string.course_online_cancel_apply_open_video));
            } else {
              videoButton.setText(getString(R.string.course_online_open_video));
            }
            videoButton.setTextColor(getResources().getColor(R.color.white));
            videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
          } else {
            videoButton.setText(getString(R.string.course_online_open_video));
            videoButton.setTextColor(0x4CFFFFFF);
            videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_cant_open, 0, 0);
          }
        } else {
          videoButton.setText(getString(R.string.course_online_open_video));
          videoButton.setTextColor(getResources().getColor(R.color.white));
          videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
        }
      } else {
        videoButton.setText(getString(R.string.course_online_open_video));
        videoButton.setTextColor(getResources().getColor(R.color.white));
        videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
      }

    } else {
      if (!videoButton.isActivated())
        return;
      cameraLayout.setVisibility(View.VISIBLE);
      videoButton.setActivated(false);
      videoButton.setTextColor(getResources().getColor(R.color.white));
      videoButton.setText(getString(R.string.course_online_close_video));
      videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video, 0, 0);
    }

  }

  public static void onApplyCountChanged(LesssonOnlineActivitySw sw, int count) {
    sw.onApplyCountChanged(count);
  }

  public static void replaceUserName(LesssonOnlineActivitySw sw, String puid) {
    sw.replaceUserName(puid);
  }

  public static void switchToGroup(LesssonOnlineActivitySw sw, LessonGroup group) {
    sw.switchToGroup(group);
  }

  private void loadTeacherList(String id, MeetingBean meeting) {
    ApiClient.withBaseUrl("https://api.lesson.example/").create(MeetApi.class).getTeachers(id)
        .observe(this, new Observer<Resource2<TData<CourseTeacherData>>>() {
      @Override
      public void onChanged(@Nullable Resource2<TData<CourseTeacherData>> res) {
        // Loading states are ignored. A failure, or a result without teachers, shows an empty
        // toast and closes the screen.
        if (!res.isLoading()) {
          if (res.isSuccess()) {
            TData<CourseTeacherData> result = res.data;
            // Teachers are stored as role assignments before the meeting is applied, so role
            // checks there see them.
            if (result != null && result.getResult() == 1 && result.getData() != null && result.getData().count > 0) {
              LesssonOnlineActivitySw.this.saveTeachers(result);
              loadCourseInfo(LesssonOnlineActivitySw.this, meeting);
            } else {
              ToastUtils2.show(LesssonOnlineActivitySw.this, "");
              LesssonOnlineActivitySw.this.finish();
            }
          } else if (res.isError()) {
            ToastUtils2.show(LesssonOnlineActivitySw.this, "");
            LesssonOnlineActivitySw.this.finish();
          }
        }
      }
    });
  }

  private void updateSpeakingUsers(final IRtcEngineEventHandler.AudioVolumeInfo[] speakingUsers, int totalVolume) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
          return;
        }
        if (speakingUsers != null && speakingUsers.length > 0) {
          String speakingNames = "";
          for (int i = 0; i < speakingUsers.length; i++) {
            IRtcEngineEventHandler.AudioVolumeInfo info = speakingUsers[i];
            // Virtual uids, such as screen shares, are not listed as speakers.
            if (UserStatusManager.isVirtualUid(info.uid)) {
              continue;
            }
            //自己处于静音状态时，忽略自己的音量
            if (info.uid == 0 || info.uid == UserStatusManager.getInstance().selfUid) {
              UserStatusData myStatus = UserStatusManager.getInstance().getSelfStatus();
              if (myStatus != null && myStatus.containStatus(2)) {
                continue;
              }
            }
            String puid = "" + info.uid;
            // Only uids longer than one digit count, and only above the manager's volume filter.
            if (puid.length() > 1 && info.volume > LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getFilterVolume() && !TextUtils.isEmpty(puid)) { //大于1的过滤掉本地的数据
              ContactPersonInfo personInfo = LesssonOnlineActivitySw.this.queryContactPerson(puid);
              // An unknown member shows by uid first, and replaceUserName swaps in the name once
              // it is fetched.
              if (personInfo == null) {
                personInfo = new ContactPersonInfo();
                personInfo.setUid(puid);
                replaceUserName(LesssonOnlineActivitySw.this, puid);
              }
              speakingNames = speakingNames.concat(personInfo.getShowName()).concat(",");
            }
          }
          if (!TextUtils.isEmpty(speakingNames)) {
            // Drops the trailing comma. Example: speakers A and B give "A,B".
            speakingNames = speakingNames.substring(0, speakingNames.length() - 1);
          }
          if (!TextUtils.isEmpty(speakingNames)) {
            // While someone speaks, the pending hide is cancelled, and the line shows only on the
            // focus page outside full screen.
            getHandler(LesssonOnlineActivitySw.this).removeMessages(1008);
            getSpeakingText(LesssonOnlineActivitySw.this).setText(LesssonOnlineActivitySw.this.getString(R.string.course_online_speeking) + speakingNames);
            if (getCurrentMode(LesssonOnlineActivitySw.this) == 0 && !isArrangeMode(LesssonOnlineActivitySw.this)) {
              getSpeakingText(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
            } else {
              getSpeakingText(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
            }
          } else {
            // With no speaker in this report, the line hides after two seconds unless a later
            // report cancels that.
            getHandler(LesssonOnlineActivitySw.this).sendEmptyMessageDelayed(1008, 2000L);
          }
        } else {
          getHandler(LesssonOnlineActivitySw.this).sendEmptyMessageDelayed(1008, 2000L);
        }
      }
    });
  }

  @Override
  public void onAdapterDataChanged(List<PageViewData> pages) {
    Logger2.get().persistent().i(tag, "------onAdapterDataChanged---------");
    refreshPageStatuses();
    if (UserStatusManager.getInstance().hasFocusedOtherUser()) {
      // With a remote user focused, the bars hide after three seconds unless own sharing is on.
      if (!screenSharing) {
        handler.sendEmptyMessageDelayed(1009, 3000L);
      }
    } else if (screenSharing) {
      setScreenSharing(false);
    }
  }

  private void saveTeachers(TData<CourseTeacherData> result) {
    if (result == null) {
      return;
    }
    CourseTeacherData teacherData = result.getData();
    if (teacherData == null) {
      return;
    }
    List<CourseTeacher> teachers = teacherData.data;
    if (teachers == null || teachers.isEmpty()) {
      return;
    }
    // Every teacher bean with a user id becomes a role assignment, appended on each call, and the
    // roles are refreshed once at the end.
    for (CourseTeacher teacher : teachers) {
      TeacherPerson teacherPerson = teacher.getPerson();
      if (teacherPerson == null) {
        continue;
      }
      List<TeacherBean> teacherBeans = teacherPerson.getData();
      if (teacherBeans == null || teacherBeans.isEmpty()) {
        continue;
      }
      for (TeacherBean teacherBean : teacherBeans) {
        if (teacherBean == null || TextUtils.isEmpty(teacherBean.getUserid())) {
          continue;
        }
        RoleAssignment roleAssignment = new RoleAssignment();
        roleAssignment.setUserId(teacherBean.getUserid());
        roleAssignment.setRole(teacher.getRole());
        UserStatusManager.getRoleAssignments().add(roleAssignment);
      }
    }
    UserStatusManager.getInstance().refreshRoles();
  }

  /**
   * 处理切换到小组
   */
  private void switchToGroup(LessonGroup group) {
    // The group list closes and the title shows the group name with a down arrow before the
    // channel changes.
    groupView.setVisibility(View.GONE);
    groupView.setMode(1);
    groupButton.setText(group.getGroupName());
    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
    // The member joins the group's channel and is laid out as a student. The help icon then
    // follows the new group token.
    lessonManager.switchChannel(group.getGroupId());
    updateLayoutByRole(MeetRole.STUDENT);
    updateCallTeacherIcon();
  }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateVolumeLevels(
            IRtcEngineEventHandler.AudioVolumeInfo[] infos,
            int totalVolume) {
        // Volumes are copied only while the apply popup is showing.
        if (bottomAdapter != null && bottomAdapter.isShowing()) {
            if (infos != null) {
                List<ContactPersonInfo> dataList = LessonOnlineManager.getInstance(this).getSortedContacts();
                for (ContactPersonInfo volume : dataList) {
                    int count = 0;
                    String puid = volume.getPuid();
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : infos) {
                        // Each contact gets the volume of the matching uid, or 0 when the report
                        // does not include it.
                        if (TextUtils.equals(puid, "" + info.uid)) {
                            count = info.volume;
                        }
                    }
                    volume.setCata(count);
                    // The panel refresh is posted once per contact.
                    refreshMemberListOnUi();
                }
            }
        }
    }


    @Override
    public void onChannelMessage(String value) {
        Logger2.getInstance().getLogger().i(tag, "onLiveJoinMeet..");
        // A channel message refreshes the waiting members in the panel.
        refreshMemberListOnUi();
    }

    @Override
    public void agreePerson(RaiseHandsPerson person, int mode) {
        if (person == null) return;
        if (mode == 0) {
            // Result 1 agrees to one person. Mode 0 is speech, 1 video and 2 screen share.
            LessonOnlineManager.getInstance(this).sendHandupOperate(person.getHandPuid(), person.getHandName(), 1);
        } else if (mode == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperate(person.getHandPuid(), person.getHandName(), 1);
        } else if (mode == 2) {
            LessonOnlineManager.getInstance(this).sendShareOperate(person.getHandPuid(), person.getHandName(), 1);
        }
    }

    private void applyMeetingBean(MeetingBean data) {
        // The job URL from the launch intent is attached before the meeting goes to the manager.
        data.jobUrl = screenShareUrl;
        lessonManager.setMeetingBean(data);
        // Record status 1 means a record is already running, and the manager is told so it can
        // offer to end it.
        if (data.recordData != null && data.recordData.recordStatus == 1) {
            MeetRecordData recordData = new MeetRecordData();
            recordData.mRecordData = data.recordData;
            recordData.idStr = data.recordData.recoding_id;
            lessonManager.onRecordStarted(recordData);
        }
        boolean isTeacher = UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()));
        if (isTeacher) {
            helpMessageView.updateView();
            helpMessageView.setVisibility(View.VISIBLE);
        } else {
            helpMessageView.setVisibility(View.GONE);
        }

        if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            lessonTitleText.setText(com.elnoren.mobile.R.string.ys_end);
        }
        int clazzMemberRole = 0;
        String chatId = null;
        if (data.meetClass != null) {
            chatId = data.meetClass.chatId;
            // The meeting's class id replaces puid and its course id replaces chatName. The
            // waiting screens then receive these values.
            puid = data.meetClass.classId;
            chatName = data.meetClass.courseId;
            clazzMemberRole = data.meetClass.clazzMemberRole;
        }
        if (data.meetExtend != null) {

            // The leave, mute, video, share, waiting-room and hands-up rules go into static flags
            // that every check in this class reads.
            CourseOnlineConfig.updateConfig(data.meetExtend.isAllowToLeave,
                    data.meetExtend.isAllowUnmuteSelf,
                    data.meetExtend.isLockMeet,
                    data.meetExtend.isMuteAll,
                    data.meetExtend.isAllowExitChat,
                    data.meetExtend.isCloseVideoAll,
                    data.meetExtend.isAllowVideoSelf,
                    data.meetExtend.isCloseScreenAll,
                    data.meetExtend.isAllowScreenSelf,
                    data.meetExtend.waterMark,
                    data.meetExtend.dynamicWaterMark,
                    data.meetExtend.roomBgNow,
                    data.meetExtend.onWaitRoom,
                    data.meetExtend.isAllowStudentHandsUpSpeak,
                    data.meetExtend.isAllowStudentHandsUpVideo,
                    data.meetExtend.isAllowStudentHandsUpShare,
                    data.meetExtend.isAllowStudentShare,
                    data.meetExtend.memberIntoMute,
                    data.meetExtend.isAllowStudentJoinBeforeTeacher,
                    data.meetExtend.isAllowTeacherEndMeet);
            updateHandIcons();
        }
        // The meeting's chat becomes the group for unread counts and course lookups.
        if (!TextUtils.isEmpty(chatId)) {
            lessonManager.setChatGroupId(chatId);
            lessonManager.loadGroupMuteState(chatId);
        }
        if (!TextUtils.isEmpty(data.tokens)) {
            try {
                // Tokens come as a JSON string. A malformed one lands in the catch, which closes
                // the screen.
                JSONObject items = new JSONObject(data.tokens);
                String tokenVideo = items.optString("rtc_video_token");
                String screenToken = items.optString("rtc_screen_token");
                String imToken = items.optString("rtm_video_token");
                String logToken = items.optString("zaldavia_token");
                String appId = items.optString("rtc_appid");
                lessonManager.setLiveParams(appId, tokenVideo, imToken, screenToken, logToken, lastSharedUrl, lastState, selectedPage, virtualBgUrl);
                if (!TextUtils.isEmpty(tokenVideo)) {
                    // A member who is not a host, when hand-raising is off, goes to the
                    // wait-for-teacher screen while the teacher has not joined and the meeting
                    // asks for the middle page.
                    if (CourseOnlineConfig.isAllowRaiseHand == 0 &&
                            !UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && !cameraOn
                            && data.sdkType == LessonOnlineManager.engineType
                            && data.jumpMiddlePage) {
                        LesssonOnlineWaitingTeacherActivitySw.start(this, courseId, lastSharedUrl, puid, virtualBgUrl);
                        finish();
                        return;
                    }
                    // With the waiting room on, a member who is not a host and not already
                    // admitted goes to the waiting room.
                    if (CourseOnlineConfig.onWaitRoom == 1
                            && !UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && !handRaised
                            && data.sdkType == LessonOnlineManager.engineType) {
                        LesssonOnlineWaitingRoomActivitySw.start(this, courseId, lastSharedUrl, puid, virtualBgUrl);
                        finish();
                        return;
                    }
                    // Builds the pages first, then the mic and apply controls, the bottom bar, the
                    // record bar and the share label.
                    initMeetViews();
                    onConnectionLost();
                    initBottomViews();
                    onLiveStateChanged2();
                    onAudioUnmuted();
                    lessonManager.loadGroupMembers();
                }
                if (data.groupInfo != null) {
                    // Groups are fetched unless the class member role is 3.
                    if (clazzMemberRole != 3) {
                        lessonManager.fetchLessonGroup();
                        observeGroupState(lessonManager.getActivityGroupType());
                    }
                }

                // Auto-record starts only when no live is running.
                if (data != null && data.meetAuth != null && data.meetAuth.autoRecord == 1) {
                    if (!lessonManager.isLive()) {
                        lessonManager.checkAndStartRecord();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.showToast(this, "");
                finish();
            }
        }
    }

    public void setFullscreen(Boolean fullscreen) {
        // Sets or clears the window's full-screen flag to match the bars.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void muteVideo(UserStatusData data, boolean mute) {
        if (data == null) return;
        // Members with status 1 have no video to mute, so they are skipped.
        if (!data.containStatus(1)) {
            Logger2.getInstance().getLogger().i(tag, "------muteVideo---------mute===" + mute + "----uid===" + data.mUid);
            LessonOnlineManager.getInstance(this).setUserVideoMuted(data.mUid, mute);
        }
    }

    private Clazz toClazz(ChatCourseInfo chatCourseInfo) {
        if (chatCourseInfo == null) {
            return null;
        }
        Clazz cls = new Clazz();
        cls.setId(chatCourseInfo.getClassid());
        cls.name = chatCourseInfo.getClazzName();
        cls.chatid = chatCourseInfo.getChatid();
        cls.bbsid = chatCourseInfo.getBbsid();
        cls.roletype = chatCourseInfo.getRole();
        Course course = new Course();
        course.id = chatCourseInfo.getCourseid();
        course.name = chatCourseInfo.getCoursename();
        course.bbsid = chatCourseInfo.getBbsid();
        course.role = chatCourseInfo.getRole();
        course.teacherfactor = chatCourseInfo.getTeacherfactor();
        cls.course = course;

        cls.course.isCourseSquare = chatCourseInfo.getIsCourseSquare();
        cls.course.courseSquareUrl = chatCourseInfo.getCourseSquareUrl();
        // A Clazz with a course id is recorded as the current class.
        if (cls.course != null && !StringUtils3.isEmpty(cls.course.id)) {
            CourseSessionRecorder.getInstance(this).saveClazz(cls);
        }
        return cls;
    }

    public void openChatUrl(String url, ChatCourseInfo chatCourseInfo) {
        Logger2.getInstance().getLogger().i(tag, "openChatUrl url = " + url);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        // Toolbar type 2, with the client tool enabled.
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void fetchCourseInfo(Callback2<ChatCourseInfo> callback) {
        String chatId = LessonOnlineManager.getInstance(this).chatGroupId;
        ChatCourseInfo chatCourseInfo = ClazzRepository.getInstance(this).findCourseInfo(chatId);
        // Cached info answers at once on the calling thread. Otherwise the chat group is read off
        // the main thread, and the callback runs when the task completes.
        if (chatCourseInfo != null) {
            if (callback != null) {
                callback.onSuccess(chatCourseInfo);
            }
        } else {
            TaskExecutor.getInstance().submit(() -> {
                GroupWrapper wrapper = ChatManager.getGroupInfo(chatId);
                return ConversationManager.getInstance(LesssonOnlineActivitySw.this).toCourseInfo(wrapper);
            }).observe(LesssonOnlineActivitySw.this, new TaskCallback<ChatCourseInfo>() {
                @Override
                public void onComplete(ChatCourseInfo info) {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed lookup is only logged, and the callback is not called.
                    Logger2.getInstance().getLogger().i(LesssonOnlineActivitySw.getTag(LesssonOnlineActivitySw.this), "throwable = " + throwable.getMessage());
                }
            });
        }
    }

    private void openWebPage(String url, String title) {
        if (!(StringUtils3.isHttp(url) || StringUtils3.isHttps(url))) {
            url = "http://" + url;
        }
        Intent intent = new Intent(this, MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The page's result returns under 1011, which redraws the pages.
        startActivityForResult(intent, 1011);
    }

    private void updateSpectatorLayout(UserStatusData data) {
        if (data.getRole() == MeetRole.SPECTATOR) {
            callApplyAnchor.setVisibility(View.GONE);
        } else {
            if (data.getRole() == MeetRole.STUDENT) {

            }
        }
    }

    private void updateLayoutByRole(MeetRole role) {
        // Non-spectators see the bottom video button, and spectators do not. The apply anchor ends
        // up hidden for every role.
        if (role != MeetRole.SPECTATOR) {
            cameraLayoutBottom.setVisibility(View.VISIBLE);
            callApplyAnchor.setVisibility(View.GONE);
        } else {
            cameraLayoutBottom.setVisibility(View.GONE);
            if (role == MeetRole.SPECTATOR) {
                callApplyAnchor.setVisibility(View.GONE);
            } else {
                callApplyAnchor.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onMemberAudioChanged(int quality, boolean local) {
        if (local) { // 本地显示状态的处理
            // A poor local network shows a toast at most once every 20 seconds.
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - lastActionTime) < 20 * 1000) {
                            return;
                        }
                        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this))
                            return;
                        lastActionTime = System.currentTimeMillis();
                        ToastUtils2.showToast(LesssonOnlineActivitySw.this,
                                com.elnoren.mobile.R.string.course_online_weak_net_notice);
                    }
                });
            } else if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_BAD.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNetworkNoticeView(LesssonOnlineActivitySw.this).setText(getString(com.elnoren.mobile.R.string.course_online_no_net_notice));
                        getNetworkBarView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNetworkBarView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                });
            }
        } else { // 远端显示状态的处理
            // A poor remote network warns about the shared screen, under the same 20-second limit.
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - lastActionTime) < 20 * 1000) {
                            return;
                        }
                        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this))
                            return;
                        lastActionTime = System.currentTimeMillis();
                        ToastUtils2.showToast(LesssonOnlineActivitySw.this,
                                getString(com.elnoren.mobile.R.string.course_online_screen_share_on_weak_net));
                    }
                });
            }
        }
    }

    @Override
    public void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // The same report updates the speaking line and the volumes in the apply popup.
        updateSpeakingUsers(speakers, totalVolume);
        updateVolumeLevels(speakers, totalVolume);
    }

    @Override
    public void onLessonGroupClick(LessonGroup group) {
        List<HelpMessage> messages = LessonOnlineManager.getInstance(this).getHelpMessages();
        HelpMessage findedMessage = null;
        // The first help message from this group is removed and reported with action 1. With no
        // match, null is reported.
        if (messages != null && !messages.isEmpty()) {
            for (HelpMessage message : messages) {
                if (TextUtils.equals(message.getGroupId(), "" + group.getGroupId())) {
                    messages.remove(message);
                    findedMessage = message;
                    break;
                }
            }
            LessonOnlineManager.getInstance(this).updateHelpMessage(1, findedMessage);
        }
        // Switches to the group whether or not it had a message.
        switchToGroup(group);
    }

    @Override
    public void onHelpAction(int action, HelpMessage message) {
        if (message == null) {
            return;
        }
        // The message leaves the list before the view updates, then goes to the manager with the
        // chosen action.
        LessonOnlineManager.getInstance(this).getHelpMessages().remove(message);
        helpMessageView.updateView();
        LessonOnlineManager.getInstance(this).updateHelpMessage(action, message);
        LessonGroup lessonGroup = LessonOnlineManager.getInstance(this).getLessonGroup(message.getGroupId());
        if (lessonGroup == null) {
            return;
        }
        // Action 1 moves the host into the group 200 ms later. Without a known group, nothing
        // moves.
        if (action == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToGroup(LesssonOnlineActivitySw.this, lessonGroup);
                }
            }, 200);
        }
    }
    @Override
    public void refusePerson(RaiseHandsPerson person, int mode) {
        if (person == null) return;
        if (mode == 0) {
            // Result 2 refuses one person. Mode 0 is speech, 1 video and 2 screen share.
            LessonOnlineManager.getInstance(this).sendHandupOperate(person.getHandPuid(), person.getHandName(), 2);
        } else if (mode == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperate(person.getHandPuid(), person.getHandName(), 2);
        } else if (mode == 2) {
            LessonOnlineManager.getInstance(this).sendShareOperate(person.getHandPuid(), person.getHandName(), 2);
        }
    }

    @Nullable
    @Override
    public LiveData<WindowInsetsOwner.Insets> getInsets() {
        // The insets come as LiveData from the helper, which observeWindowInsets follows.
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public void bindView(@NonNull View root) {
        // Starts the inset tracking on the given root view.
        WindowInsetsHelper.observeInsets(this, root);
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onPostLoad() {

    }

    @Override
    public void onLoadCancelled() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LesssonOnlineActivitySw.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LesssonOnlineActivitySw.class.getName());
        super.onStop();
    }

    /**
     * The hint cleared by the handler is the speaking-users line, hidden two seconds after the
     * last speaker.
     */
    public static TextView getHintView(LesssonOnlineActivitySw sw) {
        return sw.speakerListText;
    }

    public static float getLastSensorX(LesssonOnlineActivitySw sw) {
        return sw.lastSensorX;
    }

    public static float getLastSensorY(LesssonOnlineActivitySw sw) {
        return sw.lastSensorY;
    }

    public static LinearLayout getRequestPanel(LesssonOnlineActivitySw sw) {
        return sw.requestLayout;
    }

    public static RelativeLayout getRequestTip(LesssonOnlineActivitySw sw) {
        return sw.requestTipLayout;
    }

    public static LinearLayout getRequestCloseView(LesssonOnlineActivitySw sw) {
        return sw.closeLayout;
    }

    public static TextView getCallTextView(LesssonOnlineActivitySw sw) {
        return sw.callTextView;
    }

    public static ImageView getHandImage(LesssonOnlineActivitySw sw) {
        return sw.handUpImage;
    }

    public static TextView getHandText(LesssonOnlineActivitySw sw) {
        return sw.handUpText;
    }

    /**
     * The bottom video label is the video button: its activated state means the camera is off.
     */
    public static TextView getVideoButton(LesssonOnlineActivitySw sw) {
        return sw.videoBottomText;
    }

    public static LinearLayout getMicLayout(LesssonOnlineActivitySw sw) {
        return sw.micLayout;
    }

    /**
     * The hand-up button is the apply-to-speak control shown in place of the mic while speaking
     * needs the teacher's approval.
     */
    public static RelativeLayout getApplySpeakLayout(LesssonOnlineActivitySw sw) {
        return sw.handUpLayout;
    }

    public static TextView getSpeakingText(LesssonOnlineActivitySw sw) {
        return sw.speakerListText;
    }

    /**
     * cameraOn2 doubles as the full-screen flag; the speaking hint is kept hidden in full screen,
     * like the hide label.
     */
    public static boolean isArrangeMode(LesssonOnlineActivitySw sw) {
        return sw.cameraOn2;
    }

    public static TextView getNetworkNoticeView(LesssonOnlineActivitySw sw) {
        return sw.loadingText;
    }

    public static View getNetworkBarView(LesssonOnlineActivitySw sw) {
        return sw.loadingView;
    }

    public static LinearLayout getRaiseHand4VideoLayout(LesssonOnlineActivitySw sw) {
        return sw.raiseHand4VideoLayout;
    }

    /**
     * The pages are rebuilt from every new status list; a null list means no members.
     */
    public static void onUserStatusesChanged(LesssonOnlineActivitySw sw, List<UserStatusData> list) {
        sw.updateMeetingPages(list == null ? new ArrayList<UserStatusData>() : list);
    }

    public static MorePopup getMorePopup(LesssonOnlineActivitySw sw) {
        return sw.morePopup;
    }

    public static void invokeHandleNormalMeeting(LesssonOnlineActivitySw sw, MeetingBean bean) {
        sw.applyMeetingBean(bean);
    }

    /**
     * The popup is created once and kept in both fields that refer to it, so the volume updates
     * see it while it is showing.
     */
    private LessonCallApplyPopup getCallApplyPopup() {
        // Created once with the item listener, and stored also as bottomAdapter.
        if (callApplyPopup == null) {
            callApplyPopup = new LessonCallApplyPopup(this, callApplyItemClickListener);
            bottomAdapter = callApplyPopup;
        }
        // The applicants are refreshed from the manager's sorted contacts on each call.
        callApplyPopup.setApplicants(LessonOnlineManager.getInstance(this).getSortedContacts());
        return callApplyPopup;
    }

    /**
     * A course meeting records the course of its chat as the current class before the meeting
     * itself is applied.
     */
    private void loadCourseInfo(MeetingBean meeting) {
        String meetChatId = meeting.meetClass != null ? meeting.meetClass.chatId : null;
        if (!TextUtils.isEmpty(meetChatId)) {
            // The result is only used for its side effect of recording the class.
            toClazz(getChatCourseInfo(meetChatId));
        }
        applyMeetingBean(meeting);
    }

    /**
     * The pager adapter created with the views serves the meeting pages from here on, filled from
     * the current member list.
     */
    private void initMeetViews() {
        // From here on the initial adapter serves the pages, so updateMeetingPages can build them.
        chatAdapter = pagerAdapter;
        updateMeetingPages(UserStatusManager.getInstance().getUserStatusList());
        updateIndicatorVisibility();
    }

    /**
     * The bottom bar follows the meeting just applied: the video button, the mic label colour and
     * the more button, which stays hidden until a meeting is known.
     */
    private void initBottomViews() {
        onVideoStateChanged();
        updateMicTextColor();
        // The more button stays hidden until a meeting has been applied.
        moreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the number of pending call applications on the apply tab and updates which tab is
     * visible.
     */
    private void onApplyCountChanged(int count) {
        callApplyCountView.setText(String.valueOf(count));
        // The count badge hides at zero.
        callApplyCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        updateTabVisibility();
    }

    /**
     * Mute-all and the self-unmute rules decide between the mic and the apply-to-speak button and
     * the mic label colour.
     */
    @Override
    public void onAllMuteChanged() {
        // Updates the mic-or-apply choice, then the label colour on the main thread.
        onConnectionLost();
        runOnUiThread(() -> updateMicTextColor());
    }

    @Override
    public void onChatMessageReceived() {
        // A new chat message refreshes the unread badges.
        runOnUiThread(() -> refreshUnreadBadge());
    }

    /**
     * A member moved into or out of the waiting room: the waiting tab and the member panel follow.
     */
    @Override
    public void onWaitRoomChanged() {
        // The apply tab and the waiting panel follow the waiting room.
        runOnUiThread(() -> updateTabVisibility());
        refreshMemberListOnUi();
    }

    @Override
    public void onMeetingEnded() {
        // The meeting ended elsewhere, so the screen closes.
        finish();
    }

    @Override
    public void onMessageReceived(String data) {
        onChannelMessage(data);
    }

    /**
     * The lesson moves into the floating window, which needs the overlay permission first.
     */
    @Override
    public void onFloatViewAction() {
        // Runs on the main thread, as the exit may start a permission request.
        runOnUiThread(() -> exitWithPermission());
    }


    /**
     * Streaming is marked on only after the RTMP push succeeded, and off when it failed or the live
     * ended.
     */
    public static boolean setStreamingState(LesssonOnlineActivitySw sw, boolean streaming) {
        sw.streaming = streaming;
        return streaming;
    }

    public static long setLastSensorTime(LesssonOnlineActivitySw sw, long time) {
        sw.lastSensorTime = time;
        return time;
    }

    public static float setLastSensorX(LesssonOnlineActivitySw sw, float value) {
        sw.lastSensorX = value;
        return value;
    }

    public static float setLastSensorY(LesssonOnlineActivitySw sw, float value) {
        sw.lastSensorY = value;
        return value;
    }

    /**
     * true opens the own mic, false mutes it.
     */
    public static void setMicState(LesssonOnlineActivitySw sw, boolean enabled) {
        // true opens the mic by passing false as the mute flag.
        sw.setMicMuted(!enabled);
    }

    /**
     * The orientation button turns the screen between landscape and portrait. The sensor listener
     * releases the forced orientation again once the device is moved sharply.
     */
    private void toggleOrientation() {
        // Decides from the current configuration, not the requested orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The own share is focused under the own virtual uid, so a tap then stops it. Members without
     * a role may share only when the teacher allows it; with hand-raising for sharing on they
     * apply for it instead.
     */
    private void toggleScreenShare() {
        UserStatusData focusedUser = UserStatusManager.getInstance().getFocusedUser();
        // The own share is focused under the own virtual uid, so a tap then stops it.
        if (focusedUser != null && UserStatusManager.isSelfVirtualUid(focusedUser.mUid)) {
            lessonManager.stopScreenShare();
            setScreenSharing(false);
            return;
        }
        if (CourseOnlineConfig.isAllowStudentShare == 0
                && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (CourseOnlineConfig.isAllowStudentHandsUpShare == 1) {
                // Members without a role apply for sharing when hands-up sharing is allowed.
                // Otherwise they get the locked toast.
                lessonManager.applyScreenShare();
            } else {
                ToastUtils2.show(this, getString(R.string.course_online_screen_share_locked));
            }
            return;
        }
        startShareScreen();
    }

    /**
     * Asks for the screen-capture consent; the result comes back to onActivityResult under 10086.
     */
    private void startShareScreen() {
        // The session asks for capture consent, and the result returns under 10086.
        app.course.agora.LessonOnlineSession.getInstance(this).startScreenShare(this);
    }

    private void setScreenSharing(boolean sharing) {
        screenSharing = sharing;
        // The flag and the share label change together.
        setScreenShareState(sharing);
    }

    /**
     * Full screen hides the bars. Leaving it shows them again, and updateLiveState schedules the
     * next hide.
     */
    private void toggleFullScreenState(boolean fullScreen) {
        if (fullScreen) {
            // enterFullScreen does nothing without a focused remote user, so the bars may stay up.
            enterFullScreen();
            return;
        }
        // Shows the bars, tells the focus view, and updates the orientation button and dots.
        updateLiveState(false);
        updateMeetFullScreen();
        refreshViews();
    }

    /**
     * The mic, video and share controls follow the own status and the lesson settings.
     */
    private void updateControlState() {
        onConnectionLost();
        onVideoStateChanged();
        updateScreenShareButton();
    }

    /**
     * Remembers the selected page and scrolls the pager to it; -1 selects no page.
     */
    private void selectPage(int index) {
        selectedIndex = index;
        // An index outside the pages is remembered but not scrolled to. -1 only clears the choice.
        if (index >= 0 && chatAdapter != null && index < chatAdapter.getCount()) {
            currentMode = index;
            meetViewPager.setCurrentItem(index, true);
        }
    }

    /**
     * A student outside any group gets a short tip instead of the join dialog.
     */
    public static void showNoGroupTip(LesssonOnlineActivitySw sw) {
        ToastUtils2.show(sw, sw.getString(R.string.course_online_no_group_tip));
    }

    /**
     * The network bar shows while the device has no connection.
     */
    public static void refreshNetworkState(LesssonOnlineActivitySw sw) {
        // A destroyed screen ignores late network reports.
        if (CommonUtils2.isActivityDestroyed(sw)) {
            return;
        }
        // A connection hides the bar. Without one, the no-network text shows.
        if (app.base2.util.StringUtils2.isNetworkAvailable(sw)) {
            getNetworkBarView(sw).setVisibility(View.GONE);
        } else {
            getNetworkNoticeView(sw).setText(sw.getString(R.string.course_online_no_net_notice));
            getNetworkBarView(sw).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The call applicants go to the apply popup, when it exists, and their number to the apply tab.
     */
    private void updateApplyList(List<ContactPersonInfo> list) {
        // Before the popup exists only the count changes, and the popup reads the list when it is
        // built.
        if (callApplyPopup != null) {
            callApplyPopup.setApplicants(list);
        }
        // A null list counts as zero applicants.
        onApplyCountChanged(list == null ? 0 : list.size());
    }

    /**
     * A notice for this member: the first text is the title, the second the message.
     */
    private void showNotice(String title, String message) {
        // Not shown once the screen is destroyed.
        if (CommonUtils2.isActivityDestroyed(this)) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setPositiveButton(R.string.common_dialog_know, (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }

    /**
     * The group adapter follows the manager's group data, so only the list mode is shown here.
     */
    private void showGroupList(List<LessonGroup> groups) {
        // Nothing shows for an empty or missing group list.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        groupView.setMode(1);
        groupView.updateModeView();
        groupView.setVisibility(View.VISIBLE);
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_up_arrow, 0);
    }

    /**
     * The more popup offers the actions of the more dialog by the same role rules. A tapped label
     * goes to onItemSelected like a dialog item, since no other action listener is set.
     */
    private void updateMorePopupItems() {
        // Same rules as showMoreMenu, so both menus list the same actions for a role.
        String selfPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        boolean isTeacherOrTas = UserStatusManager.isHostPuid(selfPuid);
        boolean isSpectatorAssistant = UserStatusManager.getRoleByPuid(selfPuid) == MeetRole.ASS_SPECTATOR;
        List<String> items = new ArrayList<>();
        if (isTeacherOrTas && !isSpectatorAssistant) {
            items.add(getString(R.string.course_task_sign));
            items.add(getString(R.string.course_task_vote));
            items.add(getString(R.string.course_task_select_person));
            items.add(getString(R.string.course_task_topic_discuss));
            items.add(getString(R.string.attach_test_mission));
            items.add(getString(R.string.course_task_question));
            items.add(getString(R.string.course_online_group_talk));
            items.add(getString(R.string.course_task_active_list));
        }
        if (!isSpectatorAssistant) {
            items.add(getString(R.string.course_online_chat));
        }
        if (isTeacherOrTas && lessonManager.tokenInfo == null) {
            items.add(getString(R.string.course_online_record));
        }
        if (isTeacherOrTas) {
            items.add(getString(R.string.course_online_person_compare));
        }
        items.add(getString(R.string.common_feedback));
        items.add(getString(R.string.common_setting));
        morePopup.setItems(items);
        // The label is routed to onItemSelected, the same handler the more dialog uses.
        if (moreActionListener == null) {
            morePopup.setOnActionListener(name -> onItemSelected(name));
        }
    }

    /**
     * Views the screen also reads under a second field name; each is looked up by the id of the
     * view it stands for, so both names reach the same view.
     */
    private void bindSplitViews() {
        // The orientation button, reached also as micIcon.
        micIcon = (ImageView) findViewById(R.id.iv_oritation);
        // The request tip is callApplyLayout, callApplyAnchor and requestTipLayout, so the tab
        // logic and the click listener act on one view.
        callApplyLayout = (RelativeLayout) findViewById(R.id.rl_request_tip);
        callApplyAnchor = callApplyLayout;
        discussLayout = (LinearLayout) findViewById(R.id.ll_request);
        // dividerLine and callApplyCountView are the same view, v_request_tip.
        dividerLine = findViewById(R.id.v_request_tip);
        callApplyCountView = (TextView) findViewById(R.id.v_request_tip);
        callTeacherImageView = (ImageView) findViewById(R.id.iv_help);
        // hideLabel is the speaking-users line, speakerListText.
        hideLabel = (TextView) findViewById(R.id.tv_speeker_list);
        // The right title label is lessonTitleText, callTextView and rightText, so the leave, end
        // and inset code all change it.
        lessonTitleText = (TextView) findViewById(R.id.tv_right);
        callTextView = lessonTitleText;
        memberCountText = (TextView) findViewById(R.id.tv_member);
        // The title is groupButton and titleText, which the group logic and onMeetingNameChanged
        // both write.
        groupButton = (TextView) findViewById(R.id.tv_tile);
        // The bottom video label is videoButton and videoBottomText, and cameraLayoutBottom is its
        // layout.
        videoButton = (TextView) findViewById(R.id.tv_video_bottom);
        tileLayout = (RelativeLayout) findViewById(R.id.rl_title);
        // contentLayout is the top bar, read for its top padding by the inset code.
        contentLayout = (RelativeLayout) findViewById(R.id.rl_top);
        contactLayout = (LinearLayout) findViewById(R.id.ll_waitingMember);
        rightTextView = (TextView) findViewById(R.id.tv_waitingMembers);
        openLayout = (LinearLayout) findViewById(R.id.ll_raiseHand4Video);
        countTextView = (TextView) findViewById(R.id.tv_raiseHand4Video);
        actionTextView = (TextView) findViewById(R.id.tv_raiseHand);
        shareApplyText = (TextView) findViewById(R.id.tv_raiseHand4Screen);
        recordStatusView = (TextView) findViewById(R.id.tv_recordStatus);
        raiseHandBar = (LinearLayout) findViewById(R.id.ll_recordStatus);
        cameraLayoutBottom = (RelativeLayout) findViewById(R.id.rl_video_bottom);
        addNoteView = (ImageView) findViewById(R.id.iv_addNote);
        // leaveText is the unread badge, filled together with chatText.
        leaveText = (TextView) findViewById(R.id.tv_unread);
        // contactView and countText are the network bar and its text, which onAudioMuted fills.
        contactView = findViewById(R.id.viewLoading);
        countText = (TextView) findViewById(R.id.tvLoading);
    }

}
