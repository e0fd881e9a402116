/*
 * Hosts the screen for writing a group topic: a new one, an edit of an existing one, a resumed
 * draft, or a forward to chosen groups. parseIntent turns the launch bundle, a cached topic and
 * any stored draft into fields. initContent then attaches a NoteEditorFragment, wires its
 * callbacks and starts a timer that keeps saving drafts through TopicHistoryDao. On finish, the
 * editor's data and label ids become a request map, embedded images are uploaded, and
 * TopicDetailViewModel sends it. Static observer and task classes handle the reply, clear the
 * draft, post EventBus refresh events and close the screen.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.DestinationInfo4Group;
import com.elnoren.mobile.forward.FormParams4Group;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceCircle;
import com.elnoren.mobile.forward.SourceInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.note.bean.ListTagInfo;
import com.elnoren.mobile.note.bean.TagsHeadInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.list.KeyboardUtils;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.Resource2;
import app.editor.StringCallback;
import app.live.AttachMenuProvider;
import app.live.HtmlEditorManager;
import note.editor.NoteEditorFragment;
import app.cache.store.Logger2;
import app.config.ApiHosts;
import app.api.ApiUrls;
import app.attachment.videoupload.VoiceUploadManager;
import app.popup2.CacheManager;
import app.swipeback.PopupManager;
import app.cloud.audio.DalneTiaFileHelper;
import app.datalist.ListRequestCodes;
import app.mobile.study.forward.TopicSubmitter;
import app.group.cache.TopicHistoryDao;
import group.topic.detail.ForwardManager;
import group.topic.detail.TopicTagsInfoFragment;
import group.topic.model.FolderModeHolder;
import group.topic.model.TopicListQuery;
import group.topic.model.TopicTagsHolder;
import app.group.recyclebin.CourseGroupClassHelper;
import app.group.topic.GroupRepository;
import note.detail.BottomMenuDialog;
import app.mobile.study.record.TopicRecordHelper;
import app.course.track.GroupLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in public fields shared by the activity, its anonymous callbacks and the static
 * nested observer classes, which reach it through an explicit owner reference. The timer and the
 * editor's string callbacks post back through handler before they touch these fields.
 */
@NBSInstrumented
public class CreateTopicActivityNew extends BaseActivity {

    /**
     * Request codes for startActivityForResult that onActivityResult matches on, so each must stay
     * distinct from the others. The three attachment codes are handled the same way, and the two
     * label codes both feed updateLabels.
     */
    public static final int REQUEST_ATTACHMENT_PICK = 61217;
    public static final int REQUEST_WEB_ATTACHMENT = 65320;
    //跳转到打卡webview
    public static final int REQUEST_PUNCH_ATTACHMENT = 65321;

    public static final int REQUEST_EXTRA_ATTACHMENT = 61221;
    public static final int REQUEST_SELECT_FILE = 65298;

    /**
     * 编辑标签详情
     */
    public static final int REQUEST_ADD_LABEL = 28931;
    public static final int REQUEST_SELECT_LABELS = 4065;

    /**
     * Keys read from the bundle stored under ARGS_KEY in the launch intent. FORWARD_TEXT_KEY is
     * read from the intent itself, and TOPIC_KEY names the CacheManager entry that carries the
     * topic being edited.
     */
    public static final String ARGS_KEY = "args";
    public static final String GROUP_INFO_KEY = "groupInfo";
    public static final String FROM_KEY = "from";
    public static final String FORWARD_TEXT_KEY = "forwardText";
    public static final String GROUP_ID_KEY = "groupId";
    public static final String GROUP_BBS_ID_KEY = "groupBBSId";
    public static final String TOPIC_KEY = "topic";
    public static final String TOPIC_ID_KEY = "topicId";
    public static final String UUID_KEY = "uuid";
    public static final String FOLDER_KEY = "folder";
    public static final String COURSE_GROUP_CLASS_KEY = "courseGroupClassInfo";
    public static final String CHAPTER_DISCUSS_KEY = "chapterDiscuss";
    /**
     * Values compared with the int stored under FROM_KEY. parseIntent branches on the first three.
     * Other values, including the draft-history request code and 20, take the default path, which
     * builds a Group from the id strings when none was parcelled.
     */
    public static final int FROM_GROUP = 1;
    public static final int FROM_TOPIC_EDIT = 2;
    public static final int FROM_FORWARD = 3;
    public static final int FROM_CHAPTER = 4;

    /**
     * The topic being edited, taken from CacheManager. Null at launch means a new topic, though
     * submit logic checks isNewTopic rather than this field.
     */
    public Topic topic = null;
    /**
     * Topic uuid passed in the args in edit mode; parseIntent copies it onto topic.
     */
    public String uuid = null;

    public String focusPosition;
    public int fromType;
    public Group group;
    public ChapterDiscuss chapterDiscuss;
    public TopicTagsInfo selectedLabel;
    public String headTitle;
    public CourseGroupClassItem courseGroupClass;
    public Attachment historyAttachment;
    public String chapterId;
    /**
     * chapterId and describes come from a chapter discussion or a restored draft; submitTopic
     * sends describes only together with a non-empty chapterId.
     */
    public String describes;
    public String tags;
    public String folderId;
    // parent folder uuid
    public String folderUuid = "";
    /**
     * Target folder from the args. Its id and uuid are copied into folderId and folderUuid, and
     * submitTopic sends folder_uuid in preference to folderId when both are set.
     */
    public TopicFolder folder;

    public CToolbar toolbar;
    public ActionView rightAction;
    public TextView titleView;
    public TextView loadingText;
    public View loadingView;

    public BottomMenuDialog popupWindow;

    public TopicDetailViewModel topicDetailViewModel;
    /**
     * Main-thread handler. Timer ticks, editor string callbacks and the delayed finish tasks post
     * through it, so views and fields are changed on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Bundle activityArgs;

    /**
     * Attachment menu entries handed to the editor; initToolList builds them once and keeps an
     * existing non-empty array.
     */
    public int[] toolList = null;
    public NoteEditorFragment editorFragment;

    /**
     * Draft store, created in onCreate before parseIntent reads from it. Drafts are keyed by
     * account uid, group id, bbsid and uuid.
     */
    public TopicHistoryDao draftManager;
    /**
     * Draft found at launch for the cached topic's uuid. When present it seeds the editor text,
     * folder, tags, chapter fields and the saved attachment, and decides isNewTopic.
     */
    public TopicHistory topicHistory;

    /**
     * True when submitting creates a topic rather than editing one. It is decided in parseIntent
     * and stored in drafts as isEdit 0, which is how a resumed draft restores it.
     */
    public boolean isNewTopic = false;
    /**
     * Last attachment the editor reported. Drafts store it, so a draft holding only an attachment
     * still counts as having content; it is cleared on page change and once a voice upload is
     * queued.
     */
    public Attachment tempAttachment;

    public String extraParams;
    /**
     * Forwarded pictures, handed to the editor's bundle when present.
     */
    public ArrayList<ForwardPictureInfo> pictureList = null;

    public GroupModel groupModel;
    public TopicSubmitter topicSubmitter;
    public ForwardManager shareHelper;
    public String forwardText;
    public ForwardParams forwardParams;
    /**
     * Destination groups for a forward. In forward mode parseIntent replaces this list with the
     * one from the args, and a single entry also becomes group.
     */
    public ArrayList<Group> selectedGroups = new ArrayList<>();
    /**
     * Auto-save timer. It is cancelled before a draft is deleted or explicitly saved, and in
     * onDestroy, so no later tick writes a draft back.
     */
    public Timer timer;
    public Map<String, String> extraParamsMap = new HashMap<>();
    /**
     * Labels chosen on the label picker screen. When non-empty they replace the group's circle
     * labels as the source for the label list stored in drafts.
     */
    public List<TopicTagsInfo> labelList;

    /**
     * Set from the editor panel's toggle; submitTopic sends it as anonymous "1" or "0".
     */
    public boolean anonymous = false;

    public String userId;

    public NBSTraceUnit traceUnit;

    /**
     * Cancels auto-save first, so a pending tick can't re-create the draft about to be removed. It
     * then deletes the current account's draft for this group and uuid, but only if one exists.
     * group must be non-null.
     */
    private void deleteDraftById(String uuid) {
        if (null != timer) {
            timer.cancel();
        }
        if (draftManager.getTopic(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid(), uuid) != null) {
            draftManager.deleteTopic(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid(), uuid);
        }
    }

    /**
     * Asks before discarding a stored draft. Confirming deletes it, posts a Topic_Draft list query
     * so draft lists can refresh, and closes the screen; cancel only closes the dialog.
     */
    private void showDraftDialog(final String uuid) {

        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.topiclist_nothing_hint_give));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        dialog.dismiss();
                    }
                });
        dialog.setOkButton(getString(R.string.topiclist_nothing_hint_giveUp),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        dialog.dismiss();
                        deleteDraftById(uuid);
                        EventBus.getDefault().post(new TopicListQuery("Topic_Draft"));
                        finish();
                    }
                });
        dialog.show();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 发表过程中，状态切换
     */
    private void switchLoadingState(int state) {
        // State 0 marks a submit in progress: the finish action is disabled, the keyboard hidden
        // and the overlay shown. Any other value (callers pass 8) undoes the disabling and hides
        // the overlay.
        if (state == 0) {
            loadingText.setText(R.string.add_topic_tip);
            setSubmitEnabled(false);
            hideKeyboard();
            showLoading();
        } else {
            setSubmitEnabled(true);
            hideLoading();
        }
    }

    /**
     * Forwards toolbar, back and timer actions to the editor; onEditorData switches on the same
     * codes, with 0 for close, 1 for publish and 2 for auto-save. Only action 1 goes through
     * requestEditorData, whose second argument is true when the screen came from the draft
     * history. Before the editor exists the call does nothing.
     */
    private void dispatchEditorAction(int action) {
        if (editorFragment != null) {
            // 1：完成
            if (action == 1) {
                editorFragment.requestEditorData(action, fromType == ListRequestCodes.REQUEST_TOPIC_HISTORY);
            } else {
                editorFragment.handleAction(action);
            }
        }
    }

    /**
     * The left action behaves like back; the right action asks the editor for its data so it can
     * be published.
     */
    public CToolbar.OnActionClickListener toolbarListener =
            new CToolbar.OnActionClickListener() {

                @Override
                public void onActionClick(CToolbar bar, View target) {
                    if (target == toolbar.getLeftAction()) {
                        onBackPressed();
                    } else if (target == rightAction) {
                        dispatchEditorAction(1);
                    }
                }
            };

    /**
     * Back does not finish the activity directly. It hides the keyboard and sends action 0, so the
     * close menu or the draft dialog decides whether the screen closes.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        dispatchEditorAction(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap creation; the end hook is called on both the early-exit path and the
        // normal path.
        NBSTraceEngine.startTracing(CreateTopicActivityNew.class.getName());
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(10);

        // The view models and the draft store must exist before parseIntent, which reads drafts
        // and, in edit mode, starts loadTopicBody through topicDetailViewModel.
        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        draftManager = TopicHistoryDao.create(this);

        setContentView(R.layout.activity_crt_topic_new);
        // Views are bound before parseIntent, so that initContent and later callbacks can use the
        // toolbar and the loading overlay.
        initViews();
        StatusBarHelper.with(this).setLightMode(false);
        // parseIntent returns true when the screen can't work: there is no args bundle, or there
        // is no group with an id or a bbsid. The activity then finishes without adding the editor.
        if (parseIntent()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initContent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction2();
        rightAction.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        toolbar.setOnActionClickListener(toolbarListener);
    }

    /**
     * Builds the editor first and the title after it. Because updateTitle runs last, its enabled
     * state for the finish action replaces the one showEditorFragment sets when a draft attachment
     * is restored. Outside edit mode the right action is given the finish label.
     */
    private void initContent() {
        noopInit();
        setupEditor();
        updateTitle();
        if (fromType != FROM_TOPIC_EDIT) {
            rightAction.setActionText(R.string.pcenter_notes_edit_finish);
        }
    }

    private void noopInit() {

    }

    /**
     * A custom head title takes priority. Otherwise new topics start with submit disabled and
     * edits start with it enabled.
     */
    private void updateTitle() {
        if (!TextUtils.isEmpty(headTitle)) {
            titleView.setText(headTitle);
            setSubmitEnabled(false);
        } else {
            if (isNewTopic) {
                titleView.setText(getString(R.string.topiclist_createTopic));
                setSubmitEnabled(false);
            } else {
                titleView.setText(getString(R.string.topiclist_editTopic));
                setSubmitEnabled(true);
            }
        }
    }

    /**
     * The colors are ARGB values: opaque blue when enabled and opaque gray when disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        rightAction.setBackgroundColor(Color.TRANSPARENT);
        rightAction.setEnabled(enabled);
        if (enabled) {
            rightAction.setTextColor(0xFF0099FF);
        } else {
            rightAction.setTextColor(0xFF666666);
        }
    }

    /**
     * Fills fields from the launch intent and returns true when the activity should close. Order
     * matters for isNewTopic. It first follows whether a topic was cached, then a matching draft
     * overrides it with its isEdit flag, and finally edit mode forces it to false.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        activityArgs = intent.getBundleExtra(ARGS_KEY);
        if (activityArgs == null) {
            return true;
        }

        group = activityArgs.getParcelable(GROUP_INFO_KEY);
        selectedLabel = activityArgs.getParcelable("createTopicLable");
        headTitle = activityArgs.getString("createTopicHeadTitle");
        forwardText = intent.getStringExtra(FORWARD_TEXT_KEY);
        // The topic travels through CacheManager rather than the bundle. The entry is removed once
        // read, so a later launch starts without it.
        Object obj = CacheManager.getInstance().get(TOPIC_KEY);
        if (obj != null) {
            topic = (Topic) obj;
            CacheManager.getInstance().remove(TOPIC_KEY);
        } else {
            GroupLogger.logEvent(4);
        }

        focusPosition = activityArgs.getString("focusPosition");
        folder = activityArgs.getParcelable(FOLDER_KEY);
        if (folder != null) {
            // Concatenating with an empty string turns the numeric folder id into text for
            // folderId.
            folderId = "" + folder.getId();
            if (!TextUtils.isEmpty(folder.getFolder_uuid())) {
                folderUuid = folder.getFolder_uuid();
            }
        }
        courseGroupClass = activityArgs.getParcelable(COURSE_GROUP_CLASS_KEY);
        if (courseGroupClass != null) {//本地保存里的tag
            tags = getCourseClassName();
        }
        isNewTopic = topic == null;
        fromType = activityArgs.getInt(FROM_KEY);
        chapterDiscuss = activityArgs.getParcelable(CHAPTER_DISCUSS_KEY);
        if (chapterDiscuss != null) {
            chapterId = chapterDiscuss.getChapterId();
            describes = chapterDiscuss.getJsonExtra();
        }
        // A draft can only be found for a cached topic, looked up by the topic's uuid and the
        // group's ids.
        if (group != null && topic != null) {
            topicHistory = draftManager.getTopic(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(),
                    group.getBbsid(), topic.getUuid());
        }

        // Both branches restore folder, tags, chapter data, the edit flag and any saved attachment
        // from the draft. These take precedence over the folder and tag values read from the args
        // above.
        if (fromType == ListRequestCodes.REQUEST_TOPIC_HISTORY) {
            if (topicHistory != null) {
                folderId = topicHistory.getmFordId();
                folderUuid = topicHistory.getFolder_uuid();
                tags = topicHistory.getTags();
                chapterId = topicHistory.getChapterId();
                describes = topicHistory.getDescribes();
                isNewTopic = topicHistory.getIsEdit() == 0;
                historyAttachment = loadTempAttachment(topicHistory);
            }
        } else {
            if (topicHistory != null) {
                folderId = topicHistory.getmFordId();
                folderUuid = topicHistory.getFolder_uuid();
                tags = topicHistory.getTags();
                chapterId = topicHistory.getChapterId();
                describes = topicHistory.getDescribes();
                isNewTopic = topicHistory.getIsEdit() == 0;
                historyAttachment = loadTempAttachment(topicHistory);
            }
        }
        // From a group without a parcelled Group, a minimal one is built from the id and bbsid
        // strings and written back into activityArgs.
        if (fromType == FROM_GROUP) {
            if (group == null) {
                String groupId = activityArgs.getString(GROUP_ID_KEY);
                String groupBBSId = activityArgs.getString(GROUP_BBS_ID_KEY);
                group = new Group();
                group.setId(groupId);
                group.setBbsid(groupBBSId);
                activityArgs.putParcelable(GROUP_INFO_KEY, group);
            }
        } else if (fromType == FROM_TOPIC_EDIT) {
            // Edit mode needs topicId to be a decimal number, because Long.valueOf throws
            // NumberFormatException otherwise. The full body is then fetched asynchronously by
            // loadTopicBody.
            isNewTopic = false;
            if (topic == null) {
                topic = new Topic();
            }
            String topicId = activityArgs.getString(TOPIC_ID_KEY);
            uuid = activityArgs.getString(UUID_KEY);
            topic.setUuid(uuid + "");
            topic.setId(Long.valueOf(topicId));
            loadTopicBody();
        } else if (fromType == FROM_FORWARD) {
            // Forward mode creates the submitter and its callback before any submit can happen.
            // With exactly one destination that group becomes group; with several, group must come
            // from the args or the final check reports failure.
            topicSubmitter = new TopicSubmitter(this);
            shareHelper = new ForwardManager();
            initForwardCallback();
            forwardParams = activityArgs.getParcelable("forwardParams");
            selectedGroups = activityArgs.getParcelableArrayList("selectedGroups");
            pictureList = activityArgs.getParcelableArrayList("pictureList");
            if (selectedGroups != null && selectedGroups.size() == 1) {
                group = selectedGroups.get(0);
            }
        } else {
            if (group == null) {
                String groupId = activityArgs.getString(GROUP_ID_KEY);
                String groupBBSId = activityArgs.getString(GROUP_BBS_ID_KEY);

                group = new Group();
                group.setId(groupId);
                group.setBbsid(groupBBSId);

                activityArgs.putParcelable(GROUP_INFO_KEY, group);
            }
        }
        // For example, id "12" with an empty bbsid gives false and the screen stays open. Both ids
        // empty, or no group at all, gives true.
        return group == null || TextUtils.isEmpty(group.getId()) && TextUtils.isEmpty(group.getBbsid());
    }

    /**
     * Handles the results of topicSubmitter.submit, which only exists in forward mode.
     */
    private void initForwardCallback() {
        topicSubmitter.setCallback(new TopicSubmitter.SubmitCallback() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Result result) {
                // Resets the loading state and refreshes the shared group list. It then opens
                // sharing when the first selected group is a course group per isCourseGroup, and
                // forwarding otherwise.
                switchLoadingState(8);
                GroupManager.getInstance(CreateTopicActivityNew.this).refresh();
                // 跳转到转发到对话界面
                if (!selectedGroups.isEmpty() && isCourseGroup(selectedGroups.get(0))) {
                    new ForwardManager().shareGroups(CreateTopicActivityNew.this, selectedGroups);
                } else {
                    new ForwardManager().forwardGroups(CreateTopicActivityNew.this, selectedGroups);
                }

                // Reads data.id from the raw JSON reply. A missing or unparsable body leaves 0,
                // and the exception is only printed.
                long topicId = 0;
                try {
                    String responseString = result.getRawData();
                    JSONObject topicObject = new JSONObject(responseString).optJSONObject("data");
                    if (topicObject != null) {
                        topicId = topicObject.optLong("id"); // 新创建的topic的id
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The caller receives RESULT_OK with the server message, or a default success
                // text, under the success extra.
                String msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = getString(R.string.forward_successful);
                }
                Intent data = new Intent();
                data.putExtra("success", msg);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(Result result) {
                // Failure shows a toast with the server message or a fallback, and the screen
                // stays open.
                String msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "发表失败";
                }
                ToastUtils2.showError(CreateTopicActivityNew.this, msg);
            }
        });
    }

    /**
     * Looks up the group for the chapter discussion's bbsid. On result 1 it stores the group in
     * the args and builds the content; any other result closes the screen.
     */
    private void loadChapterGroup() {
        GroupRepository.getInstance().loadGroupByBbsid(chapterDiscuss.getBbsid(), 256, new HashMap())
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> resource) {
                        if (resource.isSuccess()) {
                            TData<Group> result = resource.data;
                            if (result != null) {
                                if (result.getResult() == 1) {
                                    Group data = result.getData();
                                    if (data == null) {
                                        finish();
                                    }
                                    group = data;
                                    activityArgs.putParcelable(GROUP_INFO_KEY, group);
                                    initContent();
                                } else {
                                    finish();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reloads group and puts the fresh copy into selectedGroups at the same index, keeping the
     * isCreater flag of the old entry. A group that is not yet in the list is appended.
     */
    private void refreshSelectedGroup() {
        groupModel.loadGroup(userId, group.getId(), 256, null)
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> resource) {
                        if (resource.isSuccess()) {
                            TData<Group> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                Group data = result.getData();
                                boolean found = false;
                                for (int i = 0; i < selectedGroups.size(); i++) {
                                    Group item = selectedGroups.get(i);
                                    if (data.getId().equals(item.getId())) {
                                        selectedGroups.remove(item);
                                        data.setIsCreater(item.getIsCreater());
                                        selectedGroups.add(i, data);
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    selectedGroups.add(data);
                                }
                                if (selectedGroups != null) {
                                    selectedGroups.size();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the unsent attachment saved in a draft, and returns null when the draft has no
     * attachment string. For voice attachments whose local file still exists and is non-empty, the
     * file size and duration are read again from disk. If the file is missing, the stored values
     * are kept.
     */
    private Attachment loadTempAttachment(TopicHistory topicHistory) {
        Attachment attachment = null;
        if (!StringUtils3.isBlank(topicHistory.getTempAttachment_str())) {
            attachment = topicHistory.getTempAttachment();
            // 26：语音
            if (attachment.getAttachmentType() == 26) {
                String localPath = attachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isBlank(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        attachment.getAtt_voice().setFileLength(file.length());
                        long voiceLength = getVoiceDuration(file);
                        attachment.getAtt_voice().setVoiceLength(voiceLength);
                    }
                }
            }
        }
        return attachment;
    }

    /**
     * 语音时长（秒）
     */
    private long getVoiceDuration(File file) {
        // Prepares the file synchronously and converts milliseconds to whole seconds by integer
        // division, so 65400 ms gives 65. An IOException gives 0.
        MediaPlayer player = new MediaPlayer();
        int duration;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            duration = 0;
        }
        return duration;
    }


    /**
     * Tag text that CourseGroupClassHelper builds from courseGroupClass; it is stored in tags and
     * sent on submit.
     */
    private String getCourseClassName() {
        return CourseGroupClassHelper.getTags(courseGroupClass, 0);
    }

    /**
     * Assembles the editor's arguments and attaches it. The editor data comes from the restored
     * draft (its title and rich content are written onto topic first), else from topic, else a
     * blank EditorData. Its id is the draft key and, for new topics, the uuid sent to the server.
     */
    private void showEditorFragment() {
        initToolList();
        Bundle bundle = new Bundle();
        bundle.putIntArray("list_tools", toolList);
        bundle.putParcelable("groupInfo", group);
        EditorData editorData = null;
        if (topic != null) {
            if (topicHistory != null) {
                updateEditorData(topicHistory.getTitle() + "", topicHistory.getRtfContent() + "");
                editorData = topic.getEditorData();
            } else {
                editorData = topic.getEditorData();
            }
        }

        if (editorData == null) {
            // A blank editor keeps the topic's uuid when there is one, so drafts and edits stay
            // keyed to that topic; otherwise a random UUID is used.
            editorData = new EditorData();
            if (topic != null && !TextUtils.isEmpty(topic.getUuid())) {
                editorData.setId(topic.getUuid());
            } else {
                editorData.setId(UUID.randomUUID().toString());
            }
        }

        // A restored attachment counts as content, so submitting is allowed.
        if (historyAttachment != null) {
            setSubmitEnabled(true);
            bundle.putParcelable("tempAttachment", historyAttachment);
        }

        bundle.putString("focusPosition", focusPosition);
        bundle.putParcelable("editorData", editorData);

        // Forward mode passes the source attachments, pictures and forwarded text. forwardParams
        // and its attachment list must be non-null here, because addAll throws on null. Other
        // modes pass the group's circle labels as JSON for the label option.
        if (fromType == FROM_FORWARD) {
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            attachmentList.addAll(forwardParams.getAttachmentList());
            bundle.putParcelableArrayList("listAttachment", attachmentList);
            if (pictureList != null) {
                bundle.putParcelableArrayList("pictureList", pictureList);
            }
            if (!TextUtils.isEmpty(forwardText)) {
                bundle.putString("content", forwardText);
            }
            bundle.putParcelable("editorData", editorData);
        } else if (group != null) {
            bundle.putString("labelTag", buildLabelJson(group.getCircleLabel()));
        }
        editorFragment = new NoteEditorFragment(bundle);
        setEditorListener(editorFragment);
        // commitAllowingStateLoss lets the add go through even after the state was saved. The
        // callback and auto-save start only after the fragment exists, because both call into
        // editorFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commitAllowingStateLoss();
        initListener();

        startAutoSave();
    }


    /**
     * Wires editor events back to the activity. onEditorData switches on the request code, and
     * onStateChanged decides how closing ends.
     */
    private void initListener() {
        editorFragment.setEditorCallback(new NoteEditorFragment.EditorCallback() {
            @Override
            public void onAttachmentError(int code, String message) {

            }

            @Override
            public void onDirtyChanged(boolean dirty) {
            }

            @Override
            public void onTextAdded(String stage) {
                // Taps within one second of the previous one are ignored, so a double tap can't
                // open two pages.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                switch (stage) {
                    // BUTTON_OPEN creates a new label. BUTTON_EDIT opens the label picker, whose
                    // result comes back as REQUEST_SELECT_LABELS.
                    case "BUTTON_OPEN":
                        openNewTagPage(null);

                        break;
                    case "BUTTON_EDIT":
                        if (group == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("groupInfo", group);
                        ActivityLauncher
                                .startFragmentForResult(CreateTopicActivityNew.this,
                                        TopicTagsInfoFragment.class, bundle, REQUEST_SELECT_LABELS);
                        break;
                }
            }

            @Override
            public void onFinishEditing() {

            }

            @Override
            public void onEditorData(EditorData editorData, boolean text, int request) {
                switch (request) {
                    // 关闭
                    case 0: {
                        // Close requests within half a second of each other are dropped, so the
                        // menu isn't opened twice.
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        showCloseMenu(editorData);
                    }
                    break;
                    // 自动保存
                    case 2: {
                        // The auto-save path: saveDraft with save true stores the draft quietly
                        // and leaves the screen open.
                        saveDraft(editorData, true);
                    }
                    break;
                    // 完成
                    case 1: {
                        // The publish checks run in order: the editor's text flag, unfinished
                        // voice or video uploads, then a required title when a custom head title
                        // is set. The first check that fails shows a tip, and nothing is sent.
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        if (text) {
                            ToastUtils2.showTip(CreateTopicActivityNew.this, getString(R.string.topiclist_send_wirte));
                            return;
                        }

                        if (hasPendingMedia(editorData)) {
                            ToastUtils2.showTip(CreateTopicActivityNew.this, getString(R.string.topiclist_send_topic_files));
                            return;
                        } else if (!TextUtils.isEmpty(headTitle) && TextUtils.isEmpty(editorData.getTitle())) {
                            ToastUtils2.showTip(CreateTopicActivityNew.this, getString(R.string.topic_create_not_title));
                        } else {
                            publishTopic(editorData);
                        }
                    }
                    break;
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
                if (attachment != null) {
                    // Only the most recent non-null attachment is kept; a null report leaves the
                    // previous one in place.
                    tempAttachment = attachment;
                }
            }

            @Override
            public void onPageChanged() {
                tempAttachment = null;
            }

            @Override
            public void onUploadAttachment(UploadAttachment audio) {
                // After half a second the attachment is no longer treated as unsent, and the voice
                // is queued with VoiceUploadManager.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tempAttachment = null;
                        VoiceUploadManager.getInstance(CreateTopicActivityNew.this).enqueueVoice(audio);
                    }
                }, 500);
            }

            @Override
            public void onCleared() {
            }

            @Override
            public void onEditorIdle() {
            }

            @Override
            public boolean canExit() {
                return true;
            }

            // A draft state with no stored draft closes the screen at once. A stored draft with
            // editMode other than 1 asks whether to discard it. Any other case asks the editor for
            // its data, using editMode as the request.
            @Override
            public void onStateChanged(boolean draft, int editMode) {

                // Opened from the draft history, the screen is finished before the checks below
                // run.
                if (fromType == ListRequestCodes.REQUEST_TOPIC_HISTORY) {
                    finish();
                }
                if (draft && topicHistory == null) {
                    finish();
                } else if (topicHistory != null && editMode != 1) {
                    showDraftDialog(topicHistory.getUuid());
                } else {
                    editorFragment.requestEditorData(editMode, true);
                }
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // Posted to the main looper before the toolbar action is touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSubmitEnabled(loading);
                    }
                });
            }

            @Override
            public void onRecordDone() {
                // Labels are fetched here only in forward mode or when a custom head title is set.
                if (fromType == FROM_FORWARD || !TextUtils.isEmpty(headTitle)) {
                    loadTopicTags();
                }
            }
        });
    }

    /**
     * Fetches the group's labels by bbsid and pushes them to the editor through updateLabels. A
     * failure that carries a message shows it as a tip.
     */
    private void loadTopicTags() {
        if (group == null) {
            return;
        }
        topicDetailViewModel.getTopicTagListNew(group.getBbsid())
                .observe(this, new Observer<TDataListNew<TopicTagsInfo>>() {
                    @Override
                    public void onChanged(@Nullable TDataListNew<TopicTagsInfo> result) {
                        loadingView.setVisibility(View.GONE);
                        if (result.getResult() == 1) {
                            if (result.getData() != null) {
                                List<TopicTagsInfo> data = result.getData();
                                updateLabels(data);
                            }
                        } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                            ToastUtils2.showTip(CreateTopicActivityNew.this, result.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Requests the full body of the topic being edited. The width sent is the screen width minus
     * 24dp in pixels, so 1080 px at density 3 gives 1080 - 72 = 1008. On result 1 the body is
     * copied onto topic and its editor data is rebuilt from the title and content.
     */
    private void loadTopicBody() {
        HashMap<String, Object> params = new HashMap<>();
        int width = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 24f);
        topicDetailViewModel.getTopicBody(String.valueOf(topic.getId()), topic.getUuid(), width, params)
                .observe(this, new Observer<TData<TopicBody>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicBody> data) {
                        if (data.getResult() == 1) {
                            fillTopic(data.getData(), topic);
                            updateEditorData(topic.getTitle() + "", topic.getContent() + "");
                        }
                    }
                });
    }

    /**
     * Replaces topic's editor data and needs topic to be non-null. Appending an empty string turns
     * a null title or uuid into the text null rather than a null value.
     */
    private void updateEditorData(String title, String content) {
        EditorData editorData = new EditorData();
        editorData.setContent(content);
        editorData.setTitle(title + "");
        editorData.setId(topic.getUuid() + "");
        topic.setEditorData(editorData);
    }

    /**
     * Copies the server body onto topic field by field. This includes the uuid, which replaces the
     * one taken from the args.
     */
    private void fillTopic(TopicBody topicBody, Topic topic) {
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setReadPersonCount(topicBody.getReadPersonCount());
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setUserAuth(topicBody.getUserAuth());
        topic.setScore(topicBody.getScore());
        topic.setUuid(topicBody.getUuid());
    }

    /**
     * Each panel entry opens its web page for a result and returns true. The anonymous toggle is
     * mirrored into the field that submitTopic reads.
     */
    private void setEditorListener(NoteEditorFragment noteEditorFragment) {

        noteEditorFragment.setPanelListener(new NoteEditorFragment.AttachmentGate() {
            @Override
            public boolean openGroupApp() {
                openGroupWebPage();
                return true;
            }

            @Override
            public boolean openPunch() {
                openPunchPage();
                return true;
            }

            @Override
            public boolean openQuestion() {
                openQuestionPage();
                return true;
            }

            @Override
            public void onAnonymousChanged(boolean anonymous) {
                CreateTopicActivityNew.this.anonymous = anonymous;
            }
        });
    }

    /**
     * 是否有未上传完成的语音或视频
     */
    private boolean hasPendingMedia(EditorData editorData) {
        // Returns true at the first voice (26) or video (29) attachment that has no objectId2.
        // Null or empty lists, and attachments without a voice or video object, give false.
        boolean hasAudio = false;
        ArrayList<Attachment> list = editorData.getAttachmentList();
        if (list == null || list.isEmpty()) {
            hasAudio = false;
        } else {
            for (Attachment attachment : list) {
                // 26：语音，29：视频
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null
                            && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                        hasAudio = true;
                        break;
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null
                            && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                        hasAudio = true;
                        break;
                    }
                }
            }
        }
        return hasAudio;
    }

    /**
     * Fills the current user's puid and the group id into the URL template with String.format, so
     * group must be non-null. Attachments picked there come back under REQUEST_ATTACHMENT_PICK.
     */
    private void openQuestionPage() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiHosts.baseHost + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s";
        url = String.format(url, AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_ATTACHMENT_PICK);
    }

    /**
     * Opens the fixed punch page; its attachments come back under REQUEST_PUNCH_ATTACHMENT.
     */
    private void openPunchPage() {
        WebViewerParams params = new WebViewerParams();
        String url = "https://app.example/punch/add";
        url = String.format(url);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PUNCH_ATTACHMENT);
    }


    /**
     * Without a group or a bbsid the URL is empty. Otherwise ApiUrls builds it from both group
     * ids.
     */
    private void openGroupWebPage() {
        WebViewerParams params = new WebViewerParams();
        String url = group == null || StringUtils3.isEmpty(group.getBbsid())
                ? "" : ApiUrls.produceSignViewUrl(this, 6, group.getBbsid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACHMENT);
    }

    /**
     * Builds one form field, data, which holds the JSON {"general":0}. It is set as the post
     * fields of the web viewer parameters, and LinkedHashMap keeps the insertion order.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            params.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three web and picker flows return attachments the same way, and the attachments are
        // appended to the editor. Cancelled results, or results without a list, are ignored.
        if (requestCode == REQUEST_ATTACHMENT_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    editorFragment.addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_WEB_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    editorFragment.addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_PUNCH_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    editorFragment.addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_ADD_LABEL) {
            // A newly created label becomes the selected label and is pushed to the editor as a
            // one-item list.
            if (resultCode == RESULT_OK && data != null) {
                //取出最新的一个标签
                selectedLabel = data.getParcelableExtra("addLableRes");
                if (selectedLabel != null) {
                    ArrayList<TopicTagsInfo> newLabelList = new ArrayList<>();
                    newLabelList.add(selectedLabel);
                    updateLabels(newLabelList);
                }

            }
        } else if (requestCode == REQUEST_SELECT_LABELS) {
            // The picker's list is kept in labelList, which later draft saves use as their label
            // source.
            if (resultCode == RESULT_OK && data != null) {
                labelList = data.getParcelableArrayListExtra("listLabelArray");
                updateLabels(labelList);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Shows the bottom menu for leaving the editor. The dialog is created once and reused. Its
     * texts are set for draft-history sessions and for topics with a uuid; in other cases the
     * dialog keeps its own texts. After showing, it is registered with PopupManager.
     */
    private void showCloseMenu(EditorData params) {
        if (popupWindow == null) {
            popupWindow = new BottomMenuDialog(this);
        }

        if (fromType != ListRequestCodes.REQUEST_TOPIC_HISTORY) {
            if (topic != null && !TextUtils.isEmpty(topic.getUuid())) {
                popupWindow.setFirstText(getString(R.string.note_undo));
                popupWindow.setSecondText(getString(R.string.save_note_draft));
            }
        } else {
            popupWindow.setFirstText(getString(R.string.note_undo));
            popupWindow.setSecondText(getString(R.string.save_note_draft));
        }
        popupWindow.setTextColor(0xFFFF3A30);
        popupWindow.setListener(new BottomMenuDialog.BottomMenuListener() {
            @Override
            public void onCancel() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onSaveDraft() {
            	// Stops auto-save before the final save, so no tick writes again while the screen
            	// finishes. saveDraft with false closes the screen once the draft is stored.
            	if(timer != null)
            		timer.cancel();
                saveDraft(params, false);
            }

            @Override
            public void onGiveUp() {
                // Giving up deletes the draft stored under the editor's id. From the draft
                // history, the draft read at launch is then written back, so the stored draft
                // returns to its state before this session.
                deleteDraftById(params.getId());
                if (fromType == ListRequestCodes.REQUEST_TOPIC_HISTORY && topicHistory != null) {
                    draftManager.save(topicHistory);
                }
                finish();
            }

            @Override
            public void onDismiss() {

            }
        });
        popupWindow.showAtLocation(editorFragment.getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    /**
     * Builds a draft from the editor data and, if it has content, reads the selected label ids
     * from the editor before storing it. The reply is parsed inside the callback, and storing is
     * posted to handler. An empty or unparsable reply gives null, and the draft then stores an
     * empty label list.
     */
    private void saveDraft(EditorData editorData, boolean save) {
        TopicHistory topicHistory = buildTopicHistory(editorData, save);
        if (topicHistory != null) {
            getLabelData(new StringCallback() {
                @Override
                public void onResult(String value) {
                    JSONArray parsed = null;
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            Logger2.getInstance().i("LabelInfo", "--------getLabelEditData--------" + value);
                            parsed = new JSONArray(value);
                        } catch (Exception e) {
                        }
                    }
                    final JSONArray array = parsed;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveHistoryLabels(array, topicHistory, save, editorData);
                        }
                    });
                }
            });
        }

    }

    /**
     * 话题标签
     */
    public void openNewTagPage(TopicTagsInfo timeLable) {
        // Needs a group for its bbsid. The label passed in goes in as the folder extra, and the
        // created label comes back under REQUEST_ADD_LABEL.
        if (group == null) {
            return;
        }
        Intent intent = new Intent(this, BuildNewTagActivity.class);
        intent.putExtra("folder", timeLable);
        intent.putExtra("bbsid", group.getBbsid());
        startActivityForResult(intent, REQUEST_ADD_LABEL);
    }

    /**
     * 构建标签数组，回显到编辑器的option里
     */
    private String buildLabelJson(List<TopicTagsInfo> list) {
        // Builds the JSON shown by the editor's label option. creator is 1 when the user may
        // rename the group or add members, and discuss is 1 for deptId 10000. Labels with uuid -1
        // are skipped. Others are selected when topic already carries them or, if topic has no
        // labels, when they match selectedLabel. For example, labels A, -1, B with topic labels
        // [B] give A unselected and B selected.
        TagsHeadInfo tagsHeadInfo = new TagsHeadInfo();
        if (group != null && group.getGroupAuth() != null) {
            //是否是创建者
            if (group.getGroupAuth().getModifyName() == 1 || canAddMember()) {
                // When the group has no auth info, creator keeps the TagsHeadInfo default.
                tagsHeadInfo.setCreator(1);
            } else {
                tagsHeadInfo.setCreator(0);
            }
        }
        //是否是课讨区群组
        if (group != null && group.getDeptId() == 10000) {
            tagsHeadInfo.setDiscuss(1);
        } else {
            tagsHeadInfo.setDiscuss(0);
        }

        if (list != null && !list.isEmpty()) {
            //过滤uuid为-1的标签
            List<ListTagInfo> listTagInfoArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TopicTagsInfo tagsInfo = list.get(i);
                if (!TextUtils.equals(tagsInfo.getUuid(), "-1")) {
                    ListTagInfo listTagInfo = new ListTagInfo();
                    listTagInfo.setName(tagsInfo.getName());
                    listTagInfo.setUuid(tagsInfo.getUuid());
                    listTagInfo.setSelected(0);
                    //topic已关联标签
                    if (topic != null) {
                        List<TopicTagsInfo> label = topic.getLabel();
                        if (label != null && !label.isEmpty()) {
                            boolean selected = false;
                            for (int j = 0; j < label.size(); j++) {
                                if (TextUtils.equals(label.get(j).getUuid(), tagsInfo.getUuid())) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (selected) {
                                listTagInfo.setSelected(1);
                            }
                        } else {
                            if (selectedLabel != null
                                    && TextUtils.equals(selectedLabel.getUuid(),
                                    tagsInfo.getUuid())) {
                                listTagInfo.setSelected(1);
                            }
                        }
                    } else {
                        if (selectedLabel != null
                                && TextUtils.equals(selectedLabel.getUuid(),
                                tagsInfo.getUuid())) {
                            listTagInfo.setSelected(1);
                        }
                    }
                    listTagInfoArray.add(listTagInfo);
                }
            }
            tagsHeadInfo.setDataLabelArr(listTagInfoArray);
        }
        Gson gson = GsonProvider.get();
        return gson.toJson(tagsHeadInfo);
    }

    /**
     * Clears topic's labels when the list is empty, announces the list on EventBus as a
     * TopicTagsHolder, and pushes the matching option JSON into the editor; the editor's reply is
     * only logged. The list must be non-null.
     */
    private void updateLabels(List<TopicTagsInfo> topicTagsInfos) {
        //若没有标签，将接口返回的清空
        if (topicTagsInfos.isEmpty()) {
            if (topic != null) {
                topic.setLabel(topicTagsInfos);
            }
        }
        EventBus.getDefault().post(new TopicTagsHolder(topicTagsInfos));
        //传topic的label标签，去回显
        String optionJson = buildLabelJson(topicTagsInfos);
        if (!TextUtils.isEmpty(optionJson)) {
            editorFragment.setLabelEdit(optionJson, new StringCallback() {
                @Override
                public void onResult(String value) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            Logger2.getInstance().i("LabelInfo", "--------setLabelEdit--------" + value);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Every three seconds, starting one second after this call, posts action 2 to the main thread,
     * so onEditorData receives the auto-save request. Timer runs its task on its own background
     * thread, which is why the handler post is needed.
     */
    public void startAutoSave() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 自动保存草稿
                        dispatchEditorAction(2);
                    }
                });
            }
        }, 1000, 3000);
    }

    /**
     * Returns null when the title and content are empty and no attachment is pending, so an empty
     * editor saves nothing. Otherwise the draft stores: plain text via formatContent, the rich
     * content separately, the attachment list as JSON, folder, tags and chapter data. It sets
     * isNormalSave 1 for auto-saves and 0 for explicit saves, and isEdit 0 for new topics. group
     * must be non-null.
     */
    private TopicHistory buildTopicHistory(EditorData editorData, boolean save) {
        String title = editorData.getTitle();
        String content = editorData.getContent();
        String noteContent = editorData.getNoteContent();
        if (!TextUtils.isEmpty(title)
                || !TextUtils.isEmpty(content)
                || tempAttachment != null) {
            String attachments = "";
            if (editorData.getAttachmentList() != null) {
                Gson gson = GsonProvider.get();
                attachments = gson.toJson(editorData.getAttachmentList());
            }
            TopicHistory topicHistory = new TopicHistory();
            topicHistory.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            topicHistory.setTitle(title);
            String text = editorData.getText();
            String rtfContent = formatContent(text + "");
            topicHistory.setContent(rtfContent);
            topicHistory.setNoteContent(noteContent);
            topicHistory.setGroupId(group.getId());
            topicHistory.setGroupBBSId(group.getBbsid());
            topicHistory.setAttachments(attachments);
            topicHistory.setTempAttachment(tempAttachment);
            topicHistory.setRtfContent(content);
            topicHistory.setUuid(editorData.getId());
            topicHistory.setmFordId(folderId);
            topicHistory.setFolder_uuid(folderUuid);
            topicHistory.setTags(tags);
            topicHistory.setDescribes(describes);
            topicHistory.setChapterId(chapterId);
            if (save) {
                topicHistory.setIsNormalSave(1);
            } else {
                topicHistory.setIsNormalSave(0);
            }
            topicHistory.setIsRtf(1);
            topicHistory.setIsEdit(isNewTopic ? 0 : 1);
            return topicHistory;
        }
        return null;
    }

    /**
     * 格式化content，空行后不追加换行
     */
    private String formatContent(String content) {
        // Splits on newlines and joins the pieces again, dropping empty lines between others;
        // trailing newlines also disappear because split discards trailing empty pieces. For
        // example, a, a blank line, b and a final newline become a, one newline, b.
        StringBuffer stringBuffer = new StringBuffer();
        String[] split = content.split("\n");
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                stringBuffer.append(split[i]);
                break;
            }
            if (!TextUtils.isEmpty(split[i])) {
                stringBuffer.append(split[i] + "\n");
            } else {
                stringBuffer.append(split[i]);
            }
        }
        return stringBuffer + "";
    }

    private void sendTopic(EditorData editorData) {
        publishTopic(editorData);
    }

    /**
     * Shows the loading state, reads label ids from the editor and joins them with commas;
     * ["u1","u2"] becomes u1,u2 once the trailing comma is removed. An empty or unparsable reply
     * sends an empty label string. submitTopic is posted to handler so that it runs on the main
     * thread.
     */
    private void publishTopic(EditorData editorData) {
        switchLoadingState(0);
        getLabelData(new StringCallback() {
            @Override
            public void onResult(String value) {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        Logger2.getInstance().i("LabelInfo", "--------getLabelEditData--------" + value);
                        JSONArray array = new JSONArray(value);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                final String labelId = array.optString(i);
                                builder.append(labelId + ",");
                            }
                        }
                        if (!TextUtils.isEmpty(builder.toString())) {
                            String substring = builder.substring(builder.length() - 1, builder.length());
                            if (TextUtils.equals(substring, ",")) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        submitTopic(editorData, builder.toString());
                    }
                });
            }
        });
    }

    /**
     * 获取标签数据
     */
    private void getLabelData(StringCallback callback) {
        editorFragment.getLabelEditData(callback);
    }

    /**
     * Uses the picker's labels when present, else the group's circle labels. With no picker labels
     * and no group, nothing is stored.
     */
    private void saveHistoryLabels(JSONArray labelIds, TopicHistory history, boolean normalSave, EditorData editorData) {
        if (labelList != null && !labelList.isEmpty()) {
            saveHistoryWithLabels(labelList, labelIds, history, normalSave, editorData);
        } else if (group != null) {
            saveHistoryWithLabels(group.getCircleLabel(), labelIds, history, normalSave, editorData);
        }
    }

    private void saveHistoryWithLabels(List<TopicTagsInfo> labels, JSONArray labelIds, TopicHistory history,
                                       boolean normalSave, EditorData editorData) {
        // Marks each label active or inactive, directly on the label objects, by whether its uuid
        // is in labelIds, and stores only the active ones as JSON in label_list. The draft is then
        // saved with topicSync 0. An explicit save (normalSave false) returns result code 80,
        // posts a Topic_Draft query and closes the screen.
        List<TopicTagsInfo> list = new ArrayList<>();
        if (labels != null && !labels.isEmpty()) {

            for (int i = 0; i < labels.size(); i++) {
                TopicTagsInfo tagsInfo = labels.get(i);
                tagsInfo.setIsActive(0);
                if (labelIds != null && labelIds.length() > 0) {
                    for (int j = 0; j < labelIds.length(); j++) {
                        String labelId = labelIds.optString(j);
                        if (TextUtils.equals(tagsInfo.getUuid(), labelId)) {
                            tagsInfo.setIsActive(1);
                            list.add(tagsInfo);
                            break;
                        }
                    }
                }
            }

            Gson gson = GsonProvider.get();
            history.setLabel_list(gson.toJson(list));
        }


        if (history != null) {
            history.setTopicSync(0);
            draftManager.save(history);
        }

        if (!normalSave) {
            setResult(80);
            EventBus.getDefault().post(new TopicListQuery("Topic_Draft"));
            finish();
        }

    }

    /**
     * Turns editor data into the request map. New topics send the editor id as uuid, so the
     * created topic matches its draft key, which the finish task deletes; edits send topic's uuid.
     * folder_uuid takes precedence over folderId, and describes is sent only together with
     * chapterId.
     */
    private void submitTopic(EditorData data, String labels) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(data.getTitle() + "") && TextUtils.isEmpty(data.getContent() + "")) {
            ToastUtils2.show(CreateTopicActivityNew.this, "内容/文字/附件不能同时为空");
            return;
        }

        params.put("bbsid", group.getBbsid());
        //创建话题时，传本地uuid
        if (isNewTopic) {
            params.put("uuid", data.getId());
        } else {//编辑时，传topic的uuid
            if (topic != null) {
                params.put("uuid", topic.getUuid());
            }
        }
        if (!TextUtils.isEmpty(folderUuid))
            params.put("folder_uuid", folderUuid);
        else if (!TextUtils.isEmpty(folderId)) {
            params.put("folderId", folderId);
        }
        if (!TextUtils.isEmpty(tags))
            params.put("tags", tags);
        if (!TextUtils.isEmpty(chapterId)) {
            params.put("chapterId", chapterId);
            params.put("describes", describes);
        }
        params.put("isRtf", "1");
        params.put("topicTitle", data.getTitle() + "");
        params.put("topicContent", formatContent(data.getText() + ""));
        params.put("attachment", data.getAttachmentListStr() == null ? "" : data.getAttachmentListStr());
        params.put("label", labels + "");

        if (anonymous) {
            params.put("anonymous", "1");
        } else {
            params.put("anonymous", "0");
        }
        // Without rich content the map is posted directly. Otherwise images in the HTML are
        // uploaded first, and the rewritten HTML and the web URLs fill rtf_content and files_url.
        if (TextUtils.isEmpty(data.getContent())) {
            params.put("rtf_content", "");
            params.put("files_url", "");
            postTopic(params, data);
        } else {
            HtmlEditorManager.getInstance(this).uploadImagesInHtml(
                    data.getContent(), new HtmlEditorManager.EditorCallback() {
                        @Override
                        public void onSuccess(String html, List<String> files) {
                            params.put("rtf_content", html + "");
                            if (files.size() > 0) {
                                String filesUrl = joinFileUrls(files);
                                params.put("files_url", filesUrl);
                            } else {
                                params.put("files_url", "");
                            }
                            postTopic(params, data);
                        }

                        @Override
                        public void onFailure() {
                            //图片转换失败
                            switchLoadingState(8);
                            // On upload failure the loading state is cleared and submit is
                            // re-enabled, so the user can try again.
                            setSubmitEnabled(true);
                            ToastUtils2.show(CreateTopicActivityNew.this, "转换失败");
                        }
                    });
        }
    }

    /**
     * Removes entries that don't contain http from the given list itself, then joins the rest with
     * semicolons; http:a, b, https:c gives http:a;https:c. The index steps back after each
     * removal, so the entry that shifts into its place is still checked.
     */
    private String joinFileUrls(List<String> webResources) {
        for (int i = 0; i < webResources.size(); i++) {
            String item = webResources.get(i);
            if (!item.contains("http") && !item.contains("https")) {
                webResources.remove(item);
                i--;
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < webResources.size(); i++) {
            String item = webResources.get(i);
            if (i == webResources.size() - 1) {
                stringBuffer.append(item);
            } else {
                stringBuffer.append(item + ";");
            }
        }
        return stringBuffer + "";
    }

    /**
     * Records the published topic through TopicRecordHelper, with the editor's image URLs as album
     * items and its attachments. For a new topic, a minimal Topic with the server id, title and
     * description is created and kept in topic.
     */
    private void saveTopicRecord(EditorData params, long topicId) {
        List<AlbumItem> list = new ArrayList<>();
        if (params != null) {
            if (params.getImgList() != null) {
                for (int i = 0; i < params.getImgList().size(); i++) {
                    AlbumItem item = new AlbumItem();
                    item.setMediaUrl(params.getImgList().get(i));
                    list.add(item);
                }
            }
            if (topic == null) {
                topic = new Topic();
                topic.setId(topicId);
                topic.setTitle(params.getTitle() + "");
                topic.setContent(params.getDescribe() + "");
            }
            TopicRecordHelper.save(group, topic, list, params.getAttachmentList());
        }
    }

    /**
     * New topics go through editTopicByMap and ForwardTopicObserver. Edits use editTopicContent
     * when fromType is 20 and editTopic otherwise, and both are observed by TopicEditObserver. In
     * edit mode without a topic, no request is made.
     */
    private void postTopic(Map<String, Object> params, EditorData editorData) {
        if (isNewTopic) {
            topicDetailViewModel.editTopicByMap(params).observe(this, new ForwardTopicObserver(this, editorData));
        } else if (topic != null) {
            final TopicEditObserver observer = new TopicEditObserver(this, editorData);
            if (fromType == 20) {
                topicDetailViewModel.editTopicContent(topic.getUuid(), params).observe(this, observer);
            } else {
                topicDetailViewModel.editTopic(topic.getUuid(), params).observe(this, observer);
            }
        }
    }


    /**
     * Describes the forwarded item. flag becomes the info type, and the source type decides which
     * ids are filled. Type 1 gives the topic's group, creator and topic id; 7 gives a group
     * creator; 2 gives a notebook and creator; 8 gives a notice creator and id. Types 9, 11 and 18
     * use the source user, or the current account when there is none. Types 3 to 6, 16 and 17 set
     * all three to null, and other types leave them unset.
     */
    public SourceInfo buildSourceInfo(ForwardParams forwardParams, int flag) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setType(flag);
        int sourceType = forwardParams.getSourceType();
        sourceInfo.setSource_type(sourceType);
        sourceInfo.setAttachment(getAttachmentList());
        if (sourceType == 1) {
            sourceInfo.setSource_circles(forwardParams.getSourceData().getTopic().getGroup().getId());
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getTopic().getCreaterId() + "");
            sourceInfo.setSource_topicId(forwardParams.getSourceData().getTopic().getId() + "");
        } else if (sourceType == 7) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getGroup().getCreaterId());
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 2) {
            sourceInfo.setSource_circles(forwardParams.getSourceData().getNoteInfo().getNotebookCid());
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getNoteInfo().getCreaterId());
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 3
                || sourceType == 4
                || sourceType == 6
                || sourceType == 5) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 17) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 16) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 8) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(forwardParams.getSourceData().getNoticeInfo().getCreaterPuid() + "");
            sourceInfo.setSource_topicId(forwardParams.getSourceData().getNoticeInfo().getId() + "");
        } else if (sourceType == 9) {
            sourceInfo.setSource_circles(null);
            Account account = forwardParams.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getCurrentAccount();
            }
            sourceInfo.setSource_createrId(account.getUid());
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 11) {
            sourceInfo.setSource_circles(null);
            Account account = forwardParams.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getCurrentAccount();
            }
            sourceInfo.setSource_createrId(account.getUid());
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == 18) {
            sourceInfo.setSource_circles(null);
            Account account = forwardParams.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getCurrentAccount();
            }
            sourceInfo.setSource_createrId(account.getUid());
            sourceInfo.setSource_topicId(null);
        }
        return sourceInfo;
    }

    /**
     * Returns the attachment list held by forwardParams, which may be null.
     */
    public List<Attachment> getAttachmentList() {
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        List<Attachment> attachments = new ArrayList<>();
        if (attachmentList != null) {
            attachments.addAll(attachmentList);
        }
        return attachmentList;
    }

    /**
     * Builds the forward form: title and plain text, source info, and one destination circle per
     * non-null selected group, all using the editor id as uuid. Images in rich content are
     * uploaded first and their URLs are set as files_url. The form then goes to topicSubmitter,
     * whose initForwardCallback handler deals with the reply, so this works only in forward mode.
     */
    private void forwardTopic(EditorData params) {
        switchLoadingState(0);
        FormParams4Group formParams = new FormParams4Group();
        formParams.setTitle(params.getTitle() + "");
        formParams.setContent(params.getText() + "");

        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        if (sourceInfo != null) {
            formParams.setSourceInfo(sourceInfo);
        } else {
            ToastUtils2.showError(this, "发表失败");
            return;
        }
        DestinationInfo4Group forward_destination = new DestinationInfo4Group();
        forward_destination.setSource_type(forwardParams.getSourceType());
        forward_destination.setType(1);
        List<SourceCircle> list = new ArrayList<>();
        for (Group group1 : selectedGroups) {
            if (group1 == null)
                continue;
            SourceCircle sourceCircle = new SourceCircle();
            sourceCircle.setCircleId(group1.getId());
            sourceCircle.setUuid(params.getId() + "");
            list.add(sourceCircle);
        }
        forward_destination.setSource_circles(list);
        formParams.setDestinationInfo(forward_destination);

        if (!TextUtils.isEmpty(params.getContent())) {
            HtmlEditorManager.getInstance(this).uploadImagesInHtml(
                    params.getContent(), new HtmlEditorManager.EditorCallback() {
                        @Override
                        public void onSuccess(String html, List<String> files) {
                            if (files.size() > 0) {
                                String filesUrl = joinFileUrls(files);
                                formParams.setFiles_url(filesUrl);
                            }
                            topicSubmitter.submit(formParams);
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils2.showMessage(CreateTopicActivityNew.this, R.string.image_convert_failed_toast);
                        }
                    });
        } else {
            topicSubmitter.submit(formParams);
        }
    }

    /**
     * deptId 10000 is the value this class treats as a course group; a null group is not one.
     */
    public boolean isCourseGroup(Group group) {
        return group != null && group.getDeptId() == 10000;
    }


    /**
     * These lifecycle overrides only add tracing hooks around the base calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateTopicActivityNew.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                CreateTopicActivityNew.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateTopicActivityNew.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }



    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                CreateTopicActivityNew.class.getName());
        super.onStop();
    }

    /**
     * Hides the soft keyboard for the focused view. With no focused view there is no window token,
     * and nothing happens.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Dismisses the close menu when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Stops auto-save, so no more ticks post editor actions after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the attachment menu once. Course groups get the same 13 entries whatever the
     * permissions. Other groups also get examination and sign-in when the user can add members or
     * rename the group. group must be non-null, which parseIntent's check ensures before
     * initContent runs.
     */
    private void initToolList() {
        if (this.toolList == null || this.toolList.length <= 0) {
            //课内，课外显示不同
            if (isCourseGroup(group)) {
                //成员可以添加，创建者
                if ((!canAddMember())
                        && !(group.getGroupAuth() != null
                        && group.getGroupAuth().getModifyName() == 1)) {
                    this.toolList = new int[]{
                            AttachMenuProvider.ATTACH_ALBUM,
                            AttachMenuProvider.ATTACH_TAKE_PHOTO,
                            AttachMenuProvider.ATTACH_VOICE,
                            AttachMenuProvider.ATTACH_YUN_PAN,
                            AttachMenuProvider.ATTACH_FILE,
                            AttachMenuProvider.ATTACH_NOTE,
                            AttachMenuProvider.ATTACH_RESERVED_17,
                            AttachMenuProvider.ATTACH_GROUP_LIST,
                            AttachMenuProvider.ATTACH_QA,
                            AttachMenuProvider.ATTACH_LIVE,
                            AttachMenuProvider.ATTACH_LOCATION,
                            AttachMenuProvider.ATTACH_LINKER,
                            AttachMenuProvider.ATTACH_PUNCHCARD};
                } else {
                    this.toolList = new int[]{
                            AttachMenuProvider.ATTACH_ALBUM,
                            AttachMenuProvider.ATTACH_TAKE_PHOTO,
                            AttachMenuProvider.ATTACH_VOICE,
                            AttachMenuProvider.ATTACH_YUN_PAN,
                            AttachMenuProvider.ATTACH_FILE,
                            AttachMenuProvider.ATTACH_NOTE,
                            AttachMenuProvider.ATTACH_RESERVED_17,
                            AttachMenuProvider.ATTACH_GROUP_LIST,
                            AttachMenuProvider.ATTACH_QA,
                            AttachMenuProvider.ATTACH_LIVE,
                            AttachMenuProvider.ATTACH_LOCATION,
                            AttachMenuProvider.ATTACH_LINKER,
                            AttachMenuProvider.ATTACH_PUNCHCARD};
                }
            } else {
                //非课内，可添加成员或可修改群名时，多显示两项
                if ((!isCourseGroup(group) && canAddMember())
                        || (null != group.getGroupAuth()
                        && group.getGroupAuth().getModifyName() == 1)) {
                    this.toolList = new int[]{
                            AttachMenuProvider.ATTACH_ALBUM,
                            AttachMenuProvider.ATTACH_TAKE_PHOTO,
                            AttachMenuProvider.ATTACH_VOICE,
                            AttachMenuProvider.ATTACH_YUN_PAN,
                            AttachMenuProvider.ATTACH_FILE,
                            AttachMenuProvider.ATTACH_NOTE,
                            AttachMenuProvider.ATTACH_RESERVED_17,
                            AttachMenuProvider.ATTACH_GROUP_LIST,
                            AttachMenuProvider.ATTACH_QA,
                            AttachMenuProvider.ATTACH_LIVE,
                            AttachMenuProvider.ATTACH_LOCATION,
                            AttachMenuProvider.ATTACH_LINKER,
                            AttachMenuProvider.ATTACH_PUNCHCARD,
                            AttachMenuProvider.ATTACH_EXAMINATION,
                            AttachMenuProvider.ATTACH_SIGN_IN};
                } else {
                    this.toolList = new int[]{
                            AttachMenuProvider.ATTACH_ALBUM,
                            AttachMenuProvider.ATTACH_TAKE_PHOTO,
                            AttachMenuProvider.ATTACH_VOICE,
                            AttachMenuProvider.ATTACH_YUN_PAN,
                            AttachMenuProvider.ATTACH_FILE,
                            AttachMenuProvider.ATTACH_NOTE,
                            AttachMenuProvider.ATTACH_RESERVED_17,
                            AttachMenuProvider.ATTACH_GROUP_LIST,
                            AttachMenuProvider.ATTACH_QA,
                            AttachMenuProvider.ATTACH_LIVE,
                            AttachMenuProvider.ATTACH_LOCATION,
                            AttachMenuProvider.ATTACH_LINKER,
                            AttachMenuProvider.ATTACH_PUNCHCARD};
                }
            }
        }
    }

    private void setupEditor() {
        showEditorFragment();
    }

    /**
     * 当前用户是否有邀请成员权限
     */
    public boolean canAddMember() {
        // True only when the group's auth reports addMem 1; a null group or null auth gives false.
        if (group != null) {
            if (group.getGroupAuth() != null
                    && group.getGroupAuth().getAddMem() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one second after a successful edit and reaches the activity only through the observer's
     * owner. It clears the loading state and the draft. With fromType 20 it returns RESULT_OK and
     * the message; otherwise it records the topic and posts folder-mode and topic-list refresh
     * events filtered by the selected label or -1. It then toasts the message and finishes.
     */
    private static class TopicEditFinishTask implements Runnable {
        private final TopicEditObserver observer;
        private final TData result;

        public TopicEditFinishTask(TopicEditObserver observer, TData result) {
            this.observer = observer;
            this.result = result;
        }

        @Override
        public void run() {
            observer.owner.switchLoadingState(8);
            observer.owner.deleteDraftById(observer.editorData.getId());
            if (observer.owner.fromType == 20) {
                Intent data = new Intent();
                if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                    data.putExtra("success", result.getMsg());
                } else {
                    data.putExtra("success", "");
                }
                observer.owner.setResult(Activity.RESULT_OK, data);
            } else {
                if (result.getData() != null) {
                    observer.owner.saveTopicRecord(
                            observer.editorData, ((TopicEditResult) result.getData()).getTopicId());
                }
                EventBus.getDefault().post(new FolderModeHolder(0));
                TopicListQuery query = new TopicListQuery();
                query.setKeyword("all");
                if (observer.owner.selectedLabel != null) {
                    query.setParentId(observer.owner.selectedLabel.getUuid());
                } else {
                    query.setParentId("-1");
                }
                EventBus.getDefault().post(query);
            }

            ToastUtils2.showMessage(observer.owner, result.getMsg() + "");
            observer.owner.finish();
        }
    }

    /**
     * Handles the edit reply. Result 1 schedules TopicEditFinishTask on the activity's handler
     * after 1000 ms; anything else clears the loading state and shows the error.
     */
    private static class TopicEditObserver implements Observer<TData<TopicEditResult>> {
        final CreateTopicActivityNew owner;
        final EditorData editorData;

        public TopicEditObserver(
                CreateTopicActivityNew activity, EditorData editorData) {
            this.owner = activity;
            this.editorData = editorData;
        }

        @Override
        public void onChanged(@Nullable TData<TopicEditResult> data) {
            if (data.getResult() == 1) {
                owner.handler.postDelayed(
                        new TopicEditFinishTask(this, data), 1000L);
            } else {
                owner.switchLoadingState(8);
                ToastUtils2.showMessage(owner, data.getErrorMsg());
            }
        }
    }

    /**
     * Runs one second after a topic is created. It clears the loading state, posts a topic-list
     * query for the selected label or -1, deletes the draft and records the topic. In forward mode
     * it tags the group with the course class when there is one, forwards it through shareHelper
     * and returns RESULT_OK with the message; otherwise it toasts the message. From the draft
     * history it sets result code 80, then the screen closes.
     */
    private static class ForwardTopicFinishTask implements Runnable {

        private final ForwardTopicObserver observer;
        private final TData result;

        public ForwardTopicFinishTask(ForwardTopicObserver observer, TData result) {
            this.observer = observer;
            this.result = result;
        }

        @Override
        public void run() {
            CreateTopicActivityNew owner = observer.owner;
            owner.switchLoadingState(8);
            TopicListQuery query = new TopicListQuery();
            query.setKeyword("all");
            if (owner.selectedLabel != null) {
                query.setParentId(owner.selectedLabel.getUuid());
            } else {
                query.setParentId("-1");
            }
            EventBus.getDefault().post(query);
            owner.deleteDraftById(observer.editorData.getId());
            if (result.getData() != null) {
                owner.saveTopicRecord(observer.editorData,
                        ((TopicEditResult) result.getData()).getTopicId());
            }
            if (owner.fromType == CreateTopicActivityNew.FROM_FORWARD) {
                ToastUtils2.showMessage(owner, owner.getString(R.string.forward_successful));
                String msg = result.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = owner.getString(R.string.forward_successful);
                }
                if (owner.courseGroupClass != null) {//课程班级标签
                    owner.group.setCourseTag(owner.courseGroupClass);
                }
                owner.shareHelper.forwardGroup(owner, owner.group);
                Intent data = new Intent();
                data.putExtra("success", msg);
                owner.setResult(Activity.RESULT_OK, data);
            } else {
                ToastUtils2.showMessage(owner, result.getMsg() + "");
            }
            if (owner.fromType == ListRequestCodes.REQUEST_TOPIC_HISTORY) {
                owner.setResult(80);
            }
            owner.finish();
        }
    }

    /**
     * Handles the reply for new topics the same way TopicEditObserver handles edits, but schedules
     * ForwardTopicFinishTask.
     */
    private static class ForwardTopicObserver implements Observer<TData<TopicEditResult>> {
        final CreateTopicActivityNew owner;
        final EditorData editorData;

        public ForwardTopicObserver(CreateTopicActivityNew activity, EditorData editorData) {
            this.owner = activity;
            this.editorData = editorData;
        }

        @Override
        public void onChanged(@Nullable TData<TopicEditResult> data) {
            if (data.getResult() == 1) {
                owner.handler.postDelayed(
                        new ForwardTopicFinishTask(this, data), 1000L);
            } else {
                owner.switchLoadingState(8);
                ToastUtils2.showMessage(owner, data.getErrorMsg());
            }
        }
    }
}
