/*
 * Hosts an HTML editor page in a web view together with a title field, a footer toolbar fragment
 * and a voice-recording panel, and saves the title and body to the server. Pickers (camera, album,
 * files, cloud storage, notes, chapters, resources, topics and others) are opened from the footer.
 * Their results come back through onActivityResult, host messages or registered callbacks, and are
 * serialised with Gson and pushed into the page through HtmlEditorController. Saving chains script
 * callbacks: attachments first, then content, then a server post. Shared flags on the footer
 * fragment (isRecording, recordFinished) and the stored upload-task preference gate what back,
 * submit and the toolbar may do.
 */
package editor.html;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.libhtmleditor.bean.AttDababase;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.libhtmleditor.bean.MenuInfoList;
import com.elnoren.libhtmleditor.bean.ResoureKuInfo;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.base.BackHandler;
import app.base.lifecycle.MessageReceiver;
import app.file.util.FileTypes;
import app.files.FilesIntents;
import app.editor.StringCallback;
import editor.holder.ContextTextHolder;
import note.editor.HtmlEditorController;
import note.editor.OperationBottomFragment2;
import app.book.util.SignUtils;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.util2.ToastUtils2;
import account.ConfirmCallback;
import app.api.ApiUrls;
import app.api.MirrorConfig2;
import app.startup.api.AttachmentConverter;
import app.course.live.ResultRepository;
import chat.conversation.ui.ChatInputListener;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.classtask.CourseChapterHolder;
import app.dalnetia.mirror.MirrorResolver;
import note.detail.ChoiceActivity;
import note.detail.NoteListFragment;
import app.launch.ChapterPickerActivity;
import app.launch.ResourceCache;
import app.list.IntentRouter;
import app.image3.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.config.ApiHosts;
import app.voicerecord.AudioRecordManager;
import app.voicerecord.ui.VoiceRecordFragment;
import app.swipeback.PopupManager;
import app.swipeback.view.ViewUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HtmlEditorFragment extends WebAppViewerFragment implements BackHandler,
        ChatInputListener, VoiceRecordFragment.RecordPanelListener, View.OnClickListener, MessageReceiver
{
    /**
     * Random per-session key created in onActivityCreated; it names the voice recording passed to
     * VoiceRecordFragment and is the key AudioRecordManager releases when the draft is cleared or
     * the view destroyed.
     */
    public String uuid;                //用于此次编辑的唯一ID
    public NBSTraceUnit _nbs_trace;

    /**
     * Raw JSON from the "params" argument; loadArguments reads cardid, knowledgeid and courseid
     * from it, and submitContent sends it back unchanged under "params".
     */
    public String paramsJson = "";
    public String unitId;        //所属单位ID
    public String personId;        //cpi
    /**
     * Each request code pairs a launcher below with a branch in onActivityResult; the camera and
     * album results are uploaded and then return under REQUEST_CODE_CLOUD_RESULT, sharing the
     * branch used for REQUEST_CODE_FILE_RESULT.
     */
    public static final int REQUEST_CODE_CAMERA = 62241;
    public static final int REQUEST_CODE_ALBUM = 62242;
    public static final int REQUEST_CODE_FILE = 62247;
    public static final int REQUEST_CODE_FILE_RESULT = 62257;
    public static final int REQUEST_CODE_CLOUD_RESULT = 62256;

    /**
     * REQUEST_CODE_MY_RESOURCES and REQUEST_CODE_CHAPTER have no branch in onActivityResult here;
     * chapter picks arrive through the CourseChapterHolder callback instead.
     */
    public static final int REQUEST_CODE_MY_RESOURCES = 62244;
    public static final int REQUEST_CODE_CHAPTER = 62246;
    public static final int REQUEST_CODE_MICRO_COURSE = 62248;
    public static final int REQUEST_CODE_NOTE_LINKER = 62249;

    /**
     * Same label that showMenu appends as the last popup entry; the popup click handler recognises
     * the cancel row by comparing its menu text with this literal.
     */
    public static final String MENU_CANCEL = "取消";

    /**
     * Tag under which the single VoiceRecordFragment is added to the child fragment manager, so
     * later calls can find and remove it.
     */
    public static String VOICE_FRAGMENT_TAG = "voice";


    /**
     * REQUEST_CODE_LOCAL starts the resource selector, but its result is delivered through
     * resourceListener via ResourceCache, not through onActivityResult.
     */
    public static final int REQUEST_CODE_NOTE = 65317;
    public static final int REQUEST_CODE_RESOURCE_LIBRARY = 65328;
    public static final int REQUEST_CODE_WEBAPP = 65320;
    public static final int REQUEST_CODE_LOCAL = 65319;
    public static final int REQUEST_CODE_TOPIC_DISCUSS = 65321;

    public EditText etTitle;
    /**
     * Second right-hand toolbar action, used as the submit button; setSubmitEnabled toggles its
     * clickability and label colour, and it is also handed to VideoUploadHelper as the view to
     * update during uploads.
     */
    public WebActionView rightAction2;
    public HtmlEditorController controller;

    public String cardId = "";
    public String knowledgeId = "";
    public String courseId = "";

    /**
     * Localised labels of the tools the footer may show, built by parseToolList from the "tools"
     * array in conf and handed to the footer by passToolList.
     */
    public List<String> tools = new ArrayList<>();
    public String conf = "";
    public File oldFile;
    public String str;

    //资源选择回调
    public ResourceCache.ResultCallback2 resourceListener = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> list) {
            // Registered on ResourceCache by openResourcePicker; the selector reports its picks
            // here, and they are converted and inserted into the page.
            attachResources(list);
        }
    };

    /**
     * Page opened by openResourceLibrary; it returns a JSON string whose "info" array is parsed in
     * the REQUEST_CODE_RESOURCE_LIBRARY branch.
     */
    public String teachingLibraryUrl = ApiHosts.DEFAULT_MOOC_HOST + "ananas/ueditor/dialogs/insertziliao/ziliao/teachingResourceLibrary.html";

    /**
     * 标题输入框监听
     */
    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    public FrameLayout mFooterPanel;
    public TextView mTvUploading;

    /**
     * Built in loadArguments from fid, isMirror and the mirrorConfig argument string; passed to
     * uploads, the voice panel and cloud results so stored files carry the same mirror settings.
     */
    public MirrorConfig mirrorConfig;
    public String fid;
    /**
     * When 1, cloud and test inserts go through the mirror variants with the domain found for fid;
     * if no mirror is found for fid, those inserts are dropped.
     */
    public int isMirror = 0;
    public OperationBottomFragment2 mFooterFragment;

    /**
     * Popup menu rows filled by showMenu from a page event; OptionAdapter reads this field on
     * every call, so the list shown is whatever showMenu last stored.
     */
    public List<MenuInfoList> menuInfos = new ArrayList<>();

    /**
     * A WebViewerParams is created when none was supplied, so code in the base class that reads
     * params has an object; the footer container is looked up here for later use.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        if (params == null) {
            params = new WebViewerParams();
        }
        mFooterPanel = (FrameLayout) ViewUtils.findView(view, R.id.fl_footer);
    }

    /**
     * Submit is gated in order: a pending video upload is resumed first, an active recording asks
     * for confirmation, and only otherwise is the button disabled and the attachment-then-content
     * save chain started.
     */
    private void onSubmitClicked() {
        // The stored flag defaults to false when never written; the same key is read in
        // interceptBackPressed and onFileSelected.
        boolean isUpload = (Boolean) PreferenceUtils.getValue(activity, "UPLOADTASKSTATE", false);

        if (isUpload) {
            VideoUploadHelper.resumeUpload(activity, rightAction2);
        } else if (mFooterFragment.isRecording) {
            // 正在录音，等待确认
            confirmUnfinishedRecord(false);
        } else {
            setSubmitEnabled(false);
            subscribeEditorContent();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_html_editor;
    }

    /**
     * Runs after onCreateView, so etTitle, rightAction2 and mTvUploading are already bound; the
     * footer fragment and the controller must exist before loadArguments and passToolList use
     * them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new key per activity creation, so a recording from an earlier editor session is not
        // reused.
        uuid = UUID.randomUUID().toString();
        mFooterFragment = new OperationBottomFragment2();
        Bundle bundle = getArguments();

        // The footer gets this fragment's arguments first; passToolList later replaces them with a
        // bundle holding only the tool labels.
        mFooterFragment.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_footer, mFooterFragment).commitAllowingStateLoss();
        mFooterFragment.setCallback(this);
        if (activity instanceof app.base.lifecycle.BaseActivity) {
            ((app.base.lifecycle.BaseActivity) activity).addMessageReceiver(this);
        }


        // The controller wraps the base class's web view; every insert, hint and content request
        // below goes through it.
        controller = new HtmlEditorController(webClient.getWebView());

        // loadArguments must run before passToolList because it fills tools from conf.
        loadArguments();
        passToolList();

        etTitle.setFocusable(true);
        etTitle.setFocusableInTouchMode(true);
        etTitle.requestFocus();
        etTitle.setHint(getString(R.string.course_chapter_add_chapter_title_hint));

        // A non-blank path from the footer becomes a one-item file Uri list and goes through the
        // same upload path as album picks; a blank path is ignored.
        mFooterFragment.setListener(new OperationBottomFragment2.PathSelectListener() {
            @Override
            public void onPathSelected(String path) {
                if (!StringUtils3.isBlank(path)) {
                    List<Uri> attachments = new ArrayList<>();
                    Uri uri = Uri.fromFile(new File(path));
                    attachments.add(uri);
                    if (!attachments.isEmpty()) {
                        uploadFiles(attachments);
                    }
                }
            }
        });

        mFooterFragment.setToggleListener(new OperationBottomFragment2.PanelToggleListener() {
            @Override
            public void onPanelToggled(int newState) {


                // While recording, state 0 reopens the panel and state 2 asks for confirmation
                // before leaving, instead of changing the panel directly.
                if (mFooterFragment.isRecording) {
                    //按住录音状态
                    if (newState == 0) {
                        mFooterFragment.showPanel();
                    } else if (newState == 2) {
                        confirmUnfinishedRecord(true);
                    }
                    return;
                }

                // Outside recording, state 0 first clears any voice fragment and recorder, then
                // shows the panel; state 2 only hides it.
                if (newState == 0) {
                    clearDraftAndClose();
                    mFooterFragment.showPanel();
                } else if (newState == 2) {
                    mFooterFragment.hidePanel();
                }
            }
        });
    }

    /**
     * The host uses this to decide whether back presses belong to this fragment; it turns false
     * only right before the activity finishes.
     */
    @Override
    public boolean hasPrevious() {
        return canGoBack;
    }


    /**
     * Last answer from the page's change check; the string "false" means nothing changed, and any
     * other value triggers the discard dialog.
     */
    public String backResult = "false";
    /**
     * Stays true while the editor is open so back presses are consumed; set false right before
     * finishing so the closing back press is not intercepted again.
     */
    public boolean canGoBack = true;

    /**
     * Consumes the back press and decides asynchronously: a pending upload is resumed, an active
     * recording asks for confirmation, otherwise the page is asked whether content changed and the
     * answer is read 200 ms later. Example: unchanged content gives backResult "false", so
     * canGoBack becomes false and the activity finishes with no dialog.
     */
    private boolean interceptBackPressed() {
        boolean canGoBack = this.canGoBack;
        if (!canGoBack) {
            return canGoBack;
        }

        //判断是否还在上传视频
        if ((Boolean) PreferenceUtils.getValue(activity, "UPLOADTASKSTATE", false)) {
            // Resuming the upload does not stop the change check below when nothing is recording.
            VideoUploadHelper.resumeUpload(activity, rightAction2);
            this.canGoBack = true;
        }

        // Recording takes priority: only the confirmation dialog is shown, and no change check
        // runs.
        if (mFooterFragment.isRecording) {
            // 音频正在录制
            confirmUnfinishedRecord(true);
            this.canGoBack = true;
        } else {
            //判断内容是否有改动
            loadCardOrKnowledge();
            // loadCardOrKnowledge only starts a script call; backResult is written by its
            // callback, which the delayed runnable below relies on having arrived within 200 ms.
            this.canGoBack = true;
            CommonUtils2.hideSoftInput(getContext(), etTitle);

            // The 200 ms delay gives the page's callback time to update backResult; the isAdded
            // check stops work if the fragment was removed meanwhile.
            etTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // 内容未改动时直接返回
                    if (backResult.equals("false")) {
                        // canGoBack is cleared before finishing so hasPrevious reports false while
                        // the activity closes.
                        HtmlEditorFragment.this.canGoBack = false;

                        getActivity().finish();


                    } else {
                        CustomerDialog dialog = new CustomerDialog(activity);
                        dialog.setMessage(R.string.html_edit_abord);
                        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
                        dialog.setPositiveButton(getString(R.string.common_abadon), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HtmlEditorFragment.this.canGoBack = false;
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                    }
                }
            }, 200);
        }
        return this.canGoBack;
    }

    /**
     * Returns true while interceptBackPressed keeps canGoBack true; otherwise hides the keyboard
     * and lets the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (interceptBackPressed()) {
            return true;
        }
        CommonUtils2.hideSoftInput(getContext(), etTitle);
        return false;
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * One branch per request code; camera and album branches only collect Uris into attachments,
     * and the shared step at the end uploads them, while every other branch inserts into the page
     * itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Filled only by the camera (opt mode 1) and album branches; stays empty for all others,
        // so the final upload is skipped for them.
        List<Uri> attachments = new ArrayList<>();
        // Opt mode 1 carries images, which join the upload list; opt mode 2 carries one video,
        // which is uploaded and inserted directly by attachUri.
        if (requestCode == REQUEST_CODE_CAMERA && data != null) {
            JCameraResult result = data.getParcelableExtra("data");
            if (result != null) {
                int optMode = result.getOptMode();
                if (optMode == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) {
                        return;
                    }
                    attachments.addAll(uris);
                } else if (optMode == 2) {
                    // 上传视频
                    Uri uri = result.getVideoUri();
                    attachUri(uri);
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // An empty selection returns early, which also skips the final upload step.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = AlbumSelector.parseResult(data).getSelectedList();
                if (uris.isEmpty()) {
                    return;
                }
                attachments.addAll(uris);
            }
        } else if (requestCode == 20565) {
            // The "Vaule" extra holds JSON naming a page callback and its arguments; a blank extra
            // or malformed JSON leaves the page untouched.
            if (data != null) {
                String json = data.getStringExtra("Vaule");
                if (!StringUtils3.isBlank(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String callBackName = jsonObject.optString("callbackName");
                        String args = jsonObject.optString("args");
                        // Example: callbackName "cb" and args "{\"a\":1}" give the script
                        // cb({"a":1}); args is inserted as-is, so it must already be valid script
                        // text.
                        String code = callBackName + "(" + args + ")";
                        controller.evaluateJs(code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE) {
            // Picked local files are not inserted directly; they go to the upload list screen with
            // destination "/Upload-Files" and mode 2, whose result returns under
            // REQUEST_CODE_FILE_RESULT.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Uri> filePaths = null;
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                if (result != null) {
                    filePaths = result.getFileUriList();
                }
                if (filePaths != null && !filePaths.isEmpty()) {
                    UploadParams ip = new UploadParams();
                    ip.setDestination("/Upload-Files");
                    ip.setMode(2);
                    ip.setMirrorConfig(mirrorConfig);
                    Intent intent = UploadListIntents.createIntent(getContext(), filePaths, ip);
                    startActivityForResult(intent, REQUEST_CODE_FILE_RESULT);
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE_RESULT || requestCode == REQUEST_CODE_CLOUD_RESULT) {
            // Both uploaded local files and camera or album uploads end here; each returned file
            // becomes a CloudInfo, and the whole list is inserted with one call.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> cloudDataFileWrap = data.getParcelableArrayListExtra("data");
                if (cloudDataFileWrap != null && !cloudDataFileWrap.isEmpty()) {
                    List<CloudInfo> cloudInfoList = new ArrayList<>();
                    for (DalneTiaFile1 file : cloudDataFileWrap) {
                        CloudInfo cloudInfo = new CloudInfo();
                        cloudInfo.name = file.getName();
                        cloudInfo.size = file.getSize();
                        cloudInfo.objectid = file.getObjectId();
                        // Mirror fields come from mirrorConfig, so it must be set (loadArguments
                        // does this) before any result reaches this branch.
                        cloudInfo.isMirror = mirrorConfig.getIsMirror();
                        cloudInfo.filetype = FileTypes.getExtension(file.getName());
                        if (mirrorConfig.getIsMirror() == 1) {
                            cloudInfo.fid = mirrorConfig.getFid();
                            cloudInfo.mirrorConfig = MirrorResolver.buildMirrorJson(mirrorConfig.getFid());
                        }
                        cloudInfoList.add(cloudInfo);
                    }
                    String json = GsonProvider.get().toJson(cloudInfoList);
                    // The insert route follows the isMirror argument, while the per-file mirror
                    // fields follow mirrorConfig, which loadArguments builds from that same value.
                    if (isMirror == 1) {
                        Mirror mirror = MirrorConfig2.findMirrorForUnit(fid);
                        if (mirror != null) {
                            controller.insertMirrorAttachment("cloud", json, mirror.getCsDomain());
                        }
                    } else {
                        controller.insertCloudFiles(json);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The selection travels through DataHolder under an id rather than in the intent;
                // a blank id or missing holder yields an empty list, which attachNoteItems
                // ignores.
                String selectDataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> selectItems = new ArrayList<>();
                if (!StringUtils3.isBlank(selectDataHolderId)) {
                    DataHolder dataHolder = DataHolder.obtain(selectDataHolderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData selectData = (SelectNoteData) dataHolder.getData();
                        if (selectData != null) {
                            selectItems.addAll(selectData);
                        }
                    }
                }
                attachNoteItems(selectItems);
            }
        } else if (requestCode == REQUEST_CODE_WEBAPP) {
            // Results from the QA page opened by openQaPage; the attachment list is inserted as
            // JSON, and an absent list inserts nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    String json = GsonProvider.get().toJson(attachmentList);
                    controller.insertQa(json);
                }
            }
        } else if (requestCode == REQUEST_CODE_TOPIC_DISCUSS) {
            // Topic discussion results are serialised whole and inserted as a topic.
            if (resultCode == Activity.RESULT_OK && data != null) {
                EditorDiscussionResult edResult = data.getParcelableExtra("EDResult");
                if (edResult != null) {
                    String json = GsonProvider.get().toJson(edResult);
                    controller.insertTopic(json);
                }
            }
        } else if (requestCode == 65331) {
            // Request code 65331 carries a content Uri that is uploaded and inserted as a video.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                attachUri(uri);
            }
        } else if (requestCode == 65332) {
            // Request code 65332 carries a file path in "video_uri", wrapped as a file Uri and
            // uploaded the same way.
            if (resultCode == Activity.RESULT_OK) {
                String uri = data.getStringExtra("video_uri");
                attachUri(Uri.fromFile(new File(uri)));
            }
        } else if (requestCode == REQUEST_CODE_RESOURCE_LIBRARY) {
            // Each entry of the "info" array becomes a ResoureKuInfo with attachment type 32.
            // Example: two entries give two items and one insertResourceLibrary call; a missing
            // dataSize, dataName, dataType or objectid throws, and the catch skips the insert for
            // the whole batch.
            if (resultCode == Activity.RESULT_OK) {
                String strJson = data.getStringExtra("value");
                List<ResoureKuInfo> ziliaoList = new ArrayList<>();
                if (!TextUtils.isEmpty(strJson)) {
                    try {
                        JSONObject obj = new JSONObject(strJson);
                        JSONArray gson = new JSONArray(obj.optString("info"));
                        // Entries that are not JSON objects are skipped without failing the batch.
                        for (int i = 0; i < gson.length(); i++) {
                            JSONObject jsonObject = gson.optJSONObject(i);
                            if (jsonObject != null) {
                                ResoureKuInfo resoureKuInfo = new ResoureKuInfo();
                                resoureKuInfo.setAttachmentType(32);
                                AttDababase attDababase = new AttDababase();
                                attDababase.setDataSize(jsonObject.getInt("dataSize"));
                                attDababase.setDataName(jsonObject.getString("dataName"));
                                attDababase.setDataType(jsonObject.getString("dataType"));
                                attDababase.setObjectid(jsonObject.getString("objectid"));
                                resoureKuInfo.setAtt_dababase(attDababase);
                                ziliaoList.add(resoureKuInfo);
                            }
                        }
                        // Nothing is inserted when no entry was usable.
                        if (ziliaoList.size() > 0) {
                            String json = GsonProvider.get().toJson(ziliaoList);
                            controller.insertResourceLibrary(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (requestCode == REQUEST_CODE_MICRO_COURSE) {
            // Micro-course picks arrive as attachments and are inserted only when at least one was
            // chosen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> selectItems = data.getParcelableArrayListExtra("attachmentList");
                if (selectItems != null && !selectItems.isEmpty()) {
                    String json = GsonProvider.get().toJson(selectItems);
                    controller.insertMicroCourse(json);
                }
            }
        } else if (requestCode == REQUEST_CODE_NOTE_LINKER) {
            // The linker returns title, text, image and link extras, turned into a web resource by
            // attachLinkerResource.
            if (resultCode == Activity.RESULT_OK && data != null) {
                attachLinkerResource(data);
            }
        }
        // Only camera and album branches reach here with a non-empty list.
        if (!attachments.isEmpty()) {
            uploadFiles(attachments);
        }
    }

    /**
     * The panel is hidden even when there is nothing to upload; uploads run in UploadListActivity,
     * whose result comes back under REQUEST_CODE_CLOUD_RESULT.
     */
    private void uploadFiles(List<Uri> files) {
        mFooterFragment.hidePanel();
        if (files == null || files.isEmpty()) {
            return;
        }
        UploadListActivity.launchFromFragment(this, files, mirrorConfig, REQUEST_CODE_CLOUD_RESULT);
    }

    /**
     * Uploads a single video with the mirror settings; success inserts the returned attachment as
     * a video and failure shows the message if it is not blank. Both paths hide the loading
     * indicator.
     */
    private void attachUri(Uri uri) {
        VideoUploadHelper.uploadMirrorFromUri(activity, mirrorConfig, uri,
                new VideoUploadHelper.AttachmentListener() {
                    @Override
                    public void onAttachmentReady(Attachment attachment) {
                        hideLoading();
                        String json = GsonProvider.get().toJson(attachment);
                        controller.insertVideo(json);
                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        if (!StringUtils3.isBlank(message)) {
                            ToastUtils2.showToast(activity, message);
                        }
                    }
                }, rightAction2);
    }

    /**
     * EventBus handler for menus requested by the page; events carrying another context are
     * ignored, so only this fragment's activity opens the popup.
     */
    @Subscribe
    public void showMenu(ContextTextHolder contextTextHolder) {
        // Compares by identity with the host activity, since several editors may be subscribed at
        // once.
        if (activity != contextTextHolder.getContext()) {
            return;
        }
        //去清空
        if (menuInfos != null && menuInfos.size() > 0) {
            menuInfos.clear();
        }
        String value = contextTextHolder.getText();
        // The event text must be a JSON array of MenuInfoList objects; it replaces the previous
        // rows.
        Type jsonType3 = new TypeToken<ArrayList<MenuInfoList>>() {
        }.getType();
        menuInfos = GsonProvider.get().fromJson(value, jsonType3);
        // A cancel row is appended last; the popup click handler matches it by its menu text and
        // only dismisses.
        MenuInfoList menuInfo = new MenuInfoList();
        menuInfo.menu = "取消";
        menuInfo.option = "option";
        menuInfos.add(menuInfo);
        showOptionsPopup();
    }

    /**
     * Marks the recording as finished on the footer so later panel and submit checks can see it.
     */
    @Override
    public void onRecordingStopped() {
        mFooterFragment.recordFinished = true;
    }

    /**
     * Removes the voice fragment if present and resets the footer's recording flag before hiding
     * the panel, so back and submit stop asking about an unfinished recording.
     */
    @Override
    public void closeVoicePanel() {
        Fragment f = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        mFooterFragment.isRecording = false;
        mFooterFragment.hidePanel();
    }

    /**
     * Runs once the editor page has loaded, because both loading card content and setting the hint
     * need the page's script.
     */
    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        // An existing item is any card id or knowledge id that is neither empty nor "0". Example:
        // cardId "0" and knowledgeId "" leave a new item, so only the hint is set.
        if ((!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) || (!StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId))) {
            //加载章节卡片详情
            loadCardContent();
        } else {
            controller.setHint(getResources().getString(R.string.editor_insert_hint));
        }
    }

    /**
     * Observes the repository's LiveData for the knowledge and course ids; the loading indicator
     * follows its states, and only status 1 fills the editor.
     */
    private void loadCardContent() {
        ResultRepository.getInstance().fetchWithKey(knowledgeId, courseId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    showLoading();
                } else if (result.isSuccess()) {
                    hideLoading();
                    // Any other status shows an error toast and leaves submit disabled, as
                    // loadArguments set it for existing items.
                    if (result.data.getStatus() == 1) {
                        showCardContent(result.data);
                    } else {
                        ToastUtils2.show(getContext(), "加载数据出错了");
                    }
                } else if (result.isError()) {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Reads launch arguments, which must be present. Card, knowledge and course ids come from the
     * params JSON, tool labels from the conf JSON, and mirror settings from separate keys.
     */
    public void loadArguments() {
        Bundle bundle = getArguments();
        paramsJson = (String) bundle.get("params");
        conf = (String) bundle.get("conf");
        unitId = bundle.getString("unitId");
        personId = bundle.getString("personId");

        isMirror = bundle.getInt("isMirror");
        fid = bundle.getString("fid");
        String mirrorConfigStr = bundle.getString("mirrorConfig", "");

        // Without a supplied fid the current account's fid is used, so mirrorConfig always gets
        // one.
        if (StringUtils3.isEmpty(fid)) {
            fid = AccountManager.getInstance().getCurrentAccount().getFid();
        }
        mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfigStr);

        // Both JSON parses share one try: a malformed paramsJson also skips parsing conf, leaving
        // the ids empty and tools as initialised.
        try {
            if (!StringUtils3.isBlank(paramsJson)) {
                JSONObject obj = new JSONObject(paramsJson);
                cardId = obj.optString("cardid", "");
                knowledgeId = obj.optString("knowledgeid");
                courseId = obj.optString("courseid");
            }
            if (!StringUtils3.isBlank(conf)) {
                JSONObject conObj = new JSONObject(conf);
                String tool = conObj.optString("tools");
                tools = parseToolList(tool);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Same rule as onPageLoaded: an existing item keeps submit disabled until showCardContent
        // has filled the title, while a new item can be submitted at once.
        if ((!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) || (!StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId))) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }

    }


    /**
     * Replaces the footer's arguments with a bundle holding only the tool labels under
     * "list_tools".
     */
    public void passToolList() {
        if (mFooterFragment != null) {
            Bundle bun = new Bundle();
            bun.putStringArrayList("list_tools", (ArrayList) tools);
            mFooterFragment.setArguments(bun);
        }
    }

    /**
     * Host message type 14720 carries cloud files as a string; they are parsed against the current
     * account and inserted like the cloud results in onActivityResult, but without per-file mirror
     * fields.
     */
    @Override
    public void onMessage(Activity webView, int typeValue, Bundle bundle) {
        if (typeValue == 14720 && bundle != null) {
            ArrayList<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(
                    bundle.getString("value"), AccountManager.getInstance().getCurrentAccount());
            if (files != null) {
                List<CloudInfo> cloudInfos = new ArrayList<>();
                for (DalneTiaFile1 file : files) {
                    CloudInfo cloudInfo = new CloudInfo();
                    cloudInfo.name = file.getName();
                    cloudInfo.size = file.getSize();
                    cloudInfo.objectid = file.getObjectId();
                    cloudInfo.filetype = FileTypes.getExtension(file.getName());
                    cloudInfos.add(cloudInfo);
                }
                String json = GsonProvider.get().toJson(cloudInfos);
                if (isMirror == 1) {
                    Mirror mirror = MirrorConfig2.findMirrorForUnit(fid);
                    if (mirror != null) {
                        controller.insertMirrorAttachment("cloud", json, mirror.getCsDomain());
                    }
                } else {
                    controller.insertCloudFiles(json);
                }
            }
        }
    }

    @Override
    public void onMessageSent(CharSequence content, ChatMsgReply replyObj, ConfirmCallback callback) {

    }

    /**
     * Called when a recorded voice clip is ready: it is inserted as audio, then the voice fragment
     * is removed, the recording flag cleared and the uploading label hidden.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (attachment != null) {
            String json = GsonProvider.get().toJson(attachment);
            controller.insertAudio(json);
        }
        Fragment f = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        mFooterFragment.isRecording = false;
        mTvUploading.setVisibility(View.GONE);
        mFooterFragment.hidePanel();
    }

    /**
     * Dispatches a footer tool by its label resource id. Video is checked first because it may
     * resume a pending upload; every other tool is blocked with a toast while the upload flag is
     * set.
     */
    @Override
    public void onFileSelected(int stringId) {
        boolean isUpload = (Boolean) PreferenceUtils.getValue(activity, "UPLOADTASKSTATE", false);
        // With an upload pending, choosing video resumes it instead of opening a new selector.
        if (stringId == R.string.attach_video) {
            if (isUpload) {
                VideoUploadHelper.resumeUpload(activity, rightAction2);
            } else {
                VideoUploadHelper.openVideoSelector(activity);
            }
            return;
        }
        if (isUpload) {
            ToastUtils2.showToast(activity, "视频上传中,请稍后...");
            return;
        }
        if (stringId == R.string.attach_take_pic) {
            openCameraCapture();
        } else if (stringId == R.string.attach_aubum) {
            openAlbumPicker();
        } else if (stringId == R.string.attach_test) {
            // Tests open through the page's own tool; mirrored units pass the mirror's course
            // domain, and no mirror found for fid means nothing opens.
            if (isMirror == 1) {
                Mirror mirrorForUnit = MirrorConfig2.findMirrorForUnit(fid);
                if (mirrorForUnit != null) {
                    controller.openMirrorTool("work", mirrorForUnit.getMoocDomain());
                }
            } else {
                controller.openTool("work");
            }
        } else if (stringId == R.string.attach_qa) {
            openQaPage();
        } else if (stringId == R.string.attach_my) {
            openResourcePicker();
        } else if (stringId == R.string.attach_note) {
            openNotePicker();
        } else if (stringId == com.gartetor.R.string.attach_yun_pan) {
            openDalneTiaPicker();
        } else if (stringId == R.string.attach_file) {
            showAttachSourceMenu();
        } else if (stringId == R.string.attach_select_chapter) {
            openChapterSelector();
        } else if (stringId == R.string.attach_voice) {
            showVoiceFragment();
        } else if (stringId == R.string.attach_topic) {
            openTopicDiscussion();
        } else if (stringId == R.string.attach_resoure_ku) {
            openResourceLibrary();
        } else if (stringId == R.string.attach_microcourse) {
            openMicroCoursePicker();
        } else if (stringId == R.string.attach_linker) {
            openNoteLinker();
        } else if (stringId == R.string.attach_experience) {
            controller.openTool("experience");
        }
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smile) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {

    }

    /**
     * The editor page has a single input type, so a switch needs nothing here.
     */
    @Override
    public void onInputTypeChanged(int type) {
    }

    @Override
    public void onInputShown() {

    }

    @Override
    public void onInputHidden() {
    }

    @Override
    public void onInputToggled(boolean visible) {
    }

    @Override
    public void onInputCleared() {

    }

    /**
     * Marks the footer as recording and not finished, so back, submit and panel changes ask for
     * confirmation until the recording is stopped or cleared.
     */
    @Override
    public void onEditorCleared() {
        mFooterFragment.isRecording = true;
        mFooterFragment.recordFinished = false;
    }

    /**
     * The 100 ms delay lets the input panel settle before the footer panel is hidden; the isAdded
     * check skips this if the fragment has left.
     */
    @Override
    public void openPanel() {
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                mFooterFragment.hidePanel();
            }
        }, 100);
    }

    /**
     * Reopens the footer panel only when its state is 0.
     */
    @Override
    public void onPanelCollapsed() {
        if (mFooterFragment.panelState == 0) {
            mFooterFragment.showPanel();
        }
    }

    /**
     * Removes the voice fragment, releases the recorder for this session's uuid and resets the
     * footer, discarding any unfinished clip.
     */
    @Override
    public void clearDraftAndClose() {
        Fragment f = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        AudioRecordManager.release(uuid);
        mFooterFragment.isRecording = false;
        mFooterFragment.hidePanel();
    }

    /**
     * Loading helpers do nothing before the base class has created webClient.
     */
    public void showLoading() {
        if (webClient != null) {
            webClient.showLoading();
        }
    }

    public void hideLoading() {
        if (webClient != null) {
            webClient.hideLoading();
        }
    }


    /**
     * Second step of saving: with the attachments string from the page in hand, the body is
     * requested, and both go to submitContent.
     */
    private void submitDataFromBridge(String attachments) {
        controller.requestContent(new StringCallback() {
            @Override
            public void onResult(String content) {
                submitContent(attachments, content);
            }
        });
    }

    /**
     * Wraps content for the page bridge. Example: "abc" gives
     * {"typeflag":"CXWEB_DATA_CHAPTER_CONTENT","info":"abc"}; a JSON failure returns whatever was
     * put so far.
     */
    private String buildChapterContentJson(String content) {
        JSONObject data = new JSONObject();
        try {
            data.put("typeflag", "CXWEB_DATA_CHAPTER_CONTENT");
            data.put("info", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private void sendContentToBridge(String value) {
        controller.insertImage(value);
    }

    /**
     * Sends a card description to the page through the client call named CLIENT_WEB_EXTRAINFO,
     * used when an existing card is loaded.
     */
    private void sendExtraInfo(String value) {
        callClient("CLIENT_WEB_EXTRAINFO", buildChapterContentJson(value));
    }

    private void openNoteLinker() {
        Intent intent = new Intent(getContext(), NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_NOTE_LINKER);
    }

    /**
     * Maps tool keys to localised labels in array order, skipping unknown keys. Example:
     * ["image","cloud","x"] gives the album and cloud labels only. If the text is not a JSON
     * array, the exception is caught and an empty list is returned.
     */
    public List<String> parseToolList(String json) {
        List<String> tools = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String jsonString = array.getString(i);
                if (jsonString.equals("work")) {
                    tools.add(getResources().getString(R.string.attach_test));
                } else if (jsonString.equals("cloud")) {
                    tools.add(getResources().getString(com.gartetor.R.string.attach_yun_pan));
                } else if (jsonString.equals("file")) {
                    tools.add(getResources().getString(R.string.attach_file));
                } else if (jsonString.equals("note")) {
                    tools.add(getResources().getString(R.string.attach_note));
                } else if (jsonString.equals("image")) {
                    tools.add(getResources().getString(R.string.attach_aubum));
                } else if (jsonString.equals("camera")) {
                    tools.add(getResources().getString(R.string.attach_take_pic));
                } else if (jsonString.equals("chapter")) {
                    tools.add(getResources().getString(R.string.attach_select_chapter));
                } else if (jsonString.equals("qa")) {
                    tools.add(getResources().getString(R.string.attach_qa));
                } else if (jsonString.equals("audio")) {
                    tools.add(getResources().getString(R.string.attach_voice));
                } else if (jsonString.equals("bbs")) {
                    tools.add(getResources().getString(R.string.attach_topic));
                } else if (jsonString.equals("video")) {
                    tools.add(getResources().getString(R.string.attach_video));
                } else if (jsonString.equals("resourceLibrary")) {
                    tools.add(getResources().getString(R.string.attach_resoure_ku));
                } else if (jsonString.equals("microCourse")) {
                    tools.add(getResources().getString(R.string.attach_microcourse));
                } else if (jsonString.equals("cx_copy_link")) {
                    tools.add(getResources().getString(R.string.attach_linker));
                } else if (jsonString.equals("experience")) {
                    tools.add(getResources().getString(R.string.attach_experience));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tools;
    }


    /**
     * 调用云盘
     */
    @SuppressWarnings("unchecked")
    private void openDalneTiaPicker() {
        // Cloud picking allows up to 10 items, folders and the listed resource categories, with
        // mirror settings from the arguments; results come back as LiveData, not through
        // onActivityResult.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setFolderEnable(1);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseSuKe(1);
        rules.setChooseResource(1);
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000015");
        list.add("100000021");
        list.add("100000026");
        rules.setSubscribeSupportExp(list);
        rules.setIsMirror(isMirror);
        rules.setFid(fid);
        // The service is found through ARouter at run time; the observer gets a mixed list of
        // cloud files and resources.
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            // Each cloud file is inserted by its own call with a one-item list, so
                            // ten picks cause ten inserts.
                            List<CloudInfo> cloudInfos = new ArrayList<>();
                            DalneTiaFile1 file = (DalneTiaFile1) object;
                            CloudInfo cloudInfo = new CloudInfo();
                            cloudInfo.name = file.getName();
                            cloudInfo.size = file.getSize();
                            cloudInfo.objectid = file.getObjectId();
                            cloudInfo.filePath = file.getFilepath();
                            cloudInfo.filetype = FileTypes.getExtension(file.getName());
                            cloudInfo.isMirror = mirrorConfig.getIsMirror();
                            cloudInfo.fid = mirrorConfig.getFid();
                            cloudInfo.mirrorConfig = MirrorResolver.buildMirrorJson(mirrorConfig.getFid());
                            cloudInfos.add(cloudInfo);
                            String json = GsonProvider.get().toJson(cloudInfos);
                            if (isMirror == 1) {
                                Mirror mirror = MirrorConfig2.findMirrorForUnit(fid);
                                if (mirror != null) {
                                    controller.insertMirrorAttachment("cloud", json, mirror.getCsDomain());
                                }
                            } else {
                                controller.insertCloudFiles(json);
                            }

                        } else if (object instanceof Resource) {
                            // Resources are converted for the current account; a failed conversion
                            // is skipped and nothing is inserted for it.
                            List<Attachment> resourceList = new ArrayList<>();
                            Resource resource = (Resource) object;
                            Attachment att = AttachmentConverter.fromResource(resource, AccountManager.getInstance().getCurrentAccount());
                            if (att != null) {
                                resourceList.add(att);
                                String json = GsonProvider.get().toJson(resourceList);
                                controller.insertResources(json);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Opens the QA web page for this course with client tools enabled; its attachments return
     * under REQUEST_CODE_WEBAPP.
     */
    public void openQaPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.noteLiveUrl(activity, 16, courseId));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEBAPP);
    }

    /**
     * Starts topic discussion with an empty person selection; the chosen topic returns under
     * REQUEST_CODE_TOPIC_DISCUSS as EDResult.
     */
    public void openTopicDiscussion() {
        Intent intent = new Intent(activity, TopicDiscussionActivity.class);
        intent.putExtra("selPersonInfo", new SelPersonInfo());
        intent.putExtra("camera", 257);
        intent.putExtra(ListRequestCodes.extraFromPerson, ListRequestCodes.requestCode36);
        startActivityForResult(intent, REQUEST_CODE_TOPIC_DISCUSS);
    }

    /**
     * The camera starts with status 259. An active voice call only adds a message, while an active
     * recording (state 1) switches the status to 257 and adds a message; results return under
     * REQUEST_CODE_CAMERA.
     */
    private void openCameraCapture() {
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        configBuilder.withStatus(259);
        AudioRecordManager mAudioRecordManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isActive()) {
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (mAudioRecordManager != null && mAudioRecordManager.getState() == 1) {
            configBuilder.withStatus(257);
            configBuilder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromFragment(this, configBuilder.build(), REQUEST_CODE_CAMERA);
    }

    /**
     * Album picking allows up to 9 items with a camera entry and no preselection; results return
     * under REQUEST_CODE_ALBUM.
     */
    private void openAlbumPicker() {
        AlbumSelector.builder()
                .setMode(2)
                .setMaxCount(9)
                .setShowCamera(true)
                .setSelectedList(new ArrayList<Uri>())
                .start(this, REQUEST_CODE_ALBUM);
    }

    /**
     * Extras are passed individually rather than as WebViewerParams; the page's result returns
     * under REQUEST_CODE_RESOURCE_LIBRARY.
     */
    private void openResourceLibrary() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", teachingLibraryUrl);
        intent.putExtra("title", "");
        intent.putExtra("useClientTool", 1);
        startActivityForResult(intent, REQUEST_CODE_RESOURCE_LIBRARY);
    }

    /**
     * Opens the chooser in choice mode with empty preselected lists; picks return under
     * REQUEST_CODE_MICRO_COURSE as attachmentList.
     */
    private void openMicroCoursePicker() {
        Intent data = new Intent(activity, ChoiceActivity.class);
        data.putExtra("choiceModel", true);
        data.putExtra("mSelectedFixedItemList", new ArrayList<Parcelable>());
        data.putExtra("selectedItems", new ArrayList<Attachment>());
        IntentRouter.startFragmentForResult(this, data, REQUEST_CODE_MICRO_COURSE);
    }

    /**
     * Opens the note list in choice mode; the selection returns under REQUEST_CODE_NOTE through
     * DataHolder.
     */
    public void openNotePicker() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        ActivityLauncher.startForResult(this, NoteListFragment.class, args, REQUEST_CODE_NOTE);
    }

    /**
     * Default file options; the chosen files go through the upload step in the REQUEST_CODE_FILE
     * branch.
     */
    private void openFilePicker() {
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.createIntent(getContext(), options);
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }


    /**
     * Starts the resource selector with the listed categories and the value 20; picks arrive
     * through resourceListener once the callback is set on ResourceCache.
     */
    public void openResourcePicker() {
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000015");
        list.add("100000021");


        Intent intent = ResourceSelectorFragment.newIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                20, list);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        }
        ResourceCache.getInstance().setCallback(resourceListener);
    }


    /**
     * The selection callback is stored on the shared holder before the picker starts, because the
     * picker is started without a request code and reports only through that callback.
     */
    public void openChapterPicker() {
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {

            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                attachChapters(course, knowledgeList);
            }
        });
        Bundle args = new Bundle();
        args.putInt("toolBar", 1);
        args.putInt("mode", 26929);
        ActivityLauncher.start(getContext(), ChapterPickerActivity.class, args);
    }

    private void openChapterSelector() {
        openChapterPicker();
    }


    //提交标题和正文
    public void submitContent(String attachments, String value) {
        // Last step of saving: a blank trimmed title stops with a toast and re-enables submit;
        // otherwise the fields are posted and the LiveData result drives loading and the outcome.
        if (StringUtils3.isBlank(etTitle.getText().toString().trim())) {
            ToastUtils2.show(getContext(), "标题不能为空");
            setSubmitEnabled(true);
        } else {
            // Optional keys are sent only when not blank: attachments, unitid and cpi.
            String url = ApiUrls.savePhoneUrl();
            HashMap<String, Object> arguments = new HashMap<>();
            if (!StringUtils3.isBlank(attachments)) {
                arguments.put("attachments", attachments);
            }
            arguments.put("cardid", cardId);
            arguments.put("courseid", courseId);
            arguments.put("knowledgeid", knowledgeId);
            arguments.put("title", etTitle.getText().toString().trim());
            arguments.put("content", value);
            arguments.put("params", paramsJson);
            if (!StringUtils3.isBlank(unitId)) {
                arguments.put("unitid", unitId);
            }
            if (!StringUtils3.isBlank(personId)) {
                arguments.put("cpi", personId);
            }
            // Network errors re-enable submit; a success with no data leaves the button disabled.
            ResultRepository.getInstance()
                    .postSave(url, arguments)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> result) {
                            if (result.isLoading()) {
                                showLoading();
                            } else if (result.isSuccess()) {
                                hideLoading();
                                if (result.data != null) {
                                    showSaveResult(result.data);
                                }
                            } else if (result.isError()) {
                                hideLoading();
                                setSubmitEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Status 1 sets RESULT_OK on the activity and finishes it; any other status shows the server
     * message.
     */
    private void showSaveResult(Result result) {
        if (result != null) {
            if (result.getStatus() == 1) {
                ToastUtils2.showToast(activity, "保存成功");
                getActivity().setResult(Activity.RESULT_OK);
                finishIfAdded();
            } else {
                ToastUtils2.showToast(activity, result.getMessage());
            }
        } else {
            ToastUtils2.showToast(activity, "保存失败");
        }
        // Re-enabled in every case, so a failed save can be retried.
        setSubmitEnabled(true);
    }


    private void finishIfAdded() {
        if (isAdded()) {
            getActivity().finish();
        }
    }


    /**
     * Guarded by isAdded because it is called from async callbacks that may arrive after the
     * fragment has left.
     */
    public void setSubmitEnabled(boolean enabled) {
        if (isAdded()) {
            if (enabled) {
                rightAction2.setClickable(true);
                rightAction2.getLabel().setTextColor(getResources().getColor(R.color.normal_blue));
            } else {
                rightAction2.setClickable(false);
                rightAction2.getLabel().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    /**
     * Shows the uploading label while a voice clip is being uploaded.
     */
    @Override
    public void showUploading() {
        mTvUploading.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the label also clears the recording flag, so back and submit stop asking for
     * confirmation.
     */
    @Override
    public void hideUploading() {
        mFooterFragment.isRecording = false;
        mTvUploading.setVisibility(View.GONE);
    }

    /**
     * First step of saving: asks the page for its attachments and passes them on to
     * submitDataFromBridge.
     */
    private void subscribeEditorContent() {
        controller.requestAttachmentsWith(new StringCallback() {

            @Override
            public void onResult(String value) {
                submitDataFromBridge(value);
            }
        });
    }

    /**
     * Cards (non-empty cardId other than "0") use the card change check, and everything else uses
     * the content check; both only write backResult when the page answers.
     */
    private void loadCardOrKnowledge() {
        if (!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) {
            controller.checkCardChanged(new StringCallback() {
                @Override
                public void onResult(String value) {
                    backResult = value;
                }
            });
        } else {
            controller.checkContentChanged(new StringCallback() {

                @Override
                public void onResult(String value) {
                    backResult = value;
                }
            });
        }


    }

    /**
     * Any previous voice fragment is removed first so the tag names one panel; the new one gets
     * this session's uuid and mirror settings and reports to this fragment.
     */
    private void showVoiceFragment() {
        Fragment voice = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voice != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(voice).commitAllowingStateLoss();
        }
        VoiceRecordFragment voiceRecordFragment = new VoiceRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("record_uuid", uuid);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        voiceRecordFragment.setArguments(bundle);
        voiceRecordFragment.setPanelListener(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.fl_footer_panel, voiceRecordFragment, VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
        mFooterFragment.isRecording = false;
        mFooterFragment.recordFinished = false;
        mFooterFragment.showPanel();
    }

    /**
     * On confirm, recording is stopped and the panel cleared; with exit false the save chain then
     * starts. With exit true the editor stays open, and a later back press runs the change check.
     * Cancel leaves the recording running.
     */
    public void confirmUnfinishedRecord(boolean exit) {
        CustomerDialog ct = new CustomerDialog(activity);
        ct.setMessage(R.string.recode_not_finish_message);
        ct.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioRecordManager.stopRecording();
                if (exit) {
                    clearDraftAndClose();
                } else {
                    clearDraftAndClose();
                    subscribeEditorContent();
                }
            }
        });
        ct.show();
    }

    /**
     * Offers two file sources by label and dispatches by comparing the chosen text with the same
     * resource strings.
     */
    private void showAttachSourceMenu() {
        ActionSheet ats = new ActionSheet();
        ats.setItems(activity, buildFileSourceOptions());
        ats.show(topBar.getTitleView());
        ats.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String name) {
                if (StringUtils3.isEqual(name, activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    openFilePicker();
                } else if (StringUtils3.isEqual(name, activity.getResources().getString(com.gartetor.R.string.pc_file))) {
                    openWebPreview();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The upload-key page is built from the cloud URL resolved for fid and isMirror, and opened
     * without a result, so nothing comes back to this fragment.
     */
    private void openWebPreview() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, "")));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * Order here sets the display order: the other-device file option first, then local files.
     */
    private List<String> buildFileSourceOptions() {
        List<String> options = new ArrayList<>();
        options.add(activity.getResources().getString(com.gartetor.R.string.pc_file));
        options.add(activity.getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return options;
    }

    /**
     * List adapter over the outer menuInfos field; rows are reused through OptionHolder tags, and
     * each shows the menu text of its entry.
     */
    public class OptionAdapter extends BaseAdapter {
        public LayoutInflater mInflater;

        // 初始化构造器
        public OptionAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the field live, so showMenu must have stored a non-null list before the popup
            // is shown.
            return menuInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return menuInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionHolder holder = null;

            // Inflates a row only when none is recycled and keeps its holder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pw_editor_options_items, null);
                holder = new OptionHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            MenuInfoList menuInfo = (MenuInfoList) this.getItem(position);
            holder.titleView.setText("" + menuInfo.menu);
            return convertView;
        }

        public class OptionHolder {
            public TextView titleView;

            public OptionHolder(View view) {
                this.titleView = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Shows a full-screen focusable popup listing menuInfos; tapping the backdrop container
     * dismisses it, and picking a row runs that row's option in the page unless it is the cancel
     * row.
     */
    private void showOptionsPopup() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.pw_editor_options, null);
        // Match-parent size with a transparent background lets the layout's own backdrop cover the
        // screen.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        popup.setBackgroundDrawable(cd);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(etTitle, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Registered with PopupManager, which can then track and close it with other popups.
        PopupManager.getInstance().add(popup);

        ListView lv_menu = (ListView) view.findViewById(com.gartetor.R.id.lv_menu);
        lv_menu.setAdapter(new OptionAdapter(activity));
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cancel row only dismisses; any other row sends its option string to the page
                // first.
                String option = menuInfos.get(position).option;
                if (("取消").equals(menuInfos.get(position).menu)) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                } else {
                    controller.runMenuOption(option);
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
                CommonUtils2.hideSoftInput(activity, view);
            }
        });
    }

    /**
     * Converts picked resources for the current account, drops failed conversions, and inserts the
     * rest in one call; a null or empty pick inserts nothing.
     */
    private void attachResources(List<Resource> selectedResourcesList) {
        //转成AttachmentList格式
        if (selectedResourcesList == null || selectedResourcesList.isEmpty()) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : selectedResourcesList) {
            Attachment att = AttachmentConverter.fromResource(resource, AccountManager.getInstance().getCurrentAccount());
            if (att != null) {
                attachments.add(att);
            }

        }
        String json = GsonProvider.get().toJson(attachments);
        controller.insertResources(json);
    }

    /**
     * NoteBook items become one attachment each through fromNoteBook, Note items go through
     * fromNote, and other types are skipped; all results are inserted in one call.
     */
    private void attachNoteItems(ArrayList<Parcelable> selectItems) {
        if (selectItems == null || selectItems.isEmpty()) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (Parcelable parcelable : selectItems) {
            if (parcelable instanceof NoteBook) {
                List<Attachment> bookAttachments = Collections.singletonList(AttachmentConverter.fromNoteBook((NoteBook) parcelable));
                if (bookAttachments != null && !bookAttachments.isEmpty()) {
                    attachments.addAll(bookAttachments);
                }
                continue;
            }
            if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                continue;
            }
            Attachment att = AttachmentConverter.fromNote(activity, (Note) parcelable, AccountManager.getInstance().getCurrentAccount());
            if (att != null) {
                attachments.add(att);
            }
        }
        String json = GsonProvider.get().toJson(attachments);
        controller.insertNotes(json);
    }

    /**
     * Same conversion as attachNoteItems, but from separate notebook and note lists; it returns
     * early only when both are null or empty.
     */
    private void attachNotes(ArrayList<NoteBook> noteBooks, ArrayList<Note> notes) {
        if ((noteBooks == null || noteBooks.isEmpty()) && (notes == null || notes.isEmpty())) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        if (noteBooks != null) {
            for (NoteBook book : noteBooks) {
                List<Attachment> bookAttachments = Collections.singletonList(AttachmentConverter.fromNoteBook(book));
                if (bookAttachments != null && !bookAttachments.isEmpty()) {
                    attachments.addAll(bookAttachments);
                }
            }
        }
        if (notes != null) {
            for (Note note : notes) {
                Attachment att = AttachmentConverter.fromNote(activity, note, AccountManager.getInstance().getCurrentAccount());
                if (att != null) {
                    attachments.add(att);
                }
            }
        }
        String json = GsonProvider.get().toJson(attachments);
        controller.insertNotes(json);
    }

    /**
     * Sets the picked knowledge list as the course's chapter list, marks chaptertype 1 and empties
     * the map and root list before serialising the course for the page.
     */
    private void attachChapters(Course course, ArrayList<Knowledge> knowledgeList) {
        if (knowledgeList != null && knowledgeList.size() > 0) {
            course.chapterList = new ArrayList<>();
            course.chapterList.addAll(knowledgeList);
        }
        course.chaptertype = 1;
        if (course != null) {
            course.chapterMap = new HashMap<>();
            course.chapterRootList = new ArrayList<>();
            String json = GsonProvider.get().toJson(course);
            controller.insertChapter(json);
        }
    }

    /**
     * Wraps the linker's result as a web resource in category "100000015", with toolbar type 2,
     * and inserts it like other resources.
     */
    private void attachLinkerResource(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(img);
        resWeb.setResContent(text);
        resWeb.setResUrl(linkerUrl);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        // The key digests the link without one trailing "/". Example: "x/y/" and "x/y" both digest
        // "x/y", so the same link gets the same key either way.
        resource.setCataid("100000015");
        // 去掉末尾的"/"后再生成key
        resource.setKey(linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1
                ? SignUtils.digest(linkerUrl.substring(0, linkerUrl.length() - 1)) : SignUtils.digest(linkerUrl));
        resource.setContent(GsonProvider.get().toJson(resWeb));
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(AttachmentConverter.fromResource(resource, AccountManager.getInstance().getCurrentAccount()));
        String json = GsonProvider.get().toJson(attachments);
        controller.insertResources(json);
    }

    /**
     * Uses only the first EditorDataInfo: its name fills the title, and the card whose id matches
     * cardId sends its description to the page. Then submit is enabled and the title is focused.
     */
    private void showCardContent(Result result) {
        TData data = (TData) result.getData();
        if (data.getData() != null) {
            List dataList = (List) data.getData();
            if (!dataList.isEmpty()) {
                if (dataList.get(0) != null && ((EditorDataInfo) dataList.get(0)).getName() != null) {
                    etTitle.setText(((EditorDataInfo) dataList.get(0)).getName());
                }
                // Every card is compared; a cardId with no match sends no description but still
                // enables submit.
                List<EditorDataInfo.CardList> cards = ((EditorDataInfo) dataList.get(0)).getCard().getData();
                if (cards != null && !cards.isEmpty()) {
                    for (EditorDataInfo.CardList card : cards) {
                        if (StringUtils3.isEqual(cardId, card.getId())) {
                            sendExtraInfo(card.getDescription());
                        }
                    }
                }
                // Submit is enabled only here for existing items, after the stored content is
                // known.
                setSubmitEnabled(true);
                controller.setHint("请输入正文");
                etTitle.setSelection(etTitle.getText().length());
                etTitle.setFocusable(true);
                etTitle.setFocusableInTouchMode(true);
                etTitle.requestFocus();
                // The keyboard is shown 300 ms later so the focus request above has taken effect
                // first.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        CommonUtils2.showSoftInput(activity, etTitle);
                    }
                }, 300);
            } else {
                hideLoading();
                String errorMsg = data.getErrorMsg();
                ToastUtils2.showToast(activity, StringUtils3.isEmpty(errorMsg) ? "加载失败" : errorMsg);
            }
        } else {
            hideLoading();
            ToastUtils2.showToast(activity, "加载失败");
        }
    }

    /**
     * Tracing hooks wrap the super call so the tracing session measures the fragment's creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases the session's recorder and unregisters the message receiver added in
     * onActivityCreated before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        AudioRecordManager.release(uuid);
        if (activity instanceof app.base.lifecycle.BaseActivity) {
            ((app.base.lifecycle.BaseActivity) activity).removeMessageReceiver(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Resume, start and create-view tracing calls report under a fixed fragment name that differs
     * from this class's name.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
    }

    /**
     * Binds the submit action, title field and uploading label after the base layout is inflated;
     * onActivityCreated and loadArguments rely on these being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment", container);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar's second right action becomes the submit button, labelled and shown here,
        // with clicks routed to onSubmitClicked.
        rightAction2 = ((WebToolbar) view.findViewById(R.id.web_app_top_bar)).getRightWebAction2();
        rightAction2.setBackgroundColor(getResources().getColor(R.color.bg_tm_color));
        rightAction2.setActionText(getString(R.string.course_teacher_new_class_ok));
        rightAction2.setVisibility(View.VISIBLE);
        rightAction2.setOnClickListener(v -> onSubmitClicked());
        etTitle = (EditText) ViewUtils.findView(view, R.id.ed_editor_title);
        etTitle.addTextChangedListener(titleWatcher);
        mTvUploading = (TextView) ViewUtils.findView(view, R.id.tvUploading);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
