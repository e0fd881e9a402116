/*
 * Shows a schedule entry inflated from a layout and, when it is tapped, opens an in-app web page
 * with a fixed title and reports an analytics event. Instrumentation enter and exit calls wrap the
 * click handling.
 */
package com.elnoren.mobile.mobileoa.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.event.report.EventReporter;
import app.web.WebLauncher;

@NBSInstrumented
public class TodoHeaderView extends RelativeLayout implements View.OnClickListener{

    public LinearLayout scheduleView;

    public TodoHeaderView(Context context) {
        this(context, null);
    }

    public TodoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initView runs exactly once whichever constructor
     * creates the view.
     */
    public TodoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_todo_top_schedule, this);
        scheduleView = findViewById(R.id.top_schedule);

        scheduleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the schedule entry reacts; any other view that ends up here just passes through the
        // instrumentation calls.
        if (v == scheduleView) {
            WebLauncher.open(v.getContext(), "日程", "https://office.example/front/apps/schedule/index");
            EventReporter.reportEvent2121();

        }
        // Kept outside the if so the exit hook is reached for every click, matching the enter call
        // above.
        NBSActionInstrumentation.onClickEventExit();
    }
}
