/*
 * Shows and edits one class's settings: its name, invite code, whether joining by invite code,
 * review and leaving are allowed, a WeiXin push switch, and a QR-code dialog. onCreate reads the
 * Clazz, Course and ClassManageInfo from the launching intent and finishes at once if any is
 * absent. It then binds the views, fills them from classInfo and fetches the push setting,
 * attaching switch listeners only afterwards so the initial setChecked calls send no requests.
 * Each switch toggle sends one request; successful saves update classInfo and set dataChanged, and
 * back or swipe-to-close then returns the updated classInfo as RESULT_OK. Class-name changes
 * arrive through EventBus while the activity is registered, between bindData and onDestroy.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.WeiXinSetting;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.course.ChapterNavigator;
import app.qrcode.QrCodeDialog;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.classtask.ClassNameChangedEvent;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级管理-班级信息
 */
@NBSInstrumented
public class ClassManageInfoActivity extends BaseActivity {
    /**
     * Request code (65024) used when this screen opens CreateClassActivity in startCreateClass.
     */
    public static final int REQUEST_CODE = 0xFE00;
    private Button btnLeft, btnRight;
    private TextView tvTitle, tvEdit, tvQrCode, tvClassName;
    private ImageView ivQrCode;
    private SwitchButton sbAllJoin, sbLookup, sbExitClass,sbOpenWeiXin;
    private View progressWait;
    private View llQrCode;
    private View rlTopContainer;
    private TextView tvTopClassName, tvClassQrCode;
    /**
     * Settings model received in the intent; the toggle handlers flip its flags after successful
     * saves, and it is sent back as the result extra.
     */
    private ClassManageInfo classInfo;
    /**
     * Its name is replaced in place by editClassName when a matching rename event arrives.
     */
    private Clazz clazz;//当前操作的班级对象
    private Course course;
    /**
     * Cached after the first successful fetch so loadQrCode can reopen the dialog without another
     * request.
     */
    private CourseQrCode qrCode;
    /**
     * Kept across calls so showQrDialog can reshow the same dialog and editClassName can update
     * its class name.
     */
    private QrCodeDialog dialog;
    public NBSTraceUnit traceUnit;
    /**
     * Set true by any successful save; it decides whether onBackPressed and onSwipeToCloseBefore
     * hand classInfo back.
     */
    private boolean dataChanged = false;


    /**
     * Callers must put parcelables under "class", "course" and "classInfo" in bundleToGo, or
     * onCreate finishes immediately. When something was saved, the edited classInfo comes back to
     * the caller under requestCode.
     */
    public static void start2(Activity context, Bundle bundleToGo, int requestCode) {
        Intent intent = new Intent(context, ClassManageInfoActivity.class);
        intent.putExtras(bundleToGo);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Starts the tracing session; every exit path below, including the early finish, closes it
        // with activityCreateEndIns.
        NBSTraceEngine.startTracing(ClassManageInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_info);
        // Stops before any view is bound or EventBus registration happens, so later methods can
        // assume clazz, course and classInfo are non-null.
        if (!readIntentData()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        bindViews();
        bindData();
        // Runs before initListener; sbOpenWeiXin gets its own listener only in bindWeiXinSetting,
        // once the response arrives.
        loadWeiXinSetting();
        // Listeners are attached after bindData sets the switches, so those initial setChecked
        // calls trigger no toggle requests.
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in bindData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClassManageInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassManageInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassManageInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassManageInfoActivity.class.getName());
        super.onStop();
    }

    /**
     * Returns false when there is no extras bundle or any of the three parcelables is missing; for
     * example, a bundle with class and course but no classInfo yields false.
     */
    private boolean readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        classInfo = bundle.getParcelable("classInfo");
        if (clazz == null || course == null || classInfo == null) {
            return false;
        }
        return true;
    }

    private void bindViews() {
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        tvTitle = findViewById(R.id.tvTitle);
        tvClassName = findViewById(R.id.tvClassName);
        tvEdit = findViewById(R.id.tvEdit);
        tvQrCode = findViewById(R.id.tvQRCode);
        ivQrCode = findViewById(R.id.ivQRCode);
        sbAllJoin = findViewById(R.id.sbAllJoin);
        sbOpenWeiXin=findViewById(R.id.sbOpenWeiXin);
        sbLookup = findViewById(R.id.sbLookup);
        sbExitClass = findViewById(R.id.sbExitClass);
        progressWait = findViewById(R.id.pbWait);
        // The spinner, the QR section and the top class banner all start hidden; the toggles show
        // and hide progressWait around their requests.
        progressWait.setVisibility(View.GONE);
        llQrCode = findViewById(R.id.ll_qr_code);
        llQrCode.setVisibility(View.GONE);
        tvTopClassName = (TextView) findViewById(R.id.tvTopClassName);
        tvClassQrCode = (TextView) findViewById(R.id.tvClassQrcode);
        rlTopContainer = findViewById(R.id.rlTopContainer);
        rlTopContainer.setVisibility(View.GONE);
    }

    private void bindData() {
        // Registered here rather than at the start of onCreate, so it happens only after
        // readIntentData succeeded; onDestroy unregisters.
        EventBus.getDefault().register(this);
        tvTitle.setText(R.string.class_manager_class_info);

        tvEdit.setText(classInfo.getClazzName());
        tvQrCode.setText(classInfo.getClsInviteCode());
        // Each flag counts as on only when it equals 1; for example, review 1 checks sbLookup,
        // while 0 leaves it unchecked.
        sbAllJoin.setChecked(classInfo.getEnableInvitecode() == 1);
        sbLookup.setChecked(classInfo.getReview() == 1);
        sbExitClass.setChecked(classInfo.getIsretire() == 1);
        // The share button is configured but left hidden.
        btnRight.setVisibility(View.GONE);
        btnRight.setText(R.string.class_manager_activity_report);
        btnRight.setTextColor(Color.parseColor("#0099FF"));

        tvTopClassName.setText(classInfo.getClazzName());
        tvClassQrCode.setText(classInfo.getClsInviteCode());

    }

    private void loadWeiXinSetting(){
        // Fetches the class config for clazz.id, observed with this activity as lifecycle owner.
        // Only a success with non-null data binds the switch; loading and error leave sbOpenWeiXin
        // unchecked and without a listener.
        ApiClient.getInstance().baseUrl("https://mobile.example/").create(CourseApi.class).getClassConfig(clazz.id).observe(this, new Observer<Resource2<Data<WeiXinSetting>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<WeiXinSetting>> resource) {
                if (resource.isLoading()) {
                } else if (resource.isSuccess()) {
                    if(resource.data!=null&&resource.data.getData()!=null){
                        bindWeiXinSetting(resource.data.getData());
                    }
                } else if (resource.isError()) {
                }
            }
        });
    }

    private void bindWeiXinSetting(WeiXinSetting weiXinSetting) {
        // Checked only when a config exists and pushToWeixin is exactly 1; a null config or any
        // other value leaves it off.
        if(weiXinSetting.getConfig()!=null
                &&weiXinSetting.getConfig().getPushToWeixin()==1){
            sbOpenWeiXin.setChecked(true);
        }else {
            sbOpenWeiXin.setChecked(false);
        }
        // Set after setChecked so restoring the server value does not send an update back.
        sbOpenWeiXin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                updateWeiXinPush(checked);
            }
        });
    }

    /**
     * Sends 1 or 0 with the class id and the current account's puid. The switch keeps its new
     * position whatever the answer; only a toast reports the outcome, showing msg for result 1 and
     * errorMsg otherwise.
     */
    private void updateWeiXinPush(boolean isChecked) {

        ApiClient.getInstance().baseUrl("https://mobile.example/").create(CourseApi.class).setPushToWeixin(clazz.id,
                isChecked?1:0,
                AccountManager.getInstance().getCurrentAccount().getPuid()).
                observe(this, new Observer<Resource2<Data<WeiXinSetting>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<WeiXinSetting>> resource) {
                if (resource.isLoading()) {
                } else if (resource.isSuccess()) {
                    if(resource.data!=null){
                        if(resource.data.getResult()==1){
                            ToastUtils2.show(ClassManageInfoActivity.this,resource.data.getMsg());
                        }else {
                            ToastUtils2.show(ClassManageInfoActivity.this,resource.data.getErrorMsg());
                        }
                    }
                } else if (resource.isError()) {
                }
            }
        });

    }

    /**
     * Reuses the cached qrCode when present. Otherwise it requests the invitation code for this
     * course and class and shows the dialog through setQrCode when the payload is non-null;
     * loading and error states show nothing.
     */
    private void loadQrCode() {
        if (qrCode != null) {
            showQrDialog();
            return;
        }
        new NetworkBuilder().build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .getInvitationCode(course.id, clazz.id, "")
                .observe(this, new Observer<Resource2<DataModel<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                        if (resource.isLoading()) {
                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getData() != null) {
                                setQrCode(resource.data.getData());
                            }
                        } else if (resource.isError()) {
                        }
                    }
                });
    }

    /**
     * Turns raw JSON into result: the first element of the "data" array is parsed as CourseQrCode
     * and status is set to 1. An absent or empty array sets status 0 with an error message, while
     * blank raw data or malformed JSON leave result unchanged.
     */
    private void parseQrResult(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only index 0 is read; any further array entries are ignored.
                String dataStr = jsonArray.get(0).toString();
                CourseQrCode qrCode=GsonProvider.getGson().fromJson(dataStr, CourseQrCode.class);
                result.setStatus(1);
                result.setData(qrCode);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache is filled before showQrDialog runs because a newly built dialog reads qrCode.
     */
    private void setQrCode(CourseQrCode qrCode) {
        this.qrCode = qrCode;
        showQrDialog();
    }


    /**
     * Downloads the invite-code image off the main thread, then posts to ivQrCode so Glide runs on
     * the UI thread. Disk and memory caches are skipped, so each call displays the freshly
     * downloaded bytes; any failure is printed and the image stays as it was.
     */
    private void showQrCodeImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final byte[] bytes = HttpUtils2.downloadBytes(classInfo.getClsInviteCodeImg());
                    ivQrCode.post(new Runnable() {
                        @Override
                        public void run() {
                            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
                            Glide.with(ClassManageInfoActivity.this).applyDefaultRequestOptions(options).load(bytes).into(ivQrCode);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * An existing hidden dialog is reshown with the current class id and name but keeps its
     * earlier QR code and course. With no dialog, or one that is already showing, a new dialog is
     * built from qrCode, course and clazz.
     */
    private void showQrDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.setClazzId(clazz.id);
            dialog.setClazzName(clazz.name);
            dialog.show();
        } else {
            dialog = new QrCodeDialog(this);
            dialog.setQrCode(qrCode);
            dialog.setClazzId(clazz.id);
            dialog.setClazzName(clazz.name);
            dialog.setCourse(course);
            dialog.setCourseName(course.name);
            dialog.show();
        }

    }


    /**
     * Builds the list URL from the class id, the current puid and the course id, and opens it
     * through ChapterNavigator.
     */
    private void shareClass() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String link = ApiUrls.ktListUrl(clazz.id, puid, course.id);
        ChapterNavigator.getInstance().open((Context) ClassManageInfoActivity.this, "", 2, link);
    }

    /**
     * Opens the viewer at index 0 on a one-item list holding the invite-code image URL.
     */
    private void showInviteCodeImage() {
        List<TopicImage> list = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(classInfo.getClsInviteCodeImg());
        list.add(topicImage);
        TopicImageViewerActivity.startWithItems(this, list, 0, false);
    }

    private void initListener() {
        btnLeft.setOnClickListener(new ButtonClickListener());
        btnRight.setOnClickListener(new ButtonClickListener());
        tvEdit.setOnClickListener(new ButtonClickListener());
        ivQrCode.setOnClickListener(new ButtonClickListener());
        rlTopContainer.setOnClickListener(new ButtonClickListener());
        // Long-pressing the invite code copies it and confirms with a toast; returning true marks
        // the event as consumed.
        tvQrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                StringUtils3.copyToClipboard(ClassManageInfoActivity.this, classInfo.getClsInviteCode());
                ToastUtils2.showText(ClassManageInfoActivity.this, "邀请码已复制到粘贴板");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        // Each listener ignores the checked argument; the toggles derive the new value by
        // inverting classInfo, so the model rather than the switch decides what is sent.
        sbAllJoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                toggleInviteCodeEnabled();
            }
        });
        sbLookup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                toggleReview();
            }
        });
        sbExitClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                toggleRetire();
            }
        });
    }

    @NBSInstrumented
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.tvEdit:
                case R.id.ivQRCode:
                    // these views have no click action
                    break;
                case R.id.btnRight:
                    shareClass();
                    break;
                // Tapping the top banner opens the QR dialog, fetching the code first if it is not
                // cached.
                case R.id.rlTopContainer:
                    loadQrCode();
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Inverts the stored flag: enableInvitecode 0 sends 1, and any other value sends 0. The parser
     * is built with a callback that calls this method again. On success the new value is written
     * to classInfo before handleSaveResult checks status; errors only hide the spinner.
     */
    private void toggleInviteCodeEnabled() {
        final int enable = classInfo.getEnableInvitecode() == 0 ? 1 : 0;
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this,
                () -> toggleInviteCodeEnabled()) {
            @Override
            public CourseBaseResponse parseContent(String content) throws IOException {
                // Parses the body into CourseBaseResponse through a TypeToken.
                return (CourseBaseResponse) GsonFactory.fromJson(content, new TypeToken<CourseBaseResponse>() {
                }.getType());
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .getInviteCode(clazz.id, enable)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            progressWait.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            progressWait.setVisibility(View.GONE);
                            classInfo.setEnableInvitecode(enable);
                            handleSaveResult(resource.data);
                        } else if (resource.isError()) {
                            progressWait.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 是否允许审核
    private void toggleReview() {
        // review 0 sends 1, otherwise 0. classInfo changes only in handleReviewSaved and only when
        // the server reports status true; for example, 0 sends 1, then status true sets review to
        // 1.
        final int review = classInfo.getReview() == 0 ? 1 : 0;
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this,
                () -> toggleReview()) {
            @Override
            public CourseBaseResponse parseContent(String content) throws IOException {
                return (CourseBaseResponse) GsonFactory.fromJson(content, new TypeToken<CourseBaseResponse>() {
                }.getType());
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .updateClassState(course.id, clazz.id, review)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            progressWait.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            progressWait.setVisibility(View.GONE);
                            handleReviewSaved(resource.data);
                        } else if (resource.isError()) {
                            progressWait.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 是否允许退出
    private void toggleRetire() {
        // Same inversion as toggleReview, applied to isretire; here the body is parsed with the
        // shared Gson instance and the class literal.
        final int retire = classInfo.getIsretire() == 0 ? 1 : 0;
        new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this,
                () -> toggleRetire()) {
            @Override
            public CourseBaseResponse parseContent(String content) throws IOException {
                return GsonProvider.getGson().fromJson(content, CourseBaseResponse.class);
            }
        }).build(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .updateRetire(course.id, clazz.id, retire)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            progressWait.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            progressWait.setVisibility(View.GONE);
                            handleRetireSaved(resource.data);
                        } else if (resource.isError()) {
                            progressWait.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Without a successful save no result is set, so the caller receives the platform default
        // RESULT_CANCELED.
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("classInfo", classInfo);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onSwipeToCloseBefore() {
        // Mirrors onBackPressed so that swipe-to-close also returns the edited classInfo when
        // something was saved.
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("classInfo", classInfo);
            setResult(RESULT_OK, data);
        }
        super.onSwipeToCloseBefore();
    }

    /**
     * Only a true status marks the data as changed; otherwise the server message is shown. The
     * invite-code flag in classInfo was already updated by the caller.
     */
    private void handleSaveResult(CourseBaseResponse data) {
        if (data.isStatus()) {
            dataChanged = true;
            ToastUtils2.showToast(this, "设置成功");
        } else {
            ToastUtils2.showToast(this, data.getMsg());
        }
    }

    private void handleReviewSaved(CourseBaseResponse data) {
        if (data.isStatus()) {
            dataChanged = true;
            // Flips review from its pre-request value, which matches what toggleReview sent; for
            // example, 1 sent 0, and 1 becomes 0 here.
            classInfo.setReview(classInfo.getReview() == 0 ? 1 : 0);
            ToastUtils2.showToast(this, "设置成功");
        } else {
            ToastUtils2.showToast(this, data.getMsg());
        }
    }

    private void handleRetireSaved(CourseBaseResponse data) {
        if (data.isStatus()) {
            dataChanged = true;
            // Flips isretire from its pre-request value, matching the value toggleRetire sent.
            classInfo.setIsretire(classInfo.getIsretire() == 0 ? 1 : 0);
            ToastUtils2.showToast(this, "设置成功");
        } else {
            ToastUtils2.showToast(this, data.getMsg());
        }
    }

    /**
     * Opens CreateClassActivity under REQUEST_CODE, prefilled with the course id, the class id,
     * the current clazz.name and a title string.
     */
    private void startCreateClass(String className) {
        Intent intent = new Intent(ClassManageInfoActivity.this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Delivered on the main thread by EventBus; blank names and events for other classes are
     * ignored. A match renames clazz in place, updates the top banner and, if the QR dialog is
     * visible, its class name too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent event) {
        String modifyClazzId = event.getClassId();
        String modifyClazzName = event.getClassName();
        if (StringUtils3.isBlank(modifyClazzName))
            return;
        if(StringUtils3.isEqual(modifyClazzId,clazz.id)){
            clazz.name=modifyClazzName;
            tvTopClassName.setText(clazz.name);
            if (dialog!=null
                    &&dialog.isShowing()){
                dialog.setClazzName(clazz.name);
            }
        }
    }

}
