/*
 * Shows the invite QR code and invite code for a course class, and lets the user share, copy,
 * rename or finish from that screen. onCreate reads the launch extras, which set the mode in
 * `from`, the class and course ids, the name, and an optional ready-made QR code. It fills in ids
 * from the attached resource when the screen was not opened after creating a class. It then starts
 * loading the course for the title, binds the views, and lets initViewData either show the
 * supplied QR code or fetch one over the network. The finish button's action depends on the same
 * `from` mode.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.clipboard.ClipboardHelper;
import app.course.CourseLoader;
import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.popup.model.KeyValue;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.startup.api.AttachmentConverter;
import app.launch.ResourceOpener;
import app.network.api.CourseApi;
import app.base2.util.StringUtils2;
import app.config.ApiHosts;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseQrCodeActivity extends BaseActivity {
    /**
     * Values of the "from" extra; create, join and group each take their own branch in onCreate,
     * initViews, initViewData and the finish click, and any other value is handled like FROM_NONE.
     */
    public static final int FROM_NONE = 0;
    public static final int FROM_CREATE_CLASS = 1;
    public static final int FROM_JOIN_CLASS = 2;
    public static final int FROM_GROUP = 3;

    /**
     * Compared with the "openMode" extra to decide whether finishing a newly created class opens
     * the class task screen.
     */
    public static final int REQUEST_OPEN_CLASS_TASK = 30583;
    /**
     * Request code for the rename screen, matched again in onActivityResult.
     */
    public static final int REQUEST_EDIT_CLASS_NAME = 65280;

    public Resource resource;
    public Button leftButton;
    public Button rightButton;
    public Button finishButton;
    public TextView titleView;
    public TextView inviteCodeView;
    public RelativeLayout containerLayout;
    public ImageView qrCodeView;
    public View loadingView;
    public TextView classNameView, editNameView;
    public TextView createTipView;
    public View editNameLayout;
    public TextView inviteTipsView;

    public String clazzName;

    public int from = FROM_NONE;
    /**
     * Holds -1 when the intent has no "openMode" extra, so it then never equals
     * REQUEST_OPEN_CLASS_TASK.
     */
    public int openMode;
    public String courseId;
    public String clazzId;
    public Course course;
    /**
     * Created when the activity is constructed, so it posts to the main thread, and the download
     * thread uses it to hand bytes back to the UI.
     */
    public Handler handler = new Handler();
    /**
     * Comes from the "ClassQRCode" extra in the create, join and group modes; otherwise it stays
     * null until loadQrCode delivers one.
     */
    public CourseQrCode qrCode;

    public NBSTraceUnit _nbs_trace;

    /**
     * Builds a Result that always keeps the raw text. Empty input returns with no status set. A
     * missing or empty "data" array gives status 0 and a fixed message. Otherwise the first array
     * element is parsed into a CourseQrCode with status 1. A JSON error is printed and leaves only
     * the raw data.
     */
    private Result parseQrCodeResult(String result) {
        Result rs = new Result();
        rs.setRawData(result);
        if (StringUtils3.isEmpty(result))
            return rs;
        try {
            JSONObject object = new JSONObject(result);
            JSONArray array = object.optJSONArray("data");
            if (array == null || array.length() <= 0) {
                rs.setStatus(0);
                rs.setMessage("获取课程二维码出错");
                return rs;
            }

            Gson gson = GsonProvider.get();
            String json = array.get(0).toString();
            CourseQrCode ev = NBSGsonInstrumentation.fromJson(gson, json, CourseQrCode.class);
            rs.setStatus(1);
            rs.setData(ev);
            return rs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Must run before initViewData, which writes to every view bound here. The name views start
     * hidden, and initViewData reveals them only when a class name is known.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(clickListener);

        inviteCodeView = (TextView) findViewById(R.id.tv_invite_code);
        inviteCodeView.setOnClickListener(clickListener);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.loading);
        createTipView = (TextView) findViewById(R.id.tvCreateTip);
        classNameView = (TextView) findViewById(R.id.tvClassName);
        editNameView = (TextView) findViewById(R.id.tvEditName);
        editNameView.setOnClickListener(clickListener);

        classNameView.setVisibility(View.GONE);
        editNameView.setVisibility(View.GONE);

        editNameLayout = findViewById(R.id.rl_edit_class_name);
        // The rename row is shown only in FROM_NONE or an unknown mode.
        if (from == FROM_CREATE_CLASS || from == FROM_JOIN_CLASS || from == FROM_GROUP) {
            editNameLayout.setVisibility(View.GONE);
        } else {
            editNameLayout.setVisibility(View.VISIBLE);
        }
        inviteTipsView = (TextView) findViewById(R.id.tv_invite_tips);

    }

    /**
     * Asks the course API for the invite code of the current courseId and clazzId, with an empty
     * third argument. The observer is tied to this activity's lifecycle, so updates stop once it
     * is destroyed.
     */
    private void loadQrCode() {
        new NetworkBuilder()
                .apiClient(ApiClient.Holder.INSTANCE, ApiHosts.COURSE_HOST)
                .api(CourseApi.class)
                .getInvitationCode(courseId, clazzId, "")
                .observe(this, new Observer<Resource2<DataModel<CourseQrCode>>>() {

                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> response) {
                        // The loading view is visible only while loading. Success and error both
                        // hide it, but only success with a non-null body passes the payload to
                        // setQrCode.
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                DataModel<CourseQrCode> body = response.data;
                                setQrCode(body.getData());
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void buildClazz() {
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        clazz.name = clazzName;
    }

    /**
     * Passes empty strings for the course id and name if loadCourse has not delivered the course
     * yet.
     */
    private void openClassTask() {
        ClassTaskActivity.launchWithName(this, clazzId, course != null ? course.id : "", course != null ? course.name : "", 2);
    }

    /**
     * Reads the class id and name from the resource's JSON content. The caller has already checked
     * that the resource is non-null. Both fields change together only when the id is non-blank.
     * For example, {"clazzName":"A","clazzId":""} leaves them as they were, and so does a parse
     * error.
     */
    private void parseClazzContent() {
        String content = resource.getContent();
        if (StringUtils3.isBlank(content)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            String name = object.optString("clazzName");
            String cId = object.optString("clazzId");
            if (StringUtils3.isBlank(cId)) {
                return;
            }
            clazzName = name;
            clazzId = cId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers make sure qrCode is non-null. The image bytes are fetched on a new thread while the
     * invite code text is set at once on the calling thread.
     */
    private void showInviteQrCode() {
        // Download the QR image off the main thread, then show it without caching
        new Thread() {
            @Override
            public void run() {
                // Checked both before the download and after posting back, so no image load starts
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                try {
                    final byte[] bytes = HttpUtils2.downloadBytes(qrCode.getCls2dbcurl());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Both the disk and memory caches are off, so each call decodes the
                            // freshly downloaded bytes.
                            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
                            Glide.with(CourseQrCodeActivity.this)
                                    .applyDefaultRequestOptions(options)
                                    .load(bytes)
                                    .into(qrCodeView);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        String inviteCode = qrCode.getInvitecode();
        inviteCodeView.setText(inviteCode);
    }

    /**
     * The share button is hidden whenever qrCode is null, and this guard covers any call made
     * while it is still null.
     */
    private void shareQrCode() {
        if (qrCode == null)
            return;
        AttachmentConverter.share(this, course, qrCode);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit instrumentation calls bracket every branch, so a new branch must
            // not return early between them.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                shareQrCode();
            } else if (id == R.id.btn_finish) {
                // After creating a class, the new id and name are posted on the default EventBus
                // as a KeyValue before the screen either moves on to the class task or closes.
                if (from == FROM_CREATE_CLASS) {
                    EventBus.getDefault().post(new KeyValue(clazzId, clazzName));
                    if (openMode == REQUEST_OPEN_CLASS_TASK) {
                        openClassTask();
                    } else {
                        CourseQrCodeActivity.this.finish();
                    }
                } else if (from == FROM_JOIN_CLASS || from == FROM_GROUP) {
                    buildClazz();
                } else {
                    // In FROM_NONE mode, finishing opens the resource, and that call also closes
                    // this screen.
                    openResource();
                }
            } else if (id == R.id.tv_invite_code) {
                copyInviteCode();
            } else if (id == R.id.tvEditName) {
                startCreateClass();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Chooses the content by mode. Create and join/group modes show the QR code passed in the
     * intent and hide sharing when there is none. Every other mode fetches the code through
     * loadQrCode. The class name views appear only when clazzName is non-empty.
     */
    private void initViewData() {
        inviteTipsView.setText(getResources().getString(R.string.class_code));
        if (from == FROM_CREATE_CLASS) {
            if (!StringUtils2.isEmpty(clazzName)) {
                titleView.setText(clazzName);
            }
            if (qrCode != null) {
                showInviteQrCode();
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            titleView.setText(clazzName);
            createTipView.setText(R.string.create_class_success);
            if (!StringUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);

            }
        } else if (from == FROM_JOIN_CLASS || from == FROM_GROUP) {
            // Join and group modes replace the class-code label and the title with fixed text.
            // loadCourse skips the title in these modes so that it stays.
            inviteTipsView.setText("邀请码： ");
            titleView.setText("群组");
            if (qrCode != null) {
                showInviteQrCode();
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }

            createTipView.setText(R.string.create_course_group_success);
            if (!StringUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        } else {
            loadQrCode();
            if (!StringUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void copyInviteCode() {
        // Copies whatever the invite code view currently shows.
        ClipboardHelper.from(this).setClip(ClipData.newPlainText(null, inviteCodeView.getText().toString()));
        ToastUtils2.show(this, R.string.copy_tip);
    }

    private void startCreateClass() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        // Falls back to courseId if the course has not been delivered by loadCourse yet.
        bundle.putString("courseid", course != null ? course.id : courseId);
        bundle.putString("clazzid", clazzId);
        bundle.putString("clazzname", clazzName);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS_NAME);
    }

    /**
     * The screen finishes right after handing the resource to the opener, so the back button does
     * not return here.
     */
    private void openResource() {
        ResourceOpener opener = new ResourceOpener();
        opener.openResourceWithLogin(this, this, resource);
        finish();
    }

    /**
     * On delivery it keeps the course for sharing, renaming and the class task launch, and sets
     * the title to the course name except in join and group modes. A null course changes nothing.
     */
    private void loadCourse() {
        CourseLoader.load(this, courseId, this, new Observer<Course>() {

            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    CourseQrCodeActivity.this.course = course;
                    if (from != FROM_JOIN_CLASS && from != FROM_GROUP) {
                        titleView.setText(CourseQrCodeActivity.this.course.name);
                    }
                }
            }
        });
    }

    /**
     * Applies a rename only when the rename screen returns RESULT_OK with a non-null "clazz". Just
     * the two views are updated; clazzName keeps its earlier value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_CLASS_NAME && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Clazz clazz = data.getParcelableExtra("clazz");
                if (clazz != null) {
                    editNameView.setText(clazz.name);
                    titleView.setText(clazz.name);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseQrCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_qr_code);
        Intent intent = getIntent();
        if (intent != null) {
            // `from` falls back to FROM_NONE when the extra is missing, and the class fields and
            // QR code are read only in the create, join and group modes.
            resource = intent.getParcelableExtra("resource");
            from = intent.getIntExtra("from", FROM_NONE);
            openMode = intent.getIntExtra("openMode", -1);
            if (from == FROM_CREATE_CLASS || from == FROM_JOIN_CLASS || from == FROM_GROUP) {
                clazzId = intent.getStringExtra("clazzid");
                courseId = intent.getStringExtra("courseid");
                clazzName = intent.getStringExtra("clazzName");
                qrCode = intent.getParcelableExtra("ClassQRCode");
            }
        }
        // Outside create mode, a resource with content supplies the course id through its contents
        // and may supply the class id and name through parseClazzContent. This overrides any
        // course id read from the intent.
        if (from != FROM_CREATE_CLASS) {
            if (resource != null && !StringUtils3.isEmpty(resource.getContent())) {
                courseId = ((Course) resource.getContents()).id;
                parseClazzContent();
            }
        }
        if (StringUtils2.isEmpty(courseId)) {
            finish();
        }
        // initViews has to run before initViewData, because initViewData uses the views it binds.
        loadCourse();
        initViews();
        initViewData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Called with the network result. A non-null code is stored, displayed and makes sharing
     * available, and null hides the share button.
     */
    private void setQrCode(CourseQrCode code) {
        if (code != null) {
            qrCode = code;
            showInviteQrCode();
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in the instrumentation's begin and end
        // hooks for that stage.
        NBSAppInstrumentation.activityRestartBeginIns(CourseQrCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseQrCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {

        // Reports the start before super.onStart, and onStop likewise reports the stop before
        // calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseQrCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseQrCodeActivity.class.getName());
        super.onStop();
    }
}
