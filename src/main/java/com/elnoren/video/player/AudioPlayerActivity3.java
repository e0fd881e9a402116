/*
 * Hosts the audiobook player screen. It starts AudioPlayerService in onCreate, binds to it in
 * onStart and unbinds in onStop, and updates its views from the listener callbacks that the bound
 * PlayerBinder invokes. Once connected, it resumes the series already loaded in the service when
 * that series id equals the dxid from the launching intent. Otherwise it pauses the loaded series
 * and starts playback of the new one. The episode grid pages through the service's play list:
 * scrolling to the bottom requests the next page, and a downward swipe followed by reaching the
 * top requests the previous one. Many UI methods dereference playerService and episodeAdapter, so
 * they rely on onServiceConnected having run first.
 */
package com.elnoren.video.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.audio.support.AudioConstants;
import app.util2.SwipeGestureListener;
import app.core.audio.ui.EpisodeAdapter;
import app.core.audio.ui.StudyLauncher;
import app.swipeback.BaseActivity;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;

import java.util.List;

/**
 * 3期播放器 - 听书.
 *
 * 播放器宿主活动。负责 绑定服务并 监听事件，更新 UI。
 */
@NBSInstrumented
public class AudioPlayerActivity3 extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, ServiceConnection, AudioPlayerService.ProgressListener,
        AudioPlayerService.PlaybackListener {

    public TextView videoNameView;// 视频标题
    public GridView episodeGrid;// 剧集列表
    public ImageButton playPauseButton;// 播放暂停按钮
    public ImageButton listButton;// 视频选集按钮
    public ImageButton screenPlayButton;// 强制播放按钮
    public View screenPlayView;// 播放控制界面
    public TextView totalTimeView;// 视频时长
    public TextView currentTimeView;// 当前播放时间
    public SeekBar progressSeekBar;// 进度条
    public View listContainer;// 选集列表界面
    public RelativeLayout waitNextLayout;
    public RelativeLayout waitPreviousLayout;
    public ProgressBar waitProgressBar;// 视频加载/缓冲的ProgressBar
    public ImageView loadingView;// 视频加载/缓冲的ImageView


    public Button backButton;
    /**
     * totalTime stays "00:00" from resetPlayerUi until onDurationReady replaces it, and
     * setTimeLabels treats that value as the sign that no duration is known yet.
     */
    public String totalTime, currentTime;

    public StringBuilder episodeTitle;// 带集数信息的视频标题

    public EpisodeAdapter episodeAdapter;// 剧集列表 Adapter

    public GestureDetector gestureDetector;// 手势操作监听器
    /**
     * Set by a downward swipe on the episode grid and consumed in onScroll, so the previous page
     * is requested only after a swipe down, not on every scroll that reaches the top.
     */
    public boolean previousPending = false;

    /**
     * These record the grid position and pixel offset of the top row when scrolling goes idle, and
     * onPreviousPageLoaded uses them to restore the view.
     */
    public int firstVisiblePosition;
    public int firstVisibleTop;
    public StudyLauncher audioRequest;
    public String dxid;
    public AudioChannelInfo audioInfo;
    /**
     * Null until onServiceConnected, and it stays set after onServiceDisconnected, which only
     * detaches the listeners.
     */
    public AudioPlayerService.PlayerBinder playerService;
    public List<SSVideoPlayListBean> playList;
    public NBSTraceUnit traceUnit;


    /**
     * 返回当前剧集数量和 dxid 并关闭界面.
     */
    private void finishWithResult() {
        // The caller receives the number of loaded episodes under "episode" and the series id
        // under "uuid" with RESULT_OK, and playList is filled by setupEpisodeList after the
        // service connects.
        Intent result = new Intent();
        result.putExtra("episode", playList.size());
        result.putExtra("uuid", audioInfo.getDxid());
        setResult(RESULT_OK, result);
        finish();
    }


    private void setupGestures() {
        // Only downward swipes are handled here, and each one arms previousPending for the next
        // onScroll.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public void onSwipeDown() {
                previousPending = true;
            }
        });

        episodeGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is fed to the detector, but false is returned so the grid still
                // handles it and scrolls normally.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }


    private String formatTime(int ms) {
        // Minutes are not wrapped into hours: 125000 ms gives 2 and 5, so "02:05", and 3725000 ms
        // gives "62:05".
        int minutes = ms / (1000 * 60);
        int seconds = ms % (1000 * 60) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private void setTimeLabels(int progress) {

        currentTime = formatTime(progress);
        // The labels change only once a real duration is known; while totalTime is still "00:00",
        // drags and progress updates leave the reset labels in place.
        if (currentTime != null && totalTime != null
                && !totalTime.equals("00:00")) {
            currentTimeView.setText(currentTime);
            totalTimeView.setText(totalTime);
        }
    }

    private void updateEpisodeNumber(int episode) {

        // Non-positive input and a non-positive episode number from the service both leave the
        // title unchanged.
        if (episode <= 0)
            return;

        int index = playerService.getEpisodeNumber(episode);
        if (index <= 0) {
            return;
        }

        // Expects episodeTitle to hold the series name plus a trailing space, as set in
        // onServiceConnected, so "Name " with number 3 is shown as "Name 第3集".
        episodeTitle.append(String.format("第%d集", index));
        videoNameView.setText(episodeTitle);
        // The builder is cut back to the text before " 第" plus a space, so "Name 第3集" becomes
        // "Name " again and the next call appends a fresh number instead of accumulating them.
        int epositionIndex = episodeTitle.indexOf(" 第");
        episodeTitle = new StringBuilder(episodeTitle.substring(0, epositionIndex) + " ");

    }

    private void bindViews() {
        videoNameView = (TextView) findViewById(R.id.video_tv_video_name);
        episodeGrid = (GridView) findViewById(R.id.gvConten);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        totalTimeView = (TextView) findViewById(R.id.video_tv_total_time);
        currentTimeView = (TextView) findViewById(R.id.video_tv_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.video_sb_process_play);

        waitProgressBar = (ProgressBar) findViewById(R.id.video_pb_wait);
        findViewById(R.id.video_pb_wait_left).setVisibility(View.GONE);
        waitNextLayout = (RelativeLayout) findViewById(R.id.rlWaitNext);
        waitPreviousLayout = (RelativeLayout) findViewById(R.id.rlWaitPrevious);

        listButton = (ImageButton) findViewById(R.id.video_list_btn);
        // The list button stays disabled until onEpisodeReady, when the service has a current
        // episode to mark in the list.
        listButton.setEnabled(false);
        screenPlayButton = (ImageButton) findViewById(R.id.iv_screen_paly);
        screenPlayView = findViewById(R.id.video_screen_paly);
        listContainer = findViewById(R.id.video_list_view);
        loadingView = (ImageView) findViewById(R.id.video_iv_wait);
        loadingView.setImageResource(R.drawable.audio_view_loading);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
    }

    /**
     * 重置播放器状态.
     */
    private void resetPlayerUi() {
        // Puts the screen into its waiting state before an episode has a duration; it is used on
        // create, on episode switches and in onPlaybackReset, and onDurationReady re-enables the
        // controls and hides the spinner.
        totalTime = "00:00";
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");
        progressSeekBar.setProgress(0);
        progressSeekBar.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        playPauseButton.setEnabled(false);
        waitProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void broadcastEpisodeChange(int position) {

        // Announces the episode change to other components with the series id held by the service
        // and the name and id of the current audio info; position is passed on unchanged.
        Intent intent = new Intent(AudioConstants.ACTION_EPISODE_CHANGED);
        intent.putExtra("seriesId", playerService.getSeriesId());
        intent.putExtra("seriesName", audioInfo.getName());
        intent.putExtra("audioId", audioInfo.getDxid());
        intent.putExtra("episode", position);
        sendBroadcast(intent);
    }

    @Override
    public void onEpisodesRefreshed() {
        // After the service refreshes its episodes, the adapter is redrawn and the grid is marked
        // at and scrolled to the service's current position.
        episodeAdapter.setSelectedPosition(playerService.getCurrentPosition());
        episodeAdapter.notifyDataSetChanged();
        episodeGrid.smoothScrollToPosition(playerService.getCurrentPosition());
    }

    @Override
    public void onEpisodeAdvanced() {
        // Playback moved on to another episode, so the UI returns to its waiting state until
        // onDurationReady arrives.
        resetPlayerUi();
        updateEpisodeNumber(playerService.getCurrentIndex() + 1);
    }

    @Override
    public void onEpisodeReady() {
        // This is the first point at which the episode list can be opened, since bindViews leaves
        // the button disabled.
        listButton.setEnabled(true);
        listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
        updateEpisodeNumber(playerService.getCurrentIndex());
    }

    @Override
    public void onDurationReady(int duration) {
        // The seek bar's range is the duration in the same millisecond units that formatTime
        // expects and that seekTo receives from the bar.
        progressSeekBar.setMax(duration);
        String total = formatTime(duration);

        if (total != null) {
            totalTime = total;
        }
        waitProgressBar.setVisibility(View.GONE);
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        progressSeekBar.setEnabled(true);
    }

    @Override
    public void onNextPageLoaded() {
        waitNextLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerService.getCurrentPosition());
        episodeAdapter.notifyDataSetChanged();
        updateEpisodeNumber(playerService.getCurrentIndex());
        // The scroll is skipped while the service is still loading, so the grid does not jump
        // while another page is pending.
        if (!playerService.isLoading()) {
            episodeGrid.smoothScrollToPosition(playerService.getCurrentPosition());
        }
    }

    @Override
    public void onPreviousPageLoaded() {
        waitPreviousLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerService.getCurrentPosition());
        episodeAdapter.notifyDataSetChanged();
        updateEpisodeNumber(playerService.getCurrentIndex());
        // Posted so the selection is applied after the grid has laid out the newly added items.
        episodeGrid.post(new Runnable() {
            @Override
            public void run() {
                // When the saved top row was scrolled up by 50 pixels or more, the target moves
                // two positions further: saved position 10 with top -60 selects 62, and with top
                // -20 it selects 60.
                if (firstVisibleTop <= -50) {
                    firstVisiblePosition += 2;
                }
                episodeGrid.setSelection(firstVisiblePosition + 50);
            }
        });
    }


    @Override
    public void onPlaybackReady() {
        // Playback is prepared but not running, so the play icon is shown and the spinner is
        // hidden.
        playPauseButton.setEnabled(true);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        waitProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackResumed() {
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
    }

    @Override
    public void onBufferingStart() {
        // The spinner is hidden again by onDurationReady or onPlaybackReady.
        waitProgressBar.setVisibility(View.VISIBLE);
    }




    @Override
    public void onPlaybackCleared() {

    }

    @Override
    public void onPlaybackEnded() {

    }

    @Override
    public void onPlaybackReset() {
        resetPlayerUi();
    }




    @Override
    public void onBackPressed() {
        // Back first closes an open episode list and finishes the activity, with its result, only
        // when the list is already hidden.
        if (listContainer.getVisibility() == View.VISIBLE) {
            listContainer.setVisibility(View.GONE);
            listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        // This instrumentation enter call is matched by the exit call that runs after every
        // branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);


        int id = v.getId();
        if (id == R.id.video_ib_play_pause) {
            // The toggle follows the service's actual playing state rather than the icon, and
            // pausing also shows the screen play view that the screen play button dismisses.
            if (playerService.isPlaying()) {
                screenPlayView.setVisibility(View.VISIBLE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_play);
                playerService.pause();
            } else {
                screenPlayView.setVisibility(View.GONE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
                playerService.play();
            }
        } else if (id == R.id.iv_screen_paly) {
            screenPlayView.setVisibility(View.GONE);
            playPauseButton.setBackgroundResource(R.drawable.video_view_play);
            playerService.play();
        } else if (id == R.id.video_list_btn) {
            if (listContainer.getVisibility() == View.GONE) {
                listContainer.setVisibility(View.VISIBLE);
                listButton.setBackgroundResource(R.drawable.video_menu_catalog_sel);
                // Posted so setSelection runs after the list container becomes visible and the
                // grid has been laid out.
                episodeGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        episodeGrid.setSelection(playerService.getCurrentPosition());
                    }
                });
            } else {
                listContainer.setVisibility(View.GONE);
                listButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
            }
        } else if (id == R.id.btnBack) {
            finishWithResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AudioPlayerActivity3.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player3);
        bindViews();
        // audioInfo may be absent, in which case dxid stays null and onServiceConnected takes the
        // different-series branch.
        audioInfo = (AudioChannelInfo) getIntent().getSerializableExtra("audioInfo");
        if (audioInfo != null) {
            dxid = audioInfo.getDxid();
            Logger2.info("wsg", "dxid = " + dxid);
        }
        playPauseButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        screenPlayButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());

        // Views must already be bound here, because resetPlayerUi writes to them.
        resetPlayerUi();

        audioRequest = new StudyLauncher(dxid);

        setupGestures();

        // 启动服务
        startService(new Intent(this, AudioPlayerService.class));
        AppLifecycleManager.getInstance().addService(AudioPlayerService.class);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 当Activity 处于Foreground 状态时，调用此方法
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AudioPlayerActivity3.class.getName());
        super.onStart();
        // Flag 0 means the binding does not create the service; it relies on the startService call
        // in onCreate, so the started service keeps running across the unbind in onStop.
        bindService(new Intent(this, AudioPlayerService.class), this, 0);
        NBSAppInstrumentation.activityStartEndIns();
    }



    /**
     * 当Activity 处于Background 状态时，调用此方法
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AudioPlayerActivity3.class.getName());
        // 解除绑定
        unbindService(this);
        super.onStop();
    }




    @Override
    public void onDestroy() {
        // 如果没有在播放，则停止服务
        if (playerService != null && !playerService.isPlaying()) {
            // Playback that is still running outlives the activity, because the service is
            // released and stopped only when it is idle.
            playerService.release();
            stopService(new Intent(this, AudioPlayerService.class));
        }
        super.onDestroy();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid also reach the swipe detector.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the last loaded item is visible, the next page is requested, and the isLoading
        // check blocks repeat requests while that request is pending.
        if (totalItemCount > 0 && (totalItemCount == firstVisibleItem + visibleItemCount)
                && playerService != null && !playerService.isLoading() && playerService.hasNextPage()) {
            // This indicator is hidden again in onNextPageLoaded.
            waitNextLayout.setVisibility(View.VISIBLE);
            AudioPlayerService.PlayerBinder player = playerService;
            if (player != null) {
                player.requestNextPage();
            }
        }
        if (totalItemCount > 0 && (0 == firstVisibleItem)
                && playerService != null && !playerService.isLoading() && playerService.hasPreviousPage()) {
            // The flag is cleared before the request, so one swipe triggers at most one
            // previous-page load.
            if (previousPending) {
                previousPending = false;
                waitPreviousLayout.setVisibility(View.VISIBLE);
                AudioPlayerService.PlayerBinder player = playerService;
                if (player != null) {
                    player.requestPreviousPage();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The position is saved only when the grid stops, so the values reflect the resting
            // position that onPreviousPageLoaded later uses.
            firstVisiblePosition = episodeGrid.getFirstVisiblePosition();
            View c = episodeGrid.getChildAt(0);
            // The first child's top is zero or negative when it is partly scrolled off, and an
            // empty grid counts as 0.
            firstVisibleTop = c == null ? 0 : c.getTop();
            Logger2.info("wsg", "position = " + firstVisiblePosition + " , top== " + firstVisibleTop);
        }
    }

    // 进度条拖动监听
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the labels change during a drag; the playback position changes when the drag
            // ends.
            setTimeLabels(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playerService != null) {
                // Tells the service a seek has begun, and the final position is sent once in
                // onStopTrackingTouch.
                playerService.beginSeek();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playerService != null) {
                playerService.seekTo(seekBar.getProgress());
            }
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder returned by the service is its in-process PlayerBinder.
        playerService = (AudioPlayerService.PlayerBinder) service;


        // 将当前的事件处理器 置给服务。
        if (playerService != null) {
            // From here on, the service reports progress and playback events through this
            // activity's callbacks.
            playerService.setProgressListener(this);
            playerService.setPlaybackListener(this);

            // 设置播放参数
            playerService.setSurfaceHolder(null);
            playerService.setAudioInfo(audioInfo);


            // Sets the base title with a trailing space, which updateEpisodeNumber appends to and
            // then trims back to.
            episodeTitle = new StringBuilder(audioInfo.getName() + " ");
            if (playerService.getEpisodeNumber(playerService.getCurrentIndex()) > 0) {
                updateEpisodeNumber(playerService.getCurrentIndex());
            } else {
                videoNameView.setText(episodeTitle);
            }

            Logger2.debug("audio", "mBinder.getSeriesId() = " + playerService.getSeriesId());
            // For the same series as the one already in the service, playback is kept and only the
            // UI is resynced, including the duration if it is playing.
            if (playerService.getSeriesId() != null && dxid != null && playerService.getSeriesId().equals(dxid)) {//同一系列
                Logger2.debug("audio", "播放该集。。。");
                if (playerService.isPlaying()) {//检查是否在播放。
                    onDurationReady(playerService.getDuration());
                    playPauseButton.setBackgroundResource(R.drawable.video_view_play);
                }
                onEpisodeReady();
            } else {
                // For a different series, any loaded one is paused, the new request and id are
                // handed over, and playback starts from scratch, so the UI is reset to the waiting
                // state.
                if (playerService.getSeriesId() != null) {
                    playerService.pause();//暂停。
                }
                playerService.setAudioRequest(audioRequest);//设置 任务。
                playerService.setSeriesId(dxid);//设置id
                playerService.startPlayback();// 开始播放
                updateEpisodeNumber(playerService.getCurrentIndex());
                resetPlayerUi();
            }
            // The list is built in both branches, after the service holds the right series, and is
            // then marked at and scrolled to the current position.
            setupEpisodeList();
            episodeAdapter.setSelectedPosition(playerService.getCurrentPosition());
            episodeAdapter.notifyDataSetChanged();
            episodeGrid.smoothScrollToPosition(playerService.getCurrentPosition());

        }
    }

    public void setupEpisodeList() {
        // 设置剧集列表
        playList = playerService.getPlayList();
        episodeAdapter = new EpisodeAdapter(this, playList);
        episodeAdapter.setOnEpisodeSelectListener(new EpisodeAdapter.EpisodeSelectListener() {
            @Override
            public boolean onEpisodeSelected(int position) {
                // Choosing the episode that is already current does nothing and returns false;
                // otherwise the UI is reset and the service switches episode.
                if (position == playerService.getCurrentPosition())
                    return false;
                resetPlayerUi();
                playerService.playEpisode(position);
                updateEpisodeNumber(playerService.getCurrentIndex());
                return true;
            }
        });
        episodeGrid.setAdapter(episodeAdapter);
        // This activity's onScroll drives page loading, so it is registered only once the adapter
        // has been set.
        episodeGrid.setOnScrollListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Detaching the listeners stops service callbacks into this activity's views, while the
        // playerService reference itself is kept.
        if (playerService != null) {
            playerService.setProgressListener(null);
            playerService.setPlaybackListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AudioPlayerActivity3.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AudioPlayerActivity3.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
    public void onProgress(int progress) {
        // Progress from the service moves the seek bar and the time labels, and onDurationReady
        // must have set the bar's maximum first.
        progressSeekBar.setProgress(progress);
        setTimeLabels(progress);
    }
}
