/*
 * Runs the screen for one class of a course. It takes a Clazz and a Course from the intent, which
 * the static launch helpers fill in. When the course has no class list it fetches the full course,
 * and it hosts a ClassTaskFragment that lists the class's tasks. The add button opens a
 * TaskSelectPopup whose items are built from a server-supplied bottom panel; that panel is cached
 * per account in preferences and filtered by the CourseAuthority flags. Each chosen tool opens a
 * picker whose result returns through onActivityResult, a callback or onReceiveMessage, and most
 * paths end in a server request that reloads the fragment's tasks. Screen-cast state is shared
 * with the ClassCastScreenManager singleton and mirrored in castState.
 */
package com.elnoren.mobile.fanya.ui;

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
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.SelectClazzPopupWindow;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.common.file.PathUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import async.Async;
import app.base.lifecycle.BaseActivity;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.course.launch.MaterialPicker;
import app.qrcode.QrCodeDialog;
import app.config.ApiHosts;
import app.assistant.CourseUrls;
import app.mooc.course.net.api.ApiUrls;
import app.api.MirrorConfig2;
import app.account.RealNameAuthHelper;
import app.live.push.CastHelper;
import app.chat.model.IntHolder;
import app.attachment.videoupload.AttachmentSender;
import app.attachment.videoupload.ChatRecordManager;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.VideoAttachmentManager;
import app.study.mobile.classroom.ClassTaskFetcher;
import app.popup2.DefaultSupportsProvider;
import app.popup2.TaskSelectPopup;
import app.popup.model.KeyValue;
import app.course.repo.CourseRepository2;
import app.course.repo.KnowledgeBaseRepository;
import app.classtask.ClassNameChangedEvent;
import app.classtask.ClassPptFragment;
import app.classtask.ClassTaskFragment;
import app.classtask.CourseChapterHolder;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.CloudUrls;
import app.network.api.CourseApi;
import app.network.api.TeachingUrls;
import d.g.w.l2.j.recent.RecentManager;
import app.verify.VerifyListener;
import app.web.WebLauncher;
import app.group.listing.GroupUtils;
import app.datalist.ListRequestCodes;
import app.study.mobile.note.NoteSelectionHelper;
import app.note.launch.NoteLauncher;
import app.resource.sync.RecentRecordManager;
import app.launch.ResourceCache;
import app.course.live.CourseSessionRecorder;
import app.startup.api.AttachmentConverter;
import app.course.track.CourseMenuTracker;
import app.image3.VideoUploadHelper;
import app.screencast.ScreenCastCallback;
import app.screencast.ScreenCastCallback2;
import app.book.util.SignUtils;
import app.file.util.FileUtils2;
import app.file.util.StorageDirs;
import app.common.util.tools.DensityUtil;
import app.lib.weblink.route.WebLinkRouter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂详情，包括课堂任务点栏目和课堂ppt栏目
 */
@NBSInstrumented
public class ClassTaskActivity extends BaseActivity implements View.OnClickListener {
    public static int DEFAULT_CODE = 39321;

    /*课堂任务栏目*/
    public static final int TAB_TASK = 1;
    /**
     * Tab indices double as positions: switchTab shows ViewFlipper child 0 for TAB_PPT and child 1
     * otherwise, and moveTabIndicator multiplies the index by half the screen width to get the
     * indicator's x offset.
     */
    public static final int TAB_PPT = 0;

    /**
     * Request codes for startActivityForResult; onActivityResult matches on them. REQUEST_CHAPTER
     * starts the resource selector, but its selection comes back through the ResourceCache
     * callback rather than through onActivityResult.
     */
    public static final int REQUEST_CHAPTER = 32801;
    public static final int REQUEST_FILE = 32806;
    public static final int REQUEST_NOTE_LINK = 32804;
    public static final int REQUEST_CLASS_EDIT = 32800;
    public static final int REQUEST_ALBUM = 32807;
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_LINK = 32808;
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_CLASS_SELECT = 32816;
    public static final int REQUEST_COURSE_EDIT = 32817;
    /**
     * Values of the "from" extra held in fromType. FROM_CHAT switches the bottom panel to the chat
     * cache keys and to a server fetch, FROM_MANAGER shows the toolbar's course-management action,
     * and refreshToolbarState also treats 1 as a separate case.
     */
    public static final int FROM_MANAGER = 2;
    public static final int FROM_CHAT = 3;


    /**
     * Preference file names and key prefixes for the cached bottom panel JSON. The key is prefix,
     * underscore and the account puid, so puid 12345 reads "active_data_12345" from the
     * "sp_course_task_" file; the chat entry uses the CHAT_ pair so the two caches never overwrite
     * each other.
     */
    public static final String ACTIVE_DATA_KEY = "active_data";
    public static final String CHAT_ACTIVE_DATA_KEY = "chat_active_data";
    public static final String COURSE_TASK_PREFS = "sp_course_task_";
    public static final String CHAT_COURSE_TASK_PREFS = "sp_chat_course_task_";
    public ClassTaskViewModel viewModel;
    public View loadingView;
    public Clazz clazz;
    public Course course;
    public CToolbar toolbar;
    public ImageView tabIndicator;
    public RadioButton pptTab;
    public RadioButton taskTab;
    /**
     * Starts on the task tab; moveTabIndicator reads this as the animation's starting slot and
     * overwrites it with the target slot.
     */
    public int tabIndex = TAB_TASK;
    public ViewFlipper missionFlipper;
    public ClassPptFragment pptPanel;
    public ClassTaskFragment missionFragment;
    public int fromType = 0;
    public TextView chatButton;
    public ImageView addButton;
    public TextView controlButton;
    public CourseQrCode qrCode;
    public QrCodeDialog qrDialog;
    public View loadingMask;
    public Context context;
    public RelativeLayout headLayout;
    /**
     * -1 until the cast manager has reported a state. The value 1 makes the control button show
     * its close look and makes a tap ask before closing; refreshScreenCastTitle overwrites this
     * from the manager on every refresh.
     */
    public int castState = -1;
    /**
     * The left toolbar action behaves like the back key, so the course is returned to the caller;
     * the right action, visible only for FROM_MANAGER, opens course management.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar tb, View action) {
            if (action == toolbar.getLeftAction()) {
                ClassTaskActivity.this.onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                //课程管理
                openCourseManage();
            }
        }
    };
    public LinearLayout bottomLayout;
    public SelectClazzPopupWindow clazzPopup = null;
    /**
     * Shared item list for the add-tool popup. loadTaskListLocal, observeBottomPanel,
     * applyChatPanelLocal and refreshTaskList replace its contents, while storeAndShowPanel
     * appends to it; the popup is handed this same list instance.
     */
    public List<TaskItem> taskItems = new ArrayList<>();
    public TaskSelectPopup taskPopup = null;
    /**
     * Set after a successful background panel refresh so showTaskPanel refreshes at most once
     * while loads succeed; an error clears it so the next popup opening tries again.
     */
    public boolean bottomPanelLoaded = false;
    /**
     * Gates the notice, course-material, homework, exam and teaching-plan tools in both item
     * builders; while it is null those tools are left out.
     */
    public CourseAuthority authority;
    public boolean hasAssociate;
    /**
     * URL of the panel's menu button, taken from whichever panel was loaded last. openClassLink
     * opens it when not blank and otherwise batch-submits the class's tasks.
     */
    public String menuUrl;
    /**
     * Registered with ResourceCache by openResourceSelector, so resources chosen in the selector
     * are posted to the class through sendResourceList.
     */
    public ResourceCache.ResultCallback2 resourceListener = new ResourceCache.ResultCallback2() {

        @Override
        public void onResult(List<Resource> resourceList) {
            sendResourceList(resourceList);
        }
    };
    /**
     * Listens for the video upload started by sendVideoToChat. On success it sends a group text
     * message carrying the attachment to the class chat; on success or failure it removes itself,
     * so each registration yields at most one message.
     */
    public VideoAttachmentManager.VideoListener attachmentListener = new VideoAttachmentManager.VideoListener() {
        @Override
        public void onVideoUpdated(VideoAttachmentManager.VideoInfo videoInfo) {

        }

        @Override
        public void onVideoUploaded(VideoAttachmentManager.VideoInfo videoInfo, Attachment attachment) {
            // The message body is a fixed "[视频]" label; the receiving side needs the "attachment"
            // attribute set below to show the video.
            EMMessage message = EMMessage.createTxtSendMessage("[视频]", clazz.chatid);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setTo(clazz.chatid);
            message.setAttribute("to_chat", "");
            message.setAttribute("temp_video_path", "");
            JSONObject attOjb = null;
            try {
                // The attachment is serialised with Gson and re-parsed into a JSONObject because
                // the message attribute takes a JSONObject; if that parse fails the message is
                // still sent, only without the attribute.
                attOjb = new JSONObject(GsonProvider.get().toJson(attachment));
                message.setAttribute("attachment", attOjb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatRecordManager.sendAttachmentMessage(ClassTaskActivity.this, message, attachment);
            chatHelper.removeListener(attachmentListener);
        }

        @Override
        public void onVideoStarted(VideoAttachmentManager.VideoInfo videoInfo) {

        }

        @Override
        public void onVideoFailed(VideoAttachmentManager.VideoInfo videoInfo, String reason) {
            chatHelper.removeListener(attachmentListener);
        }
    };
    /**
     * Process-wide video attachment manager taken from getInstance in onCreate; listeners added to
     * it must be removed, which onDestroy and attachmentListener both do.
     */
    public VideoAttachmentManager chatHelper;
    /**
     * Half the screen width in pixels, for example 540 on a 1080-pixel-wide screen; set by
     * initTabIndicatorWidth and read by moveTabIndicator.
     */
    public int halfScreenWidth;
    public String personId;
    public boolean initialized;
    /**
     * Read only by openNoteEditor, which passes its selected items as the note picker's
     * preselection.
     */
    public NoteSelectionHelper castHelper;

    /**
     * Keeps castState and the control button in step with the cast manager; added in onResume and
     * removed in onDestroy.
     */
    public ScreenCastCallback2 castListener = new ScreenCastCallback2() {
        @Override
        public void onStateChanged(int state) {
            castState = state;
            refreshScreenCastTitle();
        }
    };
    public int pcUploadFlag = 0;
    public NBSTraceUnit _nbs_trace;

    /**
     * The format arguments must follow the order of the template's placeholders: course id, class
     * id, 1, puid, an empty string and 0.
     */
    private void openRankPage() {
        String url = String.format(CourseUrls.rankPageUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void shareCourse() {
        AttachmentConverter.shareCourseCard(this, course, qrCode);
    }

    /**
     * Handles a teaching-plan selection from a web page. A blank message sends nothing; otherwise
     * the request reply is parsed into a Result by parseClassTask, and a status of 1 reloads the
     * fragment's tasks through handleResultStatusLocal.
     */
    private void loadTeachingPlan(String msg) {
        if (StringUtils2.isBlank(msg)) {
            return;
        }
        CourseApi authorityApi = ApiClient.newBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseClassTask(result);
                    }
                })
                .build("https://mobilelearn.example/")
                .create(CourseApi.class);
        // The loading mask covers the screen only while the request runs; success and error both
        // hide it, and errors give no further feedback.
        authorityApi.createTeachPlanActive(course.id, clazz.id, msg).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingMask.setVisibility(View.GONE);
                    if (resource.data != null) {
                        handleResultStatusLocal(resource.data);
                    }
                } else if (resource.isError()) {
                    loadingMask.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openLearningData() {
        String url = String.format(CourseUrls.learningDataUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * When no dialog exists yet, or the existing one is currently showing, a fresh dialog is built
     * with every field. Otherwise the hidden dialog is reused and only the class id and name are
     * refreshed, because switchClazzItem or a rename may have changed them since it was built.
     */
    private void showQrCodeDialog() {
        if (qrDialog == null || qrDialog.isShowing()) {
            qrDialog = new QrCodeDialog(this);
            qrDialog.setQrCode(qrCode);
            qrDialog.setClazzId(clazz.id);
            qrDialog.setClazzName(clazz.name);
            qrDialog.setCourse(course);
            qrDialog.setCourseName(course.name);
            qrDialog.setShowHeader(true);
            qrDialog.setShowFooter(false);
            qrDialog.show();
        } else {
            qrDialog.setClazzId(clazz.id);
            qrDialog.setClazzName(clazz.name);
            qrDialog.show();
        }
    }

    /**
     * Reuses CreateClassActivity in edit mode by passing the class id and name plus the edit
     * title; openCreateClassPage sends only the course id and the create title.
     */
    private void openEditClass(String className) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CLASS_EDIT);
    }

    private void openStudentList() {
        String url = String.format(CourseUrls.studentListUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Does nothing while the course has no class list. The popup's up arrow is set once the popup
     * is shown and flipped down on dismiss. A tap on the item with id "-100", the entry appended
     * by buildClazzItems, opens the create-class page instead of switching classes.
     */
    private void showClazzPopup() {
        if (course.clazzList != null) {
            final List<ClazzItem> clazzInfoItems = buildClazzItems();
            clazzPopup = new SelectClazzPopupWindow();
            clazzPopup.show(this, clazzInfoItems);
            clazzPopup.setListener(new SelectClazzPopupWindow.OnClazzSelectListener() {
                @Override
                public void onClazzSelected(ClazzItem item) {
                    if (StringUtils3.isSame(item.getItemId(), "-100")) {
                        openCreateClassPage();
                    } else {
                        switchClazzItem(item);
                    }
                }

                @Override
                public void onCreateClass() {
                    openCreateClassPage();
                }

                @Override
                public void onDismiss() {
                    updateTitleArrow(1);
                }

                @Override
                public void onSearch() {
                    openClassSearchLocal(clazzInfoItems);
                }
            });
            clazzPopup.showAt(this, toolbar);
            updateTitleArrow(0);
        }
    }

    private void openWebUrl(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Returns after showing a tip when CastHelper reports an active session, so the page is not
     * opened at that time; checkCertifyThenOpenStatistics reaches this only after the real-name
     * check confirms.
     */
    private void openClassStatistics() {
        if (CastHelper.isActive()) {
            CastHelper.showActiveTip(context);
            return;
        }
        String url = ApiUrls.goNewLiveUrl(course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 显示关闭大屏  dialog
     */
    private void showCloseCastDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getResources().getString(R.string.close_ppt))
                .setOkButton(getResources().getString(R.string.screen_cast_status),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                observeScreenCast(false);
                            }
                        })
                .setCancelButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Expects a body of the form {"data":[{...}]} and reads only the first element. It returns
     * null for an empty body, a missing or empty array, or any JSONException thrown before the
     * course object is created.
     */
    private Course parseCourse(String response) {
        if (StringUtils3.isEmpty(response)) {
            return null;
        }
        Course course = null;
        try {
            JSONArray array = new JSONObject(response).optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject courseJson = (JSONObject) array.get(0);
                course = new Course();
                course.id = courseJson.optString("id");
                course.role = courseJson.optInt("role");
                course.bbsid = courseJson.optString("bbsid");
                course.name = courseJson.optString("name");
                course.description = courseJson.optString("description");
                course.imageurl = courseJson.optString("imageurl");
                course.infocontent = courseJson.optString("infocontent");
                course.teacherfactor = courseJson.optString("teacherfactor");
                JSONObject clazzJson = courseJson.optJSONObject("clazz");
                JSONObject settingJson = courseJson.optJSONObject("coursesetting");
                if (settingJson != null) {
                    course.coursesetting = GsonProvider.get().fromJson(settingJson.toString(), CourseSetting.class);
                }
                // The class list lives under clazz.data; optString returns that value's JSON text,
                // which Gson parses into a list. A null parse becomes an empty list, so clazzList
                // is non-null whenever a "clazz" object is present.
                if (clazzJson != null) {
                    String clazzData = clazzJson.optString("data");
                    Type type = new TypeToken<List<Clazz>>() {
                    }.getType();
                    List<Clazz> clazzList = GsonProvider.get().fromJson(clazzData, type);
                    List<Clazz> safeList = clazzList == null ? new ArrayList<Clazz>() : clazzList;
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(safeList);
                }
            } else {
                course = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    private void openClassToolPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classToolPageUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1));
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Example: with halfScreenWidth 540, moving from TAB_TASK to TAB_PPT animates x from 540 to 0.
     * setFillAfter keeps the indicator at the end position, and tabIndex is updated afterwards so
     * the next move starts from here.
     */
    private void moveTabIndicator(int index) {
        int width = halfScreenWidth;
        float fromX = tabIndex * width;
        Animation animation = new TranslateAnimation(fromX, width * index, 0.0F, 0.0F);
        animation.setFillAfter(true);
        animation.setDuration(300L);
        tabIndicator.startAnimation(animation);
        tabIndex = index;
    }

    private void openClassReportPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classReportUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMemberPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.memberPageUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassScorePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classScoreUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassRecordPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classRecordUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassHomePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseUrls.classHomeUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassSummaryPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classSummaryUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassActivityPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classActivityUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClassSettingPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseUrls.classSettingUrl(), course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCreateClassPage() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Marks the current class as selected by comparing ids and shows the student count as the
     * subtitle, for example "32人". The create entry with id "-100" is appended only when the class
     * list is non-empty, so an empty or null list yields an empty result.
     */
    private List<ClazzItem> buildClazzItems() {
        List<ClazzItem> items = new ArrayList<>();
        ArrayList<Clazz> clazzList = course.clazzList;
        if (clazzList != null && !clazzList.isEmpty()) {
            for (Clazz clazzInfo : course.clazzList) {
                ClazzItem item = new ClazzItem();
                if (StringUtils3.isSame(clazzInfo.id, clazz.id)) {
                    item.setSelect(true);
                } else {
                    item.setSelect(false);
                }
                item.setItemId(clazzInfo.id);
                item.setTitle(clazzInfo.name);
                item.setSubtitle(clazzInfo.studentcount + "人");
                items.add(item);
            }
            //新建班级入口
            ClazzItem createItem = new ClazzItem();
            createItem.setTitle(getResources().getString(R.string.create_class_title));
            createItem.setItemId("-100");
            items.add(createItem);
        }
        return items;
    }

    /**
     * Builds a per-account key; withPuid("active_data") with puid 12345 gives "active_data_12345",
     * the same form the cache keys elsewhere build inline.
     */
    public String withPuid(String prefix) {
        return prefix + "_" + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * Runs on the main thread for every posted IntHolder, including the one submitClassTaskIds
     * posts after a successful batch save; it shows the task tab and has the fragment reload its
     * initial tasks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(IntHolder intHolder) {
        intHolder.getCount();
        switchTab(TAB_TASK, true);
    }

    /**
     * 编辑班级名成功
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent event) {
        String classId = event.getClassId();
        String newName = event.getNewName();
        //更新标题
        if (!StringUtils3.isBlank(newName) && StringUtils3.isSame(classId, clazz.id)) {
            clazz.name = newName;
            refreshTitleBar();
            //更新分享二维码
            if (qrDialog != null && qrDialog.isShowing()) {
                qrDialog.setClazzName(clazz.name);
            }
        }
    }

    /**
     * Routes each returned selection to its handler by request code. Every branch needs RESULT_OK
     * and non-null data, except REQUEST_COURSE_EDIT, which acts on any non-null data whatever the
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTE_LINK) {
            //笔记
            if (resultCode == RESULT_OK && data != null) {
                // The note picker passes its selection through DataHolder under an id extra rather
                // than inside the intent; a blank id, a missing holder or null data all leave the
                // list empty, and nothing is sent.
                String dataId = data.getStringExtra("_note_data_holder_id");
                ArrayList noteList = new ArrayList<>();
                if (!StringUtils3.isBlank(dataId)) {
                    DataHolder dataHolder = DataHolder.get(dataId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData selected = (SelectNoteData) dataHolder.getData();
                        if (selected != null) {
                            noteList.addAll(selected);
                        }
                    }
                }
                if (noteList.isEmpty()) {
                    return;
                }
                ArrayList<Note> selectedMenu = new ArrayList<>();
                // The holder's list is untyped, so entries are filtered by type before they are
                // cast and handed to handleNotes.
                for (Object p : noteList) {
                    if (p instanceof Note || p instanceof NoteInfo) {
                        selectedMenu.add((Note) p);
                    }
                }
                handleNotes(this, selectedMenu);
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> selectedMenu = new ArrayList<>();
                    selectedMenu.add(note);
                    handleNotes(this, selectedMenu);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                handleCameraResult(result);
            }
        } else if (requestCode == REQUEST_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                //云盘文件
                ArrayList<DalneTiaFile1> items = data.getParcelableArrayListExtra("data");
                sendCloudFiles(items);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                handleAlbumResult(AlbumSelector.parseResult(data));
            }
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                handleVideoUri(uri);
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK && data != null) {
                String video_uri = data.getStringExtra("video_uri");
                Uri uri = Uri.fromFile(new File(video_uri));
                handleVideoUri(uri);
            }
        } else if (requestCode == REQUEST_LINK) {
            if (resultCode == RESULT_OK && data != null) {
                handleIntentData(data);
            }
        } else if (requestCode == REQUEST_CLASS_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                ClazzItem clazz = data.getParcelableExtra("selectClass");
                if (null != clazz)
                    switchClazzItem(clazz);
            }
        } else if (requestCode == REQUEST_COURSE_EDIT) {
            // A "deleteCourse" flag passes the result data up to the caller and closes this
            // screen; otherwise the edited course from the extra replaces the current one and the
            // title is redrawn.
            if (null != data) {
                Course editCourse = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                this.course = editCourse;
                refreshTitleBar();
            }
        }
    }

    /**
     * Returns the current course with RESULT_CANCELED so the caller can pick up edits made here;
     * the Parcelable cast selects the Parcelable overload of putExtra. onSwipeToCloseBefore does
     * the same for the swipe gesture.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    /**
     * The two tab buttons only record the chosen index here. Both the chat and student buttons
     * open teacher class management. The control button asks for confirmation when a cast is
     * active (castState 1) and otherwise queries the cast state, which can open the teaching
     * resource.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int resId = v.getId();
        if (v == toolbar.getTitleView()) {
            showQrCodeOrLoad();
        } else if (resId == R.id.rb_tab_ppt) {
            //PPT
            tabIndex = TAB_PPT;
        } else if (resId == R.id.rb_tab_task) {
            //任务栏目
            tabIndex = TAB_TASK;
        } else if (resId == R.id.mission_chat) {
            //班级成员
            CourseMenuTracker.openClassStudents();
            openTeacherManage();
        } else if (resId == R.id.mission_add) {
            //任务添加
            CourseMenuTracker.openClassAddPoint();
            showTaskPanel();
        } else if (resId == R.id.mission_student) {
            openTeacherManage();
        } else if (resId == R.id.mission_control) {
            CourseMenuTracker.openClassScreenCast();
            if (castState == 1) {
                showCloseCastDialog();
            } else {
                observeScreenCast(false);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ClassTaskActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_task);
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        chatHelper = VideoAttachmentManager.getInstance(this);
        context = this;
        initialized = true;
        castHelper = new NoteSelectionHelper(this);
        Intent intent = getIntent();
        clazz = intent.getParcelableExtra("clazz");
        course = intent.getParcelableExtra("course");
        fromType = intent.getIntExtra("from", 0);
        authority = intent.getParcelableExtra("courseAuthority");
        personId = intent.getStringExtra("personId");
        hasAssociate = intent.getBooleanExtra("hasAssociate", false);
        // The launch helpers always put both extras, so this check only fails for an intent built
        // some other way.
        if (clazz == null || course == null) {
            ToastUtils2.showLong(this, "参数错误");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        bindViews();
        // When the course arrived without classes, as from launchById, this starts an asynchronous
        // fetch; the steps below then run first with the bare course and class, and
        // applyCourseData repeats them once the fetch returns.
        reloadCourse();
        prepareLayout();
        refreshTitleBar();
        refreshToolbarState();
        // Creates the task fragment and hands the class and course ids to the cast manager.
        startScreenCast();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Undoes every registration onCreate and onResume made with shared objects: the EventBus
     * subscription, the cast listener and the video upload listener.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(castListener);
        if (chatHelper != null) {
            chatHelper.removeListener(attachmentListener);
        }
        super.onDestroy();
    }

    /**
     * Receives JSON from embedded web pages under the "value" key. Its "typeflag" picks the action
     * and "info" carries the payload: resource lists are parsed from info, cloud file lists from
     * the whole value, and teaching-plan text is passed on. Any parse error is printed and
     * ignored, and the method always reports the message as handled.
     */
    @Override
    public boolean onReceiveMessage(int handler, Bundle data) {
        if (data != null) {
            String returnValue = data.getString("value");
            try {
                JSONObject json = new JSONObject(returnValue);
                String dataType = json.optString("typeflag");
                String content = json.optString("info");

                if (StringUtils3.isSame("CXWEB_DATA_SEARCH_RESOURCE", dataType)
                        || Objects.equals("CXWEB_DATA_TYPE_RESLIB_RESOURCE", dataType)) {
                    Type type = new TypeToken<List<Resource>>() {
                    }.getType();
                    List<Resource> resourceList = GsonFactory.fromJson(content, type);
                    sendResourceList(resourceList);
                    return true;
                } else if (StringUtils3.isSame("CX_SELECT_CLOUDRES", dataType)
                        || Objects.equals("CXWEB_DATA_TYPE_RESLIB_PPT", dataType)) {
                    // Cloud selections are parsed from the full JSON string rather than from
                    // "info", using the current account for the conversion.
                    List<DalneTiaFile1> cloudList =
                            DalneTiaFileHelper.parseFileList(returnValue, AccountManager.getInstance().getCurrentAccount());
                    sendCloudFiles(cloudList);
                    return true;
                } else if (Objects.equals("CXWEB_DATA_TEACHINGPLAN", dataType)) {
                    loadTeachingPlan(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Each resume queries the cast state with needResult true, so a code of 2 does not open the
     * teaching resource, and registers the cast listener with the manager.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassTaskActivity.class.getName());
        super.onResume();
        observeScreenCast(true);
        ClassCastScreenManager.getInstance().addListener(this, castListener);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onSwipeToCloseBefore() {
        Intent data = new Intent();
        data.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, data);
        super.onSwipeToCloseBefore();
    }

    /**
     * Any KeyValue whose key is not null triggers a forced course refresh, so a class created
     * elsewhere appears in the class list; a null result from the refresh is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(KeyValue keyValue) {
        if (keyValue.getKey() == null) {
            return;
        }
        //新创建班级
        CourseLoader.refreshCourse(this, course.id, this, true, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    applyCourseData(course);
                }
            }
        });
    }

    /**
     * When items exist, shows the popup and wires its callbacks: a pick dispatches the tool,
     * confirm opens the class link, and cancel rebuilds the list with the bottom builder. For
     * non-chat entries it also starts one background refresh per successful load. With no items it
     * loads them, and each loader calls back here only once the list is non-empty, which stops an
     * endless reload.
     */
    public void showTaskPanel() {
        taskPopup = new TaskSelectPopup();
        if (!taskItems.isEmpty()) {
            taskPopup.show(this, taskItems, toolbar);
            taskPopup.setListener(new TaskSelectPopup.TaskSelectListener() {
                @Override
                public void onTaskSelected(TaskItem item) {
                    dispatchTool(item);
                }

                @Override
                public void onConfirm() {

                    openClassLink();
                }

                @Override
                public void onCancel() {
                    refreshTaskList();
                }


                @Override
                public void onDismiss() {

                }
            });
            //课程现有缓存，刷新缓存状态
            if (fromType != FROM_CHAT && !bottomPanelLoaded) {
                //不是聊天入口，加载底部互动面板
                observeBottomPanel();
            }
        } else {
            //聊天入口，加载远程
            if (fromType == FROM_CHAT) {
                // The chat entry always fetches the panel from the server when no items exist,
                // even when a cached copy is present.
                loadBottomPanelFromServer();
                return;
            }
            //缓存中
            String value = PreferenceUtils.getString(this, COURSE_TASK_PREFS, ACTIVE_DATA_KEY + "_" +
                    AccountManager.getInstance().getCurrentAccount().getPuid(), "");
            // A cached panel builds items without a network call; without one the panel is fetched
            // and stored by loadBottomPanel.
            boolean localCache = !StringUtils3.isBlank(value);
            if (localCache) {
                loadTaskListLocal(true);
            } else {
                //还没有缓存，刷新
                loadBottomPanel();
            }
        }
    }

    /**
     * Caches the panel JSON for the account, builds the items with the chat builder, which caps
     * the first group, records menuUrl, and reopens the popup. It appends rather than replaces,
     * which matches its only caller, reached while taskItems is empty.
     */
    private void storeAndShowPanel(CourseBottomPanel bottomPanel) {
        if (bottomPanel != null) {
            PreferenceUtils.put(this, COURSE_TASK_PREFS, ACTIVE_DATA_KEY + "_" +
                    AccountManager.getInstance().getCurrentAccount().getPuid(), GsonFactory.toJson(bottomPanel));
            List<TaskItem> list = buildChatTaskItems(bottomPanel);
            menuUrl = bottomPanel.getMenuButton() == null ? null : bottomPanel.getMenuButton().getUrl();
            taskItems.addAll(list);
            showTaskPanel();
        }
    }

    /**
     * 处理任务点击
     *
     * @param item
     */
    private void dispatchTool(TaskItem item) {
        if (StringUtils3.isSame(item.getTitle(), ToolType.cx_camera.name())) {
            //相机
            openCameraTool(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_image.name())) {
            //相册
            openImageSelector(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_cloud.name())) {
            //云盘
            openDalneTia(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_video.name())) {
            //视频
            openDiscussion(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_subscribe.name())) {
            //资源库
            openResourceSelector(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_note.name())) {
            //笔记
            openNoteEditor(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_copy_link.name())) {
            //链接
            openNoteLinker(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_chapter.name())) {
            //章节
            openChapterSelector(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            //公告
            openClazzNotice(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_course_resource.name())) {
            //课程资料
            openCourseResource(item);
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_class_discuss.name())) {
            //班内讨论
            openTopicDiscussion();
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_discuss.name())) {
            //讨论
            //弹框展示，是否发送讨论
            showDiscussDialog();
        } else if (StringUtils3.isSame(item.getTitle(), ToolType.cx_web.name())) {
            //网页
            if (StringUtils3.isSame(item.getInfo().getTitle(), getString(R.string.attach_resource))) {
                // Web tools are told apart by the display title in their info: the course-material
                // title opens the material picker, the PC-upload title sets pcUploadFlag before
                // the page opens, and any other title simply opens its URL.
                openCourseResource(item);
            } else if (StringUtils3.isSame(item.getInfo().getTitle(), getString(R.string.attach_local_pc_file))) {
                pcUploadFlag = 1;
                openWebTool(item);
            } else {
                openWebTool(item);
            }
        }
    }

    /**
     * 资料
     *
     * @param item
     */
    private void openCourseResource(TaskItem item) {
        MaterialPicker.pick(this, "0", course.id, course.name, true, "资料",
                0, 36865, false,
                34406, course.isMirror,
                new MaterialPicker.PickCallback() {
                    @Override
                    public void onPicked(List<Resource> list) {
                        sendResourceList(list);
                    }
                });
    }

    /**
     * The cast works because buildClazzItems returns an ArrayList; the search screen returns the
     * chosen item as "selectClass", which onActivityResult passes to switchClazzItem.
     */
    private void openClassSearchLocal(List<ClazzItem> clazzInfoItems) {
        Intent intent = new Intent(this, CourseClassWindowSearchActivity.class);
        intent.putParcelableArrayListExtra("classInfos", (ArrayList<? extends Parcelable>) clazzInfoItems);
        startActivityForResult(intent, REQUEST_CLASS_SELECT);
    }

    private void openNoteLinker(TaskItem item) {
        //连接笔记
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINK);
    }

    /**
     * Without tool info the picker uses the default supported types and a limit of 100; otherwise
     * both come from the info. The picker returns a mixed list: cloud files become Resources with
     * the current account, Resources pass through, and any other type is dropped.
     */
    private void openDalneTia(TaskItem item) {
        List<String> supports = item.getInfo() == null ? DefaultSupportsProvider.getDefaultSupports() :
                item.getInfo().getSupports();
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(item.getInfo() == null ? 100 : item.getInfo().getMaxSize());
        selectRules.setTitleClickAble(1);
        selectRules.setFolderEnable(1);
        selectRules.setSupportExp(supports);
        selectRules.setSubscribeSupportExp(subscribeSupportTypes());
        selectRules.setChooseResource(1);
        selectRules.setChooseSuKe(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).openPicker(this, selectRules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        // A null or empty selection sends nothing, so cancelling the picker makes
                        // no request.
                        if (objects != null && !objects.isEmpty()) {
                            List<Resource> resourceList = new ArrayList<>();
                            for (Object object : objects) {
                                if (object instanceof DalneTiaFile1) {
                                    Resource resource = DalneTiaFileHelper.toResourceWithAccount((DalneTiaFile1) object,
                                            AccountManager.getInstance().getCurrentAccount());
                                    resourceList.add(resource);
                                } else if (object instanceof Resource) {
                                    resourceList.add((Resource) object);
                                }
                            }
                            sendResourceList(resourceList);
                        }
                    }
                });
    }

    /**
     * Builds a new list on each call, so the picker rules receive their own list of these fixed
     * type codes.
     */
    private List<String> subscribeSupportTypes() {
        ArrayList<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000028");
        supports.add("100000022");
        supports.add("100000026");
        supports.add("100000023");
        return supports;
    }

    /**
     * The notice editor needs the class list, so when it is missing the course is fetched first,
     * keeping the current isMirror and fid. The editor opens even when that fetch returns null.
     */
    private void openClazzNotice(TaskItem item) {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CourseLoader.fetchCourse(this, course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        course.isMirror = ClassTaskActivity.this.course.isMirror;
                        course.fid = ClassTaskActivity.this.course.fid;
                        ClassTaskActivity.this.course = course;
                    }
                    openNoticeEditor();
                }
            });
        } else {
            openNoticeEditor();
        }
    }

    /**
     * Does nothing without tool info or with a blank URL. Placeholders are replaced before
     * opening, so "x/{courseId}/{classId}" with course 7 and class 9 becomes "x/7/9". A
     * toolbarType of 0 also turns the client tool off, and any other value turns it on.
     */
    private void openWebTool(TaskItem item) {
        if (item.getInfo() != null) {
            String forwardUrl = item.getInfo().getUrl();
            if (!StringUtils2.isBlank(forwardUrl)) {
                WebViewerParams params = new WebViewerParams();
                if (forwardUrl.contains("{courseId}") || forwardUrl.contains("{classId}") || forwardUrl.contains("{puid}")) {
                    forwardUrl = forwardUrl.replace("{courseId}", course.id)
                            .replace("{classId}", clazz.id)
                            .replace("{puid}", AccountManager.getInstance().getCurrentAccount().getPuid());
                }
                params.setUrl(forwardUrl);
                params.setTitle(item.getInfo().getTitle());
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
     * Creates the image cache directory the camera writes into if it is missing. During an active
     * voice call it passes a status and a message that the camera screen receives; the result
     * returns as REQUEST_CAMERA.
     */
    private void openCameraTool(TaskItem item) {
        File file = StorageDirs.externalCacheSubdirectory(this, "image").getDirectory();
        if (!file.exists()) {
            file.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withVideoNeedCompress(true);
        if (VoiceCallManager.isActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Reads the chat-entry cache. add true builds with the chat builder, which caps the first
     * group, and false with the bottom builder. It updates menuUrl as a side effect, and falls
     * back to the view model's builders when there is no cache or it does not parse.
     */
    private List<TaskItem> loadChatTasks(boolean add) {
        String value = PreferenceUtils.getString(this, CHAT_COURSE_TASK_PREFS, CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
        boolean localCache = !StringUtils3.isBlank(value);
        if (localCache) {
            //缓存中有缓存
            CourseBottomPanel bottomPanel = GsonFactory.fromJson(value, CourseBottomPanel.class);
            if (bottomPanel != null) {
                menuUrl = bottomPanel.getMenuButton() == null ? null : bottomPanel.getMenuButton().getUrl();
                return add ? buildChatTaskItems(bottomPanel) : buildTaskItemsBottom(bottomPanel);
            } else {
                return loadTasksFromSource(add);
            }

        } else {
            return loadTasksFromSource(add);
        }
    }

    /**
     * Without a cached panel, add picks createTaskItems2 and its absence createTaskItems, both
     * built from the course, the class and hasAssociate.
     */
    private List<TaskItem> loadTasksFromSource(boolean add) {
        return add ? viewModel.createTaskItems2(course, clazz, hasAssociate)
                : viewModel.createTaskItems(course, clazz, hasAssociate);
    }

    /**
     * The course-entry cache counterpart of loadChatTasks; without a usable cache it falls back to
     * localTaskItems, which builds from the authority rather than from hasAssociate.
     */
    private List<TaskItem> loadCourseTasks(boolean add) {
        //缓存中
        String value = PreferenceUtils.getString(this, COURSE_TASK_PREFS, ACTIVE_DATA_KEY + "_" +
                AccountManager.getInstance().getCurrentAccount().getPuid(), "");
        boolean localCache = !StringUtils3.isBlank(value);
        if (localCache) {
            CourseBottomPanel bottomPanel = GsonFactory.fromJson(value, CourseBottomPanel.class);
            if (bottomPanel != null) {
                menuUrl = bottomPanel.getMenuButton() == null ? null : bottomPanel.getMenuButton().getUrl();
                return add ? buildChatTaskItems(bottomPanel) : buildTaskItemsBottom(bottomPanel);
            } else {
                return localTaskItems();
            }
        } else {
            //缓存中没有，使用本地的任务列表
            return localTaskItems();
        }
    }

    private HashMap<String, String> emptyParams() {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Passes the current castState to the manager's query; every reported state goes to
     * applyCastStateLocal together with needResult. Readiness and error callbacks are ignored.
     */
    private void observeScreenCast(boolean needResult) {
        ClassCastScreenManager.getInstance().queryState(this, "", needResult, castState, new ScreenCastCallback() {
            @Override
            public void onStateChanged(int state) {
                applyCastStateLocal(state, needResult);
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onError(String msg) {
            }
        });

    }

    /**
     * Replaces the items and reopens the popup only when the list is non-empty; otherwise
     * showTaskPanel would take its empty branch and start loading again.
     */
    private void loadTaskListLocal(boolean add) {
        List<TaskItem> list = fromType == FROM_CHAT ? loadChatTasks(add) : loadCourseTasks(add);
        taskItems.clear();
        taskItems.addAll(list);
        if (!taskItems.isEmpty()) {
            showTaskPanel();
        }
    }

    /**
     * Sends the whole file list as one Gson JSON string together with the account's fid; a status
     * of 1 in the reply reloads the fragment's tasks, and any other status shows the server's
     * message.
     */
    private void uploadCloudFiles(List<DalneTiaFile1> dalneTiaFiles) {
        String content = GsonProvider.get().toJson(dalneTiaFiles);
        CourseApi courseApi = ApiClient.newBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        return parseClassTask(responseBody.string());
                    }
                })
                .build("https://mobilelearn.example/")
                .create(CourseApi.class);
        courseApi.createPpt(course.id, clazz.id, content, AccountManager.getInstance().getCurrentAccount().getFid())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingMask.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingMask.setVisibility(View.GONE);
                            if (resource.data != null) {
                                handleCloudUploadResultLocal(resource.data, dalneTiaFiles);
                            }
                        } else if (resource.isError()) {
                            loadingMask.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Joins the task aids with commas and no trailing comma: aids 11, 12 and 13 give "11,12,13",
     * and an empty list gives "".
     */
    private String joinAids(List<ClassTask> classTasks) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classTasks.size(); i++) {
            if (i == classTasks.size() - 1) {
                sb.append(classTasks.get(i).getAid());
            } else {
                String aid = classTasks.get(i).getAid() + ",";
                sb.append(aid);
            }
        }
        return sb.toString();
    }

    /**
     * A null class list means the class is gone, so the screen closes. Otherwise isMirror and fid
     * carry over from the current course, which the loaded one may lack. The current class is
     * looked up by id, with a fallback to the first class. With no classes left, the recent-visit
     * entry for this class is removed and the screen closes.
     */
    private void applyCourseData(Course course) {
        if (course.clazzList == null) {
            ToastUtils2.showToast(this, "该班级已被删除");
            finish();
            return;
        }
        course.isMirror = this.course.isMirror;
        course.fid = this.course.fid;
        this.course = course;
        boolean findClass = false;
        for (Clazz clazz : this.course.clazzList) {
            if (StringUtils3.isSame(clazz.id, this.clazz.id)) {
                findClass = true;
                this.clazz = clazz;
                break;
            }
        }
        //切换下个
        if (!findClass) {
            if (this.course.clazzList.size() > 0) {
                this.clazz = this.course.clazzList.get(0);
            } else {
                ToastUtils2.showToast(this, "该班级已被删除");
                // buildResourceLog keys the entry on the current class id, so it must still point
                // at the class being removed when this runs.
                RecentManager.getInstance().removeRecentLog(this, buildResourceLog()).observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean aBoolean) {
                        finish();
                    }
                });
                finish();
                return;
            }
        }
        // Without authority from the intent it is fetched in the background, and the views are
        // refreshed at once rather than waiting; loadAuthority later updates the fragment's
        // labels.
        if (authority == null) {
            loadAuthority();
            refreshViews();
        } else {
            viewModel.setAuthority(authority);
            refreshViews();
        }
    }

    private void openDiscussion(TaskItem item) {
        VideoUploadHelper.openVideoSelector(this);
    }

    /**
     * Saves the fetched tasks in one batch call. With childClassId empty the flag argument is 0. A
     * result of 1 posts IntHolder(0), which addMission receives to switch to the task tab and
     * reload, and then shows the success message; otherwise the error message is shown.
     */
    private void submitClassTaskIds(List<ClassTask> classTasks) {
        CourseApi courseApi = ApiClient.newBuilder()
                .setResponseParser(new ResponseParser<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse parse(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return GsonProvider.get().fromJson(result, CourseBaseResponse.class);
                    }
                })
                .build("https://study-api.example/")
                .create(CourseApi.class);
        String ids = joinAids(classTasks);
        String childClassId = "";
        courseApi.saveActivesByBatch(ids, course.id, clazz.id, StringUtils3.isBlank(childClassId) ? 0 : 1, emptyParams())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingMask.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingMask.setVisibility(View.GONE);
                            int result = resource.data.getResult();
                            if (result == 1) {
                                EventBus.getDefault().post(new IntHolder(0));
                                ToastUtils2.showToast(ClassTaskActivity.this, resource.data.getMsg());
                            } else {
                                ToastUtils2.showToast(ClassTaskActivity.this, resource.data.getErrorMsg());
                            }
                        } else if (resource.isError()) {
                            loadingMask.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reads only the first element of "data" with Gson; an empty body, a missing or empty array,
     * or a JSON error returns null.
     */
    private CourseQrCode parseQrCode(String response) {
        CourseQrCode code = null;
        if (StringUtils3.isEmpty(response)) {
            return code;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                code = GsonProvider.get().fromJson(array.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Builds the recent-visit record for this class: the key is the class id and the content is
     * the class and course JSON from buildCourseJson.
     */
    private ResourceLog buildResourceLog() {
        Resource resource = new Resource();
        String cataId = "100000032";
        resource.setCataid(cataId);
        resource.setKey(clazz.id);
        resource.setCataName("班课");
        resource.setContent(buildCourseJson());
        return RecentRecordManager.buildResourceLog(this, resource);
    }

    /**
     * Produces {"chatid","id","bbsid","name","course":{"data":[{course fields}]}}. runSafely
     * catches a failing put, so the string may hold only the fields written before the failure.
     */
    private String buildCourseJson() {
        JSONObject json = new JSONObject();
        TaskRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                json.put("chatid", clazz.chatid);
                json.put("id", clazz.id);
                json.put("bbsid", clazz.bbsid);
                json.put("name", clazz.name);
                JSONArray array = new JSONArray();
                JSONObject courseJson = new JSONObject();
                courseJson.put("id", course.id);
                courseJson.put("teacherfactor", course.teacherfactor);
                courseJson.put("name", course.name);
                courseJson.put("imageurl", course.imageurl);
                courseJson.put("isMirror", course.isMirror);
                array.put(courseJson);
                JSONObject dataJson = new JSONObject();
                dataJson.put("data", array);
                json.put("course", dataJson);
            }
        });
        return NBSJSONObjectInstrumentation.toString(json);
    }

    /**
     * Builds the items from the course, the class and the authority, for use when no panel is
     * cached.
     */
    private List<TaskItem> localTaskItems() {
        List<TaskItem> list = viewModel.createTaskItems(course, clazz, authority);
        return list;
    }

    /**
     * The VerifyListener calls this method again once verification finishes, so the fetch is
     * retried after the user verifies. Each result is stored here and in the view model, and the
     * fragment's exam and topic labels refresh only while it is attached.
     */
    private void loadAuthority() {
        CourseRepository2.getInstance().fetchAuthority(course.id, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authority = courseAuthority;
                viewModel.setAuthority(authority);
                if (missionFragment != null && missionFragment.isAdded()) {
                    missionFragment.updateExamLabel();
                    missionFragment.updateTopicLabel();
                }
            }
        });
    }

    private void openTeacherManage() {
        TeacherClassManagerActivity.start(this, clazz.id, course.id, clazz.name, course.isMirror, authority);
    }

    /**
     * Example: a 1080-pixel-wide screen gives 540, one slot per tab.
     */
    private void initTabIndicatorWidth() {
        halfScreenWidth = DensityUtil.getScreenWidth(this) / 2;
    }

    private void refreshViews() {
        prepareLayout();
        refreshTitleBar();
        refreshToolbarState();
        if (missionFragment != null) {
            missionFragment.setCourse(course);
        }
    }

    /**
     * The chat entry's panel fetch, which sends hasAssociate as "1" or "0". A result of 1 caches
     * and shows the panel; any other result, or an error, falls back to loadTaskListLocal(false),
     * which builds with the bottom builder.
     */
    private void loadBottomPanelFromServer() {
        String withTab = hasAssociate ? "1" : "0";
        KnowledgeBaseRepository baseRepository = new KnowledgeBaseRepository(this);
        baseRepository.fetchBottomPanelByCode(course.id, clazz.id, withTab).
                observe(this, new Observer<Resource2<DataModel<CourseBottomPanel>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseBottomPanel>> resource) {
                        if (resource.isLoading()) {
                            loadingMask.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingMask.setVisibility(View.GONE);
                            if (resource.data.getResult() == 1) {
                                applyChatPanelLocal(resource.data.getData());
                            } else {
                                loadTaskListLocal(false);
                            }
                        } else if (resource.isError()) {
                            loadingMask.setVisibility(View.GONE);
                            loadTaskListLocal(false);
                        }
                    }
                });
    }

    /**
     * Once loaded, the invitation code is kept in qrCode and reused. A failed or empty fetch shows
     * nothing, so the tap has no visible effect.
     */
    private void showQrCodeOrLoad() {
        if (qrCode != null) {
            showQrCodeDialog();
        } else {
            new NetworkBuilder()
                    .withMode(ApiClient.RequestMode.DEFAULT, ApiHosts.baseUrl)
                    .create(CourseApi.class)
                    .getInvitationCode(course.id, clazz.id, "")
                    .observe(this, new Observer<Resource2<DataModel<CourseQrCode>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                            if (resource.isLoading()) {
                            } else if (resource.isSuccess()) {
                                if (resource.data != null && resource.data.getData() != null) {
                                    qrCode = resource.data.getData();
                                    showQrCodeDialog();
                                }
                            } else if (resource.isError()) {
                            }
                        }
                    });
        }
    }

    /**
     * The course entry's first load of the panel. A result of 1 stores and shows it; otherwise
     * cached or locally built items are used through loadTaskListLocal(true).
     */
    private void loadBottomPanel() {
        viewModel.loadBottomPanel(course.id, clazz.id).observe(this, new Observer<Resource2<DataModel<CourseBottomPanel>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseBottomPanel>> resource) {
                if (resource.isLoading()) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingMask.setVisibility(View.GONE);
                    if (resource.data.getResult() == 1) {
                        storeAndShowPanel(resource.data.getData());
                    } else {
                        //加载本地
                        loadTaskListLocal(true);
                    }
                } else if (resource.isError()) {
                    loadingMask.setVisibility(View.GONE);
                    loadTaskListLocal(true);
                }
            }
        });
    }

    /**
     * 课程管理
     */
    private void openCourseManage() {
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        if (course.isMirror == 1) {
            MirrorConfig2.applyMirrorForUnit(course.fid);
        } else {
            ApiHosts.prepareHost(null, null, null, null,
                    null, null);
        }
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Passes the position of the current class so the topic screen opens on it within the course's
     * class list.
     */
    private void openClassMembers() {
        startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(this,
                null,
                clazz.bbsid,
                null,
                course,
                1,
                findCurrentClazzIndex(),
                course.clazzList));
    }

    private void openTeachingResource() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.teachingResourceUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    private void openCourseForum() {
        ChapterNavigator.getInstance().open(this, "", 2, String.format(CourseUrls.courseForumUrl(clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), course.id)));
    }

    /**
     * Returns the position of the current class by id; for classes [A, B, C] with B current it
     * returns 1. An unmatched id gives 0, and the class list must not be null.
     */
    private int findCurrentClazzIndex() {
        int clazzPos = 0;
        if (!course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz mClazz = course.clazzList.get(i);
                if (StringUtils3.isSame(mClazz.id, clazz.id)) {
                    clazzPos = i;
                    break;
                }
            }
        }
        return clazzPos;
    }

    /**
     * Launch helpers that pass only ids leave the class list empty, so the full course is
     * force-refreshed. The result keeps isMirror and fid, is recorded as the current session, and
     * is applied. A course that already has classes only gives the intent's authority to the view
     * model.
     */
    private void reloadCourse() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CourseLoader.refreshCourse(this, course.id, this, true, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        course.isMirror = ClassTaskActivity.this.course.isMirror;
                        course.fid = ClassTaskActivity.this.course.fid;
                        ClassTaskActivity.this.course = course;
                        CourseSessionRecorder.getInstance(ClassTaskActivity.this).record(ClassTaskActivity.this.course);
                        applyCourseData(ClassTaskActivity.this.course);
                    }
                }
            });
        } else {
            viewModel.setAuthority(authority);
        }
    }

    private void openClassInteract() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(TeachingUrls.pptListUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The placeholders are replaced in menuUrl itself, so later taps reuse the substituted URL.
     * With no menu URL, the class's tasks are fetched and saved in one batch.
     */
    private void openClassLink() {
        if (StringUtils2.isNotBlank(menuUrl)) {
            if (menuUrl.contains("{courseId}") || menuUrl.contains("{classId}") || menuUrl.contains("{puid}")) {
                menuUrl = menuUrl.replace("{courseId}", course.id)
                        .replace("{classId}", clazz.id)
                        .replace("{puid}", AccountManager.getInstance().getCurrentAccount().getPuid());
            }
            WebLink webLink = new WebLink().setUrl(menuUrl);
            WebLinkRouter.getInstance().getRouter().open(this, webLink);
        } else {
            ClassTaskFetcher.fetch(this, course.id, clazz.id, "", new ClassTaskFetcher.TaskListCallback() {
                @Override
                public void onTasks(List<ClassTask> list) {
                    submitClassTaskIds(list);
                }
            });
        }
    }

    /***
     * 课程列表
     */
    private void openMyCourses() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(TeachingUrls.appCourseUrl());
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The editor receives a list holding only the current class, so the notice targets this class;
     * every value travels in one bundle under "args".
     */
    private void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Clazz> clazzesList = new ArrayList<>();
        clazzesList.add(clazz);
        bundle.putSerializable("clazzList", clazzesList);
        bundle.putString("courseid", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", clazz.id);
        bundle.putInt("isMirror", course.isMirror);
        bundle.putString("fid", course.fid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void openDiscussArea() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.discussAreaUrl(course.id, clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openHomeworkList() {
        String title = "作业";
        String url = TeachingUrls.getCourseChapterUrl(course.id, clazz.id, 1);
        WebLauncher.openWebPage(this, title, url);
    }

    private void openStudyInfo() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(TeachingUrls.whiteboardUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Every branch shows all three bottom buttons with a weight sum of 3, and the right toolbar
     * action becomes visible only for FROM_MANAGER.
     */
    private void refreshToolbarState() {
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        refreshScreenCastTitle();
        if (fromType == 1) {
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomLayout.setWeightSum(3.0F);
            controlButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        } else if (fromType == FROM_MANAGER) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            bottomLayout.setWeightSum(3.0F);
            controlButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        } else {
            bottomLayout.setWeightSum(3.0F);
            controlButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction().setText(getResources().getString(R.string.course_teacher_manage));
        }
    }

    private void checkCertifyThenOpenStatistics() {
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openClassStatistics();
            }
        });
    }

    /**
     * castState is re-read from the manager before the finishing check, so the field stays current
     * even when the screen is closing.
     */
    private void refreshScreenCastTitle() {
        castState = ClassCastScreenManager.getInstance().getState();
        if (isFinishing())
            return;
        if (castState == 1) {
            controlButton.setText(getResources().getString(R.string.mission_control_close));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            controlButton.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            controlButton.setText(getResources().getString(R.string.mission_control_open));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            controlButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    private void openClassDynamicPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.classDynamicUrl(course.id, clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void prepareLayout() {
    }

    /**
     * The fragment must exist before the cast manager is told which class and course are active.
     */
    private void startScreenCast() {
        setupMissionFragment();
        ClassCastScreenManager.getInstance().setClassInfo(clazz.id, course.id);
    }

    /**
     * 从资源库选择资源
     *
     * @param item
     */
    private void openResourceSelector(TaskItem item) {
        Intent intent = ResourceSelectorFragment.newIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CHAPTER);
        }
        ResourceCache.getInstance().setCallback(resourceListener);
    }

    /**
     * 发送视频到班级群聊
     *
     * @param photo
     */
    private void sendVideoToChat(final Uri photo) {
        if (clazz == null || StringUtils3.isBlank(clazz.chatid)) {
            return;
        }
        if (!ConversationManager.pendingGroupIds.contains(clazz.chatid)) {
            chatHelper.addListener(attachmentListener);
        }
        chatHelper.registerVideo(this, photo, null);
    }

    /**
     * Cloud files are converted to Resources and posted to the class in the same way as other
     * resources.
     */
    private void sendCloudFiles(List<DalneTiaFile1> cloudFiles) {
        sendResourceList(DefaultSupportsProvider.fromCloudFiles(cloudFiles));
    }

    /**
     * Without tool info the album allows 9 images; the selection returns as REQUEST_ALBUM.
     */
    private void openImageSelector(TaskItem item) {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(item.getInfo() == null ? 9 : item.getInfo().getMaxSize())
                .setShowCamera(true)
                .launchFromActivity(this, REQUEST_ALBUM);
    }

    /**
     * Skips a null Uri, a blank path, a missing file or a class without a chat id. Otherwise it
     * sends the file as a group image message to the class chat.
     */
    private void sendImageToChat(Uri photo) {
        if (photo == null) {
            return;
        }
        String photoUrl = photo.getPath();
        if (StringUtils2.isBlank(photoUrl)) {
            return;
        }
        File file = new File(photoUrl);
        if (!file.exists()) {
            return;
        }
        if (clazz == null || StringUtils3.isBlank(clazz.chatid)) {
            return;
        }
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMImageMessageBody body = new EMImageMessageBody(file);
        message.addBody(body);
        message.setTo(clazz.chatid);
        ChatRecordManager.resendMessage(this, message);
    }

    /**
     * The selection callback is kept on a shared holder and reads course.id and clazz.id when it
     * fires, so a class switch made meanwhile changes where the chapters go.
     */
    private void openChapterSelector(TaskItem item) {
        CourseChapterSelectorActivity.start(this, CourseLoader.copyCourse(course));
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course result, ArrayList<Knowledge> knowledgeList) {
                submitChapterList(course.id, clazz.id, result, knowledgeList);
            }
        });
    }

    private void submitChapterList(String courseId, String clazzId, Course course, List<Knowledge> knowledgeList) {
        viewModel.submitChapters(courseId, clazzId, course, knowledgeList).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingMask.setVisibility(View.GONE);
                    handleChapterLoad(resource);
                } else if (resource.isError()) {
                    loadingMask.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * On status 1 the returned task is wrapped as an item and, if a cast is active (state 1),
     * opened in the fragment; the task list is then reloaded. Any other status shows the server's
     * message.
     */
    private void handleChapterLoad(Resource2<Result> resource) {
        if (resource.data != null) {
            if (resource.data.getStatus() == 1) {
                ClassTaskItem classTaskItem = new ClassTaskItem();
                if (resource.data.getData() != null) {
                    ClassTask classTask = (ClassTask) resource.data.getData();
                    classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    classTaskItem.setClassTask(classTask);
                }
                if (missionFragment != null) {
                    int castState = ClassCastScreenManager.getInstance().getState();
                    if (castState == 1) {
                        missionFragment.handleItemClick(classTaskItem);
                    }
                    missionFragment.loadTasks(true);
                }
            } else {
                ToastUtils2.showToast(this, resource.data.getMessage());
            }
        }
    }

    /**
     * The parameter shadows the tabIndex field, which stays unchanged here. The chosen tab's text
     * turns blue and the other grey. loadData false only switches the view, while true also
     * reloads that tab's content.
     */
    private void switchTab(int tabIndex, boolean loadData) {
        if (tabIndex == TAB_PPT) {
            pptTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            taskTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            if (loadData && pptPanel != null) {
                pptPanel.refreshList(loadData, 1);
            }
        } else {
            pptTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            taskTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(1);
            if (loadData && missionFragment != null) {
                missionFragment.loadInitialTasks();
            }
        }
    }

    /**
     * Mode 1 carries image Uris, and an empty list sends nothing; mode 2 carries one video, which
     * is both uploaded and sent to the class chat.
     */
    private void handleCameraResult(JCameraResult jCameraResult) {
        if (jCameraResult != null) {
            int mode = jCameraResult.getOptMode();
            if (mode == 1) {
                List<Uri> photoList = jCameraResult.getImageUris();
                if (photoList == null || photoList.isEmpty()) {
                    return;
                }
                uploadImages(photoList);
            } else if (mode == 2) {
                Uri videoUri = jCameraResult.getVideoUri();
                handleVideoUri(videoUri);
                sendVideoToChat(videoUri);
            }
        }
    }

    private void handleAlbumResult(AlbumResult result) {
        List<Uri> imagePathList = result.getSelectedList();
        if (imagePathList.isEmpty()) {
            return;
        }
        uploadImages(imagePathList);
    }

    /**
     * Looks the picked item up by id in the course's classes, then updates the fragment only while
     * it is attached and tells the cast manager the new class; the title is then redrawn with the
     * up arrow.
     */
    private void switchClazzItem(ClazzItem item) {
        for (Clazz clazz : this.course.clazzList) {
            if (StringUtils3.isSame(clazz.id, item.getItemId())) {
                this.clazz = clazz;
                if (missionFragment != null && missionFragment.isAdded()) {
                    missionFragment.setClazz(this.clazz);
                    missionFragment.setCourse(this.course);
                    missionFragment.loadTasks(true);
                    missionFragment.loadBbsVisibility();
                }
                ClassCastScreenManager.getInstance().setClassInfo(this.clazz.id, course.id);
            }
        }
        updateTitleArrow(0);
    }

    /**
     * A copy of the list is used because both the background copy and the upload screen read it.
     * Each Uri's content is copied to the path resolved from it and sent to the chat as an image,
     * skipping any that fail. Meanwhile the upload screen starts at once with the original Uris,
     * and its result returns as REQUEST_FILE.
     */
    private void uploadImages(final List<Uri> imagePathList) {
        final ArrayList<Uri> invalids = new ArrayList<>(imagePathList);
        final Context context = getApplicationContext();
        Async.newThreadTask(() -> {
            ArrayList<Uri> newUris = new ArrayList<>();
            for (Uri uri : invalids) {
                try {
                    String orignalPath = PathUtils.resolvePath(uri.getPath());
                    if (StringUtils2.isNotBlank(orignalPath)) {
                        File destFile = new File(orignalPath);
                        FileUtils2.copyUriToFile(context, uri, destFile);
                        newUris.add(Uri.fromFile(destFile));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return newUris;
        }).execute().observe(this, data -> {
            // A failed task or an empty list sends nothing to the chat.
            if (data == null || !data.isSuccess()) {
                return;
            }
            ArrayList<Uri> newUris = data.getData();
            if (newUris == null || newUris.isEmpty()) {
                return;
            }
            for (Uri uri : newUris) {
                sendImageToChat(uri);
            }
        });
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, invalids, params), REQUEST_FILE);
    }

    /**
     * Turns the shared link from the note linker into one web resource. Its title, summary, logo
     * and URL go into a ResWeb serialised with Gson, and the resource is posted to the class.
     */
    private void handleIntentData(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String logo = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb web = new ResWeb();
        web.setResTitle(title);
        web.setResLogo(logo);
        web.setResContent(content);
        web.setResUrl(url);
        web.setToolbarType(2);
        Resource resource = new Resource();
        String cataId = "100000015";
        resource.setCataid(cataId);
        // A trailing slash is dropped before the URL is signed into the key, so "a/b/" and "a/b"
        // produce the same key.
        if (url.lastIndexOf("/") == url.length() - 1) {
            url = url.substring(0, url.length() - 1);
        }
        resource.setKey(SignUtils.encode(url));
        String webContent = GsonProvider.get().toJson(web);
        resource.setContent(webContent);
        List<Resource> resList = new ArrayList<>();
        resList.add(resource);
        sendResourceList(resList);
    }

    /**
     * Loads the Uri asynchronously. A file Uri must point at an existing regular file, and
     * 209715200 bytes is 200 × 1024 × 1024, matching the 200M message. A video that passes both
     * checks goes to the upload screen.
     */
    private void handleVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        UriFile.factory()
                .createLoader()
                .loadUriFile(this, uri)
                .observe(this, file -> {
                    if (file == null) {
                        return;
                    }
                    if (UriFile.isFileUri(file.getUri())) {
                        String path = file.getUri().getPath();
                        if (StringUtils2.isBlank(path) || !new File(path).isFile()) {
                            ToastUtils2.show(ClassTaskActivity.this, "无效视频文件");
                            return;
                        }
                    }
                    if (file.length() > 209715200L) {
                        ToastUtils2.show(ClassTaskActivity.this, "视频文件超过200M");
                        return;
                    }
                    List<Uri> videos = new ArrayList<>();
                    videos.add(file.getUri());
                    uploadFiles(videos);
                });
    }

    /**
     * 过滤超过200M的文件后关联到课堂
     *
     * @param fileList
     */
    private void handleCloudFiles(ArrayList<DalneTiaFile1> fileList) {
        int maxSize = 0;
        Iterator<DalneTiaFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 file = iterator.next();
            String size = file.getSize();
            try {
                long add = Long.parseLong(size);
                //文件大于200M
                if (add > 209715200L) {
                    iterator.remove();
                    maxSize++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadCloudFiles(fileList);
        if (maxSize > 0) {
            ToastUtils2.showToast(this, "部分PPT大于200M，无法打开");
        }
    }

    /**
     * Notes are converted to Resources and posted to the class like any other resource.
     */
    private void handleNotes(Context context, ArrayList<Note> noteList) {
        List<Resource> resList = DefaultSupportsProvider.fromNotes(context, noteList);
        sendResourceList(resList);
    }

    /**
     * On status 1 the returned task is reloaded into the list and, while a cast is active (state
     * 1), opened in the fragment. Any other status shows the server's message.
     */
    private void handleTaskResultLocal(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskItem classTaskItem = new ClassTaskItem();
            if (result.getData() != null) {
                ClassTask classTask = (ClassTask) result.getData();
                classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                classTaskItem.setClassTask(classTask);
                if (ClassCastScreenManager.getInstance().getState() == 1) {
                    missionFragment.handleItemClick(classTaskItem);
                }
            }
            if (missionFragment != null) {
                missionFragment.loadTasks(true);
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void handleCloudUploadResultLocal(Result result, List<DalneTiaFile1> dalneTiaFiles) {
        if (result.getStatus() == 1) {
            if (missionFragment != null) {
                missionFragment.loadTasks(false);
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * Keeps the raw body on the Result and lets DataParser fill the rest, with ClassTask as the
     * data type, so later steps read getStatus, getMessage and getData.
     */
    private Result parseClassTask(String result) {
        Result rs = new Result();
        rs.setRawData(result);
        DataParser.parseObject(this, rs, ClassTask.class);
        return rs;
    }

    /**
     * A result of 1 gives status 1 with the integer "data" as payload; any other result gives
     * status 0. A blank body keeps only the raw text, and a parse error leaves whatever was
     * already set.
     */
    private Result parseIntResult(String result) {
        Result rs = new Result();
        rs.setRawData(result);
        if (StringUtils3.isBlank(result)) {
            return rs;
        }
        try {
            JSONObject json = new JSONObject(result);
            int state = json.optInt("result");
            if (state == 1) {
                int stateData = json.optInt("data");
                rs.setStatus(1);
                rs.setData(stateData);
            } else {
                rs.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Flattens the panel into one label per group followed by its tools. The first group becomes
     * ITEM_LABEL_1, carrying the menu button's icon and option, when that button is shown; every
     * other label is ITEM_LABEL_2. Unlike buildChatTaskItems it does not cap the first group.
     */
    private List<TaskItem> buildTaskItemsBottom(CourseBottomPanel bottomPanel) {
        List<TaskItem> items = new ArrayList<>();
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean bean : bottomPanel.getTools()) {
                TaskItem item;
                if ((bottomPanel.getTools().indexOf(bean) == 0) && (bottomPanel.getMenuButton() != null)
                        && (bottomPanel.getMenuButton().getShow() == 1)) {
                    //首个分类
                    ToolInfo info = new ToolInfo();
                    info.setLogo(bottomPanel.getMenuButton().getIcon());
                    info.setOption(bottomPanel.getMenuButton().getOption());
                    info.setShow(bottomPanel.getShow());
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else {
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                items.add(item);
                if (bean.getSubTools() != null && !bean.getSubTools().isEmpty()) {
                    for (BottomTool tool : bean.getSubTools()) {
                        TaskItem inner;
                        if (StringUtils3.isSame(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            //班级公告
                            if (authority == null || authority.getNotice() != 1) {
                                // Gated tools are skipped while authority is null or its flag is
                                // not 1; a skipped tool adds no item, so it never counts toward
                                // any later limit.
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (StringUtils3.isSame(tool.getName(), ToolType.cx_note.name())) {
                            //笔记
                            if (!AppConfig.notesEnabled) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (StringUtils3.isSame(tool.getName(), ToolType.cx_course_resource.name())) {
                            //课程资料
                            if (authority == null || authority.getInformation() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.homework.name())) {
                            //作业
                            if (authority == null || authority.getHomework() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.exam.name())) {
                            //考试
                            if (authority == null || authority.getExamine() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.teachPlan.name())) {
                            //授课计划
                            if (authority == null || authority.getAllowedUsePpt() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else {
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        }
                        items.add(inner);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Builds the discussion attachment and sends it to the class group chat through
     * AttachmentSender.
     */
    private void sendClassAttachment() {
        Attachment attachment = buildDiscussAttachment();
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentSender attachmentSender = new AttachmentSender(this);
        attachmentSender.sendAttachments(clazz.chatid, true, attachments);
    }

    /**
     * Links to the course's discussion board for this class; the creation time is the current
     * clock, and the title comes from a string resource.
     */
    private Attachment buildDiscussAttachment() {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss attCourseDiscusses = new AttCourseDiscuss();
        attCourseDiscusses.setBbsId(course.bbsid);
        attCourseDiscusses.setClassId(clazz.id);
        attCourseDiscusses.setCourseId(course.id);
        attCourseDiscusses.setTitle(getResources().getString(R.string.course_task_discuss));
        attCourseDiscusses.setCreatorId(course.createrid);
        attCourseDiscusses.setCreatorName(course.creator);
        attCourseDiscusses.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(attCourseDiscusses);
        return attachment;
    }

    /**
     * Nothing is sent until the user confirms; cancel only closes the dialog.
     */
    private void showDiscussDialog() {
        CustomerDialog confirmDialog = new CustomerDialog(this);
        confirmDialog.setMessage(getResources().getString(R.string.send_discuss))
                .setOkButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendClassAttachment();
                    }
                }).setCancelButton(R.string.dialog_cancel_button, null);
        confirmDialog.show();
    }

    private void openTopicDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Paid or mirror courses show no QR icon and a title that cannot be clicked. A blank class
     * name also makes the title unclickable and leaves the old text in place.
     */
    private void refreshTitleBar() {
        if (isChargeOrMirror()) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            //显示二维码图标
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode, 0, 0, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(14);
        }
        if (StringUtils3.isBlank(clazz.name)) {
            toolbar.getTitleView().setOnClickListener(null);
        } else {
            toolbar.getTitleView().setText(clazz.name);
            if (isChargeOrMirror()) {
                toolbar.getTitleView().setOnClickListener(null);
            } else {
                toolbar.getTitleView().setOnClickListener(this);
            }
        }
    }

    private boolean isChargeOrMirror() {
        return course.charge == 1 || course.isMirror == 1;
    }

    /**
     * 0 shows the up arrow, used while the class popup is open, and any other value the down
     * arrow. Setting all four drawables also removes the QR icon.
     */
    private void updateTitleArrow(int type) {
        toolbar.getTitleView().setText(clazz.name);
        if (type == 0) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.blue_ic_up, 0);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.blue_ic_down, 0);
        }
    }

    /**
     * Called when the popup is cancelled; it rebuilds the items with the bottom builder and
     * updates the popup in place rather than reopening it.
     */
    private void refreshTaskList() {
        List<TaskItem> list = fromType == FROM_CHAT ? loadChatTasks(false) : loadCourseTasks(false);
        taskItems.clear();
        taskItems.addAll(list);
        if (taskPopup != null) {
            taskPopup.setItems(taskItems);
        }
    }

    /**
     * Like buildTaskItemsBottom but caps the first group. With a label and 10 tools, tools stop
     * once items exceed 8, so 8 are kept and the list holds 9. When the second group starts with
     * more than 8 items listed, an ITEM_LABEL_MORE entry is inserted before its label.
     */
    private List<TaskItem> buildChatTaskItems(CourseBottomPanel bottomPanel) {
        List<TaskItem> items = new ArrayList<>();
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean bean : bottomPanel.getTools()) {
                int index = bottomPanel.getTools().indexOf(bean);
                TaskItem item;
                if ((index == 0) && (bottomPanel.getMenuButton() != null)
                        && (bottomPanel.getMenuButton().getShow() == 1)) {
                    //首个分类
                    ToolInfo info = new ToolInfo();
                    info.setLogo(bottomPanel.getMenuButton().getIcon());
                    info.setOption(bottomPanel.getMenuButton().getOption());
                    info.setShow(bottomPanel.getShow());
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), info);
                } else if (index == 1) {
                    if (items.size() > 8) {
                        //当前是第二个栏目,总数大于8个以上，显示“更多”
                        TaskItem itemMore = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), null);
                        items.add(itemMore);
                    }
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                } else {
                    item = new TaskItem(bean.getTitle(), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                items.add(item);
                if (bean.getSubTools() != null && !bean.getSubTools().isEmpty()) {
                    for (BottomTool tool : bean.getSubTools()) {
                        // The limit is checked before each tool, so the label plus 8 tools is the
                        // most the first group can add.
                        if (index == 0 && items.size() > 8) {
                            break;
                        }
                        TaskItem inner;
                        if (StringUtils3.isSame(tool.getName(), ToolType.cx_clazz_notice.name())) {
                            //班级公告
                            if (authority == null || authority.getNotice() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (StringUtils3.isSame(tool.getName(), ToolType.cx_note.name())) {
                            //笔记
                            if (!AppConfig.notesEnabled) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (StringUtils3.isSame(tool.getName(), ToolType.cx_course_resource.name())) {
                            //课程资料
                            if (authority == null || authority.getInformation() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.homework.name())) {
                            //作业
                            if (authority == null || authority.getHomework() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.exam.name())) {
                            //考试
                            if (authority == null || authority.getExamine() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else if (Objects.equals(tool.getType(), BottomTool.ToolType.teachPlan.name())) {
                            //授课计划
                            if (authority == null || authority.getAllowedUsePpt() != 1) {
                                continue;//跳过当前
                            }
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        } else {
                            inner = new TaskItem(tool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), tool.getInfo());
                        }
                        items.add(inner);
                    }
                }
            }
        }
        return items;
    }

    /**
     * A null or empty list sends nothing. The list is sent as one JSON string from
     * DefaultSupportsProvider, and the reply is parsed by parseClassTask. handleTaskResultLocal
     * then reloads the task list or shows the server's message.
     */
    private void sendResourceList(List<Resource> resourceList) {
        if (StringUtils2.isEmpty(resourceList)) {
            return;
        }
        CourseApi courseApi = ApiClient.newBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseClassTask(result);
                    }
                })
                .build("https://study-api.example/")
                .create(CourseApi.class);
        courseApi.newResourceActive(course.id, clazz.id, joinResourceIds(resourceList)).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingMask.setVisibility(View.GONE);
                    if (resource.data != null) {
                        handleTaskResultLocal(resource.data);
                    }
                } else if (resource.isError()) {
                    loadingMask.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Despite the name, returns the JSON text DefaultSupportsProvider builds from the list, which
     * is the form newResourceActive receives.
     */
    private String joinResourceIds(List<Resource> resourceList) {
        return DefaultSupportsProvider.toResourceJson(resourceList);
    }

    private List<String> buildSelectOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_from_cloud));
        options.add(getResources().getString(R.string.cloud_pc_upload));
        return options;
    }

    /**
     * Same upload settings as uploadImages; the uploaded files return as REQUEST_FILE and are then
     * posted to the class as cloud files.
     */
    private void uploadFiles(List<Uri> fileList) {
        ArrayList<Uri> files = new ArrayList<>(fileList);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        startActivityForResult(UploadListIntents.createIntent(this, files, params), REQUEST_FILE);
    }

    /**
     * Registers both note request codes, so the result arrives either as one "note" extra or as a
     * DataHolder selection; both lead to handleNotes.
     */
    private void openNoteEditor(TaskItem item) {
        NoteLauncher.startSelectNoteIndexed(this, null, REQUEST_NOTE, REQUEST_NOTE_LINK,
                castHelper.getSelectedItems(), ListRequestCodes.requestCode32);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets pcUploadFlag before opening the cloud upload page with the client tool and toolbar both
     * set to 0.
     */
    private void openPptViewer() {
        pcUploadFlag = 1;
        String uploadKeyUrl = CloudUrls.getUploadKeyUrl(100, "");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(uploadKeyUrl);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * A background refresh that shows no loading mask. A result of 1 rewrites the course cache,
     * menuUrl and the open popup's items. Success marks the panel as loaded even when the result
     * is not 1, so it is not fetched again; an error clears the flag so the next popup opening
     * retries.
     */
    private void observeBottomPanel() {
        viewModel.loadBottomPanel(course.id, clazz.id).observe(this, new Observer<Resource2<DataModel<CourseBottomPanel>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseBottomPanel>> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        if (resource.data.getResult() == 1 && resource.data != null && resource.data.getData() != null) {
                            CourseBottomPanel bottomPanelLocal = resource.data.getData();
                            PreferenceUtils.put(ClassTaskActivity.this, COURSE_TASK_PREFS, ACTIVE_DATA_KEY + "_" +
                                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                                    GsonFactory.toJson(bottomPanelLocal));
                            final List<TaskItem> list = buildChatTaskItems(resource.data.getData());
                            menuUrl = bottomPanelLocal.getMenuButton() == null ? null : bottomPanelLocal.getMenuButton().getUrl();
                            taskItems.clear();
                            taskItems.addAll(list);
                            if (taskPopup != null) {
                                taskPopup.setItems(taskItems);
                            }
                        }
                        bottomPanelLoaded = true;
                    } else if (resource.isError()) {
                        bottomPanelLoaded = false;
                    }
                }
            }
        });
    }

    /**
     * Code 2 is not stored; when the query came from a user action (needResult false) it opens the
     * teaching resource page. Every other code is written to the field and to the manager, and the
     * button is then redrawn from the manager's state.
     */
    private void applyCastStateLocal(int code, boolean needResult) {
        if (code == 2) {
            if (!needResult) {
                //打开教师的资源
                openTeachingResource();
            }
        } else {
            castState = code;
            ClassCastScreenManager.getInstance().setState(castState);
        }
        refreshScreenCastTitle();
    }

    /**
     * Caches the panel under the chat key for the account, replaces the items, and shows the popup
     * only when there are items to show.
     */
    private void applyChatPanelLocal(CourseBottomPanel bottomPanel) {
        if (bottomPanel != null) {
            PreferenceUtils.put(this, CHAT_COURSE_TASK_PREFS,
                    CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), GsonFactory.toJson(bottomPanel));
            List<TaskItem> list = buildChatTaskItems(bottomPanel);
            taskItems.clear();
            taskItems.addAll(list);
            if (!taskItems.isEmpty()) {
                showTaskPanel();
            }
        }
    }

    /**
     * Status 1 reloads the fragment's tasks; any other status shows the server's message.
     */
    private void handleResultStatusLocal(Result resStatus) {
        if (resStatus.getStatus() == 1) {
            if (missionFragment != null) {
                missionFragment.loadTasks(true);
            }
        } else {
            ToastUtils2.showToast(this, resStatus.getMessage());
        }
    }

    /**
     * Starts with the header, the loading mask and the loading view hidden, and routes the two
     * tabs and the three bottom buttons to onClick.
     */
    private void bindViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingMask = findViewById(R.id.viewLoading);
        loadingMask.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        pptTab = (RadioButton) findViewById(R.id.rb_tab_ppt);
        taskTab = (RadioButton) findViewById(R.id.rb_tab_task);
        chatButton = (TextView) findViewById(R.id.mission_chat);
        addButton = (ImageView) findViewById(R.id.mission_add);
        controlButton = (TextView) findViewById(R.id.mission_control);
        pptTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);
        addButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    /**
     * The first call creates the fragment with empty arguments and commits with
     * commitAllowingStateLoss, which does not throw if the state was already saved. Later calls
     * reuse the fragment and only update its class and course. Both paths show the task tab
     * without loading.
     */
    private void setupMissionFragment() {
        Bundle bundle = new Bundle();
        FragmentManager fm = getSupportFragmentManager();
        if (missionFragment == null) {
            missionFragment = ClassTaskFragment.newInstance(bundle);
            missionFragment.setClazz(clazz);
            missionFragment.setCourse(course);
            fm.beginTransaction()
                    .replace(R.id.flMissionRight, missionFragment)
                    .commitAllowingStateLoss();
            switchTab(TAB_TASK, false);
        } else {
            missionFragment.setClazz(clazz);
            missionFragment.setCourse(course);
            switchTab(TAB_TASK, false);
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClassTaskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Tracing calls wrap each lifecycle callback; the work itself is done by the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassTaskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassTaskActivity.class.getName());
        super.onStop();
    }


    /**
     * Passes the full class and course, so onCreate skips the course fetch when the course already
     * has its class list.
     */
    public static void launch(Context context, Clazz clazz, Course course, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", from);
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    /**
     * Passes objects holding only ids, so onCreate's reloadCourse fetches the full course. A
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launchById(Context context, String clazzId, String courseId, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", from);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launchById plus a "personId" extra, which onCreate stores in personId.
     */
    public static void launchForPerson(Context context, String personId, String clazzId, String courseId, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", from);
        intent.putExtra("personId", personId);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The course carries only its id and name, so its class list is empty and onCreate fetches the
     * full course.
     */
    public static void launchWithClazz(Context context, Clazz clazz, String courseId, String courseName, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", from);
        Course course = new Course();
        course.id = courseId;
        course.name = courseName;
        intent.putExtra("course", (Parcelable) course);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * setFlags replaces any earlier flags with CLEAR_TOP, so an existing instance in the task has
     * the activities above it cleared; NEW_TASK is then added only for a non-activity context.
     */
    public static void launchWithName(Context context, String clazzId, String courseId, String courseName, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", from);
        Course course = new Course();
        course.id = courseId;
        course.name = courseName;
        intent.putExtra("course", (Parcelable) course);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
