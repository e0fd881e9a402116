package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.list.KeyboardUtils;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

@NBSInstrumented
public class CloudCopyRightActivity extends BaseActivity{

    /**
     * Request code used when starting the editor instance; onActivityResult only rebinds results
     * that carry this code.
     */
    public static final int REQUEST_EDIT_COPY_RIGHT = 37009;
    public NBSTraceUnit _nbs_trace;
    private View loadingView;
    private RoundedImageView logoImage;
    private TextView nameText;
    private TextView schoolText;
    private View userLayout;
    private EditText contentEdit;
    private TextView contentText;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    /**
     * Set once in onCreate from the "edit" extra; showIntro, updateSaveButton and bindData read it
     * to choose between contentEdit and contentText.
     */
    private boolean editMode = false;
    private CloudCopyRightResponse.CopyRight copyRight;
    /**
     * Read from the "token" extra and passed on unchanged to the editor instance.
     */
    private String token;

    /**
     * Attached only to contentEdit, so it fires in edit mode, including for the setText done by
     * showIntro; binding the initial intro therefore already marks the content changed and enables
     * Save.
     */
    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void afterTextChanged(Editable editable) {
            contentChanged = true;
            updateSaveButton(contentChanged);
            checkLength(editable);
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }
    };

    private boolean contentChanged = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            switch (view.getId()){
                case R.id.btnLeft:
                    // The left button goes through onBackPressed, so it also hands the item back
                    // with RESULT_CANCELED.
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                    save();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Trims input longer than 200 characters to its first 200 and shows a toast with the limit.
     * The trimming setText fires the watcher again, but at exactly 200 characters the check fails
     * and the chain stops; pasting to 250 characters ends as 200 with one toast.
     */
    private void checkLength(Editable editable) {

        if(editable.length() > 200){
            showIntro(editable.subSequence(0,200).toString());
            ToastUtils2.showText(this,String.format(getString(R.string.group_interduce_message),200));
        }

    }

    /**
     * Switches between the editable and read-only views; in edit mode the cursor is moved to the
     * end so typing appends to the text.
     */
    private void showIntro(String content) {
        if(editMode){
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.length());
            titleView.setText(R.string.edit_cloud_copy_right);
        }else {
            titleView.setText(R.string.cloud_copy_right);
            contentText.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            contentText.setText(content);
        }
    }


    /**
     * Outside edit mode Save stays hidden and the keyboard is closed. In edit mode Save is always
     * visible: enabled and blue when haveChange is true, disabled and grey otherwise.
     */
    private void updateSaveButton(boolean haveChange) {
        if(!editMode){
            rightButton.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        }else{
            contentChanged = true;
            rightButton.setText(R.string.commen_Save);
            if (haveChange) {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            } else {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
            }
        }
    }

    /**
     * Looks up views and wires listeners; bindData runs last because it writes into the views
     * found here.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);
        userLayout = findViewById(R.id.ll_user);
        schoolText = (TextView) findViewById(R.id.tv_school);
        nameText = (TextView) findViewById(R.id.tv_name);
        logoImage = (RoundedImageView) findViewById(R.id.logo);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(textWatcher);
        contentText = (TextView) findViewById(R.id.tv_content);
        // Tapping the read-only text is the only route into the editor.
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                launchEditor();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        bindData();
    }

    /**
     * Opens an edit-mode copy of this activity only when the current account's puid equals the
     * item's puid; taps from other accounts do nothing. The copy's result arrives in
     * onActivityResult.
     */
    private void launchEditor() {
        if(copyRight != null){
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if(StringUtils3.isEqual(puid,copyRight.getPuid())){
                Intent intent = new Intent(this,CloudCopyRightActivity.class);
                intent.putExtra("copyRight",copyRight);
                intent.putExtra("edit",true);
                intent.putExtra("token",token);
                startActivityForResult(intent,REQUEST_EDIT_COPY_RIGHT);
            }
        }
    }

    private void bindData() {
        if(copyRight == null)return;
        CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
        if(userInfo == null)return;
        nameText.setText(userInfo.getRealname());
        schoolText.setText(userInfo.getSchoolname());
        String url = userInfo.getPhoto();
        CommonUtils2.loadImage(this,url,logoImage, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);

        String content = copyRight.getIntro();
        // Empty intro: the editor gets a hint and an empty field. The viewer gets a placeholder
        // chosen by whether the current account owns the user info (tips1) or not (tips).
        if(StringUtils3.isEmpty(content)){
            if(editMode){
                if(StringUtils3.isEmpty(copyRight.getIntro())){
                    contentEdit.setHint(R.string.cloud_copy_right_edit_tip);
                }
            }else {
                if(StringUtils3.isEmpty(copyRight.getIntro())){
                    String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    if(StringUtils3.isEqual(currentPuid,userInfo.getPuid())){
                        content = getResources().getString(R.string.cloud_copy_right_tips1);
                    }else {
                        content = getResources().getString(R.string.cloud_copy_right_tips);
                    }

                }
             }
        }
        showIntro(content);
    }


    /**
     * Sends the edited text through a client built with the token interceptor, a Gson parser for
     * CloudBaseResponse and the pan base URL.
     */
    private void save() {
        if(copyRight == null)return;
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        // Read once before the call, so the result handler stores exactly the text that was sent,
        // even if the field changes while the request runs.
        final String content = contentEdit.getText().toString();
        try {
            ApiClient.getInstance()
                    .addInterceptors(new Interceptor[]{
                            new TokenInterceptor(),
                    })
                    .setParser(new ResponseParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody body) throws IOException {
                            String raw = body.string();
                            Gson gson = GsonProvider.getGson();
                            return !(gson instanceof Gson) ? gson.fromJson(raw,CloudBaseResponse.class)
                                    : NBSGsonInstrumentation.fromJson(gson,raw,CloudBaseResponse.class);
                        }
                    })
                    .setBaseUrl(PanConfig.panUrl)
                    .create(DalneTiaApi.class)
                    .updateBelongerSelf(copyRight.getObjectid(),copyRight.getPuid(),content)
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {

                            if(resource.isLoading()){
                                loadingView.setVisibility(View.VISIBLE);
                            }else if(resource.isSuccess()){
                                loadingView.setVisibility(View.GONE);
                                handleSaveResult(resource.data,content);
                            }else if(resource.isError()){
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only a non-null response whose result flag is true updates the intro, returns the item with
     * RESULT_OK and closes the editor. Any other response leaves the editor open with no message.
     */
    private void handleSaveResult(CloudBaseResponse result,String content) {
        if(result != null && result.getResult()){
            Intent intent = new Intent();
            copyRight.setIntro(content);
            intent.putExtra("copyRight",copyRight);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit from the launched editor replaces the item and rebinds the views;
        // a RESULT_CANCELED return from back press is ignored.
        if (requestCode == REQUEST_EDIT_COPY_RIGHT && resultCode == Activity.RESULT_OK && data != null ) {
            copyRight = data.getParcelableExtra("copyRight");
            bindData();
        }
    }

    /**
     * Hands the current item back with RESULT_CANCELED, so a caller that checks for RESULT_OK
     * treats leaving by back as no change.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("copyRight",copyRight);
        setResult(Activity.RESULT_CANCELED,intent);
        super.onBackPressed();
    }

    /**
     * Passes every key to the superclass unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudCopyRightActivity.class.getName());
        setContentView(R.layout.activity_cloud_copy_right);
        copyRight = getIntent().getParcelableExtra("copyRight");
        editMode = getIntent().getBooleanExtra("edit",false);
        token = getIntent().getStringExtra("token");
        if(!editMode){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏软键盘
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//若想显示键盘则使用
        }
        super.onCreate(savedInstanceState);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * These lifecycle overrides only wrap the superclass calls in tracing begin and end hooks and
     * add no screen behavior.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudCopyRightActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudCopyRightActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CloudCopyRightActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudCopyRightActivity.class.getName());
        super.onStop();
    }
}
