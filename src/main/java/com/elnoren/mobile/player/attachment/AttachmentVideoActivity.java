/*
 * Plays a video attachment passed in the launching intent, and offers saving it to the gallery or
 * a cloud folder, forwarding it, screenshots and bullet comments (danmaku) over the video.
 * onCreate builds the player UI in initPlayer, then startPlayback shows a cover image, asks
 * AttachmentVideoPlayHelper to resolve the stream URLs and loads the danmaku for the attachment.
 * Resolved URLs either go to screen casting, which closes the activity, or become a VideoItem with
 * an HD entry and an optional SD entry that drives the player. That videoItem is shared state: the
 * save, forward and play-error paths read their URLs from it, and remote URLs are first downloaded
 * with okdownload into videoFile and then saved. Anonymous listeners reach private members through
 * public static wrappers that take the activity as an argument, and the lifecycle callbacks pause,
 * resume and release the player, the fullscreen helper and the danmaku manager, with tracing calls
 * around them.
 */
package com.elnoren.mobile.player.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.google.gson.Gson;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.lib.base.http.AcceptLanguageUtil;
import app.main.base.statusbar.StatusBarUtil;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.media.store.MediaStoreUtils;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import cloud.belrafen.repo.IllegalParamsSubmitter;
import app.note.launch.NoteLauncher;
import app.attachment.player.AttachmentVideoPlayHelper;
import app.main.mobile.player.danmu.DanmakuManager;
import app.core.main.profile.settings.SwitchSettings;
import app.startup.api.AttachmentConverter;
import app.options.ActionSheet;
import app.base.player.media.callback.BitmapCallback;
import lib.media.video.api.listener.LockClickListener;
import lib.media.video.api.listener.PlayerEventListener;
import app.video.player.danmu.DanmuManager;
import app.video.player.danmu.DanmuListener;
import app.main.player.danmu.DanmuSettings;
import lib.media.video.api.listener.WifiDialogListener;
import app.player.orientation.FullscreenHelper;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation and the trace calls in onCreate, onResume, onRestart, onStart and onStop feed the
 * tracing agent; they do not change playback behaviour.
 */
@NBSInstrumented
public class AttachmentVideoActivity extends BaseActivity {
    /**
     * Looked up in initPlayer, which runs in onCreate before anything else uses it; onPause,
     * onResume and onDestroy dereference it without a null check.
     */
    public ExtendVideoPlayer videoPlayer;
    /**
     * Wraps the player for fullscreen and rotation; rotation starts disabled and is switched only
     * by the lock button listener.
     */
    public FullscreenHelper screenHelper;
    /**
     * Obtained from DanmakuManager.getInstance with the application context, so it may be shared
     * beyond this activity; onDestroy releases it.
     */
    public DanmakuManager danmakuManager;
    /**
     * Download target for the current save; downloadOrOpenVideo overwrites it on each call and the
     * download listener reads it back through getVideoFile, so the most recent request decides
     * which file is saved.
     */
    public File videoFile;
    /**
     * Stays null until playVideo builds it from the resolved URLs; saving and forwarding check it
     * first, while onPlayError reads it directly.
     */
    public VideoItem videoItem;
    /**
     * Read from the "videoAttachment" extra; the activity finishes in onCreate when it is missing.
     */
    public Attachment attachment;
    public Handler handler = new Handler();
    /**
     * Counts player errors; it is compared against 3 in onPlayError and increments on every error,
     * including after the limit is reached.
     */
    public int transcodeRetryCount = 0;
    /**
     * Most recent okdownload task; kept so onBackPressed can cancel it.
     */
    public com.liulishuo.okdownload.DownloadTask downloadTask;
    /**
     * Resolves playable URLs for the attachment and reports them through the PlaybackCallback set
     * in startPlayback.
     */
    public AttachmentVideoPlayHelper addressLoader;
    public NBSTraceUnit _nbs_trace;

    /**
     * initPlayer runs before the extras are read because startPlayback needs the player and
     * listeners in place. With no extras or no parcelable attachment the activity finishes; an
     * attachment with none of the video, cloud-file or note-video parts leaves the activity open
     * with an idle player.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AttachmentVideoActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Black status bar and, on API 23 and later, a black navigation bar to match the player
        // background.
        StatusBarUtil.setStatusBarColor(getWindow(), Color.BLACK, false);
        applyNavigationBarColor(this);
        setContentView(R.layout.activity_normal_video);
        Bundle bundle = getIntent().getExtras();
        // Must exist before startPlayback, which sets its callback and calls playAttachment on it.
        addressLoader = new AttachmentVideoPlayHelper(this);
        initPlayer();
        if (bundle != null) {
            attachment = bundle.getParcelable("videoAttachment");
            if (attachment == null) {
                finish();
            } else {
                // Only these three attachment parts can be played; startPlayback repeats the same
                // check before doing any work.
                if (attachment.getAtt_video() != null ||
                        attachment.getAtt_dalnetia() != null ||
                        attachment.getAtt_noteVideo() != null) {
                    startPlayback();
                }
            }
        } else {
            finish();
        }
        // Closes the create trace opened by startTracing at the top of the method.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Connects every control of the player to this activity: back, fullscreen, playback events,
     * lock, screenshot, share, the Wi-Fi prompt and the danmaku switch. Inner classes reach the
     * activity's fields through the static accessors near the end of the class. It ends by
     * attaching the danmaku manager to the player's own DanmuManager.
     */
    private void initPlayer() {
        videoPlayer = (ExtendVideoPlayer) findViewById(R.id.videoPlayer);
        // Back goes through handleBackPress so that the fullscreen layout is cleared before the
        // activity is left.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackFromPlayer(AttachmentVideoActivity.this);
            }
        });

        screenHelper = new FullscreenHelper(this, videoPlayer);
        // Starts with rotation off; the lock listener below turns it on when the controls are
        // unlocked.
        screenHelper.setRotateEnabled(false);

        videoPlayer.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenHelper(AttachmentVideoActivity.this).toggleFullscreen();
            }
        });

        // onBackPressed clears this callback so that completion, error and prepare events do not
        // run while the activity is closing.
        videoPlayer.setVideoAllCallBack(new PlayerEventListener() {
            @Override
            public void onAutoComplete(String s, Object... objects) {
                if (getDanmakuManager(AttachmentVideoActivity.this) != null) {
                    getDanmakuManager(AttachmentVideoActivity.this).stop();
                }
            }

            @Override
            public void onComplete(String s, Object... objects) {
                if (getDanmakuManager(AttachmentVideoActivity.this) != null) {
                    getDanmakuManager(AttachmentVideoActivity.this).stop();
                }
            }

            // Retry on error: with transcodeRetryCount at 0, 1 or 2 the source is rebuilt from
            // videoItem with "SD" as the default clarity and playback restarts; from the fourth
            // error on (count 3 and above) only a short toast saying the video is still
            // transcoding appears. The count is incremented after either branch.
            @Override
            public void onPlayError(String s, Object... objects) {
                if (getTranscodeRetryCount(AttachmentVideoActivity.this) < 3) {
                    // The "SD" entry in videoItem is the one buildVideoItem creates from the HLS
                    // HD URL, and it exists only when that URL was not blank.
                    getVideoPlayer(AttachmentVideoActivity.this).setDefaultClarity("SD");
                    getVideoPlayer(AttachmentVideoActivity.this).
                            setVideoSource(getVideoItem(AttachmentVideoActivity.this),
                                    false, getVideoItem(AttachmentVideoActivity.this).getName());
                    getVideoPlayer(AttachmentVideoActivity.this).startPlayLogic();
                } else {
                    ToastUtils2.showShort(AttachmentVideoActivity.this, "转码中");
                }
                AttachmentVideoActivity.incrementTranscodeRetryCount(AttachmentVideoActivity.this);
            }

            // Danmaku are prepared and then started at the player's current position so the
            // comments line up with the video. The screenshot button becomes visible only once the
            // video is prepared, since before that there is no frame to capture.
            @Override
            public void onPrepared(String s, Object... objects) {
                if (getDanmakuManager(AttachmentVideoActivity.this) != null
                        && getDanmakuManager(AttachmentVideoActivity.this).isEnabled()) {
                    getDanmakuManager(AttachmentVideoActivity.this).prepare(getVideoPlayer(AttachmentVideoActivity.this).getCurrentPositionWhenPlaying());
                }
                getVideoPlayer(AttachmentVideoActivity.this).getShotScreenButton().setVisibility(View.VISIBLE);
                if (getDanmakuManager(AttachmentVideoActivity.this) != null && getDanmakuManager(AttachmentVideoActivity.this).isEnabled()) {
                    getDanmakuManager(AttachmentVideoActivity.this).start(getVideoPlayer(AttachmentVideoActivity.this).getCurrentPositionWhenPlaying());
                }
            }

            @Override
            public void onStartPrepared(String s, Object... objects) {
                // Removes the cover layout installed by showThumbnail so it no longer sits over
                // the video once preparation begins.
                getVideoPlayer(AttachmentVideoActivity.this).getThumbImageViewLayout().removeAllViews();;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                // A long press opens the save menu built by showShareMenu.
                showShareMenuAction(AttachmentVideoActivity.this);
            }
        });

        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the controls disables rotation and unlocking enables it, so rotation
                // stays on after the first unlock even though initPlayer starts with it off.
                getScreenHelper(AttachmentVideoActivity.this).setRotateEnabled(!lock);
            }
        });

        videoPlayer.setShotscreenEnable(true);
        // Each click registers a fresh BitmapCallback on the player; a frame is saved only when a
        // non-null bitmap is delivered to it.
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoPlayer(AttachmentVideoActivity.this).setBitmapCallback(new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        if (bitmap != null) {
                            saveScreenshotAction(AttachmentVideoActivity.this, bitmap);
                        }
                    }
                });
            }
        });

        videoPlayer.setShowCenterPlayButton(true);
        videoPlayer.setIsTouchWiget(true);

        // The share button is optional in the player layout, so it is shown and wired only when
        // present.
        if (videoPlayer.getShareButton() != null) {
            videoPlayer.getShareButton().setVisibility(View.VISIBLE);
            videoPlayer.getShareButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardVideoAction(AttachmentVideoActivity.this);
                }
            });
        }

        // Confirming the mobile-data prompt adds nothing here; cancelling it closes the activity.
        videoPlayer.setWifiDialogClickListener(new WifiDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                AttachmentVideoActivity.this.finish();
            }
        });

        // Reuses the id rules of loadDanmaku, taking the first part present in the order video,
        // cloud file, note video; the cloud file supplies getFileId, not getObjectId. Both places
        // must change together, or switching and loading would address different danmaku sets.
        videoPlayer.setDanmuListener(new DanmuListener() {
            @Override
            public void onDanmuSwitched(boolean isEnable) {
                String objectId = "";
                String resid = "";
                if (getAttachment(AttachmentVideoActivity.this).getAtt_video() != null) {
                    objectId = getAttachment(AttachmentVideoActivity.this).getAtt_video().getObjectId2();
                    resid = getAttachment(AttachmentVideoActivity.this).getAtt_video().getResid();
                } else if (getAttachment(AttachmentVideoActivity.this).getAtt_dalnetia() != null) {
                    objectId = getAttachment(AttachmentVideoActivity.this).getAtt_dalnetia().getFileId();
                    resid = getAttachment(AttachmentVideoActivity.this).getAtt_dalnetia().getResid();
                } else if (getAttachment(AttachmentVideoActivity.this).getAtt_noteVideo() != null) {
                    objectId = getAttachment(AttachmentVideoActivity.this).getAtt_noteVideo().getObjectId2();
                    resid = getAttachment(AttachmentVideoActivity.this).getAtt_noteVideo().getResid();
                }

                if (danmakuManager != null) {
                    danmakuManager.switchDanmu(getApplicationContext(), objectId, resid, isEnable);
                }
            }

            @Override
            public void onWriteDanmuClick() {
                if (danmakuManager != null) {
                    danmakuManager.showSendDialog(AttachmentVideoActivity.this);
                }
            }
        });
        // Passing the player's own DanmuManager makes the comments render in the player's overlay.
        initDanmaku(videoPlayer.getDanmuManager());
    }

    /**
     * The cover is requested first so something is shown while the URLs resolve. The callback is
     * installed before playAttachment is triggered, and the loading view stays visible until play
     * or onError hides it. URL resolution waits for the storage permission result, which arrives
     * asynchronously, while loadDanmaku runs at once without waiting for it.
     */
    private void startPlayback() {
        loadThumbnail();

        if (attachment.getAtt_video() != null ||
                attachment.getAtt_dalnetia() != null ||
                attachment.getAtt_noteVideo() != null) {

            videoPlayer.getLoadingView().setVisibility(View.VISIBLE);

            addressLoader.setCallback(new AttachmentVideoPlayHelper.PlaybackCallback() {
                @Override
                public void play(String HDUrl, String SDUrl, String HLSHDUrl, String HLSSDUrl) {
                    getVideoPlayer(AttachmentVideoActivity.this).getLoadingView().setVisibility(View.GONE);
                    if (AttachmentVideoActivity.canCastToScreenAction(AttachmentVideoActivity.this, HDUrl, SDUrl, HLSHDUrl, HLSSDUrl)) {
                        AttachmentVideoActivity.castToScreenAction(AttachmentVideoActivity.this, HDUrl, SDUrl, HLSHDUrl, HLSSDUrl);
                    } else {
                        AttachmentVideoActivity.playVideoUrlsAction(AttachmentVideoActivity.this, HDUrl, SDUrl, HLSHDUrl);
                    }
                }

                @Override
                public void onError() {
                    getVideoPlayer(AttachmentVideoActivity.this).getLoadingView().setVisibility(View.GONE);
                }
            });

            // RxPermissions emits one Boolean for the request; on denial only a toast is shown and
            // no URLs are resolved.
            com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
            requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                        if (granted) {
                            addressLoader.playAttachment(AttachmentVideoActivity.this, this.attachment);
                        } else {
                            ToastUtils2.show(this, getResources().getString(R.string.public_permission_external_storage_failed));
                        }
                    });
            loadDanmaku();
        }
    }

    /**
     * Does nothing without a player. Danmaku are marked enabled in the player UI but not
     * auto-shown, and the manager gets a self-checker that flags comments whose tag under key 1 is
     * a DanmakuTagModel sent by the signed-in account.
     */
    private void initDanmaku(DanmuManager danmuManager) {
        if (videoPlayer == null) {
            return;
        }
        danmakuManager = DanmakuManager.getInstance(getApplicationContext());
        videoPlayer.setDanmuEnabled(true, false);
        danmakuManager.setAutoShow(false);
        danmakuManager.attach(AttachmentVideoActivity.this, danmuManager,
                new DanmuSettings.SelfChecker() {
                    @Override
                    public boolean isSelf(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
                        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                        Object tag = danmaku.getTag(1);
                        // Comments without that tag, or with a tag of another type, count as not
                        // the user's own.
                        if (tag != null && tag instanceof DanmakuTagModel) {
                            return StringUtils3.isEqual(uid, ((DanmakuTagModel) tag).getSendUid());
                        }
                        return false;
                    }
                });
        // The bridge lets the manager read the play position and pause or resume the player; pause
        // and resume act only while the player reports a playing state.
        danmakuManager.setPlayerBridge(new DanmakuManager.PlayerBridge() {
            @Override
            public long getCurrentPosition() {
                return getVideoPlayer(AttachmentVideoActivity.this).getCurrentPositionWhenPlaying();
            }

            @Override
            public void resumePlayer() {
                if (getVideoPlayer(AttachmentVideoActivity.this) != null && getVideoPlayer(AttachmentVideoActivity.this).isInPlayingState()) {
                    getVideoPlayer(AttachmentVideoActivity.this).onVideoResume();
                }
            }

            @Override
            public void pausePlayer() {
                if (getVideoPlayer(AttachmentVideoActivity.this) != null && getVideoPlayer(AttachmentVideoActivity.this).isInPlayingState()) {
                    getVideoPlayer(AttachmentVideoActivity.this).onVideoPause();
                }
            }

            @Override
            public boolean isFullscreen() {
                return getVideoPlayer(AttachmentVideoActivity.this).isFullscreen();
            }

            // The isEnable argument is not used: the player's own switch is flipped, so the
            // manager and the player must already agree on the current state.
            @Override
            public void onDanmuToggled(boolean isEnable) {
                getVideoPlayer(AttachmentVideoActivity.this).toggleDanmu();
            }

            @Override
            public void showReportView(VideoReportView reportView) {
                // Replaces whatever is in the player's upper view with the report view and makes
                // the upper view visible.
                if (reportView != null || getVideoPlayer(AttachmentVideoActivity.this).getUpperView() != null) {
                    getVideoPlayer(AttachmentVideoActivity.this).getUpperView().removeAllViews();
                    getVideoPlayer(AttachmentVideoActivity.this).getUpperView().addView(reportView);
                    getVideoPlayer(AttachmentVideoActivity.this).getUpperView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs after the storage permission is granted. The HD URL is preferred and the SD URL is the
     * fallback; an http-prefixed URL pauses playback and goes through downloadOrOpenVideo with
     * type 2 (gallery), anything else is treated as a local path. With no videoItem nothing
     * happens, and a blank URL shows the gallery-failure toast.
     */
    private void saveVideoToAlbum() {
        com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                    if (granted) {
                        if (videoItem != null) {
                            String url = findHdUrl();
                            if (StringUtils3.isBlank(url)) {
                                url = findSdUrl();
                            }

                            if (!StringUtils3.isBlank(url)) {
                                // Any URL starting with "http", including "https", counts as
                                // remote.
                                if (url.startsWith("http") || url.startsWith("https")) {
                                    videoPlayer.onVideoPause();
                                    downloadOrOpenVideo(url, 2);
                                } else {
                                    saveVideoToGallery(url);
                                }
                            } else {
                                ToastUtils2.show(this, getResources().getString(R.string.save_gallery_failed));
                            }
                        }
                    } else {
                        ToastUtils2.show(this, getResources().getString(R.string.public_permission_external_storage_failed));
                    }
                });
    }

    /**
     * With an attachment that has a video part, the folder chooser saves the attachment record
     * itself, with no download; an attachment with only a cloud-file or note-video part does
     * nothing here. Only when attachment is null does the permission branch run, which uses the HD
     * URL alone with no SD fallback and saves with type 1 (cloud).
     */
    private void saveVideoToCloud() {
        if (attachment != null) {
            if (attachment.getAtt_video() != null) {
                CloudFolderChooser.openChooser(this, new CloudFolderChooser.FolderChooseListener() {
                    @Override
                    public void onChosen(DalneTiaFile1 parentFile, DalneTiaFile1 diskFile) {
                        // The saver's message is shown as a long toast whatever the result code.
                        DalneTiaSaver.getInstance(AttachmentVideoActivity.this).
                                saveAttachment(AttachmentVideoActivity.this, getAttachment(AttachmentVideoActivity.this),
                                        parentFile, diskFile, new DalneTiaSaver.ResultListener2() {
                                    @Override
                                    public void onResult(int result, String msg) {
                                        ToastUtils2.showLong(AttachmentVideoActivity.this, msg);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
            requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                        if (granted) {
                            if (videoItem != null) {
                                String url = findHdUrl();

                                if (!StringUtils3.isBlank(url)) {
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        videoPlayer.onVideoPause();
                                        downloadOrOpenVideo(url, 1);
                                    } else {
                                        saveLocalFileToCloud(url);
                                    }
                                } else {
                                    // A blank HD URL in this branch shows the storage-permission
                                    // message rather than a separate one.
                                    ToastUtils2.show(this, getResources().getString(R.string.public_permission_external_storage_failed));
                                }
                            }
                        } else {
                            ToastUtils2.show(this, getResources().getString(R.string.public_permission_external_storage_failed));
                        }
                    });
        }
    }

    /**
     * Picks the first non-empty cover among the video cover, the cloud-file thumbnail and the
     * note-video cover, in that order. The thumbnail layout is hidden until a bitmap arrives. A
     * cached file for the URL is loaded from disk when it exists, otherwise the URL itself is
     * loaded, both through Glide with resource disk caching, placeholder and error drawables and
     * centre cropping.
     */
    private void loadThumbnail() {
        if (attachment == null) {
            return;
        }

        AttVideo attachVideo = attachment.getAtt_video();
        AttDalneTiaFile attachCloudFile = attachment.getAtt_dalnetia();
        AttNoteVideo attachNoteVideo = attachment.getAtt_noteVideo();

        if (attachVideo == null &&
                attachCloudFile == null &&
                attachNoteVideo == null) {
            return;
        }

        // Hidden here and made visible again only by showThumbnail, so a failed load leaves no
        // stale cover.
        videoPlayer.getThumbImageViewLayout().setVisibility(View.GONE);
        String thumbPath = "";
        String thumbUrl = "";

        if (attachVideo != null && !StringUtils3.isEmpty(attachVideo.getCoverUrl())) {
            thumbUrl = attachVideo.getCoverUrl();
            thumbPath = PathUtils.getCachedImagePath(attachVideo.getCoverUrl());
        } else if (attachCloudFile != null && !StringUtils3.isEmpty(attachCloudFile.getThumbnail())) {
            thumbUrl = attachCloudFile.getThumbnail();
            thumbPath = PathUtils.getCachedImagePath(attachCloudFile.getThumbnail());
        } else if (attachNoteVideo != null && !StringUtils3.isEmpty(attachNoteVideo.getCoverUrl())) {
            thumbUrl = attachNoteVideo.getCoverUrl();
            thumbPath = PathUtils.getCachedImagePath(attachNoteVideo.getCoverUrl());
        }

        // The cache path is derived from the URL; when that path is blank the method stops even if
        // a URL was found.
        if (StringUtils3.isBlank(thumbPath)) {
            return;
        }

        File file = new File(thumbPath);
        // A path that is not an existing regular file falls through to loading the URL over the
        // network.
        if (!StringUtils3.isBlank(thumbPath) && file.isFile()) {
            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image).centerCrop();
            com.bumptech.glide.Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(file).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap t, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                    // The Glide target can fire after the activity is gone, so the bitmap is
                    // ignored once the activity is destroyed, and recycled bitmaps are skipped.
                    if (!CommonUtils2.isActivityDestroyed(AttachmentVideoActivity.this)) {
                        if (t != null && !t.isRecycled()) {
                            showThumbnailAction(AttachmentVideoActivity.this, t);
                        }
                    }
                }
            });
        } else if (!StringUtils3.isBlank(thumbUrl)) {
            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image).centerCrop();
            com.bumptech.glide.Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(thumbUrl).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap t, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                    if (!CommonUtils2.isActivityDestroyed(AttachmentVideoActivity.this)) {
                        if (t != null && !t.isRecycled()) {
                            showThumbnailAction(AttachmentVideoActivity.this, t);
                        }
                    }
                }
            });
        }
    }

    /**
     * Scales the cover to fill the screen along its longer side and centres it in a new layout
     * handed to the player. Landscape: 1920x1080 on a 1080-wide screen gives scale 0.5625 and
     * about 1080x608. Portrait: 720x1280 on a 2160-high screen gives scale 1.6875 and 1215x2160.
     */
    private void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 0;
        if (width > height) {
            scale = (float)DisplayUtils.getScreenWidth(getApplicationContext()) / width;
        } else {
            scale = (float)DisplayUtils.getScreenHeight(getApplicationContext()) / height;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The matrix applies the scale with filtering; the result is a new bitmap and the image
        // view below is given exactly its size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView thumbnailImg = new ImageView(this);
        thumbnailImg.setImageBitmap(bitmap);
        thumbnailImg.setLayoutParams(layoutParams);
        layout.addView(thumbnailImg);

        // onStartPrepared later clears this layout so the cover does not cover the playing video.
        videoPlayer.setThumbImageView(layout);
        videoPlayer.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Items are matched by their displayed text, so the labels compared here must be the same
     * strings that buildSaveOptions adds. The listener is set after showAt and takes effect for
     * later clicks.
     */
    private void showShareMenu() {
        ActionSheet sheet = new ActionSheet();
        List<String> actions = buildSaveOptions();

        sheet.setItems(this, actions);
        sheet.showAt(videoPlayer);

        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String value) {
                if (StringUtils3.isEqual(value, getResources().getString(R.string.save_cloud))) {
                    saveToCloudAction(AttachmentVideoActivity.this);
                } else if (StringUtils3.isEqual(value, getResources().getString(R.string.save_image_to_gallery))) {
                    saveToAlbumAction(AttachmentVideoActivity.this);
                } else if (StringUtils3.isEqual(value, getResources().getString(R.string.grouplist_forward))) {
                    forwardVideoAction(AttachmentVideoActivity.this);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * "Save to cloud" is always offered; the gallery option appears only when the save-video
     * switch setting is on for this context.
     */
    private List<String> buildSaveOptions() {
        List<String> actions = new ArrayList<>();
        actions.add(getResources().getString(R.string.save_cloud));
        if (SwitchSettings.getInstance().isSaveVideoEnabled(this)) {
            actions.add(getResources().getString(R.string.save_image_to_gallery));
        }
        return actions;
    }

    /**
     * Releases the player, then the fullscreen helper and the shared danmaku manager; the player
     * was created in onCreate, so it is released without a null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.onReleaseVideo();

        if (screenHelper != null) {
            screenHelper.release();
        }

        if (danmakuManager != null) {
            danmakuManager.release();
        }
    }

    /**
     * The back key is consumed here so handleBackPress can clear the fullscreen layout before
     * leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing with the activity keeps the video from playing in the background; onResume
        // resumes it.
        videoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AttachmentVideoActivity.class.getName());
        super.onResume();
        videoPlayer.onVideoResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AttachmentVideoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AttachmentVideoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AttachmentVideoActivity.class.getName());
        super.onStop();
    }

    /**
     * The download path is derived from the URL, so a URL already downloaded is reused without
     * fetching it again. Type 2 saves to the gallery and any other type to a cloud folder;
     * videoFile is set first because downloadVideo writes to it and its listener reads it.
     */
    private void downloadOrOpenVideo(String url, int type) {
        String filePath =  PathUtils.getDownloadPath(url);
        videoFile = new File(filePath);
        if (videoFile != null && videoFile.exists() ) {
            if (type == 2) {
                saveVideoToGallery(videoFile.getAbsolutePath());
            } else {
                saveLocalFileToCloud(videoFile.getAbsolutePath());
            }
        } else {
            downloadVideo(url, type);
        }
    }

    /**
     * Needs a videoItem with an address and a clarity list; the HD URL is preferred, SD is the
     * fallback, and a blank result does nothing. A note video is replaced by the attachment parsed
     * from its sub-object JSON when that JSON is not empty. A video part is forwarded with the URL
     * as local path and its cover as image and thumbnail; a cloud-file part is forwarded with
     * source type 18. Afterwards the name and object id are submitted for the current account when
     * the id is not empty.
     */
    private void forwardVideo() {
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null) {
            ToastUtils2.showLong(this, "视频不存在!");
            return;
        }

        if (videoItem != null) {
            String url =  findHdUrl();

            if (StringUtils3.isBlank(url)) {
                url = findSdUrl();
            }

            if (!StringUtils3.isBlank(url)) {
                ArrayList<Attachment> att_list = new ArrayList<>();
                Attachment att = attachment;

                if (att != null) {
                    if (att.getAtt_noteVideo() != null) {
                        String strJson = attachment.getAtt_noteVideo().getSubObjectJsonString();
                        if (!StringUtils3.isEmpty(strJson)) {
                            Gson gson = GsonProvider.getGson();
                            // TypeToken gives Gson the runtime type to build from the note's
                            // embedded JSON.
                            Type type = new com.google.gson.reflect.TypeToken<Attachment>() {}.getType();
                            att = gson.fromJson(strJson, type);
                        }
                    }

                    // A parse result of null ends the method before anything is forwarded or
                    // submitted.
                    if (att == null) {
                        return;
                    }

                    String name = "";
                    String objectId = "";
                    if (att.getAtt_video() != null) {
                        objectId = att.getAtt_video().getObjectId2();
                        name = att.getAtt_video().getFileTitle();
                        att_list.add(att);
                        List<ForwardVideoInfo> mForwardVideoList = new ArrayList<>();
                        ForwardVideoInfo forwardVideo = new ForwardVideoInfo();
                        forwardVideo.setLocalPath(url);
                        forwardVideo.setImgUrl(att.getAtt_video().getCoverUrl());
                        forwardVideo.setThumbnailUrl(att.getAtt_video().getCoverUrl());
                        mForwardVideoList.add(forwardVideo);
                        SourceData source = new SourceData();
                        source.setVideoInfoList(mForwardVideoList);
                        AttachmentConverter.forward(this, 3, source, att_list, 0);
                    } else if (att.getAtt_dalnetia() != null) {
                        objectId = att.getAtt_dalnetia().getObjectId();
                        name = att.getAtt_dalnetia().getName();
                        SourceData source = new SourceData();
                        source.setSourceType(18);
                        att_list.add(att);
                        AttachmentConverter.forward(this, 1, source, att_list, 0);
                    }

                    // An attachment with neither a video nor a cloud-file part leaves objectId
                    // empty, so nothing is forwarded and nothing is submitted.
                    List<IllegalParams> illegalParams = new ArrayList<>();
                    IllegalParams illegalParam = new IllegalParams();
                    illegalParam.setFileName(name);
                    illegalParam.setObjectId(objectId);
                    illegalParams.add(illegalParam);
                    if (StringUtils2.isNotEmpty(objectId)) {
                        IllegalParamsSubmitter.getInstance().submitIllegalParams(AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getFid(), illegalParams);
                    }
                }

            }
        }
    }

    /**
     * Leaves the activity unless the fullscreen helper exists and reports screen type 0, in which
     * case only the player's fullscreen layout is cleared and the activity stays.
     */
    private void handleBackPress() {
        if (screenHelper == null || screenHelper.getScreenType() != 0) {
            onBackPressed();
        } else {
            videoPlayer.clearFullscreenLayout();
        }
    }

    /**
     * Cancelling the download first stops its listener from saving after the user leaves; clearing
     * the player callback stops retries and danmaku calls while the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    /**
     * Downloads the URL into videoFile with the app's User-Agent and Accept-Language headers,
     * given as lists because okdownload takes multi-valued header maps. The filename comes from
     * videoItem; progress callbacks come at most every 30 ms; setPassIfAlreadyCompleted(false)
     * forces a fresh transfer; one connection is used. Only taskEnd acts: COMPLETED with an
     * existing file saves to the gallery for type 2 and to the cloud otherwise, ERROR shows error
     * toast 1001, and other causes such as cancellation do nothing.
     */
    private void downloadVideo(String url, int type) {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgent = new ArrayList<>();
        userAgent.add(HttpUtils2.USER_AGENT);
        List<String> userLanguage = new ArrayList<>();
        userLanguage.add(AcceptLanguageUtil.getAcceptLanguage());
        headers.put("User-Agent", userAgent);
        headers.put("Accept-Language", userLanguage);

        downloadTask = new com.liulishuo.okdownload.DownloadTask.Builder(url, videoFile)
                .setFilename(videoItem.getFileName())
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .setConnectionCount(1)
                .build();
        downloadTask.enqueue(new com.liulishuo.okdownload.DownloadListener() {
            @Override
            public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            }

            @Override
            public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // The file is checked again because the transfer ends asynchronously and videoFile
                // may have been replaced by a later request.
                if (cause == EndCause.COMPLETED) {
                    if (getVideoFile(AttachmentVideoActivity.this) != null && getVideoFile(AttachmentVideoActivity.this).exists() ) {
                        if (type == 2) {
                            AttachmentVideoActivity.saveVideoToGalleryAction(AttachmentVideoActivity.this,
                                    getVideoFile(AttachmentVideoActivity.this).getAbsolutePath());
                        } else {
                            AttachmentVideoActivity.saveLocalToCloudAction(AttachmentVideoActivity.this,
                                        getVideoFile(AttachmentVideoActivity.this).getAbsolutePath());
                        }
                    }
                } else if (cause == EndCause.ERROR) {
                    ToastUtils2.show(AttachmentVideoActivity.this, "保存失败,错误码1001");
                }
            }

            @Override
            public void connectTrialEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void downloadFromBreakpoint(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {

            }

            @Override
            public void fetchStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset) {

            }

            @Override
            public void fetchProgress(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset) {

            }

            @Override
            public void fetchEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, long requestedLength) {

            }

            @Override
            public void connectTrialStart(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void downloadFromBeginning(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, @NonNull ResumeFailedCause failedCause) {

            }
        });
    }

    private boolean canCastToScreen(String HDUrl, String SDUrl, String HLSHDUrl, String HLSSDUrl) {
        String url = SDUrl;

        if (StringUtils3.isBlank(SDUrl)) {
            if (!StringUtils3.isBlank(HLSHDUrl)) {
                url = HLSHDUrl;
            } else if (!StringUtils3.isBlank(HLSSDUrl)) {
                url = HLSSDUrl;
            } else {
                url = "";
            }
        }

        if (!url.startsWith("http") && !url.startsWith("https")) {
            return false;
        }

        return ClassCastScreenManager.getInstance().getCastState() == 1;
    }

    /**
     * The title comes from the first part present in the order video, cloud file, note video. The
     * activity finishes right after casting starts, so the video is not also played locally.
     */
    private void castToScreen(String hdUrl, String sdUrl, String hlsUrl, String hlsSdUrl) {
        String name = "";

        if (attachment.getAtt_video() != null) {
            name = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            name = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            name = attachment.getAtt_noteVideo().getFileTitle();
        }

        ClassCastScreenManager.getInstance().startCast(this, hdUrl, sdUrl, hlsUrl, hlsSdUrl, name);
        finish();
    }

    /**
     * Always adds an "HD" entry from HDUrl, even a blank one, and adds an "SD" entry only for a
     * non-blank HLS HD URL; SDUrl does not go into the list. Example: HD "a" with HLS HD "" gives
     * [HD:a]; with HLS HD "b" it gives [HD:a, SD:b], so findSdUrl then returns "b".
     */
    private VideoItem buildVideoItem(String HDUrl, String name, String SDUrl, String HLSHDUrl) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();

        List<ClarityItem> list = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();

        clarityItem.setType("HD");
        clarityItem.setUrl(HDUrl);
        clarityItem.setClarityString(getString(R.string.clarity_HD));

        list.add(clarityItem);

        if (!StringUtils3.isBlank(HLSHDUrl)) {
            clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(HLSHDUrl);
            clarityItem.setClarityString(getString(R.string.clarity_SD));
            list.add(clarityItem);
        }

        address.setCarityList(list);
        item.setAddress(address);
        item.setName(name);

        return item;
    }

    /**
     * Replaces videoItem on every call, so save and forward use the URLs of the latest resolution.
     * The title follows the same part priority as castToScreen, and playback starts only after the
     * source and controls are configured.
     */
    private void playVideo(String HDUrl, String SDUrl, String HLSHDUrl) {
        String attachmentName = "";

        if (attachment.getAtt_video() != null) {
            attachmentName = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            attachmentName = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            attachmentName = attachment.getAtt_noteVideo().getFileTitle();
        }

        videoItem = buildVideoItem(HDUrl, attachmentName, SDUrl, HLSHDUrl);
        // The false argument and the item name go to the player together with the source, matching
        // the retry call in onPlayError.
        videoPlayer.setVideoSource(videoItem, false, videoItem.getName());

        // 获到视频中字幕的url地址
        String subtitleUrl = videoItem.getSubtitleUrl();
        if (!StringUtils3.isBlank(subtitleUrl)) {
            videoPlayer.setSubtitleUrl(subtitleUrl);
        }
        // 四秒后视频控制界面自动消失
        videoPlayer.setDismissControlTime(4000);
        // 如果顶部标题文字视图 和 回退按钮可以获取到，还可以进行自定义控制状态
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // 下方速度区域视图
        videoPlayer.getSpeedButton().setVisibility(View.VISIBLE);

        videoPlayer.setFullscreenButtonVisibility(View.VISIBLE);

        videoPlayer.startPlayLogic();
    }

    /**
     * Does nothing when the file is missing; otherwise the user picks a cloud folder and the file
     * is uploaded by file Uri, with the saver's message shown as a toast.
     */
    private void saveLocalFileToCloud(String videoPath) {
        final File file = new File(videoPath);
        if (file.exists()) {
            CloudFolderChooser.openChooser(AttachmentVideoActivity.this, new CloudFolderChooser.FolderChooseListener() {
                @Override
                public void onChosen(DalneTiaFile1 parentFile, DalneTiaFile1 diskFile) {
                    DalneTiaSaver.getInstance(AttachmentVideoActivity.this).
                            saveUri(AttachmentVideoActivity.this, Uri.fromFile(file), parentFile, diskFile, new DalneTiaSaver.ResultListener2() {
                                @Override
                                public void onResult(int result, String msg) {
                                    ToastUtils2.showLong(AttachmentVideoActivity.this, msg);
                                }
                            } );
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void saveVideoToGallery(String videoPath) {
        if (StringUtils2.isEmpty(videoPath)) {
            return;
        }

        if (videoPath.startsWith("file://")) {
            videoPath = videoPath.replace("file://", "");
        }

        final File file = new File(videoPath);
        if (file.exists() ) {
            Context context = getApplicationContext();
            TaskExecutor.getInstance().execute(new BackgroundTask<Uri>() {
                @Override
                public Uri doInBackground() {
                    return MediaStoreUtils.saveVideo(context, file, null);
                }
            }).observe(this, new TaskCallback<Uri>() {
                @Override
                public void onComplete(Uri uri) {
                    if (uri != null) {
                        ToastUtils2.show(AttachmentVideoActivity.this, "视频已保存到相册");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.show(AttachmentVideoActivity.this, "保存失败,错误码1002");
                }
            });
        }
    }

    /**
     * Returns the URL of the first "HD" entry, or "" when there is no address or no such entry;
     * videoItem must not be null. The stored URL can itself be blank, which is why callers test
     * the result with isBlank.
     */
    private String findHdUrl() {
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        }

        List<ClarityItem> list = address.getCarityList();
        for (ClarityItem item : list) {
            if (StringUtils3.isEqual("HD", item.getType())) {
                return item.getUrl();
            }
        }
        return "";
    }

    /**
     * Same search as findHdUrl for the "SD" entry, which buildVideoItem fills from the HLS HD URL.
     */
    private String findSdUrl() {
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        }

        List<ClarityItem> list = address.getCarityList();
        for (ClarityItem item : list) {
            if (StringUtils3.isEqual("SD", item.getType())) {
                return item.getUrl();
            }
        }

        return "";
    }

    /**
     * Called only from startPlayback, after the attachment is known to be non-null. Ids follow the
     * same part priority as the danmu switch listener; a blank object id turns danmaku off in the
     * player and skips loading.
     */
    private void loadDanmaku() {
        String objectId = "";
        String resid = "";
        if (attachment.getAtt_video() != null) {
            objectId = attachment.getAtt_video().getObjectId2();
            resid = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            objectId = attachment.getAtt_dalnetia().getFileId();
            resid = attachment.getAtt_dalnetia().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId = attachment.getAtt_noteVideo().getObjectId2();
            resid = attachment.getAtt_noteVideo().getResid();
        }

        if (StringUtils2.isBlank(objectId)) {
            if (videoPlayer != null) {
                videoPlayer.setDanmuEnabled(false, false);
            }
            return;
        }

        if (danmakuManager != null) {
            danmakuManager.load(resid, objectId, false);
        }
    }

    /**
     * Opens the note launcher with the given content and fixed arguments; the content is the only
     * value taken from the caller.
     */
    private void forwardToChat(String content) {
        NoteLauncher.startNoteWithAttachmentsAndBook(AttachmentVideoActivity.this,
                null, 11, content, null,
                false, true, true, true,
                true, null, false, -1, "", null, null,"");
    }

    /**
     * These static wrappers give the anonymous listeners above access to private methods and
     * fields; each one delegates to the activity passed in.
     */
    public static  boolean canCastToScreenAction(AttachmentVideoActivity activity, String HDUrl, String SDUrl, String HLSHDUrl, String HLSSDUrl) {
        return activity.canCastToScreen(HDUrl, SDUrl, HLSHDUrl, HLSSDUrl);
    }

    public static  void castToScreenAction(AttachmentVideoActivity activity, String hdUrl, String sdUrl, String hlsUrl, String hlsSdUrl) {
        activity.castToScreen(hdUrl, sdUrl, hlsUrl, hlsSdUrl);
    }

    public static  void playVideoUrlsAction(AttachmentVideoActivity activity, String HDUrl, String SDUrl, String HLSHDUrl) {
        activity.playVideo(HDUrl, SDUrl, HLSHDUrl);
    }

    public static File getVideoFile(AttachmentVideoActivity helper) {
        return helper.videoFile;
    }

    public static void showThumbnailAction(AttachmentVideoActivity helper, Bitmap thumbnail) {
         helper.showThumbnail(thumbnail);
    }

    public static void handleBackFromPlayer(AttachmentVideoActivity helper) {
        helper.handleBackPress();
    }

    public static void saveScreenshotAction(AttachmentVideoActivity activity, Bitmap screenshot) {
        activity.saveScreenshot(screenshot);
    }

    /**
     * The toast is shown without checking the outcome of saveBitmap.
     */
    private void saveScreenshot(Bitmap screenshot) {
        MediaStoreUtils.saveBitmap(AttachmentVideoActivity.this, screenshot);
        ToastUtils2.showShort(AttachmentVideoActivity.this, getString(R.string.preview_image_save));
    }

    public static void saveLocalToCloudAction(AttachmentVideoActivity helper, String videoUrl) {
        helper.saveLocalFileToCloud(videoUrl);
    }

    public static void saveVideoToGalleryAction(AttachmentVideoActivity helper, String videoUrl) {
        helper.saveVideoToGallery(videoUrl);
    }

    /**
     * The navigation bar is changed only on API 23 and later; older versions keep their default.
     */
    public static void applyNavigationBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    public static DanmakuManager getDanmakuManager(AttachmentVideoActivity activity) {
        return activity.danmakuManager;
    }

    public static int getTranscodeRetryCount(AttachmentVideoActivity activity) {
        return activity.transcodeRetryCount;
    }

    /**
     * Post-increment returns the old value: a count of 2 returns 2 and leaves the field at 3.
     * onPlayError ignores the returned value.
     */
    public static int incrementTranscodeRetryCount(AttachmentVideoActivity activity) {
        return activity.transcodeRetryCount ++;
    }

    public static VideoItem getVideoItem(AttachmentVideoActivity activity) {
        return activity.videoItem;
    }

    public static void saveToCloudAction(AttachmentVideoActivity activity) {
        activity.saveVideoToCloud();
    }

    public static void saveToAlbumAction(AttachmentVideoActivity activity) {
        activity.saveVideoToAlbum();
    }

    public static void forwardVideoAction(AttachmentVideoActivity activity) {
        activity.forwardVideo();
    }

    public static Attachment getAttachment(AttachmentVideoActivity activity) {
        return activity.attachment;
    }

    public static ExtendVideoPlayer getVideoPlayer(AttachmentVideoActivity activity) {
        return activity.videoPlayer;
    }

    public static FullscreenHelper getScreenHelper(AttachmentVideoActivity activity) {
         return activity.screenHelper;
    }

    public static void showShareMenuAction(AttachmentVideoActivity activity) {
        activity.showShareMenu();
    }
}
