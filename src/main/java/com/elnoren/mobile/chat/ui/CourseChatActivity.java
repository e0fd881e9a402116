/*
 * Runs a course or class group chat on top of the base chat screen, adding course data, a task
 * panel, activity state, muting and screen casting. onCreate takes the course info from the
 * intent, or loadCourseInfo rebuilds it from the local store or the group. initCourseInfo then
 * starts loadClazz, which resolves the class from cache or server and reaches onClazzLoaded or
 * onCourseInfoLoaded; both end in updateClazz, which fixes the teacher flag, quick actions and
 * associated courses. Task panel items come from a server bottom panel, a cached copy in
 * preferences or built-in defaults, and each item leads to a picker whose picks publishResources
 * sends to the course API. The static fields chatCourseInfo, isClassChat, isOnlineLesson,
 * showCheckIn and courseClazzMap are read and written across nearly all of these steps, so they
 * must be loaded before the actions that use them.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.common.file.PathUtils;
import app.contacts.ContactCache;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.common.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import app.file.util.FileUtils2;
import app.file.util.StorageDirs;
import app.util.LogManager;
import app.course.CourseLoader;
import app.course.launch.MaterialPicker;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.util.Md5Util;
import app.list.IntentRouter;
import app.list.LocaleManager;
import com.elnoren.mobile.chat.ChatQuickAction;
import app.chat.model.ChatActiveChangedEvent;
import app.chat.model.ClassChatSelectVideoEvent;
import app.chat.model.CourseAssociateEvent;
import app.chat.model.OnlineLessonEvent;
import app.chat.model.StuFeedbackEvent;
import app.chat.model.UpdateCourseInfoEvent;
import chat.model.GroupActiveInfo;
import chat.model.GroupWrapper;
import app.attachment.videoupload.ConversationManager;
import app.cache.OperationCallback;
import app.attachment.videoupload.AttachmentLoader;
import app.attachment.videoupload.AttachmentSender;
import app.attachment.videoupload.ChatCourseInfoManager;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.LiveStatusManager;
import chat.api.ChatApi;
import app.chat.util.GroupWebHelper;
import com.elnoren.mobile.chat.widget.CourseMenuPopup;
import app.chat.popup.TaskSelectPopup;
import com.elnoren.mobile.course.persistence.db.ClazzCacheRepository;
import app.course.live.CourseInfoRepository;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.datalist.ListRequestCodes;
import shared.app.mobile.course.ClassTaskLoader;
import app.popup.CoursePopupHelper;
import app.popup2.DefaultSupportsProvider;
import app.course.repo.KnowledgeBaseRepository;
import app.course.repo.CourseRepository2;
import app.classtask.CourseChapterHolder;
import app.attachment.videoupload.GroupCache2;
import app.group.listing.GroupUtils;
import app.chat.model.MeetChatRoleChangeEvent;
import app.note.launch.NoteLauncher;
import app.launch.ResourceCache;
import app.image3.VideoUploadHelper;
import app.network.api.CourseApi;
import app.web.WebLauncher;
import app.swipeback.PopupManager;
import account.ConfirmCallback;
import app.mine.info.ProfileIntents;
import app.core.study.screencast.cast.ScreenCastManager;
import async.Async;
import app.list.KeyboardUtils;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.util2.Md5Utils;
import app.image3.PreferenceUtils;
import app.util2.ToastUtils2;
import app.lib.main.zenvario.link.LinkHandler;
import app.router.ServiceRouter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below belong to the class, so a second CourseChatActivity overwrites what the
 * first one set, and their values remain after the screen is destroyed.
 */
@NBSInstrumented
public class CourseChatActivity extends ChattingActivity {
    /**
     * Equals the uid that onCreate gives courseUser; welcome messages are saved with this sender,
     * and registerCourseUser registers the contact under the same id.
     */
    public static final String COURSE_USER_ID = "course_user_id";
    /**
     * The mute preference key is this prefix plus the group id; the flag marks a group whose mute
     * was lifted while an activity ran, so onEndActiveResult knows to mute it again.
     */
    public static final String SP_COURSE_SILENT_STATUS = "sp_course_slient_status_";
    /**
     * Recomputed from the group in onGroupLoaded; it chooses the title rule, the quick actions,
     * the task panel source and whether onActivityResult handles results here.
     */
    public static boolean isClassChat;
    /**
     * Set in onGroupLoaded; when true the right button toggles mute, it is hidden from
     * non-teachers, and every sent message gets the online-lesson attributes.
     */
    public static boolean isOnlineLesson;
    /**
     * True when the punch count fetched for the class is above zero; updateQuickActions shows the
     * check-in action only to students in a class chat while it is true.
     */
    public static boolean showCheckIn;
    /**
     * The cached bottom panel for class chats is stored under the file name given by
     * SP_CHAT_COURSE_TASK and a key made of this text, an underscore and the user's puid; the code
     * spells those literals out rather than reading these constants.
     */
    public static final String CHAT_ACTIVE_DATA = "chat_active_data";
    public static final String SP_CHAT_COURSE_TASK = "sp_chat_course_task_";
    public static final String ACTIVE_DATA = "active_data";
    /**
     * The non-class counterpart of the pair above: the panel cache for plain course chats uses
     * this file name with a key of ACTIVE_DATA, an underscore and the puid.
     */
    public static final String SP_COURSE_TASK = "sp_course_task_";
    /**
     * Request codes for pickers opened from the task panel; onActivityResult handles them only
     * while isClassChat is true and hands them to the base class otherwise.
     */
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_UPLOAD = 32806;
    public static final int REQUEST_ALBUM = 32807;
    /**
     * REQUEST_SUBSCRIBE has no branch in onActivityResult; the picked resources come back through
     * resourceSelectedListener, which selectSubscribeResource registers with ResourceCache.
     */
    public static final int REQUEST_SUBSCRIBE = 32801;
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_NOTES = 32804;
    public static final int REQUEST_LINK = 32808;
    public static final int REQUEST_ASSOCIATE_COURSE = 32809;
    public static final String TAG = "CourseChatActivity";
    /**
     * The course being chatted about, read by the title, the open* helpers, the role checks and
     * screen casting; several helpers read its fields directly, so they rely on onCreate or
     * loadCourseInfo having set it.
     */
    public static ChatCourseInfo chatCourseInfo;
    // associated course id -> class id
    public static Map<String, String> courseClazzMap = new HashMap<>();
    /**
     * Caps how many photos the camera may still take: openCamera allows 9 minus this count,
     * onCameraResult adds each batch and onAlbumResult resets it to the album pick size, so after
     * picking 3 album images the camera allows 6.
     */
    public static int takenImageCount = 0;
    /**
     * Starts at -100 and is set to 0 once checkJoinGroup finds the group joined; checkJoinGroup
     * reloads the group only when its background result equals this value, which a successful join
     * returns and a failed join normally does not.
     */
    public static int joinGroupErrorCode = -100;
    /**
     * Loads the attachments that showWelcomeMessages turns into welcome messages for an empty
     * conversation.
     */
    public AttachmentLoader attachmentLoader;
    /**
     * Placeholder contact for the course itself; initCourseInfo copies the course image and name
     * onto it, and onDestroy clears it.
     */
    public ContactPersonInfo courseUser;
    /**
     * True when the group carries course info; openHomework treats such a group like a class chat.
     */
    public boolean isAssociatedGroup;
    /**
     * Id of the current feedback activity, from the group's active info or a StuFeedbackEvent;
     * isFeedbackActive needs it non-empty.
     */
    public String activeId;
    public boolean isStuFeedback;
    /**
     * Start time of the activity, kept from the first read so later refreshes do not move it; sent
     * with every cast state and control call.
     */
    public long activeTime;
    public Clazz currentClazz;
    public CourseRepository2 courseChatRepository;
    public ChatCourseInfoManager courseInfoDao;
    /**
     * Ensures the mute is lifted at most once per screen in updateActiveState, even though that
     * method runs again on each feedback event.
     */
    public boolean silentChecked;
    public ClassTaskViewModel classTaskViewModel;
    /**
     * The course and class that task panel actions target; openTaskPanel fills them with ids only,
     * and openClazzNotice may replace selectedCourse with a fully loaded course.
     */
    public Course selectedCourse;
    public Clazz selectedClazz;
    /**
     * Recreated by every showTaskPanel call; refreshTaskItems updates whichever popup was created
     * last.
     */
    public TaskSelectPopup taskQueue;
    public NBSTraceUnit nbsTraceUnit;
    /**
     * Last state passed to updateScreenCast while the cast controller is in use: 0 hidden, 1
     * recorded only, 2 controller shown.
     */
    public int screenCastState = 0;
    /**
     * Courses associated with a class chat, without the main course; its size decides between a
     * direct open and a course chooser in openTaskPanel and openHomework.
     */
    public List<Course> associatedCourses = new ArrayList<>();
    /**
     * Items shown in the task popup; refilled by onBottomPanelLoaded, loadCachedTaskPanel and
     * refreshTaskItems before the popup is shown or updated.
     */
    public List<TaskItem> taskItems = new ArrayList<>();
    /**
     * Registered with ResourceCache by selectSubscribeResource so that resources picked there are
     * published to the selected course and class.
     */
    public ResourceCache.ResultCallback2 resourceSelectedListener =
            new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> list) {
            publishResources(list);
        }
    };
    /**
     * Time the screen cast began, or 0 when none has begun; startScreenCast returns at once when
     * it is above zero, so a cast starts only once per screen.
     */
    public long castStartTime = 0L;
    /**
     * Hides the cast controller while the soft keyboard is open and shows it again when it closes;
     * updateScreenCast registers it only when the controller is shown.
     */
    public KeyboardUtils.FullScreenListener keyboardListener = new KeyboardUtils.FullScreenListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean shown, int height) {
            if (shown) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Fills the test URL template with course id, class id and the user's puid, in that order, and
     * opens it in the common web viewer with client tools and toolbar type 2; the array length
     * must match the template's placeholders.
     */
    private void openTestMission() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.testMissionUrl();
        Object[] os = new Object[3];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = AccountManager.getInstance().getAccount().getPuid();
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Same path as openTestMission, with a two-placeholder template taking only course id and
     * class id.
     */
    private void openVote() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.quickVoteUrl();
        Object[] os = new Object[2];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the writing task page for this class, passing the class id and the chat id as query
     * values.
     */
    private void openWritingTask() {
        String string = getString(com.elnoren.mobile.R.string.btn_text_write);
        Object[] os = new Object[2];
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.classid;
        os[1] = info.getChatid();
        WebLauncher.open(this, string,
                String.format("https://apps.example/writing/writingTask/newTask?classId=%s&classChatId=%s", os));
    }

    /**
     * Builds a type 53 attachment describing the selected course's discussion board in the
     * selected class; creator fields come from selectedCourse, so they are only filled when that
     * course was fully loaded.
     */
    private Attachment createDiscussAttachment() {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss discuss = new AttCourseDiscuss();
        discuss.setBbsId(selectedCourse.bbsid);
        discuss.setClassId(selectedClazz.id);
        discuss.setCourseId(selectedCourse.id);
        discuss.setTitle(getResources().getString(com.elnoren.mobile.R.string.course_task_discuss));
        discuss.setCreatorId(selectedCourse.createrid);
        discuss.setCreatorName(selectedCourse.creator);
        discuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(discuss);
        return attachment;
    }

    /**
     * Gives the contact selector a JSON string with the chat id, course name and, when the owner
     * is in the contact cache, the owner's display name and puid; any exception is swallowed and
     * the object built so far is returned.
     */
    private String buildExtraInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("chatId", imGroup.getGroupId());
            object.put("chatName", chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
            ContactPersonInfo info = ContactCache.getInstance().getByUid(imGroup.getOwner());
            if (info != null) {
                object.put("groupOwner", info.getShowName());
                object.put("groupOwnerPuid", info.getPuid());
            }
        } catch (Exception e) {}
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Extra form fields for saveActivesByBatch; it is always empty.
     */
    private HashMap<String, String> getPublishParams() {
        return new HashMap<>();
    }

    /**
     * Category ids that the cloud picker may offer from subscribed content, passed to
     * CloudSelectRules.setSubscribeSupportExp in selectCloudFiles.
     */
    private List<String> getSubscribeSupports() {
        ArrayList<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000019");
        list.add("100000018");
        list.add("100000020");
        list.add("100000021");
        list.add("100000015");
        list.add("100000028");
        list.add("100000022");
        list.add("100000026");
        list.add("100000023");
        return list;
    }

    /**
     * Runs when the intent carried no course info: a background task reads the stored course info
     * for the group and, if none is stored, builds it from the group data, then on the main thread
     * stores it statically and runs initCourseInfo; errors are ignored.
     */
    private void loadCourseInfo(String groupId) {
        // An empty id would find no group, so the method only logs and returns, leaving
        // chatCourseInfo null.
        if (StringUtils.isEmpty(groupId)) {
            LogManager.getInstance().getLogger().error("conversationInfoID is null");
            return;
        }
        GroupWrapper group = ChatManager.getGroupInfo(groupId);
        TaskExecutor.getInstance().submit(new BackgroundTask<ChatCourseInfo>() {
            @Override
            public ChatCourseInfo doInBackground() {
                ChatCourseInfo info = courseInfoDao.getCourseInfo(group.getGroupId());
                return info == null ? ConversationManager.getInstance(CourseChatActivity.this).buildCourseInfoFromGroup(group) : info;
            }
        }, executor).observe(this, new TaskCallback<ChatCourseInfo>() {
            @Override
            public void onComplete(ChatCourseInfo info) {
                CourseChatActivity.chatCourseInfo = info;
                initCourseInfo();
            }

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * Applies the course info to the screen and starts the follow-up loads; onCreate or
     * loadCourseInfo calls it once chatCourseInfo is known.
     */
    private void initCourseInfo() {
        // The course placeholder contact takes the course image and name, or empty strings when no
        // course info is set.
        ContactPersonInfo user = this.courseUser;
        if (user != null) {
            AttCourseInfo info = CourseChatActivity.chatCourseInfo;
            user.setPic(info == null ? "" : info.getImageUrl());
            ContactPersonInfo user1 = this.courseUser;
            AttCourseInfo info1 = CourseChatActivity.chatCourseInfo;
            user1.setName(info1 != null ? info1.getCoursename() : "");
        }
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        // Plain course chats always show the course name; class chats and online lessons show it
        // only while the group still has its default name, and otherwise keep the name the group
        // was given.
        if (info != null) {
            if (!isClassChat && !isOnlineLesson) {
                tvTitle.setText(info.getCoursename());
            } else {
                tvTitle.setText(ChatManager.isDefaultGroupName(imGroup) ? CourseChatActivity.chatCourseInfo.getCoursename()
                        : imGroup.getGroupName());
            }
        }
        // In an online lesson the right button becomes a plain blue text button that mutes the
        // group, or asks before unmuting when the group is already silent.
        if (isOnlineLesson) {
            btnRight.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    LogManager.getInstance().getLogger().log("btnRight.setOnClick");
                    if (ChatManager.isSilentGroup(CourseChatActivity.this.imGroup.getGroup())) {
                        showUnmuteDialog();
                    } else {
                        updateGroupSilent(CourseChatActivity.this.imGroup.getGroup(), true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // Otherwise the right button opens the group detail screen with request 65316; a class
            // chat passes the group id and the associated course list, other chats pass the
            // conversation id and the loaded class.
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (CourseChatActivity.isClassChat) {
                        Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                        intent.putExtra("imGroupName", CourseChatActivity.this.imGroup.getGroupId());
                        intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                        intent.putParcelableArrayListExtra("courseList", (ArrayList) associatedCourses);
                        CourseChatActivity.this.startActivityForResult(intent, 65316);
                    } else {
                        Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                        intent.putExtra("imGroupName", CourseChatActivity.this.conversationId);
                        intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                        intent.putExtra("clazz", (Parcelable) currentClazz);
                        CourseChatActivity.this.startActivityForResult(intent, 65316);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Writes the conversation extension first, then starts the class load; the join and admin
        // checks run on their own and do not wait for the class.
        updateConversationExt();
        loadClazz();
        checkJoinGroup();
        checkTeacherIsManager();
    }

    /**
     * Handles the end-activity response: only result 1 acts, hiding the end button, posting
     * ChatActiveChangedEvent(2), re-muting the group when its mute flag was saved, and closing the
     * screen.
     */
    private void onEndActiveResult(String json) {
        Gson gson = GsonProvider.get();
        if ((!(gson instanceof Gson) ? gson.fromJson(json, SimpleData.class)
                : NBSGsonInstrumentation.fromJson(gson, json, SimpleData.class)).getResult() == 1) {
            updateRightButton();
            btnEndActive.setVisibility(View.GONE);
            EventBus.getDefault().post(new ChatActiveChangedEvent(2));
            // When updateActiveState lifted the mute and saved the flag, the flag is removed and
            // updateSilentStatus(true) writes silent back into the group description.
            if (PreferenceUtils.getBoolean(this, "sp_course_slient_status_" + imGroup.getGroupId(), false)) {
                PreferenceUtils.remove(this, "sp_course_slient_status_" + imGroup.getGroupId());
                updateSilentStatus(true);
            }
            finish();
        }
    }

    /**
     * Only course chats check membership: a background task joins the group when the user is not
     * in it and returns the join error code on failure, or the static joinGroupErrorCode
     * otherwise.
     */
    private void checkJoinGroup() {
        if (chatType != ConversationInfo.TYPE_CHAT_COURSE) {
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                if (!ChatManager.getInstance(CourseChatActivity.this.getApplicationContext())
                        .isGroupJoined(CourseChatActivity.this.conversationId)) {
                    LogManager.getInstance().getLogger().error("CourseChatActivity",
                            "-----------------error----------" + CourseChatActivity.this.conversationId);
                    try {
                        EMClient.getInstance().groupManager().joinGroup(CourseChatActivity.this.conversationId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        return e.getErrorCode();
                    }
                } else {
                    // Already joined: the static code becomes 0, so the result equals it and the
                    // group info is reloaded.
                    CourseChatActivity.joinGroupErrorCode = 0;
                }
                return CourseChatActivity.joinGroupErrorCode;
            }
        }, executor).observe(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                if (CommonUtils2.isDestroyed(CourseChatActivity.this)) {
                    return;
                }
                // Error 604 shows a toast and closes the screen; any other code reloads the group
                // only when it equals the static joinGroupErrorCode.
                if (integer.intValue() == 604) {
                    ToastUtils2.showLong(CourseChatActivity.this,
                            "\u7fa4\u804a\u4eba\u6570\u5df2\u6ee1\uff0c\u65e0\u6cd5\u52a0\u5165\u8be5\u7fa4\u804a");
                    CourseChatActivity.this.finish();
                } else if (integer.intValue() == CourseChatActivity.joinGroupErrorCode) {
                    CourseChatActivity activity = CourseChatActivity.this;
                    activity.loadGroupInfo(activity.conversationId);
                }
            }

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * Parses a class list response: null for blank input or an empty data array, otherwise a Clazz
     * from the first entry, with its course taken from the first element of course.data and given
     * the entry's isteacher value as role.
     */
    public static Clazz parseClazz(String json) {
        boolean blank = StringUtils.isBlank(json);
        Clazz clazz = null;
        if (blank) {
            return null;
        }
        try {
            // For example {"data":[{"id":"7","isteacher":1,"course":{"data":[{...}]}}]} gives a
            // class with id 7 whose course has role 1; a JSON error after the Clazz is created
            // returns it partly filled.
            JSONArray array = new JSONObject(json).optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object = (JSONObject) array.get(0);
                clazz = new Clazz();
                clazz.id = object.optString("id");
                clazz.chatid = object.optString("chatid");
                clazz.bbsid = object.optString("bbsid");
                clazz.name = object.optString("name");
                clazz.isfiled = object.optInt("isfiled");
                int isTeacher = object.optInt("isteacher");
                JSONObject courseObject = object.optJSONObject("course");
                if (courseObject != null) {
                    Gson gson = GsonProvider.get();
                    // The nested course data is read as a string with optString and then parsed
                    // again as a list of Course with Gson.
                    String data = courseObject.optString("data");
                    Type type = new TypeToken<List<Course>>() {}.getType();
                    List list = (List) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                            : NBSGsonInstrumentation.fromJson(gson, data, type));
                    if (list != null && list.size() > 0) {
                        clazz.course = (Course) list.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = isTeacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Fetches the class chat's associated courses as a student, signing the chat id with an MD5
     * enc value for the server.
     */
    private void loadStudentAssociatedCourses() {
        // the salt must match the server's enc check
        String enc = Md5Utils.md5(chatCourseInfo.getChatid() + "<COURSE_ENC_SALT>");
        courseChatRepository.getStudentCourses(chatCourseInfo.getChatid(), enc)
                .observe(this, new Observer<Resource2<Result<List<CourseData>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<CourseData>>> apiResult) {
                // Only a successful response with result 1 replaces the list; failures leave the
                // previous courses and class map untouched.
                if (apiResult.isSuccess()) {
                    Result<List<CourseData>> result = apiResult.data;
                    if (result != null && result.getResult() == 1) {
                        // Both collections are cleared before refilling, so an empty data list
                        // leaves no associated courses.
                        associatedCourses.clear();
                        CourseChatActivity.courseClazzMap.clear();
                        List<CourseData> data = result.getData();
                        if (!StringUtils2.isEmpty(new Collection[]{data})) {
                            for (CourseData courseData : data) {
                                // Entries marked main (isMain 1) are skipped, so the chat's own
                                // course never appears among the associated ones.
                                if (courseData.getIsMain() == 1) {
                                    continue;
                                }
                                Course course = new Course();
                                course.id = courseData.getCourseid();
                                course.name = courseData.getCourseName();
                                course.teacherfactor = courseData.getCreaterName();
                                course.imageurl = courseData.getImageurl();
                                associatedCourses.add(course);
                                // Records which class each associated course belongs to, for
                                // openTaskPanel and openHomework.
                                CourseChatActivity.courseClazzMap.put(course.id, courseData.getClazzid());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Response converter for publishResources: keeps the raw JSON in a Result and lets DataParser
     * fill it as a ClassTask.
     */
    private Result parseClassTask(String json) {
        Result result = new Result<>();
        result.setRawData(json);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * Teacher counterpart of loadStudentAssociatedCourses; the request needs no enc value, and the
     * rebuild rules are the same.
     */
    private void loadTeacherAssociatedCourses() {
        courseChatRepository.getTeacherCourses(chatCourseInfo.getChatid())
                .observe(this, new Observer<Resource2<Result<List<CourseData>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<CourseData>>> apiResult) {
                if (apiResult.isSuccess()) {
                    Result<List<CourseData>> result = apiResult.data;
                    if (result != null && result.getResult() == 1) {
                        associatedCourses.clear();
                        CourseChatActivity.courseClazzMap.clear();
                        List<CourseData> data = result.getData();
                        if (!StringUtils2.isEmpty(new Collection[]{data})) {
                            for (CourseData courseData : data) {
                                if (courseData.getIsMain() == 1) {
                                    continue;
                                }
                                Course course = new Course();
                                course.id = courseData.getCourseid();
                                course.name = courseData.getCourseName();
                                course.teacherfactor = courseData.getCreaterName();
                                course.imageurl = courseData.getImageurl();
                                associatedCourses.add(course);
                                CourseChatActivity.courseClazzMap.put(course.id, courseData.getClazzid());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets showCheckIn from whether the data count is above zero and rebuilds the quick actions so
     * the check-in action appears or disappears; a null body or bad JSON changes nothing.
     */
    private void onCheckInStatusResult(String json) {
        if (json == null) {
            return;
        }
        try {
            showCheckIn = new JSONObject(json).optInt("data") > 0;
            updateQuickActions();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the class for the chat's class id, starting from the local class cache; without a
     * class id nothing loads and the follow-ups in updateClazz never run.
     */
    private void loadClazz() {
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info != null && !StringUtils.isEmpty(info.getClassid())) {
            ClazzCacheRepository.getInstance(this).load(CourseChatActivity.chatCourseInfo.getClassid())
                    .observe(this, new Observer<Clazz>() {
                @Override
                public void onChanged(@Nullable Clazz clazz) {
                    // No cached class: the server course info is fetched with no fallback.
                    if (clazz == null) {
                        loadCourseInfoByClazz((Clazz) null);
                    } else {
                        // In a class chat the cached role is checked against the group: owners and
                        // admins count as group role 1, course roles 1, 2 and 3 count as course
                        // role 1, and a mismatch refetches from the server with the cached class
                        // as fallback.
                        if (CourseChatActivity.isClassChat && CourseChatActivity.this.imGroup != null) {
                            String uid = AccountManager.getInstance().getAccount().getUid();
                            boolean isOwner = StringUtils.equals(CourseChatActivity.this.imGroup.getOwner(), uid);
                            int courseRole = 0;
                            // For example, a group admin whose cached course role is 4 has group
                            // role 1 and course role 0, so the cache is treated as stale.
                            int groupRole = !isOwner
                                    && !ChatManager.isGroupAdmin(CourseChatActivity.this.imGroup.getGroup(), uid) ? 0 : 1;
                            Course course = clazz.course;
                            if (course != null) {
                                int role = course.role;
                                if (role == 1 || role == 2 || role == 3) {
                                    courseRole = 1;
                                }
                            }
                            if (groupRole != courseRole) {
                                loadCourseInfoByClazz(clazz);
                                return;
                            }
                        }
                        onClazzLoaded(clazz);
                    }
                }
            });
        }
    }

    /**
     * Converter for the class role request: status 0 for an empty body; otherwise status 1 with
     * the isteacher value of the first data entry, or 0 when the array is empty or parsing throws.
     */
    private Result parseTeacherRole(String json) {
        Result result = new Result<>();
        int isTeacher = 0;
        result.setStatus(0);
        if (StringUtils.isEmpty(json)) {
            return result;
        }
        result.setRawData(json);
        try {
            JSONArray array = new JSONObject(json).optJSONArray("data");
            if (array.length() > 0) {
                isTeacher = array.optJSONObject(0).optInt("isteacher");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setData(isTeacher);
        result.setStatus(1);
        return result;
    }

    /**
     * For a non-teacher the server role is fetched, and roles 1 or 3 promote the user to teacher
     * and start the cast; only 1 and 3 count here, while onClazzLoaded also counts 2. A teacher
     * goes straight to startScreenCast.
     */
    private void checkTeacherRole() {
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info == null) {
            return;
        }
        if (!info.isTeacher()) {
            String url = ApiUrls.classRoleUrl(CourseChatActivity.chatCourseInfo.classid,
                    AccountManager.getInstance().getAccount().getPuid());
            ApiClient.create().converter(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    return parseTeacherRole(body.string());
                }
            }).setBaseUrl(ApiHosts.BASE_URL).service(CourseApi.class).fetchResultByUrl(url)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResult) {
                    if (!apiResult.isLoading()) {
                        if (apiResult.isSuccess()) {
                            if (apiResult != null) {
                                Object data = apiResult.data;
                                if (data != null) {
                                    int role = (Integer) ((Result) data).getData();
                                    if (role == 1 || role == 3) {
                                        CourseChatActivity.chatCourseInfo.setIsTeacher(true);
                                        CourseChatActivity.this.updateScreenCast(2);
                                        startScreenCast();
                                    }
                                }
                            }
                        } else {
                            apiResult.isError();
                        }
                    }
                }
            });
        } else {
            startScreenCast();
        }
    }

    /**
     * Loads the server bottom panel: result 1 is cached and shown through onBottomPanelLoaded,
     * while any other result or an error falls back to the cached or default items.
     */
    private void loadBottomPanel() {
        Observer observer = new Observer<Resource2<DataModel<CourseBottomPanel>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseBottomPanel>> apiResult) {
                if (!apiResult.isLoading()) {
                    if (apiResult.isSuccess()) {
                        CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                        if (apiResult.data.getResult() == 1) {
                            onBottomPanelLoaded(apiResult.data.getData());
                        } else {
                            loadCachedTaskPanel();
                        }
                    } else if (apiResult.isError()) {
                        CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                        loadCachedTaskPanel();
                    }
                }
            }
        };
        if (isClassChat) {
            // A class chat asks for the panel by code, telling the server with "1" or "0" whether
            // associated courses exist; other chats load it through the view model.
            String hasAssociated = associatedCourses.size() > 0 ? "1" : "0";
            KnowledgeBaseRepository repository = new KnowledgeBaseRepository(this);
            AttCourseInfo info = CourseChatActivity.chatCourseInfo;
            repository.fetchBottomPanelByCode(info.courseid, info.classid, hasAssociated).observe(this, observer);
        } else {
            ClassTaskViewModel viewModel = this.classTaskViewModel;
            AttCourseInfo info = CourseChatActivity.chatCourseInfo;
            viewModel.loadBottomPanel(info.courseid, info.classid).observe(this, observer);
        }
    }

    /**
     * Fetches the class's punch count; only successful responses reach onCheckInStatusResult.
     */
    private void loadCheckInStatus() {
        ApiClient.create("https://apps.example/").service(CourseApi.class)
                .getPunchCount(chatCourseInfo.getClassid())
                .observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> apiResult) {
                if (apiResult.isSuccess()) {
                    onCheckInStatusResult(apiResult.data);
                }
            }
        });
    }

    /**
     * Called from onDestroy: when a teacher's feedback activity is running, reports the cast as
     * ended (last argument 0) with the original start time and sets the controller state to 1.
     */
    private void stopScreenCast() {
        if (isFeedbackActive(activeId, isStuFeedback)) {
            ClassCastScreenManager.getInstance().updateCastState(this, conversationId, 1,
                    AccountManager.getInstance().getAccount().getPuid(), castStartTime, activeTime, 0);
            updateScreenCast(1);
        }
    }

    /**
     * Reports the cast start once: after the first call castStartTime is above zero and later
     * calls return; the state is reported only while isFeedbackActive is true.
     */
    private void startScreenCast() {
        if (castStartTime > 0L) {
            return;
        }
        if (isFeedbackActive(activeId, isStuFeedback)) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            // The start time is taken before the report so that later control calls and
            // stopScreenCast send the same value.
            castStartTime = System.currentTimeMillis();
            manager.updateCastState(this, conversationId, 1, AccountManager.getInstance().getAccount().getPuid(),
                    castStartTime, activeTime, 1);
            updateScreenCast(2);
        }
    }

    /**
     * Loads the class tasks of the selected course and class and publishes all of them in one
     * batch.
     */
    private void loadClassTasks() {
        ClassTaskLoader.loadTasks(this, selectedCourse.id, selectedClazz.id, "", new ClassTaskLoader.Callback() {
            @Override
            public void onLoaded(List<ClassTask> list) {
                publishClassTasks(list);
            }
        });
    }

    /**
     * Opens the notice editor for the selected course, passing a one-element class list made of
     * the selected class.
     */
    private void openCreateNotice() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList list = new ArrayList<>();
        list.add(selectedClazz);
        bundle.putSerializable("clazzList", list);
        bundle.putString("courseid", selectedCourse.id);
        bundle.putString("courseName", selectedCourse.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", selectedClazz.id);
        bundle.putInt("isMirror", selectedCourse.isMirror);
        bundle.putString("fid", selectedCourse.fid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Opens the student homework page; the enc query value is the MD5 of the puid plus a salt.
     */
    private void openStudentWork() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // the salt must match the server's enc check
        String enc = Md5Utils.md5(puid + "<WORK_ENC_SALT>");
        WebLauncher.open(this, "\u4f5c\u4e1a",
                String.format(ApiHosts.BASE_URL + "work/stu-work?userId=%s&enc=%s", puid, enc));
    }

    /**
     * Chooses the course and class the task panel works on, then shows it.
     */
    private void openTaskPanel() {
        if (isClassChat) {
            List<Course> courses = associatedCourses;
            if (courses != null && !courses.isEmpty()) {
                // A class chat with exactly one associated course uses that course and its mapped
                // class; with several, the course chooser opens with selectType 2 and no panel is
                // shown.
                if (associatedCourses.size() == 1) {
                    selectedCourse = new Course();
                    selectedCourse.id = associatedCourses.get(0).id;
                    selectedClazz = new Clazz();
                    selectedClazz.id = courseClazzMap.get(associatedCourses.get(0).id);
                    showTaskPanel();
                } else {
                    Intent intent = new Intent(this, CourseAssociateActivity.class);
                    intent.putExtra("fromType", 1);
                    intent.putExtra("selectType", 2);
                    intent.putExtra("courseInfo", chatCourseInfo);
                    startActivity(intent);
                }
            } else {
                // With no associated courses, or in a plain course chat, the chat's own course and
                // class are used; only the ids are set on these new objects.
                selectedCourse = new Course();
                selectedCourse.id = chatCourseInfo.courseid;
                selectedClazz = new Clazz();
                selectedClazz.id = chatCourseInfo.classid;
                showTaskPanel();
            }
        } else {
            selectedCourse = new Course();
            selectedCourse.id = chatCourseInfo.courseid;
            selectedClazz = new Clazz();
            selectedClazz.id = chatCourseInfo.classid;
            showTaskPanel();
        }
    }

    /**
     * Stores a ConversationInfo JSON of type 11 with the course info in the conversation's
     * extension field; group-type chats that already have a value keep it, other chats are
     * rewritten each time.
     */
    private void updateConversationExt() {
        EMConversation emConversation = conversation;
        if (emConversation == null) {
            return;
        }
        String extField = emConversation.getExtField();
        int type = chatType;
        boolean isGroupType = type == ConversationInfo.TYPE_CHAT_GOURP || type == ConversationInfo.TYPE_COURSE;
        if (!StringUtils.isEmpty(extField) && isGroupType) {
            return;
        }
        ConversationInfo info = new ConversationInfo();
        info.setId(conversationId);
        AttCourseInfo courseInfo = CourseChatActivity.chatCourseInfo;
        info.setTitle(courseInfo == null ? "" : courseInfo.getCoursename());
        info.setType(11);
        info.setChatCourseInfo(CourseChatActivity.chatCourseInfo);
        conversation.setExtField(info.toJsonStr());
    }

    /**
     * Sends the discussion attachment as a group message to the selected class's chat id.
     */
    private void sendDiscussAttachment() {
        Attachment attachment = createDiscussAttachment();
        List<Attachment> list = new ArrayList<>();
        list.add(attachment);
        new AttachmentSender(this).sendAttachments(selectedClazz.chatid, true, list);
    }

    /**
     * Rebuilds the input bar's quick actions from the mode and the teacher flag;
     * onQuickActionClick maps each string id back to its action.
     */
    private void updateQuickActions() {
        List<ChatQuickAction> list = new ArrayList<>();
        // An online lesson also posts OnlineLessonEvent and refreshes the right button, and offers
        // only the activity list action.
        if (isOnlineLesson) {
            EventBus.getDefault().post(new OnlineLessonEvent(CourseChatActivity.chatCourseInfo.getChatid()));
            updateRightButton();
            list.add(new ChatQuickAction(com.elnoren.mobile.R.string.mission_add,
                    com.elnoren.mobile.R.drawable.ic_class_chat_activity));
        } else if (isClassChat) {
            list.add(new ChatQuickAction(com.elnoren.mobile.R.string.btn_text_course,
                    com.elnoren.mobile.R.drawable.ic_class_chat_course));
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            if (info != null && info.isTeacher()) {
                list.add(new ChatQuickAction(com.elnoren.mobile.R.string.course_task_active,
                        com.elnoren.mobile.R.drawable.ic_class_chat_publish_activity));
            }
            list.add(new ChatQuickAction(com.elnoren.mobile.R.string.course_homework,
                    com.elnoren.mobile.R.drawable.ic_class_chat_homework));
            ChatCourseInfo info1 = CourseChatActivity.chatCourseInfo;
            if (info1 != null && !info1.isTeacher() && showCheckIn) {
                list.add(new ChatQuickAction(com.elnoren.mobile.R.string.btn_text_check_in,
                        com.elnoren.mobile.R.drawable.ic_class_chat_clock_in));
            }
        } else {
            list.add(new ChatQuickAction(com.elnoren.mobile.R.string.btn_text_course,
                    com.elnoren.mobile.R.drawable.ic_class_chat_course));
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            if (info != null && info.isTeacher()) {
                list.add(new ChatQuickAction(com.elnoren.mobile.R.string.course_task_active,
                        com.elnoren.mobile.R.drawable.ic_class_chat_publish_activity));
            }
            list.add(new ChatQuickAction(com.elnoren.mobile.R.string.course_homework,
                    com.elnoren.mobile.R.drawable.ic_class_chat_homework));
        }
        chatInputBar.setQuickActions(list);
    }

    /**
     * Asks before unmuting the online lesson; confirming writes silent 0 into the group
     * description.
     */
    private void showUnmuteDialog() {
        new CustomerDialog(this).setMessage(com.elnoren.mobile.R.string.message_chat_talk)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CourseChatActivity activity = CourseChatActivity.this;
                activity.updateGroupSilent(activity.imGroup.getGroup(), false);
            }
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null).show();
    }

    /**
     * Asks before ending the current activity; confirming calls endActive.
     */
    private void showEndActiveDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("\u7ed3\u675f\u6d3b\u52a8\uff1f")
                .setPositiveButton(com.elnoren.mobile.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                CourseChatActivity.this.endActive();
            }
        }).setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Fills the popup from the cached panel, or the defaults, in its limited form and shows it;
     * loadBottomPanel uses it when the server panel is unavailable.
     */
    private void loadCachedTaskPanel() {
        List<TaskItem> list = getCachedTaskItems(true);
        taskItems.clear();
        taskItems.addAll(list);
        showTaskPanel();
    }

    /**
     * Asks before sending the selected course's discussion as an attachment to the class chat.
     */
    private void showSendDiscussDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(com.elnoren.mobile.R.string.send_discuss))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.send),
                        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                sendDiscussAttachment();
            }
        }).setNegativeButton(com.elnoren.mobile.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Unmute confirmation that cannot be dismissed by back or outside touch; confirming calls
     * muteGroupChat(false).
     */
    private void showUnmuteConfirmDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(CourseChatActivity.this.getString(com.elnoren.mobile.R.string.message_chat_talk))
                .setPositiveButton(com.elnoren.mobile.R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                muteGroupChat(false);
            }
        }).setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null).show();
    }

    /**
     * Asks the server to resynchronise the group's admins; the outcome is only logged.
     */
    private void syncChatGroupAdmin() {
        LogManager.getInstance().getLogger().i("CourseChatActivity", "syncChatGroupAdmin...");
        ApiClient.create("https://mobilelearn.edu-platform.example/").service(ChatApi.class)
                .syncChatGroupAdmin(imGroup.getGroupId()).observe(this, result -> {
            if (result != null && result.data != null) {
                LogManager.getInstance().getLogger()
                        .i("CourseChatActivity",
                        "syncChatGroupAdmin result = " + ((TData) result.data).getResult() + ";errorMsg ="
                        + ((TData) result.data).getErrorMsg() + ";msg =" + ((TData) result.data).getMsg());
            }
        });
    }

    /**
     * Replaces the items with the full, unlimited cached or default list and pushes them into the
     * open popup.
     */
    private void refreshTaskItems() {
        List<TaskItem> list = getCachedTaskItems(false);
        taskItems.clear();
        taskItems.addAll(list);
        taskQueue.updateTasks(taskItems);
    }

    /**
     * Reads the activity id, feedback flag and, if not yet known, the start time from the group,
     * then updates the end button, mute and cast.
     */
    private void initActiveInfo() {
        GroupWrapper group = this.imGroup;
        if (group == null) {
            return;
        }
        GroupActiveInfo activeInfo = group.getActiveInfo();
        activeId = activeInfo.getActiveId();
        isStuFeedback = activeInfo.isStuFeedback();
        if (activeTime == 0L) {
            activeTime = activeInfo.getStartTime();
        }
        updateActiveState();
    }

    /**
     * Only while a teacher's feedback activity is running does this show the end button and the
     * cast; otherwise the button and controller are hidden.
     */
    private void updateActiveState() {
        if (isFeedbackActive(activeId, isStuFeedback)) {
            if (isManager()) {
                btnEndActive.setVisibility(View.VISIBLE);
                btnEndActive.setText("\u7ed3\u675f");
                btnEndActive.setOnClickListener(this);
                if (!silentChecked) {
                    // For example, a muted group with no saved flag stores true and writes silent
                    // 0; onEndActiveResult later finds the flag and mutes the group again.
                    boolean muted = ChatManager.isSilentGroup(imGroup.getGroup());
                    boolean saved = PreferenceUtils.getBoolean(this, "sp_course_slient_status_" + imGroup.getGroupId(), false);
                    // lift the mute while the activity runs and remember to restore it
                    if (muted && !saved) {
                        PreferenceUtils.put(this, "sp_course_slient_status_" + imGroup.getGroupId(), muted);
                        updateSilentStatus(false);
                    }
                }
                silentChecked = true;
            }
            // State 1 is recorded first and startScreenCast then moves it to 2, unless a cast
            // already started here.
            updateScreenCast(1);
            startScreenCast();
        } else {
            btnEndActive.setVisibility(View.GONE);
            updateScreenCast(0);
        }
    }

    /**
     * Makes sure a teacher is an admin of the group: when the local group says not, a group
     * carrying admin info is fetched from the server and checked again, and a server sync is
     * requested only if the user is still not an admin.
     */
    private void checkTeacherIsManager() {
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info != null && imGroup != null) {
            if (!info.isTeacher()) {
                LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager..!isTeacher.");
                return;
            }
            boolean admin = isAdmin(imGroup.getGroup());
            LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager..." + admin);
            if (!admin) {
                if (ConversationManager.hasAdminInfo(imGroup.getGroup())) {
                    String groupId = imGroup.getGroupId();
                    TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            try {
                                // A fetch failure counts as not being an admin, so the sync is
                                // requested.
                                return isAdmin(ChatManager.fetchGroup(groupId));
                            } catch (HyphenateException e) {
                                LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager e = " + e);
                                return false;
                            }
                        }
                    }, executor).observe(this, new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean fetchedAdmin) {
                            if (!fetchedAdmin) {
                                LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager...2");
                                syncChatGroupAdmin();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {}
                    });
                } else {
                    LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager...else");
                    syncChatGroupAdmin();
                }
            }
            return;
        }
        LogManager.getInstance().getLogger().i("CourseChatActivity", "checkTeacherIsManager..null.");
    }

    /**
     * Opens class topic discussion for the selected course and class, with from value 2.
     */
    private void openClassDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", selectedCourse);
        bundle.putInt("from", 2);
        bundle.putParcelable("curClazz", selectedClazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Teachers get the teacher activity view and students the student view, both for this course
     * and class.
     */
    private void openActiveList() {
        String url;
        if (CourseChatActivity.chatCourseInfo.isTeacher()) {
            Object[] os = new Object[2];
            AttCourseInfo info = CourseChatActivity.chatCourseInfo;
            os[0] = info.courseid;
            os[1] = info.classid;
            url = String.format("https://learn.example/widget/active/teaActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s",
                    os);
        } else {
            Object[] os = new Object[2];
            AttCourseInfo info = CourseChatActivity.chatCourseInfo;
            os[0] = info.courseid;
            os[1] = info.classid;
            url = String.format("https://learn.example/widget/active/stuActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s",
                    os);
        }
        WebLauncher.open(this, "\u6d3b\u52a8", url);
    }

    /**
     * Opens the course once a login is confirmed; the screen chosen depends on chat type, teacher
     * flag and associated courses.
     */
    private void openCourse() {
        AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (CourseChatActivity.isClassChat) {
                    ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
                    if (info != null) {
                        // A teacher in a class chat manages associated courses, and the result
                        // arrives as REQUEST_ASSOCIATE_COURSE.
                        if (info.isTeacher()) {
                            Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                            intent.putExtra("fromType", 1);
                            intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                            CourseChatActivity.this.startActivityForResult(intent, REQUEST_ASSOCIATE_COURSE);
                            return;
                        }
                        // A student with associated courses chooses one with selectType 3; a
                        // student without them opens the chat's own course, built from
                        // chatCourseInfo.
                        if (associatedCourses != null && !associatedCourses.isEmpty()) {
                            Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                            intent.putExtra("fromType", 1);
                            intent.putExtra("selectType", 3);
                            intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                            CourseChatActivity.this.startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(CourseChatActivity.this, StudentCourseActivity.class);
                        Clazz clazz = new Clazz();
                        clazz.id = CourseChatActivity.chatCourseInfo.getClassid();
                        clazz.chatid = CourseChatActivity.chatCourseInfo.getChatid();
                        Course course = new Course();
                        AttCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                        course.id = info1.courseid;
                        course.name = info1.getCoursename();
                        course.imageurl = CourseChatActivity.chatCourseInfo.getImageUrl();
                        course.isMirror = CourseChatActivity.chatCourseInfo.getIsMirror();
                        course.bbsid = CourseChatActivity.chatCourseInfo.getBbsid();
                        course.teacherfactor = CourseChatActivity.chatCourseInfo.getTeacherfactor();
                        course.role = CourseChatActivity.chatCourseInfo.getRole();
                        clazz.course = course;
                        intent.putExtra("clazz", (Parcelable) clazz);
                        CourseChatActivity.this.startActivity(intent);
                        return;
                    }
                }
                // Plain course chats, and class chats without course info, show the course popup
                // for the role; a null info goes to the student popup.
                ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
                if (info != null && info.isTeacher()) {
                    CourseChatActivity activity = CourseChatActivity.this;
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showTeacherCourse(activity,
                            !(gson instanceof Gson) ? gson.toJson(info1) : NBSGsonInstrumentation.toJson(gson, info1));
                } else {
                    CourseChatActivity activity = CourseChatActivity.this;
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showStudentCourse(activity,
                            !(gson instanceof Gson) ? gson.toJson(info1) : NBSGsonInstrumentation.toJson(gson, info1));
                }
            }
        });
    }

    /**
     * Opens the check-in page for this class and chat.
     */
    private void openCheckIn() {
        Object[] os = new Object[2];
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.classid;
        os[1] = info.getChatid();
        WebLauncher.open(this, "\u6253\u5361",
                String.format("https://apps.example/punch-class/index?classId=%s&classChatId=%s", os));
    }

    /**
     * Opens topic discussion for the class loaded by updateClazz, so it needs currentClazz to be
     * set.
     */
    private void openTopicDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", currentClazz.course);
        bundle.putParcelable("curClazz", currentClazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the published exam list for the chat's course.
     */
    private void openExamPublishList() {
        WebLauncher.open(this, "\u5df2\u53d1\u653e", String.format("https://mooc-api.example/exam/phone/publish-list?courseId=%s", chatCourseInfo.courseid));
    }

    /**
     * Shows the class chat's mute state on the title bar button, for the mute tasks.
     */
    public static void applyMuteState(CourseChatActivity activity, boolean muted) {
        activity.updateMuteText(muted);
    }

    /**
     * The button shows the unmute label while muted and the mute label otherwise, so it names the
     * action a tap performs.
     */
    private void updateMuteText(boolean muted) {
        if (muted) {
            btnRight.setText(getString(com.elnoren.mobile.R.string.message_tip_unMute_person2));
        } else {
            btnRight.setText(getString(com.elnoren.mobile.R.string.message_tip_mute_person));
        }
    }

    /**
     * Fills the grade template with course id, class id, the constant 1, puid, an empty string and
     * 0, in that order, and opens it in the common viewer.
     */
    private void openGrade() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.createTaskGradeUrl();
        Object[] os = new Object[6];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = 1;
        os[3] = AccountManager.getInstance().getAccount().getPuid();
        os[4] = "";
        os[5] = 0;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * In a plain course chat only teachers get an action, their work library; students get
     * nothing.
     */
    private void openHomework() {
        if (!isClassChat && !isAssociatedGroup) {
            if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                AttCourseInfo info = CourseChatActivity.chatCourseInfo;
                openWorkLibrary(info.courseid, info.classid);
            }
        } else if (CourseChatActivity.chatCourseInfo.isTeacher()) {
            List<Course> courses = associatedCourses;
            if (courses != null && !courses.isEmpty()) {
                if (associatedCourses.size() == 1) {
                    openWorkLibrary(associatedCourses.get(0).id, courseClazzMap.get(associatedCourses.get(0).id));
                } else {
                    Intent intent = new Intent(this, CourseAssociateActivity.class);
                    intent.putExtra("fromType", 1);
                    intent.putExtra("selectType", 1);
                    intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                    startActivity(intent);
                }
            } else {
                AttCourseInfo info = CourseChatActivity.chatCourseInfo;
                openWorkLibrary(info.courseid, info.classid);
            }
        } else {
            openStudentWork();
        }
    }

    /**
     * Same path as openGrade, with the answer template.
     */
    private void openPreemptiveAnswer() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.createTaskAnswerUrl();
        Object[] os = new Object[6];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = 1;
        os[3] = AccountManager.getInstance().getAccount().getPuid();
        os[4] = "";
        os[5] = 0;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Question template arguments are course id, class id, puid, uid, 1 and 0, in that order.
     */
    private void openVoteQuestion() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.preAddQuestionUrl();
        Object[] os = new Object[6];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = AccountManager.getInstance().getAccount().getPuid();
        os[3] = AccountManager.getInstance().getAccount().getUid();
        os[4] = 1;
        os[5] = 0;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Same path as openGrade, with the select-person template.
     */
    private void openSelectPerson() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.selectPersonUrl();
        Object[] os = new Object[6];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = 1;
        os[3] = AccountManager.getInstance().getAccount().getPuid();
        os[4] = "";
        os[5] = 0;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Sign-in template arguments are course id, class id, puid, 1 and 0.
     */
    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String format = ApiUrls.taskSignUrl();
        Object[] os = new Object[5];
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        os[0] = info.courseid;
        os[1] = info.classid;
        os[2] = AccountManager.getInstance().getAccount().getPuid();
        os[3] = 1;
        os[4] = 0;
        params.setUrl(String.format(format, os));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Unlike the other task pages, the missions page opens in WebAppViewerActivity with a URL
     * built by ApiUrls.missionsUrl.
     */
    private void openMissions() {
        WebViewerParams params = new WebViewerParams();
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        params.setUrl(ApiUrls.missionsUrl(info.courseid, info.classid));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the work page for this course and class with the constant 1.
     */
    private void openWork() {
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        WebLauncher.open(this, "\u4f5c\u4e1a", ApiUrls.workUrl(info.courseid, info.classid, 1));
    }

    /**
     * Fetches the group from the server on a background task, saves it locally and hands the
     * result to onGroupLoaded; on failure the error code comes back through a one-element array,
     * because the anonymous task cannot assign a local variable.
     */
    @Override
    public void loadGroupInfo(String groupId) {
        int[] errorCode = {0};
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroup(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    errorCode[0] = e.getErrorCode();
                    return null;
                }
            }
        }, executor).observe(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (CommonUtils2.isDestroyed(CourseChatActivity.this)) {
                    return;
                }
                // onGroupLoaded also runs for a null group; the base handling and its early return
                // then apply.
                CourseChatActivity.this.onGroupLoaded(group);
                if (group != null) {
                    CourseChatActivity.this.updateRightButton();
                } else {
                    int[] codes = errorCode;
                    // After a failure, 602 re-runs checkJoinGroup; 600 and 605 show a toast,
                    // delete the conversation and its messages, drop the group from the cache and
                    // close the screen; other codes do nothing.
                    if (codes[0] == 605 || codes[0] == 602 || codes[0] == 600) {
                        if (errorCode[0] == 602) {
                            checkJoinGroup();
                            return;
                        }
                        ToastUtils2.showLong(CourseChatActivity.this, "\u7fa4\u804a\u5df2\u89e3\u6563");
                        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                        GroupCache2 remover = GroupCache2.getInstance(CourseChatActivity.this);
                        ChattingActivity activity = CourseChatActivity.this;
                        remover.removeGroup(activity.conversationId);
                        CourseChatActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * After the base starts the live session, the course info is stored as JSON under
     * sp_live_course_info.
     */
    @Override
    public void onStartLive(String params) {
        super.onStartLive(params);
        Gson gson = GsonProvider.get();
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        PreferenceUtils.put(this, "sp_live_course_info",
                !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info));
    }

    /**
     * With course info, the title is a fixed course-chat prefix followed by the course name;
     * otherwise the base title is used.
     */
    @Override
    public String getChatTitle() {
        if (chatCourseInfo != null) {
            return "[\u8bfe\u7a0b\u7fa4\u804a]" + chatCourseInfo.getCoursename();
        }
        return super.getChatTitle();
    }

    /**
     * Hides the tip, then for group chats not already dismissed fetches the count of unfinished
     * activities and shows a tip when it is above zero.
     */
    @Override
    public void loadUnfinishedActiveTip() {
        activeTipHolder.layout.setVisibility(View.GONE);
        String groupId = conversationId;
        if (!isGroupChat) {
            return;
        }
        if (ActiveTipHolder.dismissedIds.contains(groupId)) {
            return;
        }
        LiveStatusManager.getInstance(this).fetchNoFinishActiveInfo(this, groupId, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null && !CommonUtils2.isDestroyed(CourseChatActivity.this)) {
                    NoFinishActiveInfo info = (NoFinishActiveInfo) result;
                    if (info != null && info.getCount() > 0) {
                        CourseChatActivity.this.activeTipHolder.layout.setVisibility(View.VISIBLE);
                        String tip = String.format("\u60a8\u8fd1\u671f\u6709%d\u4e2a\u672a\u67e5\u770b\u6d3b\u52a8\uff0c\u70b9\u51fb\u67e5\u770b",
                                Integer.valueOf(info.getCount()));
                        CourseChatActivity.this.activeTipHolder.tvTip.setText(tip);
                        CourseChatActivity.this.activeTipHolder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                // With one activity, a live description with a viewer name opens
                                // the live view, otherwise the activity link opens; with more, the
                                // chat's activity list opens.
                                if (info.getCount() == 1) {
                                    LiveParams description = info.getDescription();
                                    if (description != null && !StringUtils.isEmpty(description.getViewerName())) {
                                        ChattingActivity activity = CourseChatActivity.this;
                                        Gson gson = GsonProvider.get();
                                        activity.openLive(!(gson instanceof Gson) ? gson.toJson(description)
                                                : NBSGsonInstrumentation.toJson(gson, description));
                                        ContactPersonInfo person = new ContactPersonInfo();
                                        person.setName(description.getUserName());
                                        person.setPic(description.getIconUrl());
                                    } else if (!StringUtils.isEmpty(info.getHref())) {
                                        CourseChatActivity.this.openWebPage(info.getHref(), null, 65348);
                                    }
                                } else {
                                    String url = ApiUrls.activeListUrl(CourseChatActivity.this.conversationId, 2);
                                    CourseChatActivity.this.openWebPage(url, null, 65348);
                                }
                                CourseChatActivity.this.activeTipHolder.layout.setVisibility(View.GONE);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        CourseChatActivity.this.activeTipHolder.ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                CourseChatActivity.this.activeTipHolder.layout.setVisibility(View.GONE);
                                // Closing the tip records the chat id, so later
                                // loadUnfinishedActiveTip calls skip the fetch.
                                ActiveTipHolder.dismissedIds.add(CourseChatActivity.this.conversationId);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        // The tip hides itself 10 seconds after it is shown.
                        CourseChatActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CourseChatActivity.this.activeTipHolder.layout.setVisibility(View.GONE);
                            }
                        }, 10000L);
                    }
                }
            }
        });
    }

    /**
     * With course info, only the teacher flag decides; the base rule applies only when none is
     * loaded.
     */
    @Override
    public boolean isManager() {
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info == null) {
            return super.isManager();
        }
        return info.isTeacher();
    }

    /**
     * Only an empty conversation gets welcome messages: each loaded attachment is saved as a
     * received text message from the course user, and the list is then refreshed.
     */
    @Override
    public void showWelcomeMessages() {
        if (conversation.getAllMessages().size() == 0) {
            attachmentLoader.load(conversationId, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result == null) {
                        return;
                    }
                    List list = (List) result;
                    if (list == null) {
                        return;
                    }
                    for (Attachment attachment : (List<Attachment>) list) {
                        ChatManager.saveMessage(createWelcomeMessage("course_user_id", attachment), true);
                    }
                    CourseChatActivity.this.refreshMessages();
                }
            });
        }
    }

    /**
     * Registers the course placeholder contact under the same uid the welcome messages use.
     */
    @Override
    public void registerCourseUser() {
        ChattingViewModel viewModel = this.chattingViewModel;
        if (viewModel != null) {
            viewModel.setChatInfo("course_user_id", courseUser);
        }
    }

    /**
     * The right button is hidden only for non-teachers in an online lesson, or when no course info
     * is loaded there.
     */
    @Override
    public void updateRightButton() {
        Button button = this.btnRight;
        int visibility;
        if (isOnlineLesson) {
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            if (info == null || !info.isTeacher()) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.VISIBLE;
        }
        button.setVisibility(visibility);
    }

    @Override
    public void refreshRightButton() {
        updateRightButton();
    }

    /**
     * Sends the end request for this course, class, activity and chat; only successful HTTP
     * responses are passed on, and failures are ignored.
     */
    public void endActive() {
        if (CourseChatActivity.chatCourseInfo == null) {
            return;
        }
        CourseApi service = ApiClient.create("https://learn.example/").service(CourseApi.class);
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        service.endActive(info.courseid, info.classid, activeId, conversationId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    onEndActiveResult(body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {}
        });
    }

    /**
     * With items, hides the input panel and shows a new popup below the title bar; with none,
     * loadBottomPanel refills taskItems and calls back here.
     */
    public void showTaskPanel() {
        taskQueue = new TaskSelectPopup();
        if (!taskItems.isEmpty()) {
            chatInputBar.hidePanel();
            taskQueue.showTaskPopup(this, taskItems, findViewById(com.elnoren.mobile.R.id.vTitleBar));
            taskQueue.setListener(new TaskSelectPopup.TaskSelectListener() {
                @Override
                public void onTaskSelected(TaskItem item) {
                    onTaskItemClick(item);
                }

                // The panel action publishes all class tasks of the selected course and class, and
                // going back swaps in the full item list.
                @Override
                public void onPanelAction() {
                    loadClassTasks();
                }

                @Override
                public void onPanelBack() {
                    refreshTaskItems();
                }

                @Override
                public void onDismiss() {}
            });
        } else {
            loadBottomPanel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result codes are handled here only for class chats, and all other chats pass everything
        // to the base class.
        if (isClassChat) {
            // The group detail screen returns result 1 with a new group name, which becomes the
            // title.
            if (requestCode == 65316 && resultCode == 1 && intent != null) {
                String groupName = intent.getStringExtra("imGroupName");
                if (!StringUtils.isEmpty(groupName)) {
                    tvTitle.setText(groupName);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                new ArrayList<>();
                if (resultCode == RESULT_OK && intent != null) {
                    onCameraResult((JCameraResult) intent.getParcelableExtra("data"));
                }
            } else if (requestCode == REQUEST_UPLOAD) {
                if (resultCode == RESULT_OK && intent != null) {
                    publishCloudFiles(intent.getParcelableArrayListExtra("data"));
                }
            } else if (requestCode == REQUEST_ALBUM) {
                if (resultCode == RESULT_OK && intent != null) {
                    onAlbumResult(AlbumSelector.parseResult(intent));
                }
            } else if (requestCode == REQUEST_LINK) {
                if (resultCode == RESULT_OK && intent != null) {
                    publishLink(intent);
                }
            } else if (requestCode == 65332) {
                if (resultCode == RESULT_OK && intent != null) {
                    String videoPath = intent.getStringExtra("video_uri");
                    uploadVideoUri(Uri.fromFile(new File(videoPath)));
                }
            } else if (requestCode == REQUEST_NOTE) {
                if (resultCode == RESULT_OK && intent != null) {
                    Note note = (Note) intent.getParcelableExtra("note");
                    if (note != null) {
                        ArrayList<Note> list = new ArrayList<>();
                        list.add(note);
                        publishNotes((Context) this, list);
                    }
                }
            } else if (requestCode == REQUEST_NOTES) {
                // Multiple notes come back through a DataHolder entry rather than the intent; an
                // empty selection returns.
                if (resultCode == RESULT_OK && intent != null) {
                    String holderId = intent.getStringExtra("_note_data_holder_id");
                    ArrayList list = new ArrayList<>();
                    if (!StringUtils.isEmpty(holderId)) {
                        DataHolder holder = DataHolder.get(holderId, SelectNoteData.class);
                        if (holder != null) {
                            SelectNoteData data = (SelectNoteData) holder.getData();
                            if (data != null) {
                                list.addAll(data);
                            }
                        }
                    }
                    if (list.isEmpty()) {
                        return;
                    }
                    ArrayList<Note> notes = new ArrayList<>();
                    for (Parcelable parcelable : (ArrayList<Parcelable>) list) {
                        // Only Note or NoteInfo entries are kept; other parcelables from the
                        // holder are skipped.
                        if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                            continue;
                        }
                        notes.add((Note) parcelable);
                    }
                    publishNotes((Context) this, notes);
                }
            } else if (requestCode == REQUEST_ASSOCIATE_COURSE) {
                // Newly associated courses are put at the front of the list; the class map is not
                // updated here, and it is rebuilt when the list is next reloaded.
                if (resultCode == RESULT_OK && intent != null) {
                    ArrayList successList = intent.getParcelableArrayListExtra("successList");
                    if (successList != null && !successList.isEmpty()) {
                        associatedCourses.addAll(0, successList);
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the video file at uri to this conversation as a chat video; a uri that is not a
     * readable file sends nothing.
     */
    public void sendVideo(Uri uri) {
        if (uri == null || !UriFile.isFileUri(uri) || uri.getPath() == null) {
            return;
        }
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        message.setTo(conversationId);
        message.addBody(new com.hyphenate.chat.EMFileMessageBody(file));
        sendMessage(message, null, false);
    }

    /**
     * Sends the chosen video only when it was picked for this class chat and a uri is present.
     */
    @Subscribe
    public void onClassChatSelectVideo(ClassChatSelectVideoEvent event) {
        if (isClassChat && event != null && StringUtils.equals(event.getChatId(), conversationId)) {
            Uri uri = event.getUri();
            if (uri != null) {
                sendVideo(uri);
            }
        }
    }

    /**
     * Clicking the title or its icon opens the course: a course square opens its page, otherwise
     * the popup for the user's role; the end button asks to end the activity, and other views go
     * to the base.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view != titleIcon && view != tvTitle) {
            if (view == btnEndActive) {
                showEndActiveDialog();
            } else {
                super.onClick(view);
            }
        } else {
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            if (info != null) {
                if (info.getIsCourseSquare() == 1) {
                    new LinkHandler()
                            .open(this,
                            new WebLink().setToolbarType(2).setTitle(CourseChatActivity.chatCourseInfo.getCoursename())
                            .setUrl(CourseChatActivity.chatCourseInfo.getCourseSquareUrl()));
                } else if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showTeacherCourse(this,
                            !(gson instanceof Gson) ? gson.toJson(info1) : NBSGsonInstrumentation.toJson(gson, info1));
                } else {
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showStudentCourse(this,
                            !(gson instanceof Gson) ? gson.toJson(info1) : NBSGsonInstrumentation.toJson(gson, info1));
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * After an association change, reloads the associated courses for the user's role with a 100
     * ms delay.
     */
    @Subscribe
    public void onCourseAssociate(CourseAssociateEvent event) {
        if (chatCourseInfo != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                        loadTeacherAssociatedCourses();
                    } else {
                        loadStudentAssociatedCourses();
                    }
                }
            }, 100L);
        }
    }

    /**
     * The course fields and placeholder contact are set before super.onCreate, so any overridden
     * method the base calls during setup, such as registerCourseUser, finds them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(getClass().getName());
        classTaskViewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        courseChatRepository = CourseRepository2.getInstance();
        courseInfoDao = ChatCourseInfoManager.getInstance(this);
        attachmentLoader = new AttachmentLoader(this);
        // Replaces the static course info for the whole class; it may be null, in which case the
        // info is loaded from the conversation below.
        chatCourseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("chatCourseInfo");
        courseUser = new ContactPersonInfo();
        courseUser.setUid("course_user_id");
        super.onCreate(bundle);
        // The silent bar is always made visible, with its text set here.
        silentBar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(com.elnoren.mobile.R.id.tvSilent)).setText("\u73ed\u7ea7\u7981\u8a00\u4e2d");
        titleIcon.setVisibility(View.GONE);
        if (chatCourseInfo == null) {
            loadCourseInfo(conversationId);
        } else {
            initCourseInfo();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reports the end of a teacher's cast after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        courseUser = null;
        stopScreenCast();
    }

    /**
     * In an online lesson for this chat, the assistant and assistant-spectator roles get the
     * teacher flag and all other roles lose it, and the right button is refreshed.
     */
    @Subscribe
    public void onMeetChatRoleChange(MeetChatRoleChangeEvent event) {
        LogManager.getInstance().getLogger().log("onMeetChatRoleChange" + event);
        if (isOnlineLesson && event != null && StringUtils.equals(event.getChatId(), conversationId)) {
            chatCourseInfo.setIsTeacher(event.getRole() == MeetRole.ASSISTANT
                    || event.getRole() == MeetRole.ASS_SPECTATOR);
            updateRightButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Updates the activity id and feedback flag (feedback value 1 means on) for this chat, then
     * applies the new state.
     */
    @Subscribe
    public void onStuFeedbackEvent(StuFeedbackEvent event) {
        if (!StringUtils.equals(event.getChatId(), conversationId)) {
            return;
        }
        activeId = event.getActiveId();
        isStuFeedback = event.getFeedback() == 1;
        updateActiveState();
    }

    /**
     * Retitles the chat when the event names this course and carries a non-empty course name.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void updateCourseInfoEvent(UpdateCourseInfoEvent event) {
        if (chatCourseInfo != null && event != null && !StringUtils.isEmpty(event.getCourseId())
                && event.getCourseId().equals(chatCourseInfo.courseid) && !StringUtils.isEmpty(event.getCourseName())) {
            tvTitle.setText(event.getCourseName());
        }
    }

    /**
     * Dispatches a panel item by its title, which equals a ToolType name; titles matching no
     * branch do nothing.
     */
    private void onTaskItemClick(TaskItem item) {
        if (StringUtils.equals(item.getTitle(), ToolType.cx_camera.name())) {
            openCamera(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_image.name())) {
            selectAlbum(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_cloud.name())) {
            selectCloudFiles(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_video.name())) {
            recordVideo(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_subscribe.name())) {
            selectSubscribeResource(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_note.name())) {
            selectNote(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_copy_link.name())) {
            openNoteLinker(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_chapter.name())) {
            selectChapter(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            openClazzNotice(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_course_resource.name())) {
            selectCourseResource(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_class_discuss.name())) {
            openClassDiscussion();
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_discuss.name())) {
            showSendDiscussDialog();
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_web.name())) {
            if (StringUtils.equals(item.getInfo().getTitle(), getString(com.elnoren.mobile.R.string.attach_resource))) {
                selectCourseResource(item);
            } else if (StringUtils.equals(item.getInfo().getTitle(),
                    getString(com.elnoren.mobile.R.string.attach_local_pc_file))) {
                openWebTool(item);
            } else {
                openWebTool(item);
            }
        }
    }

    /**
     * Opens the course material picker for the selected course, passing its mirror flag; every
     * picked list goes to publishResources.
     */
    private void selectCourseResource(TaskItem item) {
        Course course = this.selectedCourse;
        MaterialPicker.pick(this, "0", course.id, course.name, true, "\u8d44\u6599", 0, 36865, false, 34406,
                course.isMirror, new MaterialPicker.PickCallback() {
            @Override
            public void onPicked(List<Resource> list) {
                publishResources(list);
            }
        });
    }

    /**
     * Opens the video selector; the item itself is not used.
     */
    private void recordVideo(TaskItem item) {
        VideoUploadHelper.openVideoSelector(this);
    }

    /**
     * Joins the task aids with commas and no trailing comma, so aids a, b, c give "a,b,c" and an
     * empty list gives "".
     */
    private String joinTaskIds(List<ClassTask> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                builder.append(list.get(i).getAid());
            } else {
                builder.append(list.get(i).getAid() + ",");
            }
        }
        return builder.toString();
    }

    /**
     * Opens the cloud file picker with the item's supported types and count, or the defaults and
     * 100 when the item has no info, and publishes the picks.
     */
    private void selectCloudFiles(TaskItem item) {
        List<String> supports = item.getInfo() == null ? DefaultSupportsProvider.getDefaultSupports()
                : item.getInfo().getSupports();
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(item.getInfo() == null ? 100 : item.getInfo().getMaxSize());
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(supports);
        rules.setSubscribeSupportExp(getSubscribeSupports());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        ServiceRouter.getInstance().getService(IDalneTiaService.class).selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> selected) {
                if (selected != null && !selected.isEmpty()) {
                    List resources = new ArrayList<>();
                    for (Object object : selected) {
                        // Cloud files are converted to resources with the current account,
                        // resources pass through, and any other selected object is dropped.
                        if (object instanceof DalneTiaFile1) {
                            resources.add(DalneTiaFileHelper.toResourceWithAccount((DalneTiaFile1) object,
                                    AccountManager.getInstance().getAccount()));
                            continue;
                        }
                        if (object instanceof Resource) {
                            resources.add((Resource) object);
                        }
                    }
                    publishResources(resources);
                }
            }
        });
    }

    /**
     * Publishes the given tasks in one batch to the selected course and class; the fourth argument
     * is 0 because it tests an empty literal.
     */
    private void publishClassTasks(List<ClassTask> list) {
        ApiClient.create().converter(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody body) throws IOException {
                String json = body.string();
                Gson gson = GsonProvider.get();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://study-api.example/").service(CourseApi.class)
                .saveActivesByBatch(joinTaskIds(list), selectedCourse.id, selectedClazz.id, !StringUtils.isEmpty("") ? 1 : 0,
                        getPublishParams())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResult) {
                if (apiResult.isLoading()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.VISIBLE);
                } else if (apiResult.isSuccess()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                    // Result 1 posts ChatActiveChangedEvent(0) and shows the server message; any
                    // other result shows its error message.
                    if (apiResult.data.getResult() == 1) {
                        EventBus.getDefault().post(new ChatActiveChangedEvent(0));
                        ToastUtils2.show(CourseChatActivity.this, apiResult.data.getMsg());
                    } else {
                        ToastUtils2.show(CourseChatActivity.this, apiResult.data.getErrorMsg());
                    }
                } else if (apiResult.isError()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the tool's URL after filling placeholders; when any placeholder appears all three are
     * replaced, so a URL with {courseId} and {classId} receives the selected ids.
     */
    private void openWebTool(TaskItem item) {
        if (item.getInfo() != null) {
            String url = item.getInfo().getUrl();
            if (!StringUtils2.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url.contains("{courseId}") || url.contains("{classId}") || url.contains("{puid}")
                        ? url.replace("{courseId}", selectedCourse.id).replace("{classId}", selectedClazz.id)
                        .replace("{puid}", AccountManager.getInstance().getAccount().getPuid()) : url);
                params.setTitle(item.getInfo().getTitle());
                // Toolbar type 0 turns client tools off; any other value turns them on and is
                // passed on as the toolbar type.
                if (item.getInfo().getToolbarType() == 0) {
                    params.setUseClientTool(0);
                } else {
                    params.setUseClientTool(1);
                }
                params.setToolbarType(item.getInfo().getToolbarType());
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Makes sure the image cache folder exists, then opens the camera in multi-capture mode with
     * room for 9 minus takenImageCount photos.
     */
    private void openCamera(TaskItem item) {
        File directory = StorageDirs.externalCacheSubdirectory(this, "image").getDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(9 - takenImageCount);
        builder.withRecordType(JCameraConfig.RecordModeConstants.RECORD_MULTI);
        // During an active voice call the camera gets status 257 and a message.
        if (VoiceCallManager.isActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("\u6b63\u5728\u8bed\u97f3\u901a\u8bdd\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Reads the cached panel for this mode and user, as onBottomPanelLoaded wrote it; a panel
     * gives the limited or full items, and an empty cache or unparsable panel gives the defaults.
     */
    private List<TaskItem> getCachedTaskItems(boolean limited) {
        String json;
        if (isClassChat) {
            json = PreferenceUtils.getString(this, "sp_chat_course_task_",
                    "chat_active_data_" + AccountManager.getInstance().getAccount().getPuid(), "");
        } else {
            json = PreferenceUtils.getString(this, "sp_course_task_",
                    "active_data_" + AccountManager.getInstance().getAccount().getPuid(), "");
        }
        if (!StringUtils.isEmpty(json)) {
            CourseBottomPanel panel = GsonProvider.get().fromJson(json, CourseBottomPanel.class);
            if (panel != null) {
                return limited ? buildTaskItems(panel) : buildAllTaskItems(panel);
            }
            return getDefaultTaskItems(limited);
        }
        return getDefaultTaskItems(limited);
    }

    /**
     * Class chats get defaults based on whether associated courses exist; other chats get defaults
     * with notice and homework enabled.
     */
    private List<TaskItem> getDefaultTaskItems(boolean limited) {
        if (isClassChat) {
            return limited ? classTaskViewModel.createTaskItems(selectedCourse, selectedClazz,
                    associatedCourses.size() > 0)
                    : classTaskViewModel.createTaskItems2(selectedCourse, selectedClazz,
                    associatedCourses.size() > 0);
        }
        CourseAuthority authority = new CourseAuthority();
        authority.setNotice(1);
        authority.setHomework(1);
        return limited ? classTaskViewModel.createTaskItems(selectedCourse, selectedClazz, authority)
                : classTaskViewModel.createTaskItems2(selectedCourse, selectedClazz, authority);
    }

    /**
     * Sends the mute change for the group; the button label shows the requested state whether the
     * call succeeds or fails.
     */
    private void muteGroupChat(boolean mute) {
        if (imGroup == null) {
            LogManager.getInstance().getLogger().log("imGroup == null)");
            return;
        }
        LogManager.getInstance().getLogger().log("muteGroutChat...");
        String groupId = imGroup.getGroupId();
        ConversationManager.getInstance(this).muteChatGroup(groupId, mute, new OperationCallback() {
            @Override
            public void onSuccess(Object result) {
                updateMuteText(mute);
            }

            @Override
            public void onError(int code, String message) {
                updateMuteText(mute);
            }
        });
    }

    /**
     * Muting happens at once, while unmuting first asks for confirmation.
     */
    private void onMuteChange(boolean mute) {
        LogManager.getInstance().getLogger().log("onMuteSBChange = " + mute);
        if (mute) {
            muteGroupChat(true);
        } else {
            showUnmuteConfirmDialog();
        }
    }

    /**
     * Fetches a fresh copy of the group from the server, saves it, then writes the silent flag; if
     * the fetch fails the group is null and updateGroupSilent does nothing.
     */
    public void updateSilentStatus(boolean silent) {
        if (imGroup == null) {
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup group = ChatManager.fetchGroup(CourseChatActivity.this.imGroup.getGroupId());
                    ChatManager.saveGroup(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).observe(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                updateGroupSilent(group, silent);
            }

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * The user counts as an admin when the uid is in the admin list or is the owner; a null group
     * or admin list gives false.
     */
    private boolean isAdmin(EMGroup group) {
        boolean isAdmin = false;
        if (group != null && group.getAdminList() != null) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            List<String> adminList = group.getAdminList();
            if (adminList == null) {
                adminList = new ArrayList<>();
            }
            adminList.add(group.getOwner());
            Iterator<String> iterator = adminList.iterator();
            while (iterator.hasNext()) {
                if (StringUtils.equals(uid, iterator.next())) {
                    isAdmin = true;
                    break;
                }
            }
        }
        LogManager.getInstance().getLogger().i("CourseChatActivity", "groupContainThisAdmin..." + isAdmin);
        return isAdmin;
    }

    /**
     * Publishes resources to the selected course and class as a new resource activity; an empty
     * list sends nothing.
     */
    private void publishResources(List<Resource> list) {
        if (list.isEmpty()) {
            return;
        }
        ApiClient.create().converter(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                return parseClassTask(body.string());
            }
        }).setBaseUrl("https://study-api.example/").service(CourseApi.class)
                .newResourceActive(selectedCourse.id, selectedClazz.id, toResourceJson(list))
                .observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResult) {
                // The loading view shows while the request runs and hides on success or error; a
                // status other than 1 shows the server message.
                if (apiResult.isLoading()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.VISIBLE);
                } else if (apiResult.isSuccess()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                    Object data = apiResult.data;
                    if (data != null) {
                        onPublishResult((Result) data);
                    }
                } else if (apiResult.isError()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Converts cloud files returned by the upload list to resources and publishes them.
     */
    private void publishCloudFiles(List<DalneTiaFile1> list) {
        publishResources(DefaultSupportsProvider.fromCloudFiles(list));
    }

    /**
     * Refreshes the course state from the loaded group: activity info only when the group has a
     * description, then the class, association and online-lesson flags.
     */
    @Override
    public void onGroupLoaded(EMGroup group) {
        super.onGroupLoaded(group);
        if (group == null) {
            return;
        }
        if (!StringUtils.isEmpty(group.getDescription())) {
            initActiveInfo();
        }
        isClassChat = ConversationManager.isClassGroup(group);
        isAssociatedGroup = ConversationManager.hasCourseInfo(new GroupWrapper(group));
        isOnlineLesson = ConversationManager.isOnlineLesson(group);
        // An online lesson shows the mute label for the group's current silent state.
        if (isOnlineLesson) {
            updateMuteText(ChatManager.isSilentGroup(group));
        }
    }

    /**
     * The controller is used only when the cast type is 1 and the user is a teacher; state 0 hides
     * it, 2 shows it and binds its actions, 1 only records the state, and any other case hides it.
     */
    public void updateScreenCast(int state) {
        if (chatCourseInfo == null) {
            return;
        }
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (manager.getCastType() == 1 && chatCourseInfo.isTeacher()) {
            this.screenCastState = state;
            if (state == 0) {
                screenCastController.setVisibility(View.GONE);
            } else if (state == 2) {
                KeyboardUtils.addKeyboardListener(this, keyboardListener);
                screenCastController.setVisibility(View.VISIBLE);
                screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                    // Left and right with type 2 switch to modes 1 and 2; every other type resets
                    // the mode to 0.
                    @Override
                    public void onLeftAction(int type) {
                        if (type == 2) {
                            ScreenCastManager.getInstance().setMode(1);
                        } else {
                            ScreenCastManager.getInstance().setMode(0);
                        }
                    }

                    @Override
                    public void onRightAction(int type) {
                        if (type == 2) {
                            ScreenCastManager.getInstance().setMode(2);
                        } else {
                            ScreenCastManager.getInstance().setMode(0);
                        }
                    }

                    // Page up and down reset the mode and send a control with direction 0 or 1 and
                    // the action type; exit sends -1 with type 2.
                    @Override
                    public void onPageUp(int type) {
                        ScreenCastManager.getInstance().setMode(0);
                        ClassCastScreenManager castManager = manager;
                        CourseChatActivity activity = CourseChatActivity.this;
                        castManager.sendCastControl(1, activity.conversationId, activity.castStartTime,
                                CourseChatActivity.this.activeTime, 0, type);
                    }

                    @Override
                    public void onPageDown(int type) {
                        ScreenCastManager.getInstance().setMode(0);
                        ClassCastScreenManager castManager = manager;
                        CourseChatActivity activity = CourseChatActivity.this;
                        castManager.sendCastControl(1, activity.conversationId, activity.castStartTime,
                                CourseChatActivity.this.activeTime, 1, type);
                    }

                    @Override
                    public void onExit() {
                        ScreenCastManager.getInstance().setMode(0);
                        ClassCastScreenManager castManager = manager;
                        CourseChatActivity activity = CourseChatActivity.this;
                        castManager.sendCastControl(1, activity.conversationId, activity.castStartTime,
                                CourseChatActivity.this.activeTime, -1, 2);
                    }
                });
            }
        } else {
            screenCastController.setVisibility(View.GONE);
        }
    }

    /**
     * The linked page comes back as REQUEST_LINK and publishLink publishes it.
     */
    private void openNoteLinker(TaskItem item) {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_LINK);
    }

    /**
     * When the selected course has no class list, the course is loaded first, keeping its mirror
     * flag and fid; the notice editor opens even if the load returns null.
     */
    private void openClazzNotice(TaskItem item) {
        ArrayList<Clazz> clazzList = selectedCourse.clazzList;
        if (clazzList != null && !clazzList.isEmpty()) {
            openCreateNotice();
        } else {
            CourseLoader.loadCourse(this, selectedCourse.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        course.isMirror = selectedCourse.isMirror;
                        course.fid = selectedCourse.fid;
                        selectedCourse = course;
                    }
                    openCreateNotice();
                }
            });
        }
    }

    /**
     * Fetches course info for this course and class; data goes to onCourseInfoLoaded, while an
     * empty success or an error falls back to the given class, and with no fallback nothing
     * happens.
     */
    private void loadCourseInfoByClazz(Clazz fallback) {
        if (chatCourseInfo == null) {
            return;
        }
        CourseInfoRepository.getInstance().loadCourseInfo(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid())
                .observe(this, new Observer<Resource2<DataModel<CourseInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseInfo>> apiResult) {
                if (apiResult.isSuccess()) {
                    Object data = apiResult.data;
                    if (data != null) {
                        onCourseInfoLoaded((CourseInfo) ((DataModel) data).getData());
                    } else {
                        Clazz clazz = fallback;
                        if (clazz != null) {
                            onClazzLoaded(clazz);
                        }
                    }
                } else if (apiResult.isError()) {
                    Clazz clazz = fallback;
                    if (clazz != null) {
                        onClazzLoaded(clazz);
                    }
                }
            }
        });
    }

    /**
     * Builds the course menu popup; each handler opens its screen from chatCourseInfo, and the
     * popup is registered with PopupManager after being shown.
     */
    private void showCourseMenu(View view) {
        CourseMenuPopup popup = new CourseMenuPopup();
                popup.setListener(new CourseMenuPopup.OnMenuClickListener() {
            @Override
            public void onCourseClick() {
                if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                    CourseChatActivity activity = CourseChatActivity.this;
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showTeacherCourse(activity,
                            !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info));
                } else {
                    CourseChatActivity activity = CourseChatActivity.this;
                    Gson gson = GsonProvider.get();
                    ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
                    CoursePopupHelper.showStudentCourse(activity,
                            !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info));
                }
            }

            @Override
            public void onMaterialClick() {
                String string = CourseChatActivity.this.getString(com.elnoren.mobile.R.string.topiclist_item_material);
                String url = ApiUrls.materialUrl(CourseChatActivity.chatCourseInfo.getCourseid(),
                        CourseChatActivity.chatCourseInfo.getClassid());
                WebLauncher.open(CourseChatActivity.this, string, url);
            }

            @Override
            public void onQaClick() {
                String url = String.format(ApiUrls.thirdAqUrl(), CourseChatActivity.chatCourseInfo.getCourseid());
                WebLauncher.open(CourseChatActivity.this, "\u7b54\u7591", url);
            }

            @Override
            public void onSettingClick() {
                Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                intent.putExtra("imGroupName", CourseChatActivity.this.conversationId);
                intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                intent.putExtra("clazz", (Parcelable) currentClazz);
                CourseChatActivity.this.startActivityForResult(intent, 65316);
            }

            @Override
            public void onNoticeClick() {
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", CourseChatActivity.chatCourseInfo.getCourseid());
                CourseChatActivity.this.startActivity(intent);
            }

            @Override
            public void onTopicClick() {
                if (CourseChatActivity.chatCourseInfo == null) {
                    return;
                }
                Course course = new Course();
                course.id = CourseChatActivity.chatCourseInfo.getCourseid();
                course.teacherfactor = CourseChatActivity.chatCourseInfo.getTeacherfactor();
                course.name = CourseChatActivity.chatCourseInfo.getCoursename();
                course.imageurl = CourseChatActivity.chatCourseInfo.getImageUrl();
                course.classscore = CourseChatActivity.chatCourseInfo.getClassscore();
                Clazz clazz = new Clazz();
                clazz.id = CourseChatActivity.chatCourseInfo.getClassid();
                clazz.bbsid = CourseChatActivity.chatCourseInfo.getBbsid();
                clazz.chatid = CourseChatActivity.chatCourseInfo.getChatid();
                List<Clazz> list = new ArrayList<>();
                list.add(clazz);
                Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(CourseChatActivity.this, null,
                        CourseChatActivity.chatCourseInfo.getBbsid(), null, course, 0, 0, list);
                CourseChatActivity.this.startActivity(intent);
            }

            @Override
            public void onWorkClick() {
                if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                    String url = String.format(ApiUrls.workPublishListUrl(),
                            CourseChatActivity.chatCourseInfo.getCourseid());
                    WebLauncher.open(CourseChatActivity.this, "\u5df2\u53d1\u653e", url);
                } else {
                    String url = String.format(ApiUrls.studentWorkUrl(),
                            CourseChatActivity.chatCourseInfo.getCourseid(),
                            CourseChatActivity.chatCourseInfo.getClassid());
                    WebLauncher.open(CourseChatActivity.this, "\u4f5c\u4e1a", url);
                }
            }

            @Override
            public void onExamClick() {
                if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                    String url = String.format(ApiUrls.teacherExamUrl(),
                            CourseChatActivity.chatCourseInfo.getCourseid());
                    WebLauncher.open(CourseChatActivity.this, "\u5df2\u53d1\u653e", url);
                } else {
                    String string = CourseChatActivity.this.getString(com.elnoren.mobile.R.string.course_exam);
                    String url = String.format(ApiUrls.studentExamUrl(),
                            CourseChatActivity.chatCourseInfo.getCourseid(),
                            CourseChatActivity.chatCourseInfo.getClassid());
                    WebLauncher.open(CourseChatActivity.this, string, url);
                }
            }

            @Override
            public void onMembersClick() {
                Intent intent = new Intent(CourseChatActivity.this, SearchImGroupMemberActivity.class);
                intent.putExtra(ListRequestCodes.extraFrom, ConversationInfo.TYPE_CHAT_COURSE);
                intent.putExtra("imGroupName", CourseChatActivity.this.conversationId);
                intent.putExtra("courseInfo", CourseChatActivity.chatCourseInfo);
                CourseChatActivity.this.startActivity(intent);
            }

            @Override
            public void onOtherClick() {}
        });
        PopupWindow window = popup.create(this, 2);
        window.showAtLocation(view, 53, DensityUtils.dp2px(this, 8.0F), DensityUtils.dp2px(this, 64.0F));
        PopupManager.getInstance().add(window);
    }

    /**
     * Opens the contact selector for the course chat room; non-group chats are marked as from a
     * course, and group chats with a loaded group get the extra chat info.
     */
    public void openContactSelector(String source) {
        Intent intent = ProfileIntents.createProfileIntentForIds(this, null, source);
        if (!isGroupChat) {
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.FROM_COURSE);
        }
        if (isGroupChat && imGroup != null) {
            intent.putExtra("extroInfo", buildExtraInfo());
        }
        intent.putExtra(ListRequestCodes.REQUEST_SOURCE, ListRequestCodes.FROM_COURSE_CHAT_ROOM);
        intent.putExtra("clazzData", chatCourseInfo);
        startActivity(intent);
    }

    /**
     * Turns a panel into the full item list: each tool group becomes a label followed by all its
     * sub-tools, and titles and icons follow the system language.
     */
    private List<TaskItem> buildAllTaskItems(CourseBottomPanel panel) {
        List<TaskItem> list = new ArrayList<>();
        Locale locale = LocaleManager.getSystemLocale(this);
        boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
        if (panel.getTools() != null && !panel.getTools().isEmpty()) {
            for (ToolsBean bean : panel.getTools()) {
                TaskItem item;
                // Only the first group gets the menu button info, and only when the panel shows
                // the menu button.
                if (panel.getTools().indexOf(bean) == 0 && panel.getMenuButton() != null
                        && panel.getMenuButton().getShow() == 1) {
                    ToolInfo info = new ToolInfo();
                    RightConfig menuButton = panel.getMenuButton();
                    info.setLogo(isEnglish ? menuButton.getEnIcon() : menuButton.getIcon());
                    info.setOption(panel.getMenuButton().getOption());
                    info.setShow(panel.getShow());
                    item = new TaskItem(isEnglish ? bean.getEnTitle() : bean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else {
                    item = new TaskItem(isEnglish ? bean.getEnTitle() : bean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                list.add(item);
                if (bean.getSubTools() != null && !bean.getSubTools().isEmpty()) {
                    for (BottomTool tool : bean.getSubTools()) {
                        TaskItem toolItem;
                        if (StringUtils.equals(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else if (StringUtils.equals(tool.getName(), ToolType.cx_note.name())) {
                            // Notes are left out when notes are disabled in the app config.
                            if (!AppConfig.notesEnabled) {
                                continue;
                            }
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else {
                            toolItem = StringUtils.equals(tool.getName(), ToolType.cx_web.name()) && tool.getInfo() != null
                                    && tool.getInfo().getOptionType() == 1
                                    ? new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo())
                                    : new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        }
                        list.add(toolItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Merges the loaded class into the course info, then refreshes the screen; null info or class
     * does nothing.
     */
    private void updateClazz(Clazz clazz) {
        AttCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info != null && clazz != null) {
            if (clazz.course != null) {
                // Course id, teacher factor and name are filled only when still empty, so values
                // already in the course info win.
                if (StringUtils.isEmpty(info.getCourseid()) && !StringUtils.isEmpty(clazz.course.id)) {
                    CourseChatActivity.chatCourseInfo.setCourseid(clazz.course.id);
                }
                if (StringUtils.isEmpty(CourseChatActivity.chatCourseInfo.getTeacherfactor())
                        && !StringUtils.isEmpty(clazz.course.teacherfactor)) {
                    CourseChatActivity.chatCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
                }
                if (StringUtils.isEmpty(CourseChatActivity.chatCourseInfo.getCoursename())
                        && !StringUtils.isEmpty(clazz.course.name)) {
                    CourseChatActivity.chatCourseInfo.setCoursename(clazz.course.name);
                    // A newly filled course name retitles the chat with the same rule
                    // initCourseInfo uses.
                    TextView title = tvTitle;
                    if (title != null) {
                        if (!isClassChat && !isOnlineLesson) {
                            AttCourseInfo info1 = CourseChatActivity.chatCourseInfo;
                            title.setText(info1 == null ? "" : info1.getCoursename());
                        } else {
                            tvTitle.setText(ChatManager.isDefaultGroupName(imGroup)
                                    ? CourseChatActivity.chatCourseInfo.getCoursename() : imGroup.getGroupName());
                        }
                    }
                }
            }
            // The class is stored for the menu and topic screens; class chats then reload their
            // associated courses by role and the check-in status.
            this.currentClazz = clazz;
            updateQuickActions();
            if (isClassChat) {
                if (CourseChatActivity.chatCourseInfo.isTeacher()) {
                    loadTeacherAssociatedCourses();
                } else {
                    loadStudentAssociatedCourses();
                }
                loadCheckInStatus();
            }
        }
    }

    private String toResourceJson(List<Resource> list) {
        return DefaultSupportsProvider.toResourceJson(list);
    }

    /**
     * Opens the upload list for the uris with destination /Upload-Files and mode 2; the uploaded
     * files come back as REQUEST_UPLOAD and are published.
     */
    private void uploadVideo(List<Uri> list) {
        ArrayList uris = new ArrayList<>(list);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, uris, params), REQUEST_UPLOAD);
    }

    /**
     * Opens the course chat from a running screen with the caller's extras and flags, so a chat
     * screen already running is brought to the front rather than opened again.
     */
    public static void startChattingFromIntent(Context context, Intent intent) {
        Intent startIntent = new Intent(context, CourseChatActivity.class);
        startIntent.putExtras(intent);
        startIntent.addFlags(intent.getFlags());
        // A context that is not an Activity must start the screen in a new task.
        if (!Activity.class.isInstance(context)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

    /**
     * Closes any running course chat through the lifecycle manager, then starts a new one with the
     * caller's extras only, not its flags.
     */
    public static void start(Context context, Intent intent) {
        AppLifecycleManager.getInstance().finishActivity(CourseChatActivity.class);
        Intent startIntent = new Intent(context, CourseChatActivity.class);
        startIntent.putExtras(intent);
        if (!Activity.class.isInstance(context)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

    /**
     * Opens the work library for the given course and class, with an empty title.
     */
    private void openWorkLibrary(String courseId, String classId) {
        String url = String.format(ApiHosts.BASE_URL + "work/task/library?courseId=%s&classId=%s", courseId, classId);
        WebLauncher.open(this, "", url);
    }

    /**
     * On a background task each uri is copied to its copy path and the copies are sent as chat
     * images; a uri that fails is skipped. The same uris also go to the upload list right away.
     */
    private void uploadImages(List<Uri> list) {
        ArrayList uris = new ArrayList<>(list);
        Context applicationContext = getApplicationContext();
        Async.newRxTask(() -> {
            ArrayList paths = new ArrayList<>();
            for (Uri uri : (ArrayList<Uri>) uris) {
                try {
                    String path = PathUtils.getCopyPath(uri.getPath());
                    if (StringUtils2.isNotEmpty(path)) {
                        FileUtils2.copyUriToFile(applicationContext, uri, new File(path));
                        paths.add(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return paths;
        }).execute().observe(this, data -> {
            if (data != null && data.isSuccess()) {
                ArrayList paths = data.getData();
                if (paths != null && !paths.isEmpty()) {
                    for (String path : (ArrayList<String>) paths) {
                        sendImage(path);
                    }
                }
            }
        });
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, uris, params), REQUEST_UPLOAD);
    }

    /**
     * Opens the resource selector for special chapters and registers the callback that publishes
     * the picks.
     */
    private void selectSubscribeResource(TaskItem item) {
        Intent intent = ResourceSelectorFragment.newIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_SUBSCRIBE);
        }
        ResourceCache.getInstance().setCallback(resourceSelectedListener);
    }

    /**
     * Builds a received text message from the given sender with the attachment as a JSON
     * attribute, as a group message to this chat, timed 2 seconds before now; a JSON error leaves
     * the attribute off.
     */
    private EMMessage createWelcomeMessage(String from, Attachment attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("\u6b22\u8fce\u4f7f\u7528");
        try {
            Gson gson;
            message.setAttribute("attachment",
                    new JSONObject(!((gson = GsonProvider.get()) instanceof Gson) ? gson.toJson(attachment)
                    : NBSGsonInstrumentation.toJson(gson, attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(from);
        message.setTo(conversationId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis() - 2000L);
        return message;
    }

    /**
     * Builds invite form data: a single "data" entry holding uids, general 1, the chat id and the
     * course info; a JSON error leaves the map empty.
     */
    public HashMap buildInviteParams(JSONArray array) {
        HashMap map = new HashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("uids", array);
            object.put("general", 1);
            object.put("chatid", conversationId);
            Gson gson = GsonProvider.get();
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            String json = !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info);
            object.put("courseInfo", new JSONObject(json));
            map.put("data", NBSJSONObjectInstrumentation.toString(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Caches the server panel per mode and user for getCachedTaskItems, then shows its limited
     * items; a null panel changes nothing.
     */
    private void onBottomPanelLoaded(CourseBottomPanel panel) {
        if (panel != null) {
            if (isClassChat) {
                PreferenceUtils.putString(this, "sp_chat_course_task_",
                        "chat_active_data_" + AccountManager.getInstance().getAccount().getPuid(),
                        GsonProvider.get().toJson(panel));
            } else {
                PreferenceUtils.putString(this, "sp_course_task_",
                        "active_data_" + AccountManager.getInstance().getAccount().getPuid(), GsonProvider.get().toJson(panel));
            }
            List<TaskItem> list = buildTaskItems(panel);
            taskItems.clear();
            taskItems.addAll(list);
            showTaskPanel();
        }
    }

    /**
     * Opens the album for media type 0, up to the item's maximum or 9 without item info.
     */
    private void selectAlbum(TaskItem item) {
        AlbumSelector.builder().setMediaType(0).setMaxCount(item.getInfo() == null ? 9 : item.getInfo().getMaxSize())
                .start(this, REQUEST_ALBUM);
    }

    /**
     * Opens note selection with one request code for a single note and another for several.
     */
    private void selectNote(TaskItem item) {
        NoteLauncher.startSelectNoteIndexed(this, null, REQUEST_NOTE, REQUEST_NOTES, null,
                ListRequestCodes.FROM_CHAT_ROOM);
    }

    /**
     * Only failures are reported; a status of 1 shows nothing.
     */
    private void onPublishResult(Result result) {
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Sets the role from the class's course, or 4 without a course; roles 1 to 3 make the user a
     * teacher and show the cast, others clear the flag, and a class without a course leaves the
     * flag as it was.
     */
    private void onClazzLoaded(Clazz clazz) {
        ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
        if (info != null) {
            Course course = clazz.course;
            info.setRole(course != null ? course.role : 4);
            Course course1 = clazz.course;
            if (course1 != null) {
                int role = course1.role;
                if (role != 1 && role != 2 && role != 3) {
                    CourseChatActivity.chatCourseInfo.setIsTeacher(false);
                } else {
                    CourseChatActivity.chatCourseInfo.setIsTeacher(true);
                    updateScreenCast(2);
                }
            }
        }
        updateClazz(clazz);
    }

    /**
     * Publishes a link from the note linker as a web resource, with the link's title, image, text
     * and URL.
     */
    private void publishLink(Intent intent) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String img = intent.getStringExtra("img");
        String linkerUrl = intent.getStringExtra("linker_url");
        ResWeb web = new ResWeb();
        web.setResTitle(title);
        web.setResLogo(img);
        web.setResContent(text);
        web.setResUrl(linkerUrl);
        web.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // The key is the MD5 of the URL without one trailing slash, so ".../a/" and ".../a" get
        // the same key.
        resource.setKey(linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1
                ? Md5Util.md5(linkerUrl.substring(0, linkerUrl.length() - 1)) : Md5Util.md5(linkerUrl));
        Gson gson = GsonProvider.get();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(web) : NBSGsonInstrumentation.toJson(gson, web));
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        publishResources(list);
    }

    /**
     * Applies server course info in one of three ways: a course square only stores its flag and
     * URL, without updateClazz; a class id builds the full class; a course id alone builds a class
     * from the chat's own class data.
     */
    private void onCourseInfoLoaded(CourseInfo info) {
        if (info == null) {
            return;
        }
        if (info.getIsCourseSquare() == 1) {
            CourseChatActivity.chatCourseInfo.setIsCourseSquare(info.getIsCourseSquare());
            CourseChatActivity.chatCourseInfo.setCourseSquareUrl(info.getCourseSquareUrl());
        } else if (!StringUtils2.isEmpty(info.getClassId())) {
            Clazz clazz = new Clazz();
            clazz.setId(info.getClassId());
            clazz.name = info.getClazzName();
            clazz.chatid = info.getChatid();
            clazz.bbsid = info.getBbsid();
            clazz.roletype = info.getRole();
            Course course = new Course();
            course.id = info.getCourseId();
            course.name = info.getCourseName();
            course.bbsid = info.getBbsid();
            course.role = info.getRole();
            // In a class chat a non-zero teacher role overrides the course role.
            if (isClassChat && info.getTeaRole() != 0) {
                course.role = info.getTeaRole();
            }
            course.teacherfactor = info.getTeacherfactor();
            course.personid = info.getPersonid();
            clazz.course = course;
            course.isCourseSquare = info.getIsCourseSquare();
            course.courseSquareUrl = info.getCourseSquareUrl();
            ChatCourseInfo courseInfo = CourseChatActivity.chatCourseInfo;
            if (courseInfo != null) {
                courseInfo.setRole(course.role);
                int role = clazz.course.role;
                if (role != 1 && role != 2 && role != 3) {
                    CourseChatActivity.chatCourseInfo.setIsTeacher(false);
                } else {
                    CourseChatActivity.chatCourseInfo.setIsTeacher(true);
                    updateScreenCast(2);
                }
            }
            updateClazz(clazz);
            // The built class is cached only when its course has an id, so loadClazz can find it
            // next time.
            BaseGearBean clazzCourse = clazz.course;
            if (clazzCourse != null && !StringUtils.isEmpty(clazzCourse.id)) {
                ClazzCacheRepository.getInstance(this).save(clazz);
            }
        } else if (StringUtils2.isNotEmpty(info.getCourseId())) {
            Clazz clazz = new Clazz();
            Course course = new Course();
            course.id = info.getCourseId();
            course.name = info.getCourseName();
            course.bbsid = info.getBbsid();
            course.role = info.getRole();
            if (isClassChat && info.getTeaRole() != 0) {
                course.role = info.getTeaRole();
            }
            course.teacherfactor = info.getTeacherfactor();
            course.personid = info.getPersonid();
            clazz.course = course;
            course.isCourseSquare = info.getIsCourseSquare();
            course.courseSquareUrl = info.getCourseSquareUrl();
            AttCourseInfo courseInfo = CourseChatActivity.chatCourseInfo;
            if (courseInfo != null) {
                clazz.setId(courseInfo.getClassid());
                clazz.name = CourseChatActivity.chatCourseInfo.getClazzName();
                clazz.chatid = CourseChatActivity.chatCourseInfo.getChatid();
                clazz.bbsid = CourseChatActivity.chatCourseInfo.getBbsid();
                // With only a course id the user is made a teacher whatever the role.
                CourseChatActivity.chatCourseInfo.setIsTeacher(true);
                CourseChatActivity.chatCourseInfo.setRole(course.role);
                updateScreenCast(2);
            }
            updateClazz(clazz);
            BaseGearBean clazzCourse = clazz.course;
            if (clazzCourse != null && !StringUtils.isEmpty(clazzCourse.id)) {
                ClazzCacheRepository.getInstance(this).save(clazz);
            }
        }
    }

    /**
     * Resolves the uri to a file, rejects a file uri whose path is empty or not a file, and
     * uploads what is left.
     */
    private void uploadVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        UriFile.factory().createLoader().loadUriFile(this, uri).observe(this, file -> {
            if (file == null) {
                return;
            }
            if (UriFile.isFileUri(file.getUri())) {
                String path = file.getUri().getPath();
                if (StringUtils2.isEmpty(path) || !new File(path).isFile()) {
                    ToastUtils2.show(this, "\u65e0\u6548\u89c6\u9891\u6587\u4ef6");
                    return;
                }
            }
            // 200 MB upload limit
            if (file.length() > 209715200L) {
                ToastUtils2.show(this, "\u89c6\u9891\u6587\u4ef6\u8d85\u8fc7200M");
                return;
            }
            List<Uri> list = new ArrayList<>();
            list.add(file.getUri());
            uploadVideo(list);
        });
    }

    /**
     * Turns enter and exit commands into local tip messages (types 2 and 3) seen only by managers;
     * enter also needs shouldShowEnterTip, and other actions go to the base class.
     */
    @Override
    public void handleCmdMessage(EMMessage message) {
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if ("CMD_ENTER_INTO_COURSE".equals(action)) {
            if (ConversationManager.shouldShowEnterTip(message) && isManager()) {
                ChatMessageTip tip = new ChatMessageTip();
                tip.setType(2);
                tip.setShowUserId(message.getFrom());
                tip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                ChatManager.saveMessage(GroupWebHelper.createTipMessage(message, tip), true);
                refreshMessages();
            }
        } else if ("CMD_EXIT_COURSE".equals(action)) {
            if (isManager()) {
                ChatMessageTip tip = new ChatMessageTip();
                tip.setType(3);
                tip.setShowUserId(message.getFrom());
                tip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                ChatManager.saveMessage(GroupWebHelper.createTipMessage(message, tip), true);
                refreshMessages();
            }
        } else {
            super.handleCmdMessage(message);
        }
    }

    /**
     * True only while there is an activity id, feedback is on and the course info marks the user
     * as a teacher.
     */
    private boolean isFeedbackActive(String id, boolean feedback) {
        if (!StringUtils.isEmpty(id) && feedback) {
            ChatCourseInfo info = CourseChatActivity.chatCourseInfo;
            if (info != null && info.isTeacher()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the silent flag (1 or 0) into the group description JSON, keeping other keys; a
     * missing or unparsable description is replaced by an object holding only the flag.
     */
    private void updateGroupSilent(EMGroup group, boolean silent) {
        if (group == null) {
            return;
        }
        String description = group.getDescription();
        JSONObject object = null;
        if (!StringUtils.isEmpty(description)) {
            try {
                object = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) {
            object = new JSONObject();
        }
        try {
            object.put("silent", silent ? 1 : 0);
            ConversationManager.getInstance(this).updateDescription(group.getGroupId(), object, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // The label is updated when the call returns, whatever its result.
                    updateMuteText(silent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id matches one action added in updateQuickActions; unknown ids do nothing.
     */
    @Override
    public void onQuickActionClick(int id, Object data) {
        if (id == com.elnoren.mobile.R.string.btn_text_course) {
            openCourse();
        } else if (id == com.elnoren.mobile.R.string.course_homework) {
            openHomework();
        } else if (id == com.elnoren.mobile.R.string.btn_text_check_in) {
            openCheckIn();
        } else if (id == com.elnoren.mobile.R.string.mission_add) {
            openActiveList();
        } else if (id == com.elnoren.mobile.R.string.course_task_active) {
            openTaskPanel();
        }
    }

    /**
     * Maps attachment string ids to the course actions; the last three share their targets with
     * the quick actions.
     */
    public void onAttachmentClick(int id) {
        if (id == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignIn();
        } else if (id == com.elnoren.mobile.R.string.attach_vote) {
            openVote();
        } else if (id == com.elnoren.mobile.R.string.attach_discuss_mission) {
            openTopicDiscussion();
        } else if (id == com.elnoren.mobile.R.string.course_task_work) {
            openWork();
        } else if (id == com.elnoren.mobile.R.string.attach_sel_person) {
            openSelectPerson();
        } else if (id == com.elnoren.mobile.R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
        } else if (id == com.elnoren.mobile.R.string.attach_vote_question) {
            openVoteQuestion();
        } else if (id == com.elnoren.mobile.R.string.attach_grade) {
            openGrade();
        } else if (id == com.elnoren.mobile.R.string.attach_missions) {
            openMissions();
        } else if (id == com.elnoren.mobile.R.string.course_exam) {
            openExamPublishList();
        } else if (id == com.elnoren.mobile.R.string.attach_test_mission) {
            openTestMission();
        } else if (id == com.elnoren.mobile.R.string.btn_text_write) {
            openWritingTask();
        } else if (id == com.elnoren.mobile.R.string.course_task_active) {
            openTaskPanel();
        } else if (id == com.elnoren.mobile.R.string.course_homework) {
            openHomework();
        } else if (id == com.elnoren.mobile.R.string.btn_text_check_in) {
            openCheckIn();
        } else {
            // the base chat screen has no other attachments
        }
    }

    /**
     * Builds the limited item list without language switching: the first group stops taking
     * sub-tools once the list has more than 8 items, and a "more" label is added before the second
     * group when that happened.
     */
    private List<TaskItem> buildTaskItems(CourseBottomPanel panel) {
        List<TaskItem> list = new ArrayList<>();
        if (panel.getTools() != null && !panel.getTools().isEmpty()) {
            for (ToolsBean bean : panel.getTools()) {
                int index = panel.getTools().indexOf(bean);
                TaskItem item;
                if (index == 0 && panel.getMenuButton() != null && panel.getMenuButton().getShow() == 1) {
                    ToolInfo info = new ToolInfo();
                    info.setLogo(panel.getMenuButton().getIcon());
                    info.setOption(panel.getMenuButton().getOption());
                    info.setShow(panel.getShow());
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else if (index == 1) {
                    // For example, a first group with 12 tools gives its label and 8 tools, 9
                    // items, so the second group gets a "more" label first; with 5 tools the list
                    // has 6 items and no "more" label.
                    if (list.size() > 8) {
                        list.add(new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null));
                    }
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                } else {
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                list.add(item);
                if (bean.getSubTools() != null && !bean.getSubTools().isEmpty()) {
                    for (BottomTool tool : bean.getSubTools()) {
                        if (index == 0 && list.size() > 8) {
                            break;
                        }
                        TaskItem toolItem;
                        if (StringUtils.equals(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else if (StringUtils.equals(tool.getName(), ToolType.cx_note.name())) {
                            if (!AppConfig.notesEnabled) {
                                continue;
                            }
                            toolItem = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        } else {
                            toolItem = StringUtils.equals(tool.getName(), ToolType.cx_web.name()) && tool.getInfo() != null
                                    && tool.getInfo().getOptionType() == 1
                                    ? new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo())
                                    : new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    tool.getInfo());
                        }
                        list.add(toolItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Opens the chapter selector with a copy of the selected course; the chosen chapters are
     * published to the selected course and class.
     */
    private void selectChapter(TaskItem item) {
        CourseChapterSelectorActivity.start(this, CourseLoader.copyCourse(selectedCourse));
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> list) {
                publishChapter(selectedCourse.id, selectedClazz.id, course, list);
            }
        });
    }

    /**
     * Submits the chapters as an activity, showing the loading view while the request runs.
     */
    private void publishChapter(String courseId, String classId, Course course, List<Knowledge> list) {
        classTaskViewModel.submitChapters(courseId, classId, course, list).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResult) {
                if (apiResult.isLoading()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.VISIBLE);
                } else if (apiResult.isSuccess()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                    onChapterPublished(apiResult);
                } else if (apiResult.isError()) {
                    CourseChatActivity.this.loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Status 1 wraps the returned ClassTask in a task item; any other status shows the server
     * message.
     */
    private void onChapterPublished(Resource2<Result> apiResult) {
        Object data = apiResult.data;
        if (data != null) {
            if (((Result) data).getStatus() == 1) {
                ClassTaskItem item = new ClassTaskItem();
                if (apiResult.data.getData() != null) {
                    ClassTask task = (ClassTask) apiResult.data.getData();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(task);
                }
            } else {
                ToastUtils2.show(this, apiResult.data.getMessage());
            }
        }
    }

    /**
     * Photo mode (1) adds to the photo count and uploads the images; video mode (2) both uploads
     * the video and sends it to the chat.
     */
    private void onCameraResult(JCameraResult result) {
        if (result != null) {
            int optMode = result.getOptMode();
            if (optMode == 1) {
                List<Uri> imageUris = result.getImageUris();
                if (imageUris == null || imageUris.isEmpty()) {
                    return;
                }
                takenImageCount += imageUris.size();
                uploadImages(imageUris);
            } else if (optMode == 2) {
                Uri videoUri = result.getVideoUri();
                uploadVideoUri(videoUri);
                sendVideo(videoUri);
            }
        }
    }

    /**
     * The photo count becomes the number picked, not a sum, so an empty pick resets it to 0.
     */
    private void onAlbumResult(AlbumResult result) {
        List<Uri> selectedList = result.getSelectedList();
        takenImageCount = selectedList.size();
        if (selectedList.isEmpty()) {
            return;
        }
        uploadImages(selectedList);
    }

    /**
     * Converts notes to resources and publishes them.
     */
    private void publishNotes(Context context, ArrayList<Note> list) {
        publishResources(DefaultSupportsProvider.fromNotes(context, list));
    }

    /**
     * Marks messages sent during a teacher's feedback activity or an online lesson so they skip
     * notifications and carry the matching flag; both can apply to one message.
     */
    @Override
    public boolean sendMessage(EMMessage message, Attachment attachment, boolean resend) {
        if (isFeedbackActive(activeId, isStuFeedback)) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isStuFeedback", isStuFeedback);
        }
        if (isOnlineLesson) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isOnlineLesson", true);
        }
        return super.sendMessage(message, attachment, resend);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Reads an open class response in the background: status 1 with a data object becomes an
     * OpenClassInfo, the status is always copied, and a JSON error leaves the result unchanged.
     */
    @NBSInstrumented
    public class OpenClassInfoParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String rawData = result.getRawData();
                JSONObject object = new JSONObject(rawData);
                int status = object.optInt("status");
                if (status == 1) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        Gson gson = GsonProvider.get();
                        String json;
                        if (!(data instanceof JSONObject)) {
                            json = data.toString();
                        } else {
                            json = NBSJSONObjectInstrumentation.toString(data);
                        }
                        result.setData(!(gson instanceof Gson) ? gson.fromJson(json, OpenClassInfo.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, OpenClassInfo.class));
                    }
                }
                result.setStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
