/*
 * Plays one video full screen with IjkMediaPlayer drawing into a TextureRenderView. The source is
 * an intent path, an attachment's local file, or a URL that VideoLoader resolves with delayed
 * retries. startPlayback registers surface callbacks, and creating the surface is what builds and
 * prepares the player. playerState holds the player's actual state and mediaState the state
 * playback should reach; onPrepared, onSurfaceChanged and startPlayer start playback only when
 * both agree. A handler auto-hides the controls, a polling thread drives the seek bar, and a
 * long-press popup forwards or saves the video.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.widget.SectorProgressView;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.file.PathUtils;
import app.util2.HttpUtils2;
import app.common.util.StringUtils;
import app.base.lifecycle.BaseActivity;
import app.lib.base.http.AcceptLanguageUtil;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.reader.download.DownloadListener;
import app.reader.download.DownloadManager;
import app.media.store.MediaStoreUtils;
import app.api.ApiUrls;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.startup.api.AttachmentConverter;
import app.core.mobile.note.sync.VideoLoader;
import app.core.mobile.widget.render.VideoRenderManager;
import app.swipeback.PopupManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 查看视频Activity
 */
@Deprecated
@NBSInstrumented
public class VideoViewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Task key used by downloadVideo to enqueue the gallery download and by onBackPressed to
     * cancel it. DownloadCallback compares incoming ids against it before touching videoPath or
     * the partial file.
     */
    public static final String VIDEO_FILE_KEY = "videofile";
    public static final int VIDEO_TYPE_DEFAULT = 0;
    public static final int VIDEO_TYPE_ONLINE = 1;

    /** 是否显示底部的操作栏 */
    public static final String SHOW_BOTTOM_PANEL_KEY = "show_bottom_panel";

    /**
     * Shared by playerState and mediaState. isPlayerReady rejects ERROR, IDLE and PREPARING, so
     * only PREPARED, PLAYING, PAUSED and COMPLETED allow seeking and starting.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    /**
     * Both loader classes below compare ids against this value, so results from any other loader
     * id are ignored.
     */
    public static final int LOADER_ID_VIDEO = 152;

    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;

    /**
     * Holds either a local file path or a remote URL. startPlayback's cast branch treats an "http"
     * prefix as remote. saveToGallery and saveToCloudInternal act only when it names an existing
     * File. An empty value stops preparePlayer and forwardVideo early.
     */
    public String videoPath = "";
    public Attachment attachment;
    public boolean allowForward;
    public boolean showBottomPanel;
    public TextureRenderView renderView;
    public FrameLayout videoContainer;
    public View clickView;
    public VideoRenderManager.RenderTarget renderHolder;
    public IjkMediaPlayer mediaPlayer;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    public View controlView;
    public ImageView coverImage;
    public TextView currentTimeText;
    public View loadingView;
    /**
     * Written only by onPlaybackComplete, which resets it to 0 before pushing it into the seek
     * bar.
     */
    public int progressValue = 0;
    /**
     * Set when the play/pause button pauses the player. On the next press, false means play from
     * position 0 with a refreshed seek bar and a new polling thread; true means simply resume.
     */
    public boolean pausedByUser = false;
    public Display display;
    public PopupWindow optionsPopup;
    /**
     * Created anew by each downloadVideo call. A non-null value tells onBackPressed that this
     * activity started a download it may need to cancel.
     */
    public DownloadManager dataLoader;
    /** 视频类型，Intent中未传时缺省为0 */
    public int videoType;
    public int displayWidth;
    public int displayHeight;
    public View downloadView;
    public SectorProgressView sectorProgressView;
    /**
     * Counts onRetry calls over the whole activity lifetime and is never reset, so at most 20
     * delayed retries happen before loading gives up.
     */
    public int retryCount = 0;

    public VideoLoader videoLoader;
    public int playerState = STATE_IDLE;
    /**
     * Target state. startPlayer sets it to PLAYING even before the player is ready, so onPrepared
     * or onSurfaceChanged can start playback once they see it.
     */
    public int mediaState = STATE_IDLE;
    /**
     * Timestamps in milliseconds recorded at prepareAsync, onPrepared, seek and seek completion;
     * the shown code only stores them.
     */
    public long startTime = 0L;
    public long prepareTime = 0L;
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Seek target in milliseconds saved by seekTo while the player is not ready, then applied and
     * reset to 0 once it is. Because 0 means "none", a pending seek to the very start cannot be
     * stored.
     */
    public int pendingSeekPosition;
    public int videoRotation;
    public long seekTime = 0L;
    public long seekCompleteTime = 0L;
    public int bufferPercent;
    public String cachedUrl;
    public String cachedTitle;
    /**
     * Loop flag for the startProgressUpdates thread. Each polling thread sets it to true on entry,
     * and completion, onPause and the back button clear it so the loop ends within about 500 ms.
     */
    public boolean playing;

    public View uploadView;
    public ProgressBar uploadProgressBar;
    public TextView closeButton;
    public TextView uploadProgressText;
    public View uploadingView;
    public View uploadSuccessView;
    public View uploadFailView;
    public TextView reloadText;
    public TextView totalTimeText;
    public NBSTraceUnit _nbs_trace;

    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper.
     * It carries the control hide/show messages and the delayed load retries.
     */
    public UiHandler uiHandler = new UiHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VideoViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Extras read in priority order: a non-empty path plays directly, and only otherwise is
        // the attachment consulted.
        videoPath = getIntent().getStringExtra("attVideo_path");
        attachment = getIntent().getParcelableExtra("videoAttachment");
        videoType = getIntent().getIntExtra("video_type", 0);
        // "transfer" defaults to true and later decides whether the popup's forward option is
        // visible.
        allowForward = getIntent().getBooleanExtra("transfer", true);
        showBottomPanel = getIntent().getBooleanExtra(SHOW_BOTTOM_PANEL_KEY, true);

        videoType = VIDEO_TYPE_ONLINE;
        // 创建视频加载器
        videoLoader = new VideoLoader(this);
        // Keeps the screen on for the whole activity, not only while the player is running, which
        // setScreenOnWhilePlaying covers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_attachment_video_play);
        renderView = findViewById(R.id.sv);
        videoContainer = findViewById(R.id.video_container);
        clickView = findViewById(R.id.clickView);
        // A tap toggles the controls. The long-press popup is added to the same view later, in
        // attachRenderView.
        clickView.setOnClickListener(this::onClick);
        controlView = findViewById(R.id.view_video_ctrl);
        coverImage = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.pbLoading);
        {
            playPauseButton = findViewById(R.id.video_ib_play_pause);
            currentTimeText = findViewById(R.id.video_tv_current_time);
            totalTimeText = findViewById(R.id.video_tv_total_time);
            seekBar = findViewById(R.id.video_sb_process_play);
            findViewById(R.id.ivBack).setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
            playPauseButton.setOnClickListener(this);
            // Stays disabled until onPrepared calls updateProgress, so play cannot be pressed
            // before a player exists.
            playPauseButton.setEnabled(false);
            // The upload panel starts hidden and is labelled as a failure. Within the shown code
            // only btn_close changes its visibility, hiding it.
            uploadView = findViewById(R.id.upload_view);
            uploadView.setVisibility(View.GONE);
            uploadProgressBar = uploadView.findViewById(R.id.progress_bar);
            closeButton = uploadView.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(this);
            uploadProgressText = uploadView.findViewById(R.id.tv_progress);
            uploadingView = uploadView.findViewById(R.id.rl_upload);
            uploadSuccessView = uploadView.findViewById(R.id.rl_upload_success);
            uploadFailView = uploadView.findViewById(R.id.rl_upload_fail);
            reloadText = uploadView.findViewById(R.id.tv_fail_reload);
            reloadText.setText("上传失败");

            // Hidden until DownloadCallback.onProgress reports the first chunk of a gallery
            // download.
            downloadView = findViewById(R.id.downloadView);
            downloadView.setVisibility(View.GONE);
            sectorProgressView = findViewById(R.id.sector_progress);
        }

        // Resolution order: explicit path, then the attachment's local file_path, then a remote
        // load through VideoLoader. A missing attachment or video only shows a toast, and no
        // player is created.
        if (!TextUtils.isEmpty(videoPath)) {
            startPlayback();
        } else if (attachment != null) {
            AttVideo attVideo = attachment.getAtt_video();
            if (attVideo != null) {
                if (!TextUtils.isEmpty(attVideo.getFile_path())) {
                    videoPath = attVideo.getFile_path();
                    startPlayback();
                } else {
                    // The callback handed over in loadVideo receives the resolved URL and starts
                    // playback. Until then a cached cover image is shown, and
                    // videoLoader.load(attVideo) requests the video.
                    loadVideo(attVideo);
                    loadCoverImage();
                    videoLoader.load(attVideo);
                }
            } else {
                Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Passes VideoLoader a callback. onUrlReady stores the URL and starts playback. onRetry
     * re-requests after 2 s, up to 20 times. onNotHandled returns false. The boolean results go
     * back to VideoLoader.
     */
    private void loadVideo(AttVideo attVideo) {
        videoLoader.load(new VideoLoader.LoadCallback() {
            @Override
            public boolean onUrlReady(String path, AttVideo info) {
                videoPath = path;
                startPlayback();
                return true;
            }

            @Override
            public boolean onRetry(final AttVideo info) {
                // Checked before counting, so a destroyed activity neither consumes a retry nor
                // posts more work.
                if (CommonUtils2.isActivityDestroyed(VideoViewActivity.this)) {
                    return false;
                }
                retryCount++;
                // Example: the 21st call makes retryCount 21, which exceeds 20, so a failure toast
                // is shown and false is returned. Twenty retries at 2 s intervals give roughly 40
                // s of waiting.
                if (retryCount > 20) {
                    ToastUtils2.show(VideoViewActivity.this, R.string.video_load_fail);
                    return false;
                }
                // The runnable checks for destruction again, because the activity can close during
                // the 2-second delay.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtils2.isActivityDestroyed(VideoViewActivity.this)) {
                            return;
                        }
                        videoLoader.load(info);
                    }
                }, 2000);
                return true;
            }

            @Override
            public boolean onNotHandled(AttVideo info) {
                return false;
            }
        });
    }

    /**
     * Shows the cover only if a file is already cached at the path PathUtils derives from the
     * cover URL; no network fetch happens here. Glide decodes it to a centre-cropped bitmap with
     * placeholder and error drawables.
     */
    private void loadCoverImage() {
        if (attachment == null) {
            return;
        }
        AttVideo thatVideo = attachment.getAtt_video();
        if (thatVideo == null) {
            return;
        }
        String cachePath = PathUtils.getCachePath(thatVideo.getCoverUrl());
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        final File cacheFile = new File(cachePath);
        if (!TextUtils.isEmpty(cachePath) && cacheFile.isFile()) {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder).error(R.drawable.ic_default_chat_image).centerCrop();
            Glide.with(VideoViewActivity.this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(cacheFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Glide delivers asynchronously, so the bitmap is dropped if the
                            // activity is gone or the video is already playing. The polling thread
                            // hides the cover again once the position passes 0.
                            if (CommonUtils2.isActivityDestroyed(VideoViewActivity.this)) {
                                return;
                            }
                            if (bitmap == null || bitmap.isRecycled() || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                                return;
                            }
                            coverImage.setImageBitmap(bitmap);
                            coverImage.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Reads the dimensions and sample aspect ratio from the player rather than from the callback
     * arguments. A zero width or height is ignored, so the render view keeps its previous size.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            }
            renderView.requestLayout();
        }
    };

    /**
     * Marks the player PREPARED, fills the seek bar and times, starts polling, schedules auto-hide
     * and hides the spinner. It then applies any pending seek and starts playback if mediaState
     * asks for it. When the render view is still resizing to a new video size, onSurfaceChanged
     * starts playback instead.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            prepareTime = System.currentTimeMillis();
            playerState = STATE_PREPARED;
            updateProgress(0);
            startProgressUpdates();
            scheduleHideControls();
            playPauseButton.setImageResource(R.drawable.video_view_play);
            setLoadingVisible(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Copied first because seekTo clears pendingSeekPosition, and the later branch must
            // still know whether a seek was requested.
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // Without a known video size there is nothing to resize, so playback starts
            // immediately when the target is PLAYING.
            if (videoWidth == 0 || videoHeight == 0) {
                if (mediaState == STATE_PLAYING) {
                    startPlayer();
                }
                return;
            }

            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                if (!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                    // We didn't actually change the size (it was already at the size
                    // we need), so we won't get a "surface changed" callback, so
                    // start the video here instead of in the callback.
                    if (mediaState == STATE_PLAYING) {
                        startPlayer();
                    } else if (!isMediaPlaying() && (seekToPosition == 0)) {
                        getCurrentPosition();
                    }
                }
            }
        }
    };

    /**
     * Marks both states COMPLETED and clears playing so the polling thread stops, then resets the
     * controls for replay.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            playerState = STATE_COMPLETED;
            mediaState = STATE_COMPLETED;
            playing = false;
            onPlaybackComplete();
        }
    };

    /**
     * Only the rotation event changes anything. Its degrees are stored in videoRotation so
     * attachRenderView can reapply them, and every event is reported as handled.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = arg2;
                    if (renderView != null) {
                        renderView.setVideoRotation(arg2);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    break;
            }
            return true;
        }
    };

    /**
     * Sets both states to ERROR, which makes isPlayerReady false so later start and seek requests
     * do nothing. No message is shown to the user here.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            playerState = STATE_ERROR;
            mediaState = STATE_ERROR;

            return true;
        }
    };

    /**
     * The latest buffering percentage is only stored; preparePlayer resets it to 0 for each new
     * player.
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Links surface events to the player and ignores callbacks from any other render view.
     * Creation stores the holder and either binds the existing player or builds one. Destruction
     * clears the holder and detaches the display.
     */
    public VideoRenderManager.RenderTargetCallback renderCallback = new VideoRenderManager.RenderTargetCallback() {
        @Override
        public void onSurfaceChanged(@NonNull VideoRenderManager.RenderTarget renderHolder, int format, int width, int height) {
            if (renderHolder.getRenderView() != renderView) {
                return;
            }
            surfaceWidth = width;
            surfaceHeight = height;
            // Example: target PLAYING with a view that waits for resize, video 1280x720. A
            // 1280x720 surface starts playback. A 1080x608 surface waits for a later callback with
            // matching size.
            boolean isValidState = (mediaState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition);
                }
                startPlayer();
            }
        }


        @Override
        public void onSurfaceCreated(@NonNull VideoRenderManager.RenderTarget renderHolder, int width, int height) {
            if (renderHolder.getRenderView() != renderView) {
                return;
            }
            VideoViewActivity.this.renderHolder = renderHolder;
            if (mediaPlayer != null) {
                bindRenderHolder(mediaPlayer, renderHolder);
            } else {
                // preparePlayer needs this stored holder, which is why the player is first created
                // here rather than in onCreate.
                preparePlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull VideoRenderManager.RenderTarget renderHolder) {
            if (renderHolder.getRenderView() != renderView) {
                return;
            }
            VideoViewActivity.this.renderHolder = null;
            // Detaching keeps the player from drawing into a surface that no longer exists;
            // onSurfaceCreated re-binds later.
            releaseDisplay();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns( VideoViewActivity.class.getName());
        super.onResume();
        // Only the lifecycle pause in onPause sets STATE_PAUSED. A pause made with the play/pause
        // button leaves playerState unchanged, so it is not undone when the activity resumes.
        if (playerState == STATE_PAUSED && mediaPlayer != null) {
            playing = true;
            // onPause cleared playing, which ended the previous polling thread, so a new one is
            // started before resuming.
            startProgressUpdates();
            startPlayer();
            playPauseButton.setImageResource(R.drawable.video_view_pause);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Acts only if the player is actually playing. It records PAUSED so onResume knows to resume,
     * and clears playing to stop the polling thread.
     */
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                playerState = STATE_PAUSED;
                playing = false;
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.video_view_play);
            }
        }
    }

    /**
     * Passing true also resets the target state. If the back button already released the player,
     * nothing is left to do here.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    @Override
    public void onBackPressed() {
        // 取消正在进行的下载
        if (dataLoader != null) {
            // Cancels only when this activity started a download and the manager still tracks the
            // shared key.
            if (DownloadManager.isTracked(VIDEO_FILE_KEY)) {
                DownloadManager.cancelTask(VIDEO_FILE_KEY);
            }
        }
        super.onBackPressed();
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.video_ib_play_pause: // 播放暂停按钮
                // Pausing leaves playing true, so the polling thread keeps running and resuming
                // needs no new thread. Starting when not user-paused is the first play or a replay
                // after completion: it rewinds, restores the seek bar that onPlaybackComplete
                // disabled, and starts polling.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.video_view_pause);
                    mediaPlayer.pause();
                    pausedByUser = true;
                } else {
                    playPauseButton.setImageResource(R.drawable.video_view_play);
                    if (mediaPlayer != null) {
                        playing = true;
                        mediaPlayer.start();
                        if (!pausedByUser) {
                            mediaPlayer.seekTo(0);
                            seekBar.setMax((int) mediaPlayer.getDuration());
                            seekBar.setEnabled(true);
                            startProgressUpdates();
                        }
                    }
                    pausedByUser = false;
                    scheduleHideControls();
                }
                break;
            case R.id.ivBack:
                // Releases the player and finishes; onDestroy then finds mediaPlayer null and
                // skips its own release.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playing = false;
                }
                finish();
                break;
            case R.id.btn_close:
                uploadView.setVisibility(View.GONE);
                break;
            case R.id.clickView:
                toggleControls();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Drops every pending message and runnable on uiHandler, including an earlier auto-hide,
     * before sending 1 (hide) or 2 (show). A stale 3-second hide therefore cannot close freshly
     * shown controls.
     */
    private void toggleControls() {
        if (controlView.getVisibility() == View.VISIBLE) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.sendEmptyMessage(1);
        } else {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Each call queues another delayed hide (message 1, 3 s). Only toggleControls clears the
     * queue, so earlier timers can still fire.
     */
    private void scheduleHideControls() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1);
            }
        }, 3000L);
    }

    /**
     * Message 1 hides the controls. Message 2 shows them and schedules the auto-hide. Both do
     * nothing while mediaPlayer is null, so the controls stay as they are before a player exists.
     */
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.VISIBLE);
                        scheduleHideControls();
                    }
                    break;
            }

        }
    }

    /**
     * Builds a one-entry forward payload that uses videoPath as both local path and image URL with
     * an empty thumbnail. The attachment is added when present, and both go to
     * AttachmentConverter.forward.
     */
    private void forwardVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils2.showMessage(VideoViewActivity.this, "视频不存在!");
            return;
        }

        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        if (attachment != null) {
            attachments.add(attachment);
        }

        List<ForwardVideoInfo> videoInfoList = new ArrayList<>();
        ForwardVideoInfo videoInfo = new ForwardVideoInfo();
        videoInfo.setLocalPath(videoPath);
        videoInfo.setImgUrl(videoPath);
        videoInfo.setThumbnailUrl("");
        videoInfoList.add(videoInfo);
        SourceData videoData = new SourceData();
        videoData.setVideoInfoList(videoInfoList);
        AttachmentConverter.forward(VideoViewActivity.this, 3, videoData, attachments, 0);
    }

    /**
     * Built lazily on the first long press as a full-screen, focusable popup with a transparent
     * background, registered with PopupManager. The background and cancel dismiss it, and each
     * action dismisses it before running.
     */
    private void initOptionsPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pw_play_video_options, null);
        optionsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        PopupManager.getInstance().register(optionsPopup);

        popupView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissOptionsPopup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvForward = popupView.findViewById(R.id.tv_video_forward);
        if (allowForward) {
            tvForward.setVisibility(View.VISIBLE);
        } else {
            tvForward.setVisibility(View.GONE);
        }
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissOptionsPopup();
                forwardVideo();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvSaveCloud = popupView.findViewById(R.id.tv_video_save_cloud);
        tvSaveCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissOptionsPopup();
                saveToCloud();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvSaveToGallery = popupView.findViewById(R.id.tv_video_savetogallery);
        tvSaveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissOptionsPopup();
                // 保存到相册
                new RxPermissions(VideoViewActivity.this)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                saveToGallery();
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                            } else {
                                ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvViewCancel = popupView.findViewById(R.id.tvViewCancel);
        tvViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissOptionsPopup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Lets the user pick a cloud folder, then asks for storage permission before uploading. An
     * empty videoPath makes the choice a no-op.
     */
    private void saveToCloud() {
        CloudFolderChooser.openChooser(this, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(final DalneTiaFile1 parentFolder, final DalneTiaFile1 selectedFolder) {
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                new RxPermissions(VideoViewActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
                    if (permission.granted) {
                        saveToCloudInternal(parentFolder, selectedFolder);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                    } else {
                        ToastUtils2.show(VideoViewActivity.this, R.string.public_permission_external_storage_failed);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Uploads only a local file that exists; a remote videoPath makes this do nothing. Whatever
     * message the saver returns is shown as a toast, whatever the status.
     */
    private void saveToCloudInternal(DalneTiaFile1 parentFolder,
                                     DalneTiaFile1 selectedFolder) {
        File file = new File(videoPath);
        if (file.exists()) {
            DalneTiaSaver.getInstance(this).saveUri(this, Uri.fromFile(file), parentFolder,
                    selectedFolder, new DalneTiaSaver.ResultListener2() {
                        @Override
                        public void onResult(int status, String message) {
                            ToastUtils2.showMessage(VideoViewActivity.this, message);
                        }
                    });
        }
    }

    /**
     * A local file is copied into the media store on a background task; a toast appears only if a
     * Uri comes back, and errors are ignored. Otherwise playback pauses and the video is
     * downloaded. DownloadCallback.onComplete points videoPath at the download and calls this
     * again.
     */
    private void saveToGallery() {
        File file = new File(videoPath);
        if (file.exists()) {
            // The application context is captured so the background task keeps no reference to the
            // activity.
            final Context ac = getApplicationContext();
            TaskExecutor.getInstance().execute(new BackgroundTask<Uri>() {
                @Override
                public Uri doInBackground() {
                    return MediaStoreUtils.saveVideo(ac, file, null);
                }
            }).observe(this, new TaskCallback<Uri>() {
                @Override
                public void onComplete(Uri result) {
                    if (result != null) {
                        ToastUtils2.show(VideoViewActivity.this, "视频已保存到相册");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else {
            // 暂停ijk控件，开始下载视频
            VideoViewActivity.this.pausePlayback();
            downloadVideo();
        }
    }

    /**
     * Listener for the gallery download to downloadFile. Progress shows the sector overlay.
     * Completion and error hide it and re-enable the controls. A pause deletes the partial file,
     * and a cancel keeps the overlay up with the controls disabled.
     */
    public class DownloadCallback implements DownloadListener {

        public File downloadFile;

        public DownloadCallback(File downloadFile) {
            this.downloadFile = downloadFile;
        }

        @Override
        public void onStart2() {

        }

        @Override
        public void onProgress(String fileId, long contentLen, long downloadLen, long remainTime) {
            downloadView.setVisibility(View.VISIBLE);
            sectorProgressView.setVisibility(View.VISIBLE);
            // contentLen is the total size and downloadLen the amount received so far, so the
            // sector fills in proportion.
            sectorProgressView.setProgress(contentLen, downloadLen);
        }

        @Override
        public void onComplete(String fileId) {
            // Once the activity is finishing, the overlay and the gallery save are skipped.
            if (isFinishing()) {
                return;
            }
            downloadView.setVisibility(View.GONE);
            sectorProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setClickable(true);
            playPauseButton.setActivated(true);
            seekBar.setActivated(true);
            seekBar.setEnabled(true);
            seekBar.setClickable(true);
            // Only the video key swaps videoPath to the downloaded file, so the repeated
            // saveToGallery takes the local branch. Later forward and cloud actions then use that
            // file too.
            if (fileId.equals(VIDEO_FILE_KEY)) {
                videoPath = downloadFile.getPath();
                saveToGallery();
            }
        }

        @Override
        public void onQueued(String fileId){
        }

        @Override
        public void onError3(String fileId, Throwable error) {
            downloadView.setVisibility(View.GONE);
            sectorProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setActivated(true);
            playPauseButton.setClickable(true);
            seekBar.setActivated(true);
            seekBar.setEnabled(true);
            seekBar.setClickable(true);
            if (fileId.equals(VIDEO_FILE_KEY)) {
                // Removes the partial download so nothing incomplete is left at the download path,
                // then reports the failure.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                ToastUtils2.showMessage(VideoViewActivity.this, "下载视频失败");
            }
        }

        @Override
        public void onPause2(String url) {
            if (url.equals(VIDEO_FILE_KEY)) {
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
            }
        }

        @Override
        public void onCancel(String url) {
            if (url.equals(VIDEO_FILE_KEY)) {
                downloadView.setVisibility(View.VISIBLE);
                sectorProgressView.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                playPauseButton.setClickable(false);
                playPauseButton.setActivated(false);
                seekBar.setActivated(false);
                seekBar.setEnabled(false);
                seekBar.setClickable(false);
            }
        }

        @Override
        public boolean onCheck(String fileId, Context context, long contentLen, long downloadLen) {
            return false;
        }
    }

    /**
     * The target path is derived from videoPath by PathUtils.getDownloadPath. A new
     * DownloadManager enqueues the task under VIDEO_FILE_KEY with DownloadCallback as its
     * listener.
     */
    private void downloadVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        String video_path = PathUtils.getDownloadPath(videoPath);
        File video_file = new File(video_path);
        dataLoader = new DownloadManager(getApplicationContext());
        dataLoader.enqueueWithListeners(VIDEO_FILE_KEY, videoPath, video_path, new DownloadCallback(video_file));
    }

    /**
     * Pauses the player if it is running but changes neither playerState nor playing, so the
     * polling thread keeps going and onResume does not treat this as a lifecycle pause.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        playPauseButton.setImageResource(R.drawable.video_view_pause);
    }

    /**
     * When ClassCastScreenManager reports state 1, a remote URL is handed to casting and the
     * activity finishes; a local path whose attachment carries objectId2 goes to handleAttVideo.
     * attachRenderView runs in every case.
     */
    public void startPlayback() {
        if (ClassCastScreenManager.getInstance().getState() == 1) {
            if (videoPath.startsWith("http") || videoPath.startsWith("https")) {
                ClassCastScreenManager.getInstance().startCast(this, videoPath, "", "", "", "");
                finish();
            } else {
                if (attachment != null && attachment.getAtt_video() != null) {
                    AttVideo video = attachment.getAtt_video();
                    if (!TextUtils.isEmpty(video.getObjectId2())) {
                        handleAttVideo(video);
                    }
                }
            }
        }
        attachRenderView();
    }

    public void releaseDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    public void updateTimeText(int progress, String currentTime, String totalTime) {
        currentTimeText.setText(currentTime);
        totalTimeText.setText(totalTime);
        seekBar.setEnabled(true);
        seekBar.setProgress(progress);
    }

    /**
     * A status of 1 means the result data holds a playable URL, which is cast before the activity
     * finishes. Any other status is ignored.
     */
    private void handleDownloadResult(Result result) {
        if (result.getStatus() == 1) {
            String downloadUrl = (String) result.getData();
            ClassCastScreenManager.getInstance().startCast(VideoViewActivity.this, downloadUrl, "", "", "", "");
            finish();
        }
    }

    /**
     * While playing it only rewinds to 0 without pausing. Otherwise it clears playing and runs the
     * full startPlayback path again.
     */
    public void togglePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            return;
        }
        playing = false;
        startPlayback();
    }

    /**
     * Example: seekTo(15000) during PREPARING stores 15000. onPrepared calls seekTo(15000) again,
     * the player is now ready, so it seeks and the pending value goes back to 0.
     */
    public void seekTo(int progress) {
        if (isPlayerReady()) {
            seekTime = System.currentTimeMillis();
            mediaPlayer.seekTo(progress);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = progress;
        }
    }

    private boolean isPlayerReady() {
        return mediaPlayer != null &&
                playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING;
    }

    /**
     * Resets the seek bar to 0 and disables it until the play button restores it. It keeps play
     * enabled, zeroes the time label and sends message 2 to show the controls, which also
     * schedules their auto-hide.
     */
    public void onPlaybackComplete() {
        progressValue = 0;
        seekBar.setProgress(progressValue);
        seekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        currentTimeText.setText("00:00");
        setLoadingVisible(false);
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Called from onPrepared and from every onProgressChanged. It resets the seek bar maximum to
     * the duration, enables the controls and redraws both time labels.
     */
    public void updateProgress(int progress) {
        seekBar.setMax((int) mediaPlayer.getDuration());
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        // Position and duration are truncated to int milliseconds, which covers about 24 days.
        int currentPosition = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;

        String currentTime = formatTime(currentPosition);
        String totalTime = formatTime(duration);
        updateTimeText(progress, currentTime, totalTime);
    }

    /**
     * Example: 125500 ms gives 2 minutes and 125500 % 60000 / 1000 = 5 seconds, so "02:05".
     * Minutes are not wrapped into hours, so 3725000 ms shows "62:05".
     */
    private String formatTime(int millis) {
        String time;
        int minutes = millis / (1000 * 60);
        int seconds = millis % (1000 * 60) / 1000;
        time = String.format("%02d:%02d", minutes, seconds);
        return time;
    }

    /**
     * Prepares the render view for a new source. With an existing player it detaches the display
     * and unregisters the callback first. It then reapplies the known size, sample aspect ratio
     * and rotation, centres the view, re-registers renderCallback and installs the long-press
     * popup.
     */
    public void attachRenderView() {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(renderCallback);
                videoContainer.removeView(renderView);
            }
        }

        if (renderView == null) {
            return;
        }
        renderView.setAspectRatio(0);
        // Only positive values are applied, so on the first call, before any video is known, the
        // view keeps its defaults.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderView.setLayoutParams(layoutParams);
        videoContainer.requestLayout();
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // show_bottom_panel, true by default, decides whether a long press opens the
                // popup; the event is consumed either way.
                if (showBottomPanel) {
                    showOptionsPopup();
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    public void showOptionsPopup() {
        if (optionsPopup == null) {
            initOptionsPopup();
        }
        optionsPopup.showAtLocation(renderView, Gravity.CENTER, 0, 0);
    }

    public void dismissOptionsPopup() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    /**
     * Always records PLAYING as the target but starts the player only when ready. Example: during
     * PREPARING only mediaState changes, and onPrepared later starts playback.
     */
    public void startPlayer() {
        if (isPlayerReady()) {
            mediaPlayer.start();
            playerState = STATE_PLAYING;
        }
        mediaState = STATE_PLAYING;
    }

    /**
     * Releases only a player that is currently playing; a paused or prepared player is left alone.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
        }
    }

    /**
     * Each call starts a new thread that sets playing and, every 500 ms, pushes the position into
     * the seek bar and hides the cover once it passes 0. It ends when playing is cleared or on any
     * exception, such as from mediaPlayer having become null.
     */
    public void startProgressUpdates() {
        new Thread() {
            @Override
            public void run() {
                try {
                    playing = true;
                    while (playing) {
                        int currentPosition = (int) mediaPlayer.getCurrentPosition();
                        if (currentPosition > 0) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coverImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        // Each setProgress triggers onProgressChanged, which calls updateProgress,
                        // so this loop also keeps the time labels current.
                        seekBar.setProgress(currentPosition);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns 0 instead of asking a player that is missing, preparing, idle or in error.
     */
    public int getCurrentPosition() {
        return isPlayerReady() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isMediaPlaying() {
        return isPlayerReady() && mediaPlayer.isPlaying();
    }

    /**
     * A null holder detaches the display instead of binding, so the player is never left pointing
     * at a stale surface.
     */
    private void bindRenderHolder(IMediaPlayer mp, VideoRenderManager.RenderTarget renderHolder) {
        if (mp == null) {
            return;
        }
        if (renderHolder == null) {
            mp.setDisplay(null);
            return;
        }
        renderHolder.bindToMediaPlayer(mp);
    }

    /**
     * Requires both a path and a surface holder, which is why onSurfaceCreated calls it. It
     * replaces any old player, gains audio focus, wires every listener, sends User-Agent and
     * Accept-Language headers with the source, binds the surface and prepares asynchronously;
     * onPrepared continues from there.
     */
    public void preparePlayer() {
        if (TextUtils.isEmpty(videoPath) || renderHolder == null) {
            return;
        }

        // false keeps mediaState, so a PLAYING target set before re-creation still starts the new
        // player once it is prepared.
        releasePlayer(false);

        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested without a listener and given up again in releasePlayer.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferPercent = 0;
            String finalPath = videoPath;
            String userAgent = HttpUtils2.USER_AGENT;
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            headers.put("Accept-Language", AcceptLanguageUtil.getAcceptLanguage());
            mediaPlayer.setDataSource(finalPath, headers);
            bindRenderHolder(mediaPlayer, renderHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            startTime = System.currentTimeMillis();
            mediaPlayer.prepareAsync();
            playerState = STATE_PREPARING;
        } catch (IOException ex) {
            playerState = STATE_ERROR;
            mediaState = STATE_ERROR;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            playerState = STATE_ERROR;
            mediaState = STATE_ERROR;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * Resets and releases the player and returns playerState to IDLE. The target state is cleared
     * only when asked, as onDestroy does. Audio focus is abandoned only if a player existed.
     */
    public void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            if (cleartargetstate) {
                mediaState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Runs for user drags and for programmatic setProgress calls from the polling thread alike. It
     * clamps to the duration and refreshes the labels; the actual seek waits for
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            // Example: progress 61000 with a 60000 ms duration is clamped to 60000 and written
            // back to the bar.
            if (progress > mediaPlayer.getDuration()) {
                progress = (int) mediaPlayer.getDuration();
                seekBar.setProgress(progress);
            }
            updateProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks to wherever the thumb was released, capped at the duration, so a drag causes one seek
     * rather than one per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getId();
        progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            if (progress < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Fills the loader's Result through fetchVideoUrl, but only when the loader carries
     * LOADER_ID_VIDEO.
     */
    public class VideoLoadingListener implements DataLoader.OnLoadingListener {

        public AttVideo attVideo;

        public VideoLoadingListener(AttVideo attVideo) {
            this.attVideo = attVideo;
        }

        @Override
        public void onLoadingInBackground(DataLoader dataLoader, Result result) {
            if (dataLoader.getId() == LOADER_ID_VIDEO) {
                fetchVideoUrl(result, attVideo);
            }
        }
    }

    /**
     * onCreateLoader wraps the args in a DataLoader carrying a VideoLoadingListener.
     * onLoadFinished destroys the loader, so a later start with the same id gets a fresh one, then
     * passes the Result to handleDownloadResult.
     */
    public class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public AttVideo attVideo;

        public VideoLoaderCallbacks(AttVideo attVideo) {
            this.attVideo = attVideo;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_ID_VIDEO) {
                handleDownloadResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(VideoViewActivity.this, args);
            dataLoader.setOnLoadingListener(new VideoLoadingListener(attVideo));
            return dataLoader;
        }

    }

    /**
     * Makes blocking HTTP calls. It first fetches a token, and only if that response's "result" is
     * true builds the play URL from the account puid, resid, objectId2 and token, then parses the
     * reply. A missing resid sets status 0 with a retry message; exceptions are printed and leave
     * result as it was.
     */
    private void fetchVideoUrl(Result result, AttVideo currentAttVideo) {
        if (currentAttVideo == null) return;
        String resid = null;
        resid = currentAttVideo.getResid();
        String url = null;
        if (!StringUtils.isEmpty(resid)) {
            String validUrl = ApiUrls.userValidTokenUrl();
            try {
                validUrl = HttpHelper.get(validUrl);
                JSONObject json = new JSONObject(validUrl);
                if (json.optBoolean("result")) {
                    String token = json.optString("_token");
                    url = ApiUrls.videoPlayUrl(AccountManager.getInstance().getAccount().getPuid(), resid, currentAttVideo.getObjectId2(), token);
                    String response = HttpHelper.get(url);
                    parseVideoUrl(result, response);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result.setStatus(0);
            result.setMessage("暂时无法播放，请稍后再试….");
        }
    }

    /**
     * Prefers the "hd" URL and falls back to "sd". Example: data {"hd":"","sd":"u"} gives status 1
     * with data "u". Both empty gives status 0. A false "result" copies "msg" into the message
     * without setting a status.
     */
    private void parseVideoUrl(Result result, String response) throws JSONException {
        JSONObject data = new JSONObject(response);
        if (data.optBoolean("result")) {
            JSONObject object = data.optJSONObject("data");
            String downloadUrl = object.optString("hd");
            if (StringUtils.isEmpty(downloadUrl)) {
                downloadUrl = object.optString("sd");
                if (StringUtils.isEmpty(downloadUrl)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(downloadUrl);
                }
            } else {
                result.setStatus(1);
                result.setData(downloadUrl);
            }
        } else {
            result.setMessage(data.optString("msg"));
        }
    }

    private void handleAttVideo(AttVideo video) {

    }


    @Override
    public void onStart() {
        // Lifecycle reporting only: the start, restart and stop hooks only inform the monitoring
        // agent, and all player handling lives in onResume, onPause and onDestroy.
        NBSApplicationStateMonitor.getInstance().activityStarted(VideoViewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns( VideoViewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VideoViewActivity.class.getName());
        super.onStop();
    }

}
