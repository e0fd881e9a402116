/*
 * Shows OCR-recognized text in a field the user can copy, forward, edit, or replace with a new
 * photo. Raw OCR JSON arrives either in the RECEIVE_CONTENT extra at creation or from
 * ImageProcessor after CameraActivity returns. Both routes go through showRecognizedText, which
 * joins the recognized lines. Forwarding posts the text to GroupTopicApi. A successful reply's
 * data.url and data.logo become an AttWebPage that AttachmentConverter receives as source type 25.
 * The field is focusable only while editing, and a layout listener switches editing off once the
 * keyboard looks hidden.
 */
package com.elnoren.mobile.recognition;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.ocr.ui.camera.CameraActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.startup.api.AttachmentConverter;
import group.circle.api.GroupTopicApi;
import app.core.feature.group.parser.OcrApi;
import app.core.feature.image.ImagePathProvider;
import app.core.feature.image.ImageProcessor;
import app.clipboard.ClipboardHelper;
import app.cache.store.Logger2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecognitionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for CameraActivity. onActivityResult compares against it to pick out the
     * camera's result.
     */
    public static final int REQUEST_CAMERA = 1;

    /**
     * Intent extra key holding raw OCR JSON. handleIntent reads it and passes it to
     * showRecognizedText.
     */
    public static final String RECEIVE_CONTENT = "receive_content";

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View titleBar;

    public EditText editContent;
    public TextView tvStartCamera;
    public RelativeLayout copyLayout;
    public RelativeLayout forwardLayout;
    public RelativeLayout editLayout;
    public ImageView copyIcon;
    public ImageView forwardIcon;
    public ImageView editIcon;
    public NBSTraceUnit traceUnit;

    /**
     * Stores the text on the clipboard as plain text labelled "text", then confirms with a toast.
     */
    private void copyText(String text) {
        ClipboardHelper.from(this)
                .setClip(ClipData.newPlainText("text", text));
        ToastUtils2.show(this, "复制成功");
    }

    /**
     * The input is raw OCR JSON. Each words_result entry is appended with a trailing newline, so
     * entries "ab" and "cd" give "ab\ncd\n". Any exception, such as bad JSON or a null
     * words_result list, is caught and printed, and the field keeps its previous text.
     */
    private void showRecognizedText(String result) {
        Logger2.getLogger().error("识别的文字:    " + result);
        try {
            WordBean wordBean = OcrApi.parseResult(result, WordBean.class);
            List<WordBean.WordsResultBean> words_result = wordBean.getWords_result();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < words_result.size(); i++) {
                stringBuilder.append(words_result.get(i).getWords() + "\n");
            }
            editContent.setText(stringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void forwardText(String text) {
        // The custom parser reads the body once as a string. A non-empty body is stored as raw
        // data and DataParser sets its status. An empty body yields a Result with no raw data and
        // no status set here.
        LiveData<Resource2<Result>> imageRecognitionResult =
                ApiClient.getInstance().parser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        Result result = new Result();
                        String rawData = responseBody.string();
                        if (!StringUtils3.isEmpty(rawData)) {
                            result.setRawData(rawData);
                            DataParser.parseResultStatus(RecognitionActivity.this, result);
                        }
                        return result;
                    }
                }).baseUrl("https://appswh.elnoren.com/")
                        .service(GroupTopicApi.class)
                        .addLiteracyContent(AccountManager.getInstance().getCurrentAccount().getPuid(), text);
        // The activity is the lifecycle owner, so the observer only runs while the screen is
        // active and is removed when the screen is destroyed.
        imageRecognitionResult.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result2Resource) {
                // Loading and failed states return silently. The wrapper itself is assumed
                // non-null.
                if (result2Resource.isLoading() || !result2Resource.isSuccess()) {
                    return;
                }
                Result result = result2Resource.data;
                // Only status 1, as set by DataParser from the raw reply, leads to forwarding. Any
                // other status ends without feedback.
                if (result.getStatus() == 1) {
                    String rawData = result.getRawData();
                    try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        // getJSONObject and getString throw JSONException when "data", "url" or
                        // "logo" is missing, and the catch below handles that. The emptiness check
                        // covers keys that are present but blank.
                        String url = jsonObject.getJSONObject("data").getString("url");
                        String logo = jsonObject.getJSONObject("data").getString("logo");
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(logo)) {
                            return;
                        }
                        AttWebPage attWebPage = new AttWebPage();
                        attWebPage.setTitle("文字识别结果");
                        attWebPage.setLogo(logo);
                        attWebPage.setUrl(url);
                        RecognitionActivity.forwardWebPage(RecognitionActivity.this, attWebPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //设置内容是否可编辑
    private void setEditable(boolean editable) {
        // Both focus flags change together, so a disabled field cannot regain focus by touch
        // either.
        editContent.setFocusable(editable);
        editContent.setFocusableInTouchMode(editable);
        if (editable) {
            // Enabling gives focus, puts the cursor at the start, and opens the keyboard.
            // Disabling does not hide the keyboard itself.
            editContent.requestFocus();
            // 将光标定位到文字最前面
            editContent.setSelection(0);
            // 调出软键盘
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editContent, 0);
        }
    }

    private void handleIntent() {
        // Runs after initViews, because showRecognizedText writes into editContent.
        String content = getIntent().getStringExtra(RECEIVE_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            showRecognizedText(content);
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBar);
        leftButton = titleBar.findViewById(R.id.btnLeft);
        rightButton = titleBar.findViewById(R.id.btnRight);
        titleView = titleBar.findViewById(R.id.tvTitle);
        titleView.setText("文字识别结果");
        rightButton.setText("");
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recognition_finish, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        initTitleBar();
        editContent = findViewById(R.id.edt_content);
        editContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the view tree, not only when the keyboard opens or
                // closes.
                Rect r = new Rect();
                //r填充为当前Window的可视区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取整个的高度，DecorView将整个Window界面包含进来，这里height就是整个窗口的高度
                int height = getWindow().getDecorView().getRootView().getHeight();
                //高度之差就是软键盘的高度
                int heightDifference = height - r.bottom;
                //高度差<=200时，认为软键盘已收起
                if (heightDifference <= 200) {
                    // For example, a root height of 1920 with a visible bottom of 1120 gives 800,
                    // so editing stays on. When the keyboard closes the bottom returns toward
                    // 1920, the difference falls to 200 or less, and the field becomes
                    // non-focusable.
                    setEditable(false); //不可编辑
                }
            }
        });
        tvStartCamera = findViewById(R.id.tv_start_camera);
        copyLayout = findViewById(R.id.rl_copy);
        forwardLayout = findViewById(R.id.rl_forword);
        editLayout = findViewById(R.id.rl_edit);
        copyIcon = findViewById(R.id.iv_copy);
        forwardIcon = findViewById(R.id.iv_forword);
        editIcon = findViewById(R.id.iv_edit);
        // Must come last, because it dereferences the title-bar buttons and layouts bound above.
        initListener();
    }

    private void initListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        tvStartCamera.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * The output path comes from ImagePathProvider. onActivityResult asks the same provider again
     * to find the captured file, so both lookups have to resolve to the same path.
     */
    private void startCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImagePathProvider.getOutputFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera request is handled. A cancelled capture or any other request
        // leaves the current text unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ImageProcessor.process(this,
                    ImagePathProvider.getOutputFile(getApplicationContext()).getAbsolutePath(), new ImageProcessor.ResultCallback2() {
                        @Override
                        public void onResult(String result) {
                            // The recognized JSON goes through the same display path as the
                            // RECEIVE_CONTENT extra.
                            showText(RecognitionActivity.this, result);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Read and trimmed once before dispatch, so text made only of whitespace counts as empty
        // for copy and forward.
        String content = editContent.getText().toString().trim();

        int id = v.getId();
        if (id == R.id.btnLeft) {
            // The back button and the finish button both simply close the screen.
            finish();
        } else if (id == R.id.tv_start_camera) {
            startCamera();
        } else if (id == R.id.btnRight) {
            finish();
        } else if (id == R.id.rl_copy) {
            if (TextUtils.isEmpty(content)) {
                ToastUtils2.show(RecognitionActivity.this, "文字为空");
                // The exit mark is called before each early return so that every enter call is
                // paired with an exit.
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            copyText(content);
        } else if (id == R.id.rl_forword) {
            if (TextUtils.isEmpty(content)) {
                ToastUtils2.show(RecognitionActivity.this, "文字为空");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            forwardText(content);
        } else if (id == R.id.rl_edit) {
            // Uses the untrimmed length, so a field holding only whitespace can still be edited.
            // An empty field cannot.
            if (editContent.length() > 0) {
                setEditable(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RecognitionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognition_text);
        initViews();
        // Runs after initViews, because filling the text needs editContent to be bound.
        handleIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Static bridge used by the camera callback to reach the private showRecognizedText on the
     * given instance.
     */
    public static void showText(RecognitionActivity recognitionActivity, String result) {
        recognitionActivity.showRecognizedText(result);
    }

    /**
     * Static bridge used by the forward observer to reach the private sendWebPage.
     */
    public static void forwardWebPage(RecognitionActivity recognitionActivity, AttWebPage attWebPage) {
        recognitionActivity.sendWebPage(attWebPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the page in SourceData with source type 25 and passes it with this activity to
     * AttachmentConverter.
     */
    private void sendWebPage(AttWebPage webPage) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(25);
        sourceData.setAttWebPage(webPage);
        AttachmentConverter.convert(this, sourceData);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RecognitionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecognitionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RecognitionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecognitionActivity.class.getName());
        super.onStop();
    }
}
