/*
 * Shows the forward options passed in through the "args" bundle and returns a result in either of
 * two ways. Tapping an option returns that option plus the whole forwardOptions list. Back,
 * whether from the title button or the back key, returns only the list. The adapter shows the list
 * that buildOptionList produces, which is a filtered copy, while drop reorders forwardOptions, the
 * list sent back to the caller. Dragging is switched off in initViews.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.mobile.adapter.ForwardOptionAdapter;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ForwardOptionSortActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener,
		AdapterView.OnItemClickListener {

	public TextView tvTitle;
	public Button btnLeft;

	public DragSortListView listView;

	/**
	 * Starts empty and is replaced by the "forwardOptionList" entry when the "args" bundle is
	 * present; it is the list returned to the caller.
	 */
	public ArrayList<ForwardOption> forwardOptions = new ArrayList<>();
	public ForwardOptionAdapter adapter;
	/**
	 * buildOptionList appends into this list and returns it, so the adapter holds this same
	 * instance.
	 */
	public List<ForwardOption> availableOptions = new ArrayList<>();
	public NBSTraceUnit traceUnit;

	/**
	 * Sends back the full, possibly reordered list without an "option" extra, which tells the
	 * caller that nothing was chosen.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("forwardOptionList", forwardOptions);
		setResult(RESULT_OK, data);
		finish();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.forward_forward));

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		listView = (DragSortListView) findViewById(R.id.listView);
		// With dragging off, the user cannot start a drag, so drop only changes the order if
		// something else triggers it.
		listView.setDragEnabled(false);

		adapter = new ForwardOptionAdapter(this, buildOptionList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btnLeft:
			finishWithResult();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ForwardOptionSortActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_option_selector);
		// Without the bundle, forwardOptions stays empty and the screen shows no options.
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			forwardOptions = args.getParcelableArrayList("forwardOptionList");
		}
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ForwardOptionSortActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ForwardOptionSortActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ForwardOptionSortActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ForwardOptionSortActivity.class.getName());
		super.onStop();
	}

	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		forwardOptions.add(to, forwardOptions.remove(from));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The item comes from the adapter, so it is an entry of the filtered list, while the
		// result still carries the full forwardOptions.
		ForwardOption forwardOption = (ForwardOption) parent.getItemAtPosition(position);
		Intent data = new Intent();
		data.putExtra("option", forwardOption);
		data.putParcelableArrayListExtra("forwardOptionList", forwardOptions);
		setResult(RESULT_OK, data);
		finish();
		NBSActionInstrumentation.onItemClickExit();
	}

	public List<ForwardOption> buildOptionList() {

		// Works on a copy because filterOptions changes the list it is given; what remains is
		// treated as options to hide here.
		List<ForwardOption> blacklist = new ArrayList<>();

		blacklist.addAll(forwardOptions);

		ForwardHeader.filterOptions(blacklist);

		List<ForwardOption> copyAllOptions = new ArrayList<>();
		copyAllOptions.addAll(forwardOptions);

		// Removes from the copy every option whose text matches any entry left in the blacklist.
		// For example, if forwardOptions is [A,B,C] and filterOptions leaves [B], the copy becomes
		// [A,C].
		for(Iterator<ForwardOption> iterator = copyAllOptions.iterator(); iterator.hasNext();) {
			ForwardOption allOption = iterator.next();
			for(ForwardOption forwardOption:blacklist) {
				if(StringUtils3.isSameText(allOption.getOption(), forwardOption.getOption())) {
					iterator.remove();
					break;
				}
			}
		}

		// Next, unavailable options are dropped, except the three whose text equals one of the
		// share texts on ForwardActivity; those stay even when unavailable.
		for(Iterator<ForwardOption> iterator = copyAllOptions.iterator(); iterator.hasNext();) {
			ForwardOption option = iterator.next();
			if(!option.isAvailable() &&
					!StringUtils3.isSameText(option.getOption(), ForwardActivity.wechatShareText) &&
					!StringUtils3.isSameText(option.getOption(), ForwardActivity.wechatMomentsText) &&
					!StringUtils3.isSameText(option.getOption(), ForwardActivity.qqText)) {
				iterator.remove();
			}
		}

		// The result is appended to availableOptions rather than replacing it, and that same list
		// is returned.
		availableOptions.addAll(copyAllOptions);
		return availableOptions;
	}
}
