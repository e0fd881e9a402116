/*
 * Lets the user forward attachments, text and pictures into a course: into the course's resource
 * folders, into one or more class chats, or into a new group topic. onCreate reads the forward
 * parameters and source data from the intent and hosts a course list fragment. onResourceSelected
 * opens a ResourcePicker whose listener sends each pick down one of these routes: an HTTP forward
 * of resources, a confirm screen that returns to onActivityResult before chat messages are sent, a
 * course detail screen, or a group lookup that opens topic creation. The conversations field is
 * the state shared across the chat route: it is filled just before the confirm screen launches and
 * read again when its result comes back.
 */
package com.elnoren.mobile.forward;

import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import app.launch.ResourceHelper;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.course.student.ResourceSelector;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.attachment.videoupload.ForwardMessageManager;
import app.course.create.CourseListHubFragment;
import app.course.create.ResourcePicker;
import app.network.api.CourseApi;
import editor.html.ChatCourseDetailActivity;
import app.startup.api.AttachmentConverter;
import app.startup.api.ForwardResourceCollector;
import group.topic.detail.ForwardManager;
import app.core.main.group.dialog.ClassSelectDialog;
import app.group.topic.GroupRepository;
import app.imaging.GsonProvider;
import app.async.TaskCallback;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Each lifecycle override below wraps its super call in NBS begin/end or start/stop calls, so a
 * new override should keep the same bracketing.
 */
@NBSInstrumented
public class ForwardCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes are matched in onActivityResult, so each value must stay distinct;
     * REQUEST_SELECT_GROUP and REQUEST_EXTRA share one branch.
     */
    public static final int REQUEST_SELECT_CLAZZ = 26640;
    public static final int REQUEST_CREATE_TOPIC = 26641;
    public static final int REQUEST_SELECT_GROUP = 26642;
    public static final int REQUEST_EXTRA = 26643;
    public static final int REQUEST_SHARE_TO_CHAT = 26644;

    /**
     * One id is shared by loadTopics, CourseLoaderCallbacks, LoaderCompleteListener and
     * handleLoadResult, which all use it to recognise the topic load.
     */
    public static final int LOADER_TOPIC = 34305;

    public NBSTraceUnit _nbs_trace;

    /**
     * Set in onCreate only when the intent has extras; it supplies the forward mode and attachment
     * list, and it is passed on unchanged to the course detail and topic creation screens.
     */
    public ForwardParams forwardParams;
    /**
     * Read by submitForward's resource collector and by openCreateTopic; the chat routes read
     * pictures and text from forwardParams.getSourceData() instead.
     */
    public SourceData sourceData;
    public List<Course> courses = new ArrayList<>();
    /**
     * Holds its own copy of the forwarded attachments. The first element's type gates
     * forwardToCourse, and the whole list goes to the confirm screen and the message manager.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public View loadingView;
    public TextView loadingText;

    /**
     * Written by shareToClazz and shareToClazzes right before ShareToChatActivity starts, and read
     * back when REQUEST_SHARE_TO_CHAT returns, so that launch order must be kept.
     */
    public List<ConversationInfo> conversations;

    /**
     * Added to flContainer in onCreate; onBackPressed asks it first, so it must exist before any
     * back press.
     */
    public CourseListHubFragment forwardFragment;
    public View container;

    /**
     * Attached to every ResourcePicker by showForwardPanel; each callback picks one forwarding
     * route for what the user tapped.
     */
    public ResourcePicker.PickListener forwardListener = new ResourcePicker.PickListener() {
        @Override
        public void onResourcePick(Object resource) {
            Course course = (Course) resource;
            // Because isSingleForward always returns true, only forward mode 4 leads to the
            // unsupported toast here; any other mode opens the folder selector.
            if (isSingleForward() && forwardParams.getForwardMode() != 4) {
                pickResource(course);
            } else {
                ToastUtils2.showToast(ForwardCourseActivity.this, "暂不支持的转发类型");
            }
        }

        @Override
        public void onClazzPick(Object classOrCourse) {
            if (classOrCourse instanceof Course) {
                Course course = (Course) classOrCourse;
                ArrayList<Clazz> clazzList = course.clazzList;
                // A course with, for example, 3 classes goes to the class selector; with exactly 1
                // class that class is used directly; with a null or empty list a toast is shown
                // and nothing is sent.
                if (clazzList != null && clazzList.size() > 1) {
                    selectClazz(course);
                } else {
                    if (course.clazzList == null || course.clazzList.isEmpty()) {
                        ToastUtils2.showToast(ForwardCourseActivity.this, "暂无班级");
                        return;
                    }
                    // sendToClazz reads clazz.course for the title and image, so classes reached
                    // through this branch must carry their course reference.
                    Clazz clazz = course.clazzList.get(0);
                    sendToClazz(clazz);
                }
            } else {
                //班级
                Clazz clazz = (Clazz) classOrCourse;
                sendToClazz(clazz);
            }
        }

        @Override
        public void onCoursePick(Object course) {
            Course course1 = (Course) course;
            forwardToCourse(course1);
        }

        @Override
        public void onTopicPick(Object classOrCourse) {
            if (classOrCourse instanceof Course) {
                Course course = (Course) classOrCourse;
                ArrayList<Clazz> clazzList = course.clazzList;
                // The inner null test is already covered by the outer one, so this is true only
                // for a non-null, non-empty class list. Such a course goes straight to the group
                // lookup with no class, and the topic then targets all classes.
                if (clazzList != null && (clazzList == null || !clazzList.isEmpty())) {
                    queryGroupAndForward(course.bbsid, course, null);
                } else {
                    // A course with no classes first runs the topic loader; handleResult then
                    // performs the same group lookup once the load reports status 1.
                    loadTopics(course);
                }
            } else {
                //班级
                Clazz clazz = (Clazz) classOrCourse;
                // A picked class supplies its own bbsid and its course, and buildGroupClassItem
                // then builds a class-specific item.
                queryGroupAndForward(clazz.bbsid, clazz.course, clazz);
            }
        }
    };

    /**
     * The resource returned by ResourceSelector is the destination folder in the chosen course;
     * submitForward turns it into a folder id.
     */
    private void pickResource(Course course) {
        ResourceSelector.pick(this, course.id, course.name, new ResourceSelector.SelectCallback() {
            @Override
            public void onSelected(Resource r) {
                submitForward(course, r);
            }
        });
    }

    private String buildSelectInfoJson(List<Resource> resources) {
        JSONObject jSONObject = new JSONObject();
        try {
            Gson gson = GsonProvider.getGson();
            // The list is serialised to a string and stored under "selectInfo", so the output has
            // the form {"selectInfo":"[...]"}, with the array nested as a string. When the value
            // is a Gson instance, the NBS wrapper does the serialising.
            jSONObject.put("selectInfo", !(gson instanceof Gson) ? gson.toJson(resources) : NBSGsonInstrumentation.toJson(gson, resources));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If serialisation throws, the stack trace is printed and the object is returned without
        // the key, as "{}".
        return NBSJSONObjectInstrumentation.toString(jSONObject);
    }

    private boolean isForwardableType() {
        // Forward mode 2 never allows forwarding to a course; otherwise only the type of the first
        // attachment is checked, and with no attachments forwarding to a course is not allowed.
        if (forwardParams.getForwardMode() == 2 || attachments.isEmpty()) {
            return false;
        }
        // Only index 0 is checked, so a first attachment whose type is missing from the list below
        // returns false even when later attachments would qualify.
        int type = attachments.get(0).getAttachmentType();
        return type == 18
                || type == 2
                || type == 3
                || type == 4
                || type == 6
                || type == 17
                || type == 29
                || type == 26
                ;
    }

    /**
     * Constant true, so every caller that tests it always takes the single-forward side.
     */
    private boolean isSingleForward() {
        return true;
    }

    private void initViews() {
        // Must run after setContentView; the overlay starts hidden and is shown only while a topic
        // load or group lookup is in progress.
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        container = findViewById(R.id.flContainer);
    }

    private void setupListeners() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CLAZZ) {
            if (resultCode == RESULT_OK && data != null) {
                // The selector returns a bundle under "data" holding the course and the chosen
                // classes. Each class gets its course reference back here because selectClazz
                // removed it before parceling, and shareToClazzes reads clazz.course.
                Bundle bundle = data.getBundleExtra("data");
                Course course = (Course) bundle.get("course");
                ArrayList<Clazz> clazzList = bundle.getParcelableArrayList("clazzList");
                for (Clazz clazz : clazzList) {
                    clazz.course = course;
                }
                shareToClazzes(clazzList);
            }
        } else if (requestCode == REQUEST_CREATE_TOPIC) {
            if (resultCode == RESULT_OK) {
                // A created topic sends RESULT_OK back to this screen's caller before it closes.
                setResult(RESULT_OK, null);
                finish();
            }
        } else if (requestCode == REQUEST_SELECT_GROUP || requestCode == REQUEST_EXTRA) {
            if (resultCode == RESULT_OK) {
                // These results close the screen without setting a result of their own.
                finish();
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            if (resultCode == RESULT_OK && data != null) {
                // The confirm screen can return extra text entries and picked album images, which
                // are sent along with the attachments to the conversations saved earlier.
                ArrayList<String> contents = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> pictures = data.getParcelableArrayListExtra("selectedBmp");

                forwardToConversations(conversations, contents, pictures);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // The fragment may use the back press for its own navigation; the activity closes only
        // when the fragment returns false.
        if (forwardFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Only the left title button is handled, and it goes through onBackPressed so the fragment
        // still gets the back press first.
        if (id == R.id.btnLeft) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including the fragment
        // transaction, is inside the NBS trace.
        NBSTraceEngine.startTracing(ForwardCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_course);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras exist, forwardParams and its attachment list are assumed to be present;
            // the list is copied into attachments.
            forwardParams = (ForwardParams) bundle.getParcelable("forwardParams");

            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            sourceData = bundle.getParcelable("sourceData");

            attachments.addAll(attachmentList);
        }
        // The fragment receives the same extras bundle, which may be null, so it sees the same
        // forward data as this activity.
        forwardFragment = CourseListHubFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, forwardFragment).commit();

        initViews();
        setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void forwardToCourse(Course course) {
        if (!isForwardableType()) {
            ToastUtils2.showToast(this, "暂不支持的转发类型");
            return;
        }

        Bundle bundle = new Bundle();
        // The class id is sent empty and mode is 3, so the detail screen opens at course level; it
        // returns through REQUEST_SELECT_GROUP, which finishes this screen on RESULT_OK.
        bundle.putString("courseId", course.id);
        bundle.putString("classId", "");
        bundle.putInt("mode", 3);
        bundle.putInt("from", 0);
        bundle.putParcelable("forwardParams", forwardParams);
        ActivityLauncher.launch(this, ChatCourseDetailActivity.class, bundle, REQUEST_SELECT_GROUP);
    }





    private String joinTextLines(List<String> textLines) {
        StringBuilder sb = new StringBuilder();
        // Puts "<br>" between lines but not after the last one: ["a","b","c"] gives "a<br>b<br>c",
        // one line gives just that line, and an empty list gives "".
        for (int i = 0; i < textLines.size(); i++) {
            if (i == textLines.size() - 1)
                sb.append(textLines.get(i));
            else {
                sb.append(textLines.get(i));
                sb.append("<br>");
            }
        }

        return sb.toString();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ForwardCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    private void loadTopics(Course course) {
        final Bundle bundle = new Bundle();
        String apiUrl = ApiUrls.createGroupUrl(course.id);
        bundle.putString("apiUrl", apiUrl);

        // initLoader would reuse an existing loader with this id and its old result, so the old
        // one is destroyed first to force a fresh load for this course.
        getLoaderManager().destroyLoader(LOADER_TOPIC);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("话题正在加载…");
        // The URL is passed under "apiUrl" in the args bundle, which onCreateLoader hands to
        // DataLoader; the callbacks keep the course so that the result can be linked back to it.
        getLoaderManager().initLoader(LOADER_TOPIC, bundle, new CourseLoaderCallbacks(course));
    }

    private void selectClazz(Course course) {
        Intent intent = new Intent(this, ClazzSelectorActivity.class);
        Bundle bundle = new Bundle();
        // This changes the caller's Course: its chapter list is emptied and its class list is
        // replaced by copies, which keeps the parceled extras limited to the course and its
        // classes.
        course.chapterList = new ArrayList<>();
        ArrayList<Clazz> clazzList = course.clazzList;
        ArrayList<Clazz> clazzList2 = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            // Copies for which copy() returns null are dropped. Each remaining copy has its course
            // reference cleared, and onActivityResult restores it.
            Clazz clazz2 = clazz.copy();
            if (clazz2 != null) {
                clazz2.course = null;
                clazzList2.add(clazz2);
            }
        }
        course.clazzList = clazzList2;
        bundle.putParcelable("course", course);
        bundle.putParcelableArrayList("clazzList", clazzList2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
    }

    private void sendToClazz(Clazz clazz) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(clazz.chatid);

        // With no class name the title falls back to the course name plus a default-class suffix.
        // Otherwise a course "Math" and class "A" give the title "Math(A)" and the content "A".
        if (StringUtils3.isEmpty(clazz.name)) {
            conversationInfo.setTitle(clazz.course.name + "默认班级");
            conversationInfo.setContent(new SpannableString("默认班级"));

        } else {
            conversationInfo.setTitle(clazz.course.name + '(' + clazz.name + ')');
            conversationInfo.setContent(new SpannableString(clazz.name));
        }
        // The conversation type is fixed at 11 and the picture is the course image, the same
        // values shareToClazzes uses for each class.
        conversationInfo.setType(11);
        conversationInfo.setPic(clazz.course.imageurl);
        shareToClazz(conversationInfo, clazz);
    }

    private void submitForward(final Course course, Resource r) {
        FolderInfo action = ResourceHelper.getFolderInfo(r);
        // What gets forwarded comes from the source data and forward params, not from the picked
        // resource; an empty collection stops here with a toast and no request.
        final List<Resource> resources = ForwardResourceCollector.getInstance().collectResources(sourceData, forwardParams);

        if (resources.isEmpty()) {
            ToastUtils2.showToast(this, "暂不支持的转发类型");
            return;
        }
        final String selectInfoJson = buildSelectInfoJson(resources);
        // A folder id of -1 is sent as "0" and any other id as its decimal string, so cfid 42
        // becomes "42".
        ApiClient.with(ApiHosts.schoolApiHost).create(CourseApi.class)
                .forwardResources(course.id, action.getCfid() == -1 ? "0" : action.getCfid() + "", selectInfoJson, false).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body();
                        JSONObject jsonObject = new JSONObject(json);
                        // Success needs both a 2xx response and a true "status" field in the body;
                        // only then is RESULT_OK set and the screen closed, otherwise an error
                        // toast is shown.
                        if (jsonObject.optBoolean("status")) {
                            ToastUtils2.showSuccessToast(ForwardCourseActivity.this, R.string.forward_successful);
                            ForwardCourseActivity.this.setResult(RESULT_OK);
                            ForwardCourseActivity.this.finish();
                        } else {
                            ToastUtils2.showErrorToast(ForwardCourseActivity.this, getString(R.string.forward_failed));
                        }
                    } else {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    }
                } catch (Exception e) {
                    // If the body is not valid JSON, the exception is printed and no toast
                    // appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    public void onResourceSelected(Resource resource) {
        // Fast repeated taps are dropped so that only one panel opens.
        if (CommonUtils.isFastClick()) {
            return;
        }

        Object contents = resource.getContents();
        if (contents instanceof Course) {
            if (attachments == null) return;
            // Since isSingleForward is true, a Course always gets panel style 0 whatever the
            // attachment count, while any other content gets style 1.
            if (attachments.size() == 1) {
                if (isSingleForward()) {
                    showForwardPanel(contents, 0);
                } else {
                    showForwardPanel(contents, 1);
                }
            } else {
                showForwardPanel(contents, 0);
            }
        } else {
            showForwardPanel(contents, 1);
        }
    }

    private void shareToClazzes(List<Clazz> clazzList) {

        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setId(clazz.chatid);
            // Unlike sendToClazz, there is no fallback title for a class with an empty name, so an
            // empty name gives the title "Course()".
            conversationInfo.setTitle(clazz.course.name + '(' + clazz.name + ')');
            conversationInfo.setContent(new SpannableString(clazz.name));
            conversationInfo.setType(11);
            conversationInfo.setPic(clazz.course.imageurl);
            conversationInfoList.add(conversationInfo);
        }

        conversations = conversationInfoList;

        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title", "确认发送");
        intent.putParcelableArrayListExtra("attachment", attachments);
        // This cast needs getPictureInfoList to return an ArrayList or null. The picture and text
        // extras are added only when their lists are non-empty.
        ArrayList<ForwardPictureInfo> pictureInfoList = (ArrayList<ForwardPictureInfo>) forwardParams.getSourceData().getPictureInfoList();
        if (!StringUtils2.isEmpty(pictureInfoList)) {
            intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        }
        ArrayList<String> textContent = forwardParams.getSourceData().getTextContent();
        if (!StringUtils2.isEmpty(textContent)) {
            intent.putStringArrayListExtra("textContent", textContent);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    private void showForwardPanel(Object remoteData, int requestStyleChapterPage) {
        // Forward mode 2 opens the picker on page 1; every other mode starts on page 0.
        int toPage = 0;
        if (forwardParams.getForwardMode() == 2) {
            toPage = 1;
        }
        ResourcePicker dialog = new ResourcePicker(remoteData, container, this, requestStyleChapterPage, toPage);
        dialog.show();
        // The listener is attached after show(), so callbacks reach forwardListener only once this
        // line has run.
        dialog.setListener(forwardListener);
    }

    private void openCreateTopic(Group group, Course course, Clazz clazz) {
        Intent intent = new Intent(this, CreateTopicActivityNew.class);
        ArrayList<Group> groups = new ArrayList<>();
        // The creation screen takes a list of groups, so the single looked-up group is wrapped in
        // a one-element list.
        groups.add(group);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardParams", forwardParams);
        bundle.putParcelableArrayList("selectedGroups", groups);
        bundle.putInt("from", 3);
        CourseGroupClassItem courseGroupClassInfo = buildGroupClassItem(course, clazz);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassInfo);
        if (sourceData.getPictureInfoList() != null) {
            // The pictures are copied into a new ArrayList because putParcelableArrayList needs an
            // ArrayList.
            bundle.putParcelableArrayList("pictureList", new ArrayList(sourceData.getPictureInfoList()));
        }
        List<String> textContent = sourceData.getTextContent();
        if (textContent != null && !textContent.isEmpty()) {
            // Text lines are merged into one string with <br> breaks, and forwardText is added
            // only when at least one line exists.
            String forwardText = joinTextLines(textContent);
            bundle.putString("forwardText", forwardText);
        }

        // The same bundle goes both under "args" and as flat extras, so the creation screen can
        // read the values either way.
        intent.putExtra("args", bundle);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_TOPIC);
    }

    private CourseGroupClassItem buildGroupClassItem(Course course, Clazz clazz) {
        CourseGroupClassItem groupClassInfo = new CourseGroupClassItem();
        if (clazz != null) {
            // With a class, the item uses rule 1 and carries that class's chat id, bbsid, id and
            // name.
            groupClassInfo.setRule(1);
            groupClassInfo.setChatId(clazz.chatid);
            groupClassInfo.setClassBbsid(clazz.bbsid);
            groupClassInfo.setClassId(clazz.id);
            groupClassInfo.setbName(clazz.name);
            groupClassInfo.setCourseId(course.id);
        } else {
            // Without a class, the item built above is replaced by the all-classes item from
            // ClassSelectDialog, using the course id and role.
            groupClassInfo = ClassSelectDialog.createAllClassItem(course.id, course.role);
        }
        return groupClassInfo;
    }

    private void shareToClazz(ConversationInfo conversationInfo, Clazz clazz) {
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        conversationInfoList.add(conversationInfo);
        conversations = conversationInfoList;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        // The title adds the student count: for example, class "A" with 30 students gives the
        // send-to string followed by "A(30人)", and an empty name gives the default-class wording.
        if (StringUtils3.isEmpty(clazz.name)) {
            intent.putExtra("title", "发送给 默认班级(" + clazz.studentcount + " 人)");
        } else {
            intent.putExtra("title", getString(R.string.comment_send_to) + clazz.name + "(" + clazz.studentcount + "人)");
        }
        intent.putParcelableArrayListExtra("attachment", attachments);
        ArrayList<ForwardPictureInfo> pictureInfoList = (ArrayList<ForwardPictureInfo>) forwardParams.getSourceData().getPictureInfoList();
        if (!StringUtils2.isEmpty(pictureInfoList)) {
            intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        }
        ArrayList<String> textContent = forwardParams.getSourceData().getTextContent();
        if (!StringUtils2.isEmpty(textContent)) {
            intent.putStringArrayListExtra("textContent", textContent);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    private void forwardToConversation(final ConversationInfo conversation) {
        // Nothing happens, and the screen stays open, when there are no attachments.
        if (attachments == null || attachments.isEmpty()) return;
        ForwardMessageManager messageManager = new ForwardMessageManager(this);
        messageManager.setTarget(conversation);
        messageManager.forwardAttachments(attachments, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Result codes are compared as boxed Integers: 1 records the conversation and
                // shows success, 2 shows failure, and 6 shows a muted-class message.
                if (result.equals(1)) {
                    new ForwardManager().forwardConversation(ForwardCourseActivity.this, conversation);
                    ToastUtils2.showSuccessToast(ForwardCourseActivity.this, R.string.forward_successful);
                } else if (result.equals(2)) {
                    ToastUtils2.showErrorToast(ForwardCourseActivity.this, getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.showErrorToast(ForwardCourseActivity.this, "该班级已禁言");
                }
                // The screen sets RESULT_OK and closes after every result, failures and unknown
                // codes included.
                ForwardCourseActivity.this.setResult(RESULT_OK);
                ForwardCourseActivity.this.finish();
            }
        });
    }

    private void forwardToConversations(final List<ConversationInfo> conversations, List<String> contentList, List<AlbumItem> albumItems) {
        List<ChatMessageBody> messages = new ArrayList<>();
        // Each content string is converted and added without a null check, while album items that
        // convert to null are skipped.
        if (contentList != null && !contentList.isEmpty()) {
            for (String content : contentList) {
                messages.add(AttachmentConverter.urlToBody(content));
            }
        }
        if (albumItems != null && !albumItems.isEmpty()) {
            for (AlbumItem albumItem : albumItems) {
                ChatMessageBody messageBody = AttachmentConverter.albumItemToBody(albumItem);
                if (messageBody != null) {
                    messages.add(messageBody);
                }
            }
        }
        // Attachments, when present, go together with the extra messages through forwardAll; with
        // no attachments but at least one message, forwardMessages is used; with neither, nothing
        // is sent and the screen stays open.
        if (attachments != null && !attachments.isEmpty()) {

            ForwardMessageManager messageManager = new ForwardMessageManager(this);
            messageManager.setTargets(conversations);
            messageManager.forwardAll(attachments, messages, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // On code 1 every target conversation is recorded through ForwardManager;
                    // codes 2, 6 and 7 each show their own error toast.
                    if (result.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo info : conversations) {
                            forwardManager.forwardConversation(ForwardCourseActivity.this, info);
                        }
                        ToastUtils2.showSuccessToast(ForwardCourseActivity.this, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    // The screen closes with RESULT_OK whatever the result code.
                    ForwardCourseActivity.this.setResult(RESULT_OK);
                    ForwardCourseActivity.this.finish();
                }
            });
        } else if (!messages.isEmpty()) {
            // This branch sends only the converted text and image messages to all saved targets,
            // with the same result handling as above.
            ForwardMessageManager messageManager = new ForwardMessageManager(this);
            messageManager.setTargets(conversations);
            messageManager.forwardMessages(messages, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo info : conversations) {
                            forwardManager.forwardConversation(ForwardCourseActivity.this, info);
                        }
                        ToastUtils2.showSuccessToast(ForwardCourseActivity.this, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.showErrorToast(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    ForwardCourseActivity.this.setResult(RESULT_OK);
                    ForwardCourseActivity.this.finish();
                }
            });
        }
    }

    /**
     * The restart, resume and stop overrides only bracket their super calls for NBS, as described
     * at the class.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ForwardCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ForwardCourseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ForwardCourseActivity.class.getName());
        super.onStop();
    }

    private void queryGroupAndForward(String bbsid, Course course, Clazz clazz) {
        // The lookup needs a bbsid, so an empty one stops here with a toast.
        if (StringUtils3.isEmpty(bbsid)) {
            ToastUtils2.showToast(this, "小组bbsid不能为空");
            return;
        }
        GroupRepository groupRepository = GroupRepository.getInstance();
        // The LiveData is observed with this activity as owner, so updates stop once it is
        // destroyed. Loading shows the overlay, and both success and error hide it.
        groupRepository.getGroupApi().getGroupByBbsid(bbsid, 256, new HashMap<>())
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> tDataResource) {
                        if (tDataResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (tDataResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Topic creation opens only when the payload exists and its result
                            // field is 1; any other success payload is ignored without a message.
                            if (tDataResource.data != null && tDataResource.data.getResult() == 1) {
                                Group data = tDataResource.data.getData();
                                openCreateTopic(data, course, clazz);
                            }
                        } else if (tDataResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleLoadResult(int loaderId, Result result, Course course) {
        if (loaderId == LOADER_TOPIC) {
            handleResult(result, course);
        }
    }

    private void handleResult(Result result, Course course) {
        // Status 1 moves on to the group lookup for the course with no class, which targets all
        // classes; any other status shows the result's message.
        if (result.getStatus() == 1) {
            this.queryGroupAndForward(course.bbsid, course, null);
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    public class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Course course;

        public CourseLoaderCallbacks(Course course) {
            this.course = course;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result r) {
            final int id = loader.getId();
            // The loader is destroyed once its result arrives, so the next loadTopics always
            // starts a new load. The overlay is then hidden before the result is handled.
            getLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            handleLoadResult(loader.getId(), r, course);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" set by loadTopics, and the completion listener
            // is attached before the loader is returned.
            DataLoader loader = new DataLoader(ForwardCourseActivity.this, args);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            // Only the topic loader's result is passed to DataParser.parseResultStatus; results
            // with other ids are left as they are.
            if (id == LOADER_TOPIC) {
                DataParser.parseResultStatus(ForwardCourseActivity.this, result);
            }
        }
    }
}
