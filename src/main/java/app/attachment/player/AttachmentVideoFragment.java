/*
 * Plays a video attachment inside a fragment. onCreateView builds and wires the player through
 * initView; onViewCreated then reads the parcelable attachment from the arguments and calls
 * loadVideo. loadVideo asks the loader for a playable address once storage permission is granted,
 * and its onPlay sends the video to a screen-cast session, reopens a local file in the player
 * activity, or builds a clarity list and starts the embedded player. A long press offers saving to
 * the cloud drive or the gallery, downloading remote addresses first. The fields videoItem,
 * cloudObject, downloadTask and downloadFile are written on one path and read on others, so the
 * order in which they are set matters.
 */
package app.attachment.player;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.lib.base.http.AcceptLanguageUtil;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.live.room.ImageSaver;
import app.media.store.MediaStoreUtils;
import app.options.ActionSheet;
import app.base.player.media.callback.BitmapCallback;
import lib.media.video.api.listener.LockClickListener;
import lib.media.video.api.listener.PlayerEventListener;
import app.main.mobile.player.danmu.DanmakuManager;
import app.main.player.danmu.DanmuSettings;
import app.video.player.danmu.DanmuManager;
import lib.media.video.api.listener.VideoProgressListener;
import app.video.player.danmu.DanmuListener;
import app.player.orientation.FullscreenHelper;
import lib.media.video.api.listener.WifiDialogListener;
import app.core.main.profile.settings.SwitchSettings;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions2.RxPermissions;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The monitoring SDK's lifecycle hooks below wrap the normal fragment callbacks; the player work
 * sits between each Begin/End pair.
 */
@NBSInstrumented
public class AttachmentVideoFragment extends BaseFragment {
    /**
     * Bound from the layout in initView, so every method that touches it assumes onCreateView has
     * already run.
     */
    public AttachmentVideoPlayer player;

    /**
     * Read from the "videoAttachment" argument in onViewCreated; the later paths choose their data
     * by which of its three parts (video, cloud file, note video) is non-null, in that order.
     */
    public Attachment attachment;

    public FullscreenHelper fullscreenHelper;
    public PopupWindow popupWindow;

    public Handler handler = new Handler();
    /**
     * Optional outside listener told when the video is prepared and, through ProgressForwarder, of
     * each progress tick.
     */
    public PlaybackListener progressListener;
    /**
     * Built by playVideo; until a video has been played it is null, and the share and save paths
     * check it before reading addresses.
     */
    public VideoItem videoItem;

    /**
     * Created in onViewCreated before loadVideo runs, because loadVideo sets its listener and
     * calls play on it.
     */
    public VideoPlayHelper videoUrlLoader;

    public DanmakuManager danmakuManager;
    /**
     * Playback failures counted over the fragment's life; onPlayError retries while the count is
     * under 3.
     */
    public int errorCount = 0;
    /**
     * Set by the loader's onPlay and read by buildNoteVideoAttachment; it stays null until an
     * address has been resolved.
     */
    public CloudObject cloudObject;

    /**
     * Kept so that stopPlaybackAndRelease can cancel a download that is still running.
     */
    public DownloadTask downloadTask;
    /**
     * Shared target file: playOrDownload sets it and downloadAndSave's taskEnd reads it once the
     * download finishes.
     */
    public File downloadFile;
    public NBSTraceUnit _nbs_trace;

    /**
     * 保存到网盘
     */
    private void saveToDalneTia(final String url) {

        // The argument is used directly as a file system path; when no file exists there, the
        // chooser is never opened.
        final File videoFile = new File(url);
        if (videoFile.exists()) {
            CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
                @Override
                public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parent) {
                    // The chosen folder and its parent go to the saver together with a file URI
                    // for the local video; every result message is shown as an error toast.
                    DalneTiaSaver.getInstance(getContext()).saveUri(getContext(),
                            Uri.fromFile(videoFile),
                            folder,
                            parent,
                            new DalneTiaSaver.ResultListener2() {
                                @Override
                                public void onResult(int i, String s) {
                                    ToastUtils2.showError(getContext(), s);
                                }
                            }
                    );
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 保存道相册
     */
    private void saveToGallery(final String url) {
        if (StringUtils2.isBlank(url)) return;
        String newUrl = url;
        if (url.startsWith("file://")) {
            newUrl = url.replace("file://", "");
        }
        final File imageFile = new File(newUrl);
        if (imageFile.exists()) {
            // The application context is captured so that the background save does not keep a
            // reference to the activity's context.
            final Context context = getContext().getApplicationContext();
            TaskExecutor.getInstance().submit(new BackgroundTask<Uri>() {
                @Override
                public Uri doInBackground() {
                    // The media-store insert runs inside the background task; a null URI reaches
                    // onComplete as no success toast and nothing else.
                    return MediaStoreUtils.saveVideo(context, imageFile, null);
                }
            }).submit(this, new TaskCallback<Uri>() {
                @Override
                public void onComplete(Uri uri) {
                    if (uri != null) {
                        ToastUtils2.show(getContext(), "视频已保存到相册");
                    }
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    /**
     * 退出全屏，或取消下载并移除播放回调
     */
    private void stopPlaybackAndRelease() {
        // With the helper reporting state 0, the back action only leaves player fullscreen;
        // otherwise it cancels any pending download and detaches the callbacks so that no more
        // player events reach this fragment.
        if (fullscreenHelper != null && fullscreenHelper.getState() == 0) {
            player.onBackFullscreen();
        } else {
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            player.setVideoAllCallBack(null);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // The keyboard is hidden only when some view holds focus, since its window token is what
        // hideSoftInputFromWindow needs.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * 视频分享
     */
    private void shareVideo() {
        // A missing item, address or clarity list ends with an error toast; past this check
        // getHdUrl can loop over the list safely.
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null)
            ToastUtils2.showError(getContext(), "视频不存在!");
        else {
            ArrayList<Attachment> videoAtts = new ArrayList<>();
            // The HD entry is tried first and the SD entry is the fallback; if both are blank,
            // nothing is shared.
            String url = getHdUrl();
            if (videoItem != null) {
                if (StringUtils3.isBlank(url)) {
                    url = getSdUrl();
                }
                if (StringUtils3.isBlank(url)) {
                    return;
                }
                // A note-video attachment carries the original attachment as JSON (written by
                // buildNoteVideoAttachment), so it is parsed back here and the forward is built
                // from the inner attachment instead.
                Attachment tempAttachment = attachment;
                if (attachment != null) {
                    if (attachment.getAtt_noteVideo() != null) {
                        String noteVideoJsonString = attachment.getAtt_noteVideo().getSubObjectJsonString();
                        if (!StringUtils3.isEmpty(noteVideoJsonString)) {
                            Gson gson = GsonProvider.getGson();
                            Type type = new TypeToken<Attachment>() {
                            }.getType();
                            // gson is declared as Gson, so for any non-null instance the
                            // monitoring wrapper does the parse; a null result stops sharing on
                            // the next check.
                            tempAttachment = (Attachment) (gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, noteVideoJsonString, type) : gson.fromJson(noteVideoJsonString, type));
                        }
                    }
                    if (tempAttachment == null) {
                        return;
                    }
                    // A plain video forwards a single ForwardVideoInfo whose local path is the
                    // chosen URL and whose image and thumbnail are both the cover URL.
                    if (tempAttachment.getAtt_video() != null) {
                        videoAtts.add(tempAttachment);
                        List<ForwardVideoInfo> mVideoListInfo = new ArrayList<>();
                        ForwardVideoInfo mInfo = new ForwardVideoInfo();
                        mInfo.setLocalPath(url);
                        mInfo.setImgUrl(tempAttachment.getAtt_video().getCoverUrl());
                        mInfo.setThumbnailUrl(tempAttachment.getAtt_video().getCoverUrl());
                        mVideoListInfo.add(mInfo);
                        SourceData mSourceData = new SourceData();
                        mSourceData.setVideoInfoList(mVideoListInfo);
                        AttachmentConverter.forward(getActivity(), 3, mSourceData, videoAtts, 0);
                    } else if (tempAttachment.getAtt_dalnetia() != null) {
                        SourceData mSourceData = new SourceData();
                        mSourceData.setSourceType(18);
                        videoAtts.add(tempAttachment);
                        AttachmentConverter.forward(getActivity(), 1, mSourceData, videoAtts, 0);
                    }
                }
            }
        }
    }

    /**
     * 初始化播放器
     */
    private void initView(View view) {

        // The player view must exist in fragment_normal_video; every listener below is attached to
        // it before loadVideo starts playback.
        player = (AttachmentVideoPlayer) view.findViewById(R.id.videoPlayer);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 返回键点击事件
                stopPlaybackAndRelease();
                // Callbacks are detached and any download cancelled before the host activity
                // closes.
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setShowFullAnimation(false);
        player.setRotateViewAuto(false);
        player.setAutoFullWithSize(true);

        fullscreenHelper = new FullscreenHelper(getActivity(), player);
        // The orientation helper starts disabled; the lock listener further down enables it
        // whenever the screen is unlocked.
        fullscreenHelper.setEnabled(false);
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hideSoftKeyboard();
                // The helper is toggled together with the player's own fullscreen switch, and
                // onQuitFullscreen toggles it back so the two stay in step.
                fullscreenHelper.toggleFullscreen();
                player.startWindowFullscreen(getContext(), true, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        player.setVideoAllCallBack(new PlayerEventListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // Danmaku starts at the player's current position, so after a seek or a retry the
                // comments line up with the video.
                if (danmakuManager != null && danmakuManager.isEnabled()) {
                    danmakuManager.start(player.getCurrentPositionWhenPlaying());
                }
                player.getShotScreenButton().setVisibility(View.GONE);
                if (progressListener != null) {
                    // Tells the outside listener the video is ready; nothing is sent when no
                    // listener has been set.
                    progressListener.onVideoReady();
                }
            }

            @Override
            public void onStartPrepared(String url, Object... objects) {
                // Clears the cover views that showThumbnail added, so the cover does not stay over
                // the video once preparation starts.
                player.getThumbImageViewLayout().removeAllViews();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // 播放失败时换成标清重试，多次失败后提示错误
                errorCount++;
                if (errorCount < 3) {
                    player.setDefaultClarity("SD");
                    player.setVideoSource(videoItem, false, videoItem.getName());
                    player.startPlayLogic();
                } else
                    ToastUtils2.showWarning(getContext(), "视频播放线路存在错误");
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                fullscreenHelper.toggleFullscreen();
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                if (danmakuManager != null) {
                    danmakuManager.stop();
                }
            }

            @Override
            public void onComplete(String url, Object... objects) {
                if (danmakuManager != null) {
                    danmakuManager.stop();
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // 长按保存
                showSaveDialog();
            }
        });

        player.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // A locked screen disables orientation handling, so rotating the device does not
                // change the layout while locked.
                fullscreenHelper.setEnabled(!lock);
            }
        });

        player.setShotscreenEnable(false);
        player.setShotScreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Only registers a callback; the bitmap is saved through ImageSaver when the
                // player delivers one, and a null bitmap is ignored.
                player.setBitmapCallback(new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        if (bitmap != null) {
                            ImageSaver.saveBitmap(getActivity(), bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        player.setShowCenterPlayButton(true);

        // 设置是否触摸滑动手柄
        player.setIsTouchWiget(true);

        // The share button exists only in some layouts, so its listener is attached only when it
        // is present.
        if (player.getShareButton() != null) {
            player.getShareButton().setVisibility(View.VISIBLE);
            player.setShareButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    shareVideo();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // 非wifi环境下显示alert
        player.setWifiDialogClickListener(new WifiDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming the non-wifi dialog closes the host activity; cancelling does
                // nothing.
                getActivity().finish();
            }

            @Override
            public void onCancel() {

            }
        });

        player.setDanmuListener(new DanmuListener() {
            @Override
            public void onDanmuSwitched(boolean on) {
                // The id and type are chosen in the same video, cloud file, note video order as
                // loadDanmakuForVideo, so the switch applies to the same resource that was loaded.
                String resId = "";
                String type = "";
                if (attachment.getAtt_video() != null) {
                    resId = attachment.getAtt_video().getObjectId2();
                    type = attachment.getAtt_video().getResid();
                } else if (attachment.getAtt_dalnetia() != null) {
                    resId = attachment.getAtt_dalnetia().getFileId();
                    type = attachment.getAtt_dalnetia().getResid();
                } else if (attachment.getAtt_noteVideo() != null) {
                    resId = attachment.getAtt_noteVideo().getObjectId2();
                    type = attachment.getAtt_noteVideo().getResid();
                }
                if (danmakuManager != null) {
                    danmakuManager.switchDanmu(getContext(), resId, type, on);
                }
            }

            @Override
            public void onWriteDanmuClick() {
                if (danmakuManager != null) {
                    danmakuManager.showSendDialog(getActivity());
                }
            }
        });
        player.setVideoProgressListener(new ProgressForwarder());
        if (player.getMoreButton() != null) {
            player.getMoreButton().setVisibility(View.VISIBLE);
        }
        // The danmaku manager is created last, after the player and its danmaku view exist.
        setupDanmaku(player.getDanmuManager());
    }

    /**
     * 加载弹幕
     */
    private void loadDanmakuForVideo() {
        // A video or note video supplies its objectId2 as the id and its resid as the type; a
        // cloud file supplies its file id and resid.
        String resId = "";
        String type = "";
        if (attachment.getAtt_video() != null) {
            resId = attachment.getAtt_video().getObjectId2();
            type = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            resId = attachment.getAtt_dalnetia().getFileId();
            type = attachment.getAtt_dalnetia().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            resId = attachment.getAtt_noteVideo().getObjectId2();
            type = attachment.getAtt_noteVideo().getResid();
        }
        if (danmakuManager != null) {
            // Arguments go type first, then id; if the attachment has none of the three parts,
            // both are empty strings.
            danmakuManager.load(type, resId, false);
        }
    }

    /**
     * 获取高清视频地址
     */
    private String getHdUrl() {
        // Returns the URL of the first entry tagged "HD", or an empty string when there is no
        // address or no such entry; lists built by buildVideoItem always contain an HD entry.
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        } else {
            List<ClarityItem> clarities = address.getCarityList();
            for (ClarityItem clarity : clarities) {
                if (StringUtils3.isEqual("HD", clarity.getType())) {
                    return clarity.getUrl();
                }
            }
            return "";
        }
    }

    /**
     * 保存弹框的数据源
     */
    private List<String> buildSaveOptions() {
        List<String> options = new ArrayList<>();
        // The cloud-drive option is always present; the gallery option appears only when the
        // save-video switch is on.
        options.add(getResources().getString(R.string.save_cloud));
        //开关开启才显示保存到图库功能
        if (SwitchSettings.getInstance().isSaveVideoEnabled(getContext())) {
            options.add(getResources().getString(R.string.save_image_to_gallery));
        }
        return options;
    }

    /**
     * 获取标清视频地址
     */
    private String getSdUrl() {
        // Same search as getHdUrl for the "SD" tag; buildVideoItem adds that entry only when an SD
        // address was non-blank, so an empty string is a normal result.
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        } else {
            List<ClarityItem> clarities = address.getCarityList();
            for (ClarityItem clarity : clarities) {
                if (StringUtils3.isEqual("SD", clarity.getType())) {
                    return clarity.getUrl();
                }
            }
            return "";
        }
    }

    private void loadVideo() {
        // The cover is requested first so a thumbnail can show while the address is still loading.
        loadCoverImage();

        if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null
                || attachment.getAtt_noteVideo() != null) {
            player.getLoadingView().setVisibility(View.VISIBLE);
            // The listener is set before play is called, so the loader's callbacks always find it
            // in place.
            videoUrlLoader.setListener(new VideoPlayHelper.PlayListener() {
                @Override
                public void onPlay(String url, CloudObject object) {
                    cloudObject = object;
                    player.getLoadingView().setVisibility(View.GONE);
                    // The loader may deliver a null CloudObject; then all three addresses stay
                    // empty, isCastable returns false, and the object is never dereferenced in the
                    // cast branch.
                    String hdUrl = "";
                    String sdUrl = "";
                    String defaultUrl = "";
                    if (object != null) {
                        hdUrl = object.getHttphd();
                        sdUrl = object.getHttpmd();
                        defaultUrl = object.getHttp();
                    }
                    if (isCastable(url, hdUrl, defaultUrl, sdUrl)) {
                        castToScreen(url, object.getHttphd(), object.getHttp(), object.getHttpmd());
                    } else {
                        // 本地视频交给播放页面打开
                        if (!StringUtils2.isEmpty(url) && url.startsWith("file")) {
                            // A URL starting with "file" is a local copy, handed to the player
                            // activity instead of the embedded player.
                            openPlayerActivity();
                        } else {
                            // loadCoverImage hides the thumbnail layout until a bitmap arrives, so
                            // a layout still hidden here means the first cover load failed and it
                            // is retried.
                            if (player.getThumbImageViewLayout().getVisibility() == View.GONE) {
                                loadCoverImage();
                            }
                            // Arguments are the loader URL, the HD address and the plain http
                            // address, in the order playVideo expects.
                            playVideo(url, hdUrl, defaultUrl);
                        }
                    }
                }

                @Override
                public void onError() {
                    player.getLoadingView().setVisibility(View.GONE);
                }
            });

            // Storage permission must be granted before the loader is asked to play; a refusal
            // shows a toast.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            videoUrlLoader.play(getActivity(), attachment);
                        } else {
                            ToastUtils2.show(getContext(), getResources().getString(com.gartetor.R.string.public_permission_external_storage_failed));
                        }
                    });

            // Danmaku loading starts without waiting for the permission result, since the request
            // is answered later through the subscription.
            loadDanmakuForVideo();
        }
    }

    /**
     * 打开播放器页面
     */
    private void openPlayerActivity() {
        // The attachment travels under the same "videoAttachment" key that onViewCreated reads.
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
        // The host activity finishes 1200 ms later, giving the new activity time to start before
        // this one closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        }, 1200);
    }

    private void shareToDalneTia() {
        // An attachment with a video part is saved to the cloud drive as an attachment, with no
        // download; every other kind goes through the address path below.
        if (attachment != null && attachment.getAtt_video() != null) {
            if (attachment.getAtt_video() != null) {
                CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
                    @Override
                    public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parent) {
                        DalneTiaSaver.getInstance(getContext()).saveAttachment(getContext(),
                                attachment,
                                folder,
                                parent,
                                new DalneTiaSaver.ResultListener2() {
                                    @Override
                                    public void onResult(int i, String s) {
                                        ToastUtils2.showError(getContext(), s);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            if (videoItem != null) {
                                String url = getHdUrl();
                                if (!StringUtils3.isBlank(url)) {
                                    // A URL beginning with "http" is remote: the player is paused
                                    // and the file is downloaded (or reused) before saving, with
                                    // action 1 meaning cloud drive.
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        // 下载到本地后转存到网盘
                                        player.pause();
                                        playOrDownload(url, 1);
                                    } else {
                                        // Any other HD value is treated as a local path and saved
                                        // directly.
                                        saveToDalneTia(url);
                                    }
                                } else {
                                    // A blank HD URL shows the same storage-permission message as
                                    // a refused permission.
                                    ToastUtils2.show(getContext(), getResources().getString(com.gartetor.R.string.public_permission_external_storage_failed));
                                }
                            }
                        } else {
                            ToastUtils2.show(getContext(), getResources().getString(com.gartetor.R.string.public_permission_external_storage_failed));
                        }
                    });
        }
    }

    /**
     * Same flow as the address branch of shareToDalneTia, but with action 2, so the saved file
     * ends up in the gallery.
     */
    private void saveToGalleryAction() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (videoItem != null) {
                            String url = getHdUrl();
                            if (!StringUtils3.isBlank(url)) {
                                if (url.startsWith("http") || url.startsWith("https")) {
                                    // 下载到本地后再转存到相册
                                    player.pause();
                                    playOrDownload(url, 2);
                                } else {
                                    saveToGallery(url);
                                }
                            } else {
                                ToastUtils2.show(getContext(), getResources().getString(com.gartetor.R.string.public_permission_external_storage_failed));
                            }
                        }
                    } else {
                        ToastUtils2.show(getContext(), getResources().getString(com.gartetor.R.string.public_permission_external_storage_failed));
                    }
                });
    }

    /**
     * 加载视频封面
     */
    private void loadCoverImage() {
        // Returns when there is no attachment or none of its three parts is present, leaving the
        // thumbnail layout as it is.
        if (attachment == null) {
            return;
        }
        AttVideo attVideo = attachment.getAtt_video();
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
        if (attVideo == null && dalneTiaFile == null && attNoteVideo == null) {
            return;
        }
        // The layout is hidden until showThumbnail makes it visible again; the onPlay check
        // depends on this.
        player.getThumbImageViewLayout().setVisibility(View.GONE);
        String cover = "";
        String newPath = "";
        // The cover comes from the video cover, then the cloud file thumbnail, then the note video
        // cover, taking the first non-empty one; its cache path is derived from that URL.
        if (attVideo != null && !StringUtils3.isEmpty(attVideo.getCoverUrl())) {
            cover = attVideo.getCoverUrl();
            String key = attVideo.getCoverUrl();
            newPath = PathUtils.getCachePath(key);
        } else if (dalneTiaFile != null && !StringUtils3.isEmpty(dalneTiaFile.getThumbnail())) {
            cover = dalneTiaFile.getThumbnail();
            String key = dalneTiaFile.getThumbnail();
            newPath = PathUtils.getCachePath(key);
        } else if (attNoteVideo != null && !StringUtils3.isEmpty(attNoteVideo.getCoverUrl())) {
            cover = attNoteVideo.getCoverUrl();
            String key = attNoteVideo.getCoverUrl();
            newPath = PathUtils.getCachePath(key);
        }
        if (StringUtils3.isBlank(newPath)) {
            return;
        }

        File coverPicture = new File(newPath);
        // A cover already cached as a file is decoded from disk; otherwise the remote URL is
        // loaded.
        if (!StringUtils3.isBlank(newPath) && coverPicture.isFile()) {
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            Glide
                    .with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(coverPicture)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A bitmap that arrives after the activity is destroyed, or is null or
                            // recycled, is dropped instead of being shown.
                            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            if (resource == null || resource.isRecycled()) {
                                return;
                            }
                            showThumbnail(resource);
                        }
                    });
        } else {
            // With no cached file, a blank cover URL means there is nothing to load.
            if (StringUtils3.isBlank(cover)) {
                return;
            }
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            Glide
                    .with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(cover)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            if (resource == null || resource.isRecycled()) {
                                return;
                            }
                            showThumbnail(resource);
                        }
                    });
        }
    }

    private void showSaveDialog() {
        ActionSheet actionSheet = new ActionSheet();
        // Choices are matched by their displayed text against the same string resources
        // buildSaveOptions used.
        actionSheet.show(getContext(), buildSaveOptions());
        actionSheet.setAnchorView(player);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String text) {
                if (StringUtils3.isEqual(text, getResources().getString(R.string.save_cloud))) {
                    // 保存到网盘
                    shareToDalneTia();
                } else if (StringUtils3.isEqual(text, getResources().getString(R.string.save_image_to_gallery))) {
                    saveToGalleryAction();
                } else if (StringUtils3.isEqual(text, getResources().getString(R.string.grouplist_forward))) {
                    //转发视频
                    shareVideo();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns 0 before the player is bound.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPositionWhenPlaying();
        }
        return 0;
    }

    /**
     * Builds an attachment of type 51 that wraps the current video, for callers that need the
     * note-video form.
     */
    public Attachment buildNoteVideoAttachment() {
        // 已是笔记视频附件时直接返回
        if (attachment.getAttachmentType() == 51) {
            return attachment;
        }
        // Without a resolved cloudObject (nothing played yet) the result is null.
        if (cloudObject != null) {
            Attachment tempAtt = new Attachment();
            tempAtt.setAttachmentType(51);
            AttNoteVideo noteVideo = new AttNoteVideo();
            // The name is the cloud object's filename, falling back to the video title, then the
            // cloud file name, then an empty string.
            String videoName = StringUtils3.isEmpty(cloudObject.getFilename()) ? (attachment.getAtt_video() != null
                    ? attachment.getAtt_video().getFileTitle() : attachment.getAtt_dalnetia() != null
                    ? attachment.getAtt_dalnetia().getName() : "") : cloudObject.getFilename();
            noteVideo.setFileTitle(videoName);
            if (!StringUtils3.isEmpty(videoName)) {
                // Example: "clip.mp4" gives type "mp4"; a name with no dot gives lastIndexOf -1,
                // so substring(0) keeps the whole name.
                noteVideo.setType(videoName.substring(videoName.lastIndexOf(".") + 1));
            }
            noteVideo.setCoverUrl(cloudObject.getScreenshot());
            // Duration and frame size come from the live player, so they are only meaningful once
            // the video has been prepared.
            if (player != null) {
                noteVideo.setVideoLength(player.getDuration());
                noteVideo.setVideoWidth(player.getCurrentVideoWidth());
                noteVideo.setVideoHeight(player.getCurrentVideoHeight());
            }
            noteVideo.setFileLength(cloudObject.getLength());

            String resId = "";
            String objId = "";
            // The id pair is copied from the video or cloud-file part; a note-video source leaves
            // both empty.
            if (attachment.getAtt_video() != null) {
                resId = attachment.getAtt_video().getResid();
                objId = attachment.getAtt_video().getObjectId2();
            } else if (attachment.getAtt_dalnetia() != null) {
                resId = attachment.getAtt_dalnetia().getResid();
                objId = attachment.getAtt_dalnetia().getFileId();
            }
            noteVideo.setResid(resId);
            noteVideo.setObjectId2(objId);
            Gson gson = GsonProvider.getGson();
            // The whole original attachment is kept as JSON, which shareVideo parses back to
            // forward the real source.
            noteVideo.setSubObjectJsonString(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, attachment) : gson.toJson(attachment));
            tempAtt.setAtt_noteVideo(noteVideo);
            return tempAtt;
        }
        return null;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment", container);
        // Inflated with no parent; initView then binds the player and all its listeners before the
        // view is returned.
        View v = inflater.inflate(R.layout.fragment_normal_video, null);
        initView(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches callbacks and cancels any download before the player is released, so no
        // callback reaches a released player.
        stopPlaybackAndRelease();
        player.onReleaseVideo();
        if (fullscreenHelper != null) {
            fullscreenHelper.release();
        }
        if (danmakuManager != null) {
            danmakuManager.release();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AttachmentVideoFragment.class.getName(),this);
        super.onPause();
        // Pausing and resuming follow the fragment's own lifecycle.
        player.onVideoPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
        super.onResume();
        player.onVideoResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The loader must exist before loadVideo uses it; the attachment is checked only after
        // this.
        videoUrlLoader = new VideoPlayHelper(getActivity());
        if (bundle != null) {
            attachment = bundle.getParcelable("videoAttachment");
            // Missing arguments or a missing attachment close the host activity, since there is
            // nothing to play.
            if (attachment == null) {
                getActivity().finish();
            } else {
                if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null
                        || attachment.getAtt_noteVideo() != null) {
                    loadVideo();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    public void seekTo(long progress) {
        if (player != null) {
            // A player that is not playing is started with a pending seek; one already playing
            // seeks through its video manager.
            if (!player.isInPlayingState()) {
                player.setSeekOnStart(progress);
                player.startPlayLogic();
            } else {
                player.getVideoManager().seekTo(progress);
            }
        }
    }

    private void setupDanmaku(DanmuManager config) {
        if (player == null) {
            return;
        }
        // The danmaku manager is obtained from a shared getInstance and attached to this activity
        // with the player's danmaku view configuration.
        danmakuManager = DanmakuManager.getInstance(getContext());
        // The player's own danmaku starts switched off; the manager decides when to show it.
        player.setDanmuEnabled(false, true);
        danmakuManager.setAutoShow(true);
        danmakuManager.attach(getActivity(), config, new DanmuSettings.SelfChecker() {
            @Override
            public boolean isSelf(BaseDanmaku item) {
                // A comment counts as the user's own when tag key 1 holds a DanmakuTagModel whose
                // sender uid equals the current account's uid.
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                Object tag = item.getTag(1);
                return tag != null && (tag instanceof DanmakuTagModel) && StringUtils3.isEqual(uid, ((DanmakuTagModel) tag).getSendUid());
            }
        });
        danmakuManager.setPlayerBridge(new DanmakuManager.PlayerBridge() {
            @Override
            public boolean isFullscreen() {
                return player.isFullscreen();
            }

            @Override
            public long getCurrentPosition() {
                // Returns -1 when the player is not in a playing state, instead of a position.
                if (player.isInPlayingState()) {
                    return player.getCurrentPositionWhenPlaying();
                }
                return -1;
            }

            @Override
            public void pausePlayer() {
                // Pause and resume reach the player only while it is in a playing state, so an
                // idle player is not started by accident.
                if (player != null && player.isInPlayingState()) {
                    player.onVideoPause();
                }
            }

            @Override
            public void resumePlayer() {
                if (player != null && player.isInPlayingState()) {
                    player.onVideoResume();
                }
            }

            @Override
            public void onDanmuToggled(boolean enabled) {
                player.toggleDanmu();
            }

            @Override
            public void showReportView(VideoReportView reportView) {
                // Replaces whatever the upper overlay held with the report view and shows it; a
                // null view or a missing overlay does nothing.
                if (reportView != null && player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(reportView);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param actionType 1-保存网盘  2-保存相册
     */
    private void downloadAndSave(String url, final int actionType) {
        // Each header maps to a single-value list, the form okdownload's header map takes.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> agent = new ArrayList<>();
        agent.add(HttpUtils2.USER_AGENT);
        List<String> language = new ArrayList<>();
        language.add(AcceptLanguageUtil.getAcceptLanguage());
        headers.put("User-Agent", agent);
        headers.put("Accept-Language", language);
        // The file name comes from videoItem, and setPassIfAlreadyCompleted(false) makes
        // okdownload fetch again instead of skipping a download it has recorded as complete.
        downloadTask = new DownloadTask.Builder(url, downloadFile)
                .setFilename(videoItem.getFileName()).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).setHeaderMapFields(headers).build();
        downloadTask.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int code, @NonNull Map<String, List<String>> headerFields) {

            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> headerFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int code, @NonNull Map<String, List<String>> headerFields) {

            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long bytes) {

            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Only a COMPLETED end that leaves the file on disk triggers a save; cancelled or
                // failed downloads end silently.
                if (cause == EndCause.COMPLETED && downloadFile != null && downloadFile.exists()) {
                    // Action 2 saves to the gallery; any other value saves to the cloud drive.
                    if (actionType == 2) {
                        saveToGallery(downloadFile.getAbsolutePath());
                    } else {
                        saveToDalneTia(downloadFile.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * 下载或者保存
     *
     * @param actionType 1-保存网盘  2-保存相册
     */
    private void playOrDownload(String url, int actionType) {
        // The local path is derived from the URL, so an earlier download of the same address is
        // reused without fetching it again.
        String localPath = PathUtils.getDownloadPath(url);
        downloadFile = new File(localPath);
        if (downloadFile == null || !downloadFile.exists()) {
            downloadAndSave(url, actionType);
        } else {
            if (actionType == 2) {
                saveToGallery(downloadFile.getAbsolutePath());
            } else {
                saveToDalneTia(downloadFile.getAbsolutePath());
            }
        }
    }

    /**
     * Always adds an HD entry, even with a blank URL; an SD entry is added only when sdUrl is
     * non-blank, so the list has one or two entries.
     */
    private VideoItem buildVideoItem(String hdUrl, String name, String defaultUrl, String sdUrl) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        // 高清
        ClarityItem hdItem = new ClarityItem();
        hdItem.setType("HD");
        hdItem.setUrl(hdUrl);
        hdItem.setClarityString(getString(R.string.clarity_HD));
        clarityItems.add(hdItem);
        // 标清
        if (!StringUtils3.isBlank(sdUrl)) {
            ClarityItem sdItem = new ClarityItem();
            sdItem.setType("SD");
            sdItem.setUrl(sdUrl);
            sdItem.setClarityString(getString(R.string.clarity_SD));
            clarityItems.add(sdItem);
        }
        address.setCarityList(clarityItems);
        item.setAddress(address);
        item.setName(name);
        return item;
    }

    /**
     * The first non-blank of the HD, plain and SD addresses decides; it must start with "http" and
     * the cast manager must report state 1. localUrl is not consulted.
     */
    private boolean isCastable(String localUrl, String hdUrl, String defaultUrl, String sdUrl) {
        String url = "";
        if (!StringUtils3.isBlank(hdUrl)) {
            url = hdUrl;
        } else if (!StringUtils3.isBlank(defaultUrl)) {
            url = defaultUrl;
        } else if (!StringUtils3.isBlank(sdUrl)) {
            url = sdUrl;
        }
        return (url.startsWith("http") || url.startsWith("https"))
                && ClassCastScreenManager.getInstance().getState() == 1;
    }

    /**
     * The display name uses the same video, cloud file, note video order as castToScreen.
     */
    private void playVideo(String localUrl, String hdUrl, String defaultUrl) {
        String name = "";
        if (attachment.getAtt_video() != null) {
            name = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            name = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            name = attachment.getAtt_noteVideo().getFileTitle();
        }
        // By argument position, the loader URL fills the HD slot and the plain http address fills
        // the SD slot, so getHdUrl later returns the loader URL.
        videoItem = buildVideoItem(localUrl, name, hdUrl, defaultUrl);
        player.setVideoSource(videoItem, false, videoItem.getName());
        if (!StringUtils3.isBlank(videoItem.getSubtitleUrl())) {
            player.setSubtitleUrl(videoItem.getSubtitleUrl());
        }
        // Controls hide after 4000 ms; the title, back, speed and fullscreen controls are all made
        // visible before playback starts.
        player.setDismissControlTime(4000);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);
        player.setFullscreenButtonVisibility(View.VISIBLE);
        player.startPlayLogic();
    }

    private void castToScreen(String localUrl, String hdUrl, String defaultUrl, String sdUrl) {
        String videoName = attachment.getAtt_video() != null
                ? attachment.getAtt_video().getFileTitle()
                : attachment.getAtt_dalnetia() != null
                ? attachment.getAtt_dalnetia().getName()
                : attachment.getAtt_noteVideo() != null
                ? attachment.getAtt_noteVideo().getFileTitle()
                : "";
        // The cast session receives every address, then the host activity closes because the video
        // plays on the cast target.
        ClassCastScreenManager.getInstance().startCast(getContext(), localUrl, hdUrl, defaultUrl, sdUrl, videoName);
        getActivity().finish();
    }

    /**
     * Implemented by the host; onProgress receives positions widened from the player's int
     * callback, and onVideoReady fires from onPrepared.
     */
    public interface PlaybackListener {
        void onProgress(long currentPosition, long duration);

        void onVideoReady();
    }

    private void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Landscape bitmaps are scaled to screen width and others, squares included, to screen
        // height. Example: 1280x720 on a 1080-wide screen gives scale 0.84375 and about 1080x608.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale;
        if (width > height) {
            scale = (float) DisplayUtils.getScreenWidth(getContext()) / (float) width;
        } else {
            scale = (float) DisplayUtils.getScreenHeight(getContext()) / (float) height;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The scaled image is centred in a new RelativeLayout that replaces the player's thumbnail
        // view, and the layout hidden by loadCoverImage is shown again.
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(scaledBitmap);
        iv.setLayoutParams(lp);
        layout.addView(iv);
        player.setThumbImageView(layout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    public void setScreenshotListener(BitmapCallback listener) {
        // Shares the slot used by the screenshot button, so whichever callback was set last
        // receives the next bitmap.
        player.setBitmapCallback(listener);
    }

    public void setProgressListener(PlaybackListener listener) {
        progressListener = listener;
    }

    /**
     * Passes the current position and duration on to progressListener as longs; the progress value
     * is not forwarded.
     */
    public class ProgressForwarder implements VideoProgressListener {

        @Override
        public void onProgress(int progress, int curPosition, int duration) {
            if (AttachmentVideoFragment.this.progressListener != null) {
                AttachmentVideoFragment.this.progressListener.onProgress(curPosition, duration);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AttachmentVideoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AttachmentVideoFragment.class.getName());
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AttachmentVideoFragment.class.getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AttachmentVideoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
