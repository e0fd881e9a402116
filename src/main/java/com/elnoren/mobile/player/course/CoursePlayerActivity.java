/*
 * Runs the course video screen and reports viewing progress for it. The video description comes
 * from a shared cache entry and is resolved through the view model. The face-capture settings then
 * decide whether playback starts now, after a delayed photo collector, or only after a face page
 * reports back. Player callbacks drive several kinds of reporting: logs to a per-video file,
 * progress sent to the server with one type per event, and a local progress save. Quiz items due
 * at the current time pause playback and open either a web page or an overlay, and the reply
 * message from that page resumes, rewinds or closes the player. Server failures show a retry
 * dialog, and success posts a completion event for the web layer.
 */
package com.elnoren.mobile.player.course;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CommiteProgressType;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.AudioView;
import com.elnoren.mobile.player.course.view.VideoTestView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import common.app.broadcast.action.PlayerBroadcast;
import app.component.ComponentManager;
import app.media.store.MediaStoreUtils;
import common.app.core.log.LogWriter;
import app.file.util.StorageDirs;
import app.popup2.CacheManager;
import app.face.collect.TimerScheduler;
import app.assistant.LogStore;
import app.note.launch.NoteLauncher;
import common.app.feature.progress.ProgressTimer;
import common.app.feature.progress.event.JsCompleteEvent;
import app.common.mobile.player.course.TouchSurfaceListener;
import app.verify.VerifyListener;
import app.course.detail.state.VersionChecker;
import app.base.player.media.callback.BitmapCallback;
import lib.media.video.api.listener.ClarityChangeListener;
import lib.media.video.api.listener.LockClickListener;
import lib.media.video.api.listener.VideoProgressListener;
import lib.media.video.api.listener.WifiDialogListener;
import media.model.PlayerOptionsBuilder;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageBus;
import broadcast.PermissionNames;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.permission.request.PermissionRequester;
import com.tbruyelle.rxpermissions2.Permission;
import app.util2.StringUtils3;
import app.storage2.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Activity that owns the player view and relays every player event to the view model. Much of its
 * behaviour hangs on mutable fields, such as the snapshot of the selected line and clarity, the
 * pending quiz flag and the face-capture settings, so callbacks must run on the main thread.
 */
@SuppressWarnings("unchecked")
@NBSInstrumented
public class CoursePlayerActivity extends BaseActivity {

    /**
     * Delay, in milliseconds as used by Handler.postDelayed, before the photo collector starts, so
     * that playback can begin first.
     */
    private final static long DELAY_FOR_PLAY = 1000L;

    private CourseViewModel viewModel;
    /**
     * Line and clarity picker; its selected indexes are copied into selectLinePosition and
     * selectClarityPosition so a failed switch can be rolled back.
     */
    private LineAndClarityView lineAndClarityView;
    private VideoTestView videoTestView;
    /**
     * JSON of the opened video as read from the cache; it is attached to every completion event
     * sent after a successful progress submit.
     */
    private String videoJson;
    private AudioView audioView;
    /**
     * Caller kind from the cached player data; the value "student" turns on wrong-answer
     * submission, the session callback and the resume-time progress timer.
     */
    private String comeFrom;
    private File logDirectory;    // 用于行为日志的输出目录
    /**
     * Set from the local-file loader's "isEncrypt" value and passed to viewModel.release on
     * destroy; it stays false for network playback.
     */
    private boolean encrypted = false;
    /**
     * Playback position at the last local save; ProgressListener saves again only after the
     * position moves PROGRESS_REPORT_INTERVAL away from it.
     */
    private int lastSavedPosition = 0;
    private int selectLinePosition = 0, selectClarityPosition = 0;
    /**
     * Last player state seen by the clarity listener, so a progress report is sent only when the
     * state has changed since the previous switch.
     */
    private int playerState;
    /**
     * Position at which the current drag began; it is sent with each drag report as the third
     * argument.
     */
    private int dragBasePosition = 0;

    private CourseVideoPlayer videoPlayer;
    private CourseLanguageDataSource languageDataSource;
    /**
     * Object id the subtitle language source was built for, used to rebuild the source only when
     * the video changes.
     */
    private String languageVideoId;
    private BroadcastReceiver closeSystemDialogReceiver;
    private BroadcastReceiver closeVideoReceiver;
    private CustomerDialog dialog;

    /**
     * Main-looper handler for broadcast callbacks and the delayed collector start; its queue is
     * cleared and the field nulled in onDestroy.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Retry budget for failed progress submits. Starting at -1 against a limit of 3 gives four
     * Retry offers (at -1, 0, 1 and 2) before the dialog offers only a close button.
     */
    private int retryCount = -1, maxRetryCount = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CoursePlayerActivity.class.getName());
        super.onCreate(savedInstanceState);
        applyNavigationBarColor(CoursePlayerActivity.this);
        setContentView(R.layout.layout_course_video_player);
        // The view model must exist before initPlayer, because loading the video and observing the
        // next video both go through it.
        viewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        // Page id handed to the photo collector when timed capture starts.
        webPageId = getIntent().getStringExtra("webPageId");
        initPlayer();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: the player and picker must exist before loading the video, because the load's
     * observer ends in playback. The receivers and the next-video observer are registered once for
     * the activity's lifetime.
     */
    private void initPlayer() {
        // Behaviour logs for every video go under the "video_log" directory of the log store.
        logDirectory = ComponentManager.find(LogStore.class).getStorage().getDirectory("video_log");
        initVideoPlayer();
        loadCourseVideo();
        sendAppBroadcast(PlayerBroadcast.ACTION_OPEN_PLAYER, null);
        registerHomeKeyReceiver();
        registerCloseVideoReceiver();
        observeNextVideo();
    }

    private LineAndClarityView createLineAndClarityView() {
        LineAndClarityView clv = new LineAndClarityView(getApplicationContext());
        clv.setOnChangeVideoLineListener(new LineAndClarityView.OnChangeVideoLineListener() {
            @Override
            public void onVideoLineChanged(VideoLineBean line) {
                if (line == null) {
                    return;
                }
                // When the player is neither paused nor playing, nothing has been loaded yet, so a
                // full start runs; otherwise the running stream switches clarity.
                if (!videoPlayer.isPaused() && !videoPlayer.isPlaying()) {
                    //说明没有播放
                    applyClarityToPlayer(line);
                } else {
                    videoPlayer.switchClarity(buildClarityItem(line));
                }
                videoPlayer.getTvClarity().setText(line.getPx());
                // Records the state at the time of the switch so the clarity listener's state
                // comparison starts from it.
                playerState = videoPlayer.getCurrentState();
                // Source type 1 shows the audio overlay in place of the center play button; any
                // other type clears and hides that overlay.
                if (line.getSourcetype() == 1) {
                    showAudioView();
                    videoPlayer.setShowCenterPlayButton(false);
                } else {
                    videoPlayer.setShowCenterPlayButton(true);
                    videoPlayer.getSelfLayout().removeAllViews();
                    videoPlayer.getSelfLayout().setVisibility(View.GONE);
                }
            }
        });
        return clv;
    }

    private CourseVideo courseVideo;

    /**
     * Builds the "more" panel whose report entry opens the group report screen for the current
     * video.
     */
    private View createReportView() {
        @SuppressLint("InflateParams")
        View reportView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.view_courseplayer_report, null);
        TextView tvReport = reportView.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openReport();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return reportView;
    }

    // 获取当前的状态
    private String getPlaybackTag() {
        int playingState = -1;
        if (videoPlayer != null) {
            playingState = videoPlayer.getCurrentState();
        }
        String tag = DateFormat
                .format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
                .toString();
        return playingState + "_" + tag;
    }

    /**
     * Subtitles load only when the video's translate flag is "1". The data source is kept across
     * calls for the same object id and rebuilt when another video, such as the next one in
     * autoplay, is applied.
     */
    private void initLanguage() {
        // 初始化字幕
        if (courseVideo != null) {
            if ("1".equals(courseVideo.getChapterVideoTranslate())) {
                if (languageDataSource == null || !Objects.equals(languageVideoId, courseVideo.getObjectid())) {
                    languageDataSource = new CourseLanguageDataSource(this, videoPlayer, courseVideo.getObjectid());
                    languageVideoId = courseVideo.getObjectid();

                }
                if (videoPlayer != null) {
                    videoPlayer.setLanguageDataSource(languageDataSource);
                }
                // Languages reload on every call, even when the existing source is reused.
                languageDataSource.loadLanguages();
            }
        }
    }

    /**
     * Takes the player data from the cache under "CoursePlayer" and removes it right away, so the
     * entry is used once. With no entry the screen closes, because nothing else supplies a video.
     */
    private void loadCourseVideo() {
        final Object data = CacheManager.getInstance().get("CoursePlayer");
        CacheManager.getInstance().remove("CoursePlayer");
        if (data == null) {
            finish();
            return;
        }
        CoursePlayerData playerData = (CoursePlayerData) data;
        final String videoJson = playerData.getVideoJson();
        String title = playerData.getVideoTitle();
        comeFrom = playerData.getComeFrom();
        // Each CourseVideo emitted by the view model for this JSON and title restarts the
        // per-video setup in applyCourseVideoState.
        viewModel.loadCourseVideo(videoJson, title).observe(this, new Observer<CourseVideo>() {
            @Override
            public void onChanged(@Nullable CourseVideo data) {
                applyCourseVideoState(data);
            }
        });
        this.videoJson = videoJson;
    }

    /**
     * Shared by first load and autoplay of the next video. It clears the pending autoplay flag,
     * refreshes subtitles and may hand off to screen casting. It then lets the face-capture
     * settings decide how playback begins.
     */
    private void applyCourseVideoState(CourseVideo data) {
        viewModel.setPendingPlayNext(false);
        courseVideo = data;
        initLanguage();
        startScreenCast();
        parseFaceRecConfig();
    }

    /**
     * Sends the account uid and puid, the fixed type string, the video object id and a small JSON
     * of id and title to the group report screen. With no video loaded it does nothing.
     */
    private void openReport() {
        CourseVideo video = viewModel.getCourseVideo();
        if (video == null) {
            return;
        }
        Intent intent = new Intent(CoursePlayerActivity.this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "dalnetia");
        bundle.putString("sourceIdstr", video.getObjectid());
        String videoJson = buildVideoJson(video);
        bundle.putString("sourceContent", videoJson);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Builds the audio overlay once and reuses it. Its change action returns to the first video
     * line through playFirstLine.
     */
    private void showAudioView() {
        if (audioView == null) {
            audioView = new AudioView(this);
            audioView.setClickListener(new AudioView.OnChangeListener() {
                @Override
                public void onChange() {
                    playFirstLine();
                }
            });
        }
        videoPlayer.getSelfLayout().removeAllViews();
        videoPlayer.getSelfLayout().addView(audioView);
        videoPlayer.getSelfLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Builds the in-player quiz overlay once. A wrong answer shows the rewind dialog when the item
     * asks for it, and only "student" callers also submit the answer.
     */
    private void initTestView() {
        if (videoTestView == null) {
            videoTestView = new VideoTestView(getApplicationContext());
            videoTestView.setCallBackListener(new VideoTestView.CallBackListener() {
                @Override
                public void onWrongAnswer(final TestItem testItem, final List<String> answerStr) {
                    showErrorBackDialog(testItem);
                    if (!StringUtils3.isEqual("student", comeFrom)) {
                        return;
                    }
                    loadTestData(testItem, answerStr);
                }

                @Override
                public void onBack() {
                    onBackPressed();
                }

                @Override
                public void onNext() {
                    // Removes the quiz overlay before looking for the next unfinished item, so the
                    // overlay is gone even when the next step opens a web page.
                    videoPlayer.getUpperView().removeAllViews();
                    checkNextTest();
                }
            });
        }
    }

    /**
     * Submits the wrong answer. If the view model first needs a verification step, the listener
     * sends the same submission again after that step ends.
     */
    private void loadTestData(final TestItem testItem, final List<String> answerStr) {
        viewModel.submitTestAnswer(getApplicationContext(), testItem, answerStr, viewModel.getCourseVideo().getClazzId(), this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadTestData(testItem, answerStr);
            }
        });
    }

    /**
     * Gates playback on a loaded video, then applies the video's fast-forward flag and the view
     * model's speed permission before subtitles and test items load.
     */
    private void startVideoPlayback() {
        if (courseVideo == null) return;
        videoPlayer.setCanTraceAfter(courseVideo.isFastforward());
        videoPlayer.setCanSpeed(viewModel.canSpeed());
        // 正式开始获取当前音视频信息
        observeCourseData();
    }

    /**
     * Returns a JSON object with only "objectId" and "name"; if building it throws, an empty
     * string is returned.
     */
    private String buildVideoJson(CourseVideo video) {
        String videoJson = "";
        try {
            JSONObject json = new JSONObject();
            json.put("objectId", video.getObjectid());
            json.put("name", video.getTitle());
            videoJson = NBSJSONObjectInstrumentation.toString(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoJson;
    }

    /**
     * One log file per video, "dot" + objectId + ".log", which becomes "dot.log" before a video is
     * known.
     */
    private String getDotLogName() {
        String videoId = courseVideo == null ? "" : courseVideo.getObjectid();
        return "dot" + videoId + ".log";
    }

    /**
     * Configures the player view: four-second control fade, touch control, auto-rotation locked to
     * landscape, caching, and no looping. It also installs this activity's event, progress,
     * clarity, touch and mobile-data dialog listeners.
     */
    private void initVideoPlayer() {
        videoPlayer = findViewById(R.id.cvPlayer);
        lineAndClarityView = createLineAndClarityView();
        new PlayerOptionsBuilder()
                .setDismissControlTime(4000)
                .setTouchEnabled(true)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .setAutoRotate(true)
                .setLockLandscape(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean isLock) {

                    }
                })
                .setCacheEnabled(true)
                .setLooping(false)
                .setShowNetworkTip(true)
                .setNeedLockFull(true)
                .setPlayerEventListener(new PlayerEventListener())
                .setProgressListener(new ProgressListener())
                .setClarityChangeListener(clarityChangeListener)
                .applyTo(videoPlayer);
        // Touch drags on the surface are reported through touchSurfaceListener, separately from
        // seek bar drags handled in PlayerEventListener.
        videoPlayer.setOnTouchSurfaceListener(touchSurfaceListener);
        videoPlayer.setWifiDialogClickListener(wifiDialogListener);
        videoPlayer.setVideoSize(650, 500);

        // The note button may be missing from the layout, so it is wired only when present.
        if (videoPlayer.getWriteNoteButton() != null) {
            videoPlayer.getWriteNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    openShareDialog();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Each screenshot tap installs a fresh callback; a null bitmap is ignored, and any
                // other goes through the permission request before saving.
                videoPlayer.setBitmapCallback(new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        saveBitmapToFile(bitmap);
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Puts the report entry into the player's "more" panel.
        videoPlayer.setMoreView(createReportView());
    }

    /**
     * Subtitle loading re-runs itself after verification finishes. A result with status 1 carries
     * the subtitle URL string, which the player takes as both default subtitles and subtitle
     * source.
     */
    private void loadSubtitles() {
        viewModel.loadSubtitles(getApplicationContext(), this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadSubtitles();
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result == null) return;
                if (result.getStatus() == 1 && videoPlayer != null) {
                    videoPlayer.setDefaultSubTitles((String) result.getData());
                    videoPlayer.setSubtitleUrl((String) result.getData());
                }
            }
        });
    }

    /**
     * Starts the test item load; its outcome arrives through the observer set up in
     * observeCourseData.
     */
    private void loadTestItems() {
        viewModel.loadTestItems(getApplicationContext(), this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadTestItems();
            }
        });
    }

    /**
     * Reports the start of a prepared video using the seek-on-start position that loadPlayRecord
     * has just set. The periodic progress timer starts only when the view model says this video
     * and caller need it.
     */
    private void startPlayRecordStart() {
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("dot_start_" + getPlaybackTag()).write();
        reportProgressToServer(CommiteProgressType.TYPE_START.ordinal(), (int) videoPlayer.getSeekOnStart(), 0);
        final CourseVideo video = viewModel.getCourseVideo();
        if (viewModel.needProgressTimer(video, comeFrom)) {
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("dot_delay_msg_" + getPlaybackTag()).write();
            startProgressTimer();
        }
    }

    /**
     * Same reporting as a start but from the current position; used on resume, after a quiz, after
     * a rewind, after mobile-data consent and on state-changing clarity switches.
     */
    private void startPlayRecord() {
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("dot_resume_" + getPlaybackTag())
                .write();
        reportPlayProgress(CommiteProgressType.TYPE_START.ordinal(), 0);//播放进度上传

        final CourseVideo video = viewModel.getCourseVideo();
        if (viewModel.needProgressTimer(video, comeFrom)) {
            startProgressTimer();
        }
    }

    /**
     * Keeps the picker in step with the player across clarity switches. It snapshots the selection
     * before a switch and restores it when the switch fails.
     */
    private ClarityChangeListener clarityChangeListener = new ClarityChangeListener() {

        @Override
        public void onBeforeClarityChange(ClarityItem clarityItemOld) {
            //切换清晰度之前
            selectLinePosition = lineAndClarityView.getSelectLinePosition();
            selectClarityPosition = lineAndClarityView.getSelectClarityPosition();
            final int currentState = videoPlayer.getCurrentState();
            // Only when the state differs from the one recorded at the previous switch, and the
            // player is playing, is a start report sent, so repeated switches in one state do not
            // repeat it.
            if (playerState != currentState) {
                //如果切换的时候是播放的状态，那么主动发送一次进度提交
                if (videoPlayer.isPlaying()) {
                    startPlayRecord();
                }
            }
            playerState = currentState;
        }

        @Override
        public void onClarityChangeFailed(ClarityItem clarityItemOld) {
            //需要重新打开上一次的选择
            lineAndClarityView.setSelectLinePosition(selectLinePosition);
            lineAndClarityView.setSelectClarityPosition(selectClarityPosition);
        }
    };

    /**
     * Starts a line from scratch: loads it under the video title, shows and enables the clarity
     * label, then begins playback.
     */
    private void applyClarityToPlayer(VideoLineBean line) {
        ClarityItem clarityItem = buildClarityItem(line);
        videoPlayer.playClarity(clarityItem, false, viewModel.getCourseVideo().getTitle());
        videoPlayer.getTvClarity().setText(line.getPx());
        videoPlayer.getTvClarity().setEnabled(true);
        videoPlayer.startPlayLogic();
    }

    /**
     * Logs the pause and reports it at the current position.
     */
    private void reportPause() {
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("dot_pause_" + getPlaybackTag())
                .write();
        reportPlayProgress(CommiteProgressType.TYPE_PAUSE.ordinal(), 0);
    }

    /**
     * Shows the autoplay notice and asks for the next video; the reply arrives in
     * observeNextVideo.
     */
    private void autoPlayNext() {
        ToastUtils2.showText(CoursePlayerActivity.this, getString(R.string.course_player_auto_play_next));
        viewModel.loadNextVideo();

    }

    /**
     * Pauses with a pause report first, then saves progress locally.
     */
    private void pauseAndSave() {
        stopPlaybackAndReport();
        reportPlaybackProgress();
    }

    /**
     * A matching broadcast closes the screen. Only senders holding the permission from
     * PermissionNames can deliver it, and the finish is posted to the main thread.
     */
    private void registerCloseVideoReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        closeVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        registerReceiver(closeVideoReceiver, intentFilter, PermissionNames.buildBroadcastPermission(this), null);
    }

    /**
     * System-dialog-close broadcasts whose "reason" extra is "homekey" release the session
     * checker, so Home leaves it released until onResume sets the callback again.
     */
    private void registerHomeKeyReceiver() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeSystemDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String actionName = intent.getAction();
                        // 如果是按下Home键，就会收到一个(String reason = "homekey")的广播;
                        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(actionName) && StringUtils3.isEqual(intent.getStringExtra("reason"), "homekey")) {
                            VersionChecker.getInstance().release();
                        }
                    }
                });
            }
        };
        registerReceiver(closeSystemDialogReceiver, iFilter);
    }

    /**
     * Saves the current position and the furthest position reached. State 6 stores the full
     * duration instead of the current position. Example: stored furthest 120000 and current 90000
     * save (90000, 120000); current 130000 saves (130000, 130000).
     */
    private void reportPlaybackProgress() {
        int currentPosition = videoPlayer.getCurrentPositionWhenPlaying();
        if (videoPlayer.getCurrentState() == 6)
            currentPosition = videoPlayer.getDuration();
        int max1 = videoPlayer.getLastPlayedProgressMax();
        int max = max1 < currentPosition ? currentPosition : max1;
        viewModel.saveLocalProgress(getApplicationContext(), currentPosition, max);
    }

    /**
     * When cast state is 1 the video goes to the cast target and this screen closes, even if there
     * are no lines. Resolutions 1, 2 and 3 fill mLd, mSd and mHd, a later line with the same
     * resolution overwrites an earlier one, and the first line's URL is the main stream.
     */
    private void startScreenCast() {
        ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
        if (classCastScreenManager.getCastState() == 1) {
            String mLd = "";
            String mSd = "";
            String mHd = "";
            List<VideoLineBean> videoLines = viewModel.getCourseVideo().getVideoLines();
            if (videoLines != null) {
                for (VideoLineBean videoLineBean : videoLines) {
                    if (videoLineBean.getResolution() == 1) {
                        mLd = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 2) {
                        mSd = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 3) {
                        mHd = videoLineBean.getLineUrl();
                    }
                }
            }
            if (videoLines != null && !videoLines.isEmpty()) {
                String urlLine = videoLines.get(0).getLineUrl();
                classCastScreenManager.castVideo(CoursePlayerActivity.this, urlLine, mHd, mSd, mLd, viewModel.getCourseVideo().getTitle());
            }
            CoursePlayerActivity.this.finish();
        }
    }

    /**
     * Runs once the player is prepared, because the seek position depends on the known duration.
     * The furthest-progress mark and start offset must be set before startPlayRecordStart reads
     * getSeekOnStart.
     */
    private void loadPlayRecord() {
        CoursePlayRecord record = viewModel.getPlayRecord(getApplicationContext());
        int max = viewModel.getMaxProgress(getApplicationContext(), record);
        videoPlayer.setLastPlayedProgressMax(max);
        long duration = videoPlayer.getDuration();
        long last = viewModel.getSeekPosition(getApplicationContext(), record, duration);
        videoPlayer.setSeekOnStart(last);
    }

    /**
     * One dialog is built and reused, and it is shown only when not already on screen, so repeated
     * stream errors do not stack dialogs.
     */
    private void showRetryDialog() {
        if (dialog == null) {
            dialog = new CustomerDialog(this);
            dialog.setTitle(R.string.video_play_tips);
            dialog.setMessageRes(R.string.please_check_network_or_change_line);
            dialog.setPositiveButton(R.string.video_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectLine = lineAndClarityView.getSelectLinePosition();
                    lineAndClarityView.setSelectLinePosition(selectLine + 1);
                    VideoLineBean currentClarity = lineAndClarityView.getCurrentClarity();
                    if (currentClarity != null) {
                        applyClarityToPlayer(currentClarity);
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Shown when test items fail to load; its only button leaves the screen, because playback is
     * gated on those items.
     */
    private void showLoadFailDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitle(R.string.tip_title);
        dialog.setMessageRes(R.string.load_test_fail_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Starts the shared timer with the view model's interval; each tick runs onPlaybackStarted,
     * which reports only while playing.
     */
    private void startProgressTimer() {
        ProgressTimer.getInstance().start(viewModel.getTimerInterval());
        ProgressTimer.getInstance().setListener(new ProgressTimer.TickListener() {
            @Override
            public void onTick() {
                onPlaybackStarted();
            }
        });
    }

    /**
     * Handles the reply to loadNextVideo. A next-video flag of 1 with a video applies it like a
     * first load; any other flag shows the server message as a toast.
     */
    private void observeNextVideo() {
        // 加载下一个课程的信息
        viewModel.getNextVideo().observe(this, new Observer<NextPlayerVideo>() {
            @Override
            public void onChanged(@Nullable NextPlayerVideo nextPlayerVideo) {
                if (nextPlayerVideo != null) {
                    if (nextPlayerVideo.getNextvideo() == 1) {
                        // 播放下一个视频
                        if (nextPlayerVideo.getCourseVideo() != null) {
                            applyCourseVideoState(nextPlayerVideo.getCourseVideo());
                        }
                    } else {
                        ToastUtils2.showText(CoursePlayerActivity.this, nextPlayerVideo.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Reports the position the player is at right now as the progress for the given type.
     */
    private void reportPlayProgress(final int type, int seekOnStart) {
        // 获取当前的播放时间戳
        int currentTime = videoPlayer.getCurrentPositionWhenPlaying();
        reportProgressToServer(type, currentTime, seekOnStart);
    }

    /**
     * Prefers a cached copy at <external files>/video/<objectId>.mp4; without one, the picker is
     * filled and its default clarity plays from the network.
     */
    private void playLocalVideo() {
        //判断本地是否有缓存视频
        String videoId = viewModel.getCourseVideo().getObjectid();
        File videoFile = new File(StorageDirs.externalFilesSubdirectory(this, "video").getDirectory(), videoId + ".mp4");
        if (!videoFile.exists()) {
            if (videoPlayer.getTvClarity() != null)
                videoPlayer.getTvClarity().setVisibility(View.VISIBLE);
            videoPlayer.setClarityView(lineAndClarityView);
            lineAndClarityView.setVideoData(viewModel.getCourseVideo());
            // 使用默认清晰度
            VideoLineBean currentClarity = lineAndClarityView.getCurrentClarity();
            if (currentClarity != null)
                applyClarityToPlayer(currentClarity);
        } else {
            viewModel.loadLocalVideo(videoFile.getAbsolutePath()).observe(this,
                    new Observer<Map<String, Object>>() {
                        @Override
                        public void onChanged(@Nullable Map<String, Object> stringObjectMap) {
                            if (videoPlayer.getTvClarity() != null)
                                videoPlayer.getTvClarity().setVisibility(View.GONE);
                            String path = (String) stringObjectMap.get("videoPath");
                            encrypted = (boolean) stringObjectMap.get("isEncrypt");
                            String file_text = "file://";
                            path = file_text + path;
                            videoPlayer.play(path, false, viewModel.getCourseVideo().getTitle());
                            videoPlayer.startPlayLogic();
                        }
                    });
        }
    }

    private void playFirstLine() {
        CourseVideo video = viewModel.getCourseVideo();
        if (video != null) {
            if (StringUtils2.hasItems(video.getVideoLines())) {
                VideoLineBean line = viewModel.getCourseVideo().getVideoLines().get(0);
                lineAndClarityView.setSelectClarityPosition(0);
                lineAndClarityView.setSelectLinePosition(0);
                selectClarityPosition = 0;
                selectLinePosition = 0;
                if (!videoPlayer.isPaused() && !videoPlayer.isPlaying()) {
                    applyClarityToPlayer(line);
                } else {
                    videoPlayer.switchClarity(buildClarityItem(line));
                }
            }
            videoPlayer.getSelfLayout().removeAllViews();
        }
    }

    private TestItem createTestItem() {
        TestItem item = new TestItem();
        item.setItemType(1);
        return item;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void stopPlaybackAndReport() {
        videoPlayer.onVideoPause();
        reportPause();
    }

    private String faceCollectUrl;
    /**
     * Face-capture settings parsed from the video's config JSON. Until a config is parsed, enable
     * stays -1 and ignoreFlag 0.
     */
    private int faceRecEnabled = -1;//人脸识别是否激活（1是激活，0是没有激活）
    /**
     * Passed to getTestItemsAt on every lookup; a config without the key sets it to -1.
     */
    private int ignoreFlag;
    /**
     * Value 1 makes every resume reopen the face page instead of resuming the collector.
     */
    private int playAgainCapture;//再次播放视频是否重新拍照

    /**
     * Chooses how playback begins. With face recognition enabled, a URL and an internalTime above
     * 0, capture config is cleared, a timer callback is set and playback waits for the web page
     * reply. Other face configs use timed photo capture. A video with no face config plays at
     * once.
     */
    private void parseFaceRecConfig() {
        if (courseVideo == null) {
            return;
        }
        // 是否允许自动人脸识别，是否规定了人脸拍摄的周期
        if (!StringUtils2.isEmpty(courseVideo.getFaceRecConfig())) {
            // If the config JSON cannot be parsed, the exception is printed and neither branch
            // runs, so nothing starts playback from here.
            try {
                JSONObject json_obj = new JSONObject(courseVideo.getFaceRecConfig());
                faceRecEnabled = json_obj.optInt("enable", -1);
                ignoreFlag = json_obj.optInt("ignoreFlag", -1);
                faceCollectUrl = json_obj.optString("faceCollectUrl");
                playAgainCapture = json_obj.optInt("playAgainCapture", 0);
                long playBeforeCapture = json_obj.optLong("internalTime");
                if (faceRecEnabled == 1 && StringUtils2.isNotEmpty(faceCollectUrl)
                        && playBeforeCapture > 0) {
                    courseVideo.setCaptureConfig("");
                    waitingForResume = true;
                    TimerScheduler.getInstance().setInterval(playBeforeCapture);
                    // On each tick, a due capture is first marked handled and then opens the face
                    // page once, so later ticks before the next due time do nothing.
                    TimerScheduler.getInstance().setCallback(new TimerScheduler.Callback2() {
                        @Override
                        public void onTick() {
                            if (FaceCollectManager.getInstance().isCaptureDue(System.currentTimeMillis())) {
                                FaceCollectManager.getInstance().setCaptureDue(false);
                                openWebPage(faceCollectUrl);
                            }
                        }
                    });
                } else {
                    startFaceCollect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!StringUtils2.isEmpty(courseVideo.getCaptureConfig())) {
            // 开启拍照模式
            startFaceCollect();
        } else {
            startVideoPlayback();
        }
    }

    /**
     * Called on resume: with the page-based setup and playAgainCapture 1 the face page opens
     * again, otherwise the collector resumes.
     */
    private void handleFaceCapture() {
        if (faceRecEnabled == 1 && StringUtils2.isNotEmpty(faceCollectUrl) && playAgainCapture == 1) {
            openWebPage(faceCollectUrl);
        } else {
            FaceCollectManager.getInstance().resume();
        }
    }

    /**
     * Set when playback waits for the face page; the first "continue" reply then starts playback
     * instead of moving to the next quiz.
     */
    private boolean waitingForResume = false;

    /**
     * Schedules the collector only when a capture config exists, one DELAY_FOR_PLAY later, and
     * starts playback either way.
     */
    private void startFaceCollect() {
        if (!StringUtils2.isEmpty(courseVideo.getCaptureConfig())) {
            // 开始定时拍照，延迟一秒后开始人脸采集
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().startCollect(2, webPageId, 1, CoursePlayerActivity.this, courseVideo.getCaptureConfig());
                }
            }, DELAY_FOR_PLAY);
        }
        // 播放视频
        startVideoPlayback();
    }

    /**
     * Makes the near-end capture fire at most once for this activity instance.
     */
    private boolean faceCollectTriggered = false;

    /**
     * Fires when play time reaches 30 * 1000 before the end; for a duration of 600000 that is from
     * 570000 on.
     */
    private void checkFaceTriggerInternal(int playTime, int duration) {
        if (!faceCollectTriggered && (playTime >= (duration - 30 * 1000))) {
            faceCollectTriggered = true;
            FaceCollectManager.getInstance().triggerCapture();
        }
    }

    /**
     * Subtitles load regardless, but playback is gated on test items: the observer is attached
     * before the load starts. Status 1 plays, and any other result, including null, shows the
     * failure dialog. With no network only the network dialog appears.
     */
    private void observeCourseData() {
        // 加载字幕和字母的信息
        loadSubtitles();
        if (StringUtils2.isNetworkAvailable(getApplicationContext())) {
            viewModel.getTestItemsResult().observe(this, new Observer<Result>() {
                @Override
                public void onChanged(@Nullable Result result) {
                    if (result != null && result.getStatus() == 1) {
                        // 加载成功，开始播放
                        playLocalVideo();
                    } else {
                        // 获取失败
                        showLoadFailDialog();
                    }
                }
            });
            loadTestItems();
        } else {
            showNetworkTipDialog();
        }
    }

    /**
     * Maps a line to a player clarity entry; the resolution number becomes the type string, for
     * example 2 becomes "2".
     */
    private ClarityItem buildClarityItem(VideoLineBean line) {
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setClarityString(line.getPx());
        clarityItem.setUrl(line.getLineUrl());
        clarityItem.setType(line.getResolution() + "");
        return clarityItem;
    }

    /**
     * Answers the player's mobile-data prompt: cancel closes the screen, confirm reports a start
     * from the current position.
     */
    private WifiDialogListener wifiDialogListener = new WifiDialogListener() {
        @Override
        public void onCancel() {
            // 关闭页面
            CoursePlayerActivity.this.finish();
        }

        @Override
        public void onConfirm() {
            // 流量下允许播放视频
            CoursePlayerActivity.this.startPlayRecord();
        }
    };

    /**
     * Tracks touch drags on the surface: the position at touch-down becomes the drag base, and a
     * finished drag is reported with its end position.
     */
    private TouchSurfaceListener touchSurfaceListener = new TouchSurfaceListener() {

        @Override
        public void onSurfaceTouched() {
            // 开始拖动
            dragBasePosition = videoPlayer.getCurrentPositionWhenPlaying();
        }

        @Override
        public void onSeekFinished(boolean finish, int newPosition) {
            //触摸结束时，上报拖动
            if (finish) {
                // A drag before the start is reported as 0, so -500 becomes 0.
                if (newPosition < 0)
                    newPosition = 0;
                dragTo(newPosition);
            }
        }
    };

    /**
     * Opens the note editor for this video with the view model's note content; empty content opens
     * nothing.
     */
    private void openShareDialog() {
        String videoJson = viewModel.getNoteContent();
        if (StringUtils2.isEmpty(videoJson))
            return;
        NoteLauncher.startNoteRequestWithTitle(CoursePlayerActivity.this, null, 11, viewModel.getCourseVideo().getObjectid(), false, true, true, true, true, videoJson);

    }

    /**
     * Logs the drag and reports the new position together with the drag's start position.
     */
    private void dragTo(int position) {
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("dot_drag_" + getPlaybackTag())
                .write();
        reportProgressToServer(CommiteProgressType.TYPE_DRAG.ordinal(), position, dragBasePosition);
    }

    /**
     * All results, including the face page opened with REQUEST_CODE_WEB_VIEWER, are passed on to
     * the face collector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True while a quiz page is open; it blocks further launches until onReceiveMessage gets the
     * page's reply, since progress callbacks keep finding the same unfinished item.
     */
    private boolean testItemPending = false;

    /**
     * Maps the player's lifecycle and click events to log lines, server reports and face-capture
     * pauses and resumes.
     */
    private class PlayerEventListener extends lib.media.video.api.listener.PlayerEventListener {
        @Override
        public void onAutoComplete(String url, Object... objects) {
            // 播放完毕
            ProgressTimer.getInstance().stop();
            // 详细日志
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("remove_complete_" + getPlaybackTag())
                    .write();
            // End-of-video quizzes are looked up at the full duration, and the first unfinished
            // one that has a URL pauses playback and opens its page.
            final int duration = videoPlayer.getDuration();
            // 判断是否有未答题
            final List<TestItem> testItems = viewModel.getTestItemsAt(duration, ignoreFlag);
            boolean last = true; // 是否是末尾题目
            if (StringUtils2.hasItems(testItems)) {
                for (TestItem item : testItems) {
                    if (item != null && !item.isFinished()) {
                        viewModel.setCurrentTestItem(item);
                        if (StringUtils2.isNotEmpty(item.getUrl())) {
                            stopPlaybackAndReport();
                            openTestWebPage(item);
                            last = false;
                            break;
                        }
                    }
                }
            }
            // 上传播放记录
            reportProgressToServer(CommiteProgressType.TYPE_COMPLETE.ordinal(), duration, 0);
            // 保存播放进度
            reportPlaybackProgress();
            // 自动播放下一个
            if (courseVideo.getVideoAutoPlay() == 1) {
                // With autoplay on, the next video loads now if no quiz is open; otherwise the
                // flag defers it until checkNextTest runs after the quiz.
                if (last) {
                    autoPlayNext();
                } else {
                    viewModel.setPendingPlayNext(true);
                }
            }
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // 播放失败
            ProgressTimer.getInstance().stop();
            // 详细日志
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("remove_error_" + getPlaybackTag())
                    .write();
            if (!StringUtils3.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
                    showRetryDialog();
                }
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            // 读取播放记录
            loadPlayRecord();
            // 上报开始播放
            startPlayRecordStart();
            //保存线路的位置
            selectLinePosition = lineAndClarityView.getSelectLinePosition();
            selectClarityPosition = lineAndClarityView.getSelectClarityPosition();

            // The note and screenshot buttons appear only once a stream is prepared.
            if (videoPlayer.getWriteNoteButton() != null) {
                videoPlayer.getWriteNoteButton().setVisibility(View.VISIBLE);
            }
            videoPlayer.getShotScreenButton().setVisibility(View.VISIBLE);
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            // 暂停
            reportPause();
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            // The first extra is the new position and the second says whether the user moved the
            // bar. Only user moves are reported as drags.
            if (objects != null && objects.length > 0) {
                int newPos = (int) objects[0];
                boolean fromTouch = (boolean) objects[1];
                if (fromTouch) {
                    dragTo(newPos);
                }
            }
        }


        @Override
        public void onClickStartIcon(String url, Object... objects) {
            // 用户点击开始播放
            reportPlayProgress(CommiteProgressType.TYPE_START.ordinal(), 0);
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            // Reports the resume, then either reopens the face page or resumes the photo
            // collector.
            startPlayRecord();
            handleFaceCapture();
        }

        @Override
        public void onSeekStart(String url, Object... objects) {
            // 开始拖动
            if (objects != null && objects.length > 0) {
                // The first extra is the position where a seek bar drag began.
                dragBasePosition = (int) objects[0];
            }
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            // 拖动出现刷新点
            if (objects != null && objects.length > 0) {
                int newPos = (int) objects[0];
                boolean fromTouch = (boolean) objects[1];
                if (fromTouch) {
                    // 从点击进度条出发
                    dragTo(newPos);
                }
            }
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            // Leaving full screen while paused sends another pause report.
            if (videoPlayer.isPaused()) {
                reportPause();
            }
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            startPlayRecord();
            handleFaceCapture();
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            // 暂停人脸定时器
            reportPause();
            // Also pauses the photo collector with the current time, so the resume handler can
            // continue it.
            FaceCollectManager.getInstance().pause(System.currentTimeMillis());
        }
    }

    /**
     * Reloads test items and opens the first unfinished one with a URL. If there is none, the
     * current item is cleared, playback resumes and a start is reported. A deferred autoplay then
     * runs if it was flagged.
     */
    private void checkNextTest() {
        viewModel.refreshTestItems();
        boolean last = true; // 是否是末尾题目
        for (TestItem item : viewModel.getTestItems()) {
            if (item != null && !item.isFinished()) {
                viewModel.setCurrentTestItem(item);
                if (StringUtils2.isNotEmpty(item.getUrl())) {
                    openTestWebPage(item);
                    last = false;
                    break;
                }
            }
        }
        if (last) {
            viewModel.clearCurrentTestItem();
            videoPlayer.onVideoResume(false);
            startPlayRecord();
        }
        if (courseVideo.getVideoAutoPlay() == 1 && viewModel.isPendingPlayNext()) {
            autoPlayNext();
        }
    }

    /**
     * Opens a quiz page only when none is pending and the item is unfinished, with no transition
     * animation.
     */
    private void openTestWebPage(TestItem item) {
        if (!testItemPending && !item.isFinished()) {
            testItemPending = true;
            Intent intent = new Intent(CoursePlayerActivity.this, CourseVideoWebActivity.class);
            intent.putExtra("testItem", item);
            CoursePlayerActivity.this.startActivity(intent);
            CoursePlayerActivity.this.overridePendingTransition(0, 0);
        }
    }


    /**
     * Watches play time: it fires the near-end face capture, stops at due quizzes and saves local
     * progress every 2000 units of movement.
     */
    private class ProgressListener implements VideoProgressListener {

        @Override
        public void onProgress(int downloadPercent, int playTime, int duration) {
            // 缓冲进度、播放到的时长、视频总时长
            checkFaceTriggerInternal(playTime, duration);
            // 获取播放中 /播放完成答题信息
            final List<TestItem> testItems = viewModel.getTestItemsAt(playTime, ignoreFlag);
            if (StringUtils2.hasItems(testItems)) {
                // Only the first unfinished item is handled, and the loop breaks after it.
                // Playback is paused and reported before the item is shown.
                for (TestItem item : testItems) {
                    if (item != null && !item.isFinished()) {
                        viewModel.setCurrentTestItem(item);
                        stopPlaybackAndReport();
                        // 类型为在线题目
                        if (Objects.equals("QUIZ", item.getStyle())) {
                            if (StringUtils2.isNotEmpty(item.getUrl())) {
                                // 如果有二级题的情况，播放暂停，弹出二级题，
                                openTestWebPage(item);
                            } else {
                                // 如果没有二级题，在播放器上层显示选择题页面，可以点击完成，或点击下一题，也可点击退出
                                initTestView();
                                videoTestView.setTestData(item);
                                videoPlayer.getUpperView().removeAllViews();
                                videoPlayer.setUpperView(videoTestView);
                            }
                        } else {
                            if (StringUtils2.isNotEmpty(item.getUrl())) {
                                openTestWebPage(item);
                            }
                        }
                        break;
                    }
                }
            }

            // 每隔2秒保存一次本地播放进度
            if (Math.abs(playTime - lastSavedPosition) >= PROGRESS_REPORT_INTERVAL) {
                int max = videoPlayer.getLastPlayedProgressMax();
                viewModel.saveLocalProgress(getApplicationContext(), playTime, max);
                lastSavedPosition = playTime;
            }
        }
    }

    /**
     * Offers a rewind only when the item's errorBack is 1; the dialog's button rewinds by the
     * item's errorBackTime.
     */
    private void showErrorBackDialog(final TestItem testItem) {
        if (testItem.getErrorBack() == 1) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessageText(getResources().getString(R.string.answer_error_tip));
            dialog.setSingleButtonText(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rewindToTime(testItem.getErrorBackTime());
                }
            });
            dialog.show();
        }
    }

    /**
     * Before rewinding, any other unfinished quiz with a URL is opened instead. Without one,
     * playback moves back by the given minutes from the current position. Example: at 300000, 2
     * minutes goes to 180000, and 6 minutes would go below zero, so position 1 is used.
     */
    private void rewindToTime(int minutes) {
        // 答错返回
        viewModel.refreshTestItems();
        boolean last = true; // 是否是末尾题目
        for (TestItem item : viewModel.getTestItems()) {
            if (item != null && !item.isFinished()) {
                viewModel.setCurrentTestItem(item);
                if (StringUtils2.isNotEmpty(item.getUrl())) {
                    openTestWebPage(item);
                    last = false;
                    break;
                }
            }
        }
        if (last) {
            viewModel.clearCurrentTestItem();
            // 准备倒退，从当前播放时间 往回跳
            int time = videoPlayer.getCurrentPositionWhenPlaying();
            long seek = (time - minutes * 60 * 1000) < 0 ? 1 : videoPlayer.getCurrentPositionWhenPlaying() - minutes * 60 * 1000;
            videoPlayer.currentPosition = seek;
            // The furthest-progress mark is lowered to the rewind point, so the next saves start
            // from there.
            videoPlayer.setLastPlayedProgressMax((int) seek);
            videoPlayer.onVideoResume(true);
            videoPlayer.getUpperView().removeAllViews();
            startPlayRecord();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CoursePlayerActivity.class.getName());
        super.onResume();
        if (courseVideo != null) {
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("activity_on_resume_" + getPlaybackTag())
                    .write();
        }
        // Only "student" callers get the one-client session callback and a progress timer that
        // restarts on every resume; onPause stops the timer.
        if (StringUtils3.isEqual("student", comeFrom)) {
            VersionChecker.getInstance().setCallback(sessionListener);
            if (videoPlayer != null)
                startProgressTimer();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * A report from the session checker stops playback and shows its message, or the default text
     * when empty, with a button that leaves.
     */
    private VersionChecker.VersionCallback sessionListener = new VersionChecker.VersionCallback() {
        @Override
        public void onVersionReceived(String msg) {
            showOnlyOneClientDialog(msg);
        }
    };

    /**
     * Sets a black navigation bar, only on API level M and above.
     */
    public static void applyNavigationBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }


    /**
     * Handles replies from the quiz and face web pages. Any reply whose JSON parses clears the
     * pending quiz flag before the type is checked. Video-study replies with continue 1 start
     * waiting playback or move to the next quiz. Video-work replies with errorBack 1 rewind by
     * errorBackTime minutes. Other continue values close the screen, and other types are forwarded
     * to the previous activity. Always returns true.
     */
    @Override
    public boolean onReceiveMessage(int msg, Bundle args) {
        if (args != null) {
            String value = args.getString("value");
            try {
                JSONObject json = new JSONObject(value);
                String type = json.optString("typeflag");
                // 收到网页回传的消息，允许再次打开题目页面
                testItemPending = false;
                if (Objects.equals("CXWEB_DATA_CONTINUE_STUDY_VIDEO", type)) {
                    int go_on = json.optInt("continue", 0);
                    if (go_on == 1) {
                        // 下一个
                        if (waitingForResume) {
                            startVideoPlayback();
                            waitingForResume = false;
                        } else {
                            checkNextTest();
                        }
                    } else {
                        finish();
                    }
                } else if (Objects.equals("CXWEB_DATA_COURSE_VIDEO_WORK", type)) {
                    int go_on = json.optInt("continue", 0);
                    int error_back = json.optInt("errorBack", 0);
                    int error_back_time = json.optInt("errorBackTime", 0);
                    if (error_back == 1) {
                        // 回退视频
                        rewindToTime(error_back_time);
                    } else {
                        if (go_on == 1) {
                            // 下一个
                            checkNextTest();
                        } else {
                            finish();
                        }
                    }
                } else {
                    Activity pre = previousActivity();
                    if (pre instanceof MessageBus) {
                        ((MessageBus) pre).sendMessage(14720, args);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Timer callback: it always logs the tick, but a playing report is sent only while the player
     * is actually playing.
     */
    public void onPlaybackStarted() {
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("dot_playing_" + getPlaybackTag())
                .write();
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                LogWriter.with(logDirectory)
                        .fileName(getDotLogName())
                        .setConsole(false)
                        .content("dot_delay_msg_" + getPlaybackTag())
                        .write();
                reportPlayProgress(CommiteProgressType.TYPE_PLAYING.ordinal(), 0);
            }
        }
    }

    /**
     * Blocks the screen when there is no network at startup; its only button leaves.
     */
    public void showNetworkTipDialog() {
        CustomerDialog networkDialog = new CustomerDialog(this);
        networkDialog.setCancelable(false);
        networkDialog.setTitle(android.R.string.dialog_alert_title);
        networkDialog.setMessageRes(R.string.course_play_network_tip);
        networkDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        networkDialog.show();
    }

    /**
     * Sends an app-wide broadcast for the action, adding the bundle as "args" when given.
     */
    public void sendAppBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the shared timer and, once the player exists, pauses with a report and saves progress,
     * so leaving the screen always records where playback stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        //暂停计时
        ProgressTimer.getInstance().stop();
        LogWriter.with(logDirectory)
                .fileName(getDotLogName())
                .setConsole(false)
                .content("activity_on_pause_" + getPlaybackTag())
                .write();
        if (videoPlayer != null) {
            pauseAndSave();
        }
    }

    /**
     * Stops playback with a pause report before showing the non-cancellable one-client dialog.
     */
    public void showOnlyOneClientDialog(String des) {
        stopPlaybackAndReport();
        CustomerDialog onlyOneClientDialog = new CustomerDialog(CoursePlayerActivity.this);
        onlyOneClientDialog.setCancelable(false);
        onlyOneClientDialog.setTitle(android.R.string.dialog_alert_title);
        onlyOneClientDialog.setMessageText(StringUtils2.isEmpty(des) ? getResources().getString(R.string.page_only_one_client) : des);
        onlyOneClientDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
        onlyOneClientDialog.show();
    }

    /**
     * Pending handler work is cleared first, so a queued finish or collector start cannot run
     * during teardown. The face collector, both timers, the view model and the player are then
     * released, and receivers are unregistered.
     */
    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        FaceCollectManager.getInstance().stop();
        FaceCollectManager.getInstance().release();
        // 关闭人脸识别定时器
        TimerScheduler.getInstance().cancel();
        //关闭计时
        ProgressTimer.getInstance().stop();
        viewModel.release(encrypted);
        if (videoPlayer != null) {
            videoPlayer.onReleaseVideo();
            videoPlayer.setVideoAllCallBack(null);
        }
        super.onDestroy();
        VersionChecker.getInstance().release();

        if (closeSystemDialogReceiver != null)
            unregisterReceiver(closeSystemDialogReceiver);

        if (closeVideoReceiver != null)
            unregisterReceiver(closeVideoReceiver);
        mainHandler = null;
    }

    public static final int FLAG_DISABLED = 0;
    public static final int FLAG_ENABLED = 1;
    /**
     * Movement needed between local progress saves, in the same units as play time.
     */
    public static final int PROGRESS_REPORT_INTERVAL = 2000;

    // 向服务端提交进度
    private void reportProgressToServer(int type, int seekOnStart, int ignoreToBack) {
        LogWriter.getInstance().i("coursePlayer", "course player   type:" + type + "      progress:" + seekOnStart + "    " + System.currentTimeMillis());
        viewModel.submitProgress(getApplicationContext(), seekOnStart, type, ignoreToBack, comeFrom, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                reportProgressToServer(type, seekOnStart, ignoreToBack);
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleResult(result);
            }
        });
    }

    /**
     * Status 0 pauses playback, covers the player with the loading view and offers a retry with
     * the returned URL. Status 1 hides the loading view and posts a completion event with the
     * video JSON and raw server data for the web layer. Other statuses are ignored.
     */
    private void handleResult(Result result) {
        if (result.getStatus() == 0) {
            if (!videoPlayer.isPaused()) {
                stopPlaybackAndReport();
            }
            String url = (String) result.getData();
            videoPlayer.getLoadingContainer().setVisibility(View.VISIBLE);
            videoPlayer.getStartButton().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.VISIBLE);
            // While the failure overlay is up, a tap on it only brings back the top bar.
            videoPlayer.getLoadingContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    videoPlayer.setTopbarVisibility(true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            showNoNetworkDialog(url);
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("dot_finish_error_" + getPlaybackTag())
                    .write();
        } else if (result.getStatus() == 1) {
            videoPlayer.getLoadingContainer().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.GONE);
            // 保存成功,通过消息队列的方法，通知h5界面
            JsCompleteEvent completeEvent = new JsCompleteEvent();
            completeEvent.setVideoJson(videoJson);
            completeEvent.setRawData(result.getRawData());
            EventBus.getDefault().post(completeEvent);
            LogWriter.with(logDirectory)
                    .fileName(getDotLogName())
                    .setConsole(false)
                    .content("dot_finish_success_" + getPlaybackTag())
                    .write();
        }
    }

    public static final int REQUEST_CODE_WEB_VIEWER = 35191;
    private String webPageId;

    /**
     * Opens a URL in the app web viewer with toolbar type 2, for a result, so the face collector
     * gets the outcome in onActivityResult.
     */
    private void openWebPage(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }

    // 提交失败时显示网络错误对话框，询问重试
    private void showNoNetworkDialog(final String url) {
        String description = getResources().getString(R.string.please_check_network);
        CustomerDialog confirmDialog = new CustomerDialog(this);
        // Once four retries are used, the dialog offers a single button that leaves the screen,
        // with a fixed message.
        if (retryCount >= maxRetryCount) {
            confirmDialog.setSingleButton(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // 直接关闭页面
                    onBackPressed();
                }
            });
            description = "网络错误，请检查网络设置";
        } else {
            confirmDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The count goes up before the resubmit, so the fifth failure gets the
                    // close-only dialog.
                    retryCount++;
                    loadCourseById(url);
                }
            });
            confirmDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // 直接关闭页面
                    onBackPressed();
                }
            });
        }
        confirmDialog.setMessageText(description);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Resubmits the failed record to the returned URL, again after verification if needed, and
     * feeds the result back into handleResult.
     */
    private void loadCourseById(final String url) {
        viewModel.retrySubmit(getApplicationContext(), url, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourseById(url);
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleResult(result);
            }
        });
    }

    /**
     * Requests storage write permission for each screenshot. If granted, the bitmap goes to the
     * media store and a saved toast shows; if denied, with or without a rationale, a failure toast
     * shows and the screen closes.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                    @Override
                    public void accept(Permission permissionResult) throws Exception {
                        if (permissionResult.granted)
                        // 权限允许之后保存图片
                        {
                            MediaStoreUtils.saveBitmap(CoursePlayerActivity.this, bitmap);
                            ToastUtil.showMessage(CoursePlayerActivity.this, getString(R.string.preview_image_save));
                        } else if (permissionResult.shouldShowRequestPermissionRationale) {
                            ToastUtils2.showTextRes(CoursePlayerActivity.this, R.string.public_permission_external_storage_failed);
                            CoursePlayerActivity.this.finish();
                        } else {
                            ToastUtils2.showTextRes(CoursePlayerActivity.this, R.string.public_permission_external_storage_failed);
                            CoursePlayerActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CoursePlayerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    /**
     * A restart with no video in the view model closes the screen, because nothing could be
     * played.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CoursePlayerActivity.class.getName());
        super.onRestart();
        //若当前没有视频信息，则关闭页面
        if (viewModel.getCourseVideo() == null) {
            finish();
            NBSAppInstrumentation.activityRestartEndIns();
            return;
        }
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CoursePlayerActivity.class.getName());
        super.onStop();
    }

}
