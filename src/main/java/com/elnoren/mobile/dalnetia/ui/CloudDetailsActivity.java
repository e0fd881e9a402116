/*
 * Shows one cloud-disk file passed in the "cloudFile" extra, fetches its download address and
 * metadata, and lets the user open, download, preview, cast, save, share, report or start a class
 * with it. onCreate reads the extras and calls loadData, or loadThirdPartyData first for
 * third-party sources. loadData renders the file and picks one of several detail requests,
 * depending on whether the current account owns the file and which ids are present. Each request
 * path ends in checkLocalCrc, which deletes a mismatched local copy and then reveals the bottom
 * options. Response parsers write the download URL, preview, duration and thumbnail straight into
 * the shared `file` field. Archive files go through checkZipStatus, which polls through handler
 * and pollRunnable until the server returns the unzipped folder.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookshelfHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.library.data.DataModel;
import app.image3.TimeFormatter2;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base.lifecycle.BaseActivity;
import app.lib.base.util.PermissionHelper;
import app.base2.util.StringUtils2;
import core.app.download.task.FileDownloader;
import app.api.ApiUrls;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.audio.CloudFolders;
import app.cloud.audio.FileSelection;
import app.cloud.audio.FileSizeFormatter;
import app.cloud.audio.SubjectAudioManager;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.service.DalneTiaService;
import cloud.belrafen.repo.DalneTiaRepository;
import cloud.belrafen.repo.IllegalParamsSubmitter;
import app.startup.api.AttachmentConverter;
import app.dalnetia.mirror.MirrorResolver;
import app.resource.sync.RecentRecordManager;
import app.web.WebLauncher;
import app.ppt.PptRepository;
import app.screencast.media.SdkManager;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CloudDetailsActivity extends BaseActivity {
    public static final int REQUEST_BOOKSHELF = 0x8701;
    public static final int REQUEST_COPY_RIGHT = 0x8702; // request code for copy right info
    public static final int REQUEST_FOLDER = 0x8703;
    /**
     * Values of the "from" extra. FROM_THIRD_PARTY makes onCreate fetch the file through
     * loadThirdPartyData before rendering. FROM_SHARE always shows the save button in
     * showBottomOption. FROM_PERSONAL, combined with a personal yunPanType, makes
     * isPersonalCloudFrom true.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_RESOURCE = 1;
    public static final int FROM_THIRD_PARTY = 0x3333;
    public static final int FROM_SHARE = 0x3334;
    public static final int FROM_PERSONAL = 0x3335;

    public NBSTraceUnit traceUnit;

    // data
    public DalneTiaFile1 file;
    /**
     * 1 sends a download-button click to openForbidDownload instead of the normal flow, and hides
     * both the save button and the share action in showBottomOption.
     */
    public int forbidDownload = 0;
    /**
     * Read from the extras with a default of 0. showFileInfo shows the class button for PPT files
     * only while this is 0.
     */
    public int canStartClass = 0; //是否能发起上课
    /**
     * One of the FROM_* values, read from the "from" extra with a default of 0.
     */
    public int from = 0;
    /**
     * Ordinal of CloudFragment.CLOUD_TYPE; onCreate defaults it to the personal cloud. It is
     * compared in isPersonalCloudFrom and showUnzipText, and passed on when a shared folder is
     * opened.
     */
    public int yunPanType = 0;
    /**
     * Parsed from the JSON "requestMap" extra. When it holds a non-empty "courseId", the class
     * button calls createPptActive, which adds a "pptData" entry and sends the whole map;
     * otherwise startPptClass is used.
     */
    public Map<String, String> requestMap = new HashMap<>();
    /**
     * isLocalFileExists assigns this as a side effect, and downloadFile and openLocalPath also set
     * it; the download callback and the CRC check read it afterwards.
     */
    public File localFile;                // local position for cloud file
    /**
     * Created in onCreate from a download task obtained through the router. Configured and started
     * in downloadFile, and cancelled in onBackPressed.
     */
    public FileDownloader downloader;          // downloader client
    /**
     * Taken from the "cloud_analysis" extra and possibly null. openLocalPath creates it when
     * missing and tags it with the objectId, openPreview forwards it, and openScreenFile posts its
     * ext field.
     */
    public YunPanAnalysis analysis;

    /**
     * -1 until a details response arrives; parseDetails and loadThirdPartyData overwrite it. In
     * onDownloadClick a value of 1 opens office and PDF files through openFile instead of the web
     * preview.
     */
    public int previewMode = -1;
    /**
     * Set by handleCopyRight, or from the REQUEST_COPY_RIGHT result. openCopyRight does nothing
     * while it is null.
     */
    public CloudCopyRightResponse.CopyRight copyRight;

    // ui
    public CToolbar toolbar;
    public View bottomOption;
    public View loadingView;
    public TextView reportView;
    public TextView onClassView;

    public View progressView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView downloadView;
    public TextView saveView;

    public RoundedImageView logoView;
    public TextView nameView;
    public TextView sizeView;
    public View copyRightView;
    public TextView authorView;
    public RoundedImageView authorAvatar;
    public View durationLayout;
    public TextView durationView;

    /**
     * The left toolbar action goes through onBackPressed, which also cancels a running download.
     * The right action shares the file, but initView keeps it hidden until showBottomOption
     * decides whether sharing is allowed.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == CloudDetailsActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == CloudDetailsActivity.this.toolbar.getRightAction()) {
                shareFile(CloudDetailsActivity.this, file);
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_report:
                    report();
                    break;
                case R.id.tv_down:
                    onDownloadClick();
                    break;
                case R.id.tv_save:
                    // An epub file is added to the bookshelf and recorded as recent. Any other
                    // type first asks the user for a destination folder and is then saved through
                    // openFileFor.
                    if (DalneTiaFileHelper.isEpubPath(file.getName())) {
                        saveToBookshelf();
                        addRecentRecord();
                    } else {
                        chooseSaveFolder();
                    }
                    break;
                case R.id.tv_on_class:
                    // A null or empty map, or one without a courseId, starts a standalone class. A
                    // map with a courseId creates a course activity instead.
                    if (requestMap != null && !requestMap.isEmpty()) {
                        if (StringUtils2.isNotEmpty(requestMap.get("courseId"))) {
                            createPptActive();
                        } else {
                            startPptClass();
                        }
                    } else {
                        startPptClass();
                    }
                    break;
                case R.id.ll_copy_right:
                    openCopyRight();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * CloudFolderChooser reports the file and the chosen folder back through onChosen. openFileFor
     * then posts the save request. Cancelling leaves everything unchanged.
     */
    private void chooseSaveFolder() {
        CloudFolderChooser.openChooser(this, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 selectedFolder) {
                openFileFor(file, selectedFolder);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    /**
     * Created on the main thread and used only for archive status polling. onDestroy removes
     * everything posted to it.
     */
    public Handler handler = new Handler();
    /**
     * Set to true by checkZipStatus once the server reports the unzipped folder (code 2). While it
     * is true, pollRunnable clears the handler instead of rescheduling itself.
     */
    public boolean isDownloading = false;
    /**
     * True while a zip status request is loading. checkZipStatus resets it when it starts and
     * again on success or error, so polling resumes only between requests.
     */
    public boolean isZipping = false;

    /**
     * Polls the archive state every second until it is ready or a request is running.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run issues a silent checkZipStatus(false) and queues itself again 1000 ms
            // later. If a request is still loading or the folder is already known, it clears every
            // pending callback on the handler instead, which ends the loop.
            if (!isDownloading && !isZipping) {
                checkZipStatus(false);
                handler.postDelayed(pollRunnable, 1000);
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * The unzipped archive folder from a code-2 zip response. When it is set, a later download
     * click opens the folder directly without polling again; a zip error clears it back to null.
     */
    public DalneTiaFile1 folder = null;

    /**
     * Sends the current file as a one-element JSON list under "pptData", together with every other
     * requestMap entry. The loading view stays up while the request is pending. A successful
     * response with data goes to handlePptResult; an error only hides the loading view.
     */
    private void createPptActive() {
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(file);
        Gson gson = GsonProvider.get();
        String json = !(gson instanceof Gson) ? gson.toJson(list)
                : NBSGsonInstrumentation.toJson(gson, list);
        requestMap.put("pptData", json);

        PptRepository.getInstance().requestActivePpt(requestMap).observe(this,
                new Observer<Resource2<CreatePptActiveResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptActiveResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                handlePptResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void checkNetworkAndOpen() {
        // Video plays straight away on Wi-Fi. On another network a confirmation dialog appears
        // only above 5 * 1024 * 1024 = 5,242,880 bytes. For example, a size of "10485760" shows
        // the dialog with the formatted size, while "1048576" plays at once.
        if (DalneTiaFileHelper.isVideoCloudFile(file)) {
            if (StringUtils2.isWifiConnected(this)) {
                playVideo();
            } else if (StringUtils2.isNetworkConnected(this)) {

                final CustomerDialog customerDialog = new CustomerDialog(this);
                customerDialog.setTitleText(getString(R.string.hint));
                // A size that is missing or not a number leaves this at 0, so the file plays or
                // downloads without a prompt.
                double size = 0;
                try {
                    size = Double.parseDouble(file.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 5 * 1024 * 1024) {
                    customerDialog.setMessageText(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                    customerDialog.setPositiveButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloudDetailsActivity.this.playVideo();
                            dialog.dismiss();
                        }
                    });
                    customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    customerDialog.show();
                } else {
                    playVideo();
                }
            } else {
                // With no connection at all, only a toast is shown and nothing opens.
                ToastUtils2.showToast(this, getString(R.string.downloadres_Network_connection_exception));
            }
        } else if (DalneTiaFileHelper.isAudioCloudFile(file)) {
            // Audio playback needs a permission. Without it, the shared audio manager is sent
            // status 3 and the permission is requested; playback is not started again here after
            // the user grants it.
            if (PermissionHelper.hasPermission(this)) {
                playAudio();
            } else {
                app.subject.audio.SubjectAudioManager.getInstance().sendPlayStatus(this, 3);
                PermissionHelper.requestPermission(this);
            }
        } else if (DalneTiaFileHelper.isImageCloudFile(file)) {
            showImagePreview();
        } else if (DalneTiaFileHelper.isQuizFile(file)) {
            // A quiz file with no preview URL goes through showImagePreview, which fetches the
            // file details and then opens the preview URL. A quiz file that already has a preview
            // URL opens it directly.
            if (StringUtils3.isBlankText(file.getPreview())) {
                showImagePreview();
            } else {
                openPreviewUrl();
            }
        } else {
            // Other file types are downloaded with the same rule: immediately on Wi-Fi, after the
            // same 5,242,880-byte prompt on other networks, and a toast when offline.
            if (StringUtils2.isWifiConnected(this)) {
                downloadFile();
            } else if (StringUtils2.isNetworkConnected(this)) {

                final CustomerDialog customerDialog = new CustomerDialog(this);
                customerDialog.setTitleText(getString(R.string.hint));
                double size = 0;
                try {
                    size = Double.parseDouble(file.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 5 * 1024 * 1024) {
                    customerDialog.setMessageText(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                    customerDialog.setPositiveButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloudDetailsActivity.this.downloadFile();
                            dialog.dismiss();
                        }
                    });
                    customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    customerDialog.show();
                } else {
                    downloadFile();
                }
            } else {
                ToastUtils2.showToast(this, getString(R.string.downloadres_Network_connection_exception));
            }
        }
    }

    /**
     * True only when yunPanType is the personal or mirror-personal cloud and the screen was opened
     * with FROM_PERSONAL. For example, a personal yunPanType opened FROM_SHARE gives false. The
     * result picks the folder picker over the shared-folder path and is passed as the personal
     * flag of the zip request.
     */
    private boolean isPersonalCloudFrom() {
        return (yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || yunPanType == CloudFragment.CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) && from == FROM_PERSONAL;
    }

    /**
     * Every request in this class builds its client the same way: a TokenInterceptor for the
     * file's fid and mirror settings, and a base URL resolved the same way. parseDetails runs on
     * the raw body and updates `file` before the observer sees the result. On success
     * handleDetailsResult continues; on an error only the loading view is hidden, with no message.
     */
    private void loadDetailsByResid() {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())}).setParser(new ResponseParser<CloudDetailsResponse>() {
            @Override
            public CloudDetailsResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                return parseDetails(json);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class).getDownloadUrl(file.getPuid(), file.getResid()).observe(this, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleDetailsResult(resource);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadFileInfo() {
        loadCopyRight();
        loadingView.setVisibility(View.VISIBLE);
        try {
            // The share branch is taken when no account puid is present or the file belongs to
            // someone else. A file with neither resid nor objectId falls back to the parent-path
            // lookup, which needs parentPath; everything else goes through loadDetailsByShare.
            if (StringUtils3.isEmptyText(AccountManager.getInstance().getCurrentAccount().getPuid())
                    || !StringUtils3.isSameText(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid())) {
                // A null resid is normalised to "" so the share request always receives a string
                // argument.
                String resid = file.getResid();
                if (StringUtils3.isEmptyText(resid)) {
                    resid = "";
                }
                if (StringUtils3.isEmptyText(resid) && StringUtils3.isEmptyText(file.getObjectId())) {
                    if (StringUtils3.isEmptyText(file.getParentPath())) {
                        ToastUtils2.show(this, getString(R.string.cloud_error));
                        return;
                    }
                    loadDownloadUrl();
                } else {
                    loadDetailsByShare(resid);
                }
            } else {
                // For the owner, resid is tried first, then objectId, and parentPath only as a
                // last resort. A blank parentPath in that last case ends with an error toast and
                // no request.
                if (file != null && !StringUtils3.isEmptyText(file.getResid())) {
                    loadDetailsByResid();
                } else if (file != null && !StringUtils3.isEmptyText(file.getObjectId())) {
                    loadDetailsByObjectId();
                } else {
                    if (StringUtils3.isEmptyText(file.getParentPath())) {
                        ToastUtils2.show(this, getString(R.string.cloud_error));
                        return;
                    }
                    loadDownloadUrl();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing current account, is only printed. The loading view
            // stays visible in that case.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single media URL, titled with the file name, into a one-item list and starts
     * screencast playback at index 0.
     */
    private void castMedia(String videoUrl) {
        List<MediaData> mediaDataList = new ArrayList<>();
        MediaData mediaData = new MediaData();
        mediaData.setMediaPath(videoUrl);
        mediaData.setTitle(file.getName());
        mediaDataList.add(mediaData);
        SdkManager.getInstance().playMedia(this, mediaDataList, 0);
    }

    /**
     * Posts the external-file URL built from resid together with the file name. On success the
     * response replaces `file` entirely and sets previewMode, and loadData then renders it and
     * runs the normal detail requests. On error only the loading view is hidden, so loadData is
     * not reached.
     */
    private void loadThirdPartyData() {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())})
                .setParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudThirdDataResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.get();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudThirdDataResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudThirdDataResponse.class);
                    }
                }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                .postThirdData(CloudUrls.getExternalFileUrl(file.getResid()), file.getName()).observe(this,
                new Observer<Resource2<CloudThirdDataResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudThirdDataResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                file = resource.data.getData();
                                previewMode = resource.data.getPreviewMode();
                                loadData();
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadCopyRight() {
        try {
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())})
                    .setParser(new ResponseParser<CloudBaseResponse>() {
                        @Override
                        public CloudCopyRightResponse parse(ResponseBody body) throws IOException {
                            String json = body.string();
                            Gson gson = GsonProvider.get();
                            return !(gson instanceof Gson) ? gson.fromJson(json, CloudCopyRightResponse.class)
                                    : NBSGsonInstrumentation.fromJson(gson, json, CloudCopyRightResponse.class);
                        }
                    }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                    .getCopyRightInfo(file.getObjectId()).observe(this, new Observer<Resource2<CloudCopyRightResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCopyRightResponse> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCopyRight(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as loadDetailsByResid, but the lookup is keyed by the owner's puid and the
     * objectId. Unlike the resid variant, an error here shows the error message in a toast.
     */
    private void loadDetailsByObjectId() {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())}).setParser(new ResponseParser<CloudDetailsResponse>() {
            @Override
            public CloudDetailsResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                return parseDetails(json);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                .getDownloadUrlByObjectId(file.getPuid(), file.getObjectId()).observe(this, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleDetailsResult(resource);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(CloudDetailsActivity.this, resource.error.getMessage());
                }
            }
        });
    }

    /**
     * The parent path is URL-encoded as UTF-8 and embedded in the status URL. parseCloudObject
     * then copies the download address and objectId into `file`. Success continues in
     * handleDownloadUrlResult; an error shows a toast.
     */
    private void loadDownloadUrl() {
        try {
            String url = CloudUrls.getStatusUrl(URLEncoder.encode(file.getParentPath(), "utf-8"));
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())}).setParser(new ResponseParser<DalneTiaFile1>() {
                @Override
                public DalneTiaFile1 parse(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseCloudObject(json);
                }
            }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                    .getDiskFileByUrl(url).observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                @Override
                public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleDownloadUrlResult(resource);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.show(CloudDetailsActivity.this, "未获取到下载地址，请稍后再试[1004]");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is built before the check, so a present thumbnail opens the image viewer at once.
     * Without one, the file details are fetched and parseThumbnail stores the thumbnail and
     * preview on `file`. Images then go to showThumbnailViewer and quiz files to openPreviewUrl; a
     * failure shows a deleted-file toast.
     */
    private void showImagePreview() {
        ArrayList<String> previewList = new ArrayList<>();
        previewList.add(file.getThumbnail());
        if (StringUtils3.isEmptyText(file.getThumbnail())) {
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())}).setParser(new ResponseParser<DalneTiaFile1>() {
                @Override
                public DalneTiaFile1 parse(ResponseBody body) throws IOException {
                    return parseThumbnail(body.string());
                }
            }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                    .getExtFileDetail(file.getResid(), AccountManager.getInstance().getCurrentAccount().getPuid(), file.getObjectId()).observe(this,
                    new Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                            if (resource.isLoading()) {

                            } else if (resource.isSuccess()) {
                                if (DalneTiaFileHelper.isImageCloudFile(file)) {
                                    showThumbnailViewer(resource.data);
                                } else if (DalneTiaFileHelper.isQuizFile(file)) {
                                    openPreviewUrl();
                                }
                            } else if (resource.isError()) {
                                ToastUtils2.show(CloudDetailsActivity.this, "文件已删除[1004]");
                            }
                        }
                    });
        } else {
            TopicImageViewerActivity.startWithUrls(this, previewList, 0);
        }
    }

    /**
     * Runs only for quiz files. A successful count replaces the size text written by showFileInfo
     * with the number of questions.
     */
    private void loadQuestionInfo() {
        if (DalneTiaFileHelper.isQuizFile(file)) {
            DalneTiaRepository.getInstance(this).fetchQuestionNum(file).observe(this, new Observer<Resource2<DataModel<QuestionInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<DataModel<QuestionInfo>> resource) {
                    if (resource.isLoading()) {

                    } else if (resource.isSuccess()) {
                        if (resource.data != null) {
                            QuestionInfo questionInfo = resource.data.getData();
                            showQuestionInfoPanel(questionInfo);
                        }
                    } else if (resource.isError()) {

                    }
                }
            });
        }
    }

    /**
     * 举报
     */
    private String buildReportContent() {
        // Collects the identifying fields passed as "sourceContent" by report(). If a put throws,
        // the fields already added are kept and the JSON string is still returned.
        JSONObject object = new JSONObject();

        try {
            object.put("resid", file.getResid());
            object.put("objectId", file.getObjectId());
            object.put("downUrl", file.getDownUrl());
            object.put("puid", file.getPuid());
            object.put("name", file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Used while a screencast is active (cast state 1). Video opens in the attachment player,
     * documents open in the web screen viewer, and audio is fetched as transcoded media and cast.
     * Images and quizzes preview as usual, and everything else opens the local copy or goes
     * through the network check.
     */
    private void openForScreenCast() {
        if (DalneTiaFileHelper.isVideoCloudFile(file)) {
            playVideo();
        } else if (DalneTiaFileHelper.isDocumentFile(file)) {
            openScreenFile(file);
        } else if (DalneTiaFileHelper.isAudioCloudFile(file)) {
            loadMediaForCast();
        } else if (DalneTiaFileHelper.isImageCloudFile(file)) {
            showImagePreview();
        } else if (DalneTiaFileHelper.isQuizFile(file)) {
            if (StringUtils3.isBlankText(file.getPreview())) {
                showImagePreview();
            } else {
                openPreviewUrl();
            }
        } else {
            if (!isLocalFileExists()) {
                checkNetworkAndOpen();
            } else {
                openLocalPath(localFile.getAbsolutePath());
            }
        }
    }

    /**
     * Converts `file` into an attachment carried in the "videoAttachment" extra for the video
     * player.
     */
    private void playVideo() {
        Intent intent = new Intent(this, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", DalneTiaFileHelper.toAttachment(file));
        startActivity(intent);
    }

    /**
     * Fetches the transcoded media addresses for casting, keyed by the current account puid, resid
     * and objectId. A null body or a request error shows a transcoding toast; usable data goes to
     * handleMediaResult.
     */
    private void loadMediaForCast() {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())})
                .setParser(new ResponseParser<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse parse(ResponseBody body) throws IOException {
                        String s = body.string();
                        return GsonFactory.fromJson(s, CloudMediaResponse.class);
                    }
                }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getResid(), file.getObjectId()).observe(this,
                new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                handleMediaResult(resource.data);
                            } else {
                                ToastUtils2.show(CloudDetailsActivity.this, "正在转码，请稍后再试[1002]");
                            }
                        } else if (resource.isError()) {
                            ToastUtils2.show(CloudDetailsActivity.this, "正在转码，请稍后再试[1002]");
                        }
                    }
                });
    }

    private void showFileInfo() {
        // The file is marked as a file before the icon is chosen, because the icon lookup receives
        // the same object.
        file.setIsfile(true);
        int iconRes = DalneTiaFileHelper.getCloudFileIconRes(this, file);
        // Only images and videos try a thumbnail; the URL placeholder is filled with the arguments
        // 150, 150 and 50. The type icon serves as both placeholder and error image.
        if (DalneTiaFileHelper.isImageCloudFile(file) || DalneTiaFileHelper.isVideoCloudFile(file)) {
            String url = file.getThumbnail();
            if (StringUtils3.isEmptyText(url)) {
                logoView.setImageResource(iconRes);
            } else {
                url = DalneTiaFileHelper.fillOriginPlaceholder(url, 150, 150, 50);
            }
            CommonUtils2.loadImage(this, url, logoView, iconRes, iconRes);
        } else {
            logoView.setImageResource(iconRes);
        }
        nameView.setText(file.getName());
        // A numeric size string is formatted. For example, "1536" becomes the size label, a
        // full-width colon and FileSizeFormatter.format(1536.0). A non-numeric value blanks the
        // text.
        if (StringUtils3.isEmptyText(file.getSize())) {
            sizeView.setText("");
        } else {
            try {
                String size = file.getSize();
                double doubleSize = Double.parseDouble(size);
                String sizeStr = getString(R.string.comment_size) + "：" + FileSizeFormatter.format(doubleSize);
                sizeView.setText(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
                sizeView.setText("");
            }
        }
        // Only PPT files with canStartClass 0 show the class button; the download button then
        // switches to an outlined blue style. Every other case restores the filled style and hides
        // the class button.
        if (DalneTiaFileHelper.isPptCloudFile(file) && canStartClass == 0) {
            onClassView.setVisibility(View.VISIBLE);
            downloadView.setBackgroundResource(R.drawable.blue_border_corner_0099ff);
            downloadView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        } else {
            downloadView.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downloadView.setTextColor(getResources().getColor(R.color.white));
            onClassView.setVisibility(View.GONE);
        }
        // Both helpers are run again in showBottomOption after the details load, because file
        // type, duration and owner may change by then.
        showDuration();
        showUnzipText();
    }

    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        bottomOption = findViewById(R.id.bottom_option);
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        reportView = (TextView) findViewById(R.id.tv_report);
        reportView.setVisibility(View.GONE);
        reportView.setOnClickListener(clickListener);

        onClassView = (TextView) findViewById(R.id.tv_on_class);
        onClassView.setVisibility(View.GONE);
        onClassView.setOnClickListener(clickListener);

        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);

        copyRightView = findViewById(R.id.ll_copy_right);
        copyRightView.setVisibility(View.GONE);
        copyRightView.setOnClickListener(clickListener);

        authorView = (TextView) findViewById(R.id.tv_author);
        authorAvatar = (RoundedImageView) findViewById(R.id.iv_user);

        progressView = findViewById(R.id.progress_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);

        downloadView = (TextView) findViewById(R.id.tv_down);
        downloadView.setOnClickListener(clickListener);

        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(clickListener);

        nameView = (TextView) findViewById(R.id.tv_name);
        sizeView = (TextView) findViewById(R.id.tv_size);
        bottomOption.setVisibility(View.GONE);
        logoView = (RoundedImageView) findViewById(R.id.iv_logo);

        durationLayout = findViewById(R.id.rl_duration);
        durationLayout.setVisibility(View.GONE);
        durationView = (TextView) findViewById(R.id.tv_duration);
    }

    /**
     * The directory is keyed by objectId and created if missing; in that case the result is false.
     * localFile is set whenever the name is not blank, even when false is returned, and
     * downloadFile relies on that. The result is true only if the directory already existed and
     * the file is in it.
     */
    private boolean isLocalFileExists() {
        File dir = CloudFolders.getNestedDirectory(this, file.getObjectId()).getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            if (StringUtils3.isBlankText(file.getName())) {
                return false;
            }
            localFile = new File(dir, localFileName(file.getName()));
        } else {
            if (StringUtils3.isBlankText(file.getName())) {
                return false;
            }
            localFile = new File(dir, localFileName(file.getName()));
            if (localFile != null && localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces both slash kinds so the name stays a single path segment. For example, "a/b\\c.pdf"
     * becomes "a_b_c.pdf". A null name stays null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    //从云盘发起上课
    private void startPptClass() {
        // A 300 ms fast-click guard and the isPptConverting flag keep two class requests from
        // overlapping. The flag is cleared again on success or error.
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (isPptConverting) {
            return;
        }
        isPptConverting = true;
        // Unlike the other requests, this one uses a fixed class host with no TokenInterceptor.
        // Its body is the JSON from buildFileJson.
        ApiClient.getInstance().setParser(new ResponseParser<PPTClassResponseResult>() {
            @Override
            public PPTClassResponseResult parse(ResponseBody body) throws IOException {
                String json = body.string();
                Gson gson = GsonProvider.get();
                return !(gson instanceof Gson) ? gson.fromJson(json, PPTClassResponseResult.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, PPTClassResponseResult.class);
            }
        }).baseUrl("https://classroom.example/").create(DalneTiaApi.class).beginCloudPptClass(buildFileJson(file)).observe(this,
                new Observer<Resource2<PPTClassResponseResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<PPTClassResponseResult> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Any code other than 200 shows a character-related error toast. With
                            // code 200, result 1 opens the returned URL in the web viewer, and any
                            // other result shows the server's error message.
                            if (resource.code == 200) {
                                if (resource.data != null) {
                                    PPTClassResponseResult bean = resource.data;
                                    if (bean.getResult() == 1) {
                                        if (bean.getData() != null) {
                                            openWebViewer(bean.getData().getUrl());
                                        }
                                    } else {
                                        ToastUtils2.show(CloudDetailsActivity.this, bean.getErrorMsg());
                                    }
                                }
                            } else {
                                ToastUtils2.show(CloudDetailsActivity.this, "含有不支持的表情或字符");
                            }
                            isPptConverting = false;
                        } else if (resource.isError()) {
                            isPptConverting = false;
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Checked in order: an active screencast, then forbidDownload, then office/PDF, archive and
     * all other types. Only the first matching rule applies.
     */
    private void onDownloadClick() {
        if (ClassCastScreenManager.getInstance().getCastState() == 1) {
            openForScreenCast();
            return;
        }

        if (forbidDownload == 1) {
            openForbidDownload();
            return;
        }

        if (DalneTiaFileHelper.isOfficeFile(file) || DalneTiaFileHelper.isPdfCloudFile(file)) {
            // previewMode 1 skips the web preview and opens or downloads the file itself.
            if (previewMode == 1) {
                openFile();
            } else {
                // A PDF already saved locally opens from disk without any preview request.
                if (DalneTiaFileHelper.isPdfCloudFile(file) && isLocalFileExists()) {
                    openLocalPath(localFile.getAbsolutePath());
                } else {
                    String previewUrl = "";
                    // When there is no preview URL but an objectId is known, one is built from the
                    // URL-encoded name and the current puid. The host is resolved only for mirror
                    // files and is "" otherwise. Storing it on `file` lets later clicks reuse it.
                    if (StringUtils2.isEmpty(file.getPreview()) && StringUtils2.isNotEmpty(file.getObjectId())) {
                        String encodName = "";
                        if (StringUtils2.isNotEmpty(file.getName())) {
                            try {
                                encodName = URLEncoder.encode(file.getName(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String host = "";
                        if (file.getIsMirror() == 1) {
                            host = MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig());
                        }
                        previewUrl = CloudUrls.getPreviewUrl(host, AccountManager.getInstance().getCurrentAccount().getPuid(), file.getObjectId(), encodName);
                        file.setPreview(previewUrl);
                    }
                    // The preview can still be empty here only when there was no objectId to build
                    // one; such files open through openFile instead.
                    if (StringUtils2.isEmpty(file.getPreview())) {
                        openFile();
                    } else {
                        openPreview();
                    }
                }
            }
        } else if (DalneTiaFileHelper.isArchiveFile(file) && !StringUtils3.isBlankText(file.getResid())) {
            if (folder != null) {
                if (isPersonalCloudFrom()) {
                    openFolderPicker();
                } else if (folder != null && folder.getShareInfo() != null) {
                    openSharedFolder();
                } else {
                    fetchFolderShare();
                }
            } else {
                setDownloadButtonState(false);
                checkZipStatus(true);
            }
        } else {
            openFile();
        }
    }

    private void openCopyRight() {
        if (copyRight != null) {
            WebLauncher.open(this, "", ApiUrls.belongerUrl(copyRight.getObjectid()));
        }
    }

    private void openFile() {
        // A local copy opens directly, and epub files are also recorded as recent. Without one,
        // checkNetworkAndOpen decides between playing, previewing and downloading.
        if (!isLocalFileExists()) {
            checkNetworkAndOpen();
        } else {
            if (DalneTiaFileHelper.isEpubPath(file.getName())) {
                addRecentRecord();
            }
            openLocalPath(localFile.getAbsolutePath());
        }
    }

    /**
     * Hands the file and the analysis object to the preview screen.
     */
    private void openPreview() {
        Intent intent = new Intent(this, CloudPreviewActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("cloud_analysis", analysis);
        startActivity(intent);
    }

    private void openPreviewUrl() {
        // A blank preview URL shows a deleted-file toast instead of opening a page.
        if (StringUtils3.isBlankText(file.getPreview())) {
            ToastUtils2.show(this, "文件已删除[1002]");
        } else {
            WebLauncher.open(this, "", file.getPreview());
        }
    }

    /**
     * The folder is browsed as a personal cloud, with folder and title clicks disabled. Its
     * REQUEST_FOLDER result makes this screen finish.
     */
    private void openFolderPicker() {
        Intent intent = new Intent(this, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        if (folder == null) {
            return;
        }
        bundle.putParcelable("folder", folder);
        bundle.putInt("folderEnable", 0);
        bundle.putInt("titleClickAble", 0);
        bundle.putInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOLDER);
    }


    /**
     * Requires share info on the folder. Unlike openFolderPicker, it passes the caller's
     * yunPanType and extra bundle flags, and it also returns through REQUEST_FOLDER.
     */
    private void openSharedFolder() {
        if (folder == null || folder.getShareInfo() == null) {
            return;
        }
        if (folder.getShareInfo() != null) {
            Intent intent = new Intent(this, CloudFileListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 0);
            bundle.putParcelable("folder", folder);
            bundle.putInt("folderEnable", 0);
            bundle.putInt("titleClickAble", 0);
            bundle.putInt("comeFrom", 20498);
            intent.putExtra("yunPanType", yunPanType);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_FOLDER);
        }
    }

    /**
     * Plays the current file as a one-item playlist starting at index 0.
     */
    private void playAudio() {
        SubjectAudioManager manager = SubjectAudioManager.getInstance();
        List<DalneTiaFile1> fileList = new ArrayList<>();
        fileList.add(file);
        int selectedIndex = 0;
        manager.playFromActivity(this, fileList, selectedIndex);
    }

    /**
     * Same type routing as openForScreenCast, except that audio plays locally after the permission
     * check instead of being cast.
     */
    private void openForbidDownload() {
        if (DalneTiaFileHelper.isVideoCloudFile(file)) {
            playVideo();
        } else if (DalneTiaFileHelper.isDocumentFile(file)) {
            openScreenFile(file);
        } else if (DalneTiaFileHelper.isAudioCloudFile(file)) {
            if (PermissionHelper.hasPermission(this)) {
                playAudio();
            } else {
                app.subject.audio.SubjectAudioManager.getInstance().sendPlayStatus(this, 3);
                PermissionHelper.requestPermission(this);
            }
        } else if (DalneTiaFileHelper.isImageCloudFile(file)) {
            showImagePreview();
        } else if (DalneTiaFileHelper.isQuizFile(file)) {
            if (StringUtils3.isBlankText(file.getPreview())) {
                showImagePreview();
            } else {
                openPreviewUrl();
            }
        } else {
            if (!isLocalFileExists()) {
                checkNetworkAndOpen();
            } else {
                openLocalPath(localFile.getAbsolutePath());
            }
        }
    }

    private void showBottomOption() {

        // Called from checkLocalCrc once the details have loaded. Forbidden downloads hide save
        // and share, and mirror files hide save but allow sharing. Otherwise sharing is allowed: a
        // file opened from a share shows save, plus report unless the file is your own; your own
        // files hide both; other people's files show both.
        bottomOption.setVisibility(View.VISIBLE);
        if (forbidDownload == 1) {
            saveView.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (file.getIsMirror() == 1) {
                saveView.setVisibility(View.GONE);
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
                if (DalneTiaFileHelper.isEpubPath(file.getName())) {
                    saveView.setText(getResources().getString(R.string.save_to_book_shelf));
                } else {
                    saveView.setText(getResources().getString(R.string.save_to_cloud));
                }
                if (from == FROM_SHARE) {
                    saveView.setVisibility(View.VISIBLE);
                    if (StringUtils3.isSameText(file.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        reportView.setVisibility(View.GONE);
                    } else {
                        reportView.setVisibility(View.VISIBLE);
                    }
                } else if (StringUtils3.isSameText(file.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    saveView.setVisibility(View.GONE);
                    reportView.setVisibility(View.GONE);
                } else {
                    saveView.setVisibility(View.VISIBLE);
                    reportView.setVisibility(View.VISIBLE);
                }
            }
        }
        showDuration();
        showUnzipText();
    }


    private void report() {
        // Sends the current account's uid and puid, the type "dalnetia", the objectId and the JSON
        // from buildReportContent to the report screen under "args".
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", "dalnetia");
        bundle.putString("sourceIdstr", file.getObjectId());
        bundle.putString("sourceContent", buildReportContent());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void showDuration() {
        // Only videos and text files show a duration, and only when it is positive. The value is
        // in seconds and is multiplied by 1000 before formatting; for example, 95 becomes 95000
        // ms.
        if ((DalneTiaFileHelper.isVideoCloudFile(file) || DalneTiaFileHelper.isTxtCloudFile(file))) {
            if (file.getDuration() > 0) {
                String time = TimeFormatter2.format(file.getDuration() * 1000, TimeFormatter2.Format.TT, 2);
                durationView.setText(getString(R.string.cloud_file_duration) + time);
                durationLayout.setVisibility(View.VISIBLE);
            } else {
                durationLayout.setVisibility(View.GONE);
            }
        } else {
            durationLayout.setVisibility(View.GONE);
        }
    }

    private void showUnzipText() {
        // 自己云盘中的压缩包显示解压字样
        if (DalneTiaFileHelper.isArchiveFile(file) && from == FROM_PERSONAL && yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal() && StringUtils3.isSameText(file.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            downloadView.setText(getResources().getString(R.string.unzip));
        }
    }

    private void loadData() {
        // A null file closes the screen at once. Otherwise the data from the extras is rendered
        // first, and the network requests then refine it.
        if (file == null) {
            finish();
            return;
        }
        showFileInfo();

        loadFileInfo();
        loadQuestionInfo();
    }

    private void downloadFile() {
        if (StringUtils3.isEmptyText(file.getObjectId())) {
            file.getResid();
        }

        if (DalneTiaFileHelper.isEpubPath(file.getName())) {
            addRecentRecord();
        }
        // Without a download address nothing is downloaded; a deleted-file toast is shown instead.
        if (StringUtils2.isBlank(file.getDownUrl())) {
            ToastUtils2.show(this, "文件已删除[1001]");
            return;
        }
        // localFile is assigned here only when the directory had to be created. Otherwise
        // downloadFile relies on the value isLocalFileExists left earlier, which onSuccess then
        // opens.
        File dir = CloudFolders.getNestedDirectory(this, file.getObjectId()).getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            localFile = new File(dir, localFileName(file.getName()));
        }
        // The same sanitised name is used for saving as isLocalFileExists checks, so a finished
        // download is found on the next visit.
        downloader.setUrl(file.getDownUrl());
        downloader.setSaveDir(dir.getAbsolutePath());
        downloader.setFileName(localFileName(file.getName()));
        downloader.start(downloadCallback);
    }

    // normally download
    public FileDownloader.Callback downloadCallback = new FileDownloader.Callback() {
        @Override
        public void onStart() {
            // Shows a network error toast when neither Wi-Fi nor another connection is present.
            // Otherwise it swaps the download button for the progress bar and text.
            if (!StringUtils2.isNetworkConnected(CloudDetailsActivity.this) && !StringUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                if (!StringUtils2.isWifiConnected(CloudDetailsActivity.this) || !StringUtils2.isNetworkConnected(CloudDetailsActivity.this)) {
                    if (!StringUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showToast(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]");
                    } else if (!StringUtils2.isNetworkConnected(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showToast(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]");
                    } else {
                        progressText.setText("");
                        ToastUtils2.showToast(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]");
                    }
                }
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(long progress, long total) {
            // Integer percentage. For example, 2,500,000 of 10,000,000 bytes gives 25, shown as
            // "25%" and set on the bar; progress reports above the total are ignored.
            if (progress <= total) {
                long percent = progress * 100 / total;
                String percentString = percent + "%";
                progressText.setText(percentString);
                progressBar.setProgress((int) percent);
            }
        }

        @Override
        public void onError(String errorInfo) {
            // Restores the download button so the user can retry.
            progressText.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            ToastUtils2.show(CloudDetailsActivity.this, "下载失败");
        }

        @Override
        public void onSuccess(File file) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setText(getString(R.string.open_right_now));
            openLocalPath(localFile.getAbsolutePath());
        }

    };

    /**
     * Open file
     */
    private void openLocalPath(String localPath) {
        // The extension comes from the file's suffix; when that is empty, it is everything after
        // the last dot of the local name. For example, "notes.final.pdf" gives "pdf", and a name
        // without a dot gives the whole name. The local path is stored on `file` for the opener.
        localFile = new File(localPath);
        String ext = file.getSuffix();

        if (StringUtils3.isEmptyText(ext)) {
            String localName = localFile.getName();
            ext = localName.substring(localName.lastIndexOf(".") + 1);
        }
        file.setLocal_path(localPath);

        // Audio is handed to the shared audio player, which requires a permission first. Every
        // other type is opened by DalneTiaFileHelper with an analysis object tagged with this
        // objectId.
        if (DalneTiaFileHelper.isAudioCloudFile(file)) {
            if (PermissionHelper.hasPermission(this)) {
                playAudio();
            } else {
                app.subject.audio.SubjectAudioManager.getInstance().sendPlayStatus(this, 3);
                PermissionHelper.requestPermission(this);
            }
        } else {
            if (analysis == null) {
                analysis = new YunPanAnalysis();
            }
            analysis.setObjectId(file.getObjectId());
            DalneTiaFileHelper.openLocalFile(this, file, localFile.getAbsolutePath(), ext, analysis);
        }
    }

    /**
     * Requests the unzip state of the archive
     */
    private void checkZipStatus(boolean diy) {
        // diy only decides whether the in-progress toast is shown: a user click passes true and
        // polling passes false. The file owner's puid is sent as fid, "" when blank, and a blank
        // cfid becomes "0".
        isZipping = false;
        String fid = StringUtils3.isBlankText(file.getPuid()) ? "" : file.getPuid();
        String cfid = StringUtils3.isBlankText(file.getCfid()) ? "0" : file.getCfid();
        boolean personal = isPersonalCloudFrom();
        DalneTiaService.getInstance().getZipFile(file, AccountManager.getInstance().getCurrentAccount().getPuid(), fid, cfid, personal).observe(this,
                new Observer<Resource2<CloudZipResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudZipResponse> resource) {
                        // Marking the request as loading makes any queued pollRunnable stop
                        // instead of stacking a second request.
                        if (resource.isLoading()) {
                            isZipping = true;
                        } else if (resource.isSuccess()) {
                            isZipping = false;
                            if (resource.data != null) {
                                CloudZipResponse response = resource.data;
                                // A false result means there is nothing to unzip: polling stops,
                                // the button is re-enabled and the file is opened normally.
                                if (response.getResult()) {
                                    // Code 1 means unzipping is still running, so polling
                                    // continues. Code 2 delivers the folder: polling stops, the
                                    // button returns, and the folder opens in the personal picker,
                                    // or in the shared list after its share info is fetched when
                                    // missing.
                                    if (response.getCode() == 1) {
                                        if (diy) {
                                            ToastUtils2.showToast(CloudDetailsActivity.this, getResources().getString(R.string.ziping), 1);
                                        }
                                        handler.post(pollRunnable);
                                    } else if (response.getCode() == 2) {
                                        folder = response.getData();
                                        isDownloading = true;
                                        handler.removeCallbacks(pollRunnable);
                                        setDownloadButtonState(true);
                                        if (!isPersonalCloudFrom()) {
                                            if (folder != null && folder.getShareInfo() == null) {
                                                fetchFolderShare();
                                            } else {
                                                openSharedFolder();
                                            }
                                        } else {
                                            openFolderPicker();
                                        }
                                    }
                                } else {
                                    handler.removeCallbacks(pollRunnable);
                                    setDownloadButtonState(true);
                                    openFile();
                                }
                            }
                        } else if (resource.isError()) {
                            // Clearing the folder makes the next click start a fresh zip check
                            // rather than opening a stale result.
                            folder = null;
                            isZipping = false;
                            handler.removeCallbacks(pollRunnable);
                            setDownloadButtonState(true);
                        }
                    }
                });
    }

    /**
     * Disabled shows the zipping label and style and blocks clicks. Enabled restores the filled
     * style with the open-now label, overwriting any unzip label.
     */
    private void setDownloadButtonState(boolean enable) {
        if (enable) {
            downloadView.setEnabled(true);
            downloadView.setClickable(true);
            downloadView.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downloadView.setTextColor(ContextCompat.getColor(this, R.color.white));
            downloadView.setText(getResources().getString(R.string.open_right_now));
        } else {
            downloadView.setEnabled(false);
            downloadView.setClickable(false);
            downloadView.setTextColor(ContextCompat.getColor(this, R.color.color_ebf7ff));
            downloadView.setText(getResources().getString(R.string.ziping));
            downloadView.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    /**
     * The bookshelf id is the resid, or the objectId when the resid is empty. The whole file is
     * kept as JSON in the extras, and the download URL is stored as both pdzUrl and bookProtocol.
     */
    private void saveToBookshelf() {
        Book book = new Book();
        book.setTitle(file.getName());
        String bookId = StringUtils2.isNotEmpty(file.getResid()) ? file.getResid() : file.getObjectId();
        book.setSsid(bookId);
        book.setCover("");
        book.setBook_source(14);
        book.setExtras(GsonFactory.toJson(file));
        book.setBookType(1);
        book.pdzUrl = file.getDownUrl();
        book.bookProtocol = file.getDownUrl();
        BookshelfHelper.addBookToShelf(this, book, null);
    }

    /**
     * Guards startPptClass against a second request while one is loading.
     */
    public boolean isPptConverting = false;

    private String buildFileJson(DalneTiaFile1 file) {
        // When the suffix is blank, it is taken from the name; for example, "lesson.pptx" gives
        // "pptx". resid and extinfo are added only when not blank. If the name is null, the
        // exception is caught and the fields put so far are returned.
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", file.getObjectId());
            object.put("size", file.getSize());
            String fileName = file.getName();
            object.put("name", fileName);
            String suffix = file.getSuffix();
            object.put("suffix", StringUtils3.isBlankText(suffix) ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : suffix);
            if (!StringUtils3.isBlankText(file.getResid()))
                object.put("resid", file.getResid());
            if (!StringUtils3.isBlankText(file.getExtinfo())) {
                object.put("extinfo", file.getExtinfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Called at the end of onCreate, so opening a PPT file's details counts as a recent record.
     */
    private void recordPptFile() {
        if (DalneTiaFileHelper.isPptCloudFile(file)) {
            addRecentRecord();
        }
    }

    /**
     * Stores the file's YunPan form as the record content, using its id as both id and key, tagged
     * with the account's uid and fid. The catalogue id is fixed. The write runs asynchronously.
     */
    private void addRecentRecord() {
        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");
        YunPan pan = DalneTiaFileHelper.toYunPan(file);
        resource.setContent(GsonFactory.toJson(pan));
        resource.setId(pan.getId());
        resource.setKey(pan.getId());
        resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
        RecentRecordManager.getInstance().addRecordAsync(this, resource);
    }

    private void fetchFolderShare() {
        // Fetches the share info for the unzipped folder, attaches it, and opens the shared list.
        // A false result shows the server message, and errors are ignored.
        if (folder == null) {
            return;
        }
        DalneTiaService.getInstance().getFolderShare(folder).observe(this, new Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    if (resource.data != null) {
                        CloudFolderShareResponse response = resource.data;
                        if (response.getResult()) {
                            FolderShare share = response.getData();
                            folder.setShareInfo(share);
                            openSharedFolder();
                        } else {
                            ToastUtils2.showMessage(CloudDetailsActivity.this, response.getMsg());
                        }
                    }
                } else if (resource.isError()) {

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudDetailsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);
        // The download task comes from the dalnetia service found through ARouter; the downloader
        // wraps it for the whole screen.
        downloader = new FileDownloader(com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).createDownloadTask());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When any extras exist, "cloudFile" is expected among them, since the lines below
            // dereference it.
            file = bundle.getParcelable("cloudFile");
            // A mirror file from a unit with no configured mirror cannot be opened and closes the
            // screen. For other mirror files the URL is resolved once here and the result is
            // discarded.
            if (file.getIsMirror() == 1) {
                if (StringUtils2.isNotBlank(file.getFid()) && !MirrorResolver.hasMirror(file.getFid())) {
                    ToastUtils2.showMessage(this, "暂不支持打开非当前单位的云盘资源");
                    finish();
                    NBSAppInstrumentation.activityCreateEndIns();
                    return;
                } else {
                    MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig());
                }
            }
            // A name without a dot gets the suffix appended; for example, "report" with suffix
            // "docx" becomes "report.docx". The epub check and the local file name both depend on
            // the name.
            if (!StringUtils3.isBlankText(file.getName()) && file.getName().lastIndexOf(".") == -1 &&
                    !StringUtils3.isBlankText(file.getSuffix())) {
                file.setName(file.getName() + "." + file.getSuffix());
            }
            forbidDownload = bundle.getInt("forbidDownload", 0);
            canStartClass = bundle.getInt("canStartClass", 0);
            from = bundle.getInt("from", 0);
            String fromJson = bundle.getString("requestMap");
            if (StringUtils2.isNotEmpty(fromJson)) {
                // The JSON map is parsed into a plain HashMap and replaces the empty default.
                requestMap = GsonFactory.fromJson(fromJson, HashMap.class);
            }
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            analysis = bundle.getParcelable("cloud_analysis");
        }
        initView();

        // Third-party files need the extra lookup first; its success handler calls loadData
        // itself.
        if (from == FROM_THIRD_PARTY) {
            loadThirdPartyData();
        } else {
            loadData();
        }
        recordPptFile();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Cancels any running download before the normal back handling.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onBackPressed();
    }

    /**
     * loadFileInfo passes the resid, or "", as the argument. The request carries the viewer's
     * puid, the owner's puid and the objectId, and its error case shows the error message.
     */
    private void loadDetailsByShare(String encodeParentPath) {
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig())}).setParser(new ResponseParser<CloudDetailsResponse>() {
            @Override
            public CloudDetailsResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                return parseDetails(json);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())).create(DalneTiaApi.class).getShareDownloadDetails(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid(), file.getObjectId(), encodeParentPath).observe(this, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudDetailsResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleDetailsResult(resource);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(CloudDetailsActivity.this, resource.error.getMessage());
                }
            }
        });
    }

    private void openWebViewer(String url) {
        // Opens the class URL in the web app viewer with client tool mode 2.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openScreenFile(DalneTiaFile1 file) {
        WebViewerParams params = new WebViewerParams();
        // A timestamp is added unless the URL already contains "t=", using "?" or "&" depending on
        // whether a query exists. For example, ".../view" becomes ".../view?t=" followed by the
        // current millis. The analysis ext, when known, is sent as a post field.
        String url = ApiUrls.screenFileUrl(file.getObjectId());
        if (!url.contains("t=")) {
            if (!url.contains("?")) {
                url = url + "?t=" + System.currentTimeMillis();
            } else {
                url = url + "&t=" + System.currentTimeMillis();
            }
        }
        params.setUrl(url);
        if (analysis != null) {
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("ext", analysis.getExt());
            params.setPostFields(params1);
        }

        params.setUseClientTool(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_FOLDER acts regardless of the result code: it broadcasts a FileSelection and
        // closes this screen.
        if (requestCode == REQUEST_BOOKSHELF) {
            playAudio();
        } else if (requestCode == REQUEST_COPY_RIGHT) {
            if (resultCode == RESULT_CANCELED && data != null) {
                copyRight = data.getParcelableExtra("copyRight");
            }
        } else if (requestCode == REQUEST_FOLDER) {
            FileSelection selection = new FileSelection();
            EventBus.getDefault().post(selection);
            finish();
        }
    }

    private void saveFile(DalneTiaFile1 file) {
        // The parameter is the file handed back by the folder chooser and supplies "fldid". The
        // other fields come from the shown file, with nulls sent as "". extinfo is converted into
        // its data and type parts.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("fldid", file.getResid() == null ? "" : file.getResid());
        params.put("sarepuid", this.file.getPuid() == null ? "" : this.file.getPuid());
        params.put("objectid", this.file.getObjectId() == null ? "" : this.file.getObjectId());
        params.put("fleid", this.file.getResid() == null ? "" : this.file.getResid());
        params.put("fn", this.file.getName() != null ? this.file.getName() : "");
        if (this.file.getExtinfo() != null) {
            params.put("extinfo", DalneTiaFileHelper.getJsonData(this.file.getExtinfo()));
            params.put("type", DalneTiaFileHelper.getJsonType(this.file.getExtinfo()));
        }
        ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(this.file.getFid(), this.file.getIsMirror(), this.file.getMirrorConfig())})
                .setParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        Gson gson = GsonProvider.get();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                    }
                }).baseUrl(MirrorResolver.resolveYunPanUrl(this.file.getFid(), this.file.getIsMirror(), this.file.getMirrorConfig())).create(DalneTiaApi.class)
                .saveShareFrom(params).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    showBaseResult(resource);
                } else if (resource.isError()) {
                    ToastUtils2.show(CloudDetailsActivity.this, resource.error.getMessage());
                }
            }
        });
    }

    private void saveSharedFile(DalneTiaFile1 file) {
        // Needs share info on the passed file. If it is null, an exception is thrown inside this
        // try and only printed, so no request is sent.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            params.put("fldid", file.getResid() == null ? "" : file.getResid());
            params.put("shareid", file.getShareInfo().getShareid() == null ? "" : file.getShareInfo().getShareid());
            params.put("fleid", this.file.getResid() == null ? "" : this.file.getResid());
            params.put("frompuid", this.file.getPuid() == null ? "" : this.file.getPuid());
            params.put("objectid", this.file.getObjectId() == null ? "" : this.file.getObjectId());
            if (this.file.getExtinfo() != null) {
                params.put("extinfo", DalneTiaFileHelper.getJsonData(this.file.getExtinfo()));
                params.put("type", DalneTiaFileHelper.getJsonType(this.file.getExtinfo()));
            }
            ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor(this.file.getFid(), this.file.getIsMirror(), this.file.getMirrorConfig())})
                    .setParser(new ResponseParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody body) throws IOException {
                            String json = body.string();
                            Gson gson = GsonProvider.get();
                            return !(gson instanceof Gson) ? gson.fromJson(json, CloudBaseResponse.class)
                                    : NBSGsonInstrumentation.fromJson(gson, json, CloudBaseResponse.class);
                        }
                    }).baseUrl(MirrorResolver.resolveYunPanUrl(this.file.getFid(), this.file.getIsMirror(), this.file.getMirrorConfig())).create(DalneTiaApi.class).saveToShare(params)
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                // The server message is shown for any successful response.
                                ToastUtils2.show(CloudDetailsActivity.this, resource.data.getMsg());
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showThumbnailViewer(DalneTiaFile1 file) {
        // Copies the fetched thumbnail into the shown file so a later preview skips the fetch. A
        // missing thumbnail or missing data gives a deleted-file toast with a different code.
        if (file != null) {
            if (file == null || StringUtils3.isEmptyText(file.getThumbnail())) {
                ToastUtils2.show(this, "文件已删除[1003]");
            } else {
                ArrayList<String> previewList = new ArrayList<>();
                this.file.setThumbnail(file.getThumbnail());
                previewList.add(file.getThumbnail());
                TopicImageViewerActivity.startWithUrls(this, previewList, 0);
            }
        } else {
            ToastUtils2.show(this, "文件已删除[1004]");
        }
    }

    private void openFileFor(DalneTiaFile1 resource, DalneTiaFile1 file) {
        // The save request is chosen by DalneTiaFileHelper.isOwnedRwShare of the first argument:
        // false leads to saveSharedFile and true to saveFile.
        if (file == null) {
            if (!DalneTiaFileHelper.isOwnedRwShare(resource)) {
                saveSharedFile(resource);
            } else {
                saveFile(resource);
            }
        } else {
            if (!DalneTiaFileHelper.isOwnedRwShare(resource)) {
                saveSharedFile(resource);
            } else {
                saveFile(resource);
            }
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CloudDetailsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudDetailsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudDetailsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudDetailsActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes the polling runnable and any other posts so nothing runs on this activity after
        // it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Runs inside the request pipeline before the observer. When result is true it copies a
     * positive duration, fills the preview only if `file` has none, replaces the download URL, and
     * puts `file` itself back as the response data. The preview comes from the response's data,
     * then previewUrl, when a resid exists, and from the objectId preview URL otherwise. An empty
     * body returns null, which handleDetailsResult reports with a toast.
     */
    private CloudDetailsResponse parseDetails(String json) {
        if (StringUtils3.isEmptyText(json)) {
            return null;
        }
        CloudDetailsResponse response = GsonFactory.fromJson(json, CloudDetailsResponse.class);
        if (response != null && response.getResult()) {
            DalneTiaFile1 tempFile = response.getData();
            previewMode = response.getPreviewMode();
            if (tempFile != null) {
                if (tempFile.getDuration() > 0) {
                    file.setDuration(tempFile.getDuration());
                }
                if (StringUtils2.isEmpty(file.getPreview())) {
                    if (!StringUtils2.isEmpty(file.getResid())) {
                        if (StringUtils2.isNotEmpty(tempFile.getPreview())) {
                            file.setPreview(tempFile.getPreview());
                        }
                        if (StringUtils2.isBlank(file.getPreview())) {
                            file.setPreview(file.getPreviewUrl());
                        }
                    } else {
                        file.setPreview(response.getObjectIdPreviewUrl());
                    }
                }
            }
            file.setDownUrl(response.getUrl());

            response.setData(file);
        }
        return response;
    }

    private DalneTiaFile1 parseCloudObject(String json) {
        // Copies the download address and objectId into `file`. An empty body or unparsable object
        // still returns `file` unchanged, so handleDownloadUrlResult gets the old address.
        if (!StringUtils3.isEmptyText(json)) {
            Gson gson = GsonProvider.get();
            CloudObject s = !(gson instanceof Gson) ? gson.fromJson(json, CloudObject.class)
                    : NBSGsonInstrumentation.fromJson(gson, json, CloudObject.class);
            if (s != null) {
                file.setDownUrl(s.getDownload());
                file.setObjectId(s.getObjectid());
            }
        }
        return file;
    }

    private DalneTiaFile1 parseThumbnail(String json) {
        // Only the first element of the "data" array is read; its http field becomes the thumbnail
        // and its preview becomes the preview. Any parse error is printed and `file` is returned
        // unchanged.
        if (!StringUtils3.isEmptyText(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = GsonProvider.get();
                    String jsonString = jsonArray.get(0).toString();
                    CloudObject s = !(gson instanceof Gson) ? gson.fromJson(jsonString, CloudObject.class)
                            : NBSGsonInstrumentation.fromJson(gson, jsonString, CloudObject.class);
                    file.setThumbnail(s.getHttp());
                    file.setPreview(s.getPreview());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private void showQuestionInfoPanel(QuestionInfo questionInfo) {
        // A positive count replaces the size text with the question label and number, for example
        // "<label>: 12". Zero blanks it, and null leaves it untouched.
        if (questionInfo == null) {
            return;
        }
        if (questionInfo.getNum() > 0) {
            String sizeStr = getString(R.string.string_question_num) + ": " + questionInfo.getNum();
            sizeView.setText(sizeStr);
        } else {
            sizeView.setText("");
        }
    }

    private void showBaseResult(Resource2<CloudBaseResponse> resource) {
        // Both outcomes show the server message.
        if (resource.data.getResult()) {
            ToastUtils2.show(this, resource.data.getMsg());
        } else {
            ToastUtils2.show(this, resource.data.getMsg());
        }
    }

    private void handleCopyRight(CloudCopyRightResponse response) {
        // The author panel appears only when data is present, result is true and user info exists.
        // It shows the real name and loads the photo with a default head image.
        if (response.getData() != null) {
            if (response.getResult()) {
                copyRight = response.getData();
                if (copyRight != null) {
                    CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
                    if (userInfo != null) {
                        copyRightView.setVisibility(View.VISIBLE);
                        authorView.setText(userInfo.getRealname());
                        CommonUtils2.loadImage(this, userInfo.getPhoto(), authorAvatar, R.drawable
                                .icon_user_head_portrait, R.drawable.icon_user_head_portrait);
                    }
                }
            }
        }
    }

    private void handleDownloadUrlResult(Resource2<DalneTiaFile1> resource) {
        // Stores the fetched download address and then runs the CRC check, which reveals the
        // bottom options. A null data object does nothing.
        if (resource != null) {
            if (resource.data != null) {
                file.setDownUrl(resource.data.getDownUrl());
                checkLocalCrc();
            }
        } else {
            ToastUtils2.show(this, "未获取到下载地址，请稍后再试[1004]");
        }
    }

    private void checkLocalCrc() {
        // Runs on an IO thread because it touches the disk. If a local copy exists, the server CRC
        // is compared with the text DalneTiaFileHelper.readFileText returns for it; any difference
        // deletes the copy, so the next open downloads again. Objects.equals treats two nulls as
        // equal. The bottom options are then shown on the main thread.
        Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                new Result<>();
                String crc = file.getCrc();
                if (isLocalFileExists()) {
                    String localCrc = DalneTiaFileHelper.readFileText(localFile);
                    if (!Objects.equals(crc, localCrc)) {
                        localFile.delete();
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    showBottomOption();
                }
            }
        });
    }

    /**
     * Builds one clarity entry per non-empty address in HD, SD, MD order. For example, with only
     * SD and MD present, the list holds those two, in that order.
     */
    private VideoItem buildVideoItem(CloudVideoObject object) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityList = new ArrayList<>();
        if (!StringUtils3.isEmptyText(object.getHd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("HD");
            clarity.setUrl(object.getHd());
            clarity.setClarityString(getString(R.string.clarity_HD));
            clarityList.add(clarity);
        }
        if (!StringUtils3.isEmptyText(object.getSd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("SD");
            clarity.setUrl(object.getSd());
            clarity.setClarityString(getString(R.string.clarity_SD));
            clarityList.add(clarity);
        }
        if (!StringUtils3.isEmptyText(object.getMd())) {
            ClarityItem clarity = new ClarityItem();
            clarity.setType("MD");
            clarity.setUrl(object.getMd());
            clarity.setClarityString(getString(R.string.clarity_MD));
            clarityList.add(clarity);
        }
        address.setCarityList(clarityList);
        item.setAddress(address);
        item.setName(file.getName());
        return item;
    }

    private void handleDetailsResult(Resource2<CloudDetailsResponse> resource) {
        // The data is the `file` that parseDetails put back, so its download address is the one
        // copied from the response. A false result shows the server message or a default toast,
        // and null data shows another toast.
        if (resource.data != null) {
            if (resource.data.getResult()) {
                DalneTiaFile1 rs = resource.data.getData();
                if (rs != null) {
                    file.setDownUrl(rs.getDownUrl());
                    checkLocalCrc();
                }
            } else {
                ToastUtils2.showMessage(this, StringUtils2.isNotEmpty(resource.data.getMsg()) ? resource.data.getMsg() :
                        "未获取到下载地址，请稍后再试[1001]");
            }
        } else {
            ToastUtils2.show(this, "未获取到下载地址，请稍后再试[1002]");
        }
    }

    private void handleMediaResult(CloudMediaResponse response) {
        // HD is preferred and SD is the fallback; for example, a blank HD with an SD address casts
        // the SD address. No usable address, or a result other than 1, shows a transcoding toast
        // or the server message.
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                CloudVideoObject object = response.getData();
                String mediaPath = object.getHd();
                if (StringUtils2.isBlank(mediaPath)) {
                    mediaPath = object.getSd();
                }
                if (StringUtils2.isBlank(mediaPath)) {
                    ToastUtils2.show(this, "正在转码，请稍后再试[1001]");
                } else {
                    castMedia(mediaPath);
                }
            } else {
                ToastUtils2.show(this, "正在转码，请稍后再试[1001]");
            }
        } else {
            ToastUtils2.show(this, StringUtils2.isBlank(response.getMsg()) ? "正在转码，请稍后再试[1002]" : response.getMsg());
        }
    }

    private void handlePptResult(CreatePptActiveResponse response) {
        // Result 1 opens the returned URL when it is not empty; any other result shows the server
        // message.
        if (response.getResult() == 1) {
            if (StringUtils2.isNotEmpty(response.getData().getUrl()))
                WebLauncher.open(CloudDetailsActivity.this, "", response.getData().getUrl());
        } else {
            ToastUtils2.showMessage(CloudDetailsActivity.this, response.getMsg());
        }
    }

    /**
     * Makes sure the parent path carries the objectId JSON before forwarding: an empty path, or
     * one without "objectId", is replaced. For example, "/docs" becomes the JSON holding the
     * objectId. The forward uses source type 18 and the current account, and reportIllegal runs
     * afterwards even if the JSON step failed.
     */
    public static void shareFile(Activity activity, DalneTiaFile1 file) {
        if (file == null) {
            return;
        }
        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            if (!StringUtils3.isEmptyText(file.getObjectId())) {
                String attrs = file.getParentPath();
                JSONObject obj = new JSONObject();
                obj.put("objectId", file.getObjectId());
                if (StringUtils3.isEmptyText(attrs)) {
                    file.setParentPath(NBSJSONObjectInstrumentation.toString(obj));
                } else if (!attrs.contains("objectId")) {
                    file.setParentPath(NBSJSONObjectInstrumentation.toString(obj));
                }
            }
            sourceData.setDalneTiaFile(file);
            sourceData.setUser(AccountManager.getInstance().getCurrentAccount());
            AttachmentConverter.forward(activity, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportIllegal(file);
    }


    public static void reportIllegal(DalneTiaFile1 file) {
        // Only files with an objectId that are video, office, text or image are submitted, as a
        // one-item list with the current account's puid and fid.
        if (StringUtils2.isEmpty(file.getObjectId())) {
            return;
        }
        if (DalneTiaFileHelper.isVideoCloudFile(file) || DalneTiaFileHelper.isOfficeFile(file) ||
                DalneTiaFileHelper.isTxtCloudFile(file) || DalneTiaFileHelper.isImageCloudFile(file)) {
            List<IllegalParams> paramsList = new ArrayList<>();
            IllegalParams params = new IllegalParams();
            params.setFileName(file.getName());
            params.setObjectId(file.getObjectId());
            paramsList.add(params);
            IllegalParamsSubmitter.getInstance().submitIllegalParams(AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getFid(), paramsList);
        }
    }

}
