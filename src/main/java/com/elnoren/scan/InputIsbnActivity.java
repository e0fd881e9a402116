/*
 * Shows a screen where the user types an ISBN and returns it to the starting activity as a result.
 * Tapping tv_left cancels. Tapping btn_submit or pressing Done on et_input runs submitIsbn, which
 * finishes with RESULT_OK and the trimmed text under EXTRA_ISBN, or shows a toast and stays open
 * when the text is empty. The lifecycle overrides wrap their super calls with tracing hooks from
 * the monitoring library.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.scan.hms.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 在「扫一扫」中，主动触发后，出现手动输入ISBN的模块页面。
 */
@NBSInstrumented
public class InputIsbnActivity extends AppCompatActivity {

    /**
     * Key under which the caller finds the entered ISBN in the result Intent.
     */
    public static final String EXTRA_ISBN = "isbn";

    public EditText inputEdit;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(InputIsbnActivity.class.getName());
        super.onCreate(savedInstanceState);
        setTransparentBars();
        setContentView(R.layout.cxscan_activity_input_isbn);

        findViewById(R.id.tv_left).setOnClickListener(clickListener);
        inputEdit = (EditText) findViewById(R.id.et_input);
        inputEdit.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // tv_left returns RESULT_CANCELED with no data. btn_submit ignores submitIsbn's return
            // value because the toast already reports an empty entry.
            if (id == R.id.tv_left) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (id == R.id.btn_submit) {
                submitIsbn();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 此事件用于监听软键盘上输入法的「回车键」；
     * EditText需要指定「android:imeOptions="actionDone"」与单行模式；
     * 打开输入法时，按键为「完成」字样，编辑器将执行EditorInfo.IME_ACTION_DONE。
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_input && actionId == EditorInfo.IME_ACTION_DONE) {
                // The result is inverted. When submission fails, the event is reported as handled,
                // so the editor's default Done handling is skipped and the user stays in the
                // field. On success, false lets the default run while the activity finishes.
                return !submitIsbn();
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置StatusBar与NavigationBar为透明色。
     */
    private void setTransparentBars() {
        Window window = getWindow();
        // The bar colours set below take effect only with this flag set and the translucent-status
        // flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 布局延伸到状态栏与NavigationBar下方，并使用浅色系统栏样式
        window.getDecorView().setSystemUiVisibility(10000);
    }

    /**
     * Whitespace-only input trims to empty and is rejected like empty input, returning false
     * without closing the screen. Otherwise the keyboard is hidden, the ISBN is set as the OK
     * result, the activity finishes and true is returned.
     */
    private boolean submitIsbn() {
        String isbn = inputEdit.getText().toString().trim();
        if (isbn.length() == 0) {
            Toast.makeText(this, "请输入ISBN号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 如果弹出，则强制隐藏。
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ISBN, isbn);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public void onStop() {
        // The tracing call runs before super.onStop; onStart likewise reports the start before
        // super and ends its trace after it.
        NBSApplicationStateMonitor.getInstance().activityStopped(InputIsbnActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(InputIsbnActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(InputIsbnActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(InputIsbnActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
