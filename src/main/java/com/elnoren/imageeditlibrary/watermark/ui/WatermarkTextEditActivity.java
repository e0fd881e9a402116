/*
 * Text-entry screen for the text watermark: it shows an input box prefilled from any "content"
 * extra and, when the OK icon is tapped, returns the trimmed text as "content" with RESULT_OK and
 * closes. Tapping the surrounding container, or the keyboard listener reporting a non-full-screen
 * state, closes it without setting a result. Every close goes through onBackPressed, which also
 * turns off the transition animation.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.list.KeyboardUtils;
import app.base.lifecycle.BaseActivity;
import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class WatermarkTextEditActivity extends BaseActivity implements View.OnClickListener {
    public EditText inputEdit;
    public ImageView okView;
    public View containerView;
    public NBSTraceUnit traceUnit;

    /**
     * The keyboard listener is registered only after initViews; from then on its callback can
     * close the screen at any time.
     */
    private void initListener() {
        okView.setOnClickListener(this);
        containerView.setOnClickListener(this);
        KeyboardUtils.addKeyboardListener(this, fullScreenListener);
    }

    private void submitText() {
        // Trimming makes input that is only whitespace count as empty, so the tap is ignored and
        // the screen stays open; for example "  ab " is returned as "ab".
        String text = inputEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(text)) {
            return;
        }
        // The result intent must be set before onBackPressed finishes the activity, or the caller
        // would receive no content.
        Intent intent = new Intent();
        intent.putExtra("content", text);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Stroke width and corner radius are given in dp and converted to pixels; a new drawable is
     * built for each call.
     */
    private GradientDrawable createContainerDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFFFFF"));
        drawable.setStroke(DisplayUtils.dpToPx(this, 0.5f), Color.parseColor("#66000000"));
        drawable.setCornerRadius(DisplayUtils.dpToPx(this, 2F));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations removes the exit transition for every close path.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Dispatches on view id, so it matches the OK icon and the container by their layout ids.
        int id = v.getId();
        if (id == R.id.iv_ok) {
            submitText();
        } else if (id == R.id.view_container) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WatermarkTextEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity_text_edit);
        initViews();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public void initViews() {
        // May be null when the screen is opened for new text; only non-empty content is put into
        // the box.
        String content = getIntent().getStringExtra("content");
        containerView = findViewById(R.id.view_container);
        View editContainer = findViewById(R.id.et_container);
        editContainer.setBackground(createContainerDrawable());
        inputEdit = findViewById(R.id.et_input);
        // Making the box focusable and requesting focus lets input start without a first tap.
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        if (StringUtils2.isNotEmpty(content)) {
            inputEdit.setText(content);
            // Puts the cursor after the prefilled text, so typing adds to the end.
            inputEdit.setSelection(content.length());
        }
        okView = findViewById(R.id.iv_ok);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WatermarkTextEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WatermarkTextEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WatermarkTextEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WatermarkTextEditActivity.class.getName());
        super.onStop();
    }

    /**
     * Closes the screen when the listener reports isFullScreen false and returns true in that
     * case, otherwise returns false; the height argument is not used.
     */
    public final KeyboardUtils.FullScreenListener fullScreenListener = (activity, isFullScreen, height) -> {
        if (!isFullScreen) {
            onBackPressed();
            return true;
        }
        return false;
    };
}
