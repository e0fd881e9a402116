package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.conferencesw.bean.CourseTeacher;
import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TeacherBean;
import com.elnoren.mobile.conferencesw.bean.TeacherPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.CommonUtils2;
import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import lib.mobile.base.net.Resource;
import lib.mobile.base.toast.ToastUtils2;
import app.contacts.load.UserLoadManager;
import lib.mobile.core.log.Logger;
import app.insets.WindowInsetsOwner;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.UserStatusManager;
import lib.mobile.course.live.event.LiveEvent;
import app.meeting.ui.MeetPagerAdapter;
import lib.mobile.course.live.role.RoleAssignment;
import app.meet.api.MeetApi;
import lib.mobile.util.display.DensityUtil;
import lib.permission.request.PermissionRequester;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner, LessonOnlineManager.OnlineListener, MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener, LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener, RaiseHandListView.RaiseHandOperateListener {
  public String courseId;
  public String classId;
  public String chatId;
  public TextView memberCountText;
  public RelativeLayout bottomLayout;
  public RelativeLayout topLayout;
  public RelativeLayout bottomRelativeLayout;
  public LinearLayout bottomLinearLayout;
  public LinearLayout raiseHandLayout;
  public TextView shareApplyText;
  public LessonOnlineManager lessonManager;
  public RelativeLayout videoRootLayout;
  public TextView videoButton;
  public RelativeLayout cameraLayout;
  public LesssonOnlineActivitySw activity;
  public ImageView backImage;
  public TextView groupButton;
  public TextView lessonTitleText;
  public LessonGroupView groupView;
  public TextView leftTextView;
  public MicStatusView micStatusView;
  public TextView micTextView;
  public TextView micLabelView;
  public TextView handUpText;
  public ImageView avatarIcon;
  public PermissionRequester permissionRequester;
  public TextView chatText;
  public UserStatusData selfStatus;
  public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
  public final int callStatusMode;
  public final int audioMode;
  public final int chatMode;
  public final int videoMode;
  public final int shareMode;
  public ArrayList<PageViewData> pageList;
  public boolean screenSharing;
  public long lastRequestTime;
  public float density;
  public boolean audioRequested;
  public Handler handler;
  public View.OnClickListener clickListener;

  //查到用户信息后，把正在讲话提示中的puid替换成显示名
  private void replaceUserName(String puid) {
    UserLoadManager.getInstance(this).loadUser(puid, new UserLoadManager.ContactCallback() {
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
    sw.updateApplyButton(status);
  }

  private void updateMemberCount(int count) {
    if (count <= 0) {
      memberCountText.setText(getString(R.string.course_online_member));
      return;
    }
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
    sw.notifyLiveState(onLive);
  }

  private boolean isPageDataChanged(List<PageViewData> pages) {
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
      raiseHandLayout.setVisibility(View.VISIBLE);
      return;
    }
    raiseHandLayout.setVisibility(View.GONE);
  }

  @Override
  public void onItemSelected(int position) {
    if (position == 0) {
      startShareScreen();
    } else {
      showExitDialog();
    }
  }

  @Override
  public void agreeAll(int mode) {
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
    sw.muteLocalAudio(mute);
  }

  public static void showNotice(LesssonOnlineActivitySw sw, String first, String second) {
    sw.showNotice(first, second);
  }

  @Override
  public void onHeadsetConnected() {
    Logger.get().i(tag, "----onHeadsetConnected----");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
          return;
        }
        getLiveManager(LesssonOnlineActivitySw.this).useHeadset();
        getAudioRouteButton(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_headset);
        getAudioRouteButton(LesssonOnlineActivitySw.this).setClickable(false);
      }
    });
  }

  @Override
  public void onMeetingNameChanged(String name) {
    lessonTitleText.setText(name);
  }

  @Override
  public void onHandCountChanged(int count) {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new LiveEvent(count, getScreenMode(LesssonOnlineActivitySw.this)));
      }
    }, 50L);
  }

  public static Clazz toClazz(LesssonOnlineActivitySw sw, ChatCourseInfo info) {
    return sw.toClazz(info);
  }

  private void updateGroupButton(UserStatusData status) {
    MeetRole role;
    if (status == null) {
      role = MeetRole.STUDENT;
    } else {
      role = status.getRole();
    }
    if (UserStatusManager.isManagerRole(role)) {
      if (groupButton.isActivated())
        return;
      applyRole(role);
      groupButton.setOnClickListener(clickListener);
      groupButton.setActivated(true);
      LessonOnlineManager manager = lessonManager;
      TokenInfo token = manager.tokenInfo;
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
      if (!groupButton.isActivated())
        return;
      applyRole(role);
      groupButton.setOnClickListener(null);
      groupButton.setActivated(false);
      groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      groupButton.setCompoundDrawablePadding(0);
    }
  }

  @Override
  public void onLiveApplyCall(String message) {
    Logger.get().persist().i(tag, "onLiveApplyCall..");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        refreshHandUp(LesssonOnlineActivitySw.this);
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
    sw.applyRole(role);
  }

  private void bindSelfStatus(UserStatusData status) {
    if (status != null) {
      if (this.selfStatus != null) {
        this.selfStatus.getLiveDataStatus().removeObservers(this);
      }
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
          bindSelfStatus(LesssonOnlineActivitySw.this, UserStatusManager.findStatus(AccountManager.getInstance().getAccount().getPuid()));
          updateMuteButton(LesssonOnlineActivitySw.this, data);
          updateVideoButton(LesssonOnlineActivitySw.this, data);
          refreshMicStatus(LesssonOnlineActivitySw.this);
          updateGroupButton(LesssonOnlineActivitySw.this, data);
          updateApplyButton(LesssonOnlineActivitySw.this, data);
          updateMemberList(LesssonOnlineActivitySw.this, UserStatusManager.getInstance().getStatusList());
          LesssonOnlineActivitySw sw = LesssonOnlineActivitySw.this;
          updateRaiseHandList(sw, getLiveManager(sw).getRaiseHandList());
          refreshMemberViews(LesssonOnlineActivitySw.this);
        }
      });
    }
  }

  private void updateVideoButton(UserStatusData status) {
    if (status.containStatus(1)) {
      if (videoButton.isActivated())
        return;
      videoButton.setActivated(true);
      cameraLayout.setVisibility(View.GONE);
      if (CourseOnlineConfig.liveMode == 1 && CourseOnlineConfig.videoState == 0) {
        if (UserStatusManager.isAudience(AccountManager.getInstance().getAccount().getPuid())) {
          if (CourseOnlineConfig.videoApplyEnabled == 1) {
            if (lessonManager != null && lessonManager.isAudioRouted) {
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
    ApiClient.withBaseUrl("https://api.lesson.example/").create(MeetApi.class).getCourseTeachers(id)
        .observe(this, new Observer<Resource<TData<CourseTeacherData>>>() {
      @Override
      public void onChanged(@Nullable Resource<TData<CourseTeacherData>> res) {
        if (!res.isLoading()) {
          if (res.isSuccess()) {
            TData<CourseTeacherData> result = res.data;
            if (result != null && result.getResult() == 1 && result.getData() != null && result.getData().count > 0) {
              saveTeachers(LesssonOnlineActivitySw.this, result);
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
            if (UserStatusManager.isIgnoredUid(info.uid)) {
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
            if (puid.length() > 1 && info.volume > LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getVolumeThreshold() && !TextUtils.isEmpty(puid)) { //大于1的过滤掉本地的数据
              ContactPersonInfo personInfo = LesssonOnlineActivitySw.this.findContact(puid);
              if (personInfo == null) {
                personInfo = new ContactPersonInfo();
                personInfo.setUid(puid);
                replaceUserName(LesssonOnlineActivitySw.this, puid);
              }
              speakingNames = speakingNames.concat(personInfo.getShowName()).concat(",");
            }
          }
          if (!TextUtils.isEmpty(speakingNames)) {
            speakingNames = speakingNames.substring(0, speakingNames.length() - 1);
          }
          if (!TextUtils.isEmpty(speakingNames)) {
            getHandler(LesssonOnlineActivitySw.this).removeMessages(1008);
            getSpeakingText(LesssonOnlineActivitySw.this).setText(LesssonOnlineActivitySw.this.getString(R.string.course_online_speeking) + speakingNames);
            if (getScreenMode(LesssonOnlineActivitySw.this) == 0 && !isArrangeMode(LesssonOnlineActivitySw.this)) {
              getSpeakingText(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
            } else {
              getSpeakingText(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
            }
          } else {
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
    Logger.get().persist().i(tag, "------onAdapterDataChanged---------");
    refreshPages();
    if (UserStatusManager.getInstance().canShareScreen()) {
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
        UserStatusManager.getTeacherRoles().add(roleAssignment);
      }
    }
    UserStatusManager.getInstance().refreshRoles();
  }

  /**
   * 处理切换到小组
   */
  private void switchToGroup(LessonGroup group) {
    groupView.setVisibility(View.GONE);
    groupView.setMode(1);
    groupButton.setText(group.getGroupName());
    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
    lessonManager.switchChannel(group.getGroupId());
    applyRole(MeetRole.STUDENT);
    refreshGroupViews();
  }

}
