/*
 * Runs a form screen where the user enters a subject name and an optional teacher, picks a cover
 * image from the camera or the album, and then submits a multipart form that creates a course
 * subject on the server. The `type` intent extra decides which submit path the toolbar's right
 * action takes. Paths that need local resources read the DAO on a worker thread, build a JSON
 * array, and post back through `mainHandler`. Every submit path waits for `uploadCoverImage`
 * before building the form and posting it through the view model. `handleCreateResponse` then
 * syncs the new resource, saves it locally, opens it, and closes the screen 600 ms later.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.CreateSubjectViewModel;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import async.Async;
import async.Work;
import app.net.Resource2;
import errors.ErrorMessages;
import app.list.KeyboardUtils;
import app.base2.util.StringUtils2;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.cloud.audio.CloudResourceSaver;
import app.cloud.audio.FileSelection;
import app.launch.ResourceCache2;
import app.launch.ResourceOpener;
import course.resource.store.ResourceDao;
import app.image3.VideoUploadHelper;
import app.options.ActionSheet;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One `onClick` serves the cover and delete views registered in `initViews`. The fields below are
 * filled from the intent in `onCreate` and read across the submit paths, so their values must be
 * set before any submission starts.
 */
@NBSInstrumented
public class CreateSubjectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the `type` intent extra. `submitByType` checks the first, second and fourth
     * explicitly. Any other value, including `TYPE_NOTE_COLLECTION`, goes to the note branch.
     */
    public static final int TYPE_NEW_COMPOSITION = 30720;   //新建专题
    public static final int TYPE_FROM_NOTE = 30721;         //从笔记创建
    public static final int TYPE_NOTE_COLLECTION = 30722;   //笔记收藏集
    public static final int TYPE_FROM_COLLECTION = 30723;   //从收藏集创建
    /**
     * Set once in `onCreate` and defaults to `TYPE_NEW_COMPOSITION` when the extra is absent. It
     * is read by `initViews` for the title, by `submitByType` for dispatch, by `saveResource` for
     * the cfid, and by `handleCreateResponse` for the tip text.
     */
    public int type;

    // 数据传递
    public static final String KEY_NAME = "name";
    /**
     * Together with `KEY_NAME`, this is the link key of every entry that `buildResourceJson` and
     * `buildNoteJsonArray` put into the jsontext array.
     */
    public static final String KEY_LINK = "link";
    /**
     * `KEY_FLAG` and `KEY_NOTE_FOLDER_ID` form the single object that `submitNoteFromFolder` sends
     * in place of a list of resources.
     */
    public static final String KEY_FLAG = "flag";
    public static final String KEY_NOTE_FOLDER_ID = "noteFolderId";
    /**
     * Only written for `ResWeb` entries that carry a source config, which is serialized to a JSON
     * string with Gson.
     */
    public static final String KEY_DESCRIPTION = "description";
    /**
     * Doubles as the intent extra key read in `onCreate`. A non-blank value routes note
     * submissions through `submitInstantNoteWithOptionalTitle`.
     */
    public static final String KEY_JSON_TEXT = "jsontext";

    /**
     * Request codes handed to the camera and album launchers, and matched again in
     * `onActivityResult` to tell the two results apart.
     */
    public static final int REQUEST_CODE_CAMERA = 30465; // 相机
    public static final int REQUEST_CODE_ALBUM = 30466; // 相册
    public static final int REQUEST_CODE_CROP = 30468; // 图片裁剪

    /**
     * Passed as `maxPx` in the camera crop config. The album crop config does not receive it.
     */
    public static final int MAX_CROP_PIXELS = 1024; // 裁剪图片的最大像素值

    /**
     * Created while the activity is constructed, so it posts to the main looper. Worker threads
     * use it to return to the UI, and `handleCreateResponse` uses it to delay `finish`.
     */
    public Handler mainHandler = new Handler();

    /**
     * View references bound in `initViews`. Each delete button is visible only while its text
     * field is non-empty.
     */
    public CToolbar toolbar;
    public EditText courseNameEdit;
    public EditText teacherEdit;
    public View coverView;
    public ImageView coverImage;
    public View loadingView;
    public TextView loadingText;
    public ImageView deleteCourseButton;
    public ImageView deleteTeacherButton;

    /**
     * Comes from the intent and is replaced by "-1" in `onCreate` when empty. It is sent as the
     * cfid form field and passed through `Long.parseLong` in the resource loaders and in
     * `saveResource`, so it must hold a number.
     */
    public String folderId;
    /**
     * When non-empty, `handleCreateResponse` saves the result through `CloudResourceSaver` under
     * this id instead of calling `uploadResourceInfo`.
     */
    public String folderResId;
    /**
     * Intent title that is sent as a form part in the note, self-built and collection submissions.
     * `submitCreateSubject` does not send it.
     */
    public String title;
    /**
     * Prebuilt jsontext from the intent. Only the note branch of `submitByType` reads it.
     */
    public String jsonText;
    public RxPermissions presenter;
    public CreateSubjectViewModel viewModel;
    public File tempFile;
    /**
     * Stays null until `showCoverPreview` runs. A null value makes `uploadCoverImage` emit null,
     * so no `coverLandUrl` part is added to the form.
     */
    public Uri coverUri;
    public File outputFile;
    public NBSTraceUnit traceUnit;

    /**
     * The left action closes the screen. The right action submits, and `refreshRightAction` makes
     * it clickable only while the name field has text.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                CreateSubjectActivity.this.finish();
            } else if (actionView == toolbar.getRightAction()) {
                //创建专题，提交课程专题信息
                submitByType();
            }
        }
    };

    /**
     * All of the work happens after the text changes, so a programmatic `setText("")` from the
     * delete button also hides the button and refreshes the submit action.
     */
    public TextWatcher teacherTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String teacher = editable.toString();
            // An empty teacher hides its clear button. The teacher field does not affect whether
            // the submit action can be clicked.
            if (StringUtils3.isEmpty(teacher)) {
                deleteTeacherButton.setVisibility(View.GONE);
            } else {
                deleteTeacherButton.setVisibility(View.VISIBLE);
            }
            refreshRightAction();
        }
    };
    /**
     * Drives both the name clear button and, through `refreshRightAction`, whether the submit
     * action can be clicked.
     */
    public TextWatcher courseNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String courseName = editable.toString();
            if (StringUtils3.isEmpty(courseName)) {
                deleteCourseButton.setVisibility(View.GONE);
            } else {
                deleteCourseButton.setVisibility(View.VISIBLE);
            }
            refreshRightAction();
        }
    };

    /**
     * Parses the created resource's content JSON for a URL and the `appname` title, then starts
     * `SubjectActivity` with both as extras. Malformed JSON is only logged, and in that case no
     * screen opens.
     */
    private void openSubject(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.optString("");
            // `replaceAll` treats "mooc_" as a regex and removes every occurrence, so
            // "a/mooc_1/mooc_2" becomes "a/1/2". A URL that contains "mooc" without the underscore
            // is left as it is.
            if (url.contains("mooc")) {
                url = url.replaceAll("mooc_", "");
            }
            String title = jsonObject.optString("appname");
            Intent data = new Intent(this, SubjectActivity.class);
            data.putExtra("title", title);
            data.putExtra("", url);
            startActivity(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. It is called before submitting, before
     * showing the picker and before finishing, so the keyboard does not overlap the sheet or
     * outlive the screen.
     */
    private void hideKeyboard() {
        KeyboardUtils.hide(getCurrentFocus());
    }

    /**
     * Reached from `submitNoteFromFolder`. An empty name shows a toast and stops. Otherwise the
     * name and teacher are captured now, and the form is built only after the cover value arrives.
     * It is posted with the `instantSubject_note` operation through `postCreateSubject`.
     */
    private void submitInstantNote(String json) {
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showToast(this, "");
        } else {
            LiveData<String> uriLiveData = uploadCoverImage(this, coverUri);
            // The observer is tied to this activity's lifecycle, so the form is built only while
            // the screen is at least started. Each value posted by `uploadCoverImage` triggers one
            // build and one post.
            uriLiveData.observe(this, coverUrl -> {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                try {
                    // The cover and teacher parts are optional. Empty values are left out of the
                    // form instead of being sent blank.
                    if (!StringUtils3.isEmpty(coverUrl)) {
                        builder.addFormDataPart("coverLandUrl", coverUrl);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.addFormDataPart("teachers", teacher);
                    }
                    builder.addFormDataPart("jsontext", json);
                    builder.addFormDataPart("name", courseName);
                    builder.addFormDataPart("type", "");
                    builder.addFormDataPart("specialType", "");
                    builder.addFormDataPart("isInterface", "true");
                    builder.addFormDataPart("title ", title);
                    builder.addFormDataPart("opertaion", "instantSubject_note");
                    postCreateSubject(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Must run after `setContentView` and after `type` is read, because the toolbar title depends
     * on `type`. The final `refreshRightAction` starts the submit action unclickable, since the
     * name field starts empty.
     */
    private void initViews() {
        toolbar = findViewById(R.id.viewTitleBar);
        if (type == TYPE_NEW_COMPOSITION) {
            toolbar.setTitle(getString(R.string.new_composition));
        } else {
            toolbar.setTitle("");
        }
        toolbar.setOnActionClickListener(toolbarActionListener);

        courseNameEdit = findViewById(R.id.et_course_name);
        // Gives the name field initial focus, because it is the only field required for
        // submission.
        courseNameEdit.requestFocus();

        teacherEdit = findViewById(R.id.et_teacher);
        teacherEdit.addTextChangedListener(teacherTextWatcher);
        courseNameEdit.addTextChangedListener(courseNameTextWatcher);

        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);

        coverImage = findViewById(R.id.iv_cover);

        loadingView = findViewById(R.id.loading_transparent);
        // `loadingText` belongs to the loading overlay. The post methods show the overlay and set
        // this text while a request is running.
        loadingText = loadingView.findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.GONE);
        deleteCourseButton = findViewById(R.id.iv_delete);
        deleteTeacherButton = findViewById(R.id.iv_delete_teacher);
        deleteTeacherButton.setOnClickListener(this);
        deleteCourseButton.setOnClickListener(this);

        deleteCourseButton.setVisibility(View.GONE);
        deleteTeacherButton.setVisibility(View.GONE);
        refreshRightAction();
    }

    /**
     * Used when a non-blank `jsonText` came in the intent. It builds the same form as
     * `submitInstantNote`, but adds the title only when it is non-empty and posts through
     * `postInstantNote`, which calls `saveSubject` rather than `createSubject`.
     */
    private void submitInstantNoteWithOptionalTitle(String json) {
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showToast(this, "");
        } else {

            LiveData<String> uriLiveData = uploadCoverImage(this, coverUri);
            uriLiveData.observe(this, coverUrl -> {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                try {
                    if (!StringUtils3.isEmpty(coverUrl)) {
                        builder.addFormDataPart("coverLandUrl", coverUrl);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.addFormDataPart("teachers", teacher);
                    }
                    builder.addFormDataPart("jsontext", json);
                    builder.addFormDataPart("name", courseName);
                    builder.addFormDataPart("type", "");
                    builder.addFormDataPart("specialType", "");
                    builder.addFormDataPart("isInterface", "true");
                    if (!StringUtils3.isEmpty(title)) {
                        builder.addFormDataPart("title ", title);
                    }
                    builder.addFormDataPart("opertaion", "instantSubject_note");
                    postInstantNote(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * The items come from `buildChooseOptions`, and the selection is mapped back by comparing its
     * text with the same string resources. The two places must therefore use identical labels.
     * Cancelling does nothing, and the sheet is anchored to the toolbar.
     */
    private void showChooseImageDialog() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setItems(this, buildChooseOptions());
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String cmd) {
                if (StringUtils3.isEqual(cmd, getResources().getString(R.string.choose_camera))) {
                    openCamera();
                } else if (StringUtils3.isEqual(cmd, getResources().getString(R.string.choose_pick))) {
                    openAlbum();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        actionSheet.show(toolbar);
    }

    /**
     * Receives the JSON array built by `submitCollectionResources`. It adds cfid and the
     * `instantSubject_selfbuilt` operation, then posts through `postCreateSubject`.
     */
    private void submitSelfBuiltSubject(String json) {
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showToast(this, "");
        } else {

            LiveData<String> uriLiveData = uploadCoverImage(this, coverUri);
            uriLiveData.observe(this, coverUrl -> {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                try {
                    if (!StringUtils3.isEmpty(coverUrl)) {
                        builder.addFormDataPart("coverLandUrl", coverUrl);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.addFormDataPart("teachers", teacher);
                    }
                    builder.addFormDataPart("jsontext", json);
                    builder.addFormDataPart("name", courseName);
                    builder.addFormDataPart("type", "");
                    builder.addFormDataPart("specialType", "");
                    builder.addFormDataPart("isInterface", "true");
                    builder.addFormDataPart("title", title);
                    builder.addFormDataPart("cfid", folderId);
                    builder.addFormDataPart("opertaion", "instantSubject_selfbuilt");
                    postCreateSubject(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    }

    /**
     * A 5:3 crop ratio shared by the album crop in `openAlbum` and the camera crop in
     * `openCamera`. Both fields are mutable statics, so a change affects every later picker
     * launch.
     */
    public static int aspectX = 5;
    public static int aspectY = 3;

    /**
     * Opens the album for a single image with a fixed-ratio crop and no size setting. The result
     * comes back to `onActivityResult` under `REQUEST_CODE_ALBUM`.
     */
    private void openAlbum() {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(1)
                .setCropConfig(CropConfig.create(true).setSupportSettingSize(false).setAspectRatioX(aspectX).setAspectRatioY(aspectY))
                .launchFromActivity(this, REQUEST_CODE_ALBUM);
    }

    /**
     * Receives the JSON array built by `submitLocalResources`. It adds cfid and the
     * `instantSubject_collection` operation, then posts through `postCreateSubject`.
     */
    private void submitCollectionSubject(String json) {
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showToast(this, "");
        } else {

            LiveData<String> uriLiveData = uploadCoverImage(this, coverUri);
            uriLiveData.observe(this, coverUrl -> {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                try {
                    if (!StringUtils3.isEmpty(coverUrl)) {
                        builder.addFormDataPart("coverLandUrl", coverUrl);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.addFormDataPart("teachers", teacher);
                    }
                    builder.addFormDataPart("jsontext", json);
                    builder.addFormDataPart("name", courseName);
                    builder.addFormDataPart("type", "");
                    builder.addFormDataPart("specialType", "");
                    builder.addFormDataPart("isInterface", "true");
                    builder.addFormDataPart("title", title);
                    builder.addFormDataPart("cfid", folderId);
                    builder.addFormDataPart("opertaion", "instantSubject_collection");
                    postCreateSubject(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    }

    /**
     * Called from `initViews` and from both text watchers. Only the name length matters: typing
     * "A" gives length 1 and the action becomes clickable, while clearing it back to length 0
     * makes the action unclickable again.
     */
    private void refreshRightAction() {

        toolbar.getRightAction().setActionText(R.string.oprate_ok);

        // 设置状态
        if (courseNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(false);
        }
    }

    // 根据类型来创建不同的课程专题
    private void submitByType() {
        // The keyboard is hidden first, so the loading overlay and the toasts that follow are not
        // covered.
        hideKeyboard();
        // `TYPE_NEW_COMPOSITION` goes to `submitCreateSubject`, `TYPE_FROM_NOTE` to
        // `submitLocalResources`, and `TYPE_FROM_COLLECTION` to `submitCollectionResources`. Every
        // other type uses `jsonText` when it is non-blank, and otherwise falls back to
        // `submitNoteFromFolder`.
        if (type == TYPE_NEW_COMPOSITION) {
            submitCreateSubject();
        } else if (type == TYPE_FROM_NOTE) {
            submitLocalResources();
        } else {
            if (type == TYPE_FROM_COLLECTION) {
                // 从收藏集
                submitCollectionResources();
            } else {

                // 从笔记
                if (!StringUtils3.isBlank(jsonText)) {
                    submitInstantNoteWithOptionalTitle(jsonText);
                } else {
                    submitNoteFromFolder();
                }
            }
        }
    }

    /**
     * The only path that sends no jsontext. It posts the name, cfid (which may be the "-1"
     * default), the optional cover and teacher, and the `createSubject` operation.
     */
    private void submitCreateSubject() {
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils3.isEmpty(courseName)) {
            ToastUtils2.showToast(this, "");
        } else {

            LiveData<String> uriLiveData = uploadCoverImage(this, coverUri);
            uriLiveData.observe(this, coverUrl -> {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                try {
                    if (!StringUtils3.isEmpty(coverUrl)) {
                        builder.addFormDataPart("coverLandUrl", coverUrl);
                    }
                    if (!StringUtils3.isEmpty(teacher)) {
                        builder.addFormDataPart("teachers", teacher);
                    }
                    builder.addFormDataPart("cfid", folderId);
                    builder.addFormDataPart("name", courseName);
                    builder.addFormDataPart("type", "");
                    builder.addFormDataPart("specialType", "");
                    builder.addFormDataPart("isInterface", "true");
                    builder.addFormDataPart("opertaion", "createSubject");
                    postCreateSubject(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    }

    /**
     * Configures the camera to crop at the same 5:3 ratio, capped at `MAX_CROP_PIXELS`. The
     * capture type and status values are passed as given, and the result returns under
     * `REQUEST_CODE_CAMERA`.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cropConfig = new JCameraConfig.CutImageConfig();
        cropConfig.aspectX = aspectX;
        cropConfig.aspectY = aspectY;
        cropConfig.maxPx = MAX_CROP_PIXELS;
        builder.withCutImageConfig(cropConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraActivity.start(this, builder.build(), REQUEST_CODE_CAMERA);
    }

    /**
     * The list order sets the order of the sheet. The labels must match the strings that
     * `showChooseImageDialog` compares against.
     */
    private List<String> buildChooseOptions() {
        List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.choose_camera));
        result.add(getResources().getString(R.string.choose_pick));
        return result;
    }

    /**
     * With folderId "42", this sends an array holding one object whose flag is "1" and whose
     * noteFolderId is "42". A blank folderId sends the empty placeholder. A JSON failure sends
     * null.
     */
    private void submitNoteFromFolder() {
        String noteJsonPlaceHolder = "";
        if (!StringUtils3.isBlank(folderId)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FLAG, "1");
                jsonObject.put(KEY_NOTE_FOLDER_ID, folderId);
                jsonArray.put(jsonObject);
                noteJsonPlaceHolder = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                noteJsonPlaceHolder = null;
            }
        }
        submitInstantNote(noteJsonPlaceHolder);
    }

    /**
     * Runs on a new thread because it makes DAO queries. It lists the resources in folderId for
     * the current account and emits first-level items directly. Each folder entry expands into one
     * object holding its name and a "second-level" array of its own first-level items. Only one
     * level of folders is walked.
     */
    private void submitLocalResources() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> list = ResourceDao.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(), Long.parseLong(folderId));
                List<Resource> resourceList = filterClassifiedResources(list);
                List<Resource> folderList = filterUnclassifiedResources(list);

                JSONArray jsonArray = new JSONArray();
                // 处理一级目录的资源
                for (Resource resource : resourceList) {
                    JSONObject object = buildResourceJson(resource);
                    if (object != null) {
                        jsonArray.put(object);
                    }
                }

                // 处理二级目录的资源
                for (Resource folder : folderList) {
                    // Only entries that convert to `FolderInfo` are expanded. The folder's own
                    // cfid selects its children in the second query.
                    Object entity = ResourceClassBridge.toObjectByCataid(folder);
                    if (entity instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) entity;
                        List<Resource> secondLevelList = ResourceDao.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(), folderInfo.getCfid());
                        List<Resource> filtedList = filterClassifiedResources(secondLevelList);
                        JSONArray array = new JSONArray();
                        for (Resource resource : filtedList) {
                            JSONObject object = buildResourceJson(resource);
                            if (object != null) {
                                array.put(object);
                            }
                        }
                        // `resultObject` stays null when the folder has no mappable children, so
                        // empty folders are omitted. A folder "Math" with two notes becomes one
                        // object named Math that holds a two-element "second-level" array.
                        JSONObject resultObject = null;
                        try {
                            if (array.length() > 0) {
                                resultObject = new JSONObject();
                                resultObject.put("name", folderInfo.getFolderName());
                                resultObject.put("second-level", array);
                            }
                            if (resultObject != null) {
                                jsonArray.put(resultObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                try {
                    // The JSON is handed back to the main thread because the submit method reads
                    // the EditTexts and calls `LiveData.observe`, which must run on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitCollectionSubject(jsonArray.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the same two-level array as `submitLocalResources` from the DAO on a worker thread,
     * but passes the result to `submitSelfBuiltSubject`.
     */
    private void submitCollectionResources() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> list = ResourceDao.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(), Long.parseLong(folderId));
                List<Resource> resourceList = filterClassifiedResources(list);
                List<Resource> folderList = filterUnclassifiedResources(list);

                JSONArray jsonArray = new JSONArray();
                // 处理一级目录的资源
                for (Resource resource : resourceList) {
                    JSONObject object = buildResourceJson(resource);
                    if (object != null) {
                        jsonArray.put(object);
                    }
                }

                // 处理二级目录的资源
                for (Resource folder : folderList) {
                    Object entity = ResourceClassBridge.toObjectByCataid(folder);
                    if (entity instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) entity;
                        List<Resource> secondLevelList = ResourceDao.getInstance(context).listByCfid(AccountManager.getInstance().getCurrentAccount().getUid(), folderInfo.getCfid());
                        List<Resource> filtedList = filterClassifiedResources(secondLevelList);
                        JSONArray array = new JSONArray();
                        for (Resource resource : filtedList) {
                            JSONObject object = buildResourceJson(resource);
                            if (object != null) {
                                array.put(object);
                            }
                        }
                        JSONObject resultObject = null;
                        try {
                            if (array.length() > 0) {
                                resultObject = new JSONObject();
                                resultObject.put("name", folderInfo.getFolderName());
                                resultObject.put("second-level", array);
                            }
                            if (resultObject != null) {
                                jsonArray.put(resultObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitSelfBuiltSubject(jsonArray.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Closing through the toolbar and the delayed close after success both pass through here, so
     * the keyboard is dismissed on every exit.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * The camera branch does not check `resultCode`. It relies on a `JCameraResult` in the "data"
     * extra, acts only when `getOptMode()` is 1, and previews the first image URI. The album
     * branch needs `RESULT_OK` and a non-empty selection and also uses the first item. Other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data == null) {
                return;
            }
            JCameraResult cameraResult = data.getParcelableExtra("data");
            if (cameraResult == null) {
                return;
            }
            if (cameraResult.getOptMode() == 1) {
                List<Uri> uris = cameraResult.getImageUris();
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                showCoverPreview(uris.get(0));
            }

            return;
        }
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                AlbumResult albumResult = AlbumSelector.parseResult(data);
                if (!albumResult.getSelectedList().isEmpty()) {
                    showCoverPreview(albumResult.getSelectedList().get(0));
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tracing enter and exit calls wrap the switch, so every click is recorded whichever
        // branch runs.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.cover:
                hideKeyboard();
                showChooseImageDialog();
                break;
            // The cover container and the cover image share one handler, and both open the image
            // picker.
            case R.id.iv_cover:
                hideKeyboard();
                showChooseImageDialog();
                break;
            // Clearing the text fires the matching watcher, which hides this button and refreshes
            // the submit action.
            case R.id.iv_delete:
                courseNameEdit.setText("");
                break;
            case R.id.iv_delete_teacher:
                teacherEdit.setText("");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The order matters: the content view comes before the view lookups, and the intent extras and
     * the folderId default come before `initViews`, which reads `type`. The view model comes from
     * `ViewModelProviders`, so it is the same instance after a configuration change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateSubjectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_subject);
        presenter = new RxPermissions(this);
        viewModel = ViewModelProviders.of(this).get(CreateSubjectViewModel.class);
        // read params
        Intent params = getIntent();
        if (params != null) {
            type = params.getIntExtra("type", TYPE_NEW_COMPOSITION);
            folderId = params.getStringExtra("folderId");
            folderResId = params.getStringExtra("folderResId");
            title = params.getStringExtra("title");
            jsonText = params.getStringExtra(KEY_JSON_TEXT);
        }

        // A missing or empty folderId becomes "-1", so the cfid form parts get a value and
        // `Long.parseLong` yields -1 instead of failing.
        if (StringUtils3.isEmpty(folderId)) {
            folderId = "-1";
        }

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Keeps the resources whose cataid equals the single folder category compared here. The
     * loaders use the result to find folders to expand.
     */
    private List<Resource> filterUnclassifiedResources(List<Resource> list) {
        List<Resource> result = new ArrayList<>();

        for (Resource resource : list) {
            if (StringUtils3.isEqual(resource.getCataid(), "")) {
                result.add(resource);
            }
        }
        return result;
    }

    /**
     * A null or empty list gives "[]". Each note becomes an object with name and link. A JSON
     * failure partway through returns null instead of a partial array.
     */
    private String buildNoteJsonArray(List<NoteInfo> list) {
        if (list == null || list.isEmpty()) {
            return "[]";
        }
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (NoteInfo noteInfo : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CreateSubjectActivity.KEY_NAME, noteInfo.getTitle());
                jsonObject.put(CreateSubjectActivity.KEY_LINK, noteInfo.getUrl());
                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 过滤出存在于资源一级目录的资源
     */
    private List<Resource> filterClassifiedResources(List<Resource> source) {
        List<Resource> result = new ArrayList<>();
        for (Resource resource : source) {
            // A resource passes if its cataid equals any of these seven values. Everything else is
            // dropped before `buildResourceJson` runs.
            if (StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")) {
                result.add(resource);
            }
        }

        return result;
    }

    /**
     * Produces the cover value without a network request. A null URI posts null at once. Otherwise
     * a worker thread compresses the image to a temporary path and base64-encodes that file. A
     * failed compression or a null `CallData` posts null. `postValue` lets a value be set from any
     * thread, and it reaches observers on the main thread.
     */
    private LiveData<String> uploadCoverImage(Context context, Uri uri) {
        MediatorLiveData<String> uriLiveData = new MediatorLiveData<>();
        if (uri == null) {
            uriLiveData.postValue(null);
        } else {
            Context appContext = context.getApplicationContext();
            LiveData<CallData<String>> base64LiveData = Async.newThreadTask(new Work<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    String tmp = ImageUtils.compressUri(appContext, uri);
                    String base64 = null;
                    if (StringUtils2.isNotEmpty(tmp)) {
                        base64 = VideoUploadHelper.encodeFileToBase64(tmp);
                    }
                    return base64;
                }
            }).execute();
            uriLiveData.addSource(base64LiveData, new Observer<CallData<String>>() {
                @Override
                public void onChanged(@Nullable CallData<String> callData) {
                    String base64 = callData != null ? callData.getData() : null;
                    uriLiveData.postValue(base64);
                }
            });
        }

        return uriLiveData;
    }

    /**
     * Runs on a worker thread and does nothing if the account already stores a resource with the
     * same cataid and key. Otherwise it assigns the owner, the next order and a cfid: -1 for note
     * types, or the parsed folderId, so "12" under `TYPE_NEW_COMPOSITION` gives 12. It then saves
     * the resource and refreshes the resource cache on the main thread.
     */
    private void saveResource(Resource resource) {
        CreateSubjectActivity activity = this;
        new Thread() {
            @Override
            public void run() {
                ResourceDao resourceStore = ResourceDao.getInstance(activity);
                if (!resourceStore.exists(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey())) {
                    resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                    int nextOrder = resourceStore.nextOrder();
                    resource.setOrder(nextOrder);
                    long cid = (type == TYPE_FROM_NOTE || type == TYPE_NOTE_COLLECTION)
                            ? -1 : Long.parseLong(folderId);
                    resource.setCfid(cid);
                    resourceStore.save(resource);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceCache2.getInstance().refresh(activity, false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Observes `saveSubject`. The loading state shows the overlay, success hands the response to
     * `handleCreateResponse`, and an error hides the overlay and shows a user-facing message. The
     * callback dereferences the emitted value directly, so it expects a non-null value.
     */
    private void postInstantNote(MultipartBody body) {
        LiveData<Resource2<SubjectResponse<Resource>>> liveData = viewModel.saveSubject(body);
        liveData.observe(this, new Observer<Resource2<SubjectResponse<Resource>>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse<Resource>> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText("正在创建专题中...");
                } else {
                    if (resource.isSuccess()) {
                        handleCreateResponse(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showMessage(CreateSubjectActivity.this, ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    /**
     * Maps the resource by the runtime class of its converted entity. Unknown classes return null,
     * which callers skip. An exception after some fields are set returns the partly filled object
     * rather than null.
     */
    @Nullable
    private JSONObject buildResourceJson(Resource resource) {
        JSONObject jsonObject = new JSONObject();
        try {
            Object entity = ResourceClassBridge.toObjectByCataid(resource);
            if (entity instanceof AppInfo) {
                AppInfo info = (AppInfo) entity;
                jsonObject.put(CreateSubjectActivity.KEY_NAME, info.getName());
                jsonObject.put(CreateSubjectActivity.KEY_LINK, info.getUrl());
            } else if (entity instanceof RssChannelInfo) {
                RssChannelInfo info = (RssChannelInfo) entity;
                jsonObject.put(CreateSubjectActivity.KEY_NAME, info.getChannel());
                // One of two cataid values chooses the np or the rss form of the link, with the
                // channel UUID filling the %s. Any other cataid leaves the entry with a name only.
                if (resource.getCataid().equals("")) {
                    jsonObject.put(CreateSubjectActivity.KEY_LINK, String.format("http://portal.example/webapp/scribe/index?skey=%s&stype=np", info.getUuid()));
                } else if (resource.getCataid().equals("")) {
                    jsonObject.put(CreateSubjectActivity.KEY_LINK, String.format("http://portal.example/webapp/scribe/index?skey=%s&stype=rss", info.getUuid()));
                }
            } else if (entity instanceof ResWeb) {
                ResWeb webInfo = (ResWeb) entity;
                jsonObject.put(CreateSubjectActivity.KEY_NAME, webInfo.getResTitle());
                jsonObject.put(CreateSubjectActivity.KEY_LINK, webInfo.getResUrl());
                if (webInfo.getSourceConfig() != null) {
                    jsonObject.put(CreateSubjectActivity.KEY_DESCRIPTION, GsonProvider.get().toJson(webInfo.getSourceConfig()));
                }
            } else if (entity instanceof ResTopic) {
                ResTopic topicInfo = (ResTopic) entity;
                jsonObject.put(CreateSubjectActivity.KEY_NAME, topicInfo.getTitle());
                jsonObject.put(CreateSubjectActivity.KEY_LINK, topicInfo.getShareUrl());
            } else if (entity instanceof ResNote) {
                ResNote noteInfo = (ResNote) entity;
                jsonObject.put(CreateSubjectActivity.KEY_NAME, noteInfo.getTitle());
                jsonObject.put(CreateSubjectActivity.KEY_LINK, noteInfo.getShareUrl());
            } else {
                jsonObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same handling as `postInstantNote`, but the request goes through the view model's
     * `createSubject`.
     */
    private void postCreateSubject(MultipartBody body) {
        LiveData<Resource2<SubjectResponse<Resource>>> liveData = viewModel.createSubject(body);
        liveData.observe(this, new Observer<Resource2<SubjectResponse<Resource>>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse<Resource>> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText("正在创建专题中...");
                } else {
                    if (resource.isSuccess()) {
                        handleCreateResponse(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showMessage(CreateSubjectActivity.this, ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    /**
     * `coverUri` is stored before the image loads, so the next submission uses the latest pick
     * even if Glide fails to display it. The placeholder shows until the bitmap arrives.
     */
    private void showCoverPreview(Uri uri) {
        coverUri = uri;
        com.bumptech.glide.Glide.with(this).asBitmap().load(uri).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_course_cover_select)).into(coverImage);
    }

    /**
     * A result of 1 means success. The steps run in order: sync the new resource remotely, save it
     * locally, open it, record the view, show a tip, and schedule `finish`. Any other result shows
     * the error message and keeps the form open for another try. The overlay is hidden in both
     * cases.
     */
    private void handleCreateResponse(SubjectResponse<Resource> response) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            Resource resource = response.getData();
            // A non-empty `folderResId` saves through `CloudResourceSaver` under that id.
            // Otherwise the raw response is sent to the self-subject endpoint with folderId.
            if (StringUtils2.isNotEmpty(folderResId)) {
                notifyResourceSaved(resource, folderResId);
            } else {
                // 将课程专题上传给Server
                uploadResourceInfo(resource, response.getRawData(), folderId);
            }
            saveResource(resource);

            // 打开新建的课程专题
            openSubject(resource.getContent());

            ResourceOpener.recordResourceView(getApplicationContext(), resource);
            // `TYPE_NEW_COMPOSITION` with a `folderResId` shows the create tip, and the note types
            // show the note tip. Everything else, including `TYPE_NEW_COMPOSITION` without
            // `folderResId`, shows the server's message.
            if (type == TYPE_NEW_COMPOSITION && StringUtils2.isNotEmpty(folderResId)) {
                ToastUtils2.showMessage(this, getString(R.string.create_subject_tip));
            } else {
                //  笔记笔记收藏集创建课程专题提示语
                if (type == TYPE_FROM_NOTE || type == TYPE_NOTE_COLLECTION) {
                    ToastUtils2.showMessage(this, getString(R.string.note_create_subject_tip));
                } else {
                    // 提示语
                    ToastUtils2.showMessage(this, response.getMsg());
                }
            }

            // The 600 ms delay lets the tip and the newly started subject screen appear before
            // this activity closes.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 600);
        } else {
            ToastUtils2.showMessage(this, response.getErrorMsg());
        }
    }

    /**
     * Posts a `FileSelection` event on the default EventBus whatever result or message the save
     * returns, so subscribers hear about both success and failure.
     */
    private void notifyResourceSaved(Resource resource, String id) {
        CloudResourceSaver.getInstance(this).saveResourceById(CreateSubjectActivity.this, resource, id, new CloudResourceSaver.SaveCallback() {
            @Override
            public void onSaveResult(int result, String msg) {
                FileSelection selection = new FileSelection();
                EventBus.getDefault().post(selection);
            }
        });
    }

    /**
     * The account ids are read on the calling thread, and the request runs on a worker thread.
     * `optInt` gives 0 when `_source_` is missing, so cfid "-1" with no source builds the URL from
     * "-1" and "0". The raw response is posted as a UTF-8 "resinfo" part, and any exception is
     * caught and ignored.
     */
    private void uploadResourceInfo(Resource resource, String resInfo, String cfid) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        ResourceDao resourceDao = ResourceDao.getInstance(this);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(resource.getContent());
                    int sId = json.optInt("_source_");
                    String url = ApiUrls.buildSelfSubjectUrl(uid, puid, cfid + "", sId + "");
                    MultipartEntity multipartEntity = new MultipartEntity();
                    multipartEntity.addPart("resinfo", new StringBody(resInfo, Charset.forName("UTF-8")));
                    String result = HttpUtils2.postMultipart(url, multipartEntity);
                    if (!StringUtils3.isEmpty(result)) {
                        JSONObject jsonRes = new JSONObject(result);
                        int code = jsonRes.optInt("result");
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Delegates every key to the superclass. No key is intercepted here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only wrap the superclass calls with begin and end tracing hooks, and
     * add no behaviour of their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateSubjectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateSubjectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Start and stop report the activity's visibility to the application state monitor around the
     * superclass calls.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateSubjectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateSubjectActivity.class.getName());
        super.onStop();
    }

}
