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

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner, LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener, LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener, RaiseHandListView.RaiseHandOperateListener {
    public static final int requestMemberCode = 1008;
    public static final int requestTeacherCode = 1009;
    public static final int PAGE_SIZE = 10;
    public static final int REFRESH_DELAY_MS = 1000;
    public String puid;
    public RelativeLayout callApplyLayout;
    public String chatName;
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
    public LessonOnlineManager lessonManager;
    public LinearLayout recordLayout;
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
    public int currOrientation;
    public RelativeLayout cameraLayoutBottom;
    public TextView cameraLabelView;
    public ImageView backImage;
    public RelativeLayout raiseHandLayout2;
    public ImageView helpImage;
    public LinearLayout cameraLayout;
    public ImageView addNoteView;
    public RelativeLayout headTopLayout;
    public FeedbackPopupWindow feedbackPopup;
    public MeetViewPager meetViewPager;
    public int currentPage;
    public int currentMode;
    public int firstAllCount;
    public View bySplit;
    public TextView micLabelView;
    public SensorManager sensorManager;
    public Sensor lightSensor;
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
    public UserStatusData selfStatus;
    public View maskView;
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int screenShareMode = 1001;
    public final int callStatusMode = 1002;
    public final int audioMode = 1003;
    public final int backgroundRequestCode = 1010;
    public final int gestureThird = 1011;
    public final int chatMode = 1012;
    public volatile boolean streaming = false;
    public ArrayList<PageViewData> pageDataList = new ArrayList<>();
    public boolean isSessionStarted = false;
    public boolean isEditing = false;
    public List<View> pageViews = new ArrayList<>();
    public int selectedIndex = -1;
    public long lastSensorTime = 0L;
    public float lastSensorX = 0.0F;
    public float lastSensorY = 0.0F;
    public boolean dialogShowing = false;
    public boolean audioRequested = true;
    public boolean handRaised = false;
    public boolean cameraOn = false;
    public boolean groupTalkEnabled = false;

    public Comparator<UserStatusData> userComparator = new Comparator<UserStatusData>() {
        @Override
        public int compare(UserStatusData o1, UserStatusData o2) {
            // Ordering rule: the local user always sorts first, whichever side of the comparison
            // it is on. If both sides are the local user, the first check returns -1, so
            // compare(a, a) is not 0.
            if (o1.getUid() == UserStatusManager.getInstance().selfUid) {
                return -1;
            }
            if (o2.getUid() == UserStatusManager.getInstance().selfUid) {
                return 1;
            }
            // Among other users, the lower role value sorts first. After that come users without
            // status 2, then earlier status-2 change time, then earlier status-1 change time.
            if (o2.getRole() != o1.getRole()) {
                return Integer.compare(o1.getRole().value, o2.getRole().value);
            }
            // Users lacking status 2 sort ahead of users who have it. The flags are inverted, so
            // true means "status 2 absent".
            boolean oWithoutStatus = !o1.containStatus(2);
            boolean nWithoutStatus = !o2.containStatus(2);
            if (oWithoutStatus != nWithoutStatus) {
                return oWithoutStatus ? -1 : 1;
            }
            // Ties on the status-2 flag are broken by when status 2 last changed, earliest first.
            // Equal times fall through to the status-1 change time.
            long oStatusChange = o1.getStatusChangeTime(2, false);
            long nStatusChange = o2.getStatusChangeTime(2, false);
            if (oStatusChange != nStatusChange) {
                return Long.compare(oStatusChange, nStatusChange);
            }
            return Long.compare(o1.getStatusChangeTime(1, false), o2.getStatusChangeTime(1, false));
        }
    };

    /**
     * Messages on the main looper. requestMemberCode clears and hides the hint text.
     * requestTeacherCode triggers the delayed refresh. Any other what value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestMemberCode:
                    LesssonOnlineActivitySw.getHintView(LesssonOnlineActivitySw.this).setText("");
                    LesssonOnlineActivitySw.getHintView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    break;
                case requestTeacherCode:
                    LesssonOnlineActivitySw.refreshAfterDelay(LesssonOnlineActivitySw.this);
                    break;
            }
        }
    };

    /**
     * Handles only message code 14720 that carries a Bundle. The "value" string is parsed as JSON,
     * and its "typeflag" selects the branch. Any parse failure is caught at the end and only
     * printed, so a bad payload never reaches the caller.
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
                JSONObject jsonObject = new JSONObject(info);
                String typeflag = jsonObject.optString("typeflag");
                if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeflag)) {
                    String infoBody = jsonObject.optString("info");
                    // The "info" field is itself a JSON string, so it is parsed a second time. If
                    // "info" is missing, optString yields an empty string and the JSONObject
                    // constructor throws, which the outer catch swallows.
                    JSONObject jsonObjectInfo = new JSONObject(infoBody);
                    int sendType = jsonObjectInfo.optInt("agoraRtmSendType", 0);
                    String message = jsonObjectInfo.optString("agoraRtmMessage");
                    String puid = jsonObjectInfo.optString("puid");
                    // A message containing "setMeet" refetches the meeting settings. This check
                    // runs before, and independently of, the send-type dispatch below.
                    if (!TextUtils.isEmpty(message) && message.contains("setMeet")) {
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchMeetingSetting(false);
                    }
                    if (sendType == 0) {  //群发
                        if (!StringUtils3.isEmpty(message)) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).handleUserLeave(message);
                        }
                    } else if (sendType == 1) {  //单发
                        if (!StringUtils3.isEmpty(message) && !StringUtils3.isEmpty(puid)) {
                            // A puid that does not parse falls back to -1. Any negative uid drops
                            // the message rather than sending to an invalid target.
                            int targetUid = NumberUtils.parseIntOrDefault(puid, -1);
                            if (targetUid < 0) {
                                return;
                            }
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendStatusMessage(targetUid, message);
                        }
                    } else if (sendType == 2) {
                        if (!StringUtils3.isEmpty(message)) {
                            // Send type 2 passes the message on to releaseWithCallback with a null
                            // callback. Send types other than 0, 1 and 2 are ignored.
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).releaseWithCallback(message, null);
                        }
                    }
                } else if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", typeflag)) { //分组讨论
                    UserStatusData userStatusData = UserStatusManager.getInstance().getSelfStatus();
                    // Spectators never act on group-talk messages. A null self status does not
                    // block handling.
                    if (userStatusData != null && userStatusData.getRole() == MeetRole.SPECTATOR) {
                        return;
                    }
                    String info2 = jsonObject.optString("info");
                    JSONObject jsonObject2 = new JSONObject(info2);
                    // The payload shape decides the branch. "groupToPeer" means start or stop of
                    // the discussion, "groupManagerDiscussToPeer" means refetch the groups, and
                    // anything else is a group switch.
                    JSONObject jsonObject3 = jsonObject2.optJSONObject("groupToPeer");
                    if (jsonObject3 != null) {
                        int action = jsonObject3.optInt("action");
                        // activityGroupType defaults to 2 when absent. Actions other than 1 and 2
                        // are ignored.
                        int type = jsonObject3.optInt("activityGroupType", 2);
                        String title = jsonObject3.optString("activityTitle");
                        long activityId = jsonObject3.optLong("activityId");
                        if (action == 1) {   //开始讨论
                            // The uuid, class id and meet activity id come from the active
                            // manager's current state. Only the activity id, type and title come
                            // from the message.
                            String uuid = LesssonOnlineActivitySw.getActiveLessonManager(LesssonOnlineActivitySw.this).getUuid();
                            String classId = LesssonOnlineActivitySw.getActiveLessonManager(LesssonOnlineActivitySw.this).getClassId();
                            long meet_activityId = LesssonOnlineActivitySw.getActiveLessonManager(LesssonOnlineActivitySw.this).getMeetActivityId();
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).updateMeetingInfo(uuid, classId, activityId, meet_activityId, type, title);
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchLessonGroup();
                            LesssonOnlineActivitySw.showFullScreenTipOf(LesssonOnlineActivitySw.this);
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
                            // The group type arrives as a string and defaults to "-1". If parsing
                            // fails, the inner catch skips the update, and the group view is
                            // neither refreshed nor shown.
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
                    String liveCode = jsonObject2.optString("pushUrl");
                    // Streaming is marked true only after the RTMP push succeeds. The live info is
                    // sent only from the success callback, so a failed push never starts the live
                    // session.
                    LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).startRtmpStream(liveCode, new Callback2() {
                        @Override
                        public void onSuccess(Object data) {

                            Logger2.getLogger().getLoggerImpl().info(LesssonOnlineActivitySw.getLogTag(LesssonOnlineActivitySw.this), "startRtmp onSuccess..");
                            LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, true);

                            // The remaining live fields are read from the captured JSON inside the
                            // callback. Absent keys become empty strings.
                            String teacherUrl = jsonObject2.optString("id");
                            String liveTeacherQrcodeUrl = jsonObject2.optString("qrcode");

                            String serverUrl = jsonObject2.optString("attach");
                            String otherQrcodeUrl = jsonObject2.optString("liveQrcodeUrl");
                            String liveUrl = jsonObject2.optString("liveUrl");

                            LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).startLive(liveCode, teacherUrl, liveTeacherQrcodeUrl, liveUrl, otherQrcodeUrl, serverUrl);
                        }

                        @Override
                        public void onError2(int code, String msg) {
                            Logger2.getLogger().getLoggerImpl().info(LesssonOnlineActivitySw.getLogTag(LesssonOnlineActivitySw.this), "startRtmpStream code = " + code);
                            LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, false);
                        }
                    });

                } else if (TextUtils.equals(typeflag, "CXWEB_DATA_LIVEINFO_END")) {  //直播结束
                    String info2 = jsonObject.optString("info");
                    JSONObject jsonObject2 = new JSONObject(info2);
                    // At live end, the push URL from the message is stored as the lesson code
                    // before streaming is cleared.
                    String liveCode = jsonObject2.optString("pushUrl");
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).setLessonCode(liveCode);
                    LesssonOnlineActivitySw.setStreamingState(LesssonOnlineActivitySw.this, false);
                } else if (TextUtils.equals(typeflag, "CXWEB_DATA_SET_VIRTURE_BG")) {   //设置虚拟背景
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, OnlineCourseVirtureBackGroundActivity.class);
                    // Request code 1012 has the same value as chatMode. Result handling keyed on
                    // 1012 therefore sees both uses.
                    LesssonOnlineActivitySw.this.startActivityForResult(intent, 1012);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Accelerometer listener that drops an orientation the activity has forced, once the device is
     * moved sharply. Other sensor types are ignored.
     */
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
                    && LesssonOnlineActivitySw.getHostActivity(LesssonOnlineActivitySw.this).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                LesssonOnlineActivitySw.getHostActivity(LesssonOnlineActivitySw.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // The baseline is updated on every processed reading, so the 8-unit jump is measured
            // between consecutive seconds, not from a fixed origin.
            LesssonOnlineActivitySw.setLastSensorX(LesssonOnlineActivitySw.this, x);
            LesssonOnlineActivitySw.setLastSensorY(LesssonOnlineActivitySw.this, y);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Every exit path must call onClickEventExit after onClickEventEnter. The early return under
     * tv_tile calls it itself for this reason.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            switch (view.getId()) {
                case com.elnoren.mobile.R.id.groupView:
                    // Only an admin can hide the group view by tapping it. For other users the tap
                    // does nothing.
                    if (UserStatusManager.isAdmin(UserStatusManager.toUid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                    break;
                case com.elnoren.mobile.R.id.iv_addNote:
                    LesssonOnlineActivitySw.addNote(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.iv_back:
                    LesssonOnlineActivitySw.this.onBackPressed();
                    break;
                case com.elnoren.mobile.R.id.iv_help:
                    // A new help request is ignored while one is still pending.
                    if (!LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).isRequestingHelp()) {
                        LesssonOnlineActivitySw.requestHelp(LesssonOnlineActivitySw.this);
                    }
                    break;
                case com.elnoren.mobile.R.id.iv_oritation:
                    LesssonOnlineActivitySw.this.toggleOrientation();
                    break;
                case com.elnoren.mobile.R.id.iv_voice:
                    // The activated state of the voice icon means voice is on, so a tap turns it
                    // off, and otherwise turns it on.
                    if (LesssonOnlineActivitySw.getVoiceIcon(LesssonOnlineActivitySw.this).isActivated()) {
                        LesssonOnlineActivitySw.this.disableVoice();
                        break;
                    }
                    LesssonOnlineActivitySw.this.enableVoice();
                    break;
                case com.elnoren.mobile.R.id.ll_close:
                    LesssonOnlineActivitySw.getRequestPanel(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.getRequestTip(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getRequestCloseView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    // The closed flag is set both on the manager's static field and on the
                    // activity. The static field keeps the choice across instances of this screen.
                    LessonOnlineManager.requestTipClosed = true;
                    LesssonOnlineActivitySw.setRequestTipClosed(LesssonOnlineActivitySw.this, true);
                    break;
                case com.elnoren.mobile.R.id.ll_raiseHand:
                case com.elnoren.mobile.R.id.ll_raiseHand4Screen:
                case com.elnoren.mobile.R.id.ll_raiseHand4Video:
                    LesssonOnlineActivitySw.getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    break;
                case com.elnoren.mobile.R.id.ll_waitingMember:
                    LesssonOnlineActivitySw.showMembers(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_camera:
                    if (LesssonOnlineActivitySw.getActiveLessonManager(LesssonOnlineActivitySw.this) != null) {
                        LesssonOnlineActivitySw.getActiveLessonManager(LesssonOnlineActivitySw.this).switchCamera();
                    }
                    break;
                case com.elnoren.mobile.R.id.rl_chat:
                    LesssonOnlineActivitySw.showChat(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_handup:
                    LesssonOnlineActivitySw.toggleHandUp(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_member:
                    LesssonOnlineActivitySw.showMembers(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_more:
                    LesssonOnlineActivitySw.showMore(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.rl_request_tip:
                    LesssonOnlineActivitySw.getRequestPanel(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getRequestTip(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.setRequestTipClosed(LesssonOnlineActivitySw.this, false);
                    break;
                case com.elnoren.mobile.R.id.rl_screen_share:
                    LesssonOnlineActivitySw.this.toggleScreenShare();
                    break;
                case com.elnoren.mobile.R.id.rl_video:
                case com.elnoren.mobile.R.id.rl_video_bottom:
                    LesssonOnlineActivitySw.this.toggleVideo();
                    break;
                case com.elnoren.mobile.R.id.tv_right:
                    if (UserStatusManager.isAdmin(UserStatusManager.toUid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                        LesssonOnlineActivitySw.showHostMenu(LesssonOnlineActivitySw.this);
                        break;
                    }
                    LesssonOnlineActivitySw.showMemberMenu(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.tv_tile:
                    // In group mode 1 the title toggles the group view. If the view is showing, a
                    // tap hides it and sets the down arrow. If it is hidden and group data exists,
                    // a tap shows it, sets the up arrow and refetches. Otherwise the title menu
                    // opens.
                    if (LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getMode() == 1
                            && LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getVisibility() == View.VISIBLE) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                        LesssonOnlineActivitySw.getTileView(LesssonOnlineActivitySw.this)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                com.elnoren.mobile.R.drawable.icon_lesson_group_down_arrow, 0);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).getMode() == 1
                            && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupData().getValue() != null) {
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).updateModeView();
                        LesssonOnlineActivitySw.getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                        LesssonOnlineActivitySw.getTileView(LesssonOnlineActivitySw.this)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                com.elnoren.mobile.R.drawable.icon_lesson_group_up_arrow, 0);
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).fetchLessonGroup();
                        break;
                    }
                    LesssonOnlineActivitySw.showTitleMenu(LesssonOnlineActivitySw.this);
                    break;
                case com.elnoren.mobile.R.id.vg_mic:
                    // An activated mic view passes true to setMicState, and an inactive one passes
                    // false.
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
     * Status 0 means agree to the link request and status 2 means end the link. Other statuses and
     * null items are ignored.
     */
    public CallApplyAdapter.OnItemViewClickListener callApplyItemClickListener = (view, position, info) -> {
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
}
