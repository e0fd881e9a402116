/*
 * Hosts the reply editor for a group topic: a child ReplyEditorFragment handles text, images and
 * the attachment menu, and this fragment collects attachments picked in other screens and posts
 * the reply through a loader. The usual path starts in the child's listener, where
 * storeEditorState saves the text, mention data, images and attachments into fields. A picker then
 * opens, and its result is merged by addAttachments and sent at once by submitReply using those
 * saved fields. submitReply builds the form fields on a background thread, and on the main thread
 * it starts LOADER_REPLY_SUBMIT, whose ReplyLoaderCallbacks routes success to new-reply or
 * edited-reply handling and reports to the EditorCallback. Drafts for new replies are kept per
 * draftKey in GroupTopicReplyCache and loaded back into the child's arguments.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.libspeechrecognizer.widget.RecordPanelView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.list.KeyboardUtils;
import app.base2.util.StringUtils2;
import app.editor.history.LinkedStack;
import app.editor.history.ParcelableStack;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadCallback;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import com.google.gson.reflect.TypeToken;
import app.launch.ResourceCache;
import app.datalist.ThreadPools;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.permission.request.PermissionRequester;
import app.group.recyclebin.ReplyEditorFragment;
import app.group.listing.GroupSelectorLauncher;
import app.group.cache.GroupTopicReplyCache;
import app.attachment.menu.AttachmentManager;
import app.note.launch.NoteLauncher;
import app.list.KeyboardAwareFragment;
import app.router.ServiceRouter;
import io.reactivex.functions.Consumer;
import app.speech.VoiceRecordListener;
import app.speech.dialog.VoiceRecordDialog;
import app.common.file.PathUtils;
import app.window.controller.ServiceHub;
import app.api.ApiUrls;
import app.files.FilesIntents;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.net.http.HttpHelper;
import app.cache.store.Logger2;
import app.voicerecord.AudioRecordManager;
import app.voicerecord.ui.VoiceRecordFragment;
import app.startup.api.AttachmentConverter;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import chat.conversation.ui.CreateRedPacketFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the submit URL and two hooks that run after a successful submission:
 * onSubmitAttachments and onRedPacketReply. Most setup runs in onActivityCreated, so fields such
 * as attachmentCache, permissionRequester, loaderManager and replyDraftStore are null before that
 * callback.
 */
@NBSInstrumented
public abstract class BaseReplyEditorFragment extends KeyboardAwareFragment implements BackHandler {
    /**
     * Request codes for screens started for a result. onActivityResult returns early for this code
     * and the next one without handling them.
     */
    public static final int REQUEST_IGNORED_65508 = 65508;
    public static final int REQUEST_IGNORED_65509 = 65509;
    public static final int REQUEST_NOTE_HOLDER = 65510;
    public static final int REQUEST_RESOURCE_SELECT = 65511;
    public static final int REQUEST_WEB_ATTACH = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_WECHAT_CHATS = 65515;
    public static final int REQUEST_UNUSED_65516 = 65516;
    public static final int REQUEST_SELECT_FILES = 65518;
    public static final int REQUEST_UPLOAD_FILES = 65519;
    public static final int REQUEST_LOCATION_MAP = 65521;
    public static final int REQUEST_LINKER = 65522;
    /**
     * These codes sit below the 65508 to 65522 block. onActivityResult handles
     * REQUEST_RECORD_VOICE and REQUEST_ATTACH_LIST, and REQUEST_NOTE_SELECT only when an Intent is
     * returned.
     */
    public static final int REQUEST_RECORD_VOICE = 65441;
    public static final int REQUEST_ATTACH_DEFAULT = 65440;
    public static final int REQUEST_ATTACH_LIST = 65442;
    public static final int REQUEST_NOTE_SELECT = 65321;
    /**
     * Loader id shared by submitReply and ReplyLoaderCallbacks. The loader is destroyed before
     * each run and after each result, so initLoader always builds a new loader with the current
     * fields and does not hand back a finished one.
     */
    public static final int LOADER_REPLY_SUBMIT = 65315;

    public static Executor DEFAULT_EXECUTOR = ThreadPools.getExecutor();

    /**
     * Drafts for the current account's uid. Created in onActivityCreated only after
     * restoreArguments returns true, so draft calls made before then find it null.
     */
    public GroupTopicReplyCache replyDraftStore;
    /**
     * Read from arguments. ReplyLoaderCallbacks treats 1 as a new reply with no further checks,
     * and 2 as exempt from the reply-id check. In applyEditedReply, 2 returns only the raw data
     * JSON.
     */
    public int commentType;
    public PermissionRequester permissionRequester;
    public Context context;
    /**
     * Fetched in submitReply the first time a cloud-disk video or image needs file info, then
     * reused by later submissions from this fragment.
     */
    public String uploadToken;
    public VoiceRecordDialog voiceRecordDialog;
    public LoaderManager loaderManager;
    public EditorCallback callback;
    /**
     * Working attachment list. storeEditorState replaces its contents, addAttachments appends
     * entries that are not duplicates, and every picker result submits this list.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Images and videos from the last storeEditorState. The list object is kept and only its
     * contents are replaced.
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public String contentText;
    public String atToText;
    public List<AtToInfo> atToInfos;
    public NBSTraceUnit _nbs_trace;
    public boolean anonymous;

    public View containerView;
    /**
     * Set by the voice paths so that a second finished recording is ignored while one upload runs.
     * Cleared by onSubmitSuccess and onUploadFailed.
     */
    public boolean submitting;
    /**
     * Bound to the thread that constructs the fragment, normally the main thread. submitReply's
     * worker thread and the recorder error callback post UI work through it.
     */
    public Handler mainHandler = new Handler();
    public int canChooseOriginalImg;
    public int resultImageWidth;
    public TopicReply parentReply; // null when replying to the main topic
    /**
     * A non-null value means an existing reply is being edited. isEditingReply checks it, drafts
     * are neither loaded nor saved, and a successful submit goes to applyEditedReply.
     */
    public TopicReply editReply;
    public String flagInfo;

    /**
     * Key under which replyDraftStore keeps this editor's draft. This class only reads it. A blank
     * key turns off draft loading, saving and deletion.
     */
    public String draftKey;
    /**
     * Set by restoreArguments and passed to the child editor. onActivityCreated reads the same
     * argument into a local variable to choose the keyboard mode.
     */
    public int inputType;
    /**
     * Passed to the child editor under ListRequestCodes.extraFrom. This class only reads it.
     */
    public int sourceId;
    public ReplyEditorFragment innerEditor;  // fragment view of the reply input
    /**
     * Created in onActivityCreated. queueAttachment stages voice attachments through it, and the
     * note picker receives its current attachment list.
     */
    public AttachmentManager attachmentCache;
    public UUID submitUuid;
    /**
     * Image limit passed to the child editor under imageMaxCount, the same in every branch of
     * initInnerEditorArgs.
     */
    public int maxImageCount = 9;

    /**
     * Host hooks: progress visibility while submitting, anonymity changes from the child, and a
     * final result Bundle. closeEditor passes null; the apply methods pass the new or edited
     * reply.
     */
    public interface EditorCallback {
        void setAnonymous(boolean anonymous);

        void setProgressVisibility(int progressVisibility);

        void onResult(Bundle resultBundle);
    }

    /**
     * containerView anchors the file-source ActionSheet, and sendEditorContent uses it to hide the
     * keyboard.
     */
    private void initView(View rootView) {
        containerView = rootView.findViewById(com.elnoren.ocr.R.id.container);
    }

    /**
     * URL the submit loader uses. It is read on the main thread in submitReply's last posted step,
     * so it may depend on fields set by then.
     */
    public abstract String getSubmitUrl();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers messageReceiver only when the host activity is a MessageBus. Cloud-file lists
        // sent with code 14720 then reach this fragment, and onDestroyView removes the receiver.
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
        // Both helpers must exist before any attachment option or voice input is chosen, because
        // the menu handlers use them without null checks.
        attachmentCache = new AttachmentManager(context);
        permissionRequester = new PermissionRequester(this);
        // Without arguments this local stays 0, so the branch below shows the keyboard.
        int inputType = 0;
        Bundle args = getArguments();
        if (args != null) {
            inputType = args.getInt("inputType");
            commentType=args.getInt("commentType");
        }
        // adjust input method mode according to input type
        if (inputType == 1 || inputType == 3) {
            // Types 1 and 3 open with the keyboard hidden. Any other type, including the default
            // 0, opens with it shown. Both modes resize the window for the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        loaderManager = getLoaderManager();
        // restoreArguments reads from args directly, so arguments must be present here even though
        // the block above allows null. A false result stops setup before the draft store and child
        // editor are created.
        if (!restoreArguments(args)) {
            return;
        }
        // Must come before initInnerEditorArgs, because restoreDraft reads drafts from this store
        // while building the child's arguments.
        replyDraftStore = GroupTopicReplyCache.getInstance(context, AccountManager.getInstance().getCurrentAccount().getUid());
        initInnerEditorArgs();
    }

    @Override
    public void onDestroy() {
        // Drops the listener that openGroupPicker put on the GroupSelectorLauncher singleton, so
        // later selections are not delivered to this finished fragment.
        GroupSelectorLauncher.getInstance().clearSelectListener();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated. The null check covers a subclass that
        // replaced the receiver field.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Delegates to the child editor, which can close its panels first. With no child yet, the
        // press is reported as handled.
        return innerEditor != null ? innerEditor.onBackPressed() : true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        Logger2.getLogger().i("NewReplyEditor", "----------onKeyboardShow1----------");
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        Logger2.getLogger().i("NewReplyEditor", "----------onKeyboardHiden1----------");
        // When the host is still alive and the child reports all panels hidden, a hidden keyboard
        // is treated as a back press.
        if (CommonUtils2.isActivityDestroyed(activity)) return;
        if (isInnerEditorBackHandled()) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment",container);
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_reply_editor_base, null);
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
        return rootView;
    }


    /**
     * The listener in showFileSourcePopup matches the picked label by text against these same
     * string resources, so both places must use the same resources.
     */
    private List<String> getFileSourceOptions() {
        List<String> fileOptions = new ArrayList<>();
        fileOptions.add(getResources().getString(com.gartetor.R.string.pc_file));
        fileOptions.add(getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return fileOptions;
    }

    /**
     * Opens the cloud-disk picker with room for 100 items, allowing resources and resource
     * folders. The LiveData result is converted and submitted as soon as it arrives.
     */
    private void openDalneTia() {
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(100);
        selectRules.setSupportExp(new ArrayList<String>());
        selectRules.setChooseResource(1);
        selectRules.setChooseSuKe(1);
        selectRules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        selectRules.setResourceFolderSelectable(true);

        ServiceRouter.getInstance().getService(IDalneTiaService.class)
                .selectFiles(this, selectRules)
                .observe(this, new Observer<List<Object>>() {
                    // A null list submits nothing. Objects of any other type are skipped, so an
                    // empty selection still calls submitReply with the stored state.
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        if (objects != null) {
                            List<Attachment> selectedAttachments = new ArrayList<>();
                            for (Object object : objects) {
                                if (object instanceof DalneTiaFile1) {
                                    // Cloud-disk files get a new random cid. Resources are
                                    // converted for the current account and keep whatever cid the
                                    // converter gives them.
                                    Attachment attachment = AttachmentConverter.toCloudAttachment((DalneTiaFile1) object);
                                    attachment.setCid(UUID.randomUUID().toString());
                                    selectedAttachments.add(attachment);
                                } else if (object instanceof Resource) {
                                    selectedAttachments.add(AttachmentConverter.toResourceAttachment((Resource) object,
                                            AccountManager.getInstance().getCurrentAccount()));
                                }
                            }
                            // Merges the selection into the saved attachments and sends at once,
                            // using the text and images stored by storeEditorState before the
                            // picker opened.
                            addAttachments(selectedAttachments);
                            submitReply(contentText, atToText, atToInfos, albumItems, attachments);
                        }
                    }
                });
    }


    /**
     * VoiceRecordFragment returns its attachment under REQUEST_RECORD_VOICE. onActivityResult then
     * queues it and submits.
     */
    public void openVoiceAttachment() {
        launchVoiceRecorder();
    }


    /**
     * The local-file option opens the file selector, and the other option opens the web upload
     * page. Cancelling does nothing.
     */
    private void showFileSourcePopup() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setItems(context, getFileSourceOptions());
        actionSheet.showAt(containerView);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(String item) {
                if (StringUtils3.isSame(item, getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    openFileSelector();
                } else if (StringUtils3.isSame(item, getResources().getString(com.gartetor.R.string.pc_file))) {
                    openExternalTool();
                }

            }
        });
    }

    /**
     * Opens the selector with default SelectOptions. Its result under REQUEST_SELECT_FILES starts
     * the upload screen rather than submitting directly.
     */
    private void openFileSelector() {
        SelectOptions selectOptions = new SelectOptions();
        Intent intent = FilesIntents.createIntent(getContext(), selectOptions);
        startActivityForResult(intent, REQUEST_SELECT_FILES);
    }

    /**
     * Started without a result code, so nothing comes back to onActivityResult from this page.
     */
    private void openExternalTool() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }


    private void launchVoiceRecorder() {
        ActivityLauncher.launch(this, VoiceRecordFragment.class, null, REQUEST_RECORD_VOICE);
    }

    /**
     * Treats a non-null AudioRecordManager instance as a recording already in progress: it shows a
     * fixed toast and does not open the dialog.
     */
    private void startVoiceRecording() {
        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        if (audioRecordManager != null) {
            ToastUtils2.show(context, "有其他录音正在进行......");
            return;
        }
        // The file name is the current time in milliseconds with an .amr extension, placed in the
        // directory PathUtils gives for that name.
        File audioFile
                = new File(PathUtils.getVoiceDir("" + System.currentTimeMillis()) + ".amr");
        voiceRecordDialog = new VoiceRecordDialog(context);
        RecordPanelView panelView = voiceRecordDialog.getPanelView();
        panelView.setAudioRecordFile(audioFile);
        // Recording stops at 59600 ms. The finish handler rounds durations above 59400 ms up to a
        // full minute.
        panelView.setMaxRecrodTime(59600L);
        voiceRecordDialog.setRecordListener(new VoiceRecordListener() {
            // Clamps the duration to the range 1000 to 60000 ms: 59500 becomes 60000, 300 becomes
            // 1000, and 30000 is unchanged. A blank recognized text becomes empty, so appending it
            // to the content adds nothing.
            @Override
            public void onRecordFinished(File audioFile, String voiceText, long duration) {
                if (duration > 59400) {
                    duration = 60000;
                } else if (duration < 1000) {
                    duration = 1000;
                }
                if (StringUtils3.isBlank(voiceText)) {
                    voiceText = "";
                }
                // Only the first finished recording is uploaded. Later ones are dropped until
                // onSubmitSuccess or onUploadFailed clears the flag.
                if (submitting) return;
                submitting = true;
                saveVoiceAttachment(audioFile, voiceText, duration);
            }

            @Override
            public void onRecordCancel() {
                voiceRecordDialog.dismiss();
            }

            // Builds the toast text. SpeechError code 11201 gets a fixed message, other
            // SpeechErrors use their description, and other throwables use their message. A null
            // or blank result falls back to a generic fixed message, which is then posted through
            // mainHandler.
            @Override
            public void onRecordError(Throwable throwable) {
                String errorMsg;
                if (throwable != null) {
                    if (throwable instanceof SpeechError) {
                        SpeechError error = (SpeechError) throwable;
                        if (error.getErrorCode() == 11201) {
                            errorMsg = "使用次数已达上限，暂时无法识别";
                        } else {
                            errorMsg = error.getErrorDescription();
                        }
                    } else {
                        errorMsg = throwable.getMessage();
                    }
                } else {
                    errorMsg = null;
                }
                if (StringUtils3.isBlank(errorMsg)) {
                    errorMsg = "录音输入出错";
                }
                final String toastText = errorMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(context, toastText);
                    }
                });
            }
        });
        voiceRecordDialog.show();
        if (innerEditor != null) innerEditor.onSelectImageClicked();
    }

    /**
     * Records only after RECORD_AUDIO is granted. A refusal shows the permission string as a
     * toast.
     */
    private void requestVoiceInputPermission() {
        permissionRequester.request("android.permission.RECORD_AUDIO")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startVoiceRecording();
                        } else {
                            ToastUtils2.show(context, getResources().getString(com.elnoren.mobile.R.string.public_permission_record_audio));
                        }
                    }
                });
    }

    /**
     * Opens the chat list in choice mode. The chosen conversations come back as selectedItems
     * under REQUEST_WECHAT_CHATS.
     */
    private void openWechatChats() {
        Intent intent = new Intent(context, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode15);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_WECHAT_CHATS);
    }

    public void openExaminationPicker() {

    }

    /**
     * Opens the web page with the fixed post fields. It shares REQUEST_WEB_ATTACH with the sign-in
     * page, so one handler reads attachmentList for both.
     */
    private void openQaAttachment() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(context, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    public void openSignInPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(context, 5));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    /**
     * Returns a LinkedHashMap, typed as HashMap, with the single entry data = {"general":0} as
     * JSON text. If building the JSON throws, the map is returned empty.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> postFields = new LinkedHashMap<>();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("general", 0);
            postFields.put("data", NBSJSONObjectInstrumentation.toString(jsonParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postFields;
    }

    public void openLiveAttachment() {

    }

    private void openLocationPicker() {
        Intent intent = new Intent(context, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION_MAP);
    }

    private void openNoteLinker() {
        Intent intent = new Intent(context, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    public String getReplyNoteHint() {
        return getString(com.elnoren.mobile.R.string.reply_note_hint);
    }

    /**
     * The callback is registered even when no intent comes back. Selected resources arrive through
     * resourceCallback, not through onActivityResult.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.newIntent(context);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    /**
     * Asks for a red packet with stype "3". The result under REQUEST_RED_PACKET holds one
     * attachment, which is submitted alone together with the stored state.
     */
    public void openRedPacketSelector() {
        Bundle args = new Bundle();
        RedPaperParam attachs = new RedPaperParam();
        attachs.setStype("3");
        args.putParcelable("attachs", attachs);
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode2);
        ActivityLauncher.launch(this, CreateRedPacketFragment.class, args, REQUEST_RED_PACKET);
    }

    /**
     * The listener is set before the selector starts, so the selection reaches
     * groupSelectCallback. onDestroy clears it again.
     */
    private void openGroupPicker() {
        GroupSelectorLauncher.getInstance().setSelectListener(groupSelectCallback);
        GroupSelectorLauncher.startGroupSelector(context);
    }

    public String getNoticeText() {
        return getString(com.elnoren.mobile.R.string.something_xuexitong_notice);
    }


    public boolean isInnerEditorBackHandled() {
        // delegate back press event only if inner editor exists and is added
        return innerEditor != null && innerEditor.isAdded() && innerEditor.isPanelsHidden();
    }

    public void resetInnerEditor() {
        if (innerEditor != null) {
            innerEditor.hideAllPanels();
        }
    }

    /**
     * Builds the child editor's arguments. For an edit, the hint names the reply's author, and the
     * reply's text and attachments are preloaded, with its server images turned into picture
     * AlbumItems under historyImages. For a new reply, the hint is getReplyNoteHint for a
     * top-level reply or the reply label plus the parent author, and any saved draft is loaded.
     * isFromMain marks top-level replies in both modes.
     */
    public void initInnerEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt(ListRequestCodes.extraFrom, sourceId);
        if (isEditingReply()) {
            args.putString("hintText", String.format(getString(com.elnoren.mobile.R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null){
                // The cast requires getAttachment to return an ArrayList. Any other List type
                // would throw ClassCastException here.
                args.putParcelableArrayList("attachments",(ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putInt("imageMaxCount", maxImageCount);
                args.putBoolean("isFromMain", true);
            } else {
                args.putInt("imageMaxCount", maxImageCount);
            }
            List<TopicImage> topicImages = editReply.getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                ArrayList<AlbumItem> imageList = new ArrayList<>();
                // These items carry a picture media type. convertTopicImages, used for the close
                // check, builds items without one, and isSameMedia compares only URL and path.
                for (TopicImage image : topicImages) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImgUrl());
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    imageList.add(item);
                }
                args.putParcelableArrayList("historyImages", imageList);
            }
        } else {
            if (parentReply == null) {
                args.putString("hintText", getReplyNoteHint());
                args.putInt("imageMaxCount", maxImageCount);
                args.putBoolean("isFromMain", true);
            } else {
                args.putString("hintText", getString(com.elnoren.mobile.R.string.topiclist_code_Reply) + parentReply.getCreater_name());
                args.putInt("imageMaxCount", maxImageCount);
            }
            // Drafts are loaded only for new replies. restoreDraft returns without changes when
            // draftKey is blank.
            restoreDraft(args);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        attachInnerEditor(args);
    }

    public boolean isEditingReply() {
        return editReply != null;
    }

    /**
     * Clears the submitting flag, empties the child input, shows any non-empty server message,
     * deletes the draft of a new reply and closes an open voice dialog. innerEditor must be
     * non-null when this runs.
     */
    public void onSubmitSuccess(String msg) {
        submitting = false;
        innerEditor.clearInput();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils2.show(context, msg);
        }
        if (!isEditingReply() && !StringUtils3.isBlank(draftKey)) {
            replyDraftStore.delete(draftKey);
        }
        if (voiceRecordDialog != null) {
            voiceRecordDialog.dismiss();
        }
    }

    /**
     * The commit runs asynchronously, so right after this call innerEditor may not be added yet.
     * The isAdded checks elsewhere cover that gap.
     */
    public void attachInnerEditor(Bundle args) {
        innerEditor = ReplyEditorFragment.newInstance(args);
        innerEditor.setReplySubmitListener(innerCallback);
        getChildFragmentManager().beginTransaction()
                .replace(com.elnoren.mobile.R.id.flReplyEditor, innerEditor)
                .commit();
    }

    /**
     * Each handled result is turned into Attachment objects, merged by addAttachments and sent at
     * once with the state saved by storeEditorState. A cancelled result or missing data sends
     * nothing. REQUEST_SELECT_FILES starts an upload screen instead, and sending happens when
     * REQUEST_UPLOAD_FILES returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // these two request codes are not handled here
        if (requestCode == REQUEST_IGNORED_65508 || requestCode == REQUEST_IGNORED_65509) {
            return;
        }
        if (requestCode == REQUEST_NOTE_HOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Selected notes are passed through DataHolder by id instead of inside the Intent.
                // A blank id, a missing holder or empty data gives an empty list, and the method
                // returns without submitting.
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> selectedNotes = new ArrayList<>();
                if (!StringUtils3.isBlank(dataHolderId)) {
                    DataHolder dataHolder = DataHolder.get(dataHolderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData selectedNoteData = (SelectNoteData) dataHolder.getData();
                        if (selectedNoteData != null) {
                            selectedNotes.addAll(selectedNoteData);
                        }
                    }
                }
                if (selectedNotes.isEmpty()) return;
                ArrayList<Attachment> noteAttachments = new ArrayList<>();
                for (Parcelable entity : selectedNotes) {
                    // A notebook whose conversion returns null is dropped. Note entries are
                    // converted with the current account.
                    if (entity instanceof NoteBook) {
                        Attachment attachment = AttachmentConverter.toAttachmentFromNoteBook((NoteBook) entity);
                        if (attachment != null) {
                            noteAttachments.add(attachment);
                        }
                    } else if (entity instanceof Note || entity instanceof NoteInfo) {
                        noteAttachments.add(AttachmentConverter.toNoteAttachment(
                                context, (Note) entity, AccountManager.getInstance().getCurrentAccount()));
                    }
                }
                addAttachments(noteAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_NOTE_SELECT && data != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A single note comes back under "note". A missing note leaves added false, so
                // nothing is submitted.
                Note note = data.getParcelableExtra("note");
                boolean added = true;
                if (note != null) {
                    ArrayList<Note> selectedNotes = new ArrayList<>();
                    selectedNotes.add(note);
                    addAttachments(buildNoteAttachments(selectedNotes));
                } else {
                    added = false;
                }
                if (added) {
                    submitReply(contentText, atToText, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_ATTACH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing list returns early. An empty list is still merged and submitted.
                List<Attachment> selectedAttachments = data.getParcelableArrayListExtra("attachmentList");
                if (selectedAttachments == null) return;
                addAttachments(selectedAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    final List<Attachment> resultAttachments = new ArrayList<>();
                    resultAttachments.add(attachment);
                    addAttachments(resultAttachments);
                    submitReply(contentText, atToText, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_WECHAT_CHATS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> conversationInfoList = data.getParcelableArrayListExtra("selectedItems");
                if (conversationInfoList == null) return;
                List<Attachment> selectedAttachments = buildConversationAttachments(conversationInfoList);
                addAttachments(selectedAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_RECORD_VOICE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The voice attachment is expected to be present. It gets a new cid and goes
                // through queueAttachment, which also adds it to attachments before submitting.
                Attachment attachment = data.getParcelableExtra("attachment");
                attachment.setCid(UUID.randomUUID().toString());
                queueAttachment(attachment);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_SELECT_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The chosen URIs are uploaded to the "/Upload-Files" destination in mode 2. The
                // uploaded files come back under REQUEST_UPLOAD_FILES.
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uriList = null;
                if (result != null) {
                    uriList = result.getFileUriList();
                }
                if (uriList == null || uriList.isEmpty()) return;
                UploadParams uploadParams = new UploadParams();
                uploadParams.setDestination("/Upload-Files");
                uploadParams.setMode(2);
                Intent intent = UploadListIntents.createIntent(getContext(), uriList, uploadParams);
                startActivityForResult(intent, REQUEST_UPLOAD_FILES);
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> selectedDiskFiles = data.getParcelableArrayListExtra("data");
                if (selectedDiskFiles == null || selectedDiskFiles.isEmpty()) return;
                // Each uploaded file becomes an attachment with a new random cid before merging.
                List<Attachment> selectedAttachments = DalneTiaFileHelper.toAttachments(selectedDiskFiles);
                for (Attachment attachment : selectedAttachments) {
                    attachment.setCid(UUID.randomUUID().toString());
                }
                addAttachments(selectedAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_LOCATION_MAP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> selectedAttachments = data.getParcelableArrayListExtra("attachmentList");
                if (selectedAttachments == null || selectedAttachments.isEmpty()) return;
                addAttachments(selectedAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String linkerTitle = data.getStringExtra("title");
                String linkerText = data.getStringExtra("text");
                String linkerImage = data.getStringExtra("img");
                String linkerUrl = data.getStringExtra("linker_url");
                // Each value is joined to "" so that a missing extra is stored as the text "null"
                // rather than as a null field. The link is sent as an attachment of type 31.
                AttLinker linker = new AttLinker();
                linker.setTitle("" + linkerTitle);
                linker.setTextContent("" + linkerText);
                linker.setImgUrl("" + linkerImage);
                linker.setUrl("" + linkerUrl);
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(linker);
                List<Attachment> selectedAttachments = new ArrayList<>();
                selectedAttachments.add(attachment);
                addAttachments(selectedAttachments);
                submitReply(contentText, atToText, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_ATTACH_LIST && data != null) {
            // Handled whatever the result code, as long as an Intent came back. A missing list
            // sends nothing.
            List<Attachment> selectedAttachments = data.getParcelableArrayListExtra("attachmentList");
            if (selectedAttachments == null) return;
            addAttachments(selectedAttachments);
            submitReply(contentText, atToText, atToInfos, albumItems, attachments);
        }
    }


    /**
     * Hands the attachment to attachmentCache with a converter that wraps it in a one-item list.
     * Whatever the cache has queued is then moved into attachments through addAttachments, and the
     * cache is flushed.
     */
    private void queueAttachment(Attachment attachment) {
        attachmentCache.queue(attachment, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> selectedAttachments = new ArrayList<>();
                selectedAttachments.add(attachment);
                return selectedAttachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
        addAttachments(attachmentCache.takeQueued());
        attachmentCache.flush();
    }

    private List<Attachment> buildGroupAttachments(ArrayList<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : groups) {
            attachments.add(AttachmentConverter.toGroupAttachment(group));
        }
        return attachments;
    }

    /**
     * A folder gets an attachment only after some group's id equals the folder's circle id as
     * text. When several groups match, the last one is used.
     */
    private List<Attachment> buildFolderAttachments(ArrayList<TopicFolder> topicFolders, List<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        Group targetGroup = null;
        for (TopicFolder folder : topicFolders) {
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        targetGroup = groups.get(i);
                    }
                }
            }
            if (targetGroup != null) {
                attachments.add(AttachmentConverter.toFolderAttachment(folder, targetGroup));
            }
        }
        return attachments;
    }

    /**
     * One attachment per conversation, in list order. Null results from the converter are not
     * filtered out.
     */
    private List<Attachment> buildConversationAttachments(ArrayList<ConversationInfo> infoList) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo info : infoList) {
            attachments.add(AttachmentConverter.toConversationAttachment(info));
        }
        return attachments;
    }

    private List<Attachment> buildTopicAttachments(ArrayList<Topic> topics) {
        List<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topics) {
            attachments.add(AttachmentConverter.toTopicAttachment(topic));
        }
        return attachments;
    }

    private List<Attachment> buildNoteAttachments(List<Note> notes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Note note : notes) {
            attachments.add(AttachmentConverter.toNoteAttachment(context, note, AccountManager.getInstance().getCurrentAccount()));
        }
        return attachments;
    }

    private List<Attachment> buildNoteBookAttachments(List<NoteBook> notebooks) {
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook notebook : notebooks) {
            attachments.add(AttachmentConverter.toNoteBookAttachment(notebook));
        }
        return attachments;
    }

    /**
     * Resources that the converter turns into null are left out, so the result can be shorter than
     * the input.
     */
    private List<Attachment> buildResourceAttachments(List<Resource> resources) {
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = AttachmentConverter.toResourceAttachment(resource,
                    AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Receives the group selector's result. Both callbacks clear the lists they were given after
     * copying the items they need.
     */
    public GroupSelectorLauncher.GroupSelectListener groupSelectCallback = new GroupSelectorLauncher.GroupSelectListener() {
        // Reads the selection from the ParcelableStack singleton rather than from the arguments.
        // Each Group, TopicFolder and Topic entry becomes one attachment, and the matching
        // argument list is cleared. Folders also need the LinkedStack singleton to hold the groups
        // they are matched against.
        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> groups1) {
            ParcelableStack stack = ParcelableStack.getInstance();
            if (stack != null && stack.getSize() > 0) {
                for (int i = 0; i < stack.getSize(); i++) {
                    Parcelable parcelable = (Parcelable) stack.get(i);
                    if (parcelable instanceof Group) {
                        Group group = (Group) parcelable;
                        ArrayList<Group> selectedGroups = new ArrayList<>();
                        selectedGroups.add(group);
                        groups.clear();
                        List<Attachment> groupAttachments = buildGroupAttachments(selectedGroups);
                        addAttachments(groupAttachments);
                    }
                    if (parcelable instanceof TopicFolder) {
                        LinkedStack linkedStack = LinkedStack.getInstance();
                        if (linkedStack != null && linkedStack.getSize() > 0) {
                            List<Group> targetGroups = new ArrayList<>();
                            for (int j = 0; j < linkedStack.getSize(); j++) {
                                // Every LinkedStack entry is cast to Group, so anything else on
                                // that stack would throw ClassCastException.
                                targetGroups.add((Group) linkedStack.get(j));
                            }

                            TopicFolder topicFolder = (TopicFolder) parcelable;
                            ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
                            selectedFolders.add(topicFolder);
                            topicFolders.clear();
                            List<Attachment> folderAttachments = buildFolderAttachments(selectedFolders, targetGroups);
                            addAttachments(folderAttachments);
                        }
                    }
                    if (parcelable instanceof Topic) {
                        Topic topic = (Topic) parcelable;
                        ArrayList<Topic> selectedTopics = new ArrayList<>();
                        selectedTopics.add(topic);
                        topics.clear();
                        List<Attachment> topicAttachments = buildTopicAttachments(selectedTopics);
                        addAttachments(topicAttachments);
                    }
                }
            }
            // This checks the fragment's whole attachment list, not just what was added here.
            // Earlier attachments are therefore enough to trigger a submit.
            if (attachments == null || attachments.isEmpty()) {
                return;
            }
            submitReply(contentText, atToText, atToInfos, albumItems, attachments);
        }

        // Copies the groups before clearing the caller's list, then submits every time, even for
        // an empty selection.
        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> selectedGroups = new ArrayList<>();
            selectedGroups.addAll(groups);
            groups.clear();
            List<Attachment> groupAttachments = buildGroupAttachments(selectedGroups);
            addAttachments(groupAttachments);
            submitReply(contentText, atToText, atToInfos, albumItems, attachments);
        }
    };

    /**
     * Missing keys give 0 or null. Returning false makes onActivityCreated stop before the draft
     * store and child editor are created.
     */
    public boolean restoreArguments(Bundle args) {
        inputType = args.getInt("inputType");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        return true;
    }

    /**
     * Loads the draft for draftKey into the child's arguments, with the text under historyText and
     * the images under historyImages. Images are first read as a JSON list of AlbumItem. If that
     * throws, the same JSON is read as a list of strings, where HTTP URLs become server images and
     * other strings local paths. Errors are only logged, and an empty image list adds no key.
     */
    public void restoreDraft(Bundle args) {
        if (StringUtils3.isBlank(draftKey)) return;
        Map<String, String> draft = replyDraftStore.getReplies(draftKey);
        if (draft != null) {
            args.putString("historyText", draft.get("replyContent"));
            String draftJson = draft.get("images");
            if (!StringUtils3.isEmpty(draftJson)) {
                try {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<ArrayList<AlbumItem>>() {
                    }.getType();
                    ArrayList<AlbumItem> historyImages = NBSGsonInstrumentation.fromJson(gson, draftJson, type);
                    if (null != historyImages && !historyImages.isEmpty()) {
                        args.putParcelableArrayList("historyImages", historyImages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // older drafts store the images as a list of paths or urls
                    try {
                        ArrayList<AlbumItem> historyImages = new ArrayList<>();
                        Gson gson = GsonProvider.getGson();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> pathList = NBSGsonInstrumentation.fromJson(gson, draftJson, type);
                        if (null != pathList && !pathList.isEmpty()) {
                            for (String path : pathList) {
                                if (StringUtils3.isEmpty(path)) continue;
                                AlbumItem item = new AlbumItem();
                                // The string form keeps only a path or URL, so each item gets a
                                // picture type. Empty strings are skipped.
                                if (StringUtils3.isHttpUrl(path)) {
                                    item.setFromServer(true);
                                    item.setMediaUrl(path);
                                } else {
                                    item.setMediaPath(path);
                                }
                                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                historyImages.add(item);
                            }
                            if (!historyImages.isEmpty()) {
                                args.putParcelableArrayList("historyImages", historyImages);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same two JSON formats as restoreDraft but returns a list, which is never null and
     * is empty for empty or unreadable input. Items built from the string form get no media type.
     */
    public List<AlbumItem> parseAlbumItems(String draftJson) {
        List<AlbumItem> historyImages = new ArrayList<>();
        if (!StringUtils3.isEmpty(draftJson)) {
            try {
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<ArrayList<AlbumItem>>() {
                }.getType();
                ArrayList<AlbumItem> tempImages = NBSGsonInstrumentation.fromJson(gson, draftJson, type);
                if (tempImages != null && !tempImages.isEmpty()) {
                    historyImages.addAll(tempImages);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> pathList = NBSGsonInstrumentation.fromJson(gson, draftJson, type);
                    if (pathList != null && !pathList.isEmpty()) {
                        for (String path : pathList) {
                            if (StringUtils3.isEmpty(path)) continue;
                            AlbumItem item = new AlbumItem();
                            if (StringUtils3.isHttpUrl(path)) {
                                item.setFromServer(true);
                                item.setMediaUrl(path);
                            } else {
                                item.setMediaPath(path);
                            }
                            historyImages.add(item);
                        }
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        }
        return historyImages;
    }

    /**
     * Prepares the request off the main thread, then starts the loader on the main thread. It
     * first rejects album items that are still uploading. It then resolves cloud-disk videos and
     * images through the file-info service, splits album items into video attachments and images,
     * and fills the files, text and attachment JSON fields. Any exception stops the submission
     * with a fixed failure message through onUploadFailed.
     */
    public void submitReply(final String contentText,
                            final String atToText,
                            final List<AtToInfo> atToInfos,
                            final List<AlbumItem> albumItems,
                            final List<Attachment> attachments) {
        // Progress is shown before the thread starts, and each exit path hides it again: the early
        // rejection, onUploadFailed, or onLoadFinished.
        showProgress();
        // Destroying first means initLoader builds a new loader with this run's fields instead of
        // returning the result cached from an earlier submission.
        loaderManager.destroyLoader(LOADER_REPLY_SUBMIT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> fieldsMap = new HashMap<>();
                final HashMap<String, File> filesMap = new HashMap<>();
                final List<AlbumItem> imageItems = new ArrayList<>();
                final List<Attachment> attList = new ArrayList<>();
                try {
                    // Pending media hides the progress and fails at once with a fixed message.
                    // Nothing is sent and no token is fetched.
                    if (hasUnuploadedMedia(albumItems)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.setProgressVisibility(View.GONE);
                                onUploadFailed("有未完成上传的图片/视频，请稍后再试");
                            }
                        });
                        return;
                    }
                    if (attachments != null && !attachments.isEmpty()) {
                        for (Attachment attachment : attachments) {
                            // cloud disk videos and images are resolved through the file info service
                            if (ServiceHub.getDalneTiaHelper().isVideoAttachment(attachment.getAtt_dalnetia())
                                    || ServiceHub.getDalneTiaHelper().isImageAttachment(attachment.getAtt_dalnetia())) {
                                // The token is requested once. If the check reports result false,
                                // the token stays blank and the file-info request below is sent
                                // with it anyway.
                                if (StringUtils3.isBlank(uploadToken)) {
                                    String url = ApiUrls.userValidTokenUrl();
                                    String result = HttpHelper.getText(url);
                                    JSONObject resultJson = new JSONObject(result);
                                    if (resultJson.optBoolean("result")) {
                                        uploadToken = resultJson.optString("_token");
                                    }
                                }
                                // Only the first element of the data array is read, and it is
                                // itself a JSON string holding duration, screenshot, http and
                                // size. A blank response or result false leaves duration 0 and the
                                // three strings null.
                                String msg = HttpHelper.getText(ApiUrls.extFilesInfoUrl(attachment.getAtt_dalnetia().getResid(), uploadToken));
                                long duration = 0;
                                String coverUrl = null;
                                String httpUrl = null;
                                String resolution = null;
                                if (!StringUtils3.isBlank(msg)) {
                                    JSONObject result = new JSONObject(msg);
                                    if (result.optBoolean("result")) {
                                        String dataInfo = result.optString("data");
                                        if (!StringUtils3.isBlank(dataInfo)) {
                                            JSONArray array = new JSONArray(dataInfo);
                                            if (array.length() > 0) {
                                                String dataStr = array.getString(0);
                                                JSONObject data = new JSONObject(dataStr);

                                                duration = data.optLong("duration");
                                                coverUrl = data.optString("screenshot");
                                                httpUrl = data.optString("http");
                                                resolution = data.optString("size");
                                            }
                                        }
                                    }
                                }
                                // A video with a positive duration and a cover is rebuilt as a
                                // type-29 video attachment. Otherwise the cloud-disk attachment is
                                // sent unchanged.
                                if (ServiceHub.getDalneTiaHelper().isVideoAttachment(attachment.getAtt_dalnetia())) {
                                    if (duration > 0 && !StringUtils3.isBlank(coverUrl)) {
                                        attList.add(buildCloudVideoAttachment(attachment, duration, coverUrl));
                                    } else {
                                        attList.add(attachment);
                                    }
                                } else if (ServiceHub.getDalneTiaHelper().isImageAttachment(attachment.getAtt_dalnetia())) {
                                    // An image with both a URL and a size becomes an AlbumItem
                                    // sent through files_url rather than as an attachment, so it
                                    // is left out of attList.
                                    if (StringUtils3.isBlank(httpUrl) || StringUtils3.isBlank(resolution)) {
                                        attList.add(attachment);
                                    } else {
                                        int width = 0;
                                        int height = 0;
                                        // For example, a size of 1920x1080 gives width 1920 and
                                        // height 1080, and the suffix
                                        // ?rw=1920&rh=1080&_fileSize=<size>&_orientation=1 is
                                        // appended to the http URL. Non-numeric parts throw
                                        // NumberFormatException, which the outer catch turns into
                                        // a failed submission.
                                        if (!StringUtils3.isBlank(resolution) && resolution.contains("x")) {
                                            String[] group = resolution.split("x");
                                            width = Integer.parseInt(group[0]);
                                            height = Integer.parseInt(group[1]);
                                        }
                                        String proportion = String.format("?rw=%d&rh=%d&_fileSize=%s&_orientation=1", width, height, attachment.getAtt_dalnetia().getSize());
                                        AlbumItem item = new AlbumItem();
                                        item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                        item.setFromServer(true);
                                        item.setMediaUrl(httpUrl + proportion);
                                        imageItems.add(item);
                                    }
                                }
                            } else {
                                attList.add(attachment);
                            }
                        }
                    }
                    // Videos become attachments through buildVideoAttachment. Every other item
                    // joins imageItems after the cloud images above, so its URL follows theirs in
                    // files_url.
                    if (albumItems != null && !albumItems.isEmpty()) {
                        for (AlbumItem album : albumItems) {
                            if (album.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                                Attachment attachment = buildVideoAttachment(album);
                                attList.add(attachment);
                            } else {
                                imageItems.add(album);
                            }
                        }
                    }
                    fillFilesAndUrls(fieldsMap, filesMap, imageItems);
                    fillContentFields(fieldsMap, contentText, atToText);
                    fillAttachmentJson(fieldsMap, attList);
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUploadFailed("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                        }
                    });
                    return;
                }
                // The prepared maps and attachment list are captured in ReplyLoaderCallbacks, so
                // the result handler sees exactly what was sent even if fields change later.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("url", getSubmitUrl());
                        loaderManager.initLoader(LOADER_REPLY_SUBMIT, args,
                                new ReplyLoaderCallbacks(fieldsMap, filesMap, contentText, atToInfos, attList));
                    }
                });
            }
        }).start();
    }

    /**
     * Copies size, suffix, thumbnail, dimensions, duration, title, otherTag as resid and id as
     * objectId2 into a type-29 video attachment with the current time. Items that fail the check
     * return null.
     */
    private Attachment buildVideoAttachment(AlbumItem item) {
        // only videos already on the server (id set, no local path) become attachments
        if (item != null && !StringUtils3.isBlank(item.getId()) && StringUtils3.isBlank(item.getMediaPath())) {
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            attVideo.setFileLength(item.getSize());
            attVideo.setType(item.getSuffix());
            attVideo.setCoverUrl(item.getThumbPath());
            attVideo.setCreateTime(System.currentTimeMillis());
            attVideo.setVideoHeight(item.getHeight());
            attVideo.setVideoWidth(item.getWidth());
            attVideo.setResid(item.getOtherTag());
            attVideo.setFileTitle(item.getFileTitle());
            attVideo.setVideoLength(item.getDuration());
            attVideo.setObjectId2(item.getId());
            attachment.setAtt_video(attVideo);
            return attachment;
        }
        return null;
    }

    /**
     * Builds a new type-29 attachment from the cloud file's resid, file id, name and suffix plus
     * the fetched cover and duration. The original's cid is not copied. A non-blank size must be a
     * decimal number, or Long.parseLong throws inside submitReply's try block.
     */
    private Attachment buildCloudVideoAttachment(Attachment attachment, long duration, String coverUrl) {
        Attachment videoAttachment = new Attachment();
        videoAttachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
        attVideo.setResid(attDalneTiaFile.getResid());
        attVideo.setObjectId2(attDalneTiaFile.getFileId());
        attVideo.setFileTitle(attDalneTiaFile.getName());
        attVideo.setType(attDalneTiaFile.getSuffix());
        if (!StringUtils3.isBlank(attDalneTiaFile.getSize())) {
            attVideo.setFileLength(Long.parseLong(attDalneTiaFile.getSize()));
        }
        attVideo.setCoverUrl(coverUrl);
        attVideo.setVideoLength(duration);
        videoAttachment.setAtt_video(attVideo);
        return videoAttachment;
    }

    /**
     * Splits images into server URLs and local files. Videos are skipped. Any item from the server
     * or with a URL is appended with a trailing ';', so URLs a and b give "a;b;". A local file
     * larger than 200 KB (204800 bytes) is compressed unless the original was requested: a 300 KB
     * photo is compressed, a 150 KB one is sent as it is.
     */
    private void fillFilesAndUrls(HashMap<String, String> fieldsMap,
                                  HashMap<String, File> filesMap,
                                  List<AlbumItem> albumItems) throws Exception {
        String serverUrls = "";

        for (AlbumItem item : albumItems) {
            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                continue;
            }
            if (item.isFromServer() || !StringUtils3.isBlank(item.getMediaUrl())) {
                serverUrls += item.getMediaUrl() + ";";
            } else {
                File file = new File(item.getMediaPath());
                String mediaPath;
                if (item.isUploadOriginal() || file.length() <= 200 * 1024) {
                    mediaPath = item.getMediaPath();
                } else {
                    mediaPath = ImageUtils.compressPathSmall(context, item.getMediaPath());
                }
                if (!StringUtils3.isEmpty(mediaPath)) {
                    File imageFile = new File(mediaPath);
                    if (imageFile.exists()) {
                        filesMap.put("files", imageFile);
                    }
                }
            }
        }
        // An edit always sends files_url, even when empty. A new reply sends it only when at least
        // one URL was collected.
        if (isEditingReply()) {
            fieldsMap.put("files_url", serverUrls);
        } else if (!StringUtils3.isBlank(serverUrls)) {
            fieldsMap.put("files_url", serverUrls);
        }
    }

    /**
     * A null content is sent as an empty string. atTo and flagInfo are added only when non-empty.
     */
    private void fillContentFields(HashMap<String, String> fieldsMap, String content, String contentAt) throws Exception {
        fieldsMap.put("content", content == null ? "" : content);
        if (!StringUtils3.isEmpty(contentAt)) {
            fieldsMap.put("atTo", contentAt);
        }
        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
    }

    /**
     * An empty or null list adds no attachment field. Otherwise the whole list is serialized as
     * one JSON array.
     */
    private void fillAttachmentJson(HashMap<String, String> fieldsMap,
                                    List<Attachment> attachments)
            throws UnsupportedEncodingException {
        if (attachments != null && attachments.size() != 0) {
            Gson gson = GsonProvider.getGson();
            String attJson = NBSGsonInstrumentation.toJson(gson, attachments);
            fieldsMap.put("attachment", attJson);
        }
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    public void showProgress() {
        if (callback != null) callback.setProgressVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (callback != null) callback.setProgressVisibility(View.GONE);
    }

    /**
     * Forces the keyboard hidden, saves the current text and images as a draft through
     * sendEditorContent, then reports a null result to the host.
     */
    public void closeEditor() {
        if (CommonUtils2.isActivityDestroyed(getActivity())) return;
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        sendEditorContent();
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Reads the child only when it is added. Otherwise it saves empty values, and for a new reply
     * saveDraft("", "", empty list) deletes any stored draft.
     */
    public void sendEditorContent() {
        KeyboardUtils.hide(containerView);
        String replyContent = "";
        String atToNameJson = "";
        ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();
        if (innerEditor != null && innerEditor.isAdded()) {
            replyContent = innerEditor.getReplyContent();
            atToNameJson = innerEditor.getAtToNameJson();
            selectedAlbumItems = new ArrayList<>(innerEditor.getSelectedImages());
        }
        saveDraft(replyContent, atToNameJson, selectedAlbumItems);
    }

    /**
     * A new reply closes straight away and keeps a draft. An edit closes only when its text and
     * images match the original; otherwise confirmDiscardEdit asks first.
     */
    public void handleCloseRequest(String replyContent, List<AlbumItem> mediaItems) {
        if (!isEditingReply()) {
            closeEditor();
            return;
        }
        if (!StringUtils3.isSame(replyContent, editReply.getContent())) {
            confirmDiscardEdit();
            return;
        }
        // Images are compared position by position, so the same images in a new order count as a
        // change and trigger the dialog.
        List<AlbumItem> replyImages = convertTopicImages(editReply.getImg_data());
        if (!isSameMedia(mediaItems, replyImages)) {
            confirmDiscardEdit();
            return;
        }
        closeEditor();
    }

    /**
     * Cancel only dismisses the dialog and keeps the editor open. OK runs closeEditor.
     */
    private void confirmDiscardEdit() {
        CustomerDialog builder = new CustomerDialog(context);
        builder.setMessage("亲，您真的要放弃此次编辑吗？");
        builder.setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOkButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeEditor();
            }
        });
        builder.show();
    }

    /**
     * Skipped while editing or when there is no draftKey. Empty text with no media deletes the
     * draft instead. When content is empty, mediaItems must not be null. If serializing the images
     * fails, the draft is saved with empty image JSON.
     */
    public void saveDraft(String content, String atToName, List<AlbumItem> mediaItems) {
        if (isEditingReply() || StringUtils3.isBlank(draftKey)) {
            return;
        }
        if (StringUtils3.isEmpty(content) && mediaItems.isEmpty()) {
            replyDraftStore.delete(draftKey);
            return;
        }
        String draftJson = "";
        if (mediaItems != null && !mediaItems.isEmpty()) {
            try {
                Gson gson = GsonProvider.getGson();
                draftJson = NBSGsonInstrumentation.toJson(gson, mediaItems);
            } catch (Exception e) {
                e.printStackTrace();
                draftJson = "";
            }
        }
        replyDraftStore.save(draftKey, content, atToName, draftJson);
    }

    /**
     * A null list gives an empty result. Each item carries only fromServer and the URL, matching
     * what isSameMedia compares.
     */
    public List<AlbumItem> convertTopicImages(List<TopicImage> topicImages) {
        List<AlbumItem> albumItems = new ArrayList<>();
        if (topicImages == null) {
            return albumItems;
        }
        for (TopicImage topicImage : topicImages) {
            AlbumItem item = new AlbumItem();
            item.setFromServer(true);
            item.setMediaUrl(topicImage.getImgUrl());
            albumItems.add(item);
        }
        return albumItems;
    }

    /**
     * Two nulls are equal, and one null differs. Otherwise the lists must have the same size and,
     * index by index, equal URL and path. For example, [a, b] against [b, a] is false.
     */
    public boolean isSameMedia(List<AlbumItem> first, List<AlbumItem> second) {
        if (null == first && null == second) {
            return true;
        }
        if (null == first && null != second) {
            return false;
        }
        if (null != first && null == second) {
            return false;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            AlbumItem firstItem = first.get(i);
            AlbumItem secondItem = second.get(i);
            if (!StringUtils3.isSame(firstItem.getMediaUrl(), secondItem.getMediaUrl())) {
                return false;
            }
            if (!StringUtils3.isSame(firstItem.getMediaPath(), secondItem.getMediaPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A video counts as pending while it still has a local path. Any other item counts as pending
     * while it has no URL. A null or empty list has nothing pending.
     */
    public boolean hasUnuploadedMedia(List<AlbumItem> albumItems) {
        if (albumItems == null || albumItems.isEmpty()) return false;
        for (AlbumItem item : albumItems) {
            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                if (!StringUtils3.isBlank(item.getMediaPath())) {
                    return true;
                }
            } else {
                if (StringUtils3.isBlank(item.getMediaUrl())) return true;
            }
        }
        return false;
    }

    /**
     * Called after a successful submission that is not commentType 1, with the attachments that
     * were sent.
     */
    public abstract void onSubmitAttachments(List<Attachment> attachments);

    /**
     * Called when the submission carried exactly one attachment and it is type 19 with a
     * red-packet payload.
     */
    public abstract void onRedPacketReply(AttRedPacket redPacket, ReplyResult replyResult, List<Attachment> attachments);

    /**
     * Builds a local TopicReply so the host can show it without reloading. The id, uuid, images
     * and atTo come from the server, the text and attachments are as submitted, and the author
     * comes from the current account. Top-level replies also get photo, floor and school name, and
     * nested replies get the parent id. The host receives resultStatus 1, the raw JSON and the
     * reply.
     */
    public void applyNewReply(TData<ReplyResult> data, String contentText,
                              List<AtToInfo> atToInfos, List<Attachment> attachments) {
        if (!StringUtils3.isBlank(draftKey)) {
            replyDraftStore.delete(draftKey);
        }
        ReplyResult result = data.getData();
        TopicReply reply = new TopicReply();
        reply.setId(result.getReplyId());
        reply.setContent(contentText);
        reply.setCreate_time(System.currentTimeMillis());
        // The account's uid and puid are parsed as int. A non-numeric or too-large value throws
        // NumberFormatException.
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance()
                .getCurrentAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance()
                .getCurrentAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getCurrentAccount().getName());
        reply.setImg_data(result.getImg_data());
        reply.setAttachment(attachments);
        reply.setUuid(result.getReplyUuid());
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());
            reply.setFloor(result.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance()
                    .getCurrentAccount().getSchoolname());
            reply.setAtTo(result.getAtTo());
        } else {
            reply.setAtTo(result.getAtTo());
            reply.setParent_id(parentReply.getId());
        }
        Bundle args = new Bundle();
        args.putInt("resultStatus", 1);
        args.putString("resultJson", data.getJson());
        args.putParcelable("reply", reply);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sendEditorContent();
        if (callback != null) {
            callback.onResult(args);
        }
    }

    /**
     * Updates editReply in place with the sent text and the server's images, update text, atTo and
     * uuid. With commentType 2, the host gets only the data string from the raw JSON under
     * "reply", and the keyboard and draft steps are skipped. Otherwise it gets the updated
     * editReply.
     */
    private void applyEditedReply(TData<ReplyResult> data, String content, List<Attachment> attachments) {
        if (!StringUtils3.isBlank(draftKey)) {
            replyDraftStore.delete(draftKey);
        }
        editReply.setContent(content);
        editReply.setContentTag(content);
        editReply.setImg_data(data.getData().getImg_data());
        editReply.setUpdateText(data.getData().getUpdateText());
        editReply.setAtTo(data.getData().getAtTo());
        editReply.setAttachment(attachments);
        editReply.setUuid(data.getData().getReplyUuid());
        if (attachments != null && attachments.size() == 1) {
            Attachment first = attachments.get(0);
            if (first.getAttachmentType() == 19
                    && first.getAtt_red_packet() != null) {
                onRedPacketReply(first.getAtt_red_packet(), data.getData(), attachments);
            }
        }
        Bundle args = new Bundle();
        if (commentType == 2) {
            String resultJson = data.getJson();
            if (!TextUtils.isEmpty(resultJson)) {
                try {
                    JSONObject obj = new JSONObject(resultJson);
                    args.putString("reply", obj.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            args.putParcelable("reply", editReply);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sendEditorContent();
        }
        if (callback != null) {
            callback.onResult(args);
        }
    }

    public void onAttachOptionSelected(int titleId, String contentText,
                                       String atToText,
                                       List<AtToInfo> atToInfos,
                                       List<AlbumItem> albumItems,
                                       List<Attachment> attachments) {
        // save editor state first
        storeEditorState(contentText, atToText, atToInfos, albumItems, attachments);
        // The note picker gets both request codes plus the attachments already in attachmentCache.
        // A single note returns under REQUEST_NOTE_SELECT, and a multiple selection under
        // REQUEST_NOTE_HOLDER.
        if (titleId == com.elnoren.mobile.R.string.attach_note) {
            NoteLauncher.startSelectNoteFragment(null, this, REQUEST_NOTE_SELECT, REQUEST_NOTE_HOLDER, attachmentCache.getAttachments());
        } else if (titleId == com.elnoren.mobile.R.string.attach_my) {
            openResourceSelector();
        } else if (titleId == com.elnoren.mobile.R.string.attach_qa) {
            openQaAttachment();
        } else if (titleId == com.elnoren.mobile.R.string.attach_live) {
            openLiveAttachment();
        } else if (titleId == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignInPage();
        } else if (titleId == com.elnoren.mobile.R.string.attach_red_packet) {
            openRedPacketSelector();
        } else if (titleId == com.elnoren.mobile.R.string.attach_grouplist) {
            openGroupPicker();
        } else if (titleId == com.elnoren.mobile.R.string.attach_wechat) {
            openWechatChats();
        } else if (titleId == com.elnoren.mobile.R.string.attach_local_file) {
            // attach_remind has no action. The other branches open a picker whose result submits
            // the state stored above.
            showFileSourcePopup();
        } else if (titleId == com.elnoren.mobile.R.string.attach_remind) {

        } else if (titleId == com.elnoren.mobile.R.string.attach_voice) {
            openVoiceAttachment();
        } else if (titleId == com.elnoren.mobile.R.string.attach_examination) {
            openExaminationPicker();
        } else if (titleId == com.gartetor.R.string.attach_yun_pan) {
            openDalneTia();
        } else if (titleId == com.elnoren.mobile.R.string.attach_linker) {
            openNoteLinker();
        } else if (titleId == com.elnoren.mobile.R.string.attach_location) {
            openLocationPicker();
        } else if (titleId == com.elnoren.mobile.R.string.attach_voice_input) {
            requestVoiceInputPermission();
        }
    }

    /**
     * Bridge from the child editor: close requests, voice replies, plain submits, anonymity
     * changes and attachment-menu taps.
     */
    public ReplyEditorFragment.ReplySubmitListener innerCallback = new ReplyEditorFragment.ReplySubmitListener() {
        public void onMediaUpdated(String content, List<AlbumItem> mediaItems) {
            handleCloseRequest(content, mediaItems);
        }

        // Type 2 appends the recognized text to the stored content and sends it without audio: "Hi
        // " plus "there" becomes "Hi there". Other types upload the audio file first through
        // saveVoiceAttachment.
        public void onVoiceReply(int type, File voiceFile, String voiceText, long duration,
                                 String contentText, String atToText, List<AtToInfo> atToInfos,
                                 List<AlbumItem> albumItems, List<Attachment> attachments) {
            storeEditorState(contentText, atToText, atToInfos, albumItems, attachments);
            if (type == 2) {
                submitReply(BaseReplyEditorFragment.this.contentText + voiceText, BaseReplyEditorFragment.this.atToText,
                        BaseReplyEditorFragment.this.atToInfos, BaseReplyEditorFragment.this.albumItems,
                        BaseReplyEditorFragment.this.attachments);
            } else {
                saveVoiceAttachment(voiceFile, voiceText, duration);
            }
        }

        @Override
        public void onSubmit(String content, String atToNameJson,
                            List<AtToInfo> atToInfos, List<AlbumItem> selectedAlbumItems, List<Attachment> attachments) {
            // Stores the state and then sends the same values. Later picker results start from
            // this stored state.
            storeEditorState(content, atToNameJson, atToInfos, selectedAlbumItems, attachments);
            submitReply(content, atToNameJson, atToInfos, selectedAlbumItems, attachments);
        }

        public void onAnonymityChanged(boolean checked) {
            // The flag is kept here and forwarded to the host through EditorCallback.setAnonymous.
            anonymous = checked;
            if (callback != null) {
                callback.setAnonymous(checked);
            }
        }

        @Override
        public void onSubmitWithMenuType(int buttonResId, String content,
                                String nameJson, List<AtToInfo> atToInfos,
                                List<AlbumItem> albumItems, List<Attachment> attachments) {
            onAttachOptionSelected(buttonResId, content, nameJson, atToInfos, albumItems, attachments);
        }
    };


    /**
     * Copies the text and mention text. Album items and attachments are copied into the existing
     * lists, so other references to those fields stay valid.
     */
    private void storeEditorState(String contentText, String atToText,
                                  List<AtToInfo> atToInfos,
                                  List<AlbumItem> albumItems,
                                  List<Attachment> attachments) {
        this.contentText = contentText;
        this.atToText = atToText;
        this.albumItems.clear();
        if (albumItems != null && !albumItems.isEmpty()) {
            this.albumItems.addAll(albumItems);
        }
        this.attachments.clear();
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.addAll(attachments);
        }
        atToInfos.clear();
        if (atToInfos != null && !atToInfos.isEmpty()) {
            this.atToInfos = atToInfos;
        }
    }

    /**
     * A null or empty result does nothing. Otherwise resources are converted, with null results
     * dropped, merged, and sent together with the stored state.
     */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resources) {
            if (null != resources && !resources.isEmpty()) {
                List<Attachment> attachments = buildResourceAttachments(resources);
                addAttachments(attachments);
                submitReply(contentText, atToText, atToInfos, albumItems, BaseReplyEditorFragment.this.attachments);
            }
        }
    };

    /**
     * Only code 14720 is handled. It carries a cloud-file list as JSON under "value", which is
     * parsed for the current account. Missing extras or a null parse result send nothing.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int code, Bundle extras) {
            if (code == 14720) {
                if (extras == null) {
                    return;
                }
                String resultJson = extras.getString("value");
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileHelper.parseFileList(resultJson, AccountManager.getInstance().getCurrentAccount());
                if (dalneTiaFiles == null) {
                    return;
                }
                List<Attachment> attachments = DalneTiaFileHelper.toAttachments(dalneTiaFiles);
                addAttachments(attachments);
                submitReply(contentText, atToText, atToInfos, albumItems, BaseReplyEditorFragment.this.attachments);
            }

        }
    };

    /**
     * Holds one submission's prepared request and the values that were sent, so the result
     * handlers use that submission's data rather than fragment fields that later pickers may
     * change.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public String contentText;
        public List<AtToInfo> atToInfos;
        public List<Attachment> attachments;

        public ReplyLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, String contentText,
                                    List<AtToInfo> atToInfos, List<Attachment> attachments) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.contentText = contentText;
            this.atToInfos = atToInfos;
            this.attachments = attachments;
        }

        /**
         * The Bundle from submitReply already holds the URL, and the two maps are added as
         * Serializable values. Any other id yields no loader.
         */
        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_SUBMIT) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader<>(context, args, ReplyResult.class);
            }
            return null;
        }

        /**
         * Progress is hidden and the loader destroyed first, so the result is handled once and the
         * next submitReply starts a new loader.
         */
        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader,
                                   final TData<ReplyResult> data) {
            hideProgress();
            loaderManager.destroyLoader(LOADER_REPLY_SUBMIT);
            // A result of 1 means success. commentType 1 goes straight to applyNewReply. Other
            // types need a non-zero reply id unless commentType is 2. They then clear the input
            // and draft, call the red-packet and attachment hooks, and branch on isEditingReply.
            if (data.getResult() == 1) {
                if (commentType == 1) {
                    applyNewReply(data, contentText, atToInfos, attachments);
                } else {
                    submitUuid = null;
                    if (commentType != 2 && (data.getData() == null || data.getData().getReplyId() == 0)) {
                        onUploadFailed("服务器未返回数据");
                        return;
                    }
                    onSubmitSuccess(data.getMsg());
                    if (attachments != null && attachments.size() == 1) {
                        Attachment attachment = attachments.get(0);
                        if (attachment.getAttachmentType() == 19
                                && attachment.getAtt_red_packet() != null) {
                            onRedPacketReply(attachment.getAtt_red_packet(), data.getData(), attachments);
                        }
                    }
                    onSubmitAttachments(attachments);
                    if (!isEditingReply()) {
                        applyNewReply(data, contentText, atToInfos, attachments);
                    } else {
                        applyEditedReply(data, contentText, attachments);
                    }
                }
            } else {
                // A failure with no server message shows a fixed fallback message.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                onUploadFailed(errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }
    }

    /**
     * Uploads the audio through the cloud-disk helper. On status 1 with an object id, it builds a
     * type-26 voice attachment pointing to that object, adds it through queueAttachment and sends
     * with the recognized text appended to the stored content. Any other outcome fails with a
     * fixed message.
     */
    private void saveVoiceAttachment(final File audioFile, final String voiceText, final long duration) {
        String aidName = audioFile.getPath();
        // Takes the text after the last dot: "1700.amr" gives "amr". With no dot, lastIndexOf
        // returns -1 and the whole path is used.
        final String format = aidName.substring(aidName.lastIndexOf(".") + 1);
        ServiceHub.getDalneTiaHelper().uploadFile(audioFile, new HashMap<String, String>(), new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onResult(com.gartetor.loader.Result result) {
                if (result.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                    if (dalneTiaFile1 == null || StringUtils2.isEmpty(dalneTiaFile1.getObjectId())) {
                        onUploadFailed("上传失败!");
                        return;
                    }
                    AttVoice attVoice = new AttVoice();
                    attVoice.setFileLength(audioFile.length());
                    // Milliseconds become whole seconds with at least 1: 60000 gives 60 and 999
                    // gives 1.
                    long durationSeconds = duration / 1000;
                    if (durationSeconds <= 0) durationSeconds = 1;
                    attVoice.setVoiceLength(durationSeconds);
                    attVoice.setUrl("");
                    attVoice.setObjectId("");
                    attVoice.setObjectId2(dalneTiaFile1.getObjectId());
                    attVoice.setFileTitle(audioFile.getName());
                    attVoice.setType(format);
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(26);
                    attachment.setAtt_voice(attVoice);
                    attachment.setCid(UUID.randomUUID().toString());
                    queueAttachment(attachment);
                    submitReply(contentText + voiceText, atToText, atToInfos, albumItems, attachments);
                } else {
                    onUploadFailed("上传失败!");
                }
            }
        });
    }

    /**
     * Resets the submitting flag, enables the child's submit button again, shows any non-empty
     * message and hides progress. innerEditor must be non-null when this runs.
     */
    public void onUploadFailed(String msg) {
        submitting = false;
        innerEditor.enableSubmit();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils2.show(context, msg);
        }
        if (callback != null) {
            callback.setProgressVisibility(View.GONE);
        }
    }

    /**
     * Drops each incoming attachment that compareTo reports as matching one already stored, then
     * appends the rest. It removes items from the caller's list, so that list must be mutable.
     * Incoming items are not compared with each other. For example, stored [A] with incoming [A',
     * B], where A' matches A, gives [A, B].
     */
    public void addAttachments(List<Attachment> attachments) {
        Iterator<Attachment> iterator = attachments.iterator();
        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            for (Attachment attachment1 : this.attachments) {
                if (attachment1.compareTo(attachment)) {
                    iterator.remove();
                    break;
                }
            }
        }
        this.attachments.addAll(attachments);
    }

}
