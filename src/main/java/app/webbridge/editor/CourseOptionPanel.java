/*
 * Receives a JSON description of a course bottom toolbar from the hosting web page, turns it into
 * a list of TaskItem entries and shows them in a TaskSelectPopup anchored to the web client.
 * Tapping an entry calls dispatchTool, which matches the entry title against ToolType names and
 * opens a picker: camera, album, video, cloud selection, notes, pasted links, chapters, class
 * notice, course resources or a web tool. Some pickers report back through onActivityResult, keyed
 * by the request codes below. Others report through callbacks registered on ResourceCache,
 * CourseChapterHolder or GroupSelectorLauncher, or through a LiveData observer. Chosen items go to
 * the MediaPickerBridge actionHandler with this panel as target, or straight to the page through
 * sendToWeb. loadContent must run before any tool is used, because it sets mirrorConfig, which the
 * cloud and upload paths read.
 */
package app.webbridge.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import app.json.GsonFactory;
import app.util2.ToastUtils;
import app.base2.util.StringUtils2;
import app.file.util.StorageDirs;
import app.course.CourseLoader;
import app.course.launch.MaterialPicker;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.popup2.TaskSelectPopup;
import app.classtask.CourseChapterHolder;
import app.group.listing.GroupSelectorLauncher;
import app.attachment.menu.AttachmentManager;
import app.note.launch.NoteLauncher;
import app.launch.ResourceCache;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.filepicker.bridge.MediaPickerBridge;
import app.book.util.SignUtils;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_COURSE_OPTION_PANEL")
public class CourseOptionPanel extends BaseProtocol {

    /**
     * Request codes tell onActivityResult which launcher a result came from, so every code must
     * stay distinct from all the others.
     */
    public static final int REQUEST_CAMERA = 0xfe21;
    public static final int REQUEST_ALBUM = 0xfe22;
    public static final int REQUEST_RESOURCE_SELECT = 0xfe26;
    public static final int REQUEST_WEB_EXTRA_INFO = 0xfe28;
    public static final int REQUEST_WEB_APP = 0xfe29;
    /**
     * REQUEST_VIDEO, REQUEST_VIDEO_CAPTURE and REQUEST_IMAGES are not compile-time constants, so
     * they cannot be switch case labels; onActivityResult compares request codes in an if/else
     * chain instead.
     */
    public static int REQUEST_VIDEO = 0xfe30;
    public static int REQUEST_VIDEO_CAPTURE = 0xfe31;
    public static int REQUEST_IMAGES = 0xfe32;
    public static final int REQUEST_ATTACHMENT = 0xfe35;
    public static final int REQUEST_GROUP_CHAT = 0xfe36;
    public static final int REQUEST_NOTE_LINKER = 0xfe37;
    public static final int REQUEST_NOTE_SELECT = 0x8023;
    public static final int REQUEST_NOTE_PICK = 0x8024;

    /**
     * When cameraType equals this value, openAlbum allows maxImageCount picks instead of
     * imageCount, and album results go through the group upload path instead of being sent as
     * single images.
     */
    public static int IMAGE_CAMERA_TYPE = 3;
    /**
     * Passed to uploadVideoLimited for videos captured through the camera screen; the unit is
     * whatever that method expects.
     */
    public static int VIDEO_DURATION_LIMIT = 7;


    /**
     * Replaced by each showBottomPanel call; loadContent dismisses it when the page sends a show
     * value other than 1.
     */
    public TaskSelectPopup bottomPanelWindow;
    /**
     * Filled in place by showBottomPanel and by onCancel, and the same list object is handed to
     * the popup, so later edits change what the popup holds.
     */
    public List<TaskItem> taskItems = new ArrayList<>();
    /**
     * onCancel sets this to false and nothing here sets it back, so later loadContent calls on
     * this instance also build the full list without the "more" cut.
     */
    public boolean newLayoutEnabled = true;  //是否启用新样式的工具条.

    //媒体选择相关变量
    public int cameraType;
    /**
     * Static, so it is shared by all instances; openCamera subtracts it from 9 to get the number
     * of photos the camera screen may still take.
     */
    public static int selectedCount;
    /**
     * imageCount caps album picks for ordinary tools (1), and maxImageCount caps them when
     * cameraType equals IMAGE_CAMERA_TYPE (9).
     */
    public int imageCount = 1;
    public int maxImageCount = 9;
    /**
     * When true and no voice call is active, openCamera gives the camera screen a message that
     * recording is in progress.
     */
    public boolean isRecording;
    /**
     * Cleared on every loadContent, every camera result, every successful album result and after
     * the group upload returns, so it only holds the current album selection.
     */
    public ArrayList<Uri> selectedImageUris = new ArrayList<Uri>();
    /**
     * Chooses how a REQUEST_ATTACHMENT result is read: 1 reads a ThirdCloudData extra, any other
     * value reads an Attachment extra.
     */
    public int pickMode = 0;
    /**
     * Built from the page JSON in loadContent; openDalneTia copies its mirror flag, fid and config
     * into the cloud rules, and video and image uploads receive it as a parameter.
     */
    public MirrorConfig mirrorConfig;

    //依赖进行的委托业务处理.
    public MediaPickerBridge actionHandler = new MediaPickerBridge();
    /**
     * openNoteSelector passes its getSelectedNotes() result to the note picker.
     */
    public AttachmentManager noteLauncher = new AttachmentManager(activity); //对笔记处理的

    public CourseOptionPanel(Activity activity, WebClient attachWebView) {
        super(activity, attachWebView);
    }

    //响应其他的结果.
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        // Registered on the ResourceCache singleton by openResourceSelector and
        // openSubscribeSelector, so resources picked there reach the page through
        // actionHandler.sendResources.
        @Override
        public void onResult(List<Resource> resourceList) {
            //发送选中的Resource
            actionHandler.sendResources(resourceList, CourseOptionPanel.this);
        }
    };

    /**
     * Registered by openGroupSelector; both callbacks forward only Group objects to the page.
     */
    public GroupSelectorLauncher.GroupSelectListener groupCallback = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            actionHandler.sendGroups(groups, CourseOptionPanel.this);
        }

        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> resTopicFolders, List<Group> resGroups) {
            // Topics and folders are dropped; only a non-empty group list is forwarded, so a
            // topic-only selection sends nothing.
            if (groups != null && groups.size() > 0) {
                actionHandler.sendGroups(groups, CourseOptionPanel.this);
            }
        }
    };

    /**
     * An empty string returns at once, before selectedImageUris is cleared. A show value of 1
     * builds and shows the toolbar; any other value only hides a popup that is already open.
     */
    @Override
    public void loadContent(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        // Drops any album selection left over from the previous panel before the new one is
        // parsed.
        selectedImageUris.clear();
        try {
            final CourseBottomPanel panel = GsonFactory.fromJson(json, CourseBottomPanel.class);
            // Set before the show check, so even a hide message replaces the mirror settings that
            // later cloud selections and uploads use.
            mirrorConfig = new MirrorConfig(panel.getFid(), panel.getIsMirror(), panel.getMirrorConfig());
            //show:是否展示底部工具,1-展示,0-隐藏.
            int show = panel.getShow();
            switch (show) {
                case 1:
                    showBottomPanel(show, panel);
                    break;
                default:
                    if (bottomPanelWindow != null) {
                        bottomPanelWindow.dismiss();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parse or build failure is only printed; the panel keeps whatever popup and state
            // it had before.
            e.printStackTrace();
        }
    }

    /**
     * Builds the entry list with or without the "more" cut, depending on newLayoutEnabled, then
     * opens a new popup. The popup listener routes item taps to dispatchTool, confirm to the menu
     * button option, and cancel to a rebuild without the cut.
     */
    public void showBottomPanel(int show, final CourseBottomPanel panel) {
        //展示底部工具
        List<TaskItem> data = newLayoutEnabled ? buildTaskItemsWithMore(panel) : buildTaskItems(panel);
        taskItems.clear();
        taskItems.addAll(data);
        // An empty tools array gives an empty list, so no popup is created and the previous
        // bottomPanelWindow stays as it was.
        if (taskItems == null || taskItems.isEmpty()) {
            return;
        }
        bottomPanelWindow = new TaskSelectPopup();
        // Without an anchor the popup is never shown, yet the listener below is still set on it.
        if (webClient.getAnchor() != null) {
            bottomPanelWindow.show(this.activity, taskItems, webClient.getAnchor());
        }

        bottomPanelWindow.setListener(new TaskSelectPopup.TaskSelectListener() {
            @Override
            public void onTaskSelected(TaskItem item) {
                dispatchTool(item);
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
                // Runs the menu button option given in the panel JSON; openMenuButton does nothing
                // unless that button has show equal to 1 and a non-blank option.
                openMenuButton(panel);
            }

            @Override
            public void onCancel() {
                // Turns off the "more" cut and refills taskItems with every sub-tool of every
                // group, then pushes the same list back into the open popup.
                newLayoutEnabled = false;
                List<TaskItem> data = buildTaskItems(panel);
                taskItems.clear();
                taskItems.addAll(data);
                if (bottomPanelWindow != null) {
                    bottomPanelWindow.setItems(taskItems);
                }
            }
        });
    }

    /**
     * 构建底部工具条的TaskItem列表.
     */
    private List<TaskItem> buildTaskItems(CourseBottomPanel panel) {
        List<TaskItem> taskItems = new ArrayList<>();
        TaskItem tmp;

        if (panel.getTools() == null || panel.getTools().isEmpty()) {
            return taskItems;
        }

        // Each tool group adds one label entry followed by one ITEM_COMMON_PANEL entry per
        // sub-tool. For example, two groups with three and two sub-tools give 1+3+1+2 = 7 entries.
        for (ToolsBean toolsBean : panel.getTools()) {
            // indexOf returns the first equal element, so if ToolsBean equality matches two
            // groups, the later one is given the earlier index.
            int index = panel.getTools().indexOf(toolsBean);
            // Only the first group can get ITEM_LABEL_1, which carries the menu button icon and
            // option; without a shown menu button it falls through to ITEM_LABEL_2 like the
            // others.
            if (index == 0 && panel.getMenuButton() != null && panel.getMenuButton().getShow() == 1) {
                ToolInfo toolInfo = new ToolInfo();
                toolInfo.setLogo(panel.getMenuButton().getIcon());
                toolInfo.setOption(panel.getMenuButton().getOption());
                toolInfo.setShow(panel.getShow());
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), toolInfo);
            } else if (index == 1) {
                // The second group and every group after it get the same ITEM_LABEL_2 label; only
                // the first group differs.
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
            } else {
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
            }
            taskItems.add(tmp);
            if (toolsBean.getSubTools() != null && !toolsBean.getSubTools().isEmpty()) {
                for (BottomTool bottomTool : toolsBean.getSubTools()) {
                    // The sub-tool name becomes the entry title, and dispatchTool later matches
                    // that title against the ToolType names.
                    tmp = new TaskItem(bottomTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), bottomTool.getInfo());
                    taskItems.add(tmp);
                }
            }
        }
        return taskItems;
    }

    /**
     * 构建带"更多"标签的TaskItem列表, 第一组条目超过8个后不再添加其子工具.
     */
    private List<TaskItem> buildTaskItemsWithMore(CourseBottomPanel panel) {
        List<TaskItem> taskItems = new ArrayList<>();
        TaskItem tmp;

        if (panel.getTools() == null || panel.getTools().isEmpty()) {
            return taskItems;
        }

        for (ToolsBean toolsBean : panel.getTools()) {
            int index = panel.getTools().indexOf(toolsBean);
            if (index == 0 && panel.getMenuButton() != null && panel.getMenuButton().getShow() == 1) {
                ToolInfo toolInfo = new ToolInfo();
                toolInfo.setLogo(panel.getMenuButton().getIcon());
                toolInfo.setOption(panel.getMenuButton().getOption());
                toolInfo.setShow(panel.getShow());
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), toolInfo);
            } else if (index == 1) {
                // Only checked when the second group starts, after the first group was capped by
                // the break below. With 12 sub-tools in group 0, the list holds 9 entries (label +
                // 8), so 9 > 8 and a "more" label is inserted; with 5 sub-tools it holds 6 and
                // none is added.
                if (taskItems.size() > 8) {
                    taskItems.add(new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null));
                }
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
            } else {
                tmp = new TaskItem(toolsBean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
            }
            taskItems.add(tmp);

            if (toolsBean.getSubTools() != null && !toolsBean.getSubTools().isEmpty()) {
                for (BottomTool bottomTool : toolsBean.getSubTools()) {
                    // The size is checked before each add, so the first group stops at 9 entries
                    // in total (its label plus 8 sub-tools); later groups are never cut.
                    if (index == 0 && taskItems.size() > 8) {
                        break;
                    }
                    tmp = new TaskItem(bottomTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), bottomTool.getInfo());

                    taskItems.add(tmp);
                }
            }

        }
        return taskItems;
    }

    /**
     * 工具条目的分发
     */
    private void dispatchTool(TaskItem item) {
        // The entry title is compared with ToolType names; a title matching none of the branches
        // does nothing.
        if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_camera.name())) {
            //打开摄像头. cx_camera 拍摄
            cameraType = item.getInfo().getCamera();
            // cameraType is saved before the permission prompt because openCamera and the camera
            // result handling read it after the prompt returns.
            requestCameraPermission(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_image.name())) {
            //image 相册,选择图片
            cameraType = item.getInfo().getCamera();
            // cameraType set just above decides the album's maximum count and, when the result
            // comes back, whether images go to group upload or are sent singly.
            openAlbum(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_cloud.name())) {
            //网盘(对应了资源,素材)
            openDalneTia(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_video.name())) {
            // The picked video returns under REQUEST_VIDEO and a recorded one under
            // REQUEST_VIDEO_CAPTURE; both are uploaded in onActivityResult.
            MediaPickerBridge.startVideoSelectFragment(getFragment(), REQUEST_VIDEO, REQUEST_VIDEO_CAPTURE);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_subscribe.name())) {
            //订阅
            openResourceSelector();
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_note.name())) {
            //笔记
            openNoteSelector();
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_copy_link.name())) {
            //粘贴链接
            openNoteLinker();
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_chapter.name())) {
            //章节
            openChapterSelector(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            //班级公告
            openClazzNotice(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_course_resource.name())) {
            // The picked course materials come back through the MaterialPicker callback, not
            // through onActivityResult.
            openCourseResource(item);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_web.name())) {
            //根据显示的toolbarType显示是否打开原来的那个客户端公用的toolbar
            if (StringUtils3.isEqual(item.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                // A cx_web entry whose info title equals the attach_resource string opens the
                // fixed teaching resource page; any other cx_web entry uses its own option or URL.
                openAttachResource();
            } else {
                openWebTool(item);
            }
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_custom_option.name())) {
            // The option string from the entry info is passed as is to cancelView.handleOption.
            cancelView.handleOption(item.getInfo().getOption());
        }
    }

    private void openClazzNotice(TaskItem item) {

        // Opens the notice editor for the single course and class named in the entry info and does
        // not wait for a result.
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        Bundle args = new Bundle();
        ArrayList<Clazz> clazzes = new ArrayList<>();
        Course course = new Course();
        course.id = item.getInfo().getCourseId();
        course.name = item.getInfo().getCourseName();

        Clazz clazz = new Clazz();
        clazz.name = item.getInfo().getClazzName();
        clazz.id = item.getInfo().getClazzId();
        clazz.course = course;
        clazzes.add(clazz);
        args.putSerializable("clazzList", clazzes);
        args.putString("courseid", course.id);
        args.putString("courseName", course.name);
        args.putInt("mFrom", 1);
        args.putString("clazzId", clazz.id);
        // isMirror and fid are read from the Course built just above, which this method does not
        // fill, so they hold whatever that object starts with.
        args.putInt("isMirror", course.isMirror);
        args.putString("fid", course.fid);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    private void openWebTool(TaskItem item) {
        if (item.getInfo() == null) {
            return;
        }
        // A non-blank option takes precedence over the URL; an entry with neither does nothing.
        if (!StringUtils3.isBlank(item.getInfo().getOption())) {
            cancelView.handleOption(item.getInfo().getOption());
        } else if (!StringUtils3.isEmpty(item.getInfo().getUrl())) {
            //打开url.
            WebViewerParams params = new WebViewerParams();
            params.setUrl(item.getInfo().getUrl());
            // A toolbarType of 0 turns off the client toolbar, and any other value turns it on;
            // the raw type is passed along as well.
            if (item.getInfo().getToolbarType() == 0) {
                params.setUseClientTool(0);
            } else {
                params.setUseClientTool(1);
            }
            params.setToolbarType(item.getInfo().getToolbarType());
            params.setTitle(item.getInfo().getTitle());
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            // The viewer's "value" result returns under REQUEST_WEB_APP and is forwarded to the
            // page as CLIENT_WEB_EXTRAINFO.
            startActivityForResult(intent, REQUEST_WEB_APP);
        }
    }


    @SuppressLint("WrongConstant")
    private void openAlbum(TaskItem item) {
        // When the entry has no info, the album show type falls back to 2.
        int albumShowType = 2;
        if (item != null && item.getInfo() != null) {
            albumShowType = item.getInfo().getAlbumShowType();
        }
        // For example, cameraType 3 allows 9 picks, and any other camera value allows 1.
        int maxCount = imageCount;
        if (cameraType == IMAGE_CAMERA_TYPE) {
            maxCount = maxImageCount;
        }
        // setSelectMode is called twice; the later call with albumShowType is the one applied
        // last.
        AlbumSelector.create()
                .setSelectMode(2)
                .setMaxCount(maxCount)
                .setMultiSelect(true)
                .setSelectMode(albumShowType)
                .launchFromFragment(getFragment(), REQUEST_ALBUM);
    }

    private void openCamera(TaskItem item) {
        // These defaults are used only when the entry has no info; otherwise every value below is
        // replaced by the entry's own settings.
        int camera = 257;
        int cameraQuality = 2;   //默认图片质量 1900

        int saveGallery = 1;
        double compressQuality = -1;

        if (item != null && item.getInfo() != null) {
            cameraType = item.getInfo().getCamera();

            // Camera value 3 maps to capture type 257, 4 to 258 and 7 to 259. Any value not listed
            // keeps 257.
            if (item.getInfo().getCamera() == 3) {
                camera = 257;
            } else if (item.getInfo().getCamera() == 4) {
                camera = 258;
            } else if (item.getInfo().getCamera() == 7) {
                camera = 259;
            } else if (item.getInfo().getCamera() == 8) {
                // For camera 8 the capture type comes from captureType: 1 gives 258, 2 gives 259,
                // and 0 or any other value keeps 257.
                if (item.getInfo().getCaptureType() != 0) {
                    if (item.getInfo().getCaptureType() == 1) {
                        camera = 258;
                    } else if (item.getInfo().getCaptureType() == 2) {
                        camera = 259;
                    }
                }
            }

            // These come straight from the entry info, so an info object that leaves them at 0
            // yields quality 0, which setCameraQuality treats as the default.
            cameraQuality = item.getInfo().getCameraQuality();
            saveGallery = item.getInfo().getSaveGallery();
            compressQuality = item.getInfo().getCompressQuality();
        }

        // The image subfolder of the external cache is created before the camera screen opens.
        File cacheFolder = StorageDirs.externalCacheSubdirectory(getActivity(), "image").getDirectory();
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // For example, with selectedCount 2 the camera may take 7 more photos.
        builder.withMaxImage(9 - selectedCount);
        builder.withVideoNeedCompress(true);
        builder.withSaveToGallery(saveGallery);

        setCameraQuality(cameraQuality, builder);

        // -1 or anything above 1 gives quality 100; a fraction is scaled and truncated, so 0.75
        // gives 75 and 0.555 gives 55.
        if (compressQuality == -1 || compressQuality > 1) {
            builder.withCaptureQuality(100);
        } else {
            builder.withCaptureQuality((int) (compressQuality * 100));
        }

        // An active voice call takes precedence over recording; only one of the two messages is
        // ever set.
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (isRecording) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }

        builder.withCaptureType(camera);
        // The result returns under REQUEST_CAMERA, where its optMode decides between image upload
        // and video upload.
        JCameraActivity.startFromFragment(getFragment(), builder.build(), REQUEST_CAMERA);
    }

    /**
     * Quality 1 gives a preview width of 1200, quality 3 gives 2500, and any other value,
     * including 0 and 2, gives 1900.
     */
    private void setCameraQuality(int cameraQuality, JCameraConfig.JCameraConfigBuilder builder) {
        switch (cameraQuality) {
            case 1:
                builder.withMaxPreviewWith(1200);
                break;
            case 3:
                builder.withMaxPreviewWith(2500);
                break;
            default:
                builder.withMaxPreviewWith(1900);
                break;
        }
    }

    private void requestCameraPermission(final TaskItem item) {
        // Uses RxPermissions on the host FragmentActivity, so the activity must be a
        // FragmentActivity or the cast fails. The camera opens only when permission is granted; a
        // denial shows a toast.
        new com.tbruyelle.rxpermissions2.RxPermissions((FragmentActivity) getActivity()).request("android.permission.CAMERA")
                .subscribe(granted -> {
                    if (granted) {
                        openCamera(item);
                    } else {
                        ToastUtils.show(getActivity(), com.gartetor.R.string.fz_permission_camera);
                    }
                });
    }

    private void openNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        // Started from the fragment so the result comes back under REQUEST_NOTE_LINKER and is
        // handled by shareWebResource.
        getFragment().startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    private void openAttachResource() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // Opens the teaching resource page with the client toolbar on; its "value" result is
        // forwarded like other web app results.
        intent.putExtra("url", ApiUrls.teachingResourceLibUrl());
        intent.putExtra("useClientTool", 1);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    private void openNoteSelector() {
        // The single-note result returns under REQUEST_NOTE_SELECT and the multi-note result under
        // REQUEST_NOTE_PICK, and both end up in actionHandler.sendNotes.
        NoteLauncher.startSelectNoteIndexed(getActivity(), getFragment(), REQUEST_NOTE_SELECT, REQUEST_NOTE_PICK
                , noteLauncher.getSelectedNotes(), ListRequestCodes.noteSelectCode);
    }

    private void openResourceSelector() {
        // The resources are delivered through the ResourceCache callback set below, not through
        // the REQUEST_RESOURCE_SELECT result.
        Intent intent = ResourceSelectorFragment.newIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 20);
        if (intent != null) {
            getFragment().startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        // The callback is registered even when newIntent returns null and nothing was started.
        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    public void openSubscribeSelector() {
        // Limits the selector to the two listed catalog ids; the picked resources also come back
        // through resourceCallback, because the activity is started without a request code.
        List<String> supportCataIds = new ArrayList<>();
        supportCataIds.add("100000001");
        supportCataIds.add("100000017");
        Intent intent = ResourceSelectorFragment.newIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, supportCataIds, null, 0, false);
        ResourceCache.getInstance().setCallback(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * 执行menu button配置的option.
     */
    private void openMenuButton(CourseBottomPanel panel) {
        // Runs the option only when the panel has a menu button with show equal to 1 and a
        // non-blank option.
        if (panel == null || panel.getMenuButton() == null || panel.getMenuButton().getShow() != 1 || StringUtils3.isBlank(panel.getMenuButton().getOption())) {
            return;
        }
        cancelView.handleOption(panel.getMenuButton().getOption());
    }

    //打开章节选择界面.
    public void openChapterSelector(TaskItem item) {
        // The course from the entry info is passed through CourseLoader.convert before the chapter
        // screen starts.
        Course course = new Course();
        course.name = item.getInfo().getCourseName();
        course.id = item.getInfo().getCourseId();
        Course c = CourseLoader.convert(course);
        CourseChapterSelectorActivity.start(activity, c);
        // The callback goes on the CourseChapterHolder singleton right after the screen starts;
        // the chosen chapters come back through it and are posted by sendChaptersToWeb.
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> selection) {
                sendChaptersToWeb(course, selection);
            }
        });
    }

    private void openDalneTia(TaskItem item) {
        // A maxSize of 0 is replaced by 10 on the entry's own info, so later taps on the same
        // entry also see 10.
        if (item.getInfo() != null && item.getInfo().getMaxSize() == 0) {
            item.getInfo().setMaxSize(10);
        }
        CloudSelectRules rules = new CloudSelectRules();
        // An entry without info gets fixed rules: up to 10 items, folders on, resources
        // selectable, no extra applications, and a fixed list of subscribe catalog ids.
        if (item.getInfo() == null) {
            rules.setMaxCount(10);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            rules.setSupportExp(new ArrayList<>());
            rules.setChooseResource(1);
            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
            List<String> list = new ArrayList<>();
            list.add("100000001");
            list.add("100000006");
            list.add("100000017");
            list.add("100000019");
            list.add("100000020");
            list.add("100000021");
            list.add("100000015");
            list.add("100000028");
            list.add("100000022");
            list.add("100000026");

            rules.setSubscribeSupportExp(list);
            // The result is observed with the fragment as lifecycle owner; a null list is ignored,
            // and anything else is sent to the page as cloud resources.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).select(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> selectResource) {
                    if (selectResource != null) {
                        //发送选中的clouddata
                        actionHandler.sendCloudResources(selectResource, CourseOptionPanel.this);
                    }
                }
            });
        } else {
            // Uses the entry's maxSize, which is already at least 10 when the page sent 0.
            rules.setMaxCount(item.getInfo().getMaxSize());
            // Without a catalog list from the page, every catalog id that ResourceSelectorFragment
            // supports is allowed.
            if (StringUtils2.isNotEmpty(item.getInfo().getCataInfoList())) {
                rules.setSubscribeSupportExp(item.getInfo().getCataInfoList());
            } else {
                rules.setSubscribeSupportExp(ResourceSelectorFragment.allSupportedCataIds());
            }
            //支持添加的应用.
            if (StringUtils2.isNotEmpty(item.getInfo().getSupports())) {
                rules.setSupportExp(item.getInfo().getSupports());
            } else {
                rules.setSupportExp(new ArrayList<>());
            }

            // -1 and 1 both turn the option on and any other value turns it off; for example 0 or
            // 2 give 0. The resource flag below follows the same rule.
            rules.setChooseSuKe(item.getInfo().getIsSelectSuke() == -1 ? 1 : (item.getInfo().getIsSelectSuke() == 1 ? 1 : 0));
            rules.setChooseResource(item.getInfo().getIsSelectRes() == -1 ? 1 : (item.getInfo().getIsSelectRes() == 1 ? 1 : 0));
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);

            // Mirror settings come from the last loadContent, so cloud selection shares the page's
            // mirror context.
            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).select(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> selectResource) {
                    if (selectResource != null) {
                        //发送选中的clouddata
                        actionHandler.sendCloudResources(selectResource, CourseOptionPanel.this);
                    }
                }
            });
        }
    }


    private void openCourseResource(TaskItem item) {
        // Selected materials are sent to the page through actionHandler.sendResources in the
        // callback.
        MaterialPicker.pickResources(activity,
                "0",
                item.getInfo().getCourseId(),
                item.getInfo().getCourseName(), true,
                "资料", 0, 36865, false, 34406, 0,
                new MaterialPicker.PickCallback() {
                    @Override
                    public void onResult(List<Resource> materials) {
                        actionHandler.sendResources(materials, CourseOptionPanel.this);
                    }
                });
    }

    //打开了选择返回.
    private void sendChaptersToWeb(Course course, ArrayList<Knowledge> result) {
        try {
            // The message is {"selectInfo": "<string>"}, where the string holds the course id,
            // image url and name plus a chapterList array.
            JSONObject selectInfo = new JSONObject();
            JSONObject json = new JSONObject();
            selectInfo.put("id", course.id);
            selectInfo.put("imageurl", course.imageurl);
            selectInfo.put("name", course.name);

            JSONArray jsonArray = new JSONArray();
            if (result != null && !result.isEmpty()) {
                for (Knowledge knowledge : result) {
                    JSONObject jsonKnowledge = new JSONObject();
                    // Each chapter gets a knowledge card URL built from the course id and chapter
                    // id; a null or empty selection gives an empty chapterList.
                    String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    jsonKnowledge.put("id", knowledge.id);
                    jsonKnowledge.put("name", knowledge.name);
                    jsonKnowledge.put("label", knowledge.label);
                    jsonKnowledge.put("url", url);
                    jsonKnowledge.put("layer", knowledge.layer);
                    jsonArray.put(jsonKnowledge);
                }
            }
            selectInfo.put("chapterList", jsonArray);

            // selectInfo is stored as a JSON string, not a nested object, so the page has to parse
            // that field a second time.
            json.put("selectInfo", selectInfo.toString());
            sendToWeb("CLIENT_LESSON_CHOOSECHPATER", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开班级聊天进行选择
    private void openChatGroupSelector(BottomTool bottomTool) {
        Intent chatListIntent = new Intent(activity, MyChatGroupsActivity.class);
        // Opens the chat list in choice mode; the selection returns under REQUEST_GROUP_CHAT.
        chatListIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode15);
        chatListIntent.putExtra("choiceModel", true);
        // The count limit is passed only when the tool has info; the result handler also refuses
        // more than 10 chats.
        if (bottomTool.getInfo() != null) {
            chatListIntent.putExtra("maxcount", bottomTool.getInfo().getMaxSelectLimitCount());
        }
        getFragment().startActivityForResult(chatListIntent, REQUEST_GROUP_CHAT);
    }

    private void openGroupSelector(BottomTool bottomTool) {
        // The listener goes on the GroupSelectorLauncher singleton before the selector starts, so
        // the groupCallback receives the choice.
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelectorWithMaxCount(activity, null, bottomTool.getInfo().getMaxSelectLimitCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; each branch below then acts only on RESULT_OK
        // with non-null data, except that the camera branch clears selectedImageUris even on
        // cancel.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAMERA) {
            selectedImageUris.clear();
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult cameraResult = data.getParcelableExtra("data");
                if (cameraResult != null) {
                    // optMode 1 means images, which go to group upload; any other mode is treated
                    // as a captured video.
                    if (cameraResult.getOptMode() == 1) {
                        handleCameraResult(cameraResult);
                    } else {
                        //拍摄了视频之后,进行上传.
                        Uri uri = cameraResult.getVideoUri();
                        // The video is uploaded with the duration limit and 0L as the last numeric
                        // argument.
                        actionHandler.uploadVideoLimited(activity, mirrorConfig, uri, VIDEO_DURATION_LIMIT, 0L, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedImageUris.clear();
                AlbumResult albumResult = AlbumSelector.parseResult(data);
                if (albumResult == null || albumResult.getSelectedList() == null) {
                    return;
                }

                List<Uri> result = albumResult.getSelectedList();
                selectedImageUris.addAll(result);

                // A cameraType of IMAGE_CAMERA_TYPE uploads the images first and sends them when
                // REQUEST_IMAGES returns; other types send the picked images at once.
                if (cameraType == IMAGE_CAMERA_TYPE) {
                    // 上传组图
                    actionHandler.uploadFragmentUris(this.getFragment(), mirrorConfig, selectedImageUris, REQUEST_IMAGES);
                } else {
                    // 单图处理
                    actionHandler.sendPickedImages(getActivity(), selectedImageUris, this);
                }
            }
        } else if (requestCode == REQUEST_NOTE_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The notes are passed through DataHolder under the id in the intent extra; a
                // missing id, holder or data gives an empty list and nothing is sent.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> selectedList = new ArrayList<Parcelable>();

                if (!TextUtils.isEmpty(holderId)) {
                    DataHolder holder = DataHolder.obtain(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) holder.getData();
                        if (selectNoteData != null) {
                            selectedList.addAll(selectNoteData);
                        }
                    }
                }

                if (selectedList.isEmpty()) {
                    return;
                }

                actionHandler.sendNotes(activity, selectedList, this, 0);
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A single picked note is wrapped in a one-item list so it uses the same sendNotes
                // call as the multi-note path.
                Note note = data.getParcelableExtra("note");
                if (note == null) {
                    return;
                }

                ArrayList<Parcelable> selectedNotes = new ArrayList<Parcelable>();
                selectedNotes.add(note);
                actionHandler.sendNotes(activity, selectedNotes, this, 0);
            }
        } else if (requestCode == REQUEST_WEB_EXTRA_INFO) {
            // The picked value is forwarded as is to the page under CLIENT_WEB_EXTRAINFO; the
            // REQUEST_WEB_APP branch below does the same.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                String key = "CLIENT_WEB_EXTRAINFO";
                sendToWeb(key, value);
            }
        } else if (requestCode == REQUEST_WEB_APP) {  //告诉界面消息.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                String key = "CLIENT_WEB_EXTRAINFO";
                sendToWeb(key, value);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A picked video arrives as the intent data Uri, while the capture branch below
                // reads the "video_uri" string extra; both are uploaded the same way.
                Uri uri = data.getData();
                actionHandler.uploadVideoUri(activity, mirrorConfig, uri, this, null, null);
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = Uri.parse(data.getStringExtra("video_uri"));
                actionHandler.uploadVideoUri(activity, mirrorConfig, uri, this, null, null);
            }
        } else if (requestCode == REQUEST_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The "images" extra holds the upload result and is sent together with cameraType,
                // which was set when the tool was tapped.
                String imagesPath = data.getStringExtra("images");
                actionHandler.sendCameraFiles(imagesPath, cameraType, this);
                selectedImageUris.clear();
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // pickMode picks between a ThirdCloudData extra and an Attachment, which is turned
                // into JSON with Gson and sent as an audio record.
                if (pickMode == 1) {
                    ThirdCloudData resultData = data.getExtras().getParcelable("resultData");
                    if (resultData != null) {
                        actionHandler.sendThirdCloudData(resultData, this);
                    }
                } else {
                    Attachment attachment = data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        Gson gson = GsonProvider.get();
                        String attachmentStr = gson.toJson(attachment);
                        actionHandler.sendAudioRecord(attachmentStr, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_CHAT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                // More than 10 chats shows a toast and sends nothing; for example, 11 picks sends
                // none of them.
                if ((selectedItems != null && selectedItems.size() > 10)) {
                    ToastUtils2.showText(activity, "选择群聊数最多为10");
                    return;
                }
                actionHandler.sendChats(selectedItems, this);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                shareWebResource(data);
            }
        }
    }

    private void shareWebResource(Intent data) {
        // Builds a single web-link Resource from the linker result; an empty link URL ends the
        // method with nothing sent.
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkUrl = data.getStringExtra("linker_url");
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }

        ResWeb resWeb = new ResWeb();
        // Adding "" turns a missing extra into the text "null" instead of passing a null value.
        resWeb.setResTitle(title + "");
        resWeb.setResContent(text + "");
        resWeb.setResLogo(img + "");
        resWeb.setResUrl(linkUrl + "");
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        //去掉最后的url中的/
        if (linkUrl.lastIndexOf("/") == linkUrl.length() - 1) {
            resource.setKey(SignUtils.digest(linkUrl.substring(0, linkUrl.length() - 1)));
        } else {
            resource.setKey(SignUtils.digest(linkUrl));
        }

        Gson gson = GsonProvider.get();
        String json = gson.toJson(resWeb, ResWeb.class);
        resource.setContent(json);
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(resource);
        this.actionHandler.sendResources(resourceList, this);
    }


    /**
     * Only a non-empty image list is uploaded; the uploaded files come back under REQUEST_IMAGES.
     */
    private void handleCameraResult(JCameraResult result) {
        List<Uri> images = result.getImageUris();
        if (images != null && !images.isEmpty()) {
            actionHandler.uploadFragmentUris(this.getFragment(), mirrorConfig, images, REQUEST_IMAGES);
        }
    }

}
