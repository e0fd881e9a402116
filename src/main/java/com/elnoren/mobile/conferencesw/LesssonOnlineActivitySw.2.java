package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetMainView;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.cache.store.Logger2;
import app.insets.WindowInsetsOwner;
import app.attachment.videoupload.ChatManager;
import chat.model.GroupWrapper;
import app.course.agora.CallApplyAdapter;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.UserStatusManager;
import app.meeting.ui.MeetPagerAdapter;
import app.meeting.ui.QrCodeDialog;
import app.meeting.ui.ShareWebPageDialog;
import app.popup.LessonCallApplyPopup;
import app.popup.LessonTitleSharePopup;
import note.detail.FeedbackPopupWindow;
import lib.base.course.widget.popup.TopPopupWindow;
import lib.base.helper.view.DensityUtil;
import app.swipeback.PopupManager;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import lib.base.ui.permission.PermissionHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import lib.permissions.core.PermissionRequester;
import app.util2.StringUtils3;
import lib.util.common.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.MeetPageListener,
        ViewPager.OnPageChangeListener, LessonGroupView.OnGroupClickListener,
        HelpMessageItemView.OnHelpActionListener, LessonOnlineDialog.OnItemSelectedListener,
        RaiseHandListView.RaiseHandOperateListener {

    public static final int MSG_SCREEN_SHARE = 1008;
    public static final int MSG_REFRESH = 1009;
    public static final int PAGE_SIZE = 10;
    public static final int REFRESH_DELAY_MS = 1000;
    public String courseId;
    public RelativeLayout callApplyLayout;
    public String webOnlineId;
    public String chatName;
    public TextView leftTextView;
    public RelativeLayout topLayout;
    public RelativeLayout bottomRelativeLayout;
    public RelativeLayout bottomLayout;
    public LinearLayout bottomLinearLayout;
    public LinearLayout chatLayout;
    public MeetPagerAdapter chatAdapter;
    public LinearLayout contactLayout;
    public TextView rightTextView;
    public CirclePageIndicator pageIndicator;
    public FeedbackPopupWindow contentController;
    public TextView chatText;
    public LessonOnlineManager lessonManager;
    public LinearLayout openLayout;
    public LessonCallApplyPopup bottomAdapter;
    public LinearLayout raiseHandLayout;
    public TextView contentText;
    public NBSTraceUnit _nbs_trace;
    public TextView groupNameText;
    public View divider;
    public int currentMode;
    public RelativeLayout callApplyAnchor;
    public TextView groupCountText;
    public ImageView callTeacherImageView;
    public ImageView addNoteView;
    public TopPopupWindow topPopup;
    public MeetViewPager meetViewPager;
    public LesssonOnlineActivitySw activity;
    public AudioManager audioManager;
    public TextView lessonTitleText;
    public LessonGroupView groupView;
    public TextView actionTextView;
    public HelpMessageView helpMessageView;
    public TextView moreText;
    public TextView hideLabel;
    public LessonOnlineDialog onlineDialog;
    public ImageView avatarIcon;
    public PermissionRequester audioRouter;
    public TextView countTextView;
    public LinearLayout discussLayout;
    public View dividerLine;
    /**
     * 日志标记
     */
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int backgroundRequestCode;
    public final int chatMode;
    public final int audioMode;
    public final int gestureThird;
    public boolean cameraOn2;
    public List<View> contactViews;
    public float density;
    public boolean audioRequested;
    public Handler handler;
    public CallApplyAdapter.CallApplyClickListener dumpListener;

    // Static accessors used by the anonymous callbacks
    public static void accessShowLeaveDialog(LesssonOnlineActivitySw sw) {
        // These static accessors let the anonymous callbacks reach private members of the
        // activity.
        sw.showLeaveDialog();
    }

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
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(R.string.ys_end, (dialog1, which) -> {
            dialog1.dismiss();
            // The meeting is ended through the manager before the activity finishes.
            lessonManager.endMeeting();
            finish();
        }).show();
    }

    public static void accessHandleMenuAction(LesssonOnlineActivitySw sw) {
        sw.handleMenuAction();
    }

    private void showTopPopup() {
        if (topPopup == null) {
            topPopup = new TopPopupWindow(this);
        }
        // The popup instance is reused across calls, so its callback is installed again on every
        // show and always refers to this activity.
        topPopup.setListener(new TopPopupWindow.Callback() {
            @Override
            public void onEndClick() {
                LesssonOnlineActivitySw.accessShowEndConfirm(LesssonOnlineActivitySw.this);
            }

            @Override
            public void onQuitGroupClick() {
                // Quitting a group does nothing unless groupData is set. Afterwards the group view
                // is reset to mode 0 and hidden, and the title goes back to the class name with
                // the QR icon and 5dp padding.
                if (LesssonOnlineActivitySw.getLessonManager(LesssonOnlineActivitySw.this).groupData != null) {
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
                // A non-null tokenInfo means the user is inside a group. Leaving then returns to
                // the main class and keeps the activity open. Only in the main class does leaving
                // end the lesson and finish.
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
        topPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Registered with PopupManager so the popup is tracked alongside other open popups.
        PopupManager.getInstance().add(topPopup);
    }

    public static void accessHandleToolbarAction(LesssonOnlineActivitySw sw) {
        sw.handleToolbarAction();
    }

    private void showFeedbackPop() {
        Logger2.getLogger().getFileLogger().i(tag, "showFeedbackPop");
        if (contentController == null) {
            contentController = new FeedbackPopupWindow(this);
        }
        contentController.setCallback(new FeedbackPopupWindow.Callback2() {
            @Override
            public void onFeedbackAudio() {
                Logger2.getLogger().getFileLogger().i(getLogTag(LesssonOnlineActivitySw.this), "onFeedbackAudio");
                // The audio dump upload is requested and the success dialog is shown right away,
                // without waiting for the upload result.
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).uploadAudioDump();
                LesssonOnlineActivitySw.accessShowFeedbackSuccessDialog(LesssonOnlineActivitySw.this);
            }

            @Override
            public void onFeedbackQuestion() {
                Logger2.getLogger().getFileLogger().i(getLogTag(LesssonOnlineActivitySw.this), "onFeedbackAudio");
                // The feedback page opens only when the manager returns a non-empty URL.
                if (!TextUtils.isEmpty(getLessonManager(LesssonOnlineActivitySw.this).getFeedbackUrl())) {
                    LesssonOnlineActivitySw sw = LesssonOnlineActivitySw.this;
                    showFeedbackUrl(sw, getLessonManager(sw).getFeedbackUrl(), "问题反馈");
                }
            }
        });
        if (Build.VERSION.SDK_INT >= 23) {
            // Window type 2038 is the platform's application overlay type. It is applied only from
            // API 23 up, so the feedback popup can be drawn as an overlay window on those
            // versions.
            contentController.setWindowLayoutType(2038);
        }
        contentController.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(contentController);
    }

    public static void accessShowMoreMenu(LesssonOnlineActivitySw sw) {
        sw.showMoreMenu();
    }

    private void exitWithPermission() {
        // The float view is shown and the activity finished only when the permission is already
        // granted. Otherwise the result comes back under request code 1002 and nothing else
        // happens here.
        if (PermissionHelper.isGranted(activity)) {
            lessonManager.showFloatView();
            finish();
        } else {
            PermissionHelper.request(activity, 1002);
        }
    }

    public static void accessShowCallTeacherHelp(LesssonOnlineActivitySw sw) {
        sw.showCallTeacherHelp();
    }

    private void toggleHandUp() {
        LessonOnlineManager manager = lessonManager;
        // Lowering a raised hand is sent at once with state false. Only raising asks for
        // confirmation first.
        if (manager.handRaised) {
            manager.sendRaiseHandState(true, !manager.handRaised, System.currentTimeMillis());
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleText(getString(R.string.course_online_call_student_handup_tip));
            confirmDialog.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.course_online_handup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // handRaised is read again when the button is pressed, not when the
                            // dialog opened, so the sent state matches the current flag.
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
        intent.putExtra("currentPage", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // REORDER_TO_FRONT brings an existing member list forward instead of stacking a new one.
        // The result returns under request code 1003.
        startActivityForResult(intent, 1003);
    }

    public static RelativeLayout getCallApplyLayout(LesssonOnlineActivitySw sw) {
        return sw.callApplyLayout;
    }

    private void showMoreMenu() {
        onlineDialog = new LessonOnlineDialog(this);
        List<String> classItems = new ArrayList<>();
        boolean isTeacherOrTas = UserStatusManager.isTeacherOrAssistant(AccountManager.getInstance().getCurrentAccount().getPuid());
        // Classroom task items are offered only to teachers or assistants whose role is not
        // ASS_SPECTATOR. A spectator assistant gets an empty class section.
        if (isTeacherOrTas && UserStatusManager.getRole(AccountManager.getInstance().getCurrentAccount().getPuid()) != MeetRole.ASS_SPECTATOR) {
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

        if (UserStatusManager.getRole(AccountManager.getInstance().getCurrentAccount().getPuid()) != MeetRole.ASS_SPECTATOR) {
            settingItems.add(getString(R.string.course_online_chat));
        }

        // Recording is offered only in the main class, where tokenInfo is null.
        if (isTeacherOrTas && lessonManager.tokenInfo == null) {
            settingItems.add(getString(R.string.course_online_record));
        }
        if (isTeacherOrTas) {
            settingItems.add(getString(R.string.course_online_person_compare));
        }
        // Feedback and settings are always present, so the settings section is never empty.
        settingItems.add(getString(R.string.common_feedback));
        settingItems.add(getString(R.string.common_setting));
        onlineDialog.setClassItems(classItems);
        onlineDialog.setSettingItems(settingItems);
        onlineDialog.setOnItemSelectedListener(this);
        onlineDialog.setCanceledOnTouchOutside(true);
        // The more icon points up while the dialog is open and is switched back to the down arrow
        // on any dismissal, including a touch outside.
        onlineDialog.setOnDismissListener(dialog -> {
            getMoreText(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lesson_online_icon_more_down, 0, 0);
        });
        onlineDialog.show();
        moreText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lesson_online_icon_more_up, 0, 0);
    }

    public static void accessHandleBottomAction(LesssonOnlineActivitySw sw) {
        sw.handleBottomAction();
    }

    private void onMoreClick() {
        // With live enabled, a popup offers both the lesson code and the live code, each with
        // share and copy actions. Without it, the share dialog opens directly.
        if (getManager().liveEnabled) {
            LessonTitleSharePopup popup = new LessonTitleSharePopup(this);
            popup.setLessonCode(getManager().getLessonCode(), view -> {
                showShareDialog();
                popup.dismiss();
            });
            popup.setCopyLessonListener(view -> {
                StringUtils3.copyText(this, getManager().getLessonCode());
                ToastUtils2.showToast(this, getString(R.string.course_online_clipboard_tip));
                popup.dismiss();
            });
            popup.setLiveCode(getManager().liveCode, view -> {
                showAttachmentDialog();
                popup.dismiss();
            });
            popup.setCopyLiveListener(view -> {
                StringUtils3.copyText(this, getManager().liveCode);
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
        AttWebPage page = getManager().getShareWebPage();
        // No share page means nothing is shown.
        if (page == null) {
            return;
        }
        ShareWebPageDialog dlg = new ShareWebPageDialog(this);
        dlg.setLessonInfo(getManager().getLessonCode(), getManager().getLessonTitle());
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
        Attachment atta = getManager().getLiveAttachment();
        // The live QR dialog needs an attachment and is skipped without one.
        if (atta == null) {
            return;
        }
        QrCodeDialog dlg = new QrCodeDialog(this);
        dlg.setLiveInfo(getManager().liveCode, getManager().lessonDepartment);
        dlg.setAttachment(atta);
        dlg.setLinkText(getManager().lastChannel);
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    public static void accessShowFeedbackSuccessDialog(LesssonOnlineActivitySw sw) {
        sw.showFeedbackSuccessDialog();
    }

    private void enterFullScreen() {
        // The pending refresh message is dropped before the enabled check. Even when full screen
        // is disabled, a queued MSG_REFRESH no longer fires.
        handler.removeMessages(MSG_REFRESH);
        if (!UserStatusManager.getInstance().isFullScreenEnabled()) {
            return;
        }
        for (View view : contactViews) {
            view.setVisibility(View.GONE);
        }
        callApplyLayout.setVisibility(View.GONE);
        discussLayout.setVisibility(View.GONE);
        addNoteView.setVisibility(View.GONE);
        callTeacherImageView.setVisibility(View.GONE);
        setUiVisible(Boolean.valueOf(true));
        hideLabel.setVisibility(View.GONE);
        // cameraOn2 must be set before the three updates below, because each reads it to hide the
        // main view chrome and the page indicator.
        cameraOn2 = true;
        updateMeetFullScreen();
        updateIndicatorVisibility();
        updateGroupLayout();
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
                exitLesson(LesssonOnlineActivitySw.this, 0);
            }
        }).show();
    }

    public static void accessHandleEnterGroup(LesssonOnlineActivitySw sw) {
        sw.handleEnterGroup();
    }

    private void toggleFullScreen() {
        // cameraOn2 doubles as the full-screen flag, so toggling passes its inverse.
        toggleFullScreenState(!cameraOn2);
    }

    private void updateTabVisibility() {
        if (UserStatusManager.isTeacherOrAssistant(AccountManager.getInstance().getCurrentAccount().getPuid()) && lessonManager.tokenInfo == null) {
            // The call-apply and discuss tabs appear only for a teacher or assistant in the main
            // class (tokenInfo == null). At least one of four rules must also hold, each pairing a
            // CourseOnlineConfig flag with a non-empty list. With mute-all on (1) and self-unmute
            // off (0), pending online raise-hands count. With the video waiting room on, waiting
            // users count. With self-video off and close-all-video on, raise-hand history counts.
            // With student share off, audience raise-hands count.
            boolean isShowBanWho = CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0 && lessonManager.getRaiseHandsOnline() != null && !lessonManager.getRaiseHandsOnline().isEmpty();
            boolean isShowVideoWaitingRoom = CourseOnlineConfig.isVideoWaitingRoom == 1 && UserStatusManager.getInstance().getWaitingList() != null && !UserStatusManager.getInstance().getWaitingList().isEmpty();
            boolean isControlShare = CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isCloseVideoAll == 1 && lessonManager.getRaiseHandsHistory() != null && !lessonManager.getRaiseHandsHistory().isEmpty();
            boolean isShowChat = CourseOnlineConfig.isAllowStudentShare == 0 && lessonManager.getRaiseHandsAudience() != null && !lessonManager.getRaiseHandsAudience().isEmpty();
            if (isShowBanWho || isShowVideoWaitingRoom || isControlShare || isShowChat) {
                // audioRequested decides which of the two tabs is visible; the other is always
                // hidden, so both never show at once.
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
                // When none of the lists has entries, the static mirror flag is forced back to
                // true, so the divider stays hidden the next time the tabs appear.
                LessonOnlineManager.isMirrorEnabled = true;
                callApplyLayout.setVisibility(View.GONE);
                discussLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        } else {
            callApplyLayout.setVisibility(View.GONE);
            discussLayout.setVisibility(View.GONE);
            // Students, and teachers inside a group, also reset the shared static flag. Every
            // other user of LessonOnlineManager.isMirrorEnabled sees true after this.
            LessonOnlineManager.isMirrorEnabled = true;
        }
    }

    public static void accessOpenGroupChat(LesssonOnlineActivitySw sw) {
        sw.openGroupChat();
    }

    private void updateMeetFullScreen() {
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
        // A cached group with a non-empty owner opens chat at once. Otherwise the group is fetched
        // in the background.
        GroupWrapper group = ChatManager.getCachedGroup(lessonManager.channelName3);
        if (group != null && !TextUtils.isEmpty(group.getOwner())) {
            openGroupChat();
        } else {
            fetchGroupOwner();
        }
    }

    /**
     * The group layout is updated before the indicator visibility.
     */
    private void refreshViews() {
        updateGroupLayout();
        updateIndicatorVisibility();
    }

    public static LessonGroupView getGroupView(LesssonOnlineActivitySw sw) {
        return sw.groupView;
    }

    private void fetchGroupOwner() {
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    // A Hyphenate failure is turned into null, which leads to the other-class
                    // warning toast rather than the onError path.
                    return ChatManager.fetchGroup(getLessonManager(LesssonOnlineActivitySw.this).channelName3);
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
        // Manager roles see the help-message list instead of the call-teacher icon. Other roles
        // see the icon only while in a group, and its image follows the calling state.
        if (!UserStatusManager.isManagerRole(UserStatusManager.getRole(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            if (LessonOnlineManager.getInstance(this).tokenInfo != null) {
                if (LessonOnlineManager.getInstance(this).isCallingTeacher()) {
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
            helpMessageView.refresh();
        }
    }

    public static void accessUpdateControlState(LesssonOnlineActivitySw sw) {
        sw.updateControlState();
    }

    private void onHandUpClick() {
        // When live is not enabled the live options are shown. Otherwise the teacher web page
        // opens.
        if (!LessonOnlineManager.getInstance(this).liveEnabled) {
            showLiveOptions();
        } else {
            openTeacherWeb();
        }
    }

    private void updateIndicatorVisibility() {
        if (chatAdapter == null) {
            pageIndicator.setVisibility(View.GONE);
            return;
        }
        // With full screen on, or with one page or none, the indicator stays hidden. Two or more
        // pages show it.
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
        // Existing record data means a recording is running, so the end-record dialog is shown
        // instead.
        if (lessonManager.getMeetRecordData() != null) {
            lessonManager.showEndRecordDialog((FragmentActivity) this);
        } else {
            // While live, a new recording is refused with a toast and nothing is started.
            if (lessonManager.isLive()) {
                lessonManager.makeToast(this, "已有其他老师开启的录制").show();
                return;
            }
            lessonManager.checkAndStartRecord();
        }
    }
}
