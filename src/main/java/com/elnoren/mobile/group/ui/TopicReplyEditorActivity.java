/*
 * Lets the user write a new reply to a group topic, or edit an existing one, and submits it.
 * readIntentArgs takes the group, topic and reply context from the intent, and prepareEditorArgs
 * passes text, images and any saved draft to the reply fragment of the base class. The fragment's
 * state lands in shared fields through applyDraft. Picker results from onActivityResult and
 * several callbacks merge into the attachments list via addAttachments and call onReplyPrepared;
 * it uploads images, then runs PostReplyTask on a worker thread to build the form fields and post
 * back through mainHandler. ReplyLoaderCallbacks turns the server's answer into the screen result,
 * and drafts of new replies are kept per topic through ReplyCacheManager.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.AlbumIntentKeys;
import app.imaging.GsonProvider;
import app.common.util.StringUtils;
import app.util2.ToastUtils2;
import app.voicerecord.ui.VoiceRecordFragment;
import app.files.FilesIntents;
import app.api.ApiUrls;
import app.account.RealNameAuthHelper;
import app.startup.api.AttachmentConverter;
import chat.conversation.ui.CreateRedPacketFragment;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.attachment.convert.TopicCacheManager;
import app.group.cache.ReplyCacheManager;
import app.group.listing.GroupSelectorLauncher;
import group.topic.detail.BaseReplyEditorActivity;
import group.topic.detail.CropImageHelper;
import app.image3.ImageUtils;
import app.image3.ImageUploadUtil;
import app.live.push.CastHelper;
import app.attachment.menu.AttachmentManager;
import app.note.launch.NoteLauncher;
import app.core.mobile.redpacket.RedPacketHelper;
import app.launch.ResourceCache;
import app.config.ApiHosts;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TopicReplyEditorActivity extends BaseReplyEditorActivity {

    /**
     * Screen arguments filled by readIntentArgs from the intent's args bundle. A non-null
     * editReply puts the whole screen in edit mode (see isEditingReply); a non-null parentReply
     * makes the post a reply to that reply, sent as replyId.
     */
    public int inputType;
    public boolean isReplyBody;
    public Group group;
    public Topic topic;
    public TopicReply editReply;
    public TopicReply parentReply;
    /**
     * Sent to the server as the maxW query parameter in buildReplyParams.
     */
    public int resultImageWidth;
    /**
     * Added to the form fields as flagInfo only when non-empty.
     */
    public String flagInfo;
    /**
     * Passed on to the reply fragment and to the album picker as the original-image option.
     */
    public int canChooseOriginal;
    /**
     * Loader id of the reply submission; onReplyPrepared destroys it before each new submission
     * and ReplyLoaderCallbacks destroys it once a result arrives, so every submission starts from
     * a fresh loader.
     */
    public static final int LOADER_ID = 65315;
    /**
     * The only loader id dispatchLoadResult acts on; results under it are parsed as an attachment
     * array.
     */
    public static final int LOAD_RESULT_CODE = 60929;
    /**
     * Request codes that onActivityResult uses to route each picker's result; the pickers pass
     * these when they start, and a code must stay unique within this screen for its branch to be
     * reached.
     */
    public static final int REQUEST_CAMERA = 65508;
    public static final int REQUEST_ALBUM = 65509;
    public static final int REQUEST_NOTE_DATA = 65510;
    public static final int REQUEST_RESOURCE = 65511;
    public static final int REQUEST_WEB_ATTACH = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_CHAT_GROUPS = 65515;
    public static final int REQUEST_UNUSED = 65516;
    public static final int REQUEST_TOPIC_EXTRA = 65440;
    public static final int REQUEST_TOPIC_PICK = 65441;
    public static final int REQUEST_GROUP_PICK = 65442;
    public static final int REQUEST_FILE_PICK = 65443;
    public static final int REQUEST_LOCATION = 65444;
    public static final int REQUEST_NOTE_LINK = 65445;
    public static final int REQUEST_NOTE_SELECT = 65446;

    //文件上传后的回调
    public static final int REQUEST_FILE_UPLOAD = 65447;

    public NBSTraceUnit traceUnit;
    public LoaderManager loaderManager;
    /**
     * Draft store keyed by the topic id as a string; it is created in initViews2, so it stays null
     * when the intent lacked the group or topic.
     */
    public ReplyCacheManager replyCache;
    /**
     * Count of images: the camera branch adds one, the album branch resets it to the size of
     * albumItems.
     */
    public int imageCount = 0;
    /**
     * Last text and @-mention values stored by applyDraft; every picker result resubmits with them
     * through onReplyPrepared.
     */
    public String content;
    public String atTo;
    public List<AtToInfo> atToList;
    public View anchorView;

    /**
     * Maximum number of images the fragment and the album picker allow, here 9.
     */
    public int imageMaxCount = 9;

    /**
     * Attachments collected across all pickers; addAttachments appends only items that do not
     * compareTo-match one already here.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Selected images: the camera branch appends the photo file, the album branch appends the
     * returned selection, and applyDraft replaces the list when given a non-empty one.
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    /**
     * Target file of the last camera capture; onActivityResult reads its path when the camera
     * returns.
     */
    public File photoFile;
    public String photoFileName;

    /**
     * Request uuid for the reply URL: created lazily in buildReplyParams and set back to null only
     * after a successful result, so repeated submissions of one reply carry the same uuid.
     */
    public UUID requestUuid;

    /**
     * Handler bound to the looper of the thread that constructs the activity, the main thread;
     * PostReplyTask posts its outcome through it to get back to the UI thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * Builds the argument bundle for the reply fragment. For a new reply it restores the cached
     * draft first, since that may set parentReply, and picks the hint from parentReply; for an
     * edit it seeds the text, attachments and server images of editReply. Group rights then add
     * exam and manager flags, or the course-group flag, before setupReplyFragment receives the
     * bundle.
     */
    private void prepareEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", "from_group");//来自话题区
        if (!isEditingReply()) {
            //新增回复
            putCachedDraft(args);
            // putCachedDraft may have just created parentReply from the draft, so this check must
            // come after it.
            if (parentReply == null) {
                args.putString("hintText", getString(R.string.something_xuexitong_reply));
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putString("hintText", getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
            }
        } else {
            //编辑回复
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            // Server images of the reply become AlbumItems marked fromServer with their URL, so
            // later steps use the URL rather than a local path.
            List<TopicImage> historyImages = editReply.getImg_data();
            if (!(historyImages == null || historyImages.isEmpty())) {
                ArrayList<Parcelable> items = new ArrayList<>();
                for (TopicImage image : historyImages) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(image.getImgUrl());
                    items.add(albumItem);
                }
                args.putParcelableArrayList("historyImages", items);
            }
        }
        args.putInt("canChooseOriginalImg", canChooseOriginal);
        // Non-course groups: only a GroupAuth with addMem equal to 1 turns on showExam and
        // isManager. Course groups (deptId 10000) get isCourseGroup, which is always true in that
        // branch.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if ((groupAuth != null) && (groupAuth.getAddMem() == 1)) {
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        setupReplyFragment(args);
    }

    /**
     * Restores a saved draft for the current topic into args. Nothing happens when the group id is
     * null or "0" or when no draft exists for the topic id.
     */
    private void putCachedDraft(Bundle args) {
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache draft = replyCache.query(String.valueOf(topic.getId()));
        if (draft == null) {
            return;
        }
        // A draft that belonged to a reply-to-reply recreates parentReply from its stored id and
        // name, but only when the screen was not opened with a parent, is not a reply to the topic
        // body, and the draft's topic id matches; e.g. a draft with parentId 42 on topic 7, opened
        // again on topic 7, resumes as a reply to reply 42.
        if (parentReply == null && !isReplyBody && draft.getTopicId() == topic.getId() && draft.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(draft.getParentId());
            parentReply.setCreater_name(draft.getParentName());
        }
        args.putString("historyText", draft.getContent());
        // The draft stores images as a JSON list of URLs or paths; only a non-empty parsed list is
        // passed as historyImages.
        List<AlbumItem> albumItems = parseAlbumItems(draft.getImages());
        if (!albumItems.isEmpty()) {
            ArrayList<Parcelable> historyImages = new ArrayList<>();
            historyImages.addAll(albumItems);
            args.putParcelableArrayList("historyImages", historyImages);
        }
    }

    /**
     * True only when the group's deptId equals 10000.
     */
    private boolean isCourseGroup(Group group) {
        int deptId = group.getDeptId();
        return deptId == 10000;
    }

    /**
     * Looks up the anchor view for the action sheet, the loader manager and the draft store, then
     * builds the fragment arguments; prepareEditorArgs needs replyCache, so this order matters.
     */
    private void initViews2() {
        anchorView = findViewById(R.id.container);
        loaderManager = getSupportLoaderManager();
        replyCache = new ReplyCacheManager(this);
        prepareEditorArgs();
    }

    /**
     * Reads all screen arguments from the bundle under the extra "args". Views and the reply
     * fragment are set up only when both group and topic are present; otherwise the fields set
     * here are all that exist.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        isReplyBody = args.getBoolean("replyBody");
        inputType = args.getInt("inputType");
        group = args.getParcelable("group");
        topic = args.getParcelable("topic");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        canChooseOriginal = args.getInt("canChooseOriginalImg");
        if (group != null && topic != null) {
            initViews2();
        }
    }

    /**
     * Edit mode is decided solely by whether editReply was passed in.
     */
    @Override
    public boolean isEditingReply() {
        return editReply != null;
    }

    // 打开录音界面
    public void initViews() {
        openVoiceRecord();
    }

    /**
     * Keeps the draft of a new reply in step with what the fragment holds. Edits, groups with id
     * null or "0" and a missing topic store nothing. Empty text with no images deletes the draft;
     * otherwise a new record is written only when the trimmed text or the image list differs from
     * the stored one.
     */
    @Override
    public void saveDraft(String content, String atTo, List<AlbumItem> images) {
        if (isEditingReply()) {
            return;
        }
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        if (topic == null) {
            return;
        }
        if (StringUtils.isEmpty(content) && images.isEmpty()) {
            replyCache.delete(String.valueOf(topic.getId()));
        } else {
            TopicReplyCache old = replyCache.query(String.valueOf(topic.getId()));
            boolean modified = old == null
                    || !StringUtils.isEqual(content.trim(), old.getContent())
                    || !isSameAlbumList(images, parseAlbumItems(old.getImages()));
            if (!modified) {
                return;
            }
            // Images become a JSON array of strings: a server image contributes its URL, a local
            // one its file path; e.g. one server image followed by one local photo gives a
            // two-element array in that order. No images leaves the string empty.
            String imageListJson = "";
            if (!(images == null || images.isEmpty())) {
                List<String> paths = new ArrayList<>();
                for (AlbumItem item : images) {
                    if (item.isFromServer()) {
                        paths.add(item.getMediaUrl());
                    } else {
                        paths.add(item.getMediaPath());
                    }
                }
                if (!paths.isEmpty()) {
                    Gson gson = GsonProvider.getGson();
                    imageListJson = gson.toJson(paths);
                }
            }
            // The record also keeps the current account uid, the group id and, for a reply to a
            // reply, the parent's id and name, which putCachedDraft reads back to restore the
            // parent.
            TopicReplyCache cache = new TopicReplyCache();
            cache.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            cache.setGroupId(group.getId());
            if (parentReply != null) {
                cache.setParentId(parentReply.getId());
                cache.setParentName(parentReply.getCreater_name());
            }
            cache.setTopicId(topic.getId());
            cache.setContent(content);
            cache.setAtTo(atTo);
            cache.setImages(imageListJson);
            replyCache.save(cache);
        }
    }

    @Override
    public void onPublishSucceeded(String msg) {
        super.onPublishSucceeded(msg);
        if (isEditingReply()) {
            return;
        }
        // After a successful publish, the stored draft for this topic is dropped, except while
        // editing an existing reply.
        if (topic != null) {
            replyCache.delete(String.valueOf(topic.getId()));
        }
    }

    /**
     * Decides how to leave the editor. A new reply leaves through cancelEditing directly. In edit
     * mode, text that differs from editReply's content, or images that differ from its server
     * images, asks for confirmation first; an unchanged edit also goes to cancelEditing.
     */
    @Override
    public void onImagesChanged(String content, List<AlbumItem> newItems) {
        if (!isEditingReply()) {
            cancelEditing();
            return;
        }
        if (!StringUtils.isEqual(content, editReply.getContent())) {
            confirmDiscardEdit();
            return;
        }
        if (!isSameAlbumList(newItems, convertTopicImages(editReply.getImg_data()))) {
            confirmDiscardEdit();
            return;
        }
        cancelEditing();
    }

    /**
     * Starts submission with the collected state: it shows the loading view and drops any earlier
     * reply loader. With images, they are uploaded first and their URLs joined with ";", e.g. [u1,
     * u2, u3] gives "u1;u2;u3"; an upload failure hides the loading view and reports the message,
     * or the default one when empty. Without images the submit thread starts at once with an empty
     * files URL.
     */
    @Override
    public void onReplyPrepared(String content, String atTo, List<AtToInfo> atToList, List<AlbumItem> albumItems, List<Attachment> attachments) {
        showLoading();
        // Destroying any earlier reply loader lets a new one with the new fields be created under
        // LOADER_ID.
        loaderManager.destroyLoader(LOADER_ID);
        if (albumItems.size() > 0) {
            ImageUploadUtil.uploadAlbumItems(this, albumItems, new ImageUploadUtil.UploadListCallback() {
                @Override
                public void onSuccess(List<String> urlList) {
                    StringBuilder filesBuilder = new StringBuilder();
                    if (!(urlList == null || urlList.isEmpty())) {
                        for (int i = 0; i < urlList.size(); ++i) {
                            if (i == urlList.size() - 1) {//最后一个后面不加";"
                                filesBuilder.append(urlList.get(i));
                            } else {
                                filesBuilder.append(urlList.get(i)).append(";");
                            }
                        }
                    }
                    // Runs with the joined URLs from the upload callback; a null or empty URL list
                    // gives an empty string.
                    startSubmitThread(filesBuilder.toString(), content, atTo, atToList, attachments);
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    if (StringUtils.isEmpty(msg)) {
                        msg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                    }
                    onPublishFailed(msg);
                }
            });
        } else {
            startSubmitThread("", content, atTo, atToList, attachments);
        }
    }

    /**
     * Stores the fragment's current text, mentions, images and attachments via applyDraft, then
     * opens the picker matching the chosen menu title; the reminder title and any unknown title
     * open nothing.
     */
    @Override
    public void onReplySubmit(int titleResId, String content, String atTo, List<AtToInfo> atToList, List<AlbumItem> images, List<Attachment> attachments) {
        applyDraft(content, atTo, atToList, images, attachments);
        if (titleResId == R.string.attach_note) {
            openNoteAttach();
        } else if (titleResId == R.string.attach_my) {
            openMyResources();
        } else if (titleResId == R.string.attach_qa) {
            openQaAttach();
        } else if (titleResId == R.string.attach_live) {
            openLiveAttach();
        } else if (titleResId == R.string.attach_sign_in) {
            openSignIn();
        } else if (titleResId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (titleResId == R.string.attach_grouplist) {
            openGroupList();
        } else if (titleResId == R.string.attach_wechat) {
            openChatGroups();
        } else if (titleResId == R.string.attach_local_file) {
            showLocalFilePicker();
        } else if (titleResId != R.string.attach_remind) {
            if (titleResId == R.string.attach_voice) {
                initViews();
            } else if (titleResId == R.string.attach_examination) {
                openExamination();
            } else if (titleResId == R.string.attach_yun_pan) {
                openDalneTia();
            } else if (titleResId == R.string.attach_linker) {
                openLinkerPicker();
            } else if (titleResId == R.string.attach_location) {
                openLocationMap();
            }
        }
    }

    /**
     * Runs PostReplyTask on a new thread; it builds the form fields off the UI thread and posts
     * success or failure back through mainHandler.
     */
    private void startSubmitThread(String filesUrl, String content, String atTo, List<AtToInfo> atToList, List<Attachment> attachments) {
        Thread task = new Thread(new PostReplyTask(this, filesUrl, content, atTo, attachments, atToList));
        task.start();
    }

    /**
     * Asks before discarding an edit; confirming finishes with RESULT_CANCELED, cancelling just
     * closes the dialog.
     */
    private void confirmDiscardEdit() {
        CustomerDialog dialog = new CustomerDialog(TopicReplyEditorActivity.this);
        dialog.setMessage("亲，您真的要放弃此次编辑吗？");
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 去掉已存在的附件后加入附件列表
     */
    public void addAttachments(List<Attachment> newAttachments) {
        // Removes from the caller's list, in place, every item that compareTo-matches an existing
        // attachment, then appends the rest; e.g. existing [A] and new [A2, B] with A2 matching A
        // leave the new list as [B] and attachments as [A, B]. Items inside the new list are not
        // compared with each other.
        Iterator<Attachment> newAu = newAttachments.iterator();
        while (newAu.hasNext()) {
            Attachment nau = newAu.next();
            boolean isExist = false;
            for (Attachment au : attachments) {
                if (au.compareTo(nau)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                newAu.remove();
            }
        }
        // The trimmed new list is appended as a whole, keeping the picker's order.
        attachments.addAll(newAttachments);
    }

    /**
     * Loader callbacks for a generic DataLoader built from the given args; each finished loader is
     * destroyed by its id so that id can be started again, and the result is routed by that id.
     */
    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<com.gartetor.loader.Result> {

        @Override
        public Loader<com.gartetor.loader.Result> onCreateLoader(int cursor, Bundle args) {
            return new DataLoader(TopicReplyEditorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<com.gartetor.loader.Result> loader, com.gartetor.loader.Result data) {
            loaderManager.destroyLoader(loader.getId());
            dispatchLoadResult(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<com.gartetor.loader.Result> loader) {
        }

    }

    /**
     * Only LOAD_RESULT_CODE results are handled; other ids are ignored.
     */
    private void dispatchLoadResult(int loaderId, com.gartetor.loader.Result data) {
        if (loaderId == LOAD_RESULT_CODE) {
            parseLoadResult(data);
        }
    }

    /**
     * Turns a load result into attachments. Empty raw data shows the result message as a toast;
     * otherwise the "message" array of the JSON object is read as Attachments with Gson, merged by
     * addAttachments and submitted. A JSONException is only printed, so nothing is submitted then,
     * and a null result does nothing.
     */
    private void parseLoadResult(com.gartetor.loader.Result result) {
        if (result != null) {
            String json = result.getRawData();
            if (StringUtils.isEmpty(json)) {
                ToastUtils2.showShort(TopicReplyEditorActivity.this, result.getMessage());
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = GsonProvider.getGson();
                Type type = new com.google.gson.reflect.TypeToken<ArrayList<Attachment>>() {
                }.getType();
                // The server sends the attachment list under "message" as a JSON array, which is
                // turned back into text for Gson.
                JSONArray jsonArray = jsonObject.optJSONArray("message");
                json = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                ArrayList<Attachment> contentAttachments = gson.fromJson(json, type);
                addAttachments(contentAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares a JPEG file in the crop cache directory, creating missing parent folders, and
     * starts the system camera with a FileProvider URI as output; the REQUEST_CAMERA branch then
     * adds photoFile's path as an image.
     */
    private void openCamera() {
        String cropCacheDir = CropImageHelper.getCropCacheDir();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        photoFileName = format.format(new Date()) + ".jpg";
        photoFile = new File(cropCacheDir, photoFileName);
        photoFile = new File(cropCacheDir, System.currentTimeMillis() + ".jpg");
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // The authority must match the FileProvider declared for this app: the package name plus
        // ".appFileProvider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".appFileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Hands the picked attachment to statusBarHelper with a converter that wraps it in a
     * one-element list, then merges the converted list and resets the helper. The helper receives
     * the call even for null, after which nothing is merged.
     */
    private void addAttachmentFromPicker(Attachment attachment) {
        statusBarHelper.setAttachment(attachment, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> temp = new ArrayList<>();
                temp.add(attachment);
                return temp;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(statusBarHelper.getConvertedAttachments());
        statusBarHelper.reset();
    }

    /**
     * Opens the album with the current selection and the image limit; the REQUEST_ALBUM branch
     * appends what it returns.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", albumItems);
        intent.putExtra(AlbumIntentKeys.CAN_CHOOSE_ORIGINAL, canChooseOriginal);
        //最多可选图片数量
        intent.putExtra("imgMaxSize", imageMaxCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Callback registered by openMyResources on ResourceCache; a non-empty result is converted,
     * merged and submitted, while an empty or null result does nothing.
     */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> result) {
            if (result != null && !result.isEmpty()) {
                List<Attachment> resourceAttachments = resourcesToAttachments(result);
                addAttachments(resourceAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        }

    };

    /**
     * Post body for the web attachment pages: an ordered map with the single key "data" holding
     * the JSON {"general":0}.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> fieldsMap = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put("general", 0);
            fieldsMap.put("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fieldsMap;
    }

    /**
     * Opens the sign-in web page; without a group or with an empty bbsid the URL is empty. Results
     * come back as REQUEST_WEB_ATTACH.
     */
    private void openSignIn() {

        WebViewerParams params = new WebViewerParams();

        String url = group == null || StringUtils.isEmpty(group.getBbsid()) ? "" :
                ApiUrls.getSignInUrl(this, 6, group.getBbsid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);

    }

    /**
     * Opens the Q&A web page with client tool 2; its result also returns as REQUEST_WEB_ATTACH.
     */
    private void openQaAttach() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getQaUrl(this, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);

    }

    /**
     * The live page opens only after RealNameAuthHelper confirms certification.
     */
    private void openLiveAttach() {
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openLiveViewer();
            }
        });
    }

    private void openLiveViewer() {
        // While CastHelper reports busy, only a tip is shown and no page opens.
        if (CastHelper.isBusy()) {
            CastHelper.showBusyTip(this);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveUrl(this, 1));
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);

    }

    /**
     * Opens the red-packet creator with stype "3" and the group's member count; the created
     * attachment returns under REQUEST_RED_PACKET.
     */
    private void openRedPacket() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);
        RedPaperParam param = new RedPaperParam();
        param.setStype("3");
        intent.putExtra("attachs", param);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromRedPacket);
        intent.putExtra("memberCount", group.getMem_count());
        startFragmentForResult(intent, REQUEST_RED_PACKET);
    }

    /**
     * Opens voice recording; the recording returns under REQUEST_TOPIC_PICK and is merged through
     * addAttachmentFromPicker.
     */
    private void openVoiceRecord() {
        Intent intent = new Intent(this, VoiceRecordFragment.class);
        startFragmentForResult(intent, REQUEST_TOPIC_PICK);
    }

    private List<Attachment> topicsToAttachments(ArrayList<Topic> topics) {
        List<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topics) {
            attachments.add(AttachmentConverter.fromTopic(topic));
        }
        return attachments;
    }

    /**
     * Registers groupCallback on the shared launcher before starting the selector; onDestroy
     * clears it again.
     */
    private void openGroupList() {
        GroupSelectorLauncher.getInstance().setSelectListener(groupCallback);
        GroupSelectorLauncher.startGroupSelector(this);
    }

    /**
     * Receives the selector's choices. Each non-empty kind of selection is converted, merged and
     * submitted on its own.
     */
    public GroupSelectorLauncher.GroupSelectListener groupCallback
            = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            // The selection is copied before the launcher's list is cleared, so the conversion
            // works on its own copy.
            ArrayList<Group> selectGroups = new ArrayList<>();
            selectGroups.addAll(groups);
            groups.clear();
            List<Attachment> groupAttachments = groupsToAttachments(selectGroups);
            addAttachments(groupAttachments);
            onReplyPrepared(content, atTo, atToList, albumItems, attachments);
        }

        @Override
        public void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> myGroups) {
            if (groups != null && groups.size() > 0) {
                ArrayList<Group> selectGroups = new ArrayList<>();
                selectGroups.addAll(groups);
                groups.clear();
                List<Attachment> groupAttachments = groupsToAttachments(selectGroups);
                addAttachments(groupAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
            // Folders need myGroups to find their group; a null myGroups returns here, so topics
            // passed in the same call are then not added.
            if (folders != null && folders.size() > 0) {
                if (myGroups == null)
                    return;
                ArrayList<TopicFolder> selectFolder = new ArrayList<>();
                selectFolder.addAll(folders);
                folders.clear();
                List<Attachment> folderAttachments = foldersToAttachments(selectFolder, myGroups);
                addAttachments(folderAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
            if (topics != null && topics.size() > 0) {
                ArrayList<Topic> selectTopics = new ArrayList<>();
                selectTopics.addAll(topics);
                topics.clear();
                List<Attachment> topicAttachments = topicsToAttachments(selectTopics);
                addAttachments(topicAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        }
    };

    private List<Attachment> groupsToAttachments(ArrayList<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : groups) {
            attachments.add(AttachmentConverter.fromGroup(group));
        }
        return attachments;
    }

    /**
     * Builds folder attachments by looking up the folder's group: a group in myGroups whose id
     * equals the folder's circleId as text, e.g. circleId 15 matches the group with id "15". A
     * folder is skipped while group is still null.
     */
    private List<Attachment> foldersToAttachments(ArrayList<TopicFolder> folders, List<Group> myGroups) {
        List<Attachment> attachments = new ArrayList<>();
        Group group = null;
        for (TopicFolder folder : folders) {
            if (myGroups != null && myGroups.size() > 0) {
                for (int i = 0; i < myGroups.size(); i++) {
                    if (myGroups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        group = myGroups.get(i);
                    }
                }
            }
            if (group == null) {
                continue;
            }
            Attachment attachments1 = AttachmentConverter.fromFolder(folder, group);
            attachments.add(attachments1);
        }
        return attachments;
    }

    private List<Attachment> conversationsToAttachments(ArrayList<ConversationInfo> conversations) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo item : conversations) {
            attachments.add(AttachmentConverter.fromConversation(item));
        }
        return attachments;
    }

    private List<Attachment> noteBooksToAttachments(List<NoteBook> noteBooks) {
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook item : noteBooks) {
            attachments.add(AttachmentConverter.fromNoteBook(item));
        }
        return attachments;
    }

    private List<Attachment> notesToAttachments(List<Note> notes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Note item : notes) {
            attachments.add(AttachmentConverter.fromNote(this, item, AccountManager.getInstance().getCurrentAccount()));
        }
        return attachments;
    }

    /**
     * Converts resources with the current account; a resource the converter returns null for is
     * left out.
     */
    private List<Attachment> resourcesToAttachments(List<Resource> resources) {
        List<Attachment> attachments = new ArrayList<>();
        for (Resource item : resources) {
            Attachment attachment = AttachmentConverter.fromResource(item, AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Starts the resource selector when it yields an intent and registers resourceCallback either
     * way; the chosen resources arrive through that callback.
     */
    private void openMyResources() {
        Intent intent = ResourceSelectorFragment.newIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceCache.getInstance().setCallback(resourceCallback);
    }

    private void noOp() {
    }

    /**
     * Builds the submit URL. It always carries puid, uuid and maxW; edit mode adds rid and topicId
     * and uses the edit URL, a new reply adds topicUUID and uses the reply URL, and a parent reply
     * adds replyId. The uuid is reused until a success clears requestUuid.
     */
    private String buildReplyParams() {
        List<BasicNameValuePair> parameters = new ArrayList<>();
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        parameters.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        parameters.add(new BasicNameValuePair("uuid", requestUuid + ""));
        if (isEditingReply()) {
            parameters.add(new BasicNameValuePair("rid", editReply.getId() + ""));
        }
        if (parentReply != null) {
            parameters.add(new BasicNameValuePair("replyId", parentReply.getId() + ""));
        }
        parameters.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
        if (isEditingReply()) {
            parameters.add(new BasicNameValuePair("topicId", topic.getId() + ""));
            return ApiUrls.getEditReplyUrl(parameters);
        } else {
            parameters.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            return ApiUrls.getReplyUrl(parameters);
        }
    }

    /**
     * The two action-sheet titles; showLocalFilePicker compares the chosen title with these same
     * strings.
     */
    private List<String> buildPickerOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * Opens the question-adding page only when the group has a bbsid; the uid parameter takes the
     * account's puid. The result returns as REQUEST_GROUP_PICK.
     */
    private void openExamination() {
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(String.format(ApiHosts.BASE_URL
                            + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                    AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId()));
            params.setUseClientTool(1);
            params.setPostFields(buildPostFields());
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_GROUP_PICK);
        }
    }

    private void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromChatGroups);
        intent.putExtra("choiceModel", true);//选择模式
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }


    /**
     * Opens cloud file selection through the router service: at most 20 items, with resources and
     * their folders allowed. Cloud files and resources in the returned list become attachments and
     * are submitted; other object types are ignored and a null list does nothing.
     */
    private void openDalneTia() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.allSupportedCataIds());
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class)
                .selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Attachment> cloudAttachments = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            cloudAttachments.add(AttachmentConverter.fromCloudFile((DalneTiaFile1) object));
                        } else if (object instanceof Resource) {
                            Attachment resourceAttachment = AttachmentConverter.fromResource((Resource) object, AccountManager.getInstance().getCurrentAccount());
                            if (resourceAttachment != null) {
                                cloudAttachments.add(resourceAttachment);
                            }
                        }
                    }
                    addAttachments(cloudAttachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        });
    }

    /**
     * Starts note selection with both request codes and the helper's current select state; results
     * come back as REQUEST_NOTE_SELECT or REQUEST_NOTE_DATA.
     */
    private void openNoteAttach() {
        NoteLauncher.startSelectNote(this, REQUEST_NOTE_SELECT, REQUEST_NOTE_DATA, statusBarHelper.getSelectState());


    }

    /**
     * Local files picked here go on to upload under REQUEST_FILE_PICK before they become
     * attachments.
     */
    private void openFileChooser() {
        Intent intent = FilesIntents.createIntent(this, new SelectOptions());
        startActivityForResult(intent, REQUEST_FILE_PICK);
    }

    private void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    private void openLinkerPicker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINK);
    }

    /**
     * Shows the action sheet under anchorView; picking the local-file title opens the file
     * chooser, the PC-file title opens a help page, and cancel does nothing.
     */
    private void showLocalFilePicker() {
        ActionSheet sheet = new ActionSheet();
        sheet.init(this, buildPickerOptions());
        sheet.show(anchorView);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String title) {
                if (StringUtils.isEqual(title, getResources().getString(R.string.pupop_window_local_file))) {
                    openFileChooser();
                } else if (StringUtils.isEqual(title, getResources().getString(R.string.pc_file))) {
                    openHelpPage();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the upload-key help page with plain startActivity, so no result returns.
     */
    private void openHelpPage() {
        //帮助页面
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * Routes picker results. Most branches require RESULT_OK and data, merge new attachments or
     * images into the shared fields, and submit again through onReplyPrepared with the stored text
     * and mentions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes straight to photoFile, so only RESULT_OK is checked here, not data.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                AlbumItem albumItem = new AlbumItem();
                // The photo is recorded by its local path and uploaded later in onReplyPrepared.
                albumItem.setMediaPath(photoFile.getPath());
                albumItems.add(albumItem);
                imageCount++;
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }

        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<AlbumItem> selectedAlbumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedAlbumItems != null) {
                    albumItems.addAll(selectedAlbumItems);
                    // imageCount follows the list size after the append, e.g. 2 existing images
                    // plus 3 returned gives 5.
                    imageCount = albumItems.size();
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_DATA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Selected notes travel through a DataHolder found by the id in the result; a
                // missing id, holder or data leaves the list empty and nothing is submitted.
                String holderId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> selectedNotes = new ArrayList<>();
                if (!StringUtils.isBlank(holderId)) {
                    DataHolder holder = DataHolder.find(holderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData noteData = (SelectNoteData) holder.getData();
                        if (noteData != null) {
                            selectedNotes.addAll(noteData);
                        }
                    }
                }
                if (selectedNotes.isEmpty()) {
                    return;
                }
                List<Attachment> tempAttachments = new ArrayList<>();
                for (Parcelable parcelable : selectedNotes) {
                    // Notebooks that convert to null are dropped; note items are converted with
                    // the current account.
                    if (parcelable instanceof NoteBook) {
                        Attachment attachment = AttachmentConverter.fromNoteBook((NoteBook) parcelable);
                        if (attachment != null) {
                            tempAttachments.add(attachment);
                        }
                    } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                        tempAttachments.add(AttachmentConverter.fromNote(this, (Note) parcelable, AccountManager.getInstance().getCurrentAccount()));
                    }
                }
                addAttachments(tempAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    List<Note> selectedNotes = new ArrayList<>();
                    selectedNotes.add(note);
                    List<Attachment> newAttachments = notesToAttachments(selectedNotes);
                    addAttachments(newAttachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_ATTACH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Web pages return their picks as a parcelable Attachment list under
                // "attachmentList"; a missing list is ignored.
                ArrayList<Attachment> selectResults = data.getParcelableArrayListExtra("attachmentList");
                if (selectResults != null) {
                    addAttachments(selectResults);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }

        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A single created red packet arrives as one Attachment under "attachment".
                Attachment result = data.getParcelableExtra("attachment");
                if (result != null) {
                    List<Attachment> tempAttachments = new ArrayList<>();
                    tempAttachments.add(result);
                    addAttachments(tempAttachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Chosen conversations come under "selectedItems" and are converted one to one.
                ArrayList<ConversationInfo> selectItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectItems != null) {
                    List<Attachment> tempAttachment = conversationsToAttachments(selectItems);
                    addAttachments(tempAttachment);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_TOPIC_EXTRA) {
        } else if (requestCode == REQUEST_TOPIC_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The recording returns one Attachment; even a null one goes through
                // addAttachmentFromPicker before the resubmit.
                Attachment attachment = data.getParcelableExtra("attachment");
                addAttachmentFromPicker(attachment);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_GROUP_PICK) {
            // This branch checks only that data is present, not the result code.
            if (data != null) {
                ArrayList<Attachment> selectResults = data.getParcelableArrayListExtra("attachmentList");
                if (selectResults != null) {
                    addAttachments(selectResults);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_FILE_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Chosen files are not attached directly: their URIs go to the upload list screen
                // with destination "/Upload-Files" and mode 2, and the uploaded files return under
                // REQUEST_FILE_UPLOAD.
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> files = null;
                if (result != null) {
                    files = result.getFileUriList();
                }
                if (files == null || files.isEmpty()) {
                    return;
                }
                UploadParams uploadParams = new UploadParams();
                uploadParams.setDestination("/Upload-Files");
                uploadParams.setMode(2);
                Intent intent = UploadListIntents.createIntent(this, files, uploadParams);
                startActivityForResult(intent, REQUEST_FILE_UPLOAD);
            }
        } else if (requestCode == REQUEST_FILE_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> dalneTiaFiles = data.getParcelableArrayListExtra("data");
                if (dalneTiaFiles == null || dalneTiaFiles.isEmpty()) {
                    return;
                }
                // Uploaded cloud files become attachments; an empty or missing list ends the
                // branch before this.
                List<Attachment> uploadAttachments = DalneTiaFileHelper.toAttachments(dalneTiaFiles);
                addAttachments(uploadAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Locations arrive as an attachment list; an empty or missing list is ignored.
                List<Attachment> locations = data.getParcelableArrayListExtra("attachmentList");
                if (locations != null && !locations.isEmpty()) {
                    addAttachments(locations);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_LINK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String title = data.getStringExtra("title");
                String textContent = data.getStringExtra("text");
                String imgPath = data.getStringExtra("img");
                String linkUrl = data.getStringExtra("linker_url");

                // String concatenation turns a missing extra into the text "null", so every linker
                // field is a non-null string.
                AttLinker attLinker = new AttLinker();
                attLinker.setTitle("" + title);
                attLinker.setTextContent("" + textContent);
                attLinker.setImgUrl("" + imgPath);
                attLinker.setUrl("" + linkUrl);

                Attachment attachment = new Attachment();
                // The link is wrapped as an attachment of type 31 carrying the linker object.
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(attLinker);

                List<Attachment> temp = new ArrayList<>();
                temp.add(attachment);

                addAttachments(temp);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicReplyEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        readIntentArgs();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Clears the listener set in openGroupList from the shared launcher before the activity
        // goes away.
        GroupSelectorLauncher.getInstance().clearSelectListener();
        super.onDestroy();
    }

    /**
     * Handles a message carrying a JSON file list under "value": parsed files become attachments
     * and are submitted, and true marks the message handled. A null bundle or a null parse result
     * falls through to the base class.
     */
    @Override
    public boolean onReceiveMessage(int type, Bundle data) {
        if (data != null) {
            String json = data.getString("value");
            ArrayList<DalneTiaFile1> dalneTiaFiles =
                    DalneTiaFileHelper.parseFileList(json, AccountManager.getInstance().getCurrentAccount());
            if (dalneTiaFiles != null) {
                List<Attachment> fileAttachments = DalneTiaFileHelper.toAttachments(dalneTiaFiles);
                addAttachments(fileAttachments);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                return true;
            }
        }
        return super.onReceiveMessage(type, data);
    }

    /**
     * Loader callbacks for the reply submission. They carry the form fields and the posted
     * content, mentions and attachments so the finished reply can be rebuilt locally.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {

        public HashMap<String, String> fieldsMap;
        public String content;
        public List<Attachment> attachments;
        public List<AtToInfo> atToList;

        public ReplyLoaderCallbacks(HashMap<String, String> fieldsMap, String content, List<AtToInfo> atToList, List<Attachment> attachments) {
            super();
            this.fieldsMap = fieldsMap;
            this.content = content;
            this.atToList = atToList;
            this.attachments = attachments;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID is built: the fields map goes into args under "fieldsMap" for a
            // DepDataLoader that parses ReplyResult; any other id yields null.
            if (id == LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                return new DepDataLoader<>(TopicReplyEditorActivity.this, args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader,
                                   TData<ReplyResult> data) {
            hideLoading();
            loaderManager.destroyLoader(LOADER_ID);
            // Result 1 counts as accepted, and the uuid is cleared so the next reply gets a new
            // one. A missing body or a reply id of 0 is still reported as a failure.
            if (data.getResult() == 1) {
                requestUuid = null;
                if (data.getData() == null || data.getData().getReplyId() == 0) {
                    onPublishFailed("服务器未返回数据");
                    return;
                }
                onPublishSucceeded(data.getMsg());
                noOp();
                // A new reply finishes with a locally built reply; an edit updates editReply in
                // place.
                if (!isEditingReply()) {
                    finishWithNewReply(data, content, atToList, attachments);
                } else {
                    applyEditedReply(data, content, attachments);
                }
            } else {
                // Failures show the server's error text or, when that is empty, the default
                // message.
                String errMsg = data.getErrorMsg();
                if (StringUtils.isEmpty(errMsg)) {
                    errMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                onPublishFailed(errMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }

    }

    /**
     * Saves the fragment's state into the shared fields. Text and atTo are always replaced;
     * images, attachments and mentions are replaced only when the incoming list is non-empty, so
     * an empty list keeps the earlier ones.
     */
    private void applyDraft(String content, String atTo, List<AtToInfo> atToInfoList, List<AlbumItem> images, List<Attachment> attachments) {
        this.content = content;
        this.atTo = atTo;
        if (!(images == null || images.isEmpty())) {
            this.albumItems.clear();
            this.albumItems.addAll(images);
        }
        if (!(attachments == null || attachments.isEmpty())) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (!(atToInfoList == null || atToInfoList.isEmpty())) {
            // The caller's @-mention list is copied into this.atToList and then emptied, so the
            // stored list keeps the mentions.
            this.atToList = new ArrayList<>(atToInfoList);
            atToInfoList.clear();
        }
    }

    /**
     * Builds the new reply from the server result plus the current account, returns it as
     * RESULT_OK together with the raw JSON and resultStatus 1, and finishes. The topic cache is
     * cleared first.
     */
    private void finishWithNewReply(TData<ReplyResult> tdata, String content, List<AtToInfo> atToList, List<Attachment> attachments) {
        TopicCacheManager.getInstance().clear();
        ReplyResult result = tdata.getData();
        TopicReply reply = new TopicReply();
        reply.setId(result.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        // uid and puid are parsed as ints; a non-numeric value throws NumberFormatException.
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getCurrentAccount().getName());
        reply.setImg_data(result.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(result.getContent());
        TopicReplyItem _reply = result.getReply();
        // Score and uuid come from the nested reply item when present; its uuid is stored as text.
        if (_reply != null) {
            reply.setScore(_reply.getScore());
            reply.setUuid(_reply.getUuid() + "");
        }
        // A top-level reply also gets the poster's photo, floor and school; both kinds take atTo
        // from the result.
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());
            reply.setFloor(result.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getCurrentAccount().getSchoolname());
            reply.setAtTo(result.getAtTo());
        } else {
            reply.setAtTo(result.getAtTo());
        }
        // When the first attachment has type 19 and carries a red-packet object, RedPacketHelper
        // is told about the reply.
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            if (attachment != null && attachment.getAttachmentType() == 19) {
                if (attachment.getAtt_red_packet() != null) {
                    RedPacketHelper.onRedPacketReply(group, topic, reply, attachments);
                }
            }
        }

        Intent data = new Intent();
        data.putExtra("reply", reply);

        Bundle args = new Bundle();
        args.putInt("resultStatus", 1);
        args.putString("resultJson", tdata.getJson());
        data.putExtra("args", args);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    //回复修改
    private void applyEditedReply(TData<ReplyResult> tdata, String content, List<Attachment> attachments) {
        // Updates editReply in place: content and contentTag both take the posted text, while
        // images, update text and atTo come from the server result.
        editReply.setContent(content);
        editReply.setContentTag(content);
        editReply.setImg_data(tdata.getData().getImg_data());
        editReply.setUpdateText(tdata.getData().getUpdateText());
        editReply.setAtTo(tdata.getData().getAtTo());
        editReply.setAttachment(attachments);

        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            if (attachment != null && attachment.getAttachmentType() == 19) {
                if (attachment.getAtt_red_packet() != null) {
                    RedPacketHelper.onRedPacketReply(group, topic, editReply, attachments);
                }
            }
        }

        // Only the edited reply is returned; unlike a new reply there is no args bundle with the
        // raw JSON.
        Intent data = new Intent();
        data.putExtra("reply", editReply);

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    // 供回复提交任务调用
    public static void callPutContentFields(TopicReplyEditorActivity activity, HashMap fieldsMap, String content, String atTo) throws Exception {
        // Called on PostReplyTask's worker thread; any exception thrown here reaches that task and
        // becomes a failure message.
        activity.putContentFields(fieldsMap, content, atTo);
    }

    // 供回复提交任务调用
    public static void callPutAttachmentsJson(TopicReplyEditorActivity activity, HashMap fieldsMap, List attachments) throws UnsupportedEncodingException {
        // Same worker-thread path; an UnsupportedEncodingException also ends in ReplyFailureTask.
        activity.putAttachmentsJson(fieldsMap, attachments);
    }

    // 供回复提交任务调用
    public static String callBuildReplyParams(TopicReplyEditorActivity activity) {
        // Exposes the private URL builder, which also creates requestUuid when it is null.
        return activity.buildReplyParams();
    }

    /**
     * Writes content, with null turned into "", and adds atTo and flagInfo only when non-empty.
     */
    private void putContentFields(HashMap<String, String> fieldsMap, String content, String atTo) throws Exception {
        // Add content to fields map.
        fieldsMap.put("content", content == null ? "" : content);
        if (!StringUtils.isEmpty(atTo)) {
            fieldsMap.put("atTo", atTo);
        }
        if (!StringUtils.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }

    }

    /**
     * Adds image parts to a multipart body: local images as "files" parts, server images only
     * listed in files_url, which is sent just in edit mode. The URL list keeps a trailing ";",
     * e.g. two server images give "u1;u2;", and with none it is ";".
     */
    private void addUploadParts(MultipartEntity entity, List<AlbumItem> items) throws Exception {
        // Add all local image files.
        String mediaUrls = "";
        for (AlbumItem item : items) {
            if (item.isFromServer()) {
                mediaUrls += item.getMediaUrl() + ";";
            } else {
                File imgFile = new File(item.getMediaPath());
                ContentBody body = null;
                // 原图或不超过200k的图片直接上传文件，否则先压缩
                if (item.isUploadOriginal() || imgFile.length() <= 204800L) {
                    body = new FileBody(new File(item.getMediaPath()));
                } else {
                    // Larger non-original files are decoded scaled and sent as bitmap bodies; the
                    // limit 204800 bytes is 200 × 1024, so a 210000-byte file is compressed.
                    body = ImageUtils.createBitmapBody(ImageUtils.decodeScaledBitmap(item.getMediaPath()));
                }

                // A null body adds no part for that image.
                if (body != null) {
                    entity.addPart("files", body);
                }
            }
        }
        if (StringUtils.isEmpty(mediaUrls)) {
            mediaUrls = ";";
        }
        if (isEditingReply()) {
            entity.addPart("files_url", new StringBody(mediaUrls, Charset.forName("UTF-8")));
        }
    }

    /**
     * Adds the attachments as one Gson JSON array under "attachment"; a null or empty list adds no
     * key.
     */
    private void putAttachmentsJson(HashMap<String, String> fieldsMap, List<Attachment> attachments) throws UnsupportedEncodingException {
        if (!(attachments == null || attachments.size() == 0)) {
            Gson gson = GsonProvider.getGson();
            String attachmentsJson = NBSGsonInstrumentation.toJson(gson, attachments);
            fieldsMap.put("attachment", attachmentsJson);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicReplyEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * The tracing agent's begin and end calls bracket super.onResume; onRestart follows the same
     * pattern.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicReplyEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // onStart and onStop report to the state monitor before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicReplyEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicReplyEditorActivity.class.getName());
        super.onStop();
    }
}
