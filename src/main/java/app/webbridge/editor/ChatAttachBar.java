/*
 * Shows an attachment tool panel for a hosted web page, opens the picker that matches the tapped
 * tool, and sends what the user picks back to the page. loadContent reads the page's JSON config
 * into shared fields: upload params and config, mirrorConfig, cameraType and the tool list. It
 * then builds and shows the panel through showToolPanel. Later taps and result handling read those
 * fields, so the cloud, web-upload and camera paths expect loadContent to have run first. Picks
 * return either through onActivityResult, keyed by the request-code constants, or through
 * callbacks set on shared selector instances and a LiveData. Most results go to attachHelper with
 * this instance as the reporting target, and some go out directly through sendToWeb.
 */
package app.webbridge.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.common.util.StringUtils;
import app.util2.ToastUtils;
import app.base.lifecycle.ActivityLauncher;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.swipeback.AppContext;
import app.files.FilesIntents;
import app.api.ApiUrls;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.popup2.DefaultSupportsProvider;
import app.classtask.CourseChapterHolder;
import app.group.listing.GroupSelectorLauncher;
import group.topic.detail.CropImageHelper;
import app.dalnetia.mirror.MirrorResolver;
import note.detail.NoteListFragment;
import app.launch.ChapterPickerActivity;
import app.launch.ResourceCache;
import app.list.IntentRouter;
import app.face.collect.ExamLogCollector;
import app.web.page.SessionKeyProvider;
import app.core.mobile.webapp.ToolPanel;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.filepicker.bridge.MediaPickerBridge;
import app.book.util.SignUtils;
import app.permission.request.PermissionRequester;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//附件传递
@Protocol(name = "CLIENT_SELECT_OPTION_BAR")
@NBSInstrumented
public class ChatAttachBar extends BaseProtocol {
    /**
     * Each picker is started with one of these codes, and onActivityResult routes its result by
     * comparing the code in an if/else chain. Two equal values would send both results to
     * whichever branch comes first. openWebViewer passes the literal 65065, which equals
     * REQUEST_WEB_VIEWER, so its result lands in that branch.
     */
    public static final int REQUEST_TAKE_PHOTO = 65057;
    public static final int REQUEST_ALBUM = 65058;
    public static final int REQUEST_SELECT_NOTE = 65061;
    public static final int REQUEST_SELECT_CHAPTER = 65062;
    public static final int REQUEST_WEB_EXTRA = 65064;
    public static final int REQUEST_WEB_VIEWER = 65065;
    /**
     * Both video codes are handed to the video selector together, so a picked video and a recorded
     * one come back under different codes. The two branches read the URI from different places but
     * both end in uploadVideoUri.
     */
    public static int REQUEST_PICK_VIDEO = 65072;
    public static int REQUEST_RECORD_VIDEO = 65073;
    public static int REQUEST_PICK_IMAGES = 65074;
    public static final int REQUEST_SELECT_FILE = 65076;
    public static final int REQUEST_CLOUD_ATTACHMENT = 65077;
    public static final int REQUEST_SELECT_GROUP = 65078;
    public static final int REQUEST_LINK_NOTE = 65079;
    public static final int REQUEST_UNUSED_65080 = 65080;
    public static int REQUEST_PICK_IMAGE_LIST = 65081;
    public static final int REQUEST_UPLOAD_FILES = 65088;
    /**
     * These values are compared with cameraType. MODE_IMAGE and MODE_MULTI_CAPTURE raise the album
     * limit to multiImageLimit and decide which upload request follows a camera or album result.
     * Any other value sends album images directly.
     */
    public static int MODE_IMAGE = 3;
    public static int MODE_VIDEO = 7;
    public static int MODE_MULTI_CAPTURE = 8;
    /**
     * openAlbum uses these as the album's max count. For example, cameraType 3 or 8 allows 9
     * images, while cameraType 0 allows 1.
     */
    public int singleImageLimit = 1;
    public int multiImageLimit = 9;
    /**
     * Holds the URIs chosen in a camera or album step until the upload step that follows. It is
     * cleared in loadContent and at the start of camera and album results. It is also cleared
     * after an image upload result is passed on, so URIs from an earlier pick are not sent again.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * capturePhoto sets these two fields just before starting the system camera, which writes its
     * image to this file through a content URI.
     */
    public String photoFileName;
    public File photoFile;
    public Handler mainHandler;
    /**
     * Filled from the config's "tools" array. Each config that has the array replaces the list
     * rather than adding to it, and an empty list makes showToolPanel fall back to defaultTools.
     */
    public List<BottomTool> tools;
    /**
     * Read when the audio-recorder result arrives. A value of 1 expects a ThirdCloudData extra,
     * and any other value expects an Attachment. The constructor starts it at 0.
     */
    public int attachMode;
    /**
     * openChapterSelector and pickSpecialChapter register this on the shared ResourceCache, so
     * resources picked there come back here rather than through onActivityResult.
     */
    public ResourceCache.ResultCallback2 resourceListener;
    /**
     * openGroupPicker installs this on GroupSelectorLauncher. A topic selection sends only its
     * groups, and only when that list is non-empty; topics, folders and relations are dropped.
     */
    public GroupSelectorLauncher.GroupSelectListener groupListener;
    /**
     * Stored when the note tool is tapped so the later REQUEST_SELECT_NOTE result can pass the
     * same value to sendNotes.
     */
    public int canSelectFile;
    /**
     * Passed to the audio recorder as "record_uuid". It is fixed for the life of this instance, so
     * every recording started from it carries the same value.
     */
    public String recordUuid;
    /**
     * First set from the config's "camera" key, then overwritten by the tool's own camera value
     * when the image or camera tool is tapped. Results read it when they arrive, so the most
     * recent tap decides how the next result is uploaded.
     */
    public int cameraType;
    /**
     * Raw strings from the config, passed unchanged to every upload and to the audio recorder.
     * optString yields an empty string when the key is absent.
     */
    public String uploadParams;
    public String uploadConfig;
    /**
     * Built in loadContent and null before that. openDalneTia and openSupportWebTool read its
     * fields directly, and every upload call receives it.
     */
    public MirrorConfig mirrorConfig;
    /**
     * Holds the panel from the latest showToolPanel call. It is replaced on each call and
     * dismissed when a config arrives with show other than 1.
     */
    public ToolPanel bottomPanel;
    /**
     * Performs the uploads and sends the results. Each call receives this instance so it can
     * report back to the web page.
     */
    public MediaPickerBridge attachHelper;

    /**
     * The anonymous listeners refer to attachHelper even though it is assigned further down. This
     * works because they read the field only when they are called, not when they are created.
     */
    public ChatAttachBar(Activity activity, WebClient client) {
        super(activity, client);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.tools = new ArrayList<>();
        this.attachMode = 0;
        this.resourceListener = new ResourceCache.ResultCallback2() {
            @Override
            public void onResult(List<Resource> result) {
                ChatAttachBar.this.attachHelper.sendResources(result, ChatAttachBar.this);
            }
        };
        this.groupListener = new GroupSelectorLauncher.GroupSelectListener() {
            @Override
            public void onGroupsSelected(List<Group> groups) {
                ChatAttachBar.this.attachHelper.sendGroups(groups, ChatAttachBar.this);
            }

            @Override
            public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> groupRelations) {
                if (groups != null && groups.size() > 0) {
                    ChatAttachBar.this.attachHelper.sendGroups(groups, ChatAttachBar.this);
                }

            }
        };
        this.recordUuid = UUID.randomUUID().toString();
        this.attachHelper = new MediaPickerBridge();
        this.recordUuid = UUID.randomUUID().toString();
    }

    /**
     * Opens the teaching-resource library in the web viewer with client tools on. The value
     * returned under "value" is forwarded to the page as CLIENT_WEB_EXTRAINFO.
     */
    private void openWebViewer() {
        Intent intent = new Intent(this.activity, WebAppViewerActivity.class);
        String url = ApiUrls.teachingResourceLibUrl();
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        this.startActivityForResult(intent, 65065);
    }

    /**
     * Opens the local file chooser with default options. Its result goes through
     * REQUEST_SELECT_FILE and then into the upload list.
     */
    private void openFileSelector() {
        SelectOptions options = new SelectOptions();
        startForResult(FilesIntents.createIntent(this.getFragment().getContext(), options), REQUEST_SELECT_FILE);
    }

    /**
     * Launches the resource selector only when newIntent returns an intent. The resource callback
     * is registered even when it does not.
     */
    private void openChapterSelector() {
        Intent intent = ResourceSelectorFragment.newIntent(this.activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 20);
        if (null != intent) {
            this.startActivityForResult(intent, REQUEST_SELECT_CHAPTER);
        }

        // The callback sits on the shared ResourceCache instance, so selections made in that
        // screen reach resourceListener and then sendResources, not onActivityResult.
        ResourceCache.getInstance().setCallback(this.resourceListener);
    }

    /**
     * Asks for the CAMERA permission through PermissionRequester. It takes a photo once the
     * permission is granted and shows the camera-permission toast when it is refused.
     */
    private void openCameraWithPermission() {
        (new PermissionRequester((FragmentActivity) this.getActivity())).request(new String[]{"android.permission.CAMERA"}).subscribe((granted) -> {
            if (granted) {
                this.capturePhoto();
            } else {
                ToastUtils2.show(this.getActivity(), com.gartetor.R.string.fz_permission_camera);
            }

        });
    }

    /**
     * Started from the fragment, so the result comes back to the fragment under REQUEST_LINK_NOTE
     * and is turned into a link resource by addLinkResource.
     */
    private void openNoteLinker() {
        Intent intent = new Intent(this.getActivity(), NoteLinkerActivity.class);
        this.getFragment().startActivityForResult(intent, REQUEST_LINK_NOTE);
    }

    /**
     * The two labels are PC file, then local file. showFileSourceDialog recognises a tap by
     * comparing the tapped title with these same strings, so the two places must use the same
     * resources.
     */
    private List<String> buildLocalFileOptions() {
        List<String> items = new ArrayList<>();
        items.add(this.activity.getResources().getString(com.gartetor.R.string.pc_file));
        items.add(this.activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Maps configured tools to panel entries in their configured order. Known names get local
     * titles and icons, cx_web is kept exactly as configured, and cx_note is kept only while notes
     * are enabled. cx_organization_chat and unknown names are dropped. For example, [cx_file,
     * cx_foo, cx_web] becomes [cx_file with the local title, cx_web]. updateTool changes the
     * BottomTool objects held in tools, so the stored tools themselves end up with these titles.
     */
    private List<BottomTool> buildToolList() {
        List<BottomTool> result = new ArrayList<>();
        Iterator<BottomTool> iterator = this.tools.iterator();

        while (iterator.hasNext()) {
            BottomTool tool = iterator.next();
            if (StringUtils.isSame(tool.getName(), ToolType.cx_camera.name())) {
                // updateTool receives the tool's own name, so only the logo and title change.
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_image.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_cloud.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.gartetor.R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_file.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_record.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_voice), "item_voice"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_video.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_subscribe.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_my), "item_chat_my"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.notesEnabled) {
                    result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
                }
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_group.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_organization_chat.name())) {
                // organization chat is not shown in the panel

            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_copy_link.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_chapter.name())) {
                result.add(this.updateTool(tool, tool.getName(), this.activity.getString(com.elnoren.mobile.R.string.attach_select_chapter), "item_chat_knowledge"));
            } else if (StringUtils.isSame(tool.getName(), ToolType.cx_web.name())) {
                // A configured web tool keeps its own title, and the tap handler compares that
                // title with the resource-library string to choose between openWebViewer and
                // openWebTool.
                result.add(tool);
            }
        }

        return result;
    }

    /**
     * Builds a file named from a 17-digit timestamp with milliseconds and a ".jpg" suffix, so two
     * shots taken in the same second still get different names. The file is placed in the crop
     * cache directory.
     */
    private void capturePhoto() {
        // A result other than PERMISSION_GRANTED means the permission is missing. In that case
        // the permission is requested and no photo is taken in this call, so the user has to tap
        // again.
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, 0);
        } else {
            String dir = CropImageHelper.getCropCacheDir();
            this.photoFileName = (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()) + ".jpg";
            this.photoFile = new File(dir, this.photoFileName);
            // The camera app cannot write into a directory that does not exist, so any missing
            // parent directories are created first.
            if (!this.photoFile.getParentFile().exists()) {
                this.photoFile.getParentFile().mkdirs();
            }

            // The authority is the package name plus ".appFileProvider". FileProvider throws
            // IllegalArgumentException if no provider with that authority is declared or if the
            // file lies outside its configured paths.
            Uri uri = FileProvider.getUriForFile(this.activity, AppContext.getPackageName() + ".appFileProvider", this.photoFile);
            String action = "android.media.action.IMAGE_CAPTURE";
            Intent intent = new Intent(action);
            intent.putExtra("orientation", 0);
            // "output" is the standard image-capture extra that tells the camera where to write
            // the full-size image.
            intent.putExtra("output", uri);
            this.getFragment().startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * This is the fallback panel used when the config lists no tools. The order here is the order
     * shown, and the note entry appears only when AppConfig.notesEnabled is true.
     */
    public List<BottomTool> defaultTools() {
        // Fallback order is cloud, file, image, camera, video, optional note, web. That gives 6
        // entries with notes disabled and 7 with notes enabled. The image and camera entries take
        // the current cameraType through createTool.
        List<BottomTool> result = new ArrayList<>();
        result.add(this.createTool(ToolType.cx_cloud.name(), this.activity.getString(com.gartetor.R.string.attach_yun_pan), "item_att_cloud_file"));
        result.add(this.createTool(ToolType.cx_file.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
        result.add(this.createTool(ToolType.cx_image.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
        result.add(this.createTool(ToolType.cx_camera.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
        result.add(this.createTool(ToolType.cx_video.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
        if (AppConfig.notesEnabled) {
            result.add(this.createTool(ToolType.cx_note.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
        }

        // This entry is titled with the resource-library string, which makes the tap handler open
        // openWebViewer for it.
        result.add(this.createTool(ToolType.cx_web.name(), this.activity.getString(com.elnoren.mobile.R.string.attach_resource), "item_att_reslib"));
        return result;
    }

    /**
     * Sets the selection callback on the shared CourseChapterHolder before opening the picker, so
     * the chosen course and knowledge items reach sendChapterSelection. The picker is started
     * through IntentRouter without a request code, so onActivityResult never sees this pick.
     */
    public void pickChapter() {
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledges) {
                ChatAttachBar.this.sendChapterSelection(course, knowledges);
            }
        });
        Intent intent = new Intent(this.getActivity(), ChapterPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        intent.putExtras(bundle);
        IntentRouter.startFragment(this.getActivity(), intent);
    }

    /**
     * Passes two fixed category ids as the selector's filter. The selector is started without a
     * request code, so selected resources come back only through resourceListener.
     */
    public void pickSpecialChapter() {
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000017");
        Intent intent = ResourceSelectorFragment.newIntent(this.getActivity(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, list, null, 0, false);
        ResourceCache.getInstance().setCallback(this.resourceListener);
        this.getFragment().startActivity(intent);
    }

    /**
     * maxcount is added only when the tool has info. In onActivityResult, more than 10 selected
     * chats still ends with a toast and nothing sent, whatever maxcount was.
     */
    private void openOrganizationChat(BottomTool tool) {
        Intent intent = new Intent(this.getActivity(), MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromGroupChooser);
        intent.putExtra("choiceModel", true);
        if (tool.getInfo() != null) {
            intent.putExtra("maxcount", tool.getInfo().getMaxSelectLimitCount());
        }

        this.getFragment().startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }

    /**
     * Joins the tool's supported types into a comma list, so ["doc","pdf"] becomes "doc,pdf". The
     * list is empty when there is no info or no supports. The cloud upload URL is built from the
     * mirror-resolved base, and the page's returned "value" comes back under REQUEST_WEB_EXTRA.
     */
    private void openSupportWebTool(BottomTool tool) {
        WebViewerParams viewerParams = new WebViewerParams();
        StringBuilder exp = new StringBuilder();
        if (tool.getInfo() != null) {
            tool.getInfo().getMaxSelectLimitCount();
            if (StringUtils2.isNotEmpty(tool.getInfo().getSupports())) {
                // A comma follows every item except the last, so a single item gives no trailing
                // comma.
                for (int i = 0; i < tool.getInfo().getSupports().size(); ++i) {
                    String item = tool.getInfo().getSupports().get(i);
                    if (i == tool.getInfo().getSupports().size() - 1) {
                        exp.append(item);
                    } else {
                        exp.append(item + ",");
                    }
                }
            }
        }

        String yunPanUrl = MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        String url = CloudUrls.getCourseUploadKeyUrl(yunPanUrl, (String) null, 10, exp.toString());
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(0);
        viewerParams.setToolbarType(0);
        Intent intent = new Intent(this.activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", viewerParams);
        this.startActivityForResult(intent, REQUEST_WEB_EXTRA);
    }

    /**
     * Builds CloudSelectRules for the cloud-drive selector. A max size of 0 becomes 10. Without
     * tool info, the rules use 10 and the default supports. With info, the rules take the size,
     * supports, subscribe catalogue and selection flags from the tool. Both branches copy
     * mirrorConfig, so it must already be set.
     */
    private void openDalneTia(BottomTool tool) {
        if (tool.getInfo().getMaxSize() == 0) {
            tool.getInfo().setMaxSize(10);
        }

        List<String> superExp;
        if (tool.getInfo() == null) {
            superExp = DefaultSupportsProvider.getDefaultSupports();
        } else {
            superExp = tool.getInfo().getSupports();
        }

        CloudSelectRules rules;
        if (tool.getInfo() == null) {
            rules = new CloudSelectRules();
            rules.setMaxCount(10);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            rules.setChooseResource(0);
            rules.setSupportExp(superExp);
            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
            // The cloud service is looked up through the router's navigation. Selections arrive as
            // a LiveData observed with the fragment as lifecycle owner, so updates stop once the
            // fragment is destroyed, and a null list is skipped.
            IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
            service.selectFiles(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> objects) {
                    if (objects != null) {
                        attachHelper.sendCloudResources(objects, ChatAttachBar.this);
                    }
                }
            });
        } else {
            rules = new CloudSelectRules();
            rules.setMaxCount(tool.getInfo().getMaxSize());
            rules.setSupportExp(superExp);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            // A value of -1 counts the same as 1. For example, -1 or 1 gives 1, while 0 or 2 gives
            // 0. The resource flag on the next line follows the same rule.
            rules.setChooseSuKe(tool.getInfo().getIsSelectSuke() == -1 || tool.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
            rules.setChooseResource(tool.getInfo().getIsSelectRes() == -1 || tool.getInfo().getIsSelectRes() == 1 ? 1 : 0);
            rules.setSubscribeSupportExp(tool.getInfo().getCataInfoList());
            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
            IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
            service.selectFiles(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> fileList) {
                    if (fileList != null && fileList != null) {
                        attachHelper.sendCloudResources(fileList, ChatAttachBar.this);
                    }

                }
            });
        }
    }

    /**
     * An option takes precedence and is handed to the web client. Otherwise a non-blank url opens
     * the web viewer, whose returned "value" comes back under REQUEST_WEB_VIEWER. With no info, or
     * with neither an option nor a url, the tap does nothing.
     */
    private void openWebTool(BottomTool tool) {
        if (tool.getInfo() != null) {
            if (!StringUtils.isEmpty(tool.getInfo().getOption())) {
                this.webClient.handleOption(tool.getInfo().getOption());
            } else if (!StringUtils.isBlank(tool.getInfo().getUrl())) {
                WebViewerParams viewerParams = new WebViewerParams();
                viewerParams.setUrl(tool.getInfo().getUrl());
                viewerParams.setUseClientTool(1);
                viewerParams.setTitle(tool.getInfo().getTitle());
                viewerParams.setToolbarType(tool.getInfo().getToolbarType());
                Intent intent = new Intent(this.getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", viewerParams);
                this.startActivityForResult(intent, REQUEST_WEB_VIEWER);
            }
        }
    }

    /**
     * The limit depends on the cameraType set just before this call: 9 for types 3 and 8,
     * otherwise 1. The mode starts at 2 and is replaced by the tool's albumShowType when info
     * exists. Results return under REQUEST_ALBUM.
     */
    @SuppressLint({"WrongConstant"})
    private void openAlbum(BottomTool tool) {
        int maxCount = this.singleImageLimit;
        if (this.cameraType == MODE_IMAGE || this.cameraType == MODE_MULTI_CAPTURE) {
            maxCount = this.multiImageLimit;
        }

        int mode = 2;
        if (tool != null && tool.getInfo() != null) {
            mode = tool.getInfo().getAlbumShowType();
        }

        AlbumSelector.builder()
                .setSelectMode(2)
                .setMaxCount(maxCount)
                .setShowCamera(true)
                .setSelectMode(mode).launchFromFragment(this.getFragment(), REQUEST_ALBUM);
    }

    /**
     * Hands the recorder the tool's "from" value when present, along with the upload config,
     * params and mirror config. The result returns under REQUEST_CLOUD_ATTACHMENT. Passing 0 and 0
     * to overridePendingTransition turns off the open animation.
     */
    private void recordAudio(BottomTool tool) {
        Intent intent = new Intent(this.activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        if (tool.getInfo() != null) {
            bundle.putInt("from", tool.getInfo().getFrom());
        }

        bundle.putString("record_uuid", this.recordUuid);
        bundle.putString("uploadConfig", this.uploadConfig);
        bundle.putString("uploadParams", this.uploadParams);
        bundle.putParcelable("mirrorConfig", this.mirrorConfig);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, REQUEST_CLOUD_ATTACHMENT);
        this.activity.overridePendingTransition(0, 0);
    }

    /**
     * The sheet is anchored to the web client's anchor view. Local file opens the file chooser,
     * and PC file opens openSupportWebTool with the same tool. Cancelling does nothing.
     */
    private void showFileSourceDialog(BottomTool tool) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setItems(this.activity, this.buildLocalFileOptions());
        actionSheet.setAnchorView(this.webClient.getAnchor());
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String title) {
                if (StringUtils.isSame(title, ChatAttachBar.this.activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    ChatAttachBar.this.openFileSelector();
                } else if (StringUtils.isSame(title, ChatAttachBar.this.activity.getResources().getString(com.gartetor.R.string.pc_file))) {
                    ChatAttachBar.this.openSupportWebTool(tool);
                }

            }

            @Override
            public void onCancel() {
            }
        });
        actionSheet.show(this.webClient.getAnchor());
    }

    /**
     * A blank config is ignored completely and does not dismiss an open panel. Any parse error in
     * the outer try stops processing and keeps the fields assigned before the failure.
     */
    @Override
    public void loadContent(String configJson) {
        if (!StringUtils.isBlank(configJson)) {
            ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(this.getFragment()), "bottom_panel");
            // Drops URIs left from an earlier session so they cannot be uploaded alongside new
            // picks.
            this.selectedUris.clear();

            try {
                JSONObject object = new JSONObject(configJson);
                int show = object.optInt("show");
                this.uploadParams = object.optString("uploadParams");
                this.uploadConfig = object.optString("uploadConfig");
                // isMirror defaults to 0 and mirrorConfig to an empty string, so MirrorConfig is
                // always built, even from a config without these keys.
                int isMirror = object.optInt("isMirror", 0);
                String fid = object.optString("fid");
                String config = object.optString("mirrorConfig", "");
                this.mirrorConfig = new MirrorConfig(fid, isMirror, config);
                // With no "camera" key, cameraType is 0, which means one album image that is sent
                // without an upload step.
                this.cameraType = object.optInt("camera", 0);
                RightConfig menu = null;

                // menuButton is parsed in its own try. When the key is missing, optJSONObject
                // returns null and toString throws, which is caught here. menu then stays null
                // while the rest of the config is still applied.
                try {
                    Gson gson = GsonProvider.getGson();
                    String menuJson = object.optJSONObject("menuButton").toString();
                    menu = gson.fromJson(menuJson, RightConfig.class);
                } catch (Exception menuError) {
                    menuError.printStackTrace();
                }

                JSONArray array = object.optJSONArray("tools");
                if (array != null) {
                    Gson gson = GsonProvider.getGson();
                    String toolJson = array.toString();
                    // The TypeToken keeps the generic type, so Gson builds BottomTool elements
                    // instead of generic maps.
                    Type type = (new TypeToken<List<BottomTool>>() {
                    }).getType();
                    List<BottomTool> tools = (List) gson.fromJson(toolJson, type);
                    // The old list is cleared only after parsing succeeds, so a malformed tools
                    // array leaves the previous tools in place.
                    this.tools.clear();
                    this.tools.addAll(tools);
                }

                // Any other show value dismisses a panel that is already open but does not create
                // one.
                if (show == 1) {
                    this.showToolPanel(show, menu);
                } else if (this.bottomPanel != null) {
                    this.bottomPanel.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses the configured tools when there are any, otherwise the defaults. A configured list that
     * maps to nothing, for example only unknown names, shows no panel. A new ToolPanel replaces
     * bottomPanel on every call, and it is shown only when the web client has an anchor view.
     */
    public void showToolPanel(int show, RightConfig menu) {
        new ArrayList<>();
        List<BottomTool> list;
        if (this.tools.isEmpty()) {
            list = this.defaultTools();
        } else {
            list = this.buildToolList();
        }

        if (list != null && !list.isEmpty()) {
            this.bottomPanel = new ToolPanel(show == 1, menu, true);
            this.bottomPanel.setListener(new ToolPanel.ToolPanelListener() {
                @Override
                public void onToolSelected(BottomTool tool) {
                    // The image tool copies its camera value into cameraType before opening the
                    // album, so the album result is uploaded according to that tool.
                    if (StringUtils.isSame(tool.getName(), ToolType.cx_image.name())) {
                        ChatAttachBar.this.cameraType = tool.getInfo().getCamera();
                        ChatAttachBar.this.openAlbum(tool);
                        ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(ChatAttachBar.this.getFragment()), "bottom_panel_cx_image");
                    } else if (!StringUtils.isSame(tool.getName(), ToolType.cx_camera.name())) {
                        if (StringUtils.isSame(tool.getName(), ToolType.cx_note.name())) {
                            // Without tool info the value is 0, which makes the note list open in
                            // note-chooser mode.
                            ChatAttachBar.this.canSelectFile = tool.getInfo() == null ? 0 : tool.getInfo().getCanSelectFile();
                            ChatAttachBar.this.openResourcePicker(ChatAttachBar.this.canSelectFile);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_subscribe.name())) {
                            ChatAttachBar.this.openChapterSelector();
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_cloud.name())) {
                            ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(ChatAttachBar.this.getFragment()), "bottom_panel_cx_cloud");
                            ChatAttachBar.this.openDalneTia(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_video.name())) {
                            MediaPickerBridge.startVideoSelectFragment(ChatAttachBar.this.getFragment(), ChatAttachBar.REQUEST_PICK_VIDEO, ChatAttachBar.REQUEST_RECORD_VIDEO);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_file.name())) {
                            ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(ChatAttachBar.this.getFragment()), "bottom_panel_cx_file");
                            ChatAttachBar.this.showFileSourceDialog(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_record.name())) {
                            ChatAttachBar.this.recordAudio(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_group.name())) {
                            ChatAttachBar.this.openGroupPicker(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_organization_chat.name())) {
                            ChatAttachBar.this.openOrganizationChat(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_copy_link.name())) {
                            ChatAttachBar.this.openNoteLinker();
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_chapter.name())) {
                            ChatAttachBar.this.openKnowledgePicker(tool);
                        } else if (StringUtils.isSame(tool.getName(), ToolType.cx_web.name())) {
                            // Web tools titled with the resource-library string, such as the
                            // default one, open the fixed library viewer. Every other web tool
                            // goes through openWebTool.
                            if (StringUtils.isSame(tool.getInfo().getTitle(), ChatAttachBar.this.activity.getString(com.elnoren.mobile.R.string.attach_resource))) {
                                ChatAttachBar.this.openWebViewer();
                            } else {
                                ChatAttachBar.this.openWebTool(tool);
                            }
                        }
                    } else {
                        ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(ChatAttachBar.this.getFragment()), "bottom_panel_cx_camera");
                        // The camera values are chosen from the tool. Camera 4 gives 258, camera 7
                        // gives 259, and camera 8 follows captureType, where 1 gives 258, 2 gives
                        // 259 and 0 keeps 257. For example, camera 8 with captureType 2 gives 259.
                        // Without info the defaults are 257, quality 2, maxBytes -1 and
                        // saveGallery 1.
                        int videoResult = 257;
                        int quality = 2;
                        double maxBytes = -1.0D;
                        int saveGallery;
                        if (tool.getInfo() != null) {
                            ChatAttachBar.this.cameraType = tool.getInfo().getCamera();
                            if (tool.getInfo().getCamera() == 4) {
                                videoResult = 258;
                            } else if (tool.getInfo().getCamera() == 7) {
                                videoResult = 259;
                            } else if (tool.getInfo().getCamera() == 8 && tool.getInfo().getCaptureType() != 0) {
                                if (tool.getInfo().getCaptureType() == 1) {
                                    videoResult = 258;
                                } else if (tool.getInfo().getCaptureType() == 2) {
                                    videoResult = 259;
                                }
                            }

                            quality = tool.getInfo().getCameraQuality();
                            saveGallery = tool.getInfo().getSaveGallery();
                            maxBytes = tool.getInfo().getCompressQuality();
                        } else {
                            saveGallery = 1;
                        }

                        // The result comes back under REQUEST_TAKE_PHOTO as a JCameraResult, and
                        // cameraType decides how it is uploaded.
                        ChatAttachBar.this.attachHelper.startCameraWithOptions(ChatAttachBar.this.getFragment(), 9, 0, videoResult, quality, saveGallery, maxBytes, REQUEST_TAKE_PHOTO);
                    }

                    // Every tool tap closes the panel, except while the activity is gone or
                    // finishing.
                    if (ChatAttachBar.this.activity != null && !ChatAttachBar.this.activity.isFinishing()) {
                        ChatAttachBar.this.bottomPanel.dismiss();
                    }
                }

                @Override
                public void onConfigSelected(RightConfig config) {
                    // The menu button always closes the panel and then hands its option to the web
                    // client.
                    ChatAttachBar.this.bottomPanel.dismiss();
                    ChatAttachBar.this.webClient.handleOption(config.getOption());
                }
            });
            if (null != this.webClient.getAnchor()) {
                this.bottomPanel.show(this.activity, this.webClient.getAnchor(), list);
            }
        }
    }

    /**
     * Wraps the linked note's title, text, image and URL as a web resource with a fixed category
     * and sends it through sendResources. Because of the "" + concatenation, a missing extra
     * becomes the text "null".
     */
    private void addLinkResource(Intent data) {
        ResWeb res = new ResWeb();
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkUrl = data.getStringExtra("linker_url");
        res.setResTitle("" + title);
        res.setResContent("" + content);
        res.setResLogo("" + img);
        res.setResUrl("" + linkUrl);
        res.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // A single trailing slash is removed before signing, so "x/y/" and "x/y" produce the same
        // key.
        String key = linkUrl.lastIndexOf("/") == linkUrl.length() - 1 ? SignUtils.generateKey(linkUrl.substring(0, linkUrl.length() - 1)) : SignUtils.generateKey(linkUrl);
        resource.setKey(key);
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(res, ResWeb.class);
        resource.setContent(json);
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        this.attachHelper.sendResources(list, this);
    }

    /**
     * Builds {id, imageurl, name, chapterList} and stores it as a string under "selectInfo", so
     * the page has to parse the inner JSON a second time. With no knowledges, chapterList is
     * empty. A JSONException means nothing is sent.
     */
    private void sendChapterSelection(Course course, ArrayList<Knowledge> knowledges) {
        try {
            JSONObject object = new JSONObject();
            JSONObject selectObj = new JSONObject();
            object.put("id", course.id);
            object.put("imageurl", course.imageurl);
            object.put("name", course.name);
            JSONArray array = new JSONArray();
            if (knowledges != null && !knowledges.isEmpty()) {
                Iterator<Knowledge> iterator = knowledges.iterator();

                while (iterator.hasNext()) {
                    Knowledge knowledge = iterator.next();
                    JSONObject chapterObj = new JSONObject();
                    // Each chapter carries its own knowledge-cards URL, built from the course id
                    // and the knowledge id.
                    String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    chapterObj.put("id", knowledge.id);
                    chapterObj.put("name", knowledge.name);
                    chapterObj.put("label", knowledge.label);
                    chapterObj.put("url", url);
                    chapterObj.put("layer", knowledge.layer);
                    array.put(chapterObj);
                }
            }

            object.put("chapterList", array);
            selectObj.put("selectInfo", object.toString());
            this.sendToWeb("CLIENT_LESSON_CHOOSECHPATER", selectObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener is set on the shared launcher before the selector starts, so picked groups
     * reach groupListener. This method reads the tool's info without a null check.
     */
    private void openGroupPicker(BottomTool tool) {
        GroupSelectorLauncher.getInstance().setSelectListener(this.groupListener);
        GroupSelectorLauncher.startGroupSelectorWithMaxCount(this.activity, (String) null, tool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * Builds a default tool entry. Only the image and camera tools take the cameraType that is
     * current when the entry is built.
     */
    private BottomTool createTool(String name, String title, String icon) {
        BottomTool tool = new BottomTool();
        tool.setName(name);
        ToolInfo info = new ToolInfo();
        info.setLogo(icon);
        info.setTitle(title);
        tool.setInfo(info);
        if (StringUtils.isSame(name, ToolType.cx_image.name()) || StringUtils.isSame(name, ToolType.cx_camera.name())) {
            info.setCamera(this.cameraType);
        }

        return tool;
    }

    /**
     * Changes the given tool in place and returns it, adding a ToolInfo when it has none. A null
     * tool yields a new, empty BottomTool.
     */
    private BottomTool updateTool(BottomTool tool, String name, String title, String icon) {
        if (tool == null) {
            return new BottomTool();
        } else {
            tool.setName(name);
            ToolInfo info = tool.getInfo();
            if (info == null) {
                info = new ToolInfo();
            }

            info.setLogo(icon);
            info.setTitle(title);
            tool.setInfo(info);
            return tool;
        }
    }

    /**
     * Opens the note list in multi-choice mode with a limit of 10. The note-chooser extra is added
     * only when canSelectFile is 0, so any other value opens the list without it. The result
     * returns under REQUEST_SELECT_NOTE.
     */
    private void openResourcePicker(int canSelectFile) {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt("limitCount", 10);
        if (canSelectFile == 0) {
            args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromNoteChooser);
        }

        ActivityLauncher.launchForResult(this.getFragment(), NoteListFragment.class, args, REQUEST_SELECT_NOTE);
    }

    /**
     * Ignores the tool and runs the same chapter flow as pickChapter.
     */
    private void openKnowledgePicker(BottomTool tool) {
        this.pickChapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, and this class then handles only the codes it
        // knows.
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below ignores cancels and null data.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.selectedUris.clear();
                // An optMode of 1 means images. An empty image list stops here. Multi-capture
                // images get a titled upload that returns under REQUEST_PICK_IMAGE_LIST, and other
                // images get a plain upload that returns under REQUEST_PICK_IMAGES.
                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                if (cameraResult != null) {
                    if (cameraResult.getOptMode() == 1) {
                        List<Uri> imageData = cameraResult.getImageUris();
                        if (imageData == null || imageData.isEmpty()) {
                            return;
                        }

                        this.selectedUris.addAll(imageData);
                        if (this.cameraType == MODE_MULTI_CAPTURE) {
                            this.attachHelper.uploadFragmentFilesWithTitle(this.getFragment(), this.mirrorConfig, this.selectedUris, REQUEST_PICK_IMAGE_LIST, this.uploadParams, this.uploadConfig);
                        } else {
                            this.attachHelper.uploadFragmentFiles(this.getFragment(), this.mirrorConfig, this.selectedUris, REQUEST_PICK_IMAGES, this.uploadParams, this.uploadConfig);
                        }
                    } else {
                        // A video in multi-capture mode joins the titled image upload. Otherwise
                        // it goes to uploadVideoLimited, which receives cameraType as the mode.
                        Uri uri = cameraResult.getVideoUri();
                        int mode = this.cameraType;
                        if (mode == MODE_MULTI_CAPTURE) {
                            this.selectedUris.add(uri);
                            this.attachHelper.uploadFragmentFilesWithTitle(this.getFragment(), this.mirrorConfig, this.selectedUris, REQUEST_PICK_IMAGE_LIST, this.uploadParams, this.uploadConfig);
                        } else {
                            this.attachHelper.uploadVideoLimited(this.activity, this.mirrorConfig, uri, mode, 0L, this);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The routing follows cameraType. Type 3 gets a plain upload, type 8 gets a titled
                // upload, and any other type, such as 0, sends the images straight away without
                // uploading.
                AlbumResult result = AlbumSelector.parseResult(data);
                if (result == null || result.getSelectedList() == null) {
                    return;
                }

                List<Uri> uris = result.getSelectedList();
                this.selectedUris.clear();
                this.selectedUris.addAll(uris);
                if (this.cameraType == MODE_IMAGE) {
                    this.attachHelper.uploadFragmentFiles(this.getFragment(), this.mirrorConfig, this.selectedUris, REQUEST_PICK_IMAGES, this.uploadParams, this.uploadConfig);
                } else if (this.cameraType == MODE_MULTI_CAPTURE) {
                    this.attachHelper.uploadFragmentFilesWithTitle(this.getFragment(), this.mirrorConfig, this.selectedUris, REQUEST_PICK_IMAGE_LIST, this.uploadParams, this.uploadConfig);
                } else {
                    this.attachHelper.sendPickedImages(this.getActivity(), this.selectedUris, this);
                }
            }
        } else if (requestCode == REQUEST_SELECT_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Notes are passed through DataHolder under an id, not inside the intent. When the
                // id or holder is missing, an empty list is still sent to sendNotes.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> result = new ArrayList<>();
                if (!TextUtils.isEmpty(holderId)) {
                    DataHolder holder = DataHolder.obtain(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData noteData = (SelectNoteData) holder.getData();
                        if (noteData != null) {
                            result.addAll(noteData);
                        }
                    }
                }

                this.attachHelper.sendNotes(this.activity, result, this, this.canSelectFile);
            }
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Picked files are uploaded to "/Upload-Files" with the current params, config and
                // mirror. The upload screen's result returns under REQUEST_UPLOAD_FILES. An empty
                // pick sends nothing.
                Result result = (Result) data.getParcelableExtra("result");
                ArrayList<Uri> files = null;
                if (result != null) {
                    files = result.getFileUriList();
                }

                if (files != null && !files.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setUploadParams(this.uploadParams);
                    params.setUploadConfig(this.uploadConfig);
                    params.setMode(2);
                    params.setMirrorConfig(this.mirrorConfig);
                    Intent intent = UploadListIntents.createIntent((this.getFragment()).getContext(), files, params);
                    this.startForResult(intent, REQUEST_UPLOAD_FILES);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The uploaded items are sent only when the list is non-empty.
                ArrayList result = data.getParcelableArrayListExtra("data");
                if (result != null && !result.isEmpty()) {
                    this.attachHelper.sendDalneTiaFiles(result, this);
                }
            }
        } else if (requestCode == REQUEST_WEB_EXTRA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both web-viewer codes forward the "value" extra as CLIENT_WEB_EXTRAINFO, and
                // that extra may be null.
                this.sendToWeb("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.sendToWeb("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A picked video arrives as the intent's data URI, while a recorded one arrives as
                // a "video_uri" string that is parsed into a URI. Both are uploaded the same way.
                Uri uri = data.getData();
                this.attachHelper.uploadVideoUri(this.activity, this.mirrorConfig, uri, this, this.uploadConfig, this.uploadParams);
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
                this.attachHelper.uploadVideoUri(this.activity, this.mirrorConfig, videoUri, this, this.uploadConfig, this.uploadParams);
            }
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The upload returns an "images" string that is sent with cameraType. selectedUris
                // is then cleared, which ends this two-step flow.
                String ids = data.getStringExtra("images");
                this.attachHelper.sendCameraFiles(ids, this.cameraType, this);
                this.selectedUris.clear();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList result = data.getParcelableArrayListExtra("data");
                if (result != null && !result.isEmpty()) {
                    // selectedUris is cleared only when the result is non-empty. An empty result
                    // keeps the URIs until the next camera pick, album pick or config load.
                    this.attachHelper.sendDalneTiaCameraFiles(result, this.cameraType, this);
                    this.selectedUris.clear();
                }
            }
        } else if (requestCode == REQUEST_CLOUD_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // attachMode decides which extra is read, since the two result types arrive under
                // different keys.
                if (this.attachMode == 1) {
                    ThirdCloudData cloudData = (ThirdCloudData) data.getExtras().getParcelable("resultData");
                    if (cloudData != null) {
                        this.attachHelper.sendThirdCloudData(cloudData, this);
                    }
                } else {
                    Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        Gson gson = GsonProvider.getGson();
                        // The Attachment is turned into JSON with Gson, and sendAudioRecord
                        // receives that JSON string.
                        String json = gson.toJson(attachment);
                        this.attachHelper.sendAudioRecord(json, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                // A null list counts as 0 and is passed on as it is. For example, 11 selected
                // chats only show the limit toast, and nothing is sent.
                int selectedCount = selectedItems == null ? 0 : selectedItems.size();
                if (selectedCount > 10) {
                    ToastUtils.show(this.activity, "选择群聊数最多为10");
                    return;
                }

                this.attachHelper.sendChats(selectedItems, this);
            }
        } else if (requestCode == REQUEST_LINK_NOTE && resultCode == Activity.RESULT_OK && data != null) {
            // Only an OK result with data builds the link resource.
            this.addLinkResource(data);
        }

    }
}
