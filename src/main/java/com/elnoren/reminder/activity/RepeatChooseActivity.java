/*
 * Shows a list of repeat intervals and returns the chosen one to the calling activity. onCreate
 * sets the default to no repeat, a 0 interval with the never label, before initViews builds the
 * list. Each row tap moves the check mark and stores a matching interval and label in repeatTime
 * and repeatName. Leaving by the back key or the action-bar back image sends both values back
 * under "repeatTime" and "repeatName" with RESULT_OK and finishes.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import base.common.reminder.adapter.RepeatChooseAdapter;
import app.reminder.core.util.AccountHolder;

/**
 * Description: 重复时间选择
 */
@NBSInstrumented
public class RepeatChooseActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView leftImage;
    public TextView titleView;
    public TextView rightTextView;
    public ImageView addImage;
    public ListView repeatList;//选项列表
    public RepeatChooseAdapter adapter;
    /**
     * Repeat interval in multiples of AccountHolder.oneDay, where 0 means no repeat; it starts at
     * 0, so leaving without a tap reports no repeat.
     */
    public Long repeatTime = 0L;//重复时间
    /**
     * Label paired with repeatTime; it is assigned in onCreate from resources rather than at
     * declaration.
     */
    public String repeatName;//重复名称
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RepeatChooseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_choose);
        repeatName = getResources().getString(R.string.remind_never);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onBackPressed() {
        // Builds the same result as the back-image branch of onClick; both paths must use the same
        // two extra keys.
        Intent backIntent = new Intent();
        backIntent.putExtra("repeatTime", repeatTime);
        backIntent.putExtra("repeatName", repeatName);
        // Leaving this screen always reports RESULT_OK with the current choice, even if nothing
        // was tapped.
        this.setResult(RESULT_OK, backIntent);
        // finish is called directly instead of super.onBackPressed, after setResult, so the result
        // set above is the one delivered.
        this.finish();
    }


    public void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_tv_mid);
        rightTextView = (TextView) findViewById(R.id.actionbar_tv_right);
        leftImage = (ImageView) findViewById(R.id.actionbar_iv_left);
        addImage = (ImageView) findViewById(R.id.actionbar_iv_add);
        repeatList = (ListView) findViewById(R.id.repeat_lv);
        rightTextView.setVisibility(View.GONE);
        addImage.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.remind_repeat));
        leftImage.setOnClickListener(this);
        adapter = new RepeatChooseAdapter(this);
        repeatList.setAdapter(adapter);
        repeatList.setOnItemClickListener(itemClickListener);

    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Shows the check mark on the child whose index equals the tapped position and hides
            // it on every other child, so a single row stays marked.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).findViewById(R.id.iv_repeat_choosed).setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
            // Row order maps to intervals: 0 never, 1 one day, 2 seven days, 3 fourteen, 4 thirty,
            // 5 365. For example, tapping row 3 stores 14 * oneDay. Any other position leaves the
            // previous choice unchanged.
            if (position == 0) {
                repeatTime = 0L;
                repeatName = getResources().getString(R.string.remind_never);
            } else if (1 == position) {
                repeatTime = AccountHolder.oneDay;
                repeatName = getResources().getString(R.string.remind_everyday);
            } else if (2 == position) {
                repeatTime = 7 * AccountHolder.oneDay;
                repeatName = getResources().getString(R.string.remind_one_week);
            } else if (3 == position) {
                repeatTime = 14 * AccountHolder.oneDay;
                repeatName = getResources().getString(R.string.remind_two_weeks);
            } else if (4 == position) {
                // A month is counted as a flat 30 days and a year as 365 days, not as calendar
                // lengths.
                repeatTime = 30 * AccountHolder.oneDay;
                repeatName = getResources().getString(R.string.remind_one_mounth);
            } else if (5 == position) {
                repeatTime = 365 * AccountHolder.oneDay;
                repeatName = getResources().getString(R.string.remind_one_year);
            }
            NBSActionInstrumentation.onItemClickExit();
        }

    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Repeats the onBackPressed result, so the action-bar back image and the system back key
        // return the same choice.
        if (v.getId() == R.id.actionbar_iv_left) {
            Intent backIntent = new Intent();
            backIntent.putExtra("repeatTime", repeatTime);
            backIntent.putExtra("repeatName", repeatName);
            this.setResult(RESULT_OK, backIntent);
            this.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; no key is intercepted here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only bracket the super calls with NBS monitoring hooks.
        NBSAppInstrumentation.activityRestartBeginIns(RepeatChooseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RepeatChooseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RepeatChooseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RepeatChooseActivity.class.getName());
        super.onStop();
    }
}
