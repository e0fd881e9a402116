/*
 * Lets a host fragment pick attachments from many sources (album, camera, notes, the resource
 * library, cloud disks, local or computer files, note links, web pages and micro-courses) and
 * posts each choice to a course folder. onAttachItemClick maps a tapped menu label to a launcher.
 * Most launchers start an activity with one of the request codes, so the host must forward its
 * activity results to onAttachResult, which turns the returned data into Resource objects.
 * Cloud-disk and resource-library picks come back instead through a LiveData observer or a
 * ResourceCache callback, and video uploads come back through fileInfoParser. Every path ends in
 * sendResult and addToFolder, and the mirrorConfig built from fid and mirrorType is shared by the
 * uploader, the cloud web page and both upload lists.
 */
package app.course.student;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;
import app.base.lifecycle.ActivityLauncher;
import app.net.ApiClient;
import app.cache.store.Logger2;
import app.book.util.SignUtils;
import app.files.FilesIntents;
import app.api.ApiUrls;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.mobile.main.convert.ResourceConverter;
import app.network.api.CourseApi;
import d.g.w.filepicker.bridge.MediaPickerBridge;
import app.dalnetia.mirror.MirrorResolver;
import note.detail.ChoiceActivity;
import note.detail.NoteListFragment;
import app.launch.ResourceCache;
import app.image3.CollectionUtils;
import app.config.ApiHosts;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 选择各类附件并提交到文件夹
 */
public class AttachPicker {

    /**
     * Tag for every log line this class writes, including the posted JSON in sendResult and any
     * caught stack traces.
     */
    public static final String TAG = "h";


    /**
     * 调用系统文件上传页面
     */
    public static final int REQUEST_FILE_PICK = 0xFE34;
    /**
     * 从相机选择图片完成，进行上传
     */
    public static final int REQUEST_CAMERA = 0xFE21;
    /**
     * 从相册选择图片相册，进行上传
     */
    public static final int REQUEST_ALBUM = 0xFE22;
    /**
     * 从笔记选择
     */
    public static final int REQUEST_NOTE = 0xFE25;
    /**
     * 选择视频返回，进行上传
     */
    public static final int REQUEST_VIDEO = 0xFE31;
    /**
     * 从本地上传
     */
    public static final int REQUEST_UPLOAD_LIST = 0xFE32;
    /**
     * 笔记关联
     */
    public static final int REQUEST_NOTE_LINKER = 0xFE35;
    /**
     * 网页资源
     */
    public static final int REQUEST_WEB_RESOURCE = 0xFE36;
    /**
     * 微课资源
     */
    public static final int REQUEST_MICROCOURSE = 0xFE37;
    /**
     * 能一次选上传附件的最大数
     */
    public static final int MAX_ALBUM_COUNT = 9;
    /**
     * Request code for the upload list started after local file picking. Its result carries the
     * uploaded cloud files as a parcelable list under "data". onAttachResult compares every
     * request code in order, so all the codes here must differ from each other and from any other
     * codes the host uses.
     */
    public static final int REQUEST_UPLOAD_RESULT = 0xFE38;

    /**
     * Launches every picker and receives the LiveData and permission results. Its context,
     * resources and lifecycle are used throughout, so it must be attached whenever a method here
     * runs.
     */
    public Fragment host;
    /**
     * Used both as the base of the teaching-resource search URL and as the first argument of every
     * forwardData request.
     */
    public String baseUrl;
    /**
     * URL-encoded as UTF-8 and used as the search term in openTeachResourceLib.
     */
    public final String resourceTitle;
    /**
     * Destination folder id sent with every addToFolder request.
     */
    public String folderId;
    public String folderName;

    /**
     * Given to the album selector as the preselection. Camera results refill it, and upload-list
     * results clear it.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    public File tempPhotoFile;

    /**
     * Optional. Notified from addToFolder after the server answers with an HTTP success.
     */
    public AttachDoneListener listener;

    public String selectedPath;
    /**
     * Configured in the constructor with the mirror flag and fid. It uploads camera images and
     * picked videos.
     */
    public MediaPickerBridge uploader;
    /**
     * Converts cloud-disk files into Resource objects for the current account.
     */
    public ResourceConverter cloudFileConverter;
    /**
     * When this is 1, the cloud-disk item shows a menu with two disks. Any other value opens the
     * selector directly with isMirror 0 and an empty fid.
     */
    public int mirrorType;
    /**
     * Shared by the uploader and mirrorConfig, and passed as the fid when the first of the two
     * cloud disks is chosen.
     */
    public final String fid;
    /**
     * Built once in the constructor with an empty third argument, then passed to the camera
     * upload, both upload lists and the cloud web page.
     */
    public final MirrorConfig mirrorConfig;

    /**
     * fileInfoParser is assigned here even though its field is declared near the end of the class,
     * so it exists before any video upload reports back.
     */
    public AttachPicker(Fragment host, String baseUrl, String resourceTitle, String folderId, String folderName, int mirrorType, String fid) {
        this.host = host;
        this.baseUrl = baseUrl;
        this.resourceTitle = resourceTitle;
        this.folderId = folderId;
        this.folderName = folderName;
        this.mirrorType = mirrorType;
        this.fid = fid;

        mirrorConfig = new MirrorConfig(fid, mirrorType, "");

        cloudFileConverter = ResourceConverter.getInstance();
        uploader = new MediaPickerBridge();
        uploader.setMirrorIsMirror(mirrorType);
        uploader.setMirrorFid(fid);
        fileInfoParser = new FileInfoParser();
    }

    /**
     * Returns the two labels shown by showCloudMenu. onItemSelected compares the chosen item
     * against these same literals, so both places must change together.
     */
    private List<String> getDalneTiaNames() {
        List<String> items = new ArrayList<>();
        items.add("\u672c\u6821\u4e91\u76d8");
        items.add("\u516c\u7f51\u4e91\u76d8");
        return items;
    }

    // 电脑文件：打开云盘网页
    private void openCloudWebViewer() {
        WebViewerParams paramsNew = new WebViewerParams();
        // The upload-key page URL is built on the mirror-resolved cloud base from mirrorConfig.
        // The page is started without a request code, so nothing from this path reaches
        // onAttachResult.
        String url1 = CloudUrls.getCourseUploadKeyUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(),
                mirrorConfig.getMirrorConfig()), null, 10, "");
        paramsNew.setUrl(url1);
        paramsNew.setUseClientTool(0);
        paramsNew.setToolbarType(0);
        Intent intentNew = new Intent(host.getContext(), WebAppViewerActivity.class);
        intentNew.putExtra("webViewerParams", paramsNew);
        host.startActivity(intentNew);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();

        configBuilder.withStatus(257);

        AudioRecordManager recordManager = AudioRecordManager.getInstance();
        // When a voice call is active or the recorder state is 1, the camera still opens, but with
        // a single-option message set. The call check comes first, so its message wins when both
        // conditions hold.
        if (VoiceCallManager.isActive()) {
            configBuilder.withSingleOptMessage("\u6b63\u5728\u8bed\u97f3\u901a\u8bdd\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        } else if (recordManager != null && recordManager.getState() == 1) {
            configBuilder.withSingleOptMessage("\u6b63\u5728\u5f55\u97f3\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }

        // The captured result comes back to onAttachResult under REQUEST_CAMERA as a JCameraResult
        // under "data".
        JCameraActivity.startFromFragment(host, configBuilder.build(), REQUEST_CAMERA);
    }

    /**
     * 教学资源库
     */
    private void openTeachResourceLib() {
        String url;
        // The catch covers encoding errors and a null resourceTitle, which makes URLEncoder.encode
        // throw. In either case the trace is printed and no page opens.
        try {
            Intent intent = new Intent(host.getContext(), WebAppViewerActivity.class);
            url = ApiUrls.searchMoocNameTypeTwoUrl(baseUrl, URLEncoder.encode(resourceTitle, "utf-8"));
            intent.putExtra("url", url);
            intent.putExtra("useClientTool", 1);
            host.startActivityForResult(intent, REQUEST_WEB_RESOURCE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开资源网页
     */
    private void openResourceWebView() {
        Intent intent = new Intent(host.getContext(), WebAppViewerActivity.class);

        String url = ApiUrls.teachingResourceLibUrl();
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);

        // Started without a request code, so any selection made on this page is not collected
        // here.
        host.startActivity(intent);
    }

    /**
     * 本地文件
     */
    private void pickFiles() {
        SelectOptions options = new SelectOptions();
        // Allows up to 10 files. The picker returns a Result parcelable under "result" for the
        // REQUEST_FILE_PICK branch.
        options.setMaxCount(10);

        Intent intent = FilesIntents.createIntent(host.getContext(), options);
        host.startActivityForResult(intent, REQUEST_FILE_PICK);
    }

    /**
     * 从相册选取照片
     */
    private void pickAlbum() {
        // Allows up to MAX_ALBUM_COUNT images with a camera tile, and preselects whatever
        // selectedUris holds. onAttachResult reads the choice back with AlbumSelector.parseResult.
        AlbumSelector.builder()
                .setMode(2)
                .setMaxCount(MAX_ALBUM_COUNT)
                .setShowCamera(true)
                .setSelected(selectedUris)
                .launchFromFragment(host, REQUEST_ALBUM);
    }

    /**
     * 从笔记选择
     */
    private void pickNote() {
        //选择笔记
        Intent intent = new Intent(host.getContext(), FragmentContainerActivity.class);
        // Hosts NoteListFragment in choice mode with a limit of 10. The chosen notes do not come
        // back in the intent but in a DataHolder, whose id is returned as "_note_data_holder_id".
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        host.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * 打开本地资源库
     */
    private void pickResource() {
        // 选择资源
        Intent intent = ResourceSelectorFragment.newIntent(host.getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 100);
        // The callback is registered on the ResourceCache singleton before launching, because the
        // selector is started without a request code and hands its choice back only through this
        // callback.
        ResourceCache.getInstance().setCallback(resourceCallback);
        host.startActivity(intent);
    }

    /**
     * Posts non-empty resource lists straight to the folder and ignores null or empty ones.
     */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> list) {
            if (!CollectionUtils.isEmpty(list)) {
                sendResult(GsonProvider.getGson().toJson(list));
            }
        }
    };

    private void requestCameraPermission() {
        // 请求相机权限
        new RxPermissions(host)
                .request(Manifest.permission.CAMERA)
                .subscribe(result -> {
                    if (result) {
                        openCamera();
                    } else {
                        ToastUtils2.show(host.getContext(), R.string.fz_permission_camera);
                    }
                });
    }

    /**
     * 显示云盘菜单
     */
    private void showCloudMenu(View v) {
        ActionSheet actionSheet = new ActionSheet();
        // The third argument makes the sheet cancelable. The two items come from getDalneTiaNames.
        actionSheet.setItemsCancelable(host.getContext(), getDalneTiaNames(), true);
        actionSheet.setActionListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String item) {
                // The first disk opens the selector with isMirror 1 and this picker's fid. The
                // second uses isMirror 0 and an empty fid, the same values used when mirrorType is
                // not 1.
                if (StringUtils3.equals("\u672c\u6821\u4e91\u76d8", item)) {
                    openCloudSelector(1, fid);
                } else if (StringUtils3.equals("\u516c\u7f51\u4e91\u76d8", item)) {
                    openCloudSelector(0, "");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        actionSheet.show(v);
    }

    /**
     * Passes choice mode with two empty preselection lists, so each launch starts with nothing
     * selected. The result comes back under REQUEST_MICROCOURSE as "attachmentList".
     */
    private void pickMicroCourse() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);

        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        ActivityLauncher.launch(host, ChoiceActivity.class, bundle, REQUEST_MICROCOURSE);
    }

    /**
     * Called after each HTTP-successful add, whether the server's status was true or false.
     */
    public interface AttachDoneListener {
        void onAttachDone();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAttachDone();
        }
    }

    public void setListener(AttachDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Ten catalog ids passed to the cloud selector as subscribeSupportExp. sendWebLink also uses
     * "100000015" as the cataid of a web link.
     */
    public static List<String> getCataIds() {
        List<String> cataids = new ArrayList<>();
        cataids.add("100000001");
        cataids.add("100000006");
        cataids.add("100000017");
        cataids.add("100000019");
        cataids.add("100000020");
        cataids.add("100000021");
        cataids.add("100000015");
        cataids.add("100000028");

        cataids.add("100000022");
        cataids.add("100000026");
        return cataids;
    }

    // 本地上传
    private List<String> getLocalMenuItems() {
        // showFileMenu compares the chosen item against these same two string resources, so the
        // labels and the checks must stay in step.
        List<String> items = new ArrayList<>();
        items.add(host.getResources().getString(R.string.pc_file));
        items.add(host.getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Compares the tapped label against localized string resources in order and runs the first
     * match. A label that matches none does nothing. The view is used only to anchor the action
     * sheets.
     */
    public void onAttachItemClick(String item, View v) {
        if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_aubum))) {
            pickAlbum();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_take_pic))) {
            requestCameraPermission();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_note))) {
            pickNote();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_my))) {
            pickResource();
        } else if (StringUtils3.equals(item, host.getString(R.string.attach_yun_pan))) {
            if (mirrorType == 1) {
                showCloudMenu(v);
            } else {
                openCloudSelector(0, "");
            }
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_mirror_yun_pan))) {

        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_resource))) {
            openResourceWebView();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_file))) {
            showFileMenu(v);
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_linker))) {
            openNoteLinker();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.course_teach_res_lib))) {
            // 教学资源库
            openTeachResourceLib();
        } else if (StringUtils3.equals(item, host.getString(com.elnoren.mobile.R.string.attach_microcourse))) {
            pickMicroCourse();
        }
    }

    // 笔记链接
    private void openNoteLinker() {
        // The linked page's title, text, image and URL come back under REQUEST_NOTE_LINKER and are
        // handled by sendWebLink.
        Intent intent = new Intent(host.getContext(), NoteLinkerActivity.class);
        host.startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * The JSON array goes in as a string value, so the server receives {"selectInfo":"[...]"} with
     * the array escaped rather than nested. The request is queued before the payload is logged.
     */
    public void sendResult(String result) {
        JSONObject j = new JSONObject();
        try {
            j.put("selectInfo", result);
            addToFolder(j.toString());
            Logger2.getLogger().e(TAG, j.toString());
        } catch (JSONException e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
    }

    private void showFileMenu(View v) {
        ActionSheet actionSheet = new ActionSheet();
        // The listener is set after show. This still works because items are delivered only on a
        // later tap, after this method has returned.
        actionSheet.setItems(host.getContext(), getLocalMenuItems());
        actionSheet.show(v);

        actionSheet.setActionListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String item) {
                if (StringUtils3.equals(item, host.getResources().getString(R.string.pupop_window_local_file))) {// 选择要导入的本地文件
                    pickFiles();
                } else if (StringUtils3.equals(item, host.getResources().getString(R.string.pc_file))) {
                    openCloudWebViewer();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 打开视频选择页面
     */
    public static void openVideoSelector(Fragment host, int requestCode) {
        // Static, so callers without an instance can start it with their own request code. Only
        // REQUEST_VIDEO is handled by onAttachResult.
        Intent intent = new Intent(host.getContext(), VideoSelectActivity.class);

        intent.putExtra("Meizu", 3);

        // Turns off compression and the size limit for the chosen video.
        intent.putExtra("compress", false);
        intent.putExtra("limitVideoSize", false);

        host.startActivityForResult(intent, requestCode);
    }

    private void openCloudSelector(int isMirror, String fid) {
        // The rules allow up to 10 items, folders, resources and SuKe items, with a title that
        // can't be clicked. The fid parameter shadows the field, so the first disk passes the
        // field and the second passes an empty string.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setFolderEnable(1); // 支持文件夹
        rules.setTitleClickAble(0); // 标题不可点击
        rules.setChooseResource(1); // 可选择资源
        rules.setChooseSuKe(1); // 可选择速课

        rules.setSubscribeSupportExp(getCataIds());
        rules.setSupportExp(new ArrayList<>());

        rules.setIsMirror(isMirror);
        rules.setFid(fid);

        // The cloud service is looked up through ARouter. Its LiveData is observed with the host's
        // lifecycle, so results stop arriving once the host is destroyed.
        LiveData<List<Object>> map = ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .select(host, rules);

        map.observe(host, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects == null || objects.isEmpty()) {
                    return;
                }

                List<Resource> contents = new ArrayList<>();
                for (Object o : objects) {
                    if (o instanceof DalneTiaFile1) {
                        DalneTiaFile1 file = (DalneTiaFile1) o;
                        // Files that are not of the collect class have their resid and preview
                        // blanked before conversion, so their Resource carries neither.
                        if (!DalneTiaFileHelper.isCollectClass(file)) {
                            file.setResid("");
                            file.setPreview("");
                        }

                        // Cloud files are converted for the current account and Resource items
                        // pass through as they are. Objects of any other type are dropped.
                        Resource resource = cloudFileConverter.toResource(file, AccountManager.getInstance().getCurrentAccount());
                        contents.add(resource);
                    } else if (o instanceof Resource) {
                        contents.add((Resource) o);
                    }
                }

                sendResult(GsonProvider.getGson().toJson(contents));
            }
        });
    }

    public void onAttachResult(int requestCode, int resultCode, Intent data, View v) {
        // Any result other than RESULT_OK returns here, so the later RESULT_OK checks inside the
        // branches always hold. Every branch except the camera one also requires data to be
        // non-null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CAMERA) {// 拍照返回
            selectedUris.clear();
            // Only opt mode 1 with at least one image URI is handled. The URIs are kept in
            // selectedUris and uploaded under REQUEST_UPLOAD_LIST, so the uploaded files come back
            // through the upload-list branch.
            JCameraResult result = data.getParcelableExtra("data");
            if (result != null) {
                if (result.getOptMode() == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) {
                        return;
                    }
                    selectedUris.addAll(uris);
                    uploader.uploadFragmentUris(host, mirrorConfig, uris, REQUEST_UPLOAD_LIST);
                }
            }
        } else if (requestCode == REQUEST_ALBUM && data != null) {// 相册选图返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = AlbumSelector.parseResult(data).getSelectedList();
                if (uris.isEmpty()) {
                    return;
                }
                // Album images go through the same batch upload list and also return under
                // REQUEST_UPLOAD_LIST.
                openUploadList(uris);
            }
        } else if (requestCode == REQUEST_UPLOAD_LIST && data != null) {// 上传列表返回
            try {
                selectedUris.clear();
                // If the "data" list is missing, the loop throws. The catch logs the error and
                // nothing is sent.
                ArrayList<DalneTiaFile1> fileList = data.getParcelableArrayListExtra("data");
                List<Resource> resourceList = new ArrayList<>();
                for (DalneTiaFile1 item : fileList) {

                    Resource resource = ResourceConverter.getInstance().toResource(item,
                            AccountManager.getInstance().getCurrentAccount());
                    resourceList.add(resource);
                }

                if (!CollectionUtils.isEmpty(resourceList)) {
                    sendResult(GsonProvider.getGson().toJson(resourceList));
                }
            } catch (Exception e) {
                Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_NOTE && data != null) {// 笔记返回
            // A missing id, holder or payload leaves contents empty, so nothing is sent.
            String dataHolderId = data.getStringExtra("_note_data_holder_id");
            ArrayList<Parcelable> contents = new ArrayList<>();
            if (!StringUtils3.isEmpty(dataHolderId)) {
                DataHolder dataHolder = DataHolder.get(dataHolderId, SelectNoteData.class);
                if (dataHolder != null) {
                    SelectNoteData data1 = (SelectNoteData) dataHolder.getData();
                    if (data1 != null) {
                        contents.addAll(data1);
                    }
                }
            }

            List<Resource> resourceList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(contents)) {
                for (Parcelable p : contents) {
                    if (p instanceof Note || p instanceof NoteInfo) {
                        // Each note is converted to NoteInfo and stamped with the current
                        // account's uid, puid, name and picture before it becomes a Resource.
                        NoteInfo note = NoteInfo.convertFromNote((Note) p);
                        note.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                        note.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
                        note.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                        note.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());

                        Resource resource = ResourceConverter.getInstance().toResource(note, host.getContext());

                        resourceList.add(resource);
                    }
                }

                if (!resourceList.isEmpty()) {
                    sendResult(GsonProvider.getGson().toJson(resourceList));
                }
            }
        } else if (requestCode == REQUEST_FILE_PICK && data != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uris = null;
                if (result != null) {
                    uris = result.getFileUriList();
                }

                if (uris == null || uris.isEmpty()) {
                    return;
                }

                UploadParams params = new UploadParams();
                // Picked files are uploaded to "/Upload-Files" in mode 2 with the shared
                // mirrorConfig. The upload list returns its result under REQUEST_UPLOAD_RESULT.
                params.setDestination("/Upload-Files");
                params.setMode(2);
                params.setMirrorConfig(mirrorConfig);
                Intent intent = UploadListIntents.createIntent(host.getContext(), uris, params);
                host.startActivityForResult(intent, REQUEST_UPLOAD_RESULT);
            }
        } else if (requestCode == REQUEST_UPLOAD_RESULT && data != null) {
            List<Resource> resourceList = new ArrayList<>();
            ArrayList<DalneTiaFile1> fileList = data.getParcelableArrayListExtra("data");

            // A null or empty list sends nothing, and null entries inside it are skipped.
            if (!CollectionUtils.isEmpty(fileList)) {

                for (DalneTiaFile1 item : fileList) {
                    if (item == null) {
                        continue;
                    }
                    Resource resource = cloudFileConverter.toResource(item, AccountManager.getInstance().getCurrentAccount());
                    resourceList.add(resource);
                }

                sendResult(GsonProvider.getGson().toJson(resourceList));
            }
        } else if (requestCode == REQUEST_VIDEO && data != null) {
            String path = data.getStringExtra("video_uri");
            Uri uri = Uri.parse(path);
            // The uploader reports the uploaded file's JSON to fileInfoParser, which posts it to
            // the folder.
            uploader.uploadVideoToView(host.getActivity(), uri, fileInfoParser, v);
        } else if (requestCode == REQUEST_NOTE_LINKER && data != null) {// 笔记链接
            sendWebLink(data);
        } else if (requestCode == REQUEST_MICROCOURSE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");

            List<Resource> resourceList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (Attachment item : list) {
                    // Only attachments with a micro-course part are kept. Each one is converted
                    // with a null second argument.
                    if (item.getAtt_micro_course() != null) {
                        Resource resource = ForwardHeader.toResource(item, null);
                        resourceList.add(resource);
                    }
                }

                if (!resourceList.isEmpty()) {
                    sendResult(GsonProvider.getGson().toJson(resourceList));
                }
            }
        }
    }

    private void openUploadList(List<Uri> uris) {
        // Batch-uploads the given URIs with the shared mirrorConfig. The uploaded files return
        // under REQUEST_UPLOAD_LIST.
        UploadListActivity.launchBatchFromFragment(host, uris, mirrorConfig, REQUEST_UPLOAD_LIST);
    }

    // 发送链接
    private void sendWebLink(Intent intent) {
        String title = intent.getStringExtra("title");         //文章标题
        String txt = intent.getStringExtra("text");           //文章摘要
        String imgUrl = intent.getStringExtra("img");       //文章缩略图片链接
        String linkerUrl = intent.getStringExtra("linker_url");
        // Without a link URL nothing is sent. The title, summary and image may be absent.
        if (StringUtils3.isEmpty(linkerUrl)) {
            return;
        }

        ResWeb resWeb = new ResWeb();
        // Concatenating with "" turns a missing extra into the text "null" instead of a null
        // field.
        resWeb.setResTitle("" + title);
        resWeb.setResContent("" + txt);
        resWeb.setResLogo("" + imgUrl);
        resWeb.setResUrl("" + linkerUrl);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        // Only one trailing slash is stripped before signing, so "a/b/" and "a/b" get the same
        // key, while "a/b//" is signed as "a/b/".
        if (linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1) {
            resource.setKey(SignUtils.sign(linkerUrl.substring(0, linkerUrl.length() - 1)));
        } else {
            resource.setKey(SignUtils.sign(linkerUrl));
        }
        // The web details are serialized into the content, and the result is sent as a one-element
        // list.
        resource.setContent(GsonProvider.getGson().toJson(resWeb, ResWeb.class));
        List<Resource> resList = new ArrayList<>();
        resList.add(resource);
        sendResult(GsonProvider.getGson().toJson(resList));
    }

    public void addToFolder(String selectInfo) {
        try {
            // Posts through CourseApi.forwardData on the main host. The call is asynchronous, so
            // this method returns before the folder is updated.
            CourseApi courseApi = ApiClient.getClient(ApiHosts.MAIN_HOST).createService(CourseApi.class);
            courseApi.forwardData(baseUrl, folderId, selectInfo).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.isSuccessful()) {
                            String json = response.body();
                            // A null body or a missing "status" key throws here and is caught. In
                            // that case there is no toast and the listener is not notified.
                            JSONObject j = new JSONObject(json);
                            boolean status = j.getBoolean("status");
                            if (status) {
                                ToastUtils2.show(host.getContext(), host.getContext().getResources().getString(com.elnoren.mobile.R.string.add_success));
                            } else {
                                ToastUtils2.show(host.getContext(), host.getContext().getResources().getString(com.elnoren.mobile.R.string.add_fail));
                            }
                            // Runs for both status values but only on an HTTP success. Network
                            // failures and error codes show nothing and don't notify.
                            notifyListener();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to uploader.uploadVideoToView so that the uploaded video's details are posted to the
     * folder.
     */
    public FileInfoParser fileInfoParser;

    /**
     * Receives the uploaded file's details as a JSON string.
     */
    public interface FileInfoListener {
        void onResult(String fileInfo);
    }

    /**
     * Turns one uploaded file's JSON into a cloud-file Resource. A missing "datasize", "objectid",
     * "type" or "name" key throws, and the error is only logged.
     */
    private class FileInfoParser implements FileInfoListener {

        @Override
        public void onResult(String fileInfo) {
            if (StringUtils3.isEmpty(fileInfo)) {
                return;
            }
            JSONObject j;
            try {
                j = new JSONObject(fileInfo);
                List<Resource> resourceList = new ArrayList<>();

                DalneTiaFile1 item = new DalneTiaFile1();
                item.setSize(j.getString("datasize"));
                item.setObjectId(j.getString("objectid"));
                // The entry is marked as a file, and its suffix is taken from the "type" key.
                item.setIsfile(true);
                item.setSuffix(j.getString("type"));
                item.setName(j.getString("name"));

                Resource resource = ResourceConverter.getInstance().toResource(item,
                        AccountManager.getInstance().getCurrentAccount());
                resourceList.add(resource);

                sendResult(GsonProvider.getGson().toJson(resourceList));
            } catch (Exception e) {
                Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
            }
        }
    }

}
