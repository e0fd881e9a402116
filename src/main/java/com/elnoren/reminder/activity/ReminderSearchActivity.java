/*
 * Lets the user search reminders by keyword and open one from the results. onCreate inflates the
 * layout, wires listeners through initViews, creates the RemindLoader and attaches a
 * RemindListAdapter to the list. The keyboard's search action trims the typed text and, if it is
 * not blank, calls search. search replaces the results field, hands it to the adapter and toggles
 * the empty-state hint. Tapping a row reads that same results list by position and passes the
 * reminder to RemindDetailActivity.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.core.adapter.RemindListAdapter;
import app.reminder.core.util.RemindLoader;

import java.util.ArrayList;

/**
 * Description: 提醒搜索界面
 */
@NBSInstrumented
public class ReminderSearchActivity extends Activity implements View.OnClickListener {
    public ImageView leftImage;//返回按钮
    public TextView titleView;//标题
    public TextView rightTextView;
    public ImageView addImage;
    public EditText searchEdit;//搜索框
    public ListView resultList;//搜索结果
    public TextView noDataHint;//无搜索结果提示
    public RemindListAdapter adapter;
    /**
     * Latest search output, null until the first search; both the adapter and the item click
     * handler read this list, so rows and positions line up.
     */
    public ArrayList<RemindBean> results;
    public RemindLoader searcher;//搜索提醒工具
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including layout inflation,
        // falls inside the trace that activityCreateEndIns closes below.
        NBSTraceEngine.startTracing(ReminderSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_search);
        // Must run before setAdapter, since initViews is what assigns resultList.
        initViews();
        searcher = new RemindLoader(this);
        // The adapter is built before any search has run; each search later gives it the current
        // list through setReminds.
        adapter = new RemindListAdapter(this, results);
        resultList.setAdapter(adapter);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initViews() {
        leftImage = (ImageView) findViewById(R.id.actionbar_iv_left);
        titleView = (TextView) findViewById(R.id.actionbar_tv_mid);
        rightTextView = (TextView) findViewById(R.id.actionbar_tv_right);
        addImage = (ImageView) findViewById(R.id.actionbar_iv_add);
        searchEdit = (EditText) findViewById(R.id.search_content_et);
        resultList = (ListView) findViewById(R.id.search_result_lv);
        noDataHint = (TextView) findViewById(R.id.no_data_hint);
        leftImage.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        resultList.setOnItemClickListener(itemClickListener);
        titleView.setText(getResources().getString(R.string.remind_search));
        // The right text and add icon of the shared action bar are hidden here; onClick acts only
        // on the left back image.
        rightTextView.setVisibility(View.GONE);
        addImage.setVisibility(View.GONE);
        searchEdit.setOnEditorActionListener(editorActionListener);
    }


    /**
     * 搜索结果选项点击事件。点击后跳转到提醒详情
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Intent intent = new Intent(ReminderSearchActivity.this, RemindDetailActivity.class);
            Bundle bundle = new Bundle();
            // position indexes results directly, which lines up because search gives the adapter
            // this same list; RemindBean travels as a Parcelable under the key "remind".
            bundle.putParcelable("remind", results.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
            NBSActionInstrumentation.onItemClickExit();
        }

    };


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any other clicked view, such as the hidden right text, falls through with no action.
        if (v.getId() == R.id.actionbar_iv_left) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 搜索框操作事件绑定。检索关键字
     */

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Other editor actions are ignored; the keyboard is hidden before validating, so it
            // closes even when the input is rejected.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // Whitespace-only input counts as empty: "   " trims to "" and shows the prompt
                // toast instead of searching.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    Toast.makeText(ReminderSearchActivity.this, "请输入检索词", Toast.LENGTH_SHORT).show();
                } else {
                    search(searchEdit.getText().toString().trim());
                }


            }
            // Returning false reports the action as unhandled, so the widget's default handling
            // still runs.
            return false;
        }
    };

    /**
     * 搜索
     *
     * @param key 检索词
     */
    public void search(String key) {
        results = searcher.searchReminds(key);
        adapter.setReminds(results);
        adapter.notifyDataSetChanged();
        // The hint shows for null or empty results and hides otherwise; a keyword with zero
        // matches gives size 0, so the hint becomes VISIBLE.
        noDataHint.setVisibility(results == null || results.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; no key is intercepted here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with NBS monitoring hooks named by this
        // class.
        NBSAppInstrumentation.activityRestartBeginIns(ReminderSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ReminderSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ReminderSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ReminderSearchActivity.class.getName());
        super.onStop();
    }
}
