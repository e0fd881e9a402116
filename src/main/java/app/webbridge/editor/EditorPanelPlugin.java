/*
 * Connects a web rich-text editor page to native pickers and uploads. The page sends a JSON config
 * to handleData, which stores the tool list and settings and then either shows the bottom options
 * panel or closes it. A tap on a panel tool goes through EditorPanelListener.onToolSelected to a
 * picker. Some pickers are activities started for a result, which onActivityResult sorts by
 * request code; others answer through a callback or an observed LiveData. Picked content goes back
 * to the page through sendToWeb as JSON, or through contentSender. Images and videos are first
 * sent as status 0 placeholders and then queued for upload, and the listener fields report
 * progress keyed by cid in uploadProgressMap. The constructor registers those listeners and an
 * EventBus subscription, and destory must undo them.
 */
package app.webbridge.editor;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.PannelTopBntInfo;
import com.elnoren.mobile.webapp.PannelTopConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.AppUrls;
import app.api.ApiUrls;
import app.attachment.NoteImageListener;
import app.attachment.UploadAttachmentListener;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.book.util.SignUtils;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.util2.AppConfig;
import app.core.window.api.ChapterCallback;
import group.topic.detail.CropImageHelper;
import app.database2.NoteImageDao;
import app.datalist.ListRequestCodes;
import app.files.FilesIntents;
import app.group.listing.GroupSelectorLauncher;
import app.util2.CommonUtils2;
import app.common.util.StringUtils;
import app.util2.ToastUtils;
import app.imaging.AlbumIntentKeys;
import app.imaging.GsonProvider;
import app.launch.ResourceCache;
import app.live.JsonEditJsBridge;
import app.image3.ImageUtils;
import app.image3.ParcelUtil;
import app.image3.VideoAttachments;
import app.note.upload.NoteImageUploader;
import app.options.ActionSheet;
import app.popup2.DefaultSupportsProvider;
import app.ppt.PptRepository;
import app.router.ServiceRouter;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.filepicker.bridge.MediaPickerBridge;
import app.window.controller.ServiceHub;
import app.common.util.tools.DensityUtil;
import app.course.launch.MaterialPicker;
import app.editor.StringCallback;
import editor.holder.ContextStatusHolder;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.list.KeyboardUtils;
import app.util2.Logger2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import note.detail.NoteListFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the protocol message that opens the editor's common panel; handleData receives its
 * payload as a JSON string, and results of activities started here come back through
 * onActivityResult.
 */
@Protocol(name = "CLIENT_OPEN_EDITOR_COMMON_PANNEL")
public class EditorPanelPlugin extends BaseProtocol implements WebAppViewerFragment.OnKeyboardShowListener {

    // 相机请求码
    public static final int REQUEST_CAPTURE_PHOTO = 65057;
    // 相册请求码
    public static final int REQUEST_ALBUM_PICK = 65058;
    // 笔记选择请求码
    public static final int REQUEST_NOTE_SELECT = 65061;
    // 资源选择请求码
    public static final int REQUEST_RESOURCE_PICK = 65062;
    // 电脑文件上传页请求码
    public static final int REQUEST_WEB_EXTRA = 65064;
    // WebApp请求码
    public static final int REQUEST_WEB_APP = 65065;

    /**
     * Value of cameraType that selects multiImageLimit in openAlbumPicker; any other value,
     * including the default 0, selects singleImageLimit.
     */
    public static int CAMERA_MODE_MULTI = 3;

    // 图片列表请求码
    public static int REQUEST_PICK_IMAGES = 65074;

    // 视频选择请求码
    public static int REQUEST_CAPTURE_VIDEO = 65073;

    // 视频Uri请求码
    public static int REQUEST_PICK_VIDEO = 65072;

    public static int DEFAULT_VIDEO_LIMIT = 7;

    // 文件选择请求码
    public static final int REQUEST_PICK_FILE = 65076;

    // 音频录制请求码
    public static final int REQUEST_AUDIO_RECORD = 65077;

    // 群聊选择请求码
    public static final int REQUEST_GROUP_CHAT = 65078;

    // 链接复制请求码
    public static final int REQUEST_NOTE_LINKER = 65079;


    public static final int REQUEST_SPARE = 65080;

    /**
     * Request code for the upload-list screen started after a local file pick; its result carries
     * the uploaded files as a parcelable list under "data".
     */
    public static final int REQUEST_UPLOAD_FILES = 65081;

    /**
     * Used by the cx_video tool, so the VideoSelectActivity result arrives under
     * REQUEST_CAPTURE_VIDEO and its uri is read from the "video_uri" string extra.
     */
    public static int getVideoRequestCode() {

        return REQUEST_CAPTURE_VIDEO;
    }

    public File photoFile;
    public String photoFileName;

    // 选中的相册图片列表
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();
    /**
     * Created in setFragment, so it stays null until a fragment is attached; most callers check it
     * for null before use.
     */
    public CommonEditorBottomOptionsPanel optionsPanel;
    /**
     * Tools parsed from the page's "tools" array. When the list is empty, showPanel uses
     * buildDefaultBottomTools instead. The list is replaced only when a config contains a tools
     * array, so a later config without one keeps the previous list.
     */
    public List<BottomTool> bottomTools = new ArrayList<>();
    public int isCreate;
    public String uploadParamsJson;  // 上传参数Json
    public String uploadConfigJson; //上传配置Json
    /**
     * Bound to the main looper, so the delayed panel resize, focus requests, upload enqueueing and
     * the selection callback in onRichTextChosen all run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from the config key "camera" or from a cx_image tool's info. It is compared with
     * CAMERA_MODE_MULTI to pick the album limit, and createTool copies it into default image and
     * camera tools.
     */
    public int cameraType; // 0 单选 / 3 多选
    /**
     * Read only in the REQUEST_AUDIO_RECORD result: 1 forwards a ThirdCloudData "resultData"
     * extra, and any other value reads an Attachment from the "attachment" extra.
     */
    public int toolMode = 0;  // 为1时录音结果按云盘数据发送
    /**
     * Copied from the cx_record tool info when the recorder opens. A value of 4 makes the
     * recording be sent as a status 0 placeholder and queued in VoiceUploadManager; other values
     * pass it whole to contentSender.sendAudioRecord.
     */
    public int audioType;
    /**
     * Comes from the cx_note tool's canSelectFile (0 when the tool has no info). It decides
     * whether the note list gets the common-editor source flag, and it is passed again to
     * sendNotes with the result.
     */
    public int selectMode;
    /**
     * Helper that starts the camera and forwards notes, groups, resources, chats, cloud files and
     * audio; each call receives this plugin as the target that delivers to the page.
     */
    public MediaPickerBridge contentSender;
    /**
     * Generated once per plugin instance and passed to every recorder launch as "record_uuid", so
     * all recordings made from this editor carry the same id.
     */
    public String recordUuid;

    /**
     * Maximum number of images the album picker allows: multiImageLimit when cameraType is
     * CAMERA_MODE_MULTI, singleImageLimit otherwise.
     */
    public int singleImageLimit = 1;
    public int multiImageLimit = 9;

    /**
     * Field initializers run before this body, so uploadListener and noteImageListener already
     * exist when they are registered. The same uploadListener goes to both the video and the voice
     * manager. Every registration here has a matching removal in destory, which must be called or
     * the managers and EventBus keep a reference to this plugin.
     */
    public EditorPanelPlugin(Activity activity, WebClient webClient) {
        super(activity, webClient);
        recordUuid = UUID.randomUUID().toString();
        contentSender = new MediaPickerBridge();
        VideoUploadManager.getInstance(activity).addListener(uploadListener);
        VoiceUploadManager.getInstance(activity).addListener(uploadListener);
        NoteImageUploader.getInstance().addListener(noteImageListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes each registration made in the constructor and clears the JsonEditJsBridge state held
     * for this activity before the base class cleanup runs.
     */
    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        VideoUploadManager.getInstance(activity).removeListener(uploadListener);
        VoiceUploadManager.getInstance(activity).removeListener(uploadListener);
        NoteImageUploader.getInstance().removeListener(noteImageListener);
        JsonEditJsBridge.getInstance(activity).clear();
        super.destory();
    }

    /**
     * When the keyboard appears, any open panel is closed. After 20 ms the panel height is set to
     * the keyboard height clamped to between 213 and 310 dp, so a panel opened later takes the
     * keyboard's place. For example, a 350 dp keyboard gives a 310 dp panel and a 180 dp keyboard
     * gives 213 dp.
     */
    @Override
    public void keyboardShow(boolean show) {
        if (optionsPanel != null) {
            if (show) {
                optionsPanel.closePanel();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int minHeight = DensityUtil.dp2px(activity, 213.0f);
                        int maxHeight = DensityUtil.dp2px(activity, 310.0f);
                        int keyboardHeight = webFragment.getKeyboardHeight();
                        if (keyboardHeight < minHeight) {
                            keyboardHeight = minHeight;
                        } else if (keyboardHeight > maxHeight) {
                            keyboardHeight = maxHeight;
                        }
                        setPanelHeight(keyboardHeight);
                    }
                }, 20);
            }
        }

        // Each time the keyboard shows, editing commands queued in JsonEditJsBridge are replayed
        // to the page 200 ms later, whether or not a panel exists.
        if (show) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPendingUploads(null);
                }
            }, 200);
        }
    }

    /**
     * Receives editing-status events posted for any activity, on the main thread. Only events
     * whose context is this plugin's activity refresh the panel's list and font state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(ContextStatusHolder context) {
        if (context.getContext() == activity) {
            if (optionsPanel != null) {
                optionsPanel.updateOrderedListState(context.getStatus());
                optionsPanel.refreshFontStatus();
            }
        }
    }

    /**
     * Shared by VideoUploadManager and VoiceUploadManager. Each callback ignores uploads whose
     * source is not fromCommonEditor and turns the rest into progress or data messages keyed by
     * the attachment's cid. The page matches these to the placeholder sent before queuing.
     */
    public UploadAttachmentListener uploadListener = new UploadAttachmentListener() {
        @Override
        public void onUploadStart(UploadAttachment attachment) {
            if (attachment.getFrom() != ListRequestCodes.fromCommonEditor) {
                return;
            }

            if (attachment != null && attachment.getAttachment() != null) {
                if (!StringUtils.isEmpty(attachment.getAttachment().getCid())) {
                    // Dropping the stored percent means the next progress report is never taken
                    // for a repeat. The message is built with the error flag, so the page gets
                    // status 0 with cid, type and videoSize only.
                    uploadProgressMap.remove(attachment.getAttachment().getCid());
                    String json = buildUploadProgressJson(attachment, 0, 100, true);

                    Logger2.debug("UPLOAD_MEDIA", "-----onUploadError-------------json==" + json);

                    if (!StringUtils.isEmpty(json)) {
                        sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
                    }
                }
            }
        }

        @Override
        public void onUploadSuccess(UploadAttachment attachment) {
            if (attachment.getFrom() != ListRequestCodes.fromCommonEditor) {
                return;
            }

            if (attachment != null && attachment.getAttachment() != null) {
                if (!StringUtils.isEmpty(attachment.getAttachment().getCid())) {
                    // When an upload finishes, its progress entry is removed and the attachment is
                    // sent again with status 1 as media data.
                    uploadProgressMap.remove(attachment.getAttachment().getCid());

                    UploadAttachment uploadAttachment = (UploadAttachment) ParcelUtil.copyParcelable(attachment);

                    // The local file path is blanked before serialising, so the page gets only the
                    // uploaded data. Voice is checked first, so when both parts are present only
                    // the voice path is cleared.
                    if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                        uploadAttachment.getAttachment().getAtt_voice().setLocal_Path("");
                    } else if (uploadAttachment.getAttachment().getAtt_video() != null) {
                        uploadAttachment.getAttachment().getAtt_video().setFile_path("");
                    }

                    String json = buildAttachmentJson(uploadAttachment.getAttachment(), 1);

                    Logger2.debug("UPLOAD_MEDIA", "-----onUploadSuccess-------------json==" + json);

                    if (!StringUtils.isEmpty(json)) {
                        sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
                    }
                }
            }
        }

        @Override
        public void onUploadCancel(UploadAttachment attachment) {
            if (attachment.getFrom() != ListRequestCodes.fromCommonEditor) {
                return;
            }

            if (attachment != null && attachment.getAttachment() != null) {
                if (!StringUtils.isEmpty(attachment.getAttachment().getCid())) {
                    // Storing 0 for a cancelled upload means a later 0 % report is treated as a
                    // repeat and not sent; the page still receives status 1 at 0 of 100.
                    uploadProgressMap.put(attachment.getAttachment().getCid(), 0);
                }
            }

            String json = buildUploadProgressJson(attachment, 0, 100, false);

            Logger2.debug("UPLOAD_MEDIA", "-----onStartUpload-------------json==" + json);

            if (!StringUtils.isEmpty(json)) {
                sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onUploadProgress(UploadAttachment attachment, int current, int total) {
            if (attachment.getFrom() != ListRequestCodes.fromCommonEditor) {
                return;
            }

            // A total of 0 would divide by zero, so such reports are dropped. Example: current 512
            // and total 2048 give 25; a later report that also rounds to 25 returns early without
            // sending.
            if (total != 0) {
                int progress = current * 100 / total;

                if (attachment != null && attachment.getAttachment() != null) {
                    if (!StringUtils.isEmpty(attachment.getAttachment().getCid())) {
                        Integer lastProgress = uploadProgressMap.get(attachment.getAttachment().getCid());

                        if (lastProgress != null && lastProgress == progress) {
                            return;
                        }

                        uploadProgressMap.put(attachment.getAttachment().getCid(), progress);

                        String json = buildUploadProgressJson(attachment, progress, 100, false);

                        Logger2.debug("UPLOAD_MEDIA", "-----onUploadProcess-------------json==" + json);

                        if (!StringUtils.isEmpty(json)) {
                            sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment attachment) {

        }
    };

    /**
     * Last percent sent to the page, keyed by upload cid or note-image code; both listeners use it
     * to drop reports that repeat the previous percent. Entries are removed on completion or error
     * and set to 0 when an item is queued or cancelled.
     */
    public Map<String, Integer> uploadProgressMap = new HashMap<>();

    /**
     * Receives NoteImageUploader events for images queued by addNoteImage. It applies no source
     * filter and keys everything by the image code, which buildNoteImageJson also sends as cid.
     */
    public NoteImageListener noteImageListener = new NoteImageListener() {
        @Override
        public void onImageProgress(NoteImage image, long current, long total) {
            if (total == 0) {
                return;
            }

            // The percent is computed in long, so large byte counts do not overflow; for example,
            // 300000 of 1200000 gives 25.
            int percent = (int) (current * 100 / total);

            if (image != null) {

                Integer lastProgress = uploadProgressMap.get(image.getCode());

                if (lastProgress != null && percent == lastProgress) {
                    return;
                }

                uploadProgressMap.put(image.getCode(), percent);

                String json = buildNoteImageProgressJson(image, percent, 100, false);

                Logger2.debug("UPLOAD_MEDIA", "-----onUploadProcess-------------json==" + json);

                if (!StringUtils.isEmpty(json)) {
                    sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
                }
            }
        }

        @Override
        public void onImageRemoved(NoteImage image) {
            if (image == null) {
                return;
            }

            // A removed image is reported as an error (status 0), and its map entry is dropped
            // only when the JSON was built.
            String json = buildNoteImageProgressJson(image, 0, 100, true);

            Logger2.debug("UPLOAD_MEDIA", "-----uploadError-------------json==" + json);

            if (!StringUtils.isEmpty(json)) {
                uploadProgressMap.remove(image.getCode());
                sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageClicked(NoteImage image) {
            if (image == null) {
                return;
            }

            // Sent as status 1 at 0 of 100, with the map seeded at 0 so a following 0 % report is
            // not sent twice.
            String json = buildNoteImageProgressJson(image, 0, 100, false);

            Logger2.debug("UPLOAD_MEDIA", "-----uploadStart-------------json==" + json);

            if (!StringUtils.isEmpty(json)) {
                uploadProgressMap.put(image.getCode(), 0);
                sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageUpdated(final NoteImage image, String url) {
            if (image == null) {
                return;
            }

            // The remote url is set before the JSON is built, so buildNoteImageJson sends it
            // instead of the local path; the record is then saved with that url.
            image.setImgUrl(url);

            uploadProgressMap.remove(image.getCode());

            String json = buildNoteImageJson(image, 1);

            Logger2.debug("UPLOAD_MEDIA", "-----uploadfinish-------------json==" + json);

            if (!StringUtils.isEmpty(json)) {
                NoteImageDao.getInstance(activity).saveOrUpdate(image);
                sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
            }
        }

        @Override
        public void onImageAdded(NoteImage image) {
            if (image == null) {
                return;
            }

            // Handled like a removal: status 0 is sent and the percent entry is removed.
            String json = buildNoteImageProgressJson(image, 0, 100, true);

            Logger2.debug("UPLOAD_MEDIA", "-----imgNotExist-------------json==" + json);

            if (!StringUtils.isEmpty(json)) {
                uploadProgressMap.remove(image.getCode());
                sendToWeb("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }
    };

    /**
     * 显示底部pannel工具栏
     *
     * @param show
     */
    @Override
    public void handleData(String show) {
        // Blank input is ignored. A parsing failure is printed and stops the method, but fields
        // assigned before the failure keep their new values.
        if (StringUtils.isBlank(show)) {
            return;
        }

        // Album items from an earlier selection are discarded each time the page reconfigures the
        // panel.
        selectedAlbumItems.clear();

        try {
            JSONObject object = new JSONObject(show);
            // optInt returns 0 for absent keys, so a payload without "show" closes the panel and
            // reopens the keyboard.
            int showPanel = object.optInt("show");
            int showAudio = object.optInt("showAudio"); // 录音
            int showCamera = object.optInt("showCamera");// 拍照
            int showOl = object.optInt("showOl");
            int showA = object.optInt("showA");
            JSONArray array = object.optJSONArray("topArray");
            ArrayList<PannelTopBntInfo> datas = null;
            // A malformed topArray is tolerated: datas stays null and is passed to PannelTopConfig
            // as it is.
            if (array != null) {
                try {
                    Gson gson = GsonProvider.getGson();
                    datas = gson.fromJson(array.toString(),
                            new TypeToken<ArrayList<PannelTopBntInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            isCreate = object.optInt("isCreate");
            uploadParamsJson = object.optString("uploadParams");
            uploadConfigJson = object.optString("uploadConfig");
            // The default 0 selects the single-image limit, and 3 (CAMERA_MODE_MULTI) selects the
            // multi-image limit.
            cameraType = object.optInt("camera", 0);//camera-0 single camera-3 multi

            PannelTopConfig topConfig = new PannelTopConfig(showAudio, showCamera, showOl, showA, datas);

            RightConfig rightConfig = null;
            try {
                JSONObject rightConfigJson = object.optJSONObject("menuButton"); // 右侧配置按钮
                if (rightConfigJson != null) {
                    Gson gson = GsonProvider.getGson();
                    rightConfig = gson.fromJson(rightConfigJson.toString(), RightConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray tools = object.optJSONArray("tools"); // 没有时使用默认的bottomTools

            // Unlike topArray and menuButton, a malformed tools array throws to the outer catch.
            // By then the upload settings and cameraType are already stored, and the panel is
            // neither shown nor closed.
            if (tools != null) {
                Gson gson = GsonProvider.getGson();
                List<BottomTool> datas1 = gson.fromJson(tools.toString(),
                        new TypeToken<List<BottomTool>>() {
                        }.getType());

                bottomTools.clear();
                bottomTools.addAll(datas1);
            }

            // Only 1 shows the panel; any other value closes it and shows the soft keyboard on the
            // focused view.
            if (showPanel == 1) {
                showPanel(showPanel, rightConfig, topConfig);
            } else {
                if (optionsPanel != null) {
                    optionsPanel.closePanel();
                }

                // 打开输入法
                KeyboardUtils.showSoftInput(getHostActivity().getCurrentFocus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each fragment gets a new panel placed as the only child of its bottom container, and this
     * plugin becomes its keyboard listener. Options and the operate listener are attached later,
     * in showPanel.
     */
    @Override
    public void setFragment(WebAppViewerFragment fragment) {
        super.setFragment(fragment);

        if (fragment != null) {
            optionsPanel = new CommonEditorBottomOptionsPanel(activity);
            fragment.setKeyboardListener(this);
            fragment.getBottomContainer().removeAllViews();
            fragment.getBottomContainer().addView(optionsPanel);
        }
    }

    /**
     * Receives the panel's user actions; showPanel installs a new instance on every call.
     */
    public class EditorPanelListener implements CommonEditorBottomOptionsPanel.OnOperateListener {

        @Override
        public void onContentCleared() {
            refreshKeyboardIcon();
        }

        /**
         * Toggles between keyboard and panel. A visible keyboard is hidden, and the icon is set to
         * false first when a view has focus. Otherwise an open panel is closed and the icon
         * refreshed. With neither showing, the keyboard is opened.
         */
        @Override
        public void onKeyboardClicked() {
            if (webFragment.isKeyboardVisible()) {
                if (activity.getCurrentFocus() != null) {
                    if (optionsPanel != null) {
                        optionsPanel.setKeyboardImage(false);
                    }
                }

                // 关闭键盘
                KeyboardUtils.hideSoftInput(activity.getCurrentFocus());

            } else if (optionsPanel.hasOpenPanel()) {
                optionsPanel.closePanel();
                onContentCleared();
            } else {
                // 打开键盘
                KeyboardUtils.showSoftInput(activity.getCurrentFocus());
            }
        }

        /**
         * Dispatches on the tool name to the matching picker; a name that matches none of the
         * branches does nothing. cx_image first copies the tool's camera mode, so the album limit
         * follows that tool.
         */
        @Override
        public void onToolSelected(BottomTool tool) {
            if (StringUtils.equals(tool.getName(), ToolType.cx_image.name())) {
                cameraType = tool.getInfo().getCamera();
                openAlbumPicker();
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_camera.name())) {
                // The camera result comes back under REQUEST_CAPTURE_PHOTO, where
                // handlePhotoResult reads a JCameraResult from the "data" extra.
                contentSender.startCameraFragment(getHostFragment(), 9, 0, 259, REQUEST_CAPTURE_PHOTO);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_note.name())) {
                selectMode = tool.getInfo() == null ? 0 : tool.getInfo().getCanSelectFile();
                openChoicePicker(selectMode);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_subscribe.name())) {
                openResourceSelector();
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_cloud.name())) {
                openDalneTia(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_video.name())) {
                openVideoSelector(getHostFragment(), getVideoRequestCode());
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_file.name())) {
                openFileMenu(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_record.name())) {
                openAudioRecorder(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_group.name())) {
                openGroupPicker(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_organization_chat.name())) {
                openChatGroups(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_copy_link.name())) {
                openNoteLinker();
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_chapter.name())) {
                openKnowledgeChooser(tool);
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_web.name())) {
                // A cx_web tool whose title equals the attach_resource string, as
                // buildDefaultBottomTools creates it, opens the resource library viewer; other web
                // tools run their option or open their url.
                if (StringUtils.equals(tool.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                    openClientToolViewer();
                } else {
                    openToolWebOrOption(tool);
                }
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_course_resource.name())) {
                openCourseResourcePicker(tool);
            }
        }

        @Override
        public void onMessageSend(String message) {
            // Empty messages are not sent.
            if (!StringUtils.isEmpty(message)) {
                sendToWeb("EDITOR_SEND_MSGTYPE", message);
            }
        }

        @Override
        public void onRightConfigClicked(RightConfig rightConfig) {
            // The option string from the page's menuButton config is handed to the web client to
            // carry out.
            webClient.handleOption(rightConfig.getOption());
        }

        /**
         * The page is first asked for the current selection. applyRichTextCommand then runs on the
         * main thread, with operate true only when the returned text is non-empty. Without a
         * fragment or a JS bridge the action is dropped.
         */
        @Override
        public void onRichTextChosen(final int action) {
            if (fragment != null) {
                // 先获取选中的文本
                if (webFragment.getJsBridge() != null) {

                    Logger2.debug("EDITOR_A_PANNEL", "---------onClickEditorOperation---------action====" + action);

                    webFragment.getJsBridge().getSelectedText(new StringCallback() {
                        @Override
                        public void onResult(final String result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger2.debug("EDITOR_A_PANNEL", "---------getSelectText---------result====" + result);
                                    applyRichTextCommand(action, !StringUtils.isEmpty(result));
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onOrderedListToggled(boolean ol) {
            // Both list callbacks send a fixed command with value 1 on the editor channel; the
            // boolean argument does not go into the message.
            JSONObject object = buildJsonObject("setOrderedList", 1);
            if (object != null) {
                sendEditorCommand(object.toString());
            }
        }

        @Override
        public void onStateChanged(boolean ol) {
            JSONObject object = buildJsonObject("setUnorderedList", 1);
            if (object != null) {
                sendEditorCommand(object.toString());
            }
        }

        @Override
        public void onPanelShown() {
            // Opening a panel hides the keyboard, and toggling it off below brings the keyboard
            // back, so the two never compete for the same space.
            KeyboardUtils.hideSoftInput(getHostActivity().getCurrentFocus());
        }

        @Override
        public void onPanelToggled() {
            KeyboardUtils.showSoftInput(getHostActivity().getCurrentFocus());
        }
    }

    /**
     * Shows the two upload choices anchored to the web client's view. The chosen label is matched
     * by its localized text: a local file opens openFilePicker and a PC file opens openWebViewer.
     * Both branches depend on the same strings that buildFileMenuLabels adds.
     */
    private void openFileMenu(final BottomTool tool) {
        ActionSheet testSheet = new ActionSheet();
        testSheet.setup(activity, buildFileMenuLabels());
        testSheet.showAt(webClient.getAnchor());
        testSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String text) {
                if (StringUtils.equals(text, activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    openFilePicker();
                } else if (StringUtils.equals(text, activity.getResources().getString(com.gartetor.R.string.pc_file))) {
                    openWebViewer(tool);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The PC file entry comes first in the sheet and the local file entry second.
     */
    private List<String> buildFileMenuLabels() {
        List<String> labels = new ArrayList<>();
        labels.add(activity.getResources().getString(com.gartetor.R.string.pc_file));
        labels.add(activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return labels;
    }

    /**
     * The viewer's result returns under REQUEST_WEB_APP, and its "value" extra is forwarded to the
     * page as CLIENT_WEB_EXTRAINFO.
     */
    private void openClientToolViewer() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", AppUrls.getResourceUrl());
        intent.putExtra("useClientTool", 1);
        fragment.startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Mode 1, with the limit chosen from cameraType: cameraType 3 allows 9 images and 0 allows 1.
     * The selection returns as the "selectedBmp" list under REQUEST_ALBUM_PICK.
     */
    private void openAlbumPicker() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra(AlbumIntentKeys.EXTRA_MODE, 1);
        intent.putExtra("imgMaxSize", cameraType == CAMERA_MODE_MULTI ? multiImageLimit : singleImageLimit);
        fragment.startActivityForResult(intent, REQUEST_ALBUM_PICK);
    }

    /**
     * Uses default select options. The chosen uris are not sent to the page; onActivityResult
     * passes them on to the upload list.
     */
    private void openFilePicker() {
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.createIntent(getHostFragment().getContext(), options);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * The linker returns title, text, img and linker_url extras, which handleLinkerResult turns
     * into a resource.
     */
    private void openNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * Without tool info the course and class ids are empty and isMirror is 0. The chosen course
     * and chapters go to the page through sendChapterSelection.
     */
    private void openKnowledgeChooser(final BottomTool tool) {
        Bundle extras = new Bundle();
        extras.putInt("isMirror", tool.getInfo() == null ? 0 : tool.getInfo().getIsMirror());
        ServiceHub.getShareHelper().openChapter(getHostActivity(), fragment,
                tool.getInfo() == null ? "" : tool.getInfo().getCourseId(),
                tool.getInfo() == null ? "" : tool.getInfo().getClazzId(), extras, new ChapterCallback() {
                    @Override
                    public void onSelected(Course course, ArrayList<Knowledge> knowledges) {
                        sendChapterSelection(course, knowledges);
                    }
                });
    }

    /**
     * Builds {"selectInfo": "<course JSON>"}, where selectInfo is the course object encoded as a
     * string. The course holds id, imageurl, teacherfactor, name and a chapterList with one entry
     * per knowledge, each with its cards url. A null or empty knowledge list gives an empty
     * chapterList.
     */
    private void sendChapterSelection(Course course, ArrayList<Knowledge> knowledges) {
        try {
            JSONObject concept = new JSONObject();
            JSONObject action = new JSONObject();

            concept.put("id", course.id);
            concept.put("imageurl", course.imageurl);
            concept.put("teacherfactor", course.teacherfactor);
            concept.put("name", course.name);

            JSONArray array = new JSONArray();

            if (knowledges != null && !knowledges.isEmpty()) {
                for (Knowledge knowledge : knowledges) {
                    JSONObject object = new JSONObject();
                    String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    object.put("id", knowledge.id);
                    object.put("name", knowledge.name);
                    object.put("label", knowledge.label);
                    object.put("url", url);
                    object.put("layer", knowledge.layer);
                    array.put(object);
                }
            }

            concept.put("chapterList", array);
            action.put("selectInfo", concept.toString());

            sendToWeb("CLIENT_LESSON_CHOOSECHPATER", action.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "from" and "audioType" are passed only when the tool has info, so audioType keeps its
     * earlier value otherwise. overridePendingTransition(0, 0) suppresses the launch animation.
     */
    private void openAudioRecorder(final BottomTool tool) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle extras = new Bundle();

        if (tool.getInfo() != null) {
            extras.putInt("from", tool.getInfo().getFrom());
        }

        if (tool.getInfo() != null) {
            audioType = tool.getInfo().getAudioType();
            extras.putInt("audioType", audioType);
        }

        extras.putString("record_uuid", recordUuid);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, REQUEST_AUDIO_RECORD);

        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the chat group list in choice mode, with the tool's selection limit when it has info;
     * onActivityResult still refuses results of more than 10 groups.
     */
    private void openChatGroups(final BottomTool tool) {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromChatGroupSelect);
        intent.putExtra("choiceModel", true);

        if (tool.getInfo() != null) {
            intent.putExtra("maxcount", tool.getInfo().getMaxSelectLimitCount());
        }

        startActivityForResult(intent, REQUEST_GROUP_CHAT);
    }

    /**
     * The selection arrives through groupCallback, which is set on the launcher singleton before
     * the picker starts and replaces any earlier listener.
     */
    private void openGroupPicker(BottomTool tool) {
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelectorWithMaxCount(activity, null, tool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * Allows up to 10 notes. Only mode 0 tags the request with the common-editor source. The
     * result comes back as a DataHolder id under REQUEST_NOTE_SELECT.
     */
    private void openChoicePicker(int mode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("limitCount", 10);
        if (mode == 0) {
            bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromCommonEditor);
        }
        ActivityLauncher.startForResult(fragment, NoteListFragment.class, bundle, REQUEST_NOTE_SELECT);
    }

    /**
     * Only groups are forwarded. Topics, folders and folder groups from a topic selection are not
     * sent, and a topic selection with no groups sends nothing.
     */
    public GroupSelectorLauncher.GroupSelectListener groupCallback = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            contentSender.sendGroups(groups, EditorPanelPlugin.this);
            scheduleFocusAfterSend();
        }

        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> folderGroups) {
            if (groups != null && groups.size() > 0) {
                contentSender.sendGroups(groups, EditorPanelPlugin.this);
                scheduleFocusAfterSend();
            }
        }
    };

    /**
     * Builds selection rules for the cloud-file picker and turns whatever list it emits into
     * attachments for the page. With tool info, a max size of 0 becomes 10. isSelectSuke and
     * isSelectRes map to 1 when they are -1 or 1 and to 0 otherwise; for example, 2 gives 0.
     */
    private void openDalneTia(final BottomTool tool) {
        if (tool.getInfo().getMaxSize() == 0) {
            tool.getInfo().setMaxSize(10);
        }

        List<String> supports = tool.getInfo() == null ? DefaultSupportsProvider.getDefaultSupports() : tool.getInfo().getSupports();

        if (tool.getInfo() == null) {
            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(10);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            rules.setChooseResource(0);
            rules.setSupportExp(supports);
            IDalneTiaService service = ServiceRouter.getInstance().getService(IDalneTiaService.class);
            // Observed with the host fragment as lifecycle owner, so emissions stop reaching this
            // observer once that fragment is destroyed; a null list is ignored.
            service.selectFiles(getHostFragment(), rules).observe(getHostFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> objects) {
                    if (objects != null) {
                        convertCloudItemsAndSend(objects);
                    }
                }
            });
        } else {

            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(tool.getInfo().getMaxSize());
            rules.setSupportExp(supports);
            rules.setFolderEnable(tool.getInfo().getFolderEnable());
            rules.setTitleClickAble(tool.getInfo().getTitleClick());
            rules.setChooseSuKe(tool.getInfo().getIsSelectSuke() == -1 ||
                    tool.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
            rules.setChooseResource(tool.getInfo().getIsSelectRes() == -1 ||
                    tool.getInfo().getIsSelectRes() == 1 ? 1 : 0);
            rules.setSubscribeSupportExp(tool.getInfo().getCataInfoList());

            IDalneTiaService service = ServiceRouter.getInstance().getService(IDalneTiaService.class);
            service.selectFiles(getHostFragment(), rules).observe(getHostFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> objects) {
                    if (objects != null) {
                        convertCloudItemsAndSend(objects);
                    }
                }
            });
        }

    }

    /**
     * A non-empty option takes priority over a url. Without info, or with neither an option nor a
     * url, nothing happens. The url opens with client tools enabled, and its result returns under
     * REQUEST_WEB_APP.
     */
    private void openToolWebOrOption(final BottomTool tool) {
        Intent intent;
        if (tool.getInfo() != null) {
            if (!StringUtils.isEmpty(tool.getInfo().getOption())) {
                webClient.handleOption(tool.getInfo().getOption());
            } else if (!StringUtils.isBlank(tool.getInfo().getUrl())) {
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setUrl(tool.getInfo().getUrl());
                webViewerParams.setUseClientTool(1);
                webViewerParams.setTitle(tool.getInfo().getTitle());
                webViewerParams.setToolbarType(tool.getInfo().getToolbarType());
                intent = new Intent(getHostActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", webViewerParams);
                fragment.startActivityForResult(intent, REQUEST_WEB_APP);
            }
        }
    }

    /**
     * Joins the tool's supported types with commas for the upload-key url; for example, [doc, pdf]
     * becomes "doc,pdf". An absent or empty list gives an empty string. The result returns under
     * REQUEST_WEB_EXTRA.
     */
    private void openWebViewer(final BottomTool tool) {
        WebViewerParams webViewerParams = new WebViewerParams();

        StringBuilder sb = new StringBuilder();

        if (tool.getInfo() != null) {
            tool.getInfo().getMaxSelectLimitCount();
            if (StringUtils2.isNotEmpty(tool.getInfo().getSupports())) {
                for (int i = 0; i < tool.getInfo().getSupports().size(); i++) {
                    String type = tool.getInfo().getSupports().get(i);
                    if (i == tool.getInfo().getSupports().size() - 1) {
                        sb.append(type);
                    } else {
                        sb.append(type + ",");
                    }
                }
            }
        }

        String url = CloudUrls.getCourseUploadKeyUrl(null, null, 10, sb.toString());

        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        fragment.startActivityForResult(intent, REQUEST_WEB_EXTRA);
    }

    private void openCameraCapture() {
        boolean hasExternalPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        boolean hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        if (hasCameraPermission && hasExternalPermission) {
            String uploadPath = CropImageHelper.getCropCacheDir();
            photoFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                    .format(new Date()) + ".jpg";
            photoFile = new File(uploadPath, photoFileName);

            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }

            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            getHostFragment().startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
        } else {
            String[] message = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(activity, message, 0);
        }
    }

    /**
     * resourceCallback is set on the shared ResourceCache even when the intent is null, and its
     * results go to contentSender instead of onActivityResult.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.newIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 20);
        if (intent != null) {
            fragment.startActivityForResult(intent, REQUEST_RESOURCE_PICK);
        }

        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> results) {
            // Selected resources are sent, and focus returns to the editor 200 ms later.
            contentSender.sendResources(results, EditorPanelPlugin.this);
            scheduleFocusAfterSend();
        }
    };

    /**
     * Each resource is converted with the current account, and null conversions are dropped. The
     * list then goes through PPT filtering, so some resources may become PPT activities first.
     * Null or empty input sends nothing.
     */
    private void convertResourcesAndSend(List<Resource> resources, BottomTool tool) {
        if (resources == null || resources.isEmpty()) {
            return;
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Resource resource : resources) {
            Account account = AccountManager.getInstance().getCurrentAccount();
            Attachment attachment = ServiceHub.getAttachmentFactory().fromResource(resource, account);

            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        filterAndSendAttachments(attachments, tool);
    }

    /**
     * Accepts the mixed list the cloud picker emits. DalneTiaFile1 and Resource items are
     * converted; other types and null conversions are skipped. The rest go straight to the page,
     * without the PPT step used for course resources.
     */
    private void convertCloudItemsAndSend(List<Object> cloudFileItems) {
        if (cloudFileItems == null || cloudFileItems.isEmpty()) {
            return;
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Object obj : cloudFileItems) {
            Attachment attachment = null;

            if (obj instanceof DalneTiaFile1) {
                DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) obj;
                attachment = ServiceHub.getAttachmentFactory().fromCloudFile(dalneTiaFile1);
            } else if (obj instanceof Resource) {
                Resource resource = (Resource) obj;
                Account account = AccountManager.getInstance().getCurrentAccount();
                attachment = ServiceHub.getAttachmentFactory().fromResource(resource, account);
            }

            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        sendAttachmentsToWeb(attachments);
    }

    /**
     * The fragment argument supplies only the context. The plugin's own startActivityForResult
     * launches the selector with compression turned off.
     */
    public void openVideoSelector(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        intent.putExtra("compress", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Moves attachments of type 18 that the helper accepts for PPT creation out of the given list,
     * in place. The iterator's remove lets the loop delete entries while walking. Both the
     * remaining and the moved attachments then go to createPptFromAttachments.
     */
    private void filterAndSendAttachments(List<Attachment> attachments, BottomTool tool) {
        List<Attachment> pptAttachments = new ArrayList<>();
        Iterator<Attachment> iterator = attachments.iterator();

        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            if (attachment.getAttachmentType() == 18
                    && ServiceHub.getDalneTiaHelper().canCreatePpt(attachment)) {
                pptAttachments.add(attachment);
                iterator.remove();
            }
        }

        createPptFromAttachments(pptAttachments, attachments, tool);
    }

    /**
     * With no PPT candidates or no tool info, the remaining attachments are sent at once.
     * Otherwise the candidates are serialised and sent with course, class, fid and folder ids. On
     * success the page gets the remaining attachments plus the created ones, and on error only the
     * remaining ones. The candidates themselves are not sent on either path.
     */
    private void createPptFromAttachments(List<Attachment> pptAttachments, final List<Attachment> attachments, BottomTool tool) {
        if (pptAttachments.isEmpty() || tool.getInfo() == null) {
            sendAttachmentsToWeb(attachments);
            return;
        }

        List<DalneTiaFile1> dalneTiaFiles = ServiceHub.getDalneTiaHelper().toDalneTiaFiles(pptAttachments);
        Gson gson = GsonProvider.getGson();
        String pptData = gson.toJson(dalneTiaFiles);

        Map<String, String> params = new HashMap<>();
        // Empty ids are sent as empty strings, and the folder id is turned into text by
        // concatenation.
        params.put("courseId", StringUtils.isEmpty(tool.getInfo().getCourseId()) ? "" : tool.getInfo().getCourseId());
        params.put("classId", StringUtils.isEmpty(tool.getInfo().getClazzId()) ? "" : tool.getInfo().getClazzId());
        params.put("pptData", pptData);
        params.put("fid", AccountManager.getInstance().getCurrentAccount().getFid());
        params.put("parentFolderId", tool.getInfo().getPptFolderId() + "");
        params.put("isTeachingCalendar", "1");
        params.put("hiddenTeachPlan", "1");
        PptRepository.getInstance().requestActivePpt(params).observe(fragment, new Observer<Resource2<CreatePptActiveResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CreatePptActiveResponse> result) {
                // Loading emissions are skipped; a finished emission either hands its data on or,
                // on error, falls back to sending the non-PPT attachments.
                if (!result.isLoading()) {
                    if (result.isSuccess()) {
                        if (result != null && result.data != null) {
                            handlePptCreateResponse(result.data, attachments);
                        }
                    } else if (result.isError()) {
                        sendAttachmentsToWeb(attachments);
                    }
                }
            }
        });
    }

    /**
     * Result 1 appends the server's returned attachments to the list and sends it; result 1 with
     * no data sends nothing. Any other result only shows the server's error message in a toast.
     */
    private void handlePptCreateResponse(CreatePptActiveResponse response, List<Attachment> attachments) {
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Attachment> results = response.getData().getMessage();
                if (results != null) {
                    attachments.addAll(results);
                }

                sendAttachmentsToWeb(attachments);
            }
        } else {
            ToastUtils2.show(activity, response.getErrorMsg());
        }
    }

    /**
     * The Gson output is stored as a string, so the page receives {"attachments":"[...]"} with the
     * array encoded inside a string. Focus returns to the editor 200 ms after sending.
     */
    private void sendAttachmentsToWeb(List<Attachment> attachments) {
        try {
            JSONObject action = new JSONObject();
            Gson gson = GsonProvider.getGson();
            action.put("attachments", gson.toJson(attachments));
            // 调用H5编辑器方法
            sendToWeb("CLIENT_ATTACHMENT_SELECTED", action.toString());
            scheduleFocusAfterSend();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed 200 ms delay is used after single sends; processAlbumItems scales the delay with the
     * item count instead.
     */
    private void scheduleFocusAfterSend() {
        scheduleEditorFocusDelayed(200);
    }

    /**
     * The activity and web client are checked when the runnable runs, not when it is posted,
     * because the delay can outlast the screen.
     */
    private void scheduleEditorFocusDelayed(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils2.isActivityDestroyed(activity) && webClient != null) {
                    webClient.getWebView().requestFocus();
                    KeyboardUtils.showSoftInput(activity.getCurrentFocus());
                }
            }
        }, delay);
    }

    /**
     * Sends one editing command (a JSON object such as {"undo":1}) to the editor of the page. The
     * message name is inferred from the status message CLIENT_EDITOR_A_PANNEL_STATUS the editor
     * answers with.
     */
    private void sendEditorCommand(String command) {
        sendToWeb("CLIENT_EDITOR_A_PANNEL", command);
    }

    /**
     * Never returns null; if put fails, the object stays empty and is still sent by callers.
     */
    private JSONObject buildJsonObject(String key, Object value) {
        JSONObject action = new JSONObject();
        try {
            action.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action;
    }

    // 富文本字对齐方式 0：left，1：center, 2：right
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    // 富文本字号 0~3
    private static final int TEXT_SIZE_NORMAL = 0;

    // 文本字体颜色
    private static final int TEXT_COLOR_BLACK = 0;
    private static final int TEXT_COLOR_RED = 1;
    private static final int TEXT_COLOR_YELLOW = 2;
    private static final int TEXT_COLOR_GREEN = 3;
    private static final int TEXT_COLOR_PURPLE = 4;
    private static final int TEXT_COLOR_GRAY = 5;

    private void applyRichTextCommand(int action, boolean operate) {
        JsonEditJsBridge bridge = JsonEditJsBridge.getInstance(activity);
        EditingItemStatus status = bridge.getEditingStatus();

        String js = null;

        try {
            if (action == R.string.note_richtext_bold) {
                js = bridge.buildBoldScript(status.isBold() ? false : true);
            } else if (action == R.string.note_richtext_underline) {
                js = bridge.buildUnderlineScript(status.isUnderline() ? false : true);
            } else if (action == R.string.note_richtext_italic) {
                js = bridge.buildItalicScript(status.isItalic() ? false : true);
            } else if (action == R.string.note_richtext_line_middleline) {
                js = bridge.buildStrikeThroughScript(status.isStrikeThrough() ? false : true);
            } else if (action == R.string.note_richtext_highlight) {
                js = bridge.buildHighlightScript(status.isHighlight() ? false : true);
            } else if (action == R.string.note_richtext_checkbox) {
                JSONObject object = new JSONObject();
                object.put("todo", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_toleft) {
                bridge.buildJustifyScript(ALIGN_LEFT);
                JSONObject object = new JSONObject();
                object.put("setJustifyLeft", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_middle) {
                bridge.buildJustifyScript(ALIGN_CENTER);
                JSONObject object = new JSONObject();
                object.put("setJustifyCenter", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_toright) {
                bridge.buildJustifyScript(ALIGN_RIGHT);
                JSONObject object = new JSONObject();
                object.put("setJustifyRight", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_line_toright) {
                JSONObject object = new JSONObject();
                object.put("setIndent", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_line_toleft) {
                JSONObject object = new JSONObject();
                object.put("setOutdent", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_font_a1) {
                // Font sizes 0 to 3 map in order to the a1 to a4 actions.
                js = bridge.buildFontSizeScript(TEXT_SIZE_NORMAL);
            } else if (action == R.string.note_richtext_font_a2) {
                js = bridge.buildFontSizeScript(TEXT_SIZE_NORMAL + 1);
            } else if (action == R.string.note_richtext_font_a3) {
                js = bridge.buildFontSizeScript(TEXT_SIZE_NORMAL + 2);
            } else if (action == R.string.note_richtext_font_a4) {
                js = bridge.buildFontSizeScript(TEXT_SIZE_NORMAL + 3);
            } else if (action == R.string.note_richtext_red) {
                js = bridge.buildTextColorScript(TEXT_COLOR_RED);
            } else if (action == R.string.note_richtext_yellow) {
                js = bridge.buildTextColorScript(TEXT_COLOR_YELLOW);
            } else if (action == R.string.note_richtext_green) {
                js = bridge.buildTextColorScript(TEXT_COLOR_GREEN);
            } else if (action == R.string.note_richtext_purple) {
                js = bridge.buildTextColorScript(TEXT_COLOR_PURPLE);
            } else if (action == R.string.note_richtext_gray) {
                js = bridge.buildTextColorScript(TEXT_COLOR_GRAY);
            } else if (action == R.string.note_richtext_black) {
                js = bridge.buildTextColorScript(TEXT_COLOR_BLACK);
            } else if (action == R.string.note_richtext_redo) {
                JSONObject object = new JSONObject();
                object.put("redo", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_undo) {
                JSONObject object = new JSONObject();
                object.put("undo", 1);
                sendEditorCommand(object.toString());
            } else if (action == R.string.note_richtext_no_order) {
                JSONObject object = new JSONObject();
                object.put("setUnorderedList", 1);
                sendEditorCommand(object.toString());
            }

            Logger2.debug("EDITOR_A_PANNEL", js);

            // Scripts are sent only when text was selected. Without a selection, a style or colour
            // action changes nothing on the page, though the panel status below is still
            // refreshed.
            if (!StringUtils.isEmpty(js) && operate) {
                sendEditorCommand(js);
            }

            // 立即刷新粗体下划线等状态
            if (optionsPanel != null) {
                optionsPanel.updateOrderedListState(bridge.getEditingStatus());
                optionsPanel.refreshFontStatus();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Option mode 1 means photos: each uri's scheme-specific part becomes an album item path, and
     * the items go through processAlbumItems; an empty uri list stops here. Any other mode uploads
     * the single video uri.
     */
    private void handlePhotoResult(Intent data) {
        selectedAlbumItems.clear();
        JCameraResult cameraResult = data.getParcelableExtra("data");

        if (cameraResult != null) {
            if (cameraResult.getOptMode() == 1) {
                List<Uri> uris = cameraResult.getImageUris();
                if (uris == null || uris.isEmpty()) {
                    return;
                }

                for (Uri uri : uris) {
                    String path = uri.getSchemeSpecificPart();
                    AlbumItem item = new AlbumItem();
                    item.setMediaPath(path);
                    selectedAlbumItems.add(item);
                }

                processAlbumItems(selectedAlbumItems);
            } else {
                uploadVideoUri(cameraResult.getVideoUri());
            }
        }
    }

    /**
     * Each branch acts only on RESULT_OK with non-null data; other request codes get no handling
     * beyond the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE_PHOTO) {
            // 相机拍照
            if (resultCode == Activity.RESULT_OK && data != null) {
                handlePhotoResult(data);
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // 笔记选择
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The note list travels through DataHolder by id instead of inside the intent. A
                // missing holder or missing data leaves dataList empty, and the empty list is
                // still passed to sendNotes.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> dataList = new ArrayList<>();

                if (!TextUtils.isEmpty(holderId)) {
                    DataHolder holder = DataHolder.find(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData noteList = (SelectNoteData) holder.getData();
                        if (noteList != null) {
                            dataList.addAll(noteList);
                        }
                    }
                }

                contentSender.sendNotes(activity, dataList, this, selectMode);
                scheduleFocusAfterSend();
            }
        } else if (requestCode == REQUEST_ALBUM_PICK) {
            // 相册多图选择
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedAlbumItems.clear();
                // selectedAlbumItems mirrors the returned list, and the returned list itself is
                // what gets processed.
                ArrayList<AlbumItem> items = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");

                if (items != null && !items.isEmpty()) {
                    selectedAlbumItems.addAll(items);
                }

                processAlbumItems(items);
            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> filePaths = result != null ? result.getFileUriList() : null;
                if (filePaths == null || filePaths.isEmpty()) {
                    return;
                }
                // Picked local files are not sent to the page directly. They go to the upload list
                // with destination /Upload-Files and mode 2, and its result returns under
                // REQUEST_UPLOAD_FILES.
                UploadParams params = new UploadParams();
                params.setDestination("/Upload-Files");
                params.setMode(2);
                Intent intent = UploadListIntents.createIntent(getHostFragment().getContext(),
                        filePaths, params);
                startActivityForResult(intent, REQUEST_UPLOAD_FILES);
            }


        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> dalneTiaFileList1s = data.getParcelableArrayListExtra("data");
                // A null or empty upload result shows a failure toast and sends nothing.
                if (dalneTiaFileList1s != null && !dalneTiaFileList1s.isEmpty()) {
                    contentSender.sendDalneTiaFiles(dalneTiaFileList1s, this);
                    scheduleFocusAfterSend();
                } else {
                    ToastUtils.show(getHostActivity(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_WEB_EXTRA) {
            // web拓展
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both web viewers return a "value" string that is passed to the page unchanged as
                // CLIENT_WEB_EXTRAINFO.
                sendToWeb("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
                scheduleFocusAfterSend();
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            // web拓展
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendToWeb("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
                scheduleFocusAfterSend();
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            // 视频Uri
            if (resultCode == Activity.RESULT_OK && data != null) {
                uploadVideoUri(data.getData());
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) {
            // 视频选择
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The video selector returns its uri as a string extra, while REQUEST_PICK_VIDEO
                // carries it in the intent data.
                uploadVideoUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            // 图片列表

            if (resultCode == Activity.RESULT_OK && data != null) {
                // The selected images come back as one string and are handed on with the current
                // cameraType, which decides single or multi handling.
                String cameraResult = data.getStringExtra("images");

                contentSender.sendCameraFiles(cameraResult, cameraType, this);

                selectedAlbumItems.clear();
                // 恢复光标
                scheduleFocusAfterSend();
            }
        } else if (requestCode == REQUEST_AUDIO_RECORD) {
            // 录音
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (toolMode == 1) {
                    Bundle bundle = data.getExtras();
                    final ThirdCloudData cloudData = bundle.getParcelable("resultData");
                    if (cloudData != null) {
                        contentSender.sendThirdCloudData(cloudData, EditorPanelPlugin.this);
                    }
                } else {
                    final Attachment attachment = data.getParcelableExtra("attachment");

                    if (attachment != null) {
                        // A new cid links the page placeholder to the later VoiceUploadManager
                        // events, which uploadListener matches by this cid.
                        attachment.setCid(UUID.randomUUID().toString());

                        // For type 4 the page first gets the attachment as status 0. After 1 s it
                        // is queued for upload with the common-editor source, so uploadListener
                        // reports its progress. Other types are sent whole through contentSender.
                        if (audioType == 4) {
                            String json = buildAttachmentJson(attachment, 0);

                            if (!StringUtils.isEmpty(json)) {
                                sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
                            }

                            // new Handler() binds to the looper of the thread running
                            // onActivityResult.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VoiceUploadManager.getInstance(activity).addVoiceAttachment(attachment, attachment.getCid(), ListRequestCodes.fromCommonEditor);
                                }
                            }, 1000);

                        } else {
                            Gson gson = GsonProvider.getGson();
                            String attachmentJson = gson.toJson(attachment);
                            contentSender.sendAudioRecord(attachmentJson, this);
                            scheduleFocusAfterSend();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_CHAT) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                // More than 10 groups are refused with a toast and nothing is sent. A null list
                // counts as 0 and is still passed to sendChats.
                ArrayList chatGroups = data.getParcelableArrayListExtra("selectedItems");
                int parseSize = chatGroups != null ? chatGroups.size() : 0;

                if (parseSize > 10) {
                    ToastUtils.show(activity, "选择群聊数最多为10");
                } else {
                    contentSender.sendChats(chatGroups, this);
                    scheduleFocusAfterSend();
                }
            }

        } else if (requestCode == REQUEST_NOTE_LINKER) {

            // 链接复制结果
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleLinkerResult(data);
                scheduleFocusAfterSend();
            }
        }
    }

    /**
     * Wraps the link as a web resource with a fixed catalogue id and a key digested from the url.
     * One trailing slash is removed before digesting, so a url ending in / and the same url
     * without it get the same key. Concatenation with "" turns a missing title, text or image into
     * the text "null".
     */
    private void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle("" + title);
        resWeb.setResContent("" + text);
        resWeb.setResLogo("" + img);
        resWeb.setResUrl("" + url);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");

        if (url.lastIndexOf("/") == url.length() - 1) {
            resource.setKey(SignUtils.digest(url.substring(0, url.length() - 1)));
        } else {
            resource.setKey(SignUtils.digest(url));
        }

        Gson gson = GsonProvider.getGson();
        resource.setContent(gson.toJson(resWeb, ResWeb.class));

        List<Resource> resources = new ArrayList<>();
        resources.add(resource);
        contentSender.sendResources(resources, this);
    }

    /**
     * Uses the default tools when the page sent none, and otherwise maps the configured tools; if
     * the result is empty, nothing changes. Each call resets the panel to page 0, installs a new
     * listener and makes the bottom container visible.
     */
    public void showPanel(int show, RightConfig rightConfig, PannelTopConfig topConfig) {
        List<BottomTool> options = new ArrayList<>();

        if (bottomTools.isEmpty()) {
            options = buildDefaultBottomTools();
        } else {
            options = buildToolsFromConfig();
        }

        if (options == null || options.isEmpty()) {
            return;
        }

        if (optionsPanel != null) {
            optionsPanel.updateConfig(show == 1, rightConfig, topConfig, false);
            optionsPanel.setOptions(options);

            optionsPanel.switchPanel(0);
            optionsPanel.setOnItemOperateListener(new EditorPanelListener());

            if (fragment != null) {
                webFragment.getBottomContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the page's order and tool info but replaces title and icon by name. cx_web tools pass
     * through unchanged, and cx_note needs notesEnabled. cx_organization_chat and unrecognised
     * names are left out, so they never show in the panel.
     */
    private List<BottomTool> buildToolsFromConfig() {
        List<BottomTool> results = new ArrayList<>();

        for (BottomTool bottomTool : bottomTools) {
            if (StringUtils.equals(bottomTool.getName(), ToolType.cx_camera.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_image.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_picture), "image_icon"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_cloud.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(com.gartetor.R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_file.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_file), "item_att_file"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_record.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_voice), "item_voice"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_video.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_video), "item_chat_video"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_subscribe.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_my), "item_chat_my"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.notesEnabled) {
                    results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_note), "item_chat_note"));
                }
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_group.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_organization_chat.name())) {
                // 不在面板中显示
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_copy_link.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_chapter.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_select_chapter), "item_chat_knowledge"));
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_web.name())) {
                results.add(bottomTool);
            } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_course_resource.name())) {
                results.add(createTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_datum), "item_chat_datum"));
            }
        }
        return results;
    }


    /**
     * Builds a new tool for the default list; image and camera tools take the cameraType current
     * at build time.
     */
    private BottomTool createTool(String toolName, String title, String logo) {
        BottomTool bottomTool = new BottomTool();
        bottomTool.setName(toolName);
        ToolInfo info = new ToolInfo();
        info.setLogo(logo);
        info.setTitle(title);
        bottomTool.setInfo(info);

        if (StringUtils.equals(toolName, ToolType.cx_image.name())
                || StringUtils.equals(toolName, ToolType.cx_camera.name())) {
            info.setCamera(cameraType);
        }

        return bottomTool;
    }

    /**
     * Changes and returns the page's own tool object, creating info when it is absent. A null tool
     * gives an empty BottomTool with no name.
     */
    private BottomTool createTool(BottomTool bottomTool, String toolName, String title, String logo) {
        if (bottomTool == null) return new BottomTool();

        bottomTool.setName(toolName);

        ToolInfo info = bottomTool.getInfo();
        if (info == null) {
            info = new ToolInfo();
        }
        info.setLogo(logo);

        info.setTitle(title);
        bottomTool.setInfo(info);
        return bottomTool;
    }

    /**
     * Order: cloud, file, picture, camera, video, then note when enabled, then the resource
     * library web tool. Its attach_resource title is what makes onToolSelected open
     * openClientToolViewer.
     */
    public List<BottomTool> buildDefaultBottomTools() {
        List<BottomTool> options = new ArrayList<>();
        options.add(createTool(ToolType.cx_cloud.name(), activity.getString(com.gartetor.R.string.attach_yun_pan), "item_att_cloud_file"));
        options.add(createTool(ToolType.cx_file.name(), activity.getString(R.string.attach_file), "item_att_file"));
        options.add(createTool(ToolType.cx_image.name(), activity.getString(R.string.attach_picture), "image_icon"));
        options.add(createTool(ToolType.cx_camera.name(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
        options.add(createTool(ToolType.cx_video.name(), activity.getString(R.string.attach_video), "item_chat_video"));
        if (AppConfig.notesEnabled) {
            options.add(createTool(ToolType.cx_note.name(), activity.getString(R.string.attach_note), "item_chat_note"));
        }
        options.add(createTool(ToolType.cx_web.name(), activity.getString(R.string.attach_resource), "item_att_reslib"));
        return options;
    }

    public void openCourseResourceSelector() {
        List<String> cataIds = new ArrayList<>();
        cataIds.add("100000001");
        cataIds.add("100000017");

        Intent intent = ResourceSelectorFragment.newIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false,
                cataIds,
                null,
                0,
                false);
        ResourceCache.getInstance().setCallback(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * Returns when there is no tool info. Picked resources go through convertResourcesAndSend with
     * the same tool, so PPT creation uses its course and class ids.
     */
    private void openCourseResourcePicker(final BottomTool tool) {
        if (tool == null || tool.getInfo() == null) {
            return;
        }
        MaterialPicker.pick(activity, "0", tool.getInfo().getCourseId(), tool.getInfo().getCourseName(),
                true,
                "资料",
                0,
                36865,
                false,
                34406,
                tool.getInfo().getIsMirror(),
                new MaterialPicker.PickCallback() {
                    @Override
                    public void onPicked(List<Resource> results) {
                        if (results != null && !results.isEmpty()) {
                            convertResourcesAndSend(results, tool);
                        }
                    }
                });
    }

    /**
     * Shape: {cid: image code, type: 1, status, data: {url, height, width}}. The url is the remote
     * one when set and the local path otherwise. addNoteImage uses status 0 and the
     * upload-finished callback uses status 1.
     */
    private String buildNoteImageJson(NoteImage image, int status) {
        if (image == null) {
            return null;
        }

        JSONObject action = new JSONObject();
        try {
            action.put("cid", image.getCode());
            action.put("type", 1);
            action.put("status", status);

            JSONObject data = new JSONObject();

            if (StringUtils.isEmpty(image.getImgUrl())) {
                data.put("url", image.getLocalPath());
            } else {
                data.put("url", image.getImgUrl());
            }

            data.put("height", image.getHeight());
            data.put("width", image.getWidth());
            action.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action.toString();
    }

    /**
     * type is 2 for attachment type 26, 3 for type 29 and 0 otherwise. data is the Gson form of
     * the whole attachment parsed back into a JSON object, so it nests as an object rather than a
     * string.
     */
    private String buildAttachmentJson(Attachment attachment, int status) {
        if (attachment == null) {
            return null;
        }

        JSONObject action = new JSONObject();
        try {
            action.put("cid", attachment.getCid());

            int type = 0;

            if (attachment.getAttachmentType() == 26) {
                // 音频
                type = 2;
            } else if (attachment.getAttachmentType() == 29) {
                // 视频类
                type = 3;
            }

            action.put("type", type);
            action.put("status", status);
            Gson gson = GsonProvider.getGson();
            action.put("data", new JSONObject(gson.toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action.toString();
    }

    /**
     * The error flag gives status 0 with no sizes; otherwise the message has status 1 with current
     * and total. Callers pass a percent against 100, for example 25 and 100.
     */
    private String buildNoteImageProgressJson(NoteImage image, long currentSize, long totalSize, boolean error) {
        if (image == null) {
            return null;
        }
        JSONObject action = new JSONObject();
        try {
            action.put("cid", image.getCode());
            action.put("type", 1);

            if (error) {
                action.put("status", 0);
            } else {
                action.put("currentSize", currentSize);
                action.put("totalSize", totalSize);
                action.put("status", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action.toString();
    }

    /**
     * type and videoSize come from the voice part when present and otherwise from the video part;
     * with neither, both are 0. The sizes passed in are a percent against 100, while videoSize is
     * the file length.
     */
    private String buildUploadProgressJson(UploadAttachment image, int currentSize, int totalSize, boolean error) {
        if (image == null || image.getAttachment() == null) {
            return null;
        }

        JSONObject action = new JSONObject();

        int type = 0;
        long fileSize = 0L;

        if (image.getAttachment().getAtt_voice() != null) {
            type = 2;
            fileSize = image.getAttachment().getAtt_voice().getFileLength();
        } else if (image.getAttachment().getAtt_video() != null) {
            type = 3;
            fileSize = image.getAttachment().getAtt_video().getFileLength();
        }

        try {
            action.put("cid", image.getAttachment().getCid());
            action.put("type", type);

            if (error) {
                action.put("status", 0);
                action.put("videoSize", fileSize);
            } else {

                action.put("currentSize", currentSize);
                action.put("totalSize", totalSize);
                action.put("videoSize", fileSize);
                action.put("status", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action.toString();
    }

    /**
     * Called with the clamped keyboard height from keyboardShow.
     */
    public void setPanelHeight(int height) {
        if (optionsPanel != null) {
            optionsPanel.setPanelHeight(height);
        }
    }

    /**
     * Replays the bridge's queued commands on the UI thread from a background task, posting one
     * every 50 ms so they reach the page in order and spaced apart. A null or empty queue does
     * nothing.
     */
    private void sendPendingUploads(TaskCallback callback) {
        final List<String> pending = JsonEditJsBridge.getInstance(activity).buildActionList();
        if (pending != null && !pending.isEmpty()) {
            // 逐条执行，每条之间间隔50ms
            TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    for (final String text : pending) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendEditorCommand(text);
                            }
                        });

                        SystemClock.sleep(50);
                    }

                    return null;
                }
            }).observeForever(callback);

            // The editing status is cleared right after the task is submitted, before the replay
            // has finished.
            JsonEditJsBridge.getInstance(activity).setEditingStatus(null);
        }
    }

    /**
     * In the background, each picture is rotated, or compressed when it is not marked original and
     * is 200 KB or larger or not a readable file. It is then matched by local path in NoteImageDao
     * or created with a new code, and its size is filled in once. Pictures with no usable path
     * fall back to a url-based record. Videos become UploadAttachments. On the main thread, images
     * go to addNoteImage and videos to sendUploadedAttachment.
     */
    private void processAlbumItems(final ArrayList<AlbumItem> items) {
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<Parcelable> parcelables = new ArrayList<>();
                String localPath;
                int[] size;

                for (AlbumItem item : items) {
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                        String path = item.getMediaPath();
                        if (!StringUtils.isEmpty(path)) {
                            if (path.startsWith("file://")) {
                                path = Uri.parse(path).getEncodedPath();
                                path = Uri.decode(path);
                            }

                            if (!item.isUploadOriginal()) {
                                File file = new File(path);
                                // Below 204800 bytes only the orientation is fixed; for example, a
                                // 150 KB photo is rotated and a 3 MB one is compressed.
                                if (file.isFile() && file.length() < 200 * 1024) {
                                    path = ImageUtils.rotateImageFile(path);
                                } else {
                                    path = ImageUtils.compressImageFile(path);
                                }
                            } else {
                                path = ImageUtils.rotateImageFile(path);
                            }
                            localPath = path;
                        } else {
                            localPath = path;
                        }

                        if (!StringUtils.isEmpty(localPath)) {
                            // Reusing the stored record for the same local path keeps its code, so
                            // selecting the same file again does not add a second record.
                            NoteImage image = NoteImageDao.getInstance(activity).getByLocalPath(localPath);
                            File file = new File(localPath);
                            if (image == null) {
                                image = new NoteImage();
                                image.setCode(UUID.randomUUID().toString());
                                image.setLocalPath(localPath);
                                NoteImageDao.getInstance(activity).saveOrUpdate(image);
                            }

                            // Width and height are read from disk only while either is 0, and only
                            // when the file exists.
                            if (image.getWidth() == 0 || image.getHeight() == 0) {
                                if (file.isFile()) {
                                    size = ImageUtils.getImageSize(localPath);
                                    image.setWidth(size[0]);
                                    image.setHeight(size[1]);
                                    NoteImageDao.getInstance(activity).saveOrUpdate(image);
                                }
                            }
                            parcelables.add(image);
                        } else if (!StringUtils.isEmpty(item.getMediaUrl())) {
                            // The url lookup also reuses an existing record, and a new one takes
                            // its size from the album item.
                            NoteImage image = NoteImageDao.getInstance(activity).getByUrl(item.getMediaUrl());
                            if (image == null) {
                                image = new NoteImage();
                                image.setCode(UUID.randomUUID().toString());
                                image.setImgUrl(item.getMediaUrl());
                                image.setWidth(item.getWidth());
                                image.setHeight(item.getHeight());
                                NoteImageDao.getInstance(activity).saveOrUpdate(image);
                            }
                            parcelables.add(image);
                        }
                    } else if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                        String text = item.getMediaPath();
                        if (!StringUtils.isEmpty(text)) {
                            Uri uri = Uri.parse(text);
                            UploadAttachment attachment = VideoAttachments.createUploadAttachment(activity, uri,
                                    UUID.randomUUID().toString(), ListRequestCodes.fromAlbumVideo);
                            if (attachment != null) {
                                parcelables.add(attachment);
                            }
                        }
                    }
                }
                return parcelables;
            }
        }).observe((LifecycleOwner) activity, new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }

                for (Parcelable parcelable : result) {
                    if (parcelable instanceof NoteImage) {
                        NoteImage image = (NoteImage) parcelable;
                        addNoteImage(image);
                    } else if (parcelable instanceof UploadAttachment) {
                        UploadAttachment attachment = (UploadAttachment) parcelable;
                        sendUploadedAttachment(attachment);
                    }

                    // Sleeps 50 ms on the main thread after each item to space the messages to the
                    // page. Focus is then requested after 200 ms per item; for example, 3 items
                    // wait 600 ms.
                    SystemClock.sleep(50);
                }

                scheduleEditorFocusDelayed(result.size() * 200);
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    /**
     * The attachment's cid is replaced by the upload id, so the status 0 placeholder sent now and
     * the later progress events share one key. Queuing in VideoUploadManager waits 1 s on the main
     * thread, after the placeholder has been sent.
     */
    private void sendUploadedAttachment(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null) {
            return;
        }
        final Attachment sent = attachment.getAttachment();
        sent.setCid(attachment.getId());
        String json = buildAttachmentJson(sent, 0);
        if (!StringUtils.isEmpty(json)) {
            sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoUploadManager.getInstance(activity).enqueueVideo(
                        sent, sent.getCid(), ListRequestCodes.fromCommonEditor);
            }
        }, 1000);
    }

    /**
     * Builds the attachment off the main thread with a new cid, and a null result sends nothing.
     * Otherwise it follows the same send-placeholder-then-queue steps as sendUploadedAttachment,
     * with a focus request added.
     */
    private void uploadVideoUri(final Uri videoUri) {
        if (videoUri == null) {
            return;
        }

        TaskExecutor.getInstance().submit(new BackgroundTask<UploadAttachment>() {
            @Override
            public UploadAttachment doInBackground() {
                String cid = UUID.randomUUID().toString();
                return VideoAttachments.createUploadAttachment(
                        activity, videoUri, cid, ListRequestCodes.fromCommonEditor);
            }
        }).observe((LifecycleOwner) activity, new TaskCallback<UploadAttachment>() {
            @Override
            public void onComplete(UploadAttachment result) {
                if (result != null && result.getAttachment() != null) {
                    final Attachment sent = result.getAttachment();
                    sent.setCid(result.getId());
                    String json = buildAttachmentJson(sent, 0);
                    if (!StringUtils.isEmpty(json)) {
                        sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
                    }

                    scheduleFocusAfterSend();

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoUploadManager.getInstance(activity).enqueueVideo(
                                    sent, sent.getCid(), ListRequestCodes.fromCommonEditor);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    /**
     * Sends the image as status 0 first. After 100 ms its percent is set to 0 and it is queued in
     * NoteImageUploader, whose events come back through noteImageListener.
     */
    private void addNoteImage(final NoteImage image) {
        String json = buildNoteImageJson(image, 0);
        if (!StringUtils.isEmpty(json)) {
            sendToWeb("CLIENT_UPLOAD_MEDIA_DATA", json);
        }

        Logger2.debug("UPLOAD_MEDIA", "-----addImage-------------json==" + json);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadProgressMap.put(image.getCode(), 0);
                NoteImageUploader.getInstance().addImage(image);
            }
        }, 100);
    }

    /**
     * The icon is set to true whenever the keyboard is visible or a panel is open, and to false
     * only when neither is; without a fragment or panel nothing changes.
     */
    private void refreshKeyboardIcon() {
        if (fragment == null) {
            return;
        }

        if (optionsPanel == null) {
            return;
        }

        boolean imeVisible = webFragment.isKeyboardVisible();

        if (imeVisible || optionsPanel.hasOpenPanel()) {
            optionsPanel.setKeyboardImage(true);
        } else {
            optionsPanel.setKeyboardImage(false);
        }
    }
}
