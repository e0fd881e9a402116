/*
 * Collects a course's name, teacher, cover image, description and semester, then submits them to
 * the server in one of four modes set by the launching intent: create, edit, clone or restart.
 * onCreate reads the mode and any course and class data, and initViews decides which fields show.
 * The toolbar's right action then calls createCourse, updateCourse, cloneCourse or restartCourse.
 * Each of these first turns the chosen cover into Base64 text on a background thread through
 * resolveCoverPath, then posts form fields through NetworkBuilder with a loader and an observer.
 * Those helpers parse replies through the static read* methods and return them through the
 * deliver* methods to the handle* methods, which store results, refresh course lists and close the
 * screen.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.ApiHosts;
import app.base.lifecycle.BaseActivity;
import async.Async;
import async.Work;
import app.list.KeyboardUtils;
import app.punch.quick.LiveDataBus;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.api.ApiUrls;
import app.chat.model.ResourceHolder;
import app.chat.model.StringPair;
import app.attachment.videoupload.ClazzRepository;
import app.launch.BookStorage;
import app.launch.ResourceOpener;
import app.course.create.CreateCourseLoader;
import app.course.create.CreateCourseLoader2;
import app.course.create.CreateCourseObserver;
import app.course.create.CreateCourseObserver2;
import app.course.create.CreateCourseResultObserver;
import app.course.create.CreateCourseStatusObserver;
import app.course.create.CreateCourseTask;
import app.course.create.CourseInfoLoader;
import app.launch.MyCourseManager;
import course.resource.store.CourseResourceDao;
import course.resource.store.HomeResourceDao;
import app.options.ActionSheet;
import app.course.track.CourseMenuTracker;
import app.network.api.CourseApi;
import app.network.api.TeachingUrls;
import app.image3.VideoUploadHelper;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own cover, delete, template and semester views. The
 * mode, course, clazz and cloneData fields are set from intent extras in onCreate, and the mode
 * decides both the layout and which request the submit action sends.
 */
@NBSInstrumented
public class CreateCourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult tells returning screens
     * apart by these values alone, so they must all differ from one another, REQUEST_EDIT_INTRO
     * and REQUEST_TEMPLATE included.
     */
    public final static int REQUEST_CAMERA = 30465;
    public final static int REQUEST_ALBUM = 30466;
    /**
     * Intent extra key whose value goes into draftMode. A value of 1 switches the template page to
     * its other URL and toolbar, and stops a newly created course from being opened after
     * creation.
     */
    public final static String FUN_TAG_KEY = "funTag";
    //模式
    public final static int MODE_CREATE = 30721; //创建模式
    /**
     * Mode values, compared against the "mode" extra, which defaults to MODE_CREATE. Both
     * initViews and the toolbar listener treat any value that is not create, clone or restart as
     * edit.
     */
    public final static int MODE_EDIT = 30722; //编辑模式
    public final static int MODE_CLONE = 30723; //克隆课程
    public final static int MODE_RESTART = 30724; //重开课程
    public final static int REQUEST_EDIT_INTRO = 30725;     //课程介绍编辑的Request
    public final static int REQUEST_TEMPLATE = 30726;

    /**
     * Channel name on LiveDataBus. The created Resource is posted here both by handleCreateResult
     * and by the web-page creation callback in onReceiveMessage.
     */
    public final static String CREATE_COURSE_SUCCESS = "create_course_success";//创建课程成功的广播

    /**
     * Crop ratio handed to the album picker, width 5 to height 3; for example, a crop 500 pixels
     * wide is 300 pixels tall. Both values are static and not final, so changing them affects
     * every later openAlbum call.
     */
    public static int ASPECT_RATIO_X = 5;
    public static int ASPECT_RATIO_Y = 3;

    public CToolbar toolbar;
    public EditText courseNameEdit;
    public EditText teacherEdit;
    public View coverView;
    public ImageView coverImage;
    public TextView uploadPicText;
    public ImageView coverDeleteButton;
    public ImageView teacherDeleteButton;
    public View descriptionLayout;
    public EditText descriptionEdit;
    public View loadingView;
    public TextView loadingText;

    /**
     * Catalog folder taken from the "folderId" extra, default 0. createCourse sends it as
     * catalogId only when it is greater than 0.
     */
    public long folderId;
    public View resourceLibView;//模板页面view
    public TextView semesterText;//学期选择
    /**
     * Raw JSON of the last semester picked on the semester page, stored by onReceiveMessage. It is
     * sent with create and restart requests, and posted back to the semester page when that page
     * is opened again.
     */
    public String semesterJson;

    /**
     * Cover picked from the camera or the album. While it is null, resolveCoverPath yields null
     * and no image data is sent; edit sends the literal "noChange" in its place.
     */
    public Uri coverUri;

    public int mode;
    public Handler handler = new Handler();
    /**
     * Course from the "course" extra. Clone, restart and edit read course.name and course.imageurl
     * inside initViews, so these modes need it non-null. It is replaced when the intro editor
     * returns.
     */
    public Course course;
    public Clazz clazz;

    public CourseCloneJson cloneData;
    /**
     * Value of the funTag extra, default 0. Only the value 1 is tested: in openResourceLib,
     * handleCreateResult and onReceiveMessage.
     */
    public int draftMode = 0;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Each extra is read before initViews runs, because initViews branches on mode and reads
        // course.
        folderId = getIntent().getLongExtra("folderId", 0);

        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        cloneData = getIntent().getParcelableExtra("cloneData");
        draftMode = getIntent().getIntExtra(FUN_TAG_KEY, 0);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {

        // The toolbar's right action is the submit button for every mode. Its label and colour are
        // set in updateSubmitButton.
        toolbar = (CToolbar) findViewById(R.id.viewTitleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        courseNameEdit = (EditText) findViewById(R.id.et_course_name);
        courseNameEdit.requestFocus();

        teacherEdit = (EditText) findViewById(R.id.et_teacher);
        // Both watchers are attached before any setText call below, so the name prefilled in
        // clone, restart and edit mode fires them and shows the delete buttons.
        teacherEdit.addTextChangedListener(teacherWatcher);

        courseNameEdit.addTextChangedListener(courseNameWatcher);


        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.loading_transparent);
        // Starts hidden. Nothing in this class shows it; only its text is set before each request,
        // and getLoadingView hands it out.
        loadingView.setVisibility(View.GONE);
        loadingText = findViewById(R.id.tvLoading);
        teacherLayout = findViewById(R.id.ll_teacher);
        uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);

        coverDeleteButton = (ImageView) findViewById(R.id.iv_delete);
        teacherDeleteButton = (ImageView) findViewById(R.id.iv_delete_teacher);
        teacherDeleteButton.setOnClickListener(this);
        // Both delete buttons start hidden; the text watchers show each one while its field holds
        // text. Note that iv_delete is tied to the course-name field, not to the cover.
        teacherDeleteButton.setVisibility(View.GONE);

        coverDeleteButton.setVisibility(View.GONE);
        coverDeleteButton.setOnClickListener(this);

        descriptionLayout = findViewById(R.id.rl_description);
        descriptionEdit = findViewById(R.id.tv_description);
        // The method reference calls the same onClick as passing this does, so the fast-click
        // guard applies here too.
        descriptionLayout.setOnClickListener(this::onClick);

        resourceLibView = findViewById(R.id.rl_resource_lib);
        resourceLibView.setOnClickListener(this);

        semesterText = findViewById(R.id.tv_semester);
        semesterText.setOnClickListener(this::onClick);

        // Create mode hides teacher and description and offers the template library and the
        // semester picker. Nothing is prefilled, so the cover keeps its layout default.
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getString(R.string.create_course));
            teacherLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibView.setVisibility(View.VISIBLE);
            semesterText.setVisibility(View.VISIBLE);
        } else if (mode == MODE_CLONE) {
            toolbar.getTitleView().setText(R.string.create_course);

            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());

            teacherLayout.setVisibility(View.GONE);
            CommonUtils2.loadImage(this, ImageUrlUtils.getSizedUrl(course.imageurl, 120), coverImage,
                    R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibView.setVisibility(View.GONE);

            semesterText.setVisibility(View.GONE);
        }else if(mode == MODE_RESTART){
            toolbar.getTitleView().setText(R.string.course_restart);

            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());

            teacherLayout.setVisibility(View.GONE);
            CommonUtils2.loadImage(this, ImageUrlUtils.getSizedUrl(course.imageurl, 120), coverImage,
                    R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibView.setVisibility(View.GONE);

            semesterText.setVisibility(View.VISIBLE);
        } else {//mode == MODE_EDIT

            resourceLibView.setVisibility(View.GONE);
            semesterText.setVisibility(View.GONE);

            toolbar.getTitleView().setText(R.string.fanya_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());

            teacherEdit.setText(course.teacherfactor);
            teacherEdit.setSelection(teacherEdit.getText().length());

            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            CommonUtils2.loadImage(this, ImageUrlUtils.getSizedUrl(course.imageurl, 120), coverImage,
                    R.drawable.ic_course_cover_select);
            setDescriptionVisible(true);
        }
        // Called explicitly because create mode sets no text, so no watcher fires to give the
        // button its first label and its grey colour.
        updateSubmitButton();
    }

    public TextWatcher courseNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field hides its delete button. The submit colour is recomputed on each
            // edit of either field, although only the name length affects it.
            if (StringUtils3.isEmpty(s.toString())) {
                coverDeleteButton.setVisibility(View.GONE);
            } else {
                coverDeleteButton.setVisibility(View.VISIBLE);
            }
            updateSubmitButton();
        }
    };
    public TextWatcher teacherWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                teacherDeleteButton.setVisibility(View.GONE);
            } else {
                teacherDeleteButton.setVisibility(View.VISIBLE);
            }
            updateSubmitButton();
        }
    };
    /**
     * Assigned in initViews and shown only in edit mode.
     */
    public View teacherLayout;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action closes the screen without sending anything. The right action hides
            // the keyboard, then picks the submit method by the same mode test used in initViews.
            if (v == CreateCourseActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == CreateCourseActivity.this.toolbar.getRightAction()) {
                hideKeyboard();
                if (mode == MODE_CREATE) {
                    createCourse();
                }else if(mode == MODE_CLONE){
                    cloneCourse();
                } else if(mode == MODE_RESTART) {
                    restartCourse();
                }else{//MODE_EDIT
                    updateCourse();
                }

            }
        }

    };

    /**
     * Sends the new name, plus the cover as Base64 if one was picked, to the clone URL. An empty
     * name only shows a toast and sends nothing.
     */
    private void cloneCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String name = courseNameEdit.getText().toString();

        if (StringUtils3.isEmpty(name)) {
            ToastUtils2.showText(this, getString(R.string.course_name_empty));
            return;
        }

        // The callback runs once the cover has been encoded. With no cover picked it receives
        // null, so the request still goes out without imageData.
        resolveCoverPath(this, coverUri).observe(this, s -> {
            try {
                // The button is disabled only inside the callback, after encoding finishes. It is
                // enabled again by the catch below or by a handle* method on a failed result.
                toolbar.getRightAction().setEnabled(false);
                Map<String, String> params = new HashMap<>();

                String imageData = s;
                if (!StringUtils3.isEmpty(imageData)) {
                    params.put("imageData", imageData);
                }
                if (!StringUtils3.isEmpty(name)) {
                    params.put("courseName", name);
                }

                new NetworkBuilder()
                        .withLoader(new CreateCourseLoader2(this, this, () -> cloneCourse()))
                        .withHost(ApiClient.HostType.DEFAULT, ApiHosts.DEFAULT_HOST)
                        .create(CourseApi.class)
                        .postUrlForm(CreateCourseLoader2.getCloneCourseUrl(), params)
                        .observe(this, new CreateCourseResultObserver(this));
            } catch (Exception e) {
                toolbar.getRightAction().setEnabled(true);
                e.printStackTrace();
            }

        });

    }


    /**
     * Reads a reply shaped like {"status":1,"msg":"...","data":{...}}. Status and message are
     * always copied, but data becomes a Resource only when status is 1. Empty input returns a
     * Result carrying only the raw text; a missing status reads as 0.
     */
    private Result parseResourceResult(String string) {
        Result result = new Result();
        result.setRawData(string);
        if (StringUtils3.isEmpty(string)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(string);
            int status = json.optInt("status");
            String message = json.optString("msg");
            result.setStatus(status);
            result.setMessage(message);

            String data = json.optString("data");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                Resource resource = gson.fromJson(data, Resource.class);
                result.setData(resource);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the "result" key and maps it to exactly 1 or 0, so a reply with result 2 gives status 0
     * and the "errorMsg" text. The data is parsed into a Resource before the status check but is
     * stored only on success.
     */
    private Result parseResourceData(String string) {
        Result result = new Result();
        result.setRawData(string);
        if (StringUtils3.isEmpty(string)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(string);
            int status = json.optInt("result");
            Gson gson = GsonProvider.getGson();
            String data = json.optString("data");

            Resource resource = gson.fromJson(data, Resource.class);
            if (status == 1) {
                result.setStatus(1);
                result.setData(resource);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * On result 1, the same "data" text is parsed twice: once as a Clazz and once as a Course,
     * both read from its nested "content" object. The course is then attached to the class.
     * Otherwise the message comes from "errorMsg" instead of "msg".
     */
    private Result parseClazzResult(String string) {
        Result result = new Result();
        result.setRawData(string);
        if (StringUtils3.isEmpty(string)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(string);
            int status = json.optInt("result");
            String message =  json.optString("msg");
            String data = json.optString("data");

            if (status == 1){
                result.setStatus(status);
                result.setMessage(message);
                Clazz rclass = parseClazz(data);
                rclass.course = parseCourse(data);
                result.setData(rclass);
            }else {
                message = json.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Same shape as parseResourceResult but with the "result" key. On failure it reads "errorMsg",
     * so a reply of {"result":0,"errorMsg":"x"} gives status 0 and message x.
     */
    private Result parseCreateResult(String jsonString) {
        Result result = new Result();
        result.setRawData(jsonString);
        if (StringUtils3.isEmpty(jsonString)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int status = json.optInt("result");
            String msg = json.optString("msg");
            String data = json.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(msg);
                Gson gson = GsonProvider.getGson();
                Resource resource = gson.fromJson(data, Resource.class);
                result.setData(resource);
            } else {
                result.setStatus(status);
                result.setMessage(json.optString("errorMsg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Keeps only status and msg, with no data. Callers can therefore test only success or failure
     * and show the message.
     */
    private Result parseStatusResult(String jsonString) {
        Result result = new Result();
        result.setRawData(jsonString);
        if (StringUtils3.isEmpty(jsonString)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int status = json.optInt("status");
            String msgString = json.optString("msg");

            result.setStatus(status);
            result.setMessage(msgString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns LiveData that receives the cover as compressed Base64 text, or null. A null uri
     * still posts null, so callers always get one callback and can send the request without an
     * image.
     */
    private LiveData<String> resolveCoverPath(Context context, Uri imgUri) {
        MediatorLiveData<String> liveData = new MediatorLiveData<>();

        if (imgUri == null) {
            liveData.postValue(null);
            return liveData;
        }
        Context appContext = context.getApplicationContext();
        LiveData<CallData<String>> thumbnailData = Async.newThreadTask(
                new Work<String>() {
                    @Override
                    public String doInBackground() throws Throwable {

                        // Runs on a new thread through Async. Compression comes first, and Base64
                        // encoding happens only when compression gave a non-empty path; otherwise
                        // null is returned.
                        String filePath = ImageUtils.compressUri(appContext, coverUri);
                        String destPath = null;
                        if (StringUtils2.isNotEmpty(filePath)) {
                            destPath = VideoUploadHelper.encodeFileToBase64(filePath);
                        }
                        return destPath;
                    }
                }).execute();

        liveData.addSource(thumbnailData, new Observer<CallData<String>>() {
            @Override
            public void onChanged(@Nullable CallData<String> callData) {
                // A null CallData is passed on as null, which the submit methods treat the same as
                // having no cover.
                String path = (callData != null ? callData.getData() : null);
                liveData.postValue(path);
            }
        });
        return liveData;
    }

    private void setCoverUri(Uri imgUri) {
        // The uri is only stored here and previewed through Glide with the select placeholder.
        // Encoding waits until the next submit calls resolveCoverPath.
        coverUri = imgUri;
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(coverUri)
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_course_cover_select))
                .into(coverImage);
    }

    /**
     * Builds the create request. The name is required, and the catalog, cover, teacher and
     * semester fields are added only when present; the fixed isInterface and operation fields are
     * always sent.
     */
    private void createCourse() {
        loadingText.setText("正在创建课程");
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();

        Map<String, String> params = new HashMap<>();

        if (StringUtils3.isEmpty(name)) {
            ToastUtils2.showText(this, getString(R.string.course_name_empty));
            return;
        }

        // Unlike clone, restart and edit, create disables the button before waiting for cover
        // encoding, so taps during encoding are ignored too.
        toolbar.getRightAction().setEnabled(false);
        resolveCoverPath(this, coverUri).observe(this, s -> {
            try {
                if (folderId > 0) {
                    params.put("catalogId", folderId + "");
                }

                if (!StringUtils3.isEmpty(s)) {
                    // Despite the key name, the value is the Base64 image text from
                    // resolveCoverPath, not a URL.
                    params.put("coverLandUrl", s + "");
                }
                if (!StringUtils3.isEmpty(name)) {
                    params.put("name", name);
                }
                if (!StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getName())) {
                    params.put("teacher", teacher);
                }
                if (StringUtils2.isNotEmpty(semesterJson)) {
                    params.put("semesterJson", semesterJson );
                }
                params.put("isInterface", "true");
                params.put("opertaion", "createCourse");
                new NetworkBuilder()
                        .withLoader(new CreateCourseLoader(this, this, () -> createCourse()))
                        .withHost(ApiClient.HostType.DEFAULT, ApiHosts.DEFAULT_HOST)
                        .create(CourseApi.class)
                        .createCourseController(params)
                        .observe(this, new CreateCourseObserver2(this));
            } catch (Exception e) {
                e.printStackTrace();
                toolbar.getRightAction().setEnabled(true);
            }

        });
    }

    /**
     * Sends the course id, the new name, the optional cover as destImgUrl and the chosen semester.
     * It reads course.id, so restart mode needs the "course" extra.
     */
    private void restartCourse(){
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();

        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showText(this, getString(R.string.course_name_empty));
            return;
        }

        resolveCoverPath(this, coverUri).observe(this, s -> {
            try {
                toolbar.getRightAction().setEnabled(false);
                Map<String, String> params = new HashMap<>();

                String imageData = s;
                if (!StringUtils3.isEmpty(imageData)) {
                    params.put("destImgUrl", imageData);
                }
                if (!StringUtils3.isEmpty(courseName)) {
                    params.put("courseName", courseName);
                }
                if (!StringUtils3.isEmpty(course.id)) {
                    params.put("courseId", course.id);
                }

                if (StringUtils2.isNotEmpty(semesterJson)) {
                    params.put("semesterJson", semesterJson );
                }

                new NetworkBuilder()
                        .withLoader(new CourseInfoLoader(this, this, () -> restartCourse()))
                        .withHost(ApiClient.HostType.DEFAULT, ApiHosts.DEFAULT_HOST)
                        .create(CourseApi.class)
                        .restartCourse(params)
                        .observe(this, new CreateCourseStatusObserver(this));
            } catch (Exception e) {
                toolbar.getRightAction().setEnabled(true);
                e.printStackTrace();
            }

        });

    }

    /**
     * Saves edits to an existing course. It refuses to send, with a separate toast for each case,
     * when the name or the teacher is empty.
     */
    private void updateCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        if (StringUtils3.isEmpty(name)) {
            ToastUtils2.showText(this, getString(R.string.create_course_tips_noname));

            return;
        }

        if (StringUtils3.isEmpty(teacher)) {
            ToastUtils2.showText(this, getString(R.string.create_course_tips_no_teacher));

            return;
        }
        resolveCoverPath(this, coverUri).observe(this, s -> {
            try {
                toolbar.getRightAction().setEnabled(false);
                Map<String, String> params = new HashMap<>();

                String imageData = s;
                if (!StringUtils3.isEmpty(imageData)) {
                    params.put("coverLandUrl", imageData);
                } else {
                    params.put("coverLandUrl", "noChange");
                }
                if (!StringUtils3.isEmpty(name)) {
                    params.put("name", name);
                }

                // The description goes out under the key "schools" and is always present, as an
                // empty string when blank. handleEditResult later reads course.schools back from
                // the reply.
                params.put("schools", StringUtils3.isEmpty(description) ? "" : description);
                params.put("teachers", teacher);
                params.put("courseId", course.id);
                new NetworkBuilder()
                        .withLoader(new CreateCourseTask(this, this, () -> updateCourse()))
                        .withHost(ApiClient.HostType.DEFAULT, ApiHosts.DEFAULT_HOST)
                        .create(CourseApi.class)
                        .updateCourseCover(params)
                        .observe(this, new CreateCourseObserver(this));
            } catch (Exception e) {
                toolbar.getRightAction().setEnabled(true);
                e.printStackTrace();
            }

        });

    }

    /**
     * The flag sets the layout's visibility, but both branches of the second block leave
     * descriptionEdit itself visible. They either fill it with course.schools and put the cursor
     * at the end, for example at 12 for a 12-character text, or show a grey hint.
     */
    private void setDescriptionVisible(boolean visible) {
        if (visible) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionEdit.setVisibility(View.VISIBLE);

        } else {
            descriptionLayout.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
        }

        if (course != null && !StringUtils3.isBlank(course.schools)) {
            descriptionEdit.setText(course.schools);
            descriptionEdit.setVisibility(View.VISIBLE);
            descriptionEdit.setTextColor(getResources().getColor(R.color.color_333333));
            int cursorPos = StringUtils2.isNotEmpty(descriptionEdit.getText()) ? descriptionEdit.getText().length() : 0;
            descriptionEdit.setSelection(cursorPos);

        } else {
            descriptionEdit.setHintTextColor(getResources().getColor(R.color.color_cccccc));
            descriptionEdit.setHint(getResources().getString(R.string.course_introduce));
            descriptionEdit.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 更新按钮显示内容、按钮颜色
     */
    private void updateSubmitButton() {

        // Only the label depends on mode: a save label for edit, a confirm label otherwise.
        if (mode == MODE_EDIT) {
            toolbar.getRightAction().setText(R.string.course_edit_save);
        } else {
            toolbar.getRightAction().setText(R.string.oprate_ok);
        }

        // The colour is blue while the name has at least one character and grey otherwise. The
        // button stays visible and clickable in both cases, and an empty name is caught by each
        // submit method's toast.
        if (courseNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    private void openAlbum() {
        // Allows one image, cropped at ASPECT_RATIO_X by ASPECT_RATIO_Y with size settings turned
        // off. The pick returns through onActivityResult under REQUEST_ALBUM.
        AlbumSelector.create()
                .setMode(AlbumSelector.MODE_SINGLE)
                .setMaxCount(1)
                .setCropConfig(CropConfig.create(true).setSupportSettingSize(false).setAspectRatioX(ASPECT_RATIO_X).setAspectRatioY(ASPECT_RATIO_Y))
                .launchFromActivity(this, REQUEST_ALBUM);
    }

    private void openCamera() {
        // Opens the in-app camera with fixed capture settings. The result arrives under
        // REQUEST_CAMERA as a JCameraResult in the "data" extra.
        JCameraConfig.JCameraConfigBuilder builder =
                new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    private void showChooseDialog() {
        final ActionSheet cameraDialog = new ActionSheet();
        cameraDialog.init(this, buildChoices());
        cameraDialog.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onItemClick(String choice) {
                // The tapped label is matched against the same string resources that buildChoices
                // used, so the two must stay in step. A choice matching neither label does
                // nothing.
                if (StringUtils3.isEqual(choice,
                        getResources().getString(R.string.choose_camera))) {
                    openCamera();
                } else if (StringUtils3.isEqual(choice,
                        getResources().getString(R.string.choose_pick))) {
                    openAlbum();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        cameraDialog.show(toolbar);
    }

    private List<String> buildChoices() {
        List<String> choices = new ArrayList<>();
        choices.add(getResources().getString(R.string.choose_camera));
        choices.add(getResources().getString(R.string.choose_pick));
        return choices;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results set a cover only when the opt mode is 1 and at least one image uri came
        // back; the first uri is used. Canceled or empty results leave the current cover
        // unchanged.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    if (jCameraResult.getOptMode() == 1) {
                        List<Uri> list = jCameraResult.getImageUris();
                        if (list == null || list.isEmpty()) return;
                        setCoverUri(list.get(0));
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first selected image is used, which matches the single-selection mode
                // set in openAlbum.
                AlbumResult result = AlbumSelector.parseResult(data);
                if (!result.getSelectedList().isEmpty()) {
                    Uri uri = result.getSelectedList().get(0);
                    setCoverUri(uri);
                }
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned course replaces the current one, including its description, and
                // setDescriptionVisible redraws the description field from it.
                Course newCourse = data.getParcelableExtra("course");
                course = newCourse;
                setDescriptionVisible(true);
            }
        } else if (requestCode == REQUEST_TEMPLATE) {
            // A course made from a template is reported straight to this screen's caller with the
            // template page's own data, and this screen closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Rapid repeat taps are dropped. The instrumentation exit call still runs before
        // returning, so enter and exit calls stay paired.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        // The cover area and the cover image both open the camera-or-album sheet and log the same
        // tracking event.
        if (id == R.id.cover) {
            hideKeyboard();
            showChooseDialog();
            CourseMenuTracker.openUploadCourseCover();
        } else if (id == R.id.iv_cover) {
            hideKeyboard();
            showChooseDialog();
            CourseMenuTracker.openUploadCourseCover();
        } else if (id == R.id.iv_delete) {
            // Clearing the name fires courseNameWatcher, which hides this button again and greys
            // out the submit action.
            courseNameEdit.setText("");
        } else if (id == R.id.iv_delete_teacher) {
            teacherEdit.setText("");
        } else if (id == R.id.rl_resource_lib) {
            openResourceLib();
            CourseMenuTracker.openCreateCourseFromTemplate();
        }else if(id == R.id.tv_semester){
            openSemesterPage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openResourceLib() {

        WebViewerParams params = new WebViewerParams();
        // The draft flag picks both the URL builder and the toolbar type. Both builders receive
        // the same fixed id and the draftMode value.
        if (draftMode == 1) {
            params.setUrl(TeachingUrls.mobileIndexWfidUrl("1385", draftMode));
            params.setToolbarType(2);
        } else {
            params.setToolbarType(0);
            params.setUrl(TeachingUrls.mobileIndexUrl("1385", draftMode));
        }
        params.setUseClientTool(0);
        Intent intent = new Intent(CreateCourseActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Started for a result, so a course created from a template comes back under
        // REQUEST_TEMPLATE.
        startActivityForResult(intent, REQUEST_TEMPLATE);
    }

    //跳转学期选择列表页面
    private void openSemesterPage() {

        WebViewerParams params = new WebViewerParams();
        // The current semester JSON is posted back so the page can mark the existing choice.
        // courseId is "0" when there is no course, as in create mode.
        params.setUrl(ApiUrls.semesterListUrl());
        params.setToolbarType(2);
        HashMap<String, String> postFields = new HashMap<>();
        if (StringUtils2.isNotEmpty(semesterJson)) {
            postFields.put("semesterJson", semesterJson );
        }

        postFields.put("courseId", course != null ? course.id : "0");
        params.setPostFields(postFields);
        Intent intent = new Intent(CreateCourseActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Started without a result code. The chosen semester returns as a
        // CXWEB_COURSE_SEMESTER_MANAGE message handled in onReceiveMessage.
        startActivity(intent);
    }

    /**
     * The reply's "content" is itself a JSON text inside data. If it is missing, optString gives
     * "" and parsing it throws. The catch then returns a Course whose fields are left unset.
     */
    private Course parseCourse(String data) {
        Course course = new Course();
        try {
            JSONObject json = new JSONObject(data);
            JSONObject content = new JSONObject(json.optString("content"));
            course.id = content.optString("id");
            course.imageurl = content.optString("imageurl");
            course.name = content.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return course;
    }

    /**
     * Reads the same nested "content" object as parseCourse but maps its clazzId, clazzName and
     * bbsid keys onto the class.
     */
    private Clazz parseClazz(String data) {
        Clazz clazz = new Clazz();
        try {
            JSONObject json = new JSONObject(data);
            JSONObject content = new JSONObject(json.optString("content"));
            clazz.id = content.optString("clazzId");
            clazz.name = content.optString("clazzName");
            clazz.bbsid = content.optString("bbsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * save home resource
     *
     * @param resource
     */
    private void saveHomeResource(Resource resource) {
        // Stores a home-list entry for the current user, keyed by the resource's cataid and key
        // and holding the whole resource as Gson JSON with the current time. BookStorage is then
        // told that its data changed.
        HomeResourceDao dao = new HomeResourceDao(this);
        HomeResource homeResource = new HomeResource();
        homeResource.setUserId(AccountManager.getInstance().getAccount().getUid());
        homeResource.setUpdateTime(System.currentTimeMillis());
        homeResource.setCataid(resource.getCataid());
        homeResource.setKey(resource.getKey());
        Gson gson = GsonProvider.getGson();
        homeResource.setResourceJson(gson.toJson(resource));
        dao.save(homeResource);
        BookStorage.getInstance().notifyChanged();
    }


    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    /**
     * The cpi comes from whichever of Course, Clazz or FolderInfo the contents are, and is empty
     * for any other type. A row is inserted only when none exists yet for this user, cataid, key
     * and cpi, so repeating the call adds no duplicate.
     */
    private void saveResourceLocally(Resource resource) {
        CourseResourceDao resourceDao = CourseResourceDao.getInstance(this);
        String cpi = "";
        Object cnt = resource.getContents();
        if (cnt instanceof Course) {
            cpi = ((Course) cnt).cpi;
        } else if (cnt instanceof Clazz) {
            cpi = ((Clazz) cnt).cpi;
        } else if (cnt instanceof FolderInfo) {
            cpi = ((FolderInfo) cnt).getCpi();
        }
        boolean exist = resourceDao.existsResource(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey(), cpi);
        if (!exist) {
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resourceDao.insertResource(resource);
        }

    }

    /**
     * On status 1 in create mode, the new course is stored locally and on the home list, the
     * course list is refreshed, the course is opened unless draftMode is 1, and the course is
     * announced on LiveDataBus and EventBus. Every success closes the screen after 500 ms. A
     * failure enables the button again and shows the server message.
     */
    private void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            if (mode == MODE_CREATE) {
                Resource resource = (Resource) result.getData();
                saveResourceLocally(resource);
                saveHomeResource(resource);
                MyCourseManager.getInstance().refreshMyCourses(this, this);
                if (draftMode != 1) {
                    new ResourceOpener().openResourceWithLogin(this, this, resource);
                }

                LiveDataBus.getInstance().getOrCreateChannel(CREATE_COURSE_SUCCESS, Resource.class).postValue(resource);
                EventBus.getDefault().post(new ResourceHolder(resource));
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * On success, saves the resource to the home list, refreshes courses and opens the QR code
     * screen for it, then closes this screen after 500 ms. On failure, enables the button again
     * and shows the message.
     */
    private void handleQrCodeResult(Result result) {
        if (result.getStatus() == 1) {
            Resource resource = (Resource) result.getData();
            saveHomeResource(resource);
            MyCourseManager.getInstance().refreshMyCourses(this, this);

            Intent i = new Intent(this, CourseQrCodeActivity.class);
            i.putExtra("resource", resource);
            startActivity(i);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * On success, the typed name and teacher are copied into course first. The server's image URL
     * replaces the old one only when it is non-empty, while schools is always taken from the
     * reply.
     */
    private void handleEditResult(Result result) {
        if (result.getStatus() == 1) {
            course.teacherfactor = teacherEdit.getText().toString();
            course.name = courseNameEdit.getText().toString();
            if (result.getData() != null) {
                Resource resource = (Resource) result.getData();
                if (resource != null && resource.getContents() instanceof Course) {
                    Course tmp = (Course) resource.getContents();
                    if (!StringUtils3.isEmpty(tmp.imageurl)) {
                        course.imageurl = tmp.imageurl;
                    }
                    course.schools = tmp.schools;
                    // Drops cached class data for this course, then posts the course id with its
                    // new name so other screens can update their titles.
                    ClazzRepository.getInstance(this).invalidateCourse(tmp.getId());//courseId

                    EventBus.getDefault().post(new StringPair(tmp.id, course.name));
                }

                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                if (resource != null) {
                    CourseResourceDao dao = new CourseResourceDao(this);
                    dao.updateResource(resource);
                }
                MyCourseManager.getInstance().refreshMyCourses(this, this);

            }
            // The updated course, and the class if one came in, go back to the caller with
            // RESULT_OK. Unlike create and restart, this closes the screen at once.
            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            if (clazz != null) {
                intent.putExtra("clazz", (Parcelable) clazz);
            }
            setResult(RESULT_OK, intent);
            finish();

        } else {
            ToastUtils2.showText(this, result.getMessage());
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * A restart only refreshes the course list and closes after 500 ms. The restarted course
     * itself is not stored here.
     */
    private void handleRestartResult(Result result) {
        if (result.getStatus() == 1) {
            MyCourseManager.getInstance().refreshMyCourses(this, this);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            ToastUtils2.showText(this, result.getMessage());
        }
    }


    private void openIntroEditor() {
        // Passes the current course to the intro editor. The edited course returns under
        // REQUEST_EDIT_INTRO.
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "" when the passed course has no id. Otherwise it builds {id, bbsid, name,
     * course:{data:[{id, name, imageurl, isMirror}]}} with class values from the parameter and
     * course values from this activity's course field.
     */
    private String buildCloneJson(final Clazz clazz, final Course course) {

        if (StringUtils3.isBlank(course.id)) {
            return "";
        }

        final JSONObject json = new JSONObject();
        TaskRunner.runSafely(new ThrowingRunnable() {

            @Override
            public void run() throws Throwable {
                json.put("id", clazz.id);
                json.put("bbsid", clazz.bbsid);
                json.put("name", clazz.name);

                JSONArray curses = new JSONArray();
                JSONObject courseJson = new JSONObject();
                courseJson.put("id", CreateCourseActivity.this.course.id);
                courseJson.put("name", CreateCourseActivity.this.course.name);
                courseJson.put("imageurl", CreateCourseActivity.this.course.imageurl);
                courseJson.put("isMirror", CreateCourseActivity.this.course.isMirror);
                curses.put(courseJson);

                JSONObject conJson = new JSONObject();
                conJson.put("data", curses);

                json.put("course", conJson);
            }
        });

        return json.toString();

    }


    @Override
    public boolean onReceiveMessage(int action, Bundle data) {
        // Messages carry a JSON text under "value". Its typeflag selects the handling, and other
        // types, a missing value or a parse error fall through to super.
        if (data != null) {
            String info = data.getString("value");
            try {
                JSONObject jsonObject = new JSONObject(info);
                String type = jsonObject.optString("typeflag");
                // A course created in a web page is announced on the same channel as a normal
                // creation and opened unless draftMode is 1. The screen closes and the message is
                // consumed even when "info" is absent.
                if (Objects.equals("CXWEB_DATA_CREAT_COURSE", type)) {  //创建课程回调返回的 json
                    JSONObject creatCourseInfo = jsonObject.optJSONObject("info");
                    if (creatCourseInfo != null) {
                        Gson gson = GsonProvider.getGson();
                        Resource resource = gson.fromJson(creatCourseInfo.toString(), Resource.class);
                        LiveDataBus.getInstance().getOrCreateChannel(CREATE_COURSE_SUCCESS, Resource.class).postValue(resource);
                        if (draftMode != 1) {
                            new ResourceOpener().openResourceWithLogin(this, this, resource);
                        }
                    }
                    finish();
                    return true;
                }else if(Objects.equals("CXWEB_COURSE_SEMESTER_MANAGE", type)){   //学期选择列表操作返回数据
                    // Shows the picked semester name when present and keeps the whole info object
                    // as semesterJson for the next create or restart request.
                    JSONObject semesterInfo = jsonObject.optJSONObject("info");
                    if (semesterInfo != null) {
                        String semesterName = semesterInfo.optString("semesterName");
                        if (StringUtils2.isNotEmpty(semesterName)) {
                            semesterText.setText(semesterName);
                        }
                        semesterJson = semesterInfo.toString();

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onReceiveMessage(action, data);
    }

    // 供请求解析类与结果回调类调用
    public static View getLoadingView(CreateCourseActivity activity) {
        return activity.loadingView;
    }

    public static CToolbar getTitleBar(CreateCourseActivity activity) {
        return activity.toolbar;
    }

    /**
     * Each read* method forwards to the private parser of the same kind, so helpers can parse
     * replies with this activity's rules.
     */
    public static Result readResourceResult(CreateCourseActivity activity, String json) {
        return activity.parseResourceResult(json);
    }

    public static Result readCreateResult(CreateCourseActivity activity, String json) {
        return activity.parseCreateResult(json);
    }

    public static Result readClazzResult(CreateCourseActivity activity, String json) {
        return activity.parseClazzResult(json);
    }

    public static Result readResourceData(CreateCourseActivity activity, String json) {
        return activity.parseResourceData(json);
    }

    public static Result readStatusResult(CreateCourseActivity activity, String json) {
        return activity.parseStatusResult(json);
    }

    public static void deliverQrCodeResult(CreateCourseActivity activity, Result result) {
        activity.handleQrCodeResult(result);
    }

    /**
     * Each deliver* method hands a parsed Result to its handle* method, and each of those treats
     * only status 1 as success.
     */
    public static void deliverCreateResult(CreateCourseActivity activity, Result result) {
        activity.handleCreateResult(result);
    }

    public static void deliverEditResult(CreateCourseActivity activity, Result result) {
        activity.handleEditResult(result);
    }

    public static void deliverRestartResult(CreateCourseActivity activity, Result result) {
        activity.handleRestartResult(result);
    }

    @Override
    public void onRestart() {
        // The tracing hooks wrap each super call: begin calls run before it and end calls after,
        // so the timings cover the framework work.
        NBSAppInstrumentation.activityRestartBeginIns(CreateCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateCourseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before super, and onStart also records
        // its end after super.
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateCourseActivity.class.getName());
        super.onStop();
    }


}
